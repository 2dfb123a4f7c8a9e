// Stand-in for Minecraft (the host): RenderTickCounter.
package net.minecraft;

public class class_9779 {
}
