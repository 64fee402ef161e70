/*
 * Draws the settings-style widgets: buttons, list rows, headers, text fields, value boxes, toggle
 * switches, slider tracks and labelled setting rows, all through GuiGraphics with the shared
 * colour constants below. The text and button methods hand off to ObsidianButtonSkin when it
 * reports active. Otherwise each painter picks colours from its active, hover, selected or focused
 * flags and issues fills, outlines and anti-aliased shapes, mostly inside SpriteBatch.run. Larger
 * controls are built from smaller ones: slider is button plus track, and setting is row, lettering
 * and then either switchControl or valueBox with label. All text fitting goes through lettering,
 * which shrinks the text and then truncates it.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class SettingsControls {
    /**
     * Opaque ARGB colours (alpha byte FF) shared by the painters below and public for callers that
     * need matching colours.
     */
    public static final int CYAN = 0xFF85E5EB;
    public static final int GOLD = 0xFFDBBD78;
    public static final int TEXT = 0xFFEEF0E9;
    public static final int MUTED = 0xFFADBED0;

    private SettingsControls() {}

    /**
     * Reads Minecraft's current screen on every call, so the result follows screen changes; it is
     * true only for a themed screen whose family is SETTINGS.
     */
    public static boolean active() {
        Screen screen = Minecraft.getInstance().screen;
        return FrontendTheme.themed(screen) && FrontendTheme.family(screen) == FrontendTheme.Family.SETTINGS;
    }

    /**
     * Precedence is obsidian skin, then inactive, then selected, then hover, so an inactive
     * selected control is still muted; the selected ink 0xFF182233 is the value lettering
     * recognises to draw text without the readable treatment.
     */
    public static int text(boolean active, boolean hovered, boolean selected) {
        if (ObsidianButtonSkin.active()) return ObsidianButtonSkin.text(active, hovered, selected);
        if (!active) return MUTED;
        if (selected) return 0xFF182233;
        return hovered ? 0xFFD8F6FF : TEXT;
    }

    public static void button(GuiGraphics graphics, Rect r, boolean active, float hover, boolean focused,
                              boolean selected, float alpha) {
        if (ObsidianButtonSkin.active()) {
            ObsidianButtonSkin.paint(graphics, r, active, hover, focused, selected, false, alpha);
            return;
        }
        // Checked after the obsidian hand-off, so that skin still receives empty or nearly
        // transparent rectangles.
        if (r.w() <= 0 || r.h() <= 0 || alpha < 0.004F) return;
        // Hover is clamped to 0..1 and forced to 0 when inactive; for example hover 0.5 on an
        // active, unselected button mixes the top colour halfway between its two blues.
        float t = active ? Math.clamp(hover, 0.0F, 1.0F) : 0.0F;
        // Colours follow inactive, then selected, then default; only the selected top and the
        // default top and border blend with hover.
        int topBase = !active ? 0xFF192839
                : selected ? Palette.mix(0xFFE3C78A, 0xFFF4DDA3, t)
                : Palette.mix(0xFF173549, 0xFF234A5C, t);
        int bottomBase = !active ? 0xFF101D2D : selected ? 0xFFB18B47 : 0xFF0C2438;
        int border = !active ? 0xFF3B4D61 : selected ? GOLD : Palette.mix(0xFF66829A, CYAN, t);
        // Paint order matters: the shadow offset 2 right and 3 down, then the gradient body over
        // it, both outlines, the ornaments, and last the focus darkening so it tints everything
        // beneath.
        SpriteBatch.run(graphics, () -> {
            Draw.fill(graphics, r.x() + 2, r.y() + 3, r.right() + 2, r.bottom() + 3,
                    Palette.alpha(0x66000000, alpha));
            Draw.vGradient(graphics, r.x(), r.y(), r.right(), r.bottom(),
                    Palette.alpha(topBase, alpha), Palette.alpha(bottomBase, alpha));
            Draw.outline(graphics, r.x(), r.y(), r.w(), r.h(), Ui.px(), Palette.alpha(border, alpha));
            // The inner outline is inset 2 px and is only drawn when both sides exceed 8, so it
            // never collapses onto the outer one.
            if (r.w() > 8 && r.h() > 8) Draw.outline(graphics, r.x() + 2, r.y() + 2, r.w() - 4,
                    r.h() - 4, Ui.px(), Palette.alpha(selected && active ? 0x66FFF2CA : 0x445D91A5, alpha));
            // Each ornament sits 9 px from an edge, so buttons narrower than 70 skip them rather
            // than crowd the label.
            if (selected && active && r.w() >= 70) {
                diamond(graphics, r.x() + 9, r.centerY(), 3.5F, Palette.alpha(0xFF5F4826, alpha));
                diamond(graphics, r.right() - 9, r.centerY(), 3.5F, Palette.alpha(0xFF5F4826, alpha));
            }
            // Focus is shown by darkening the interior at 24% of the button alpha, inset 1 px
            // inside the border, not by a brighter ring.
            if (focused && active) Draw.fill(graphics, r.x() + 1, r.y() + 1, r.right() - 1,
                    r.bottom() - 1, Palette.alpha(0xFF020A18, 0.24F * alpha));
        });
    }

    /**
     * Hover takes precedence over dragging and selection, so a hovered row that is also being
     * dragged shows the hover fill.
     */
    public static int rowFill(boolean active, boolean hovered, boolean dragging, boolean selected) {
        if (!active) return 0xFF101C2B;
        if (hovered) return 0xFF203F53;
        if (dragging) return 0xFF222E36;
        return selected ? 0xFF193C4C : 0xFF132337;
    }

    /**
     * The hairlines are inset 6 px on each side and clamp to zero length for rows under 12 wide;
     * the left accent bar is gold while dragging and cyan otherwise, and focus outlines in cyan
     * ahead of the paler selection outline.
     */
    public static void row(GuiGraphics graphics, Rect r, boolean active, boolean hovered, boolean focused,
                           boolean selected, boolean dragging) {
        SpriteBatch.run(graphics, () -> {
            Draw.fill(graphics, r.x(), r.y(), r.right(), r.bottom(), rowFill(active, hovered, dragging, selected));
            Draw.hline(graphics, r.x() + 6, r.y(), Math.max(0, r.w() - 12), Ui.px(),
                    hovered ? 0x665A9DAF : 0x22495F73);
            Draw.hline(graphics, r.x() + 6, r.bottom(), Math.max(0, r.w() - 12), Ui.px(), 0x30465F73);
            if (hovered || selected || dragging)
                Draw.fill(graphics, r.x(), r.y() + 3, r.x() + 1.5F, r.bottom() - 3,
                        dragging ? GOLD : CYAN);
            if (focused || selected) Draw.outline(graphics, r.x(), r.y(), r.w(), r.h(), Ui.px(),
                    focused ? CYAN : 0x886AA9B7);
        });
    }

    public static void header(GuiGraphics graphics, Rect r, boolean active) {
        // Only the top colour of the gradient depends on active; the bottom always fades to a
        // low-alpha value.
        Draw.vGradient(graphics, r.x(), r.y(), r.right(), r.bottom(), active ? 0x9913293B : 0xCC1C3041, 0x3313293B);
        Draw.hline(graphics, r.x() + 6, r.bottom(), Math.max(0, r.w() - 12), Ui.px(), 0x887F7150);
    }

    public static void field(GuiGraphics graphics, Rect r, boolean focused, boolean active) {
        Draw.vGradient(graphics, r.x(), r.y(), r.right(), r.bottom(), 0xF014293B, 0xF00A1424);
        // An inactive field gets the grey border whether or not it is focused.
        Draw.outline(graphics, r.x(), r.y(), r.w(), r.h(), Ui.px(),
                !active ? 0xFF3B4D61 : focused ? CYAN : 0xAA668295);
    }

    /**
     * Focus only changes the outline's colour and opacity; the fill gradient is fixed.
     */
    public static void valueBox(GuiGraphics graphics, Rect r, boolean focused) {
        Draw.vGradient(graphics, r.x(), r.y(), r.right(), r.bottom(), 0xFF18364A, 0xFF0D2033);
        Draw.outline(graphics, r.x(), r.y(), r.w(), r.h(), Ui.px(), focused ? 0x88688CA0 : 0x444A6073);
    }

    /**
     * The text area is inset 6 px horizontally and 2 px vertically with a 1 px minimum, but
     * lettering ignores areas of 2 px or less, so boxes 14 wide or 6 high or smaller show no
     * label.
     */
    public static void label(GuiGraphics graphics, Rect r, Component component, int color) {
        lettering(graphics, new Rect(r.x() + 6, r.y() + 2, Math.max(1, r.w() - 12), Math.max(1, r.h() - 4)),
                component, color, true);
    }

    /**
     * Fits a component into r by stepping down the font size, then truncating with an ellipsis,
     * and draws it centred or left-aligned with its ink band centred vertically.
     */
    private static void lettering(GuiGraphics graphics, Rect r, Component component, int color, boolean centered) {
        if (r.w() <= 2 || r.h() <= 2) return;
        Component drawable = Component.literal(component.getString());
        // The size starts at 65% of the height clamped to 10..16 and drops by 1 while at least 8;
        // for example a height of 18 tries 11.7, 10.7, 9.7 and 8.7, and if none fits the last size
        // is kept.
        for (float size = Math.clamp(r.h() * 0.65F, 10, 16); size >= 8; size -= 1) {
            Component styled = TextStyles.sized(component.getString(), size / 10);
            // TextStyles.sized may return null, in which case the unscaled plain text is used for
            // that size.
            drawable = styled == null ? Component.literal(component.getString()) : styled;
            float[] band = TextStyles.inkBand(TextStyles.font(), drawable.getStyle().getFont(), drawable.getString());
            // A size is accepted only when the text leaves 2 px of margin on each side and its ink
            // height leaves 1 px above and below.
            if (TextStyles.width(drawable) <= r.w() - 4 && band[1] - band[0] <= r.h() - 2) break;
        }
        // The width budget reserves room for the ellipsis in the same style, with at least 1 px
        // left for the text.
        if (TextStyles.width(drawable) > r.w() - 4) {
            MutableComponent suffix = Component.literal("…").withStyle(drawable.getStyle());
            drawable = Component.literal(TextStyles.font().substrByWidth(drawable,
                    Math.max(1, r.w() - 4 - TextStyles.width(suffix))).getString())
                    .withStyle(drawable.getStyle()).append(suffix);
        }
        // The band is measured again because truncation may have changed the glyphs since the
        // loop's last measurement.
        float[] band = TextStyles.inkBand(TextStyles.font(), drawable.getStyle().getFont(), drawable.getString());
        float x = centered ? r.centerX() - TextStyles.width(drawable) / 2.0F : r.x() + 2;
        // Centres the actual ink band rather than the line box, so glyphs with no descenders do
        // not sit high.
        float y = r.centerY() - (band[0] + band[1]) / 2;
        // Dark (selected) text is drawn plain; everything else gets the readable treatment
        if ((color & 0x00FFFFFF) == 0x182233) TextStyles.draw(graphics, drawable, x, y, color, false);
        else TextStyles.readable(graphics, drawable, x, y, color);
    }

    public static void switchControl(GuiGraphics graphics, float x, float y, float w, float h,
                                     boolean enabled, boolean active, float alpha) {
        // The radius is capped at 5.6 and by half the height and a third of the width; the 26×12
        // switch from setting gets min(5.6, 6, 8.67) = 5.6.
        float r = Math.min(5.6F, Math.min(h / 2, w / 3));
        float left = x + r, right = x + w - r, mid = y + h / 2;
        int track = Palette.alpha(!active ? 0xFF374B5C : enabled ? 0xFF568D9B : 0xFF4A6279, alpha);
        int ink = Palette.alpha(!active ? 0xFF213344 : enabled ? 0xFF1D6272 : 0xFF132B40, alpha);
        // Draws the pill twice, once in the track colour and once 0.6 smaller in ink, which leaves
        // a 0.6-wide border; the knob at 66% of the radius goes on the right end when enabled and
        // the left when not.
        SpriteBatch.run(graphics, () -> {
            GuiShapes.arcAA(graphics, left, mid, 0, r, 0, Math.PI * 2, 0, track);
            GuiShapes.arcAA(graphics, right, mid, 0, r, 0, Math.PI * 2, 0, track);
            Draw.fill(graphics, left, mid - r, right, mid + r, track);
            GuiShapes.arcAA(graphics, left, mid, 0, r - 0.6F, 0, Math.PI * 2, 0, ink);
            GuiShapes.arcAA(graphics, right, mid, 0, r - 0.6F, 0, Math.PI * 2, 0, ink);
            Draw.fill(graphics, left, mid - r + 0.6F, right, mid + r - 0.6F, ink);
            GuiShapes.arcAA(graphics, enabled ? right : left, mid, 0, r * 0.66F, 0, Math.PI * 2, 0,
                    Palette.alpha(!active ? 0xFF657B8A : enabled ? CYAN : 0xFFAFBED1, alpha));
            Draw.endGeom(graphics);
        });
    }

    public static void track(GuiGraphics graphics, float x, float y, float w, double fillRatio,
                             boolean active, float alpha) {
        // The ratio is clamped, so for example w 100 with fillRatio 1.4 puts the thumb at x + 100
        // and a negative ratio puts it at x.
        float fill = (float) Math.clamp(fillRatio, 0.0, 1.0);
        float thumb = x + w * fill;
        SpriteBatch.run(graphics, () -> {
            // The layers are a dark 2-wide groove, a 0.8 core, and a 1.2 filled segment up to the
            // thumb that is drawn only when active and non-empty.
            GuiShapes.lineAA(graphics, x, y, x + w, y, 2.0F, Palette.alpha(0xFF0A1728, alpha));
            GuiShapes.lineAA(graphics, x, y, x + w, y, 0.8F, Palette.alpha(0xFF4B687E, alpha));
            if (active && fill > 0) GuiShapes.lineAA(graphics, x, y, thumb, y, 1.2F,
                    Palette.alpha(0xFF5EA5B4, alpha));
            // Five ticks (mark 0 through 4) at the quarter points, each 2 long and starting 3
            // below the line.
            for (int mark = 0; mark <= 4; ++mark)
                Draw.vline(graphics, x + w * mark / 4, y + 3, 2, Ui.px(), Palette.alpha(0x885B7589, alpha));
            // The thumb is a dark disc of radius 5 under a 4.5 diamond and a small centre dot,
            // drawn last so it covers the line and ticks.
            GuiShapes.arcAA(graphics, thumb, y, 0, 5, 0, Math.PI * 2, 0, Palette.alpha(0xFF142D43, alpha));
            diamond(graphics, thumb, y, 4.5F, Palette.alpha(active ? GOLD : 0xFF657B8A, alpha));
            GuiShapes.arcAA(graphics, thumb, y, 0, 1.4F, 0, Math.PI * 2, 0,
                    Palette.alpha(active ? TEXT : MUTED, alpha));
            Draw.endGeom(graphics);
        });
    }

    public static void slider(GuiGraphics graphics, Rect r, double fill, boolean active,
                              float hover, float alpha) {
        // The button is drawn unfocused and unselected, and the track sits 7 px in from each side
        // and 5 px above the bottom, so a 150-wide slider gets a 136-wide track.
        button(graphics, r, active, hover, false, false, alpha);
        track(graphics, r.x() + 7, r.bottom() - 5, Math.max(0, r.w() - 14), fill, active, alpha);
    }

    public static void setting(GuiGraphics graphics, Rect r, Component label, Component value,
                               boolean selected, int control) {
        // The row is always drawn active, with the selected flag passed as hovered and the focus,
        // selection and drag flags all false.
        row(graphics, r, true, selected, false, false, false);
        // On/off values are detected by comparing their text with the translated options.on and
        // options.off labels in the current language.
        boolean on = value.getString().equals(Component.translatable("options.on").getString());
        boolean off = value.getString().equals(Component.translatable("options.off").getString());
        // A switch reserves 34 px; any other value gets min(control, max(24, width − 40)), so a
        // 200-wide row with control 80 gets 80 and a 50-wide row gets at most 24.
        int valueWidth = on || off ? 34 : Math.min(control, Math.max(24, r.w() - 40));
        // The label width leaves the value area plus 16 px; when that comes out at 2 or less,
        // lettering draws nothing.
        lettering(graphics, new Rect(r.x() + 6, r.y() + 2, r.w() - valueWidth - 16, r.h() - 4),
                label, TEXT, false);
        // The switch is 26×12, placed 30 px in from the right edge and centred vertically.
        if (on || off) switchControl(graphics, r.right() - 30, r.centerY() - 6, 26, 12, on, true, 1);
        else {
            // The value box is right-aligned 4 px from the edge, inset 3 px from the top, and at
            // least 8 high.
            Rect box = new Rect(r.right() - valueWidth - 4, r.y() + 3,
                    valueWidth, Math.max(8, r.h() - 6));
            valueBox(graphics, box, true);
            label(graphics, box, value, TEXT);
        }
    }

    /**
     * Draws a rhombus whose half-width is 0.65 × size and half-height is size, crossed by a
     * vertical centre stroke, all in hairlines Ui.px() wide; size 3.5 gives a shape about 4.6 wide
     * and 7 high.
     */
    public static void diamond(GuiGraphics graphics, float x, float y, float size, int color) {
        GuiShapes.lineAA(graphics, x, y - size, x + size * 0.65F, y, Ui.px(), color);
        GuiShapes.lineAA(graphics, x + size * 0.65F, y, x, y + size, Ui.px(), color);
        GuiShapes.lineAA(graphics, x, y + size, x - size * 0.65F, y, Ui.px(), color);
        GuiShapes.lineAA(graphics, x - size * 0.65F, y, x, y - size, Ui.px(), color);
        GuiShapes.lineAA(graphics, x, y - size, x, y + size, Ui.px(), color);
    }
}
