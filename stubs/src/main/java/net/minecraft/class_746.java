// Stand-in for Minecraft (the host): ClientPlayerEntity.
package net.minecraft;

public class class_746 {
}
