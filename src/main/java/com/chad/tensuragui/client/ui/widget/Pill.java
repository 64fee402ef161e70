package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;

/** Small labelled pill tokens; READY pills use a warmer text color. */
public final class Pill {
    private Pill() {
    }

    /** Paints a tiny pill at ({@code x}, {@code y}); returns its width. */
    public static int paint(GuiGraphics g, SpriteFamilies.PillKind kind, String text, int x, int y) {
        // The sprite is stretched to the text width plus 5 at a fixed height of 7; the text sits 3
        // pixels in and 1 pixel down.
        int width = width(text);
        Draw.sprite(g, SpriteFamilies.pill(kind), x, y, width, 7);
        TextStyles.mini(g, text, x + 3, y + 1, kind == SpriteFamilies.PillKind.READY ? 0xFFFFF6D0 : 0xFFFFFFFF);
        return width;
    }

    /**
     * Callers can use this to lay out a row of pills before painting them; it returns the same
     * width that paint returns.
     */
    public static int width(String text) {
        return TextStyles.miniWidth(text) + 5;
    }
}
