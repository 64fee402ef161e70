/*
 * Draws the pieces of Sage's dialogue screen as static, stateless helpers: font selection, titles,
 * statement lines, reply rows, a percentage slider, input fields, list backgrounds, sigil cards
 * and connector lines. Text-drawing entry points swap in Garamond or Baskerville only when
 * TextStyles.smooth() is on, then pass through the private fitted helper, which ellipsizes to a
 * width and aligns by the font's ink band. Soft washes and glowing rules are drawn from
 * MaskTextures sprites requested under keys that encode pixel size and mask scale, with a supplier
 * that builds the alpha masks in this class.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.VectorMask;
import com.chad.tensuragui.client.ui.widget.SageLine;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/** Shared dialogue treatment for Sage's prompt, replies, and title. */
public final class SageDialogueSkin {
    private SageDialogueSkin() {}

    /**
     * Returns the Baskerville face nearest the requested size when smooth text is on; otherwise it
     * returns the vanilla "default" font location, so size is ignored.
     */
    public static ResourceLocation face(float size) {
        return TextStyles.smooth() ? UiFonts.Family.BASKERVILLE.nearest(size) : ResourceLocation.withDefaultNamespace("default");
    }

    public static void text(GuiGraphics graphics, Component value, float x, float y, float width, float size, int color, boolean centered) {
        // Only the font is swapped here (Garamond); body below does the same with Baskerville, and
        // both leave the text unstyled when smooth text is off.
        Component styled = TextStyles.smooth()
                ? value.copy().withStyle(Style.EMPTY.withFont(UiFonts.Family.GARAMOND.nearest(size))) : value;
        fitted(graphics, styled, x, y, width, color, centered);
    }

    public static void body(GuiGraphics graphics, Component value, float x, float y, float width, float size, int color, boolean centered) {
        Component styled = TextStyles.smooth()
                ? value.copy().withStyle(style -> style.withFont(UiFonts.Family.BASKERVILLE.nearest(size))) : value;
        fitted(graphics, styled, x, y, width, color, centered);
    }

    public static void ellipsizedText(
            GuiGraphics graphics,
            Component value,
            float x,
            float y,
            float width,
            float size,
            int color
    ) {
        Component styled = TextStyles.smooth()
                ? value.copy().withStyle(style -> style.withFont(UiFonts.Family.GARAMOND.nearest(size))) : value;
        // The ellipsis is applied after the font swap because glyph widths depend on the chosen
        // face.
        if (TextStyles.width(styled) > width) {
            // The suffix carries the same style so its measured width uses the same font as the
            // text it ends.
            MutableComponent suffix = Component.literal("…").withStyle(styled.getStyle());
            // The text budget is the width minus the ellipsis, floored at 1; for width 100 and an
            // ellipsis 6 wide, 94 units of text are kept. Rebuilding from getString keeps only the
            // top-level style, so sibling styling is flattened.
            String fitted = TextStyles.font().substrByWidth(styled, Math.max(1, (int) (width - TextStyles.width(suffix)))).getString();
            styled = Component.literal(fitted).withStyle(styled.getStyle()).append(suffix);
        }
        fitted(graphics, styled, x, y, width, color, false);
    }

    /** Ellipsizes to the width and positions the text by the top of the font's ink band. */
    private static void fitted(
            GuiGraphics graphics,
            Component value,
            float x,
            float y,
            float width,
            int color,
            boolean centered
    ) {
        // A zero or negative width draws nothing.
        if (width <= 0) return;
        Component visible = value;
        if (TextStyles.width(visible) > width) {
            MutableComponent suffix = Component.literal("…").withStyle(visible.getStyle());
            String fitted = TextStyles.font().substrByWidth(visible, Math.max(1, (int) (width - TextStyles.width(suffix)))).getString();
            visible = Component.literal(fitted).withStyle(visible.getStyle()).append(suffix);
        }
        // ink[0] is subtracted from y so that y marks the top of the visible glyphs rather than
        // the line box.
        float[] ink = TextStyles.inkBand(TextStyles.font(), visible.getStyle().getFont(), visible.getString());
        // Centering offset is clamped at 0, so text wider than the box starts at x; for width 200
        // and text 120 wide, left is 40.
        float left = centered ? Math.max(0, (width - TextStyles.width(visible)) / 2) : 0;
        TextStyles.readable(graphics, visible, x + left, y - ink[0], color);
    }

