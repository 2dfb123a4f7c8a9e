// Stand-in for Minecraft (the host): PacketCodec.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override
            public V decode(B buffer) {
                return value;
            }

            // Minecraft's unit codec rejects other values; this doesn't.
            @Override
            public void encode(B buffer, V ignored) {
            }
        };
    }
}
