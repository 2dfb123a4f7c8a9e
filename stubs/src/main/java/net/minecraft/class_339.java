// Stand-in for Minecraft (the host): ClickableWidget.
package net.minecraft;

public abstract class class_339 {
    public int x;
    public int y;
    public int width;
    public int height;
    public final class_2561 message;
    public boolean field_22763 = true;

    protected class_339(class_2561 message) {
        this.message = message;
    }

    public boolean press() {
        if (!field_22763) {
            return false;
        }
        onPress();
        return true;
    }

    protected abstract void onPress();

    public void render(class_332 context, class_327 textRenderer) {
        // Fills a plain box where Minecraft draws the textured button sprite.
        context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        context.method_27534(textRenderer, message, x + width / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
