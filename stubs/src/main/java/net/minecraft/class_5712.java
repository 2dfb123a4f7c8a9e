// Stand-in for Minecraft (the host): GameEvent.
package net.minecraft;

public class class_5712 {
    public static final class_5712 field_45148 = new class_5712();
}