    /** Draws the upper-case screen title with a gradient rule beneath it. */
    public static void title(GuiGraphics graphics, Component value, int width, int height) {
        // Display scale grows with the screen height, between 1.0x and 2.4x.
        float scale = Math.clamp(height / 270f, 1f, 2.4f);
        // TextStyles.display may return null, in which case the plain value is drawn instead. For
        // a height of 540 the scale is 2.0.
        Component title = TextStyles.display(value.getString().toUpperCase(java.util.Locale.ROOT), scale);
        if (title == null) title = value;
        // The title box spans 18% to 82% of screen width at 5.8% height; the rule below runs from
        // 24% to 76% at 13.5% height.
        fitted(graphics, title, width * 0.18f, height * 0.058f, width * 0.64f, -2558209, true);
        Draw.hGradient(graphics, width * 0.24f, height * 0.135f, width * 0.76f, height * 0.135f + Ui.px(),
                Palette.alpha(-14913908, .10f), Palette.alpha(-7343105, .42f));
    }

    public static void statement(GuiGraphics graphics, SageLine line, float x, float y, float width, float size, int celestialSigil) {
        if (celestialSigil >= 0) {
            // The sigil radius is at least 6 and its centre sits 1.6 radii left of x, so it hangs
            // in the margin before the line.
            float radius = Math.max(6, size * .52f);
            SigilArt.sigil(graphics, x - radius * 1.6f, y + size * .32f, radius, celestialSigil, .88f);
        }
        line.renderSized(graphics, x, y, width, face(size), 1f);
    }

    public static void reply(GuiGraphics graphics, Rect row, Component label, int celestialSigil,
                      boolean active, boolean hovered, boolean selected, boolean sealed) {
        // With the obsidian button skin active, the whole row is delegated to it and the sigil,
        // sealed and rule logic below is skipped.
        if (ObsidianButtonSkin.active()) {
            ObsidianButtonSkin.paint(graphics, row, active, selected ? 1f : 0f, false, MenuControls.primary(label), hovered, 1f);
            ObsidianButtonSkin.label(graphics, row, label, ObsidianButtonSkin.text(active, selected, MenuControls.primary(label)));
            return;
        }
        // Inactive rows use the dim colour, hovered or selected rows the accent colour, all others
        // the light text colour.
        int text = !active ? -8879208 : hovered || selected ? -7343105 : -2558209;
        // Sizes follow row height: for h 30, size is 15, sigil radius 7.2 and textX is row.x +
        // 26.4.
        float size = Math.clamp(row.h() * .50f, 10, 23);
        float sigil = Math.clamp(row.h() * .24f, 5, 14);
        boolean hasSigil = celestialSigil >= 0;
        float textX = hasSigil ? row.x() + sigil * 2f + 12f : row.x() + 6f;
        if (hasSigil) {
            SigilArt.sigil(graphics, row.x() + sigil + 2f, row.centerY(), sigil,
                    celestialSigil, active ? (hovered || selected ? 1f : .68f) : .28f);
            if (hovered || selected) Glow.CYAN.draw(graphics, row.x() + sigil + 2f, row.centerY(), sigil * 1.7f, .15f);
        }
        // Sealed labels keep their case in Garamond at size + 3; others are upper-cased display
        // text at scale size / 10, falling back to the raw label if display returns null.
        Component face = sealed ? (TextStyles.smooth()
                ? label.copy().withStyle(Style.EMPTY.withFont(UiFonts.Family.GARAMOND.nearest(size + 3f))) : label)
                : TextStyles.display(label.getString().toUpperCase(java.util.Locale.ROOT), size / 10f);
        if (face == null) face = label;
        // The text top sits 0.4 of a size above the row centre, and its width leaves a 10-unit
        // right margin.
        fitted(graphics, face, textX, row.centerY() - size * .4f, row.w() - (textX - row.x()) - 10f, text, false);
        Draw.hGradient(graphics, textX - 2f, row.bottom() - 3, row.right() - 5, row.bottom() - 3 + Ui.px(),
                Palette.alpha(hovered || selected ? -7343105 : -14913908, active ? .85f : .22f),
                Palette.alpha(-14913908, .12f));
        // Hovered or selected rows get a small diamond at the right end of the underline.
        if (hovered || selected) {
            float x = row.right() - 5f, y = row.bottom() - 3f;
            Draw.line(graphics, x - 2f, y, x, y - 2f, Ui.px(), text);
            Draw.line(graphics, x, y - 2f, x + 2f, y, Ui.px(), text);
            Draw.line(graphics, x + 2f, y, x, y + 2f, Ui.px(), text);
            Draw.line(graphics, x, y + 2f, x - 2f, y, Ui.px(), text);
        }
    }

