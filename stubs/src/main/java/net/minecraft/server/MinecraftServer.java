// Stand-in for Minecraft (the host): the server, reduced to its receivers and its task queue.
package net.minecraft.server;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_8710;

public class MinecraftServer {
    public final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> receivers;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> receivers) {
        this.receivers = receivers;
    }

    /**
     * Always queues until tick(), but Minecraft runs it at once on the server thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
