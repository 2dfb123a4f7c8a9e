// Stand-in for Minecraft (the host): GameOptions.
package net.minecraft;

public class class_315 {
    /**
     * hudHidden, toggled by F1.
     */
    public boolean field_1842;
}
