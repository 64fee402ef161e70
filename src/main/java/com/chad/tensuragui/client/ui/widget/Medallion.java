package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The preset medallion: a 22px (20px xs) ring from the sprite sheet with the
 * preset number in the middle, drawn with an outline.
 */
public final class Medallion {

    /** The color the number is outlined with. */
    public static final int DIGIT_OUTLINE = 0xFF07163A;

    private Medallion() {
    }

    /**
     * Paints the medallion ring and its number at {@code (x, y)}.
     * {@code glowing} adds a cyan glow behind the ring. Unless
     * {@code animStart} is {@link Long#MIN_VALUE}, the number flattens and
     * springs back vertically over 160ms from {@code animStart}.
     */
    public static void paint(GuiGraphics g, int x, int y, int value, boolean xs, long animStart, boolean glowing) {
        int size = xs ? 20 : 22;
        float half = size / 2f;
        if (glowing) {
            // The glow extends 6px beyond the ring radius.
            Glow.CYAN.draw(g, x + half, y + half, half + 6, 0.6f);
        }
        Draw.sprite(g, xs ? Sprites.Hud.PRESET_MEDALLION_XS : Sprites.Hud.PRESET_MEDALLION, x, y);

        MutableComponent number = Component.literal(String.valueOf(value));
        float scaleY = 1f;
        if (animStart != Long.MIN_VALUE) {
            float t = Motion.progress(animStart, 160L);
            if (t < 1f) {
                // The number flattens to a line and springs back.
                scaleY = Math.abs(1f - 2f * t);
            }
        }

        // The 1px subtracted accounts for the trailing pixel in the measured text width, so the
        // digits centre optically.
        float textX = x + half - (TextStyles.width(number) - 1) / 2f;
        float textY = y + half - 3.5f;
        if (scaleY < 1f) {
            // Scale about the digits' vertical center.
            g.pose().pushPose();
            g.pose().translate(0, textY + 3.5f, 0);
            // The scale is clamped to 0.05 so it never reaches zero and flattens the digits
            // completely.
            g.pose().scale(1f, Math.max(0.05f, scaleY), 1f);
            // Drawn at -3.5 so the digits' centre sits on the translated origin.
            TextStyles.outlined(g, number, textX, -3.5f, 0xFFFFFFFF, DIGIT_OUTLINE);
            g.pose().popPose();
        } else {
            TextStyles.outlined(g, number, textX, textY, 0xFFFFFFFF, DIGIT_OUTLINE);
        }
    }
}
