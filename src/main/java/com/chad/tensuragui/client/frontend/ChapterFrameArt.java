package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.ui.VectorMask;

/**
 * Vector art for the chapter-menu button frames: builds the rasterised masks {@link ChapterButtonFrame} draws. Dimensions are
 * authored in units of a fixed-height grid and scaled by each button's own height.
 */
public final class ChapterFrameArt {
    /** The authored grid HEIGHT; every size scales by {@code height / UNITS_HIGH}. */
    private static final float UNITS_HIGH = 74f;
    private static final float TOP = 8f;
    /** Horizontal offset, in units, that side distances are measured from. */
    private static final float LEFT = 2f;

    private ChapterFrameArt() {
    }

    /** The three rasterised coverages (fill, lines, glow) for one frame, with {@code pad} transparent pixels all around. */
    public record Layers(int width, int height, int pad, float[] fill, float[] lines, float[] glow) {
    }

    /** The horizontal text inset for one button height, in the same raster as the frame art. */
    public static int textInset(int h) {
        // Scales 40 grid units to the button height plus a 2-pixel margin: a 20-pixel button gives
        // round(10.8) + 2 = 13.
        return Math.round(40f * h / UNITS_HIGH) + 2;
    }

    /** The slider rail's inset, centre row, thickness and handle crest size for one raster height. */
    public record Rail(float inset, float y, int thickness, float crest) {
    }

    public static Rail rail(int h) {
        float unit = h / UNITS_HIGH;
        // All strokes keep at least one pixel so thin rows still show a rail.
        int thickness = Math.max(1, Math.round(1.4f * unit));
        float crest = Math.max(3f, 4.5f * unit);
        // The rail runs along the bottom outline, the same distance from the bottom that the
        // outline sits from the top.
        return new Rail(38f * unit, h - top(unit, thickness), thickness, crest);
    }

    /** Distance from the top edge to the outline, clear of the crest diamond. */
    private static float top(float unit, int lineWidth) {
        float crest = Math.max(3f, 4.5f * unit);
        // Clearance is six units or the crest size, whichever is larger, so the top diamond never
        // touches the edge.
        float clearance = (float) Math.max(Math.floor(6f * unit), Math.ceil(crest));
        // odd line widths sit centred on a half-pixel row so they stay crisp
        return clearance + (lineWidth % 2 == 1 ? 0.5f : 0f);
    }

    public static Layers build(int width, int height, int pad) {
        return build(width, height, pad, true);
    }

    /** {@code bottomCrest} also places the crest diamond on the bottom edge; the slider frame leaves it off. */
    public static Layers build(int width, int height, int pad, boolean bottomCrest) {
        float unit = height / UNITS_HIGH;
        float capHalf = Math.max(3f, 4.5f * unit);
        int outlineStroke = Math.max(1, Math.round(1.4f * unit));
        int innerStroke = Math.max(1, Math.round(0.75f * unit));
        float outlineTop = pad + top(unit, outlineStroke);
        // The bottom outline mirrors the top inset, keeping the frame vertically symmetric.
        float outlineBottom = pad + height - (outlineTop - pad);
        float centerY = pad + height / 2f;
        float outerCenterX = pad + width / 2f;
        // the inner rule opens a few rows below the rim, landing on a half row for odd strokes
        float shoulderInset = (float) Math.floor(outlineTop + Math.max(2f, Math.round(4f * unit))) + (innerStroke % 2 == 1 ? 0.5f : 0f) - outlineTop;
        VectorMask.Path outer = frame(width, pad, unit, outlineTop, outlineBottom, centerY, 0f);
        VectorMask.Path inner = frame(width, pad, unit, outlineTop + shoulderInset, outlineBottom - shoulderInset, centerY, shoulderInset);
        VectorMask.Path secondary = new VectorMask.Path();
        for (int index = 0; index < 2; index++) {
            Side side = new Side(width, pad, unit, index == 1);
            // side bracket curve, then the arrow mark pointing at the edge
            secondary.moveTo(side.x(26f), outlineTop + 13f * unit)
                .cubicTo(side.x(13f), outlineTop + 17f * unit, side.x(9f), outlineTop + 24f * unit, side.x(8f), centerY)
                .cubicTo(side.x(9f), outlineBottom - 24f * unit, side.x(13f), outlineBottom - 17f * unit, side.x(26f), outlineBottom - 13f * unit);
            secondary.moveTo(side.x(8f), centerY - 5f * unit).lineTo(side.tip(), centerY).lineTo(side.x(8f), centerY + 5f * unit);
        }
        float codaHalf = Math.max(1.5f, 3f * unit);
        VectorMask.Path caps = new VectorMask.Path().diamond(outerCenterX, outlineTop, capHalf);
        if (bottomCrest) {
            caps.diamond(outerCenterX, outlineBottom, capHalf);
        }
        // The two middle diamonds sit 31 units in from each side, on the vertical centre.
        VectorMask.Path codaCaps = new VectorMask.Path().diamond(new Side(width, pad, unit, false).x(31f), centerY, codaHalf)
            .diamond(new Side(width, pad, unit, true).x(31f), centerY, codaHalf);
        int maskWidth = width + pad * 2;
        int maskHeight = height + pad * 2;
        VectorMask fillMask = new VectorMask(maskWidth, maskHeight);
        fillMask.fill(outer, 1f);
        VectorMask lineMask = new VectorMask(maskWidth, maskHeight);
        lineMask.stroke(outer, outlineStroke, 1f);
        // Below one unit per pixel the inner rule and side marks are drawn fainter to avoid heavy
        // lines on small buttons.
        float innerStrength = unit < 1f ? 0.55f : 0.8f;
        lineMask.stroke(inner, innerStroke, innerStrength);
        float secondaryStrength = unit < 1f ? 0.8f : 0.9f;
        lineMask.stroke(secondary, Math.max(1f, 0.9f * unit), secondaryStrength);
        // Caps under 4.5 pixels half-size are filled, since an outline would close up at that
        // size.
        accent(lineMask, caps, capHalf < 4.5f, unit);
        accent(lineMask, codaCaps, codaHalf < 3.5f, unit);
        VectorMask glowMask = new VectorMask(maskWidth, maskHeight);
        float glow = Math.max(1.6f, 2.4f * unit);
        glowMask.glow(outer, glow, 1f);
        glowMask.glow(secondary, glow * 0.8f, 0.7f);
        glowMask.glow(caps, glow * 1.3f, 1f);
        return new Layers(maskWidth, maskHeight, pad, fillMask.alpha(), lineMask.alpha(), glowMask.alpha());
    }

