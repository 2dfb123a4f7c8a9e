// Stand-in for Fabric API (the host): sends client-to-server payloads over the client's connection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    public static boolean canSend(class_8710.class_9154<?> id) {
        class_634 connection = class_310.method_1551().method_1562();
        return connection != null && connection.server().receivers.containsKey(id);
    }

    /**
     * Unlike Fabric, which sends a packet to the server, this calls the server's receiver at once,
     * on the caller's thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(class_8710 payload) {
        class_634 connection = class_310.method_1551().method_1562();
        class_9139 codec = PayloadTypeRegistry.playC2S().codec(payload.method_56479());
        class_9129 buffer = new class_9129();
        codec.encode(buffer, payload);
        ServerPlayNetworking.PlayPayloadHandler receiver = connection.server().receivers.get(payload.method_56479());
        receiver.receive((class_8710) codec.decode(buffer),
                new ServerPlayNetworking.Context(connection.server(), connection.player()));
    }
}
