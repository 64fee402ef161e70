package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Width-aware strip text: text that does not fit loses its end instead of overflowing. */
public final class FittedText {

    private FittedText() {}

    /**
     * Draws readable one-line text centered in a known horizontal band. If it does not fit, the tail
     * becomes an ellipsis.
     */
    public static void fittedCentered(GuiGraphics graphics, Component text, float centerX, float y,
            int maxWidth, int color, boolean shadow) {
        if (maxWidth <= 0 || text == null) return;
        // An ellipsized result is rebuilt as a literal carrying only the root style, so styles on
        // sibling parts of the text are lost.
        Component fitted = TextStyles.width(text) <= maxWidth ? text
                : Component.literal(TextStyles.ellipsize(text.getString(), maxWidth))
                        .withStyle(text.getStyle());
        TextStyles.readable(graphics, fitted, centerX - TextStyles.width(fitted) / 2f, y, color);
    }

}
