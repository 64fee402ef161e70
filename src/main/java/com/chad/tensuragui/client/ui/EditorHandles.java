/*
 * Gives editor handles a common look: a tinted body, an outline in the idle or hot colour, and a
 * text chip. The chip is placed to stay inside the screen and clear of a given rect. corners adds
 * short inward-facing ticks at each corner of a rect.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared editor-handle look: a translucent body, a crisp outline, and a compact label that stays
 * on screen and avoids a given rect.
 */
public final class EditorHandles {

    public static final int IDLE = 0xFF6FD9EE;

    public static final int HOT = 0xFFF3CF6A;

    public static final int TAG = 0xD905040C;

    private EditorHandles() {}

    public static void draw(GuiGraphics g, int x, int y, int r, int b, boolean hot,
            Component label, int screenW, int screenH, Rect labelAvoid) {
        int color = hot ? HOT : IDLE;
        g.fill(x, y, r, b, hot ? 0x33F3CF6A : 0x1A6FD9EE);
        g.renderOutline(x, y, r - x, b - y, color);
        label(g, x, y, r, b, color, label, screenW, screenH, labelAvoid);
    }

    public static void corners(GuiGraphics g, Rect rect) {
        // The tick length is the lesser of 5 and a third of the shorter side. For example, a 12×30
        // rect gets 4.
        int length = Math.min(5, Math.min(rect.w(), rect.h()) / 3);
        for (int x : new int[]{rect.x(), rect.right() - 1}) {
            for (int y : new int[]{rect.y(), rect.bottom() - 1}) {
                // The sign points each tick inward from the corner it starts at.
                int sx = x == rect.x() ? 1 : -1;
                int sy = y == rect.y() ? 1 : -1;
                Draw.hline(g, Math.min(x, x + sx * length), y, length, 1.0f, 0xFF8FF3FF);
                Draw.vline(g, x, Math.min(y, y + sy * length), length, 1.0f, 0xFF8FF3FF);
            }
        }
    }

    /**
     * Tries three chip positions in order. The first is above the handle at its left. The second
     * is below it, right-aligned, used when the first is off the top or crosses rect. The third is
     * inside the handle's top-left, used when the second leaves the screen or also crosses rect.
     */
    public static void label(GuiGraphics g, int x, int y, int r, int b, int accent,
            Component text, int screenW, int screenH, Rect rect) {
        var font = TextStyles.font();
        int width = font.width(text);
        int chipX = onScreen(x + 2, width, screenW);
        int chipY = y - 13;
        if (chipY < 1 || crosses(rect, chipX, chipY, width)) {
            chipX = onScreen(r - width - 2, width, screenW);
            chipY = b + 3;
            if (chipY + 10 > screenH || crosses(rect, chipX, chipY, width)) {
                chipX = onScreen(x + 5, width, screenW);
                chipY = Math.max(2, y + 4);
            }
        }
        g.fill(chipX - 3, chipY - 1, chipX + width + 3, chipY + 10, TAG);
        TextStyles.draw(g, text, chipX, chipY, accent, false);
    }

    /**
     * Clamps the chip into a 5-pixel margin. The left bound wins when the text is wider than the
     * screen.
     */
    private static int onScreen(int x, int width, int screenW) {
        return Math.max(5, Math.min(x, screenW - width - 5));
    }

    /**
     * Tests the same box the background fill covers, from x-3 to x+width+3 and from y-1 to y+10.
     */
    private static boolean crosses(Rect rect, int x, int y, int width) {
        return x - 3 < rect.right() && x + width + 3 > rect.x()
                && y - 1 < rect.bottom() && y + 10 > rect.y();
    }
}
