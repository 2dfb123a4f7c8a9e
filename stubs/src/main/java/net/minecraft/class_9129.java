// Stand-in for Minecraft (the host): RegistryByteBuf; the mod's one payload writes nothing to it.
package net.minecraft;

public class class_9129 {
}
