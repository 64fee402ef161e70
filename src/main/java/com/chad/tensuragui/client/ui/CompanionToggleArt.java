/*
 * Generates alpha masks for two small rounded controls: a 15 × 14 selector box and a 42 × 18
 * toggle, scaled from design units to the texture size. It returns fill, a top-down faded wash, an
 * outline, a glow, and a dash and check mark drawn only for the selector.
 */
package com.chad.tensuragui.client.ui;

public final class CompanionToggleArt {
    private CompanionToggleArt() {}

    /**
     * Rounded rectangle with quadratic corners of radius r; r must be at most half of w and h for
     * the path to stay convex.
     */
    private static VectorMask.Path rounded(float x, float y, float w, float h, float r) {
        return new VectorMask.Path()
                .moveTo(x + r, y)
                .lineTo(x + w - r, y)
                .quadTo(x + w, y, x + w, y + r)
                .lineTo(x + w, y + h - r)
                .quadTo(x + w, y + h, x + w - r, y + h)
                .lineTo(x + r, y + h)
                .quadTo(x, y + h, x, y + h - r)
                .lineTo(x, y + r)
                .quadTo(x, y, x + r, y)
                .close();
    }

    public static float[][] masks(int texW, int texH, boolean selector) {
        float designW = selector ? 15F : 42F;
        float designH = selector ? 14F : 18F;
        float sx = texW / designW;
        float sy = texH / designH;
        // The smaller axis scale sets line widths and corner radius, so they stay uniform on
        // stretched textures.
        float scale = Math.min(sx, sy);
        // The control leaves a 2-unit design margin on every side, giving room for the stroke and
        // glow.
        VectorMask.Path control =
                rounded(
                        2F * sx,
                        2F * sy,
                        (designW - 4F) * sx,
                        (designH - 4F) * sy,
                        (selector ? 2.6F : 4F) * scale);
        VectorMask fill = new VectorMask(texW, texH);
        fill.fill(control, 1F);
        VectorMask line = new VectorMask(texW, texH);
        line.stroke(control, 0.7F * scale, 1F);
        VectorMask glow = new VectorMask(texW, texH);
        glow.glow(control, 1.25F * scale, 0.33F);
        float[] wash = fill.alpha().clone();
        // Vertical fade from the top edge of the control downwards.
        for (int y = 0; y < texH; y++)
            for (int x = 0; x < texW; x++) {
                // t is 1 at the control's top edge and 0 at its bottom edge, clamped at 0 below.
                // At design height 18 and texture height 36 (sy 2), row 4 gives 1 and row 32 gives
                // 1 - 28/28 = 0.
                float t = Math.max(0F, 1F - (y - 2F * sy) / ((designH - 4F) * sy));
                wash[y * texW + x] *= t;
            }
        VectorMask dash = new VectorMask(texW, texH);
        VectorMask check = new VectorMask(texW, texH);
        // Toggles leave dash and check empty. The selector's dash is a horizontal bar at
        // mid-height, and its check runs from left-centre down to (6.7, 9), then up to the right.
        if (selector) {
            dash.stroke(
                    new VectorMask.Path().moveTo(5F * sx, 7F * sy).lineTo(10F * sx, 7F * sy),
                    0.9F * scale,
                    1F);
            check.stroke(
                    new VectorMask.Path()
                            .moveTo(4.7F * sx, 7F * sy)
                            .lineTo(6.7F * sx, 9F * sy)
                            .lineTo(10.4F * sx, 5.2F * sy),
                    0.95F * scale,
                    1F);
        }
        // The array order is the layer index order callers draw by.
        return new float[][] {
            fill.alpha(), wash, line.alpha(), glow.alpha(), dash.alpha(), check.alpha()
        };
    }
}
