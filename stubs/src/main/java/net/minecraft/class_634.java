// Stand-in for Minecraft (the host): ClientPlayNetworkHandler, the client's connection to a server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public record class_634(MinecraftServer server, class_3222 player) {
}