    public static void slider(GuiGraphics graphics, Rect track, double value, boolean active) {
        // The bar stops 40 units short of the track's right edge to leave room for the percentage
        // label.
        float left = track.x() + 3, right = track.right() - 40, y = track.centerY();
        // For a track from 0 to 240, left is 3 and right is 200; value 0.5 puts the knob at 101.5.
        float knob = left + (right - left) * (float) Math.clamp(value, 0, 1);
        Draw.hline(graphics, left, y, right - left, Ui.px(), Palette.alpha(-14913908, .8f));
        Draw.hline(graphics, left, y, knob - left, Ui.px() * 2, -7343105);
        Draw.ring(graphics, knob, y, 3, 4, -2558209);
        if (active) Glow.CYAN.draw(graphics, knob, y, 10, .14f);
        // Eleven ticks are drawn, one at every tenth including both ends.
        for (int i = 0; i <= 10; i++) {
            Draw.vline(graphics, left + (right - left) * i / 10f, y + 5, 2, Ui.px(),
                    Palette.alpha(-14913908, .65f));
        }
        // The label uses the unclamped value, so 1.2 reads 120% while the knob stays at the end.
        text(graphics, Component.literal(Math.round(value * 100) + "%"), right + 10, y - 6, 38, 12,
                -2558209, false);
    }

    public static void field(GuiGraphics graphics, Rect box, boolean active) {
        wash(graphics, box, -16643560, .64f);
        rule(graphics, box.x(), box.bottom() - 1, box.w(), active ? -7343105 : -14913908,
                active ? .9f : .65f);
    }

    public static void wash(GuiGraphics graphics, Rect box, int color, float alpha) {
        if (box.w() <= 0 || box.h() <= 0) return;
        // The mask is built at MaskTextures.scale() resolution with a 6-unit pad on every side,
        // and drawn 6 units up and left so the feathered edge lies outside the box.
        int scale = MaskTextures.scale();
        int pad = 6 * scale;
        int w = box.w() * scale + pad * 2, h = box.h() * scale + pad * 2;
        MaskTextures.Sprite sprite = MaskTextures.get("sage-reading-wash-" + w + "-" + h + "-" + scale,
                w, h, () -> new float[][] { washMask(w, h, pad) });
        MaskTextures.draw(graphics, sprite, 0, box.x() - 6, box.y() - 6, color, alpha);
    }

    public static float[] washMask(int w, int h, int pad) {
        float[] alpha = new float[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            // Each axis ramps from 0 at the edge to 1 at pad pixels in, through smoothstep; with
            // pad 6, x = 3 gives f = 0.5 and a factor of 0.5. Math.max(1, pad) avoids dividing by
            // zero when pad is 0.
            float fx = Math.clamp((float) Math.min(x, w - 1 - x) / Math.max(1, pad), 0, 1);
            float fy = Math.clamp((float) Math.min(y, h - 1 - y) / Math.max(1, pad), 0, 1);
            alpha[y * w + x] = fx * fx * (3 - 2 * fx) * fy * fy * (3 - 2 * fy);
        }
        return alpha;
    }

