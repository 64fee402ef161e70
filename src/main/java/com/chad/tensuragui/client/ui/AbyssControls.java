/*
 * Draws Abyss-style control frames, buttons and rune toggles from generated masks, which are
 * cached through MaskTextures by pixel size. frame rasterizes five layers and tints each from
 * hover, danger, enabled and selected state. button draws a frame, then its uppercase label
 * through AbyssType, adding a symbol picked from the label text when the rect is large enough.
 * toggle draws a pill track and a round thumb whose position comes from a tween. Each tween is
 * kept per screen and rect in SWITCHES and is retargeted on every draw.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** Generated control masks and dynamic label treatments for the Abyss UI. */
public final class AbyssControls {
    /**
     * Outer keys are weak, so entries for a screen can be dropped once that screen is unreachable.
     * A toggle finds its tween again only if an equal Rect is passed on later frames.
     */
    private static final Map<Screen, Map<Rect, Motion.Tween>> SWITCHES = new WeakHashMap<>();

    private AbyssControls() {}

    /**
     * Rounded rectangle with each corner made by a quadratic curve whose control point is the
     * sharp corner. It expects radius to be no more than half the width and height.
     */
    private static VectorMask.Path rounded(float x, float y, float width, float height, float radius) {
        return new VectorMask.Path()
            .moveTo(x + radius, y).lineTo(x + width - radius, y).quadTo(x + width, y, x + width, y + radius)
            .lineTo(x + width, y + height - radius).quadTo(x + width, y + height, x + width - radius, y + height)
            .lineTo(x + radius, y + height).quadTo(x, y + height, x, y + height - radius)
            .lineTo(x, y + radius).quadTo(x, y, x + radius, y).close();
    }

    /** Inset frame masks: fill, shaded fill, glow, rim and inner liner. */
    public static float[][] masks(int width, int height, float scale) {
        // A 4-unit margin on every side leaves room for the glow and stroke to spread; it matches
        // the +8 added in frame.
        float pad = 4 * scale;
        float throughWidth = width - pad * 2.0F, throughHeight = height - pad * 2.0F;
        // Radius is capped at 16% of the inner height; with scale 2 and height 40 px, the inner
        // height is 24 and radius = min(4, 3.84) = 3.84.
        float radius = Math.min(2 * scale, throughHeight * 0.16F);
        VectorMask.Path outer = rounded(pad, pad, throughWidth, throughHeight, radius);
        // The liner is inset one unit on each side, with its radius reduced by one unit but kept
        // at least 0.5.
        VectorMask.Path inner = rounded(pad + scale, pad + scale, throughWidth - scale * 2.0F, throughHeight - scale * 2.0F, Math.max(0.5F, radius - scale));
        VectorMask fill = new VectorMask(width, height);
        fill.fill(outer, 1.0F);
        VectorMask depth = new VectorMask(width, height);
        depth.glow(outer, 1.9F * scale, 0.65F);
        VectorMask edge = new VectorMask(width, height);
        edge.stroke(outer, 0.72F * scale, 1.0F);
        VectorMask liner = new VectorMask(width, height);
        liner.stroke(inner, 0.38F * scale, 0.62F);
        // Shaded fill starts as a copy of the solid fill and is darkened per pixel below.
        float[] shadow = fill.alpha().clone();
        for (int yy = 0; yy < height; yy++) for (int xx = 0; xx < width; xx++) {
            // The factor is 0.74 at the top edge, about 0.34 at the bottom centre and about 0.13
            // at the bottom corners. The frame thus darkens downward, with a lighter band kept
            // near the bottom middle.
            float vertical = Math.clamp((yy - pad) / Math.max(1, throughHeight), 0.0F, 1.0F);
            float side = (xx - width * 0.5F) / Math.max(1.0F, throughWidth * 0.5F);
            float factor = 0.12F + 0.62F * (float) Math.pow(1.0F - vertical, 2.0)
                + 0.22F * (float) Math.exp(-side * side * 3.0F) * (float) Math.pow(vertical, 3.0);
            shadow[yy * width + xx] *= factor;
        }
        // Layer order here fixes the meaning of the tints and layerAlpha indexes in frame.
        return new float[][] {fill.alpha(), shadow, depth.alpha(), edge.alpha(), liner.alpha()};
    }

