package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.UiFonts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The codex type-to-seek field: no background and no side padding, so the
 * only ink is the text, the caret, the hint and the selection, all drawn by
 * {@link TTextField}.
 */
public final class CompanionSearchField extends TTextField {

    /**
     * The field draws only text, caret, hint and selection, so all visible ink comes from the
     * colors set here.
     */
    public CompanionSearchField(Font font, Rect bounds, Component hint) {
        // The pixel font choice keeps the given font; otherwise the nearest
        // Baskerville face at 10px.
        super(UiFonts.choice() == UiFonts.Choice.PIXEL
                        ? font
                        : FontFaces.optional(font, UiFonts.Family.BASKERVILLE.nearest(10f)),
                bounds, hint);
        // Input is capped at 64 characters.
        setMaxLength(64);
        setTextColor(0xFFF4F1E8); // cream ink
    }

    @Override
    protected void background(GuiGraphics g, int x, int y) {
        // No background: the page behind the field shows through.
    }

    @Override
    protected int leftPadding() {
        // With no side padding the text starts at the bounds' left edge and aligns with
        // surrounding page text.
        return 0;
    }

    @Override
    protected int rightPadding() {
        return 0; // the slot is the whole width
    }

    @Override
    protected int caretColor() {
        return 0xFF63D8FF; // cyan caret
    }

    @Override
    protected int hintColor() {
        return 0xFF788398;
    }

    @Override
    protected int selectionColor() {
        return 0x4D63D8FF;
    }
}
