/*
 * Builds and draws a speaker icon with two sound waves from hand-traced vector paths. masks scales
 * a 24-unit design grid to pixels and rasterizes the paths into three alpha masks: fill, glow and
 * stroke. paint works out the real pixel size from the GUI scale and the current pose. It then
 * asks MaskTextures for a sprite keyed by icon and pad pixels, passing masks as the builder, and
 * tints the three layers in that order.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

public final class SpeakerIconArt {
    /**
     * SVG-style path data with the same 24-unit coordinates that masks traces point by point.
     */
    public static final String BODY = "M 3 9 L 7 9 L 12 5 L 12 19 L 7 15 L 3 15 Z";
    public static final String WAVES = "M 15 8 Q 19 12 15 16 M 18 5 Q 25 12 18 19";

    private SpeakerIconArt() {
    }

    public static float[][] masks(int size, int pad) {
        // Maps design units to pixels; size 48 gives 2.0, so the body point (12, 5) lands at (pad
        // + 24, pad + 10).
        float scale = size / 24.0F;
        // The mask is padded on every side so the stroke width and glow around the shape have room
        // inside the texture.
        int dim = size + pad * 2;
        VectorMask.Path body = new VectorMask.Path()
                .moveTo(pad + 3 * scale, pad + 9 * scale).lineTo(pad + 7 * scale, pad + 9 * scale)
                .lineTo(pad + 12 * scale, pad + 5 * scale).lineTo(pad + 12 * scale, pad + 19 * scale)
                .lineTo(pad + 7 * scale, pad + 15 * scale).lineTo(pad + 3 * scale, pad + 15 * scale)
                .close();
        VectorMask.Path waves = new VectorMask.Path()
                .moveTo(pad + 15 * scale, pad + 8 * scale)
                .quadTo(pad + 19 * scale, pad + 12 * scale, pad + 15 * scale, pad + 16 * scale)
                .moveTo(pad + 18 * scale, pad + 5 * scale)
                .quadTo(pad + 25 * scale, pad + 12 * scale, pad + 18 * scale, pad + 19 * scale);
        VectorMask fill = new VectorMask(dim, dim);
        fill.fill(body, 0.75F);
        VectorMask stroke = new VectorMask(dim, dim);
        stroke.stroke(body, Math.max(0.65F, scale), 1.0F);
        stroke.stroke(waves, Math.max(0.65F, scale), 1.0F);
        VectorMask glow = new VectorMask(dim, dim);
        glow.glow(body, Math.max(0.75F, scale), 0.28F);
        glow.glow(waves, Math.max(0.75F, scale), 0.35F);
        // Array order is the layer index paint uses: 0 fill, 1 glow, 2 stroke.
        return new float[][] {fill.alpha(), glow.alpha(), stroke.alpha()};
    }

    public static void paint(GuiGraphics graphics, float x, float y, float size, float alpha) {
        if (alpha < 0.003F || size <= 0) {
            return;
        }
        // Device pixels per GUI unit, from the GUI scale times the pose's x scale, floored at 0.1.
        // With gui scale 3, m00 1 and size 10, iconPx is 30, padPx 3 and dim 36.
        float scale = Math.max(0.1F, (float) Ui.guiScale()
                * Math.abs(graphics.pose().last().pose().m00()));
        int iconPx = Math.max(12, Math.round(size * scale));
        int padPx = Math.max(2, Math.round(scale));
        int dim = iconPx + padPx * 2;
        MaskTextures.Sprite sprite = MaskTextures.get("speaker-" + iconPx + "-" + padPx, dim, dim,
                () -> masks(iconPx, padPx));
        // Converts the padded texture back to GUI units through size / iconPx, which differs from
        // scale when the 12-pixel minimum applies. In the example, drawSize is 36 * 10 / 30 = 12
        // and drawPad is 1, so the padding spills one unit outside x, y.
        float drawSize = dim * size / iconPx;
        float drawPad = padPx * size / iconPx;
        // Layers are drawn back to front: dark fill, blue glow at reduced alpha, then the bright
        // stroke.
        MaskTextures.draw(graphics, sprite, 0, x - drawPad, y - drawPad, drawSize, drawSize, 0xFF020A18, alpha);
        MaskTextures.draw(graphics, sprite, 1, x - drawPad, y - drawPad, drawSize, drawSize, 0xFF168BFF, alpha * 0.75F);
        MaskTextures.draw(graphics, sprite, 2, x - drawPad, y - drawPad, drawSize, drawSize, 0xFF63D8FF, alpha);
    }
}
