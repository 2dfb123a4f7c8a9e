// Stand-in for Minecraft (the host): Screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final List<class_339> buttons = new ArrayList<>();
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    protected class_310 field_22787;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.textRenderer;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        buttons.clear();
        method_25426();
    }

    /**
     * Only adds to the draw list; Minecraft's method also registers the widget as a selectable
     * child receiving input.
     */
    protected <T extends class_339> T method_37063(T widget) {
        buttons.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
        for (class_339 button : buttons) {
            button.render(context, field_22793);
        }
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
