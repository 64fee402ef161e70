package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.frontend.SageDialogueSkin;
import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.gui.GuiGraphics;

/** The search field embedded in a window: a recessed well marked off by a
 *  hairline beneath the text, with a magnifier and a clear `x`. No frame. */
public final class SearchFieldSkin {

    private SearchFieldSkin() {}

    /** The clear `x` glyph's own cell at the regular size. */
    public static Rect clear(Rect outer) {
        // The regular clear cell is a fixed 19 px strip flush with the field's right edge, full
        // height.
        return new Rect(outer.right() - 19, outer.y(), 19, outer.h());
    }

    /** The clear `x`'s own cell; the compact field sizes it to its height. */
    public static Rect clear(Rect outer, boolean compact) {
        // Compact cell is 65% of the height, rounded; a 20 px tall field gives a 13 px cell at
        // right - 13.
        return compact
            ? new Rect(outer.right() - Math.round(outer.h() * 0.65f), outer.y(),
                Math.round(outer.h() * 0.65f), outer.h())
            : clear(outer);
    }

    /** The well: a dark wash, and a hairline under the text that brightens
     *  on hover and more when focused. No frame. */
    public static void surface(GuiGraphics g, Rect outer, boolean focused, boolean hover,
                               float alpha) {
        // The field's face — a dark tone, not a framed pane.
        SageDialogueSkin.wash(g, outer, 0xFF10151B, 0.95f * alpha);
        int line = focused ? 0xFFB9D9D0 : hover ? 0xFF7B8993 : 0xFF46535E;
        // The hairline is inset 4 px on each side; max(0, ...) keeps it from going negative for
        // fields narrower than 8 px.
        Draw.hline(g, outer.x() + 4, outer.bottom() - 1, Math.max(0, outer.w() - 8),
            Ui.px(), Palette.alpha(line, alpha));
    }

    /** The magnifier and the `x` — the field's own glyphs. Called after the
     *  body so they read over it.
     *
     *  The compact variant scales the magnifier to the field's height. */
    public static void glyphs(GuiGraphics g, Rect outer, boolean focused, boolean hasText,
                              boolean overClear, float alpha) {
        glyphs(g, outer, focused, hasText, overClear, alpha, false);
    }

    public static void glyphs(GuiGraphics g, Rect outer, boolean focused, boolean hasText,
                              boolean overClear, float alpha, boolean compact) {
        // Compact and regular fields use different focus tints; unfocused is the same for both.
        int glyphColor = Palette.alpha(focused ? (compact ? 0xFF8FF3FF : 0xFFB9D9D0) : 0xFFA9B7CC, alpha);
        float mx = outer.x() + (compact ? outer.h() * 0.44f : 10f);
        float my = outer.centerY() - 1f;
        float mr = compact ? outer.h() * 0.17f : 3f;
        // The glass: a hairline ring with a slanted handle.
        GuiShapes.arcAA(g, mx, my, mr, mr + (compact ? Ui.px() : 0.7f), 0, Math.PI * 2,
            0, glyphColor);
        // The handle starts on the ring (0.87 is about cos 45°) and runs out along the diagonal to
        // 1.67 radii.
        GuiShapes.lineAA(g, mx + mr * 0.87f, my + mr * 0.87f, mx + mr * 1.67f, my + mr * 1.67f,
            Ui.px(), glyphColor);

        // The clear affordance — present only while there is text to clear.
        if (hasText) {
            Rect clear = clear(outer, compact);
            float cx = clear.centerX();
            float cy = clear.centerY();
            int xc = Palette.alpha(overClear ? 0xFFF4F1E8 : 0xFFA9B7CC, alpha);
            // Each stroke of the `x` spans 5 px centred in the clear cell, whatever the field's
            // size.
            GuiShapes.lineAA(g, cx - 2.5f, cy - 2.5f, cx + 2.5f, cy + 2.5f, Ui.px(), xc);
            GuiShapes.lineAA(g, cx + 2.5f, cy - 2.5f, cx - 2.5f, cy + 2.5f, Ui.px(), xc);
        }
        // Closes the anti-aliased geometry batch; it runs whether or not the `x` was drawn.
        Draw.endGeom(g);
    }
}