    /** The slider handle diamond: glow, body and core coverages in a {@code size} square. */
    public static float[][] handle(int size, float half) {
        float center = size / 2f;
        VectorMask.Path diamond = new VectorMask.Path().diamond(center, center, half);
        VectorMask glow = new VectorMask(size, size);
        glow.glow(diamond, Math.max(1.5f, half * 0.45f), 1f);
        // The glow layer also holds the solid diamond, so its centre is fully covered, not only
        // the halo.
        glow.fill(diamond, 1f);
        VectorMask body = new VectorMask(size, size);
        body.fill(diamond, 1f);
        VectorMask core = new VectorMask(size, size);
        core.fill(new VectorMask.Path().diamond(center, center, Math.max(1f, half * 0.42f)), 1f);
        return new float[][]{glow.alpha(), body.alpha(), core.alpha()};
    }

    /** A card with corners clipped by {@code corner}: fill and one-pixel rim coverages. */
    public static float[][] card(int width, int height, float corner) {
        // Half-pixel edges centre the one-pixel rim on the pixel rows, keeping it sharp.
        float left = 0.5f;
        float top = 0.5f;
        float right = width - 0.5f;
        float bottom = height - 0.5f;
        VectorMask.Path path = new VectorMask.Path().moveTo(left + corner, top).lineTo(right - corner, top).lineTo(right, top + corner)
            .lineTo(right, bottom - corner).lineTo(right - corner, bottom).lineTo(left + corner, bottom).lineTo(left, bottom - corner)
            .lineTo(left, top + corner).close();
        VectorMask fill = new VectorMask(width, height);
        fill.fill(path, 1f);
        VectorMask rim = new VectorMask(width, height);
        rim.stroke(path, 1f, 1f);
        return new float[][]{fill.alpha(), rim.alpha()};
    }

    /** Small marks are filled solid; larger ones are outlined. */
    private static void accent(VectorMask mask, VectorMask.Path path, boolean solid, float unit) {
        if (solid) {
            mask.fill(path, 1f);
        } else {
            mask.stroke(path, Math.max(1f, unit), 1f);
        }
    }

    /**
     * The closed frame contour. {@code gap} pulls it in from the outer outline: {@code gap == 0} is the rim and its fill,
     * {@code gap > 0} the inner rule, with the control points moved in proportionally so both edges run parallel.
     */
    private static VectorMask.Path frame(int width, int pad, float unit, float top, float bottom, float centerY, float gap) {
        Side left = new Side(width, pad, unit, false);
        Side right = new Side(width, pad, unit, true);
        float bowInset = gap * 0.375f;
        float bowJunction = gap * 0.875f;
        float bowReach = gap * 1.375f;
        // The outer contour meets the bow 16 units down; inner contours start at 18 less the gap
        // so the two run parallel.
        float junction = gap == 0 ? 16f * unit : 18f * unit - gap;

        return new VectorMask.Path()
            // top edge, then the right side bow
            .moveTo(left.in(40f, bowInset), top).lineTo(right.in(40f, bowInset), top)
            .lineTo(right.in(25f, bowJunction), top + junction)
            .quadTo(right.in(11f, bowReach), centerY, right.in(25f, bowJunction), bottom - junction)
            .lineTo(right.in(40f, bowInset), bottom)
            // bottom edge, then the left side bow
            .lineTo(left.in(40f, bowInset), bottom)
            .lineTo(left.in(25f, bowJunction), bottom - junction)
            .quadTo(left.in(11f, bowReach), centerY, left.in(25f, bowJunction), top + junction)
            .close();
    }

    /** One side of the frame, mirrored on the right edge. */
    private record Side(int width, int pad, float unit, boolean right) {
        /** Converts one authored horizontal distance from the nearest side edge. */
        float x(float units) {
            // Distances count from LEFT, so 2 units is exactly the edge and larger values move
            // inward.
            float local = (units - LEFT) * unit;
            return right ? pad + width - local : pad + local;
        }

        /** The tip of the side's arrow mark, one unit (at least one pixel) in from the edge. */
        float tip() {
            float grown = Math.max(1f, 1f * unit);
            return right ? pad + width - grown : pad + grown;
        }

        /** An authored x moved {@code inset} pixels further toward the centre. */
        float in(float units, float inset) {
            return right ? x(units) - inset : x(units) + inset;
        }
    }
}
