/*
 * Builds a tall banner ribbon as three alpha masks from vector paths and draws them tinted, with a
 * column of rune glyphs on top. masks rasterizes a soft glow layer, a thin-line layer and a bright
 * emblem layer, all at one bitmap size. The conflict flag swaps the emblem between a closed
 * two-curve shape and a sixteen-point star. paint derives the pixel scale from the GUI scale and
 * current pose, then fetches the layers from MaskTextures under a key built from size and flag. It
 * draws them back to front before placing the glyphs.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Decorative banner ribbon, drawn as vector paths and rasterized into mask textures.
 */
public final class AbyssBanner {
    private AbyssBanner() {}

    private static void arc(VectorMask.Path path, float cx, float cy, float rx, float from, float to) {
        // Segment count grows with arc length in pixels, with at least 12; a full circle of radius
        // 18 gives round(6.283 * 18 / 2) = 57. Because the loop runs to index == segments, the
        // last point repeats the first and closes the ring.
        int segments = Math.max(12, Math.round((to - from) * rx / 2.0F));
        for (int index = 0; index <= segments; index++) {
            float angle = from + (to - from) * index / segments;
            float x = cx + (float) Math.cos(angle) * rx;
            float y = cy + (float) Math.sin(angle) * rx;
            // The first point starts a new subpath, so the arc is not joined to whatever the path
            // drew before.
            if (index == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
    }

    public static float[][] masks(int width, int height, float scale, boolean conflict) {
        float centerX = width / 2.0F;
        // Geometry is in GUI units times scale: the emblem sits 48 units below the bitmap top, and
        // the ribbon tip sits 10 units above its bottom.
        float centerY = 48.0F * scale;
        float lowY = height - 10.0F * scale;
        VectorMask.Path edge = new VectorMask.Path();
        VectorMask.Path ornate = new VectorMask.Path();
        VectorMask.Path emblem = new VectorMask.Path();
        arc(edge, centerX, centerY, 18.0F * scale, 0.0F, (float) (Math.PI * 2.0));
        arc(ornate, centerX, centerY, 12.5F * scale, 0.0F, (float) (Math.PI * 2.0));
        // Short vertical line from near the top down to 26, ending just above the outer ring,
        // whose top is at 48 - 18 = 30.
        ornate.moveTo(centerX, 4.0F * scale).lineTo(centerX, 26.0F * scale);
        edge.diamond(centerX, centerY - 23.0F * scale, 1.5F * scale);
        // side takes only -1 and 1, mirroring each rail onto the left and right.
        for (int side = -1; side <= 1; side += 2) {
            float x = side * 15.0F * scale;
            edge.moveTo(centerX + x, centerY + 19.0F * scale).lineTo(centerX + x, lowY - 7.0F * scale);
            float inner = side * 11.0F * scale;
            ornate.moveTo(centerX + inner, centerY + 22.0F * scale).lineTo(centerX + inner, lowY - 12.0F * scale);
            float line = side * 8.0F * scale;
            edge.moveTo(centerX + line, centerY + 24.0F * scale).lineTo(centerX + line, lowY - 17.0F * scale);
            for (int index = 0; index < 3; index++) {
                // Three small diamonds on each outer rail, at 44, 112 and 180 units below the
                // emblem centre.
                edge.diamond(centerX + side * 15.0F * scale, centerY + (44 + index * 68) * scale, 1.1F * scale);
            }
        }
        // Chevron joining the two outer rails to the tip point at lowY.
        edge.moveTo(centerX - 15.0F * scale, lowY - 7.0F * scale).lineTo(centerX, lowY)
            .lineTo(centerX + 15.0F * scale, lowY - 7.0F * scale);
        if (conflict) {
            float radius = 10.5F * scale;
            emblem.moveTo(centerX - radius * 0.45F, centerY - radius * 0.91F)
                .cubicTo(centerX + radius * 0.95F, centerY - radius * 1.18F,
                    centerX + radius * 1.13F, centerY + radius * 0.82F,
                    centerX - radius * 0.36F, centerY + radius * 0.94F)
                .cubicTo(centerX + radius * 0.38F, centerY + radius * 0.55F,
                    centerX + radius * 0.47F, centerY - radius * 0.65F,
                    centerX - radius * 0.45F, centerY - radius * 0.91F)
                .close();
        } else {
            for (int index = 0; index < 16; index++) {
                float angle = index * (float) Math.PI / 8.0F - (float) Math.PI / 2.0F;
                // Odd indices are 1.8 (valleys), multiples of 4 are 10.2 (long points), and 2, 6,
                // 10 and 14 are 5.9. With the angle starting at -PI/2, index 0 is a long point
                // straight up.
                float radius = (index % 2 == 1 ? 1.8F : index % 4 == 0 ? 10.2F : 5.9F) * scale;
                float x = centerX + (float) Math.cos(angle) * radius;
                float y = centerY + (float) Math.sin(angle) * radius;
                if (index == 0) {
                    emblem.moveTo(x, y);
                } else {
                    emblem.lineTo(x, y);
                }
            }
            emblem.close();
            edge.diamond(centerX, centerY, 2.3F * scale);
        }
        // The three masks share one size so they can be layers of one sprite; their order matches
        // the tints array in paint.
        VectorMask hill = new VectorMask(width, height);
        hill.glow(ornate, 1.8F * scale, 0.40F);
        hill.glow(emblem, 2.1F * scale, 0.50F);
        VectorMask line = new VectorMask(width, height);
        line.stroke(edge, 0.40F * scale, 0.52F);
        line.stroke(ornate, 0.55F * scale, 0.75F);
        VectorMask bright = new VectorMask(width, height);
        bright.fill(emblem, 0.72F);
        bright.stroke(emblem, 0.45F * scale, 0.90F);
        return new float[][] {hill.alpha(), line.alpha(), bright.alpha()};
    }

    public static void paint(GuiGraphics graphics, float centerX, float topY, float lowY, boolean conflict, float alpha) {
        // Near-invisible banners skip both rasterizing and drawing.
        if (alpha < 0.003F) return;
        // Pixels per GUI unit: the GUI scale times the pose's x scale, so the masks are built at
        // on-screen density. It is floored at 0.25 so sizes stay positive.
        float scale = Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()));
        // Adds 48 units above topY for the emblem and 10 below lowY for the tip. With top = topY -
        // 48, the bitmap's tip lands exactly on lowY.
        float sourceHeight = lowY - topY + 58.0F;
        int width = Math.max(24, Math.round(48.0F * scale));
        int height = Math.max(64, Math.round(sourceHeight * scale));
        // The key holds pixel size and variant, so a different scale or conflict flag selects a
        // different set of masks.
        MaskTextures.Sprite sprite = MaskTextures.get("abyss-banner-v1-" + width + "-" + height + "-" + conflict,
            width, height, () -> masks(width, height, scale, conflict));
        int[] tints = {0xFF168BFF, 0xFF63D8FF, 0xFFD8F6FF};
        // width / scale converts the bitmap back to GUI units so the sprite is centred on centerX.
        float left = centerX - width / scale / 2.0F;
        float top = topY - 48.0F;
        for (int layer = 0; layer < 3; layer++) {
            MaskTextures.draw(graphics, sprite, layer, left, top, width / scale, height / scale, tints[layer], alpha);
        }
        int glyphCount = 10;
        float start = topY + 27.0F;
        float end = lowY - 21.0F;
        for (int index = 0; index < glyphCount; index++) {
            // Spreads ten glyphs evenly from start to end inclusive; dividing by glyphCount - 1
            // puts the last one exactly at end.
            float y = start + (end - start) * index / (float) (glyphCount - 1);
            RunicSkin.glyph(graphics, 847 + index * 0x1F, centerX - glyphCount / 2.0F, y, glyphCount, alpha * 0.92F, 0.0F);
        }
    }
}
