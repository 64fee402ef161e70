/*
 * A TTextField variant that paints its own translucent dark panel, with an outline that brightens
 * on focus and fixed caret, hint and selection colors. When a face is given, the constructor wraps
 * the font through FontFaces.optional. renderWidget then pushes the face onto TextStyles around
 * the base render and pops it in finally, so the push and pop stay paired even if rendering
 * throws. When the pixel font is chosen, null is pushed instead of the face.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.UiFonts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Astral/Abyss text entry with its own panel and focus colors and an optional font face. */
public final class AstralField extends TTextField {

    private final ResourceLocation face;

    public AstralField(Font font, Rect box, Component hint) {
        this(font, box, hint, null);
    }

    public AstralField(Font font, Rect box, Component hint, ResourceLocation face) {
        super(face == null ? font : FontFaces.optional(font, face), box, hint);
        this.face = face;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (face == null) {
            // Without a face the base render runs and the TextStyles face stack is left untouched.
            super.renderWidget(g, mouseX, mouseY, partialTick);
            return;
        }
        TextStyles.pushFace(UiFonts.choice() == UiFonts.Choice.PIXEL ? null : face);
        try {
            super.renderWidget(g, mouseX, mouseY, partialTick);
        } finally {
            TextStyles.popFace();
        }
    }

    @Override
    protected void background(GuiGraphics g, int mouseX, int mouseY) {
        Draw.fill(g, getX(), getY(), getX() + width, getY() + height, 0xCC020A18);
        Draw.outline(g, getX(), getY(), width, height, 0.65f,
                isFocused() ? 0x9963D8FF : 0x66536579);
    }

    @Override
    protected int caretColor() {
        return 0xFF63D8FF;
    }

    @Override
    protected int hintColor() {
        return 0xFFA9B7CC;
    }

    @Override
    protected int selectionColor() {
        return 0x4D63D8FF;
    }
}