    public static void frame(GuiGraphics graphics, Rect rect, boolean hover, boolean danger, boolean enabled, boolean selected, float alpha) {
        if (alpha < 0.003F) return;
        float scale = Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        // The +8 units cover the 4-unit margin on both sides, with at least 12 px per axis.
        int width = Math.max(12, Math.round((rect.w() + 8) * scale)), height = Math.max(12, Math.round((rect.h() + 8) * scale));
        MaskTextures.Sprite sprite = MaskTextures.get("abyss-control-v1-" + width + "-" + height, width, height,
            () -> masks(width, height, scale));
        // Danger outranks selected or hover when picking the accent colour.
        int highlight = danger ? 0xFFEF5966 : selected || hover ? 0xFF63D8FF : 0xFFA9B7CC;
        // Disabled controls are drawn at 46% of the requested alpha.
        float factor = alpha * (enabled ? 1.0F : 0.46F);
        float left = rect.centerX() - width / scale / 2.0F, top = rect.centerY() - height / scale / 2.0F;
        // One tint per mask layer, in mask order: fill, shaded fill, glow, rim, liner. The rim
        // turns grey when disabled and the liner whitens on hover.
        int[] tints = {danger ? 0xFF170B14 : 0xFF020A18, danger ? 0xFF4C1B29 : hover ? 0xFF168BFF : 0xFF102C48,
            highlight, enabled ? highlight : 0xFF536579, hover ? 0xFFD8F6FF : highlight};
        // The glow is nearly off at rest (0.035), rises when selected and rises further on hover.
        float[] layerAlpha = {0.96F, hover ? 0.84F : selected ? 0.65F : 0.42F, hover ? 0.36F : selected ? 0.20F : 0.035F,
            !hover && !selected ? 0.78F : 0.96F, hover ? 0.61F : 0.25F};
        for (int layer = 0; layer < 5; layer++)
            MaskTextures.draw(graphics, sprite, layer, left, top, width / scale, height / scale, tints[layer], factor * layerAlpha[layer]);
    }

    /** A carved button with a dynamic inline symbol. Text never enters any bitmap. */
    public static void button(GuiGraphics graphics, Rect rect, String label, boolean hover, boolean danger, boolean enabled, boolean selected, float alpha) {
        frame(graphics, rect, hover, danger, enabled, selected, alpha);
        // Locale.ROOT keeps case mapping independent of the user's locale, so the prefix checks
        // below behave the same everywhere.
        String key = label.toLowerCase(Locale.ROOT), display = label.toUpperCase(Locale.ROOT);
        // Only rects at least 26 tall and 145 wide get a symbol; smaller ones show centred text
        // only.
        boolean iconic = rect.h() >= 26 && rect.w() >= 145;
        // Label size steps with height: above 35 gives 11, above 27 gives 8, else 7; a 30-tall
        // button uses 8.
        float labelScale = rect.h() > 35 ? 11 : rect.h() > 27 ? 8 : 7;
        float labelGap = labelScale * 0.16F;
        int textColor = Palette.alpha(enabled ? (danger ? 0xFFF18089 : 0xFFF4F1E8) : 0xFF788398, alpha);
        if (!iconic) {
            AbyssType.centered(graphics, display, rect.centerX(), rect.centerY() - labelScale / 2.0F, rect.w() - 12, labelScale, labelGap, textColor);
            return;
        }
        // Checks run in order, so "cancel duel" matches REJECT before SWORDS. Labels that match
        // nothing get CONFIRM.
        RunicIcons.Symbol symbol = key.startsWith("decline") || key.startsWith("cancel") ? RunicIcons.Symbol.REJECT
            : key.contains("duel") || key.contains("challenge") ? RunicIcons.Symbol.SWORDS
            : key.startsWith("invite") ? RunicIcons.Symbol.INVITE : key.startsWith("leave") ? RunicIcons.Symbol.EXIT : RunicIcons.Symbol.CONFIRM;
        float glyph = rect.h() > 35 ? 23 : 15, spacing = 8;
        // Text space is what remains after a 24-unit margin, the symbol and the gap; a 160-wide,
        // 30-tall button gets 160 - 24 - 15 - 8 = 113.
        float availableText = rect.w() - 24 - glyph - spacing;
        float textWidth = AbyssType.width(graphics, display, availableText, labelScale, labelGap);
        float contentWidth = glyph + spacing + textWidth;
        // Symbol and text are centred together as one group, using the measured text width rather
        // than the space available.
        float left = rect.centerX() - contentWidth / 2.0F;
        int glyphColor = danger ? 0xFFEF5966 : hover ? 0xFF63D8FF : 0xFFA9B7CC;
        RunicIcons.action(graphics, symbol, left + glyph / 2.0F, rect.centerY(), glyph, glyphColor, alpha * (enabled ? 1.0F : 0.45F), symbol == RunicIcons.Symbol.REJECT && !danger);
        AbyssType.label(graphics, display, left + glyph + spacing, rect.centerY() - labelScale / 2.0F, availableText, labelScale, labelGap, textColor);
    }

