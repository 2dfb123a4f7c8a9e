// Stand-in for Minecraft (the host): ServerPlayerEntity; records the game events it emits.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 {
    public final String name;
    public final List<class_5712> emittedEvents = new CopyOnWriteArrayList<>();

    public class_3222(String name) {
        this.name = name;
    }

    public void method_32876(class_5712 event) {
        emittedEvents.add(event);
    }
}
