/*
 * Paints the Skill Chronicle's book image in software into a packed ARGB int array at a requested
 * size, scaling a fixed W x H design by f = w / W. paint creates the instance, then runs board,
 * fittings and pages in that order. Each step builds VectorMask coverage from paths and passes it
 * to lay, which composites a colour "over" the shared r, g, b, a buffers. Later layers cover
 * earlier ones, so that order sets what shows on top. paint then divides the colour sums by alpha
 * to produce the final pixels.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.ui.VectorMask;

/** The Skill Chronicle's book art, rendered as vector geometry. */
final class ChronicleBookArt {

    /**
     * Returns a 0xRRGGBB colour for a pixel; lay reads only the low 24 bits.
     */
    @FunctionalInterface private interface Ink { int at(int x, int y); }

    /**
     * Design space: every coordinate below is in these units and is multiplied by f; height uses
     * the same f, so proportions hold.
     */
    static final int W = 1260, H = 727;

    /**
     * Spine x (the design's centre), half-width of one page, page block top and bottom, and the y
     * of the head rules.
     */
    static final float SPINE = 630f;
    static final float REACH = 552f;
    static final float TOP = 48f;
    static final float BOTTOM = 676f;
    static final float HEAD_RULE = 137f;

    private static final float COVER_LEFT = 58f;
    private static final float COVER_TOP = 30f;
    private static final float COVER_RIGHT = 1202f;
    private static final float COVER_BOTTOM = 700f;

    private static final float COVER_ROUND = 15f;

    /**
     * How far the page edges bow above TOP (or below BOTTOM) near the spine.
     */
    private static final float CREST = 5f;

    /**
     * How far the spine point sags below TOP, so the spread looks bound in the middle.
     */
    private static final float DIP = 9f;

    /**
     * Count of stacked page edges drawn under the top page.
     */
    private static final int SHEETS = 4;

    /**
     * The ribbon tail runs from y 678 to 721, past BOTTOM, so it hangs out below the pages.
     */
    private static final float RIBBON_X = 633f;
    private static final float RIBBON_TOP = 678f;
    private static final float RIBBON_TAIL = RIBBON_TOP + 43f;

    private final int w, h;
    private final float f;
    private final float[] r, g, b;

    /**
     * Accumulated coverage; r, g and b hold colour already multiplied by coverage, which paint
     * undoes.
     */
    private final float[] a;

    private ChronicleBookArt(int w, int h) {
        this.w = w;
        this.h = h;
        f = w / (float) W;
        r = new float[w * h];
        g = new float[w * h];
        b = new float[w * h];
        a = new float[w * h];
    }

    static int[] paint(int w, int h) {
        ChronicleBookArt art = new ChronicleBookArt(w, h);
        art.board();
        art.fittings();
        art.pages();

        int[] image = new int[w * h];
        for (int p = 0; p < image.length; p++) {
            float alpha = art.a[p];
            // Pixels with almost no coverage stay 0, fully transparent, and this also avoids
            // dividing by a tiny alpha.
            if (alpha <= 0.002f) continue;
            float red = art.r[p] / alpha;
            float green = art.g[p] / alpha;
            float blue = art.b[p] / alpha;
            // Example: alpha 0.5 with r sum 0.25 gives red 0.5, so the channel is round(127.5) =
            // 128 and the alpha byte is also 128.
            image[p] = (Math.round(Math.min(1f, alpha) * 255f) << 24)
                    | (channel(red) << 16)
                    | (channel(green) << 8)
                    | channel(blue);
        }
        return image;
    }

    private static int channel(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    private void lay(VectorMask mask, Ink ink) {
        float[] alpha = mask.alpha();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int p = y * w + x;
            float cover = alpha[p];
            // Uncovered pixels are skipped so the ink function is not called for them.
            if (cover <= 0.002f) continue;
            int color = ink.at(x, y);
            r[p] = ((color >> 16) & 0xFF) / 255f * cover + r[p] * (1f - cover);
            g[p] = ((color >> 8) & 0xFF) / 255f * cover + g[p] * (1f - cover);
            b[p] = (color & 0xFF) / 255f * cover + b[p] * (1f - cover);
            a[p] = cover + a[p] * (1f - cover);
        }
    }

    private VectorMask mask() {
        return new VectorMask(w, h);
    }

    /**
     * Linear blend per RGB channel with t clamped to 0..1; mix(0x000000, 0xFFFFFF, 0.5) gives
     * 0x808080, and any alpha byte is dropped.
     */
    private static int mix(int c0, int c1, float t) {
        t = Math.max(0f, Math.min(1f, t));
        return (Math.round(((c0 >> 16) & 0xFF) + (((c1 >> 16) & 0xFF) - ((c0 >> 16) & 0xFF)) * t) << 16)
                | (Math.round(((c0 >> 8) & 0xFF) + (((c1 >> 8) & 0xFF) - ((c0 >> 8) & 0xFF)) * t) << 8)
                | Math.round((c0 & 0xFF) + ((c1 & 0xFF) - (c0 & 0xFF)) * t);
    }