    public static void rule(GuiGraphics graphics, float x, float y, float width, int color, float alpha) {
        if (width <= 0) return;
        int scale = MaskTextures.scale();
        int pad = 6 * scale;
        // The sprite is 2 * pad + 1 tall so the line lies on the exact middle row; the key omits
        // height because it depends only on scale.
        int w = Math.max(1, Math.round(width * scale)) + pad * 2, h = pad * 2 + 1;
        MaskTextures.Sprite sprite = MaskTextures.get("sage-reading-rule-" + w + "-" + scale, w, h,
                () -> ruleMasks(w, h, scale));
        // Layer 0 is the bloom, tinted a fixed blue at 38% of alpha; layer 1 is the core in the
        // caller's colour, matching the order ruleMasks returns.
        MaskTextures.draw(graphics, sprite, 0, Ui.snap(x - 6), Ui.snap(y - 6), -15299585, alpha * .38f);
        MaskTextures.draw(graphics, sprite, 1, Ui.snap(x - 6), Ui.snap(y - 6), color, alpha);
    }

    public static float[][] ruleMasks(int w, int h, int scale) {
        // The path runs along the centre row between the pads, leaving room for the glow on both
        // ends.
        float pad = 6 * scale, yy = (h - 1) / 2f;
        VectorMask.Path path = new VectorMask.Path().moveTo(pad, yy).lineTo(w - pad - 1, yy);
        VectorMask core = new VectorMask(w, h), bloom = new VectorMask(w, h);
        core.stroke(path, Math.max(1, scale * .5f), 1);
        bloom.glow(path, scale * 1.6f, .4f);
        return new float[][] { bloom.alpha(), core.alpha() };
    }

    /**
     * A vertical fade of the dark wash is edged by a brighter hairline on top and a fainter one at
     * the bottom.
     */
    public static void list(GuiGraphics graphics, Rect box) {
        Draw.vGradient(graphics, box.x(), box.y(), box.right(), box.bottom(),
                Palette.alpha(-16643560, .65f), Palette.alpha(-16643560, .2f));
        Draw.hGradient(graphics, box.x(), box.y(), box.right(), box.y() + Ui.px(),
                Palette.alpha(-14913908, .6f), Palette.alpha(-14913908, .12f));
        Draw.hGradient(graphics, box.x(), box.bottom(), box.right(), box.bottom() + Ui.px(),
                Palette.alpha(-14913908, .38f), Palette.alpha(-14913908, .08f));
    }

    public static void sigil(GuiGraphics graphics, Rect card, int kind, Component label, boolean selected, boolean hovered) {
        // The radius is bounded by both card width and height, and the label starts 13 units below
        // the sigil's bottom edge.
        float radius = Math.min(card.w() * .35f, card.h() * .38f);
        SigilArt.sigil(graphics, card.centerX(), card.y() + radius + 4, radius, kind, selected || hovered ? 1f : .64f);
        if (selected || hovered) Glow.CYAN.draw(graphics, card.centerX(), card.y() + radius + 4, radius * 1.2f, .16f);
        text(graphics, label, card.x(), card.y() + radius * 2 + 13, card.w(),
                Math.clamp(card.w() / 8f, 10, 16), selected ? -7343105 : -2558209, true);
    }

    /**
     * The connector runs level for 68% of the way to midX, slants to 8 units past midX at
     * destinationY, returns left to midX and ends in a small dot.
     */
    public static void conduit(GuiGraphics graphics, float x, float y, float midX, float destinationY) {
        int color = Palette.alpha(-7343105, .52f);
        Draw.line(graphics, x, y, x + (midX - x) * .68f, y, Ui.px(), color);
        Draw.line(graphics, x + (midX - x) * .68f, y, midX + 8, destinationY, Ui.px(), color);
        Draw.line(graphics, midX + 8, destinationY, midX, destinationY, Ui.px(), color);
        Draw.disc(graphics, midX, destinationY, 1.5f, -7343105);
    }
}
