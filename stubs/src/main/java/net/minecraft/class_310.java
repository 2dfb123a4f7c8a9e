// Stand-in for Minecraft (the host): MinecraftClient, with a scaled window and no world of its own.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final class_327 textRenderer = new class_327();
    public final int width;
    public final int height;
    public class_746 field_1724;
    public class_634 connection;
    public class_437 screen;

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return connection;
    }

    /**
     * Unlike Minecraft, which opens the title screen when null is set outside a world, null here
     * only closes the screen.
     */
    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, width, height);
        }
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame: the HUD while in a world, then the open screen. */
    public class_332 render() {
        class_332 context = new class_332(width, height);
        if (field_1724 != null) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        }
        if (screen != null) {
            screen.method_25394(context, 0, 0, 0.0f);
        }
        return context;
    }
}
