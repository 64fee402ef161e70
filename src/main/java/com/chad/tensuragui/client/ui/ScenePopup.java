/*
 * Helps GUI screens show a centered popup. fit scales a fixed-size design to the screen without
 * distortion, veil dims the whole screen, and frame draws a glow and two rims around the popup's
 * edges.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Aspect-preserving fit, backdrop veil and frame for centered scene popups. */
public final class ScenePopup {
    private ScenePopup() {}

    public static Bounds fit(int width, int height, int targetWidth, int targetHeight) {
        return fit(width, height, targetWidth, targetHeight, 0.9F, 0.84F);
    }

    public static Bounds fit(int width, int height, int targetWidth, int targetHeight,
                             float widthFraction, float heightFraction) {
        // Example with a 400 by 300 screen, a 200 by 100 target and the default fractions:
        // min(1.8, 2.52) gives scale 1.8 and an origin of (20, 60). The 0.001 floor keeps scale
        // positive.
        float scale = Math.max(0.001F, Math.min(width * widthFraction / targetWidth,
                height * heightFraction / targetHeight));
        return new Bounds((width - targetWidth * scale) / 2.0F,
                (height - targetHeight * scale) / 2.0F, scale);
    }

    public static void veil(GuiGraphics graphics, int width, int height, float opacity) {
        Draw.fill(graphics, 0, 0, width, height, Palette.alpha(0x66020714, opacity));
    }

    public static void frame(GuiGraphics graphics, int width, int height, float opacity) {
        // The glow and outer rim sit one pixel outside the bounds, and the faint inner rim sits
        // one pixel inside.
        com.chad.tensuragui.client.ui.widget.AstralSkin.glow(graphics, -1, -1, width + 2, height + 2,
                0, 7, Palette.alpha(0xFF168BFF, opacity * 0.18F));
        com.chad.tensuragui.client.ui.widget.AstralSkin.rim(graphics, -1, -1, width + 2,
                height + 2, 0, 0.65F, Palette.alpha(0xFF63D8FF, opacity * 0.8F));
        com.chad.tensuragui.client.ui.widget.AstralSkin.rim(graphics, 1, 1, width - 2, height - 2,
                0, 0.35F, Palette.alpha(0xFFA9B7CC, opacity * 0.24F));
    }

    public record Bounds(float x, float y, float scale) {}
}
