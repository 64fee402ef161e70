package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.FittedText;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The themed button FACE renderer: the one place a button's frame, its text colour and its label are resolved. A button is
 * {@link #face} then {@link #label}. {@link ButtonDesign#OBSIDIAN_GLASS} paints its vector pane; every other design is drawn
 * by {@link IllustratedButtonFrames}.
 */
public final class ButtonDesignArt {
    private ButtonDesignArt() {
    }

    /** Label colour for {@code design}'s button in the given state. */
    public static int text(ButtonDesign design, boolean active, boolean hovered, boolean pressed) {
        if (design == ButtonDesign.OBSIDIAN_GLASS) return ObsidianButtonSkin.text(active, hovered, pressed);
        // Classic uses a warmer idle label than the cool tone shared by every other illustrated
        // design.
        if (design == ButtonDesign.CLASSIC) return !active ? 0xFF788398 : hovered ? 0xFFFFFFFF : 0xFFF4F1E8;
        return !active ? 0xFF858DA1 : hovered ? 0xFFFFFFFF : 0xFFE0F2FE;
    }

    /** Paints {@code design}'s button face over {@code bounds}: the Obsidian pane or the illustrated frame. */
    public static void face(GuiGraphics graphics, ButtonDesign design, Rect bounds, boolean active, float hover, boolean pressed, boolean focused, float alpha) {
        if (design == ButtonDesign.OBSIDIAN_GLASS) {
            ObsidianButtonSkin.paint(graphics, bounds, active, hover, pressed, focused, false, alpha);
        } else {
            IllustratedButtonFrames.paint(graphics, design, bounds, active, hover, pressed, focused, alpha);
        }
    }

    /** Draws {@code message} on {@code design}'s button face, scaled to fit the frame's text area and centred. */
    public static void label(GuiGraphics graphics, ButtonDesign design, Rect bounds, Component message, int color) {
        if (design == ButtonDesign.OBSIDIAN_GLASS) {
            ObsidianButtonSkin.label(graphics, bounds, message, color);
        } else {
            Rect text = IllustratedButtonFrames.textArea(design, bounds);
            // Nine is the font line height, so the label's baseline centres vertically inside the
            // frame's text area.
            FittedText.fittedCentered(graphics, message, text.centerX(), text.y() + (text.h() - 9) / 2f, text.w(), color, true);
        }
    }

    /**
     * Paints one picker card for {@code design} at {@code bounds} - the frame plus a themed label and preview so you observe each
     * button before applying
     */
    public static void preview(GuiGraphics graphics, Rect bounds, ButtonDesign design, boolean current, boolean hovered, boolean pressed) {
        MenuControls.panel(graphics, bounds.x(), bounds.y(), bounds.w(), bounds.h());
        if (current) Draw.outline(graphics, bounds.x(), bounds.y(), bounds.w(), bounds.h(), 1, 0xFF7DD3FC);

        TextStyles.draw(graphics, design.label(), bounds.x() + 12, bounds.y() + 9, current ? 0xFF7DD3FC : 0xFFEFE6CF, true);
        if (current) Draw.sprite(graphics, Sprites.Icon.CHECK, bounds.right() - 26, bounds.y() + 6, 16, 16);

        // Cards shorter than 80 pixels only fit the wide sample button; the Back/Delete pair is
        // skipped.
        boolean compact = bounds.h() < 80;
        Rect sample = new Rect(bounds.x() + 12, bounds.y() + (compact ? 24 : 29),
                bounds.w() - 24, compact ? Math.max(14, bounds.h() - 30) : 24);
        face(graphics, design, sample, true, hovered ? 1 : 0, pressed, true, 1);
        // The wide sample always shows its label colour as pressed, even while the pointer is
        // away.
        label(graphics, design, sample, Component.translatable("selectWorld.select"), text(design, true, hovered, true));
        if (compact) return;

        // Two equal halves with a 6-pixel gap and 12-pixel margins: for a 230-wide card each is
        // (230 - 30) / 2 = 100.
        Rect back = new Rect(bounds.x() + 12, bounds.y() + 60, (bounds.w() - 30) / 2, 20);
        face(graphics, design, back, true, 0, false, false, 1);
        label(graphics, design, back, Component.translatable("gui.back"), text(design, true, false, false));
        Rect delete = new Rect(back.right() + 6, back.y(), back.w(), 20);
        // Delete is painted inactive so the preview also shows the design's disabled state.
        face(graphics, design, delete, false, 0, false, false, 1);
        label(graphics, design, delete, Component.translatable("selectWorld.delete"), text(design, false, false, false));
    }
}