    /** A rune switch whose bright thumb travels by render-time interpolation. */
    public static void toggle(GuiGraphics graphics, Rect rect, boolean on, boolean hover, boolean enabled, float alpha) {
        // A new tween starts at the current state, so a toggle does not animate on its first
        // frame.
        Motion.Tween travel = SWITCHES.computeIfAbsent(Minecraft.getInstance().screen, ignored -> new HashMap<>())
            .computeIfAbsent(rect, ignored -> new Motion.Tween(on ? 1.0F : 0.0F, 150L));
        // Retargeted every draw, so a change in on starts travel toward the new end.
        travel.to(on ? 1.0F : 0.0F);
        // With reduced motion the thumb jumps straight to its end position.
        float value = Ui.reducedMotion() ? (on ? 1.0F : 0.0F) : travel.value();
        float scale = Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        float trackWidth = 32.0F, trackHeight = 14.0F, pad = 4.0F;
        // The track is right-aligned one unit inside the rect and centred vertically.
        float trackX = rect.right() - trackWidth - 1.0F, trackY = rect.centerY() - trackHeight / 2.0F;
        int width = Math.max(12, Math.round((trackWidth + pad * 2.0F) * scale));
        int height = Math.max(12, Math.round((trackHeight + pad * 2.0F) * scale));
        MaskTextures.Sprite track = MaskTextures.get("abyss-toggle-track-v2-" + width + "-" + height, width, height, () -> {
            // Radius is half the track height, which makes the ends fully round.
            VectorMask.Path path = rounded(pad * scale, pad * scale, trackWidth * scale, trackHeight * scale, trackHeight * 0.5F * scale);
            VectorMask plane = new VectorMask(width, height);
            plane.fill(path, 1.0F);
            VectorMask outline = new VectorMask(width, height);
            outline.stroke(path, 0.70F * scale, 1.0F);
            VectorMask radiance = new VectorMask(width, height);
            radiance.glow(path, 1.3F * scale, 0.36F);
            return new float[][] {plane.alpha(), outline.alpha(), radiance.alpha()};
        });
        // Non-hovered toggles are dimmed to 62%, whether or not they are enabled.
        float factor = alpha * (hover ? 1.0F : 0.62F);
        int superimposed = on ? 0xFF63D8FF : 0xFF536579;
        MaskTextures.draw(graphics, track, 0, trackX - pad, trackY - pad, width / scale, height / scale,
            on ? 0xFF0C5E80 : 0xFF0B141D, factor);
        MaskTextures.draw(graphics, track, 1, trackX - pad, trackY - pad, width / scale, height / scale,
            enabled && hover ? 0xFFD8F6FF : superimposed, factor * 0.9F);
        // The glow layer is drawn only when on, or when enabled and hovered, and is stronger when
        // on.
        if (on || enabled && hover) MaskTextures.draw(graphics, track, 2, trackX - pad, trackY - pad, width / scale, height / scale,
            0xFF168BFF, factor * (on ? 0.45F : 0.20F));

        float thumbSize = 10.0F, thumbPad = 3.0F;
        int thumbPixels = Math.max(12, Math.round((thumbSize + thumbPad * 2.0F) * scale));
        MaskTextures.Sprite thumb = MaskTextures.get("abyss-toggle-thumb-v2-" + thumbPixels, thumbPixels, thumbPixels, () -> {
            VectorMask.Path path = rounded(thumbPad * scale, thumbPad * scale, thumbSize * scale, thumbSize * scale, thumbSize * 0.5F * scale);
            VectorMask plane = new VectorMask(thumbPixels, thumbPixels);
            plane.fill(path, 1.0F);
            VectorMask outline = new VectorMask(thumbPixels, thumbPixels);
            outline.stroke(path, 0.55F * scale, 1.0F);
            return new float[][] {plane.alpha(), outline.alpha()};
        });
        // The thumb travels 18 units: with a 2-unit inset, its right edge reaches 2 + 18 + 10 =
        // 30, two units short of the 32-unit track. thumbPad is subtracted because the sprite has
        // padding around the disc.
        float thumbLeft = trackX + 2.0F + (18.0F * Math.clamp(value, 0.0F, 1.0F)) - thumbPad;
        // A 10-unit thumb 2 units into a 14-unit track sits vertically centred.
        float thumbTop = trackY + 2.0F - thumbPad;
        int thumbColor = on ? 0xFFD8F6FF : 0xFFA9B7CC;
        MaskTextures.draw(graphics, thumb, 0, thumbLeft, thumbTop, thumbPixels / scale, thumbPixels / scale, 0xFFF4F1E8, factor);
        MaskTextures.draw(graphics, thumb, 1, thumbLeft, thumbTop, thumbPixels / scale, thumbPixels / scale, thumbColor, factor * 0.65F);
    }
}
