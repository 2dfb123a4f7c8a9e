// Stand-in for Minecraft (the host): OptionsScreen, with none of its own buttons.
package net.minecraft;

public class class_429 extends class_437 {
    public class_429() {
        super(class_2561.method_43471("options.title"));
    }
}
