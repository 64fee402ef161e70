package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.UiFonts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A search text field with its own skin, search glyph and clear control; the
 * clear control (or Escape) empties it.
 */
public final class SearchField extends TTextField {

    /** How the field is dressed. */
    public enum Style {
        STANDARD,
        /** Crystal keycap field, with padding scaled to its height. */
        CRYSTAL,
        /** Reference skin: glyphs inline, Baskerville. */
        REFERENCE
    }

    private final UiFonts.Choice fontChoice =
            UiFonts.choice();
    private final Style style;
    private final ResourceLocation face;

    public SearchField(Rect bounds, Component placeholder) {
        this(bounds, placeholder, Style.STANDARD);
    }

    public SearchField(Rect bounds, Component placeholder, Style style) {
        // The face is resolved before super() can be called, so it is computed twice by the static
        // helper; no body font means the vanilla font.
        super(face(bounds, style) == null ? Minecraft.getInstance().font
                        : FontFaces.body(
                Minecraft.getInstance().font, face(bounds, style)),
                bounds, placeholder);
        this.style = style;
        this.face = face(bounds, style);
        setHint(placeholder);
        setMaxLength(100);
    }

    /**
     * The font face for the style, or null when no body font is available:
     * Baskerville at 10pt for the reference, Baskerville scaled to the height for
     * the crystal field, the body font otherwise.
     */
    private static ResourceLocation face(Rect bounds, Style style) {
        return UiFonts.body() == null ? null
                : style == Style.REFERENCE
                ? UiFonts.Family.BASKERVILLE.nearest(10.0F)
                : style == Style.CRYSTAL
                ? UiFonts.Family.BASKERVILLE.nearest(bounds.h() * 0.57F)
                : UiFonts.body();
    }

    // Renders with this field's face pushed for the duration of the draw.
    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // popFace in finally keeps the face stack balanced if rendering throws.
        TextStyles.pushFace(face);
        try {
            super.renderWidget(g, mouseX, mouseY, partialTick);
        } finally {
            TextStyles.popFace();
        }
    }

    /** This instance's own bounds. */
    public Rect rect() {
        return new Rect(getX(), getY(), getWidth(), getHeight());
    }

    /** Whether this instance was built with the currently chosen font. */
    public boolean usesChosenFont() {
        // Compared by identity with the current choice, so callers can rebuild the field after the
        // font choice changes.
        return fontChoice == UiFonts.choice();
    }

    /** The field's text insets. */
    @Override
    protected int leftPadding() {
        return style == Style.REFERENCE ? 9
                : style == Style.CRYSTAL ? Math.round(getHeight() * 0.87F) : 20;
    }

    @Override
    protected int rightPadding() {
        return style == Style.REFERENCE ? 25
                : style == Style.CRYSTAL ? Math.round(getHeight() * 0.65F) : 21;
    }

    @Override
    protected int hintColor() {
        return style == Style.REFERENCE ? 0xFFA9B7CC : super.hintColor();
    }

    @Override
    protected int caretColor() {
        return style == Style.STANDARD ? 0xFFB9D9D0 : 0xFF8FF3FF;
    }

    @Override
    protected int selectionColor() {
        return style == Style.STANDARD ? 0x446C9A91 : 0x443FB2FF;
    }

    /** The clear button's hit zone. */
    private Rect clear() {
        return SearchFieldSkin.clear(rect(), style == Style.CRYSTAL);
    }

    @Override
    protected void background(GuiGraphics g, int mouseX, int mouseY) {
        if (style == Style.REFERENCE) {
            ReferenceSkin.search(g, rect(), isFocused());
        } else if (style == Style.CRYSTAL) {
            CrystalKeySkin.field(g, rect(), isFocused(), rect().contains(mouseX, mouseY), alpha);
        } else {
            SearchFieldSkin.surface(g, rect(), isFocused(), rect().contains(mouseX, mouseY), alpha);
        }
    }

    @Override
    protected void adornment(GuiGraphics g, int mouseX, int mouseY) {
        if (style == Style.REFERENCE) {
            ReferenceSkin.searchGlyph(g, rect(), !getValue().isEmpty(), clear().contains(mouseX, mouseY) || isFocused());
        } else {
            SearchFieldSkin.glyphs(g, rect(), isFocused(), !getValue().isEmpty(),
                    clear().contains(mouseX, mouseY), alpha, style == Style.CRYSTAL);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The clear control takes the click only while there is text; otherwise a click there
        // falls through to the field.
        if (button == 0 && !getValue().isEmpty() && clear().contains(mouseX, mouseY)) {
            setValue("");
            setCursorPosition(0);
            // Focus is kept so typing can resume right after clearing.
            setFocused(true);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Escape empties a non-empty field, otherwise drops focus. */
    public void escape() {
        // Escape needs two presses to leave a field with text: the first clears it and keeps
        // focus.
        if (!getValue().isEmpty()) {
            setValue("");
        } else {
            setFocused(false);
        }
    }
}
