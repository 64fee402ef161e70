/*
 * Computes the colours and alpha masks for the obsidian-glass button look that ObsidianButtonSkin
 * paints. colors picks five values from the enabled, hover, focus, primary and selected state.
 * masks rasterises the outline, drop shadow, highlights and base ornaments with VectorMask into
 * padded alpha arrays, with geometry that scales with height through a unit of height/42.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.VectorMask;

public final class ObsidianButtonArt {

    public static final int ACCENT = 0xFF63D8FF;
    public static final int DETAIL = 0xFFD8F6FF;

    /**
     * light is the multiplier paint applies to the accent layers (the base strokes, glow and
     * diamond).
     */
    public record Colors(int top, int bottom, int rim, int text, float light) {
    }

    private ObsidianButtonArt() {
    }

    /**
     * Disabled buttons get fixed muted colours and no light. Otherwise hover, clamped to 0..1,
     * blends each colour toward a brighter target, and selected takes priority over primary when
     * picking the base tint.
     */
    public static Colors colors(boolean enabled, float hover, boolean focused, boolean primary, boolean selected) {
        if (!enabled) {
            return new Colors(Palette.mix(0xFF102C48, 0xFF0B141D, 0.55F), 0xFF0B141D, 0xFF536579, 0xFF788398, 0F);
        }
        float glow = Math.clamp(hover, 0F, 1F);
        int top = Palette.mix(0xFF102C48, 0xFF3FB2FF, selected ? 0.20F : primary ? 0.15F : 0F);
        int bottom = Palette.mix(0xFF06122A, 0xFF102C48, selected ? 0.40F : primary ? 0.30F : 0.12F);
        int rim = selected ? ACCENT : primary ? Palette.mix(ACCENT, 0xFF8FF3FF, 0.35F) : Palette.mix(0xFF536579, 0xFF3FB2FF, 0.40F);
        // Light rises to 1 with hover. For example, a primary button at hover 0.5 gets 0.75 +
        // 0.25*0.5 = 0.875.
        float light = selected ? 0.60F : primary ? 0.75F : 0F;
        return new Colors(
                focused ? 0xFF06122A : Palette.mix(top, Palette.mix(0xFF102C48, 0xFF3FB2FF, 0.25F), glow),
                focused ? 0xFF020A18 : Palette.mix(bottom, 0xFF102C48, glow),
                Palette.mix(rim, 0xFF8FF3FF, glow),
                Palette.mix(0xFFF4F1E8, DETAIL, glow),
                light + (1F - light) * glow
        );
    }

    /**
     * Builds eight alpha masks for a button, padded by {@code pad} on every side. Their order is
     * the layer index used by ObsidianButtonSkin.paint, so reordering them changes which colour
     * each layer gets.
     */
    public static float[][] masks(int width, int height, int pad) {
        int mw = width + 2 * pad;
        int mh = height + 2 * pad;
        // One design unit is a 42nd of the height, so a 42-pixel button works in whole pixels. For
        // that height, cut = min(3, width/5).
        float px = height / 42F;
        float left = pad, top = pad;
        float right = left + width, bottom = top + height;
        float cut = Math.min(3F * px, width / 5F);
        float stroke = Math.max(0.65F, 0.8F * px);
        // The outline is inset by half a unit, with the top-left and bottom-right corners cut
        // diagonally by cut.
        VectorMask.Path body = new VectorMask.Path()
                .moveTo(left + cut, top + 0.5F * px).lineTo(right - 0.5F * px, top + 0.5F * px)
                .lineTo(right - 0.5F * px, bottom - cut).lineTo(right - cut, bottom - 0.5F * px)
                .lineTo(left + 0.5F * px, bottom - 0.5F * px).lineTo(left + 0.5F * px, top + cut)
                .close();
        VectorMask body0 = new VectorMask(mw, mh);
        VectorMask body2 = new VectorMask(mw, mh);
        VectorMask mask3 = new VectorMask(mw, mh);
        VectorMask mask4 = new VectorMask(mw, mh);
        VectorMask mask5 = new VectorMask(mw, mh);
        VectorMask mask6 = new VectorMask(mw, mh);
        VectorMask mask7 = new VectorMask(mw, mh);
        body0.fill(body, 1F);
        mask3.stroke(body, stroke, 1F);
        // The same outline shifted down by one unit, stroked at half alpha; paint draws it in
        // black first as the drop shadow.
        body2.stroke(new VectorMask.Path()
                .moveTo(left + cut, top + 1.5F * px).lineTo(right - 0.5F * px, top + 1.5F * px)
                .lineTo(right - 0.5F * px, bottom - cut + px).lineTo(right - cut, bottom + 0.5F * px)
                .lineTo(left + 0.5F * px, bottom + 0.5F * px).lineTo(left + 0.5F * px, top + cut + px)
                .close(), 1.5F * px, 0.5F);
        // Thin highlight lines near the top and bottom edges appear only when the width is at
        // least 35 units; otherwise this mask is left as created.
        if (width >= 35F * px) {
            mask4.stroke(new VectorMask.Path()
                    .moveTo(left + 7F * px, top + 2.5F * px).lineTo(right - 7F * px, top + 2.5F * px)
                    .moveTo(left + 8F * px, bottom - 2.5F * px).lineTo(right - 8F * px, bottom - 2.5F * px),
                    Math.max(0.5F, 0.6F * px), 0.13F);
        }
        // The base strokes, their glow and the centre diamond appear only when the width is at
        // least 70 units. The diamond reaches 2 units below the bottom, into the padding.
        if (width >= 70F * px) {
            VectorMask.Path base = new VectorMask.Path()
                    .moveTo(left + 11F * px, bottom - 0.5F * px).lineTo(left + 29F * px, bottom - 0.5F * px)
                    .moveTo(right - 29F * px, bottom - 0.5F * px).lineTo(right - 11F * px, bottom - 0.5F * px);
            mask5.stroke(base, Math.max(0.65F, px), 1F);
            mask6.glow(base, Math.max(0.8F, 2F * px), 0.13F);
            mask7.fill(new VectorMask.Path()
                    .moveTo((left + right) / 2F, bottom - 3F * px)
                    .lineTo((left + right) / 2F + 2.2F * px, bottom - 0.5F * px)
                    .lineTo((left + right) / 2F, bottom + 2F * px)
                    .lineTo((left + right) / 2F - 2.2F * px, bottom - 0.5F * px)
                    .close(), 1F);
        }
        float[] topFill = new float[mw * mh];
        float[] buttonBody = new float[mw * mh];
        for (int y = 0; y < mh; y++) {
            // Ramps from 0 at 14% of the height to 1 at 62%. For example, a row 38% down gets
            // (0.38-0.14)/0.48 = 0.5, so the bottom colour drawn over layer 0 shades the body into
            // a vertical gradient.
            float vertical = Math.clamp(((y + 0.5F - top) / height - 0.14F) / 0.48F, 0F, 1F);
            for (int x = 0; x < mw; x++) {
                int i = y * mw + x;
                topFill[i] = body0.alpha()[i];
                buttonBody[i] = body0.alpha()[i] * vertical;
            }
        }
        return new float[][]{topFill, buttonBody, body2.alpha(), mask3.alpha(), mask4.alpha(),
                mask5.alpha(), mask6.alpha(), mask7.alpha()};
    }
}
