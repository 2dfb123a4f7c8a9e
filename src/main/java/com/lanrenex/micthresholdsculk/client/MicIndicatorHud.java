/*
 * Draws a small pixel-art microphone on the HUD each frame from the manager's current level and
 * threshold. The inner bar rises with the level. The accent, glow and side ticks turn green once
 * the level reaches the threshold. Nothing is drawn while client.field_1690.field_1842 is true or
 * client.field_1724 is null.
 */
package com.lanrenex.micthresholdsculk.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class MicIndicatorHud {
    private final MicInputManager microphone;

    public MicIndicatorHud(MicInputManager microphone) {
        this.microphone = microphone;
    }

    public void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842 || client.field_1724 == null) {
            return;
        }

        // Anchors the icon 96 px right of the screen's centre and 25 px above its bottom, and
        // every rectangle is offset from this point.
        int x = context.method_51421() / 2 + 96;
        int y = context.method_51443() - 25;
        float level = microphone.level();
        float threshold = microphone.threshold();
        // The unclamped level is compared, so the active state matches the send check in the
        // client tick.
        boolean active = level >= threshold;
        // The level is capped at 1 for drawing only, so the bar can never exceed its 10 px track.
        drawMic(context, x, y, Math.min(1.0f, level), active);
    }

    private static void drawMic(class_332 context, int x, int y, float level, boolean active) {
        int accent = active ? 0xFF43F06B : 0xFF55C7FF;
        int dim = 0xFF48515A;
        int outline = 0xDD000000;
        // A translucent black backing sits behind the whole icon.
        context.method_25294(x + 3, y + 1, x + 18, y + 22, 0x66000000);

        if (active) {
            context.method_25294(x + 5, y, x + 16, y + 2, 0x8843F06B);
            context.method_25294(x + 4, y + 2, x + 17, y + 4, 0x5543F06B);
        }

        // The outline capsule is one pixel larger on every side than the dim one painted over it,
        // leaving a 1 px border, so this order matters.
        drawCapsule(context, x + 6, y + 1, 9, 14, outline);
        drawCapsule(context, x + 7, y + 2, 7, 12, dim);
        // Maps the level to 0..10 px of fill. For example, 0.34 rounds 3.4 to 3 px and 1.0 gives
        // 10 px, growing upward from y+13 inside the inner capsule.
        int fillHeight = Math.clamp(Math.round(level * 10.0f), 0, 10);
        if (fillHeight > 0) {
            context.method_25294(x + 8, y + 13 - fillHeight, x + 13, y + 13, accent);
        }

        // The stand is drawn as two side arms, the lower curve, the neck and the base, all in the
        // outline colour.
        context.method_25294(x + 4, y + 8, x + 6, y + 13, outline);
        context.method_25294(x + 15, y + 8, x + 17, y + 13, outline);
        context.method_25294(x + 5, y + 13, x + 8, y + 15, outline);
        context.method_25294(x + 13, y + 13, x + 16, y + 15, outline);
        context.method_25294(x + 8, y + 15, x + 13, y + 17, outline);
        context.method_25294(x + 10, y + 16, x + 12, y + 20, outline);
        context.method_25294(x + 7, y + 20, x + 15, y + 22, outline);

        // Three ticks right of the icon light up in the accent colour only while active.
        int tickColor = active ? accent : 0xFF2F3840;
        context.method_25294(x + 18, y + 7, x + 20, y + 9, tickColor);
        context.method_25294(x + 18, y + 11, x + 21, y + 13, tickColor);
        context.method_25294(x + 18, y + 15, x + 20, y + 17, tickColor);
    }

    /**
     * Fills one row per pixel of height and insets the first and last rows by 2 px and the second
     * and second-to-last by 1 px to round the corners. When a row meets both conditions, the 2 px
     * inset wins.
     */
    private static void drawCapsule(class_332 context, int x, int y, int width, int height, int color) {
        int right = x + width;
        for (int row = 0; row < height; row++) {
            int inset = row == 0 || row == height - 1 ? 2 : row == 1 || row == height - 2 ? 1 : 0;
            context.method_25294(x + inset, y + row, right - inset, y + row + 1, color);
        }
    }
}