    /**
     * Smoothstep: 0 below 0, 1 above 1, with an S-curve between (0.5 maps to 0.5).
     */
    private static float smooth(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /**
     * Integer hash of the pixel position scaled to about -1..1; the same x, y always gives the
     * same value, so the texture is identical on every repaint.
     */
    private static float grain(int x, int y) {
        int n = x + y * 57471;
        n = (n ^ (n >>> 15)) * 739982445;
        n = (n ^ (n >>> 12)) * 695872825;
        n = n ^ (n >>> 15);
        return ((n & 0xFFFF) / 32767.5f) - 1f;
    }

    /**
     * Closed rounded rectangle in design units with quadratic corners of radius q, scaled to
     * pixels.
     */
    private VectorMask.Path rounded(float l, float t, float r, float b, float q) {
        return new VectorMask.Path()
                .moveTo((l + q) * f, t * f)
                .lineTo((r - q) * f, t * f)
                .quadTo(r * f, t * f, r * f, (t + q) * f)
                .lineTo(r * f, (b - q) * f)
                .quadTo(r * f, b * f, (r - q) * f, b * f)
                .lineTo((l + q) * f, b * f)
                .quadTo(l * f, b * f, l * f, (b - q) * f)
                .lineTo(l * f, (t + q) * f)
                .quadTo(l * f, t * f, (l + q) * f, t * f)
                .close();
    }

    private void board() {
        VectorMask.Path cover = rounded(COVER_LEFT, COVER_TOP, COVER_RIGHT, COVER_BOTTOM, COVER_ROUND);

        VectorMask shade = mask();
        // Drop shadow: the cover outline pushed 12 units down at the top and 9 past the bottom,
        // blurred by 11 units.
        shade.glow(rounded(COVER_LEFT + 4, COVER_TOP + 12,
                        COVER_RIGHT - 4, COVER_BOTTOM + 9, COVER_ROUND),
                11f * f, 0.62f);
        lay(shade, (px, py) -> 0x01030A);

        VectorMask field = mask();
        field.fill(cover, 0.985f);
        float[] lift = new float[w];
        // Gaussian across the width: 0.35 at the centre; at either edge t = 1.1 so lift is about
        // 0.10, brightening the middle of the cover.
        for (int x = 0; x < w; x++) {
            float t = (x / (float) w - 0.5f) * 2.2f;
            lift[x] = (float) Math.exp(-t * t) * 0.35f;
        }
        lay(field, (px, py) -> {
            float vertical = py / (float) h;
            int colour = mix(0x070F1C, 0x03070E, vertical);
            return mix(colour, 0x0C192B, lift[px] + grain(px, py) * 0.03f);
        });

        VectorMask rim = mask();
        rim.stroke(rounded(COVER_LEFT + 6.5f, COVER_TOP + 6.5f,
                        COVER_RIGHT - 6.5f, COVER_BOTTOM - 6.5f, COVER_ROUND - 5),
                Math.max(1f, 0.7f * f), 0.2f);
        // A brighter stroke on the true cover edge over the faint inset line drawn just before.
        rim.stroke(cover, Math.max(1f, 0.9f * f), 0.55f);
        lay(rim, (px, py) -> 0x7D9AB8);
    }

    private void fittings() {
        VectorMask.Path corners = new VectorMask.Path();
        VectorMask.Path lines = new VectorMask.Path();
        VectorMask.Path rivets = new VectorMask.Path();
        // k walks the corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; ax and ay
        // point inward from each.
        for (int k = 0; k < 4; k++) {
            float ax = (k % 2 == 0) ? 1 : -1;
            float ay = (k < 2) ? 1 : -1;
            float cx = ax > 0 ? COVER_LEFT : COVER_RIGHT;
            float cy = ay > 0 ? COVER_TOP : COVER_BOTTOM;
            float r = 34f, c = COVER_ROUND;
            // Each fitting is a 34-unit piece following the cover's rounded corner, closed by a
            // curve bowed toward the corner.
            corners.moveTo(cx * f, (cy + ay * r) * f).lineTo(cx * f, (cy + ay * c) * f)
                    .quadTo(cx * f, cy * f, (cx + ax * c) * f, cy * f)
                    .lineTo((cx + ax * r) * f, cy * f)
                    .quadTo((cx + ax * 13f) * f, (cy + ay * 13f) * f, cx * f, (cy + ay * r) * f)
                    .close();
            // Retraces that inner curve alone so it can be stroked as a highlight.
            lines.moveTo((cx + ax * r) * f, cy * f)
                    .quadTo((cx + ax * 13f) * f, (cy + ay * 13f) * f, cx * f, (cy + ay * r) * f);
            rivets.diamond((cx + ax * 9.5f) * f, (cy + ay * 9.5f) * f, 1.7f * f);
        }

        // Forked ribbon end: both outer points reach RIBBON_TAIL and the notch sits 7 units
        // higher.
        VectorMask.Path tail = new VectorMask.Path()
                .moveTo(RIBBON_X * f, RIBBON_TOP * f)
                .lineTo((RIBBON_X + 9.5f) * f, RIBBON_TOP * f)
                .lineTo((RIBBON_X + 12.5f) * f, RIBBON_TAIL * f)
                .lineTo((RIBBON_X + 7.2f) * f, (RIBBON_TAIL - 7f) * f)
                .lineTo((RIBBON_X + 3f) * f, (RIBBON_TAIL - 1f) * f)
                .close();

        VectorMask fill = mask();
        fill.fill(corners, 0.92f);
        fill.fill(tail, 0.97f);
        // Corners and ribbon share one mask, so the ink picks colour by position: inside this box
        // below BOTTOM it is ribbon, elsewhere corner metal.
        float bx = (RIBBON_X - 2f) * f, bx2 = (RIBBON_X + 15f) * f, bt = BOTTOM * f;
        lay(fill, (px, py) -> {
            if (px < bx || px > bx2 || py < bt) {
                return mix(0x1A2A40, 0x0F1B2C, py / (float) h);
            }
            // u is 0 at the ribbon's left edge, so the pale highlight appears only in its left
            // third (u < 0.35).
            float u = (px / f - RIBBON_X) / 12f;
            int grade = mix(0x3D86C2, 0x1D4C7C, ((py / f - RIBBON_TOP) / 43f) * 0.8f);
            return mix(grade, 0x9FD4F5, Math.max(0f, 0.35f - u) * 0.7f);
        });

        VectorMask detail = mask();
        detail.stroke(lines, Math.max(1f, 0.8f * f), 0.7f);
        detail.fill(rivets, 0.9f);
        detail.stroke(tail, Math.max(1f, 0.6f * f), 0.35f);
        lay(detail, (px, py) -> 0xA6C4E0);
    }

    /**
     * Pixel x of a point dx units from the spine, to the right for side +1 and to the left for
     * side -1.
     */
    private float out(int side, float dx) {
        return (SPINE + side * dx) * f;
    }

    /**
     * Outline of both open pages as one closed path; each extra sheet lowers the bottom by 2.3 and
     * widens by 1.9 units, so extra 4 gives bottom 685.2, width 559.6 and a spine drop of 3.6.
     */
    private VectorMask.Path spread(int extra) {
        float top = TOP;
        float bottom = BOTTOM + extra * 2.3f;
        float pw = REACH;
        float inset = 7f;
        float drop = extra * 0.9f;
        float sw = pw + extra * 1.9f;

        VectorMask.Path page = new VectorMask.Path().moveTo(SPINE * f, (top + DIP) * f);
        // Right page first from the spine top, around to the spine bottom, then the left page from
        // bottom back to the start.
        for (int side = 1; side >= -1; side -= 2) {
            if (side > 0) {
                page.cubicTo(out(side, 16), (top - 1) * f, out(side, 40), (top - CREST) * f, out(side, 64), (top - CREST) * f);
                page.cubicTo(out(side, 140), (top - CREST) * f, out(side, 250), top * f, out(side, 340), top * f);
                page.lineTo(out(side, sw - inset), top * f).quadTo(out(side, sw), top * f, out(side, sw), (top + inset) * f);
                page.lineTo(out(side, sw), (bottom - inset) * f).quadTo(out(side, sw), bottom * f, out(side, sw - inset), bottom * f);
                page.lineTo(out(side, 340), bottom * f);
                page.cubicTo(out(side, 250), bottom * f, out(side, 140), (bottom - CREST) * f, out(side, 64), (bottom - CREST) * f);
                page.cubicTo(out(side, 40), (bottom - CREST) * f, out(side, 16), (bottom - 1) * f, SPINE * f, (BOTTOM + DIP + drop) * f);
            } else {
                page.cubicTo(out(side, 16), (bottom - 1) * f, out(side, 40), (bottom - CREST) * f, out(side, 64), (bottom - CREST) * f);
                page.cubicTo(out(side, 140), (bottom - CREST) * f, out(side, 250), bottom * f, out(side, 340), bottom * f);
                page.lineTo(out(side, sw - inset), bottom * f).quadTo(out(side, sw), bottom * f, out(side, sw), (bottom - inset) * f);
                page.lineTo(out(side, sw), (top + inset) * f).quadTo(out(side, sw), top * f, out(side, sw - inset), top * f);
                page.lineTo(out(side, 340), top * f);
                page.cubicTo(out(side, 250), top * f, out(side, 140), (top - CREST) * f, out(side, 64), (top - CREST) * f);
                page.cubicTo(out(side, 40), (top - CREST) * f, out(side, 16), (top - 1) * f, SPINE * f, (top + DIP) * f);
            }
        }
        return page.close();
    }

    /**
     * Per-column and per-row light factors: wide falls from 1 to 0.22 within 8.5% of REACH of the
     * spine, down adds a bump near 10.5% and dims up to 0.16 toward the outer edge, and edge
     * darkens rows up to 0.10 toward top and bottom.
     */
    private void light(float[] wide, float[] down, float[] edge) {
        for (int x = 0; x < w; x++) {
            float ux = Math.abs(x / f - SPINE) / REACH;
            wide[x] = 0.22f + 0.78f * smooth(ux / 0.085f);
            float footAt = 0.105f;
            float footMake = (float) Math.exp(-Math.pow((ux - footAt) / 0.055f, 2));
            float bareEdge = 0.16f * smooth((ux - 0.45f) / 0.55f);
            down[x] = 0.76f + 0.14f * footMake - bareEdge;
        }
        for (int y = 0; y < h; y++) {
            float uy = (y / f - TOP) / (BOTTOM - TOP);
            float dip = uy * 2f - 1f;
            edge[y] = 0.10f * (float) Math.pow(Math.min(1f, Math.abs(dip)), 2.4f);
        }
    }

    private void pages() {
        VectorMask seat = mask();
        seat.fill(spread(SHEETS), 1f);
        float dipY = BOTTOM * f;
        // The dark seat is graded over 9.2 units, which equals SHEETS * 2.3, the depth the stack
        // reaches below BOTTOM.
        lay(seat, (px, py) -> mix(0x0B192B, 0x050C17, (py - dipY) / (9.2f * f)));

        VectorMask stairs = mask();
        for (int s = SHEETS; s >= 1; s--) {
            // Deepest sheet first with the faintest line: s = 4 gives alpha 0.16, s = 1 gives
            // 0.31.
            stairs.stroke(spread(s), Math.max(1f, 0.55f * f), 0.36f - s * 0.05f);
        }
        lay(stairs, (px, py) -> 0x8FAECB);

        VectorMask.Path surface = spread(0);
        VectorMask page = mask();
        page.fill(surface, 1f);
        float[] wide = new float[w], down = new float[w], edge = new float[h];
        light(wide, down, edge);
        // Page brightness is wide * (down - edge) plus slight grain, used as the mix amount from
        // dark to light blue.
        lay(page, (px, py) -> mix(0x050A13, 0x122338, wide[px] * (down[px] - edge[py]) + grain(px, py) * 0.01f));

        VectorMask.Path rule = new VectorMask.Path();
        // The half-pixel offset centres the 1-pixel rule on a pixel row.
        float ruleY = HEAD_RULE * f + 0.5f;
        for (int side = -1; side <= 1; side += 2) {
            rule.moveTo(out(side, 44), ruleY).lineTo(out(side, 526), ruleY);
        }
        VectorMask ink = mask();
        ink.stroke(surface, Math.max(1f, 0.7f * f), 0.42f);
        ink.stroke(rule, 1f, 0.26f);
        lay(ink, (px, py) -> 0xA3C0DC);

        VectorMask.Path crease = new VectorMask.Path().moveTo(SPINE * f, 61 * f).lineTo(SPINE * f, 681 * f);
        VectorMask groove = mask();
        groove.glow(crease, 2.2f * f, 0.14f);
        groove.stroke(crease, 1f, 0.32f);
        float[] palpha = groove.alpha();
        // Columns covering the crease and its glow (design x 622..638), clamped to the buffer.
        int x0 = Math.max(0, Math.round(622 * f)), x1 = Math.min(w - 1, Math.round(638 * f));
        for (int y = 0; y < h; y++) {
            float uy = Math.max(0f, Math.min(1f, (y / f - TOP) / (BOTTOM - TOP)));
            // Sine falloff is 0 at TOP and BOTTOM and 1 halfway, so the crease fades out toward
            // both ends of the page.
            float falloff = (float) Math.sin(uy * Math.PI);
            for (int x = x0; x <= x1; x++) palpha[y * w + x] *= falloff;
        }
        lay(groove, (px, py) -> 0x8FD8FF);
    }
}
