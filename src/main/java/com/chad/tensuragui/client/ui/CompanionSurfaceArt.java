/*
 * Generates the six alpha masks for a chamfered-rectangle panel surface at a given texture size,
 * scaled from a design size. The masks are the body coverage, a shaded fill, the outer line,
 * inner-groove lines faded for the selected and active states, and an optional left accent bar for
 * headers. The vector shapes come from VectorMask, and the derived layers are then shaded per
 * pixel.
 */
package com.chad.tensuragui.client.ui;

public final class CompanionSurfaceArt {
    private CompanionSurfaceArt() {}

    /**
     * Octagon path with chamfered corners: cx and cy are the horizontal and vertical cut sizes at
     * each corner.
     */
    private static VectorMask.Path outline(float x, float y, float w, float h, float cx, float cy) {
        return new VectorMask.Path()
                .moveTo(x + cx, y)
                .lineTo(x + w - cx, y)
                .lineTo(x + w, y + cy)
                .lineTo(x + w, y + h - cy)
                .lineTo(x + w - cx, y + h)
                .lineTo(x + cx, y + h)
                .lineTo(x, y + h - cy)
                .lineTo(x, y + cy)
                .close();
    }

    public static float[][] masks(
            int texWidth, int texHeight, float designWidth, float designHeight, boolean header) {
        // Corners scale separately on each axis, while line widths use the smaller scale, s, so
        // strokes stay even when the aspect ratio differs from the design.
        float sx = texWidth / designWidth;
        float sy = texHeight / designHeight;
        float s = Math.min(sx, sy);
        float design = 0.65F;
        // The body is inset by 0.65 design units on every side so the outer stroke of the same
        // width stays inside the texture.
        float pixel = design * s;
        // Headers get larger chamfers, but the chamfer never exceeds 23% of the design height; a
        // header 20 tall gets min(8, 4.6) = 4.6.
        float corner = Math.min(header ? 8F : 5F, designHeight * 0.23F);
        float cx = corner * sx;
        float cy = corner * sy;
        float ix = texWidth - pixel * 2F;
        float iy = texHeight - pixel * 2F;
        VectorMask.Path body = outline(pixel, pixel, ix, iy, cx, cy);

        VectorMask bodyMask = new VectorMask(texWidth, texHeight);
        bodyMask.fill(body, 1F);
        VectorMask lineMask = new VectorMask(texWidth, texHeight);
        lineMask.stroke(body, design * s, 1F);
        VectorMask innerLineMask = new VectorMask(texWidth, texHeight);
        // The inner groove sits 1.25 units inside the body. Its chamfers shrink by 0.55 of the
        // groove but stay at least 0.5 units.
        float groove = 1.25F * s;
        innerLineMask.stroke(
                outline(
                        pixel + groove,
                        pixel + groove,
                        ix - groove * 2F,
                        iy - groove * 2F,
                        Math.max(0.5F * s, cx - groove * 0.55F),
                        Math.max(0.5F * s, cy - groove * 0.55F)),
                0.4F * s,
                1F);

        // These copies let the fill and both groove variants be scaled independently of the source
        // masks.
        float[] fill = bodyMask.alpha().clone();
        float[] selected = innerLineMask.alpha().clone();
        float[] active = innerLineMask.alpha().clone();
        // Shade the fill top-down and fade the inner line toward the top (selected) or bottom (active).
        for (int y = 0; y < texHeight; y++) {
            for (int x = 0; x < texWidth; x++) {
                int index = y * texWidth + x;
                // max(1, n - 1) keeps one-pixel textures from dividing by zero, while fx and fy
                // still run from 0 to 1 across the texture.
                float fx = (float) x / Math.max(1, texWidth - 1);
                float fy = (float) y / Math.max(1, texHeight - 1);
                // Fill opacity falls quadratically from 0.54 at the top to 0.12 at the bottom. It
                // also fades toward the right, to 0.35 at the far edge for headers and 0.65
                // otherwise.
                fill[index] *=
                        (0.12F + 0.42F * (1F - fy) * (1F - fy))
                                * (header ? 1F - fx * 0.65F : 1F - fx * 0.35F);
                // The selected groove shows only in the top 2/7 of the height, strongest at the
                // top edge, while the active groove rises from zero at 5/7 of the height to full
                // at the bottom.
                selected[index] *= Math.max(0F, 1F - fy * 3.5F) * 0.68F;
                active[index] *= Math.max(0F, fy * 3.5F - 2.5F) * 0.42F;
                // Scales the outer stroke by body coverage, keeping only the part that overlaps
                // the panel.
                lineMask.alpha()[index] *= bodyMask.alpha()[index];
            }
        }
        VectorMask accent = new VectorMask(texWidth, texHeight);
        // Non-header panels return this mask unstroked. Headers get a vertical bar near the left
        // edge, running between the chamfers with 3 units of clearance.
        if (header)
            accent.stroke(
                    new VectorMask.Path()
                            .moveTo(pixel + 1.7F * s, pixel + cy + 3F * s)
                            .lineTo(pixel + 1.7F * s, texHeight - pixel - cy - 3F * s),
                    1.1F * s,
                    1F);
        return new float[][] {bodyMask.alpha(), fill, lineMask.alpha(), selected, active, accent.alpha()};
    }
}
