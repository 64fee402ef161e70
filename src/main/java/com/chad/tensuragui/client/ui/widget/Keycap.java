package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A footer keyboard shortcut painted as a bordered little key cap.
 */
public final class Keycap {

    private Keycap() {
    }

    /** Paints {@code text} on a keycap at {@code (x, y)} and returns the cap's width. */
    public static int paint(GuiGraphics g, String text, int x, int y) {
        int w = width(text);
        // The cap is always 7px tall; text is inset 2px from the left and 1px from the top.
        Draw.sprite(g, Sprites.Menu.KEYCAP, x, y, w, 7);
        TextStyles.mini(g, text, x + 2, y + 1, 0xFFFFF1BF);
        return w;
    }

    /** Width of the cap {@link #paint} would draw, for laying out a row of them. */
    public static int width(String text) {
        // The 3px adds the 2px left inset plus a 1px right border.
        return TextStyles.miniWidth(text) + 3;
    }
}
