/*
 * Static drawing helpers for a deep-blue glowing UI theme: a lake scene backdrop, seals, sigils,
 * beams, panels, tabs, meters and toggles. Most vector marks go through line, which stacks four
 * strokes of shrinking width and rising opacity to fake a glow. path, diamond and ellipse build on
 * line, and the public methods combine them with gradients, fills and soft lights. Those methods
 * then call Draw.endGeom before handing off to text or other painters. Several public methods
 * simply delegate to other painters (WaterSeal, AbyssSeal, AbyssBanner, AbyssEnvelope,
 * AbyssControls), and background and topNavigation assume a fixed 960 by 540 layout.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

public final class AbyssSkin {
    /**
     * One full turn in radians, used to step angles in ellipse, array and sigil.
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    private AbyssSkin() {
    }

    /**
     * Every palette color in this class passes through AstralSkin.color with an opacity factor, so
     * alpha scaling is applied in one place.
     */
    private static int c(int color, float opacity) {
        return AstralSkin.color(color, opacity);
    }

    /**
     * Draws widest and faintest first, so each narrower, brighter pass lands on top. With width
     * 0.75 and alpha 1, the strokes are 11.25, 4.5, 1.5 and 0.75 wide, at opacity factors 0.045,
     * 0.17, 0.38 and 0.94.
     */
    private static void line(GuiGraphics graphics, float x0, float y0, float x1, float y1, float width, float alpha) {
        Draw.smoothLineGeom(graphics, x0, y0, x1, y1, width * 15.0F, c(0xFF168BFF, alpha * 0.045F));
        Draw.smoothLineGeom(graphics, x0, y0, x1, y1, width * 6.0F, c(0xFF168BFF, alpha * 0.17F));
        Draw.smoothLineGeom(graphics, x0, y0, x1, y1, width * 2.0F, c(0xFF63D8FF, alpha * 0.38F));
        Draw.smoothLineGeom(graphics, x0, y0, x1, y1, width, c(0xFFD8F6FF, alpha * 0.94F));
    }

    /**
     * Joins consecutive points with 0.75-wide glow lines; a closed shape must repeat its first
     * point at the end, and fewer than two points draw nothing.
     */
    private static void path(GuiGraphics graphics, float[][] points, float alpha) {
        for (int i = 1; i < points.length; i++) {
            line(graphics, points[i - 1][0], points[i - 1][1], points[i][0], points[i][1], 0.75F, alpha);
        }
    }

    /**
     * r is the half-diagonal; the fifth point repeats the first so the outline closes.
     */
    public static void diamond(GuiGraphics graphics, float cx, float cy, float r, float alpha) {
        path(graphics, new float[][]{{cx, cy - r}, {cx + r, cy}, {cx, cy + r}, {cx - r, cy}, {cx, cy - r}}, alpha);
    }

    /**
     * Approximates the curve with straight glow segments, starting at angle zero, (cx + rx, cy).
     * The last step reaches angle TAU and so returns to the start. The segment count depends only
     * on rx: rx 100 gives 110 steps, while rx 10 rounds to 11 and is raised to the minimum of 80.
     */
    private static void ellipse(GuiGraphics graphics, float cx, float cy, float rx, float ry, float width, float alpha) {
        int steps = Math.clamp(Math.round(rx * 1.1F), 80, 240);
        float px = cx + rx;
        float py = cy;
        for (int i = 1; i <= steps; i++) {
            float a = TAU * i / steps;
            float x = cx + (float) Math.cos(a) * rx;
            float y = cy + (float) Math.sin(a) * ry;
            line(graphics, px, py, x, y, width, alpha);
            px = x;
            py = y;
        }
    }

    /**
     * The lake line eases between a resting height of 429 and lakeLine as wake goes from 0 to 1;
     * LakeScene receives it as a fraction of the 540 height.
     */
    public static void background(GuiGraphics graphics, float lakeLine, LakeRitualMotion motion, float phase) {
        float livingLine = 429.0F
                + (lakeLine - 429.0F) * motion.wake();
        LakeScene.draw(graphics, 960, 540, livingLine / 540.0F,
                (1.0F - motion.wake()) * 0.72F, phase, 0.65F + 0.55F * motion.wake(),
                motion.wake());
        // Darkening bands fade inward from the top (118 tall) and bottom (53 tall) edges.
        Draw.vGradient(graphics, 0, 0, 960, 118, 0xA6020A18, 0x00020A18);
        Draw.vGradient(graphics, 0, 487, 960, 540, 0x00020A18, 0xA6020A18);
        // Forty-one stars are scattered with fixed modular offsets: i = 0 sits at (17, 13) and i =
        // 1 at (196, 110). Brightness comes from sin squared of i * 7.1, giving 0.30 to 1.0 scaled
        // by wake, so the pattern does not change with phase.
        for (int i = 0; i < 41; i++) {
            float x = 17 + i * 179 % 929;
            float y = 13 + i * 97 % 271;
            float pulse = (0.30F + 0.70F * (float) Math.pow(Math.sin(i * 7.1), 2.0))
                    * motion.wake();
            // Every ninth star (i = 0, 9, 18, 27 and 36) gets a larger light and the small cross
            // below.
            SceneFx.light(graphics, x, y, i % 9 == 0 ? 4.4F : 1.5F, i % 9 == 0 ? 4.4F : 1.5F, 0xFF63D8FF,
                    pulse * 0.55F);
            if (i % 9 == 0) {
                line(graphics, x - 3.0F, y, x + 3.0F, y, 0.5F, pulse * 0.75F);
                line(graphics, x, y - 4.0F, x, y + 4.0F, 0.5F, pulse * 0.75F);
            }
        }
        // The 0.004 threshold skips the column when it would be all but invisible.
        if (motion.lock() > 0.004F) {
            // Light column rising from the lake line while the lock channel is active.
            SceneFx.light(graphics, 480.0F, livingLine, 160.0F, 3.0F, 0xFF63D8FF,
                    motion.lock() * 0.32F);
        }
    }

    /**
     * Thin pass-through so callers use this class for the platform seal too.
     */
    public static void platform(GuiGraphics graphics, float cx, float floor, float width, float depth, float time,
                                float strength, boolean front) {
        WaterSeal.paint(graphics, cx, floor, width, depth, time, strength, front);
    }

    /**
     * A soft glow sits 0.30 ry below the centre, then the seal and guides are drawn inactive, with
     * tilt used as the perspective amount.
     */
    public static void perspectiveFloor(GuiGraphics graphics, float x, float y, float rx, float ry, float tilt,
                                        float twist, float alpha) {
        SceneFx.light(graphics, x, y + ry * 0.30F, rx * 1.2F, ry * 1.7F, 0xFF168BFF, alpha * 0.16F);
        array(graphics, x, y, rx, ry, twist, alpha, false, tilt, false);
    }

    /**
     * The seal is painted first, then four guide diamonds at 0, 90, 180 and 270 degrees. Each
     * diamond is placed by mapping a unit direction through AbyssPerspective.floor, so the guides
     * follow the same perspective as the seal.
     */
    private static void array(GuiGraphics graphics, float cx, float cy, float rx, float ry, float twist, float alpha,
                              boolean active, float perspective, boolean strike) {
        // Flush pending geometry before the seal and after the guide diamonds.
        Draw.endGeom(graphics);
        AbyssSeal.paint(graphics, cx, cy, rx, ry, alpha, active, perspective, strike);
        for (int i = 0; i < 4; i++) {
            float angle = TAU * i / 4.0F;
            var guide = AbyssPerspective.floor(cx, cy, rx, ry, (float) Math.cos(angle), (float) Math.sin(angle),
                    perspective);
            diamond(graphics, guide.x(), guide.y(), active ? 4.0F : 2.8F, alpha * 0.95F);
        }
        Draw.endGeom(graphics);
    }

    /**
     * A round seal with no perspective and the strike flag set.
     */
    public static void halo(GuiGraphics graphics, float cx, float cy, float radius, float twist, float alpha) {
        array(graphics, cx, cy, radius, radius, twist, alpha, false, 0.0F, true);
        Draw.endGeom(graphics);
    }

    /**
     * Builds a 16-pointed star as a 17-point closed path; index 16 lands on the same angle as
     * index 0, closing it. Starting at -90 degrees puts index 0 straight up. Odd indices dip to
     * 0.16 r, multiples of four reach the full radius (top, right, bottom, left), and the rest
     * reach 0.58 r. For radius 5 that gives 0.8, 5 and 2.9.
     */
    public static void sigil(GuiGraphics graphics, float cx, float cy, float radius, float alpha) {
        float[][] star = new float[17][2];
        for (int i = 0; i <= 16; i++) {
            float angle = TAU * i / 16.0F - 1.5707964F;
            float r = i % 2 == 1 ? radius * 0.16F : (i % 4 == 0 ? radius : radius * 0.58F);
            star[i][0] = cx + (float) Math.cos(angle) * r;
            star[i][1] = cy + (float) Math.sin(angle) * r;
        }
        path(graphics, star, alpha);
        ellipse(graphics, cx, cy, radius * 0.42F, radius * 0.42F, 0.55F, alpha * 0.65F);
        diamond(graphics, cx, cy, radius * 0.24F, alpha);
        Draw.endGeom(graphics);
    }

    /**
     * Hands off to AbyssBanner; conflict is passed before alpha there, unlike in this signature.
     */
    public static void inscription(GuiGraphics graphics, float cx, float y, float lowY, float y1,
                                   float alpha, boolean conflict) {
        AbyssBanner.paint(graphics, cx, y, lowY, conflict, alpha);
    }

    /**
     * Convenience overload that draws the non-conflict banner.
     */
    public static void inscription(GuiGraphics graphics, float cx, float y, float lowY, float y1, float alpha) {
        inscription(graphics, cx, y, lowY, y1, alpha, false);
    }

    /**
     * Everything is offset 70 units left of x: a vertical glow line from baseline minus height
     * minus 9 down to baseline, capped by a 3-radius diamond on top and a 3.5-radius one below.
     */
    public static void marker(GuiGraphics graphics, float x, float baseline, float height, float alpha) {
        line(graphics, x - 70.0F, baseline - height - 9.0F, x - 70.0F, baseline, 0.75F, alpha * 0.65F);
        diamond(graphics, x - 70.0F, baseline - height - 9.0F, 3.0F, alpha);
        diamond(graphics, x - 70.0F, baseline, 3.5F, alpha);
        Draw.endGeom(graphics);
    }

    /**
     * Two lights: a tall body glow centred 32% of height above the feet, and a flat pool 9 high
     * just above the feet.
     */
    public static void actorLight(GuiGraphics graphics, float x, float feet, float height, float alpha) {
        SceneFx.light(graphics, x, feet - height * 0.32F, height * 0.35F, height * 0.53F, 0xFF168BFF,
                alpha * 0.14F);
        SceneFx.light(graphics, x, feet - 3.0F, height * 0.32F, 9.0F, 0xFF63D8FF, alpha * 0.32F);
    }

    /**
     * Straight glow link with a 5-radius diamond marking its midpoint.
     */
    public static void link(GuiGraphics graphics, float ax, float ay, float bx, float by, float alpha) {
        line(graphics, ax, ay, bx, by, 1.0F, alpha * 0.75F);
        diamond(graphics, (ax + bx) / 2.0F, (ay + by) / 2.0F, 5.0F, alpha);
        Draw.endGeom(graphics);
    }

    /**
     * Three strands share the beam direction, offset 9 left, 7 right and centred, with the centre
     * one widest.
     */
    public static void beam(GuiGraphics graphics, float sx, float sy, float ex, float ey, float alpha) {
        line(graphics, sx - 9.0F, sy, ex - 9.0F, ey, 0.4F, alpha * 0.4F);
        line(graphics, sx + 7.0F, sy, ex + 7.0F, ey, 0.5F, alpha * 0.5F);
        line(graphics, sx, sy, ex, ey, 2.0F, alpha * 0.95F);
        // Sixteen slanted ticks sit at fractions i/17 along the beam, each running 12 units down.
        // The sideways drift sin(i * 3.7) * 5 is fixed per index, so the pattern is stable. Even
        // ticks get diamonds whose radius 2 + i % 3 cycles through 4, 3 and 2.
        for (int i = 1; i < 17; i++) {
            float t = i / 17.0F;
            float drift = (float) Math.sin(i * 3.7) * 5.0F;
            float x = sx + (ex - sx) * t;
            float y = sy + (ey - sy) * t;
            line(graphics, x + drift, y, x - drift, y + 12.0F, 0.55F, alpha * 0.65F);
            if (i % 2 == 0) {
                diamond(graphics, x, y, 2 + i % 3, alpha * 0.9F);
            }
        }
        Draw.endGeom(graphics);
    }

    /**
     * Takes four x, y vertex pairs in drawing order.
     */
    private static void quad(GuiGraphics graphics, float[] vertices, int color) {
        // Flush queued geometry before the immediate face draw; the color rides in the ninth slot.
        Draw.endGeom(graphics);
        // Copying to nine slots leaves the caller's array untouched; the packed ARGB int is stored
        // bit for bit as a float.
        float[] colored = Arrays.copyOf(vertices, 9);
        colored[8] = Float.intBitsToFloat(color);
        SceneFx.faces(graphics, List.of(colored));
    }

    /**
     * A nearly opaque body and a faint header band at most 18 tall (a rect 30 high gets a 10-high
     * band), then a hairline outline.
     */
    public static void panel(GuiGraphics graphics, Rect rect, float alpha) {
        Draw.vGradient(graphics, rect.x(), rect.y(), rect.right(), rect.bottom(), c(0xFF020A18, 0.96F * alpha),
                c(0xFF020A18, 0.94F * alpha));
        Draw.hGradient(graphics, rect.x() + 1, rect.y() + 1, rect.right() - 1, rect.y() + Math.min(18.0F, rect.h() / 3.0F),
                c(0xFF102C48, 0.26F * alpha), c(0xFF020A18, 0.0F));
        Draw.outline(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 0.55F, c(0xFFA9B7CC, 0.70F * alpha));
        // At each corner, sx and sy are the outward signs, so subtracting sx * 5 or sy * 5 points
        // the two 5-unit ticks inward; a tiny diamond caps the corner.
        for (int sx : new int[]{-1, 1}) {
            float x = sx < 0 ? rect.x() : rect.right();
            for (int sy : new int[]{-1, 1}) {
                float y = sy < 0 ? rect.y() : rect.bottom();
                line(graphics, x, y, x - sx * 5, y, 0.65F, alpha * 0.70F);
                line(graphics, x, y, x, y - sy * 5, 0.65F, alpha * 0.70F);
                diamond(graphics, x, y, 1.15F, 0.80F * alpha);
            }
        }
        Draw.endGeom(graphics);
    }

    /**
     * A parallelogram whose top edge is shifted right by the notch and whose bottom edge ends
     * notch short of the right.
     */
    public static void slanted(GuiGraphics graphics, Rect rect, boolean active, float alpha) {
        float notch = 19.0F;
        // The fill is issued through quad before the outline path, so the glow edge draws over it.
        quad(graphics, new float[]{rect.x() + notch, rect.y(), rect.right(), rect.y(), rect.right() - notch,
                        rect.bottom(), rect.x(), rect.bottom()},
                c(active ? 0xFF102C48 : 0xFF020A18, (active ? 0.91F : 0.80F) * alpha));
        if (active) {
            Draw.hGradient(graphics, rect.x() + notch, rect.y() + 1, rect.right() - notch, rect.bottom() - 1,
                    c(0xFF168BFF, 0.18F * alpha), c(0xFF168BFF, 0.015F * alpha));
        }
        // The outline repeats the first vertex to close, brighter when active.
        path(graphics, new float[][]{{rect.x() + notch, rect.y()}, {rect.right(), rect.y()},
                {rect.right() - notch, rect.bottom()}, {rect.x(), rect.bottom()}, {rect.x() + notch, rect.y()}},
                (active ? 0.95F : 0.38F) * alpha);
        Draw.endGeom(graphics);
    }

    /**
     * The player's own row gets a lighter top colour, a brighter and thicker outline, a left
     * accent line and a narrow glow.
     */
    public static void roster(GuiGraphics graphics, Rect rect, boolean own, float alpha) {
        Draw.vGradient(graphics, rect.x(), rect.y(), rect.right(), rect.bottom(),
                c(own ? 0xFF102C48 : 0xFF020A18, 0.90F * alpha), c(0xFF020A18, 0.78F * alpha));
        Draw.outline(graphics, rect.x(), rect.y(), rect.w(), rect.h(), own ? 0.80F : 0.45F,
                c(own ? 0xFF63D8FF : 0xFF536579, alpha * (own ? 0.95F : 0.50F)));
        if (own) {
            line(graphics, rect.x(), rect.y() + 1, rect.x(), rect.bottom() - 1, 1.0F, alpha);
            SceneFx.light(graphics, rect.x(), rect.centerY(), 3.0F, rect.h() * 0.6F, 0xFF168BFF,
                    alpha * 0.30F);
            // The only glow lines in this method are in the own branch, so endGeom is only called
            // there.
            Draw.endGeom(graphics);
        }
    }

    public static void envelope(GuiGraphics graphics, float cx, float cy, float dim, float yaw, float entry,
                                float alpha, boolean front) {
        AbyssEnvelope.paint(graphics, cx, cy, dim, yaw, entry, alpha, front);
    }

    /**
     * A pill shape: a rectangle between the two cap centres plus a disc of radius height/2 at each
     * end. It expects width of at least height, otherwise the middle rectangle inverts.
     */
    private static void capsule(GuiGraphics graphics, float x, float y, float width, float height, int color) {
        float radius = height / 2.0F;
        Draw.fill(graphics, x + radius, y, x + width - radius, y + height, color);
        Draw.disc(graphics, x + radius, y + radius, radius, color);
        Draw.disc(graphics, x + width - radius, y + radius, radius, color);
    }

    /**
     * The outline capsule and a dark inner capsule inset by 0.55 are always drawn, even when the
     * bar is empty.
     */
    public static void meter(GuiGraphics graphics, float x, float y, float width, float height, double value,
                             double maximum, float fill, float alpha) {
        capsule(graphics, x, y, width, height, c(0xFFA9B7CC, 0.60F * alpha));
        capsule(graphics, x + 0.55F, y + 0.55F, width - 1.10F, height - 1.10F, c(0xFF020A18, alpha));
        // The fill fraction is value / maximum clamped to 0..1, times fill clamped to 0..1. For
        // example, value 30, maximum 120 and fill 0.5 give 0.25 * 0.5 = 0.125. A non-positive
        // maximum or a non-finite value or maximum yields 0.
        float ratio = maximum <= 0.0 || !Double.isFinite(value) || !Double.isFinite(maximum)
                ? 0.0F : (float) Math.clamp(value / maximum, 0.0, 1.0) * Math.clamp(fill, 0.0F, 1.0F);
        if (ratio <= 0.0F) {
            return;
        }
        // Clipping a full-length capsule to the filled width keeps the left end rounded while the
        // right edge cuts straight. The finally block keeps the clip from leaking if drawing
        // throws.
        Draw.clip(graphics, x + 0.6F, y + 0.6F, x + 0.6F + (width - 1.2F) * ratio, y + height - 0.6F);
        try {
            capsule(graphics, x + 0.6F, y + 0.6F, width - 1.2F, height - 1.2F, c(0xFF168BFF, alpha));
            Draw.hGradient(graphics, x + 2.0F, y + 1.0F, x + width - 2.0F, y + height - 1.0F,
                    c(0xFF168BFF, alpha), c(0xFF63D8FF, alpha));
        } finally {
            Draw.unclip(graphics);
        }
    }

    /**
     * Teal dot for the player's own entry, grey otherwise.
     */
    public static void status(GuiGraphics graphics, float x, float y, boolean own, float alpha) {
        Draw.disc(graphics, x, y, 2.7F, c(own ? 0xFF78E2D4 : 0xFF788398, alpha));
    }

    /**
     * The tag is a fixed 57 by 15 box, with the label centred at its midpoint and limited to 49
     * wide.
     */
    public static void invitationTag(GuiGraphics graphics, String label, float x, float y, float alpha) {
        Draw.outline(graphics, x, y, 57.0F, 15.0F, 0.55F, c(0xFF63D8FF, alpha * 0.80F));
        Draw.fill(graphics, x + 0.6F, y + 0.6F, x + 56.4F, y + 14.4F, c(0xFF102C48, alpha * 0.65F));
        AbyssType.centered(graphics, label, x + 28.5F, y + 4.0F, 49.0F, 6.5F, 1.2F, c(0xFF63D8FF, alpha));
    }

    /**
     * A right-pointing chevron 4 wide and 8 tall.
     */
    public static void chevron(GuiGraphics graphics, float x, float y, float alpha) {
        line(graphics, x - 2.0F, y - 4.0F, x + 2.0F, y, 0.8F, alpha);
        line(graphics, x + 2.0F, y, x - 2.0F, y + 4.0F, 0.8F, alpha);
        Draw.endGeom(graphics);
    }

    /**
     * The ring is drawn and flushed before the icon, which is painted 1.45 times the ring radius.
     */
    public static void medallion(GuiGraphics graphics, RunicIcons.Symbol symbol, float cx, float cy, float radius,
                                 float alpha) {
        ellipse(graphics, cx, cy, radius, radius, 0.55F, alpha * 0.80F);
        Draw.endGeom(graphics);
        RunicIcons.paint(graphics, symbol, cx, cy, radius * 1.45F, true, alpha);
    }

    public static void toggle(GuiGraphics graphics, Rect rect, String label, boolean on, boolean enabled,
                              boolean own, float alpha) {
        // The icon is chosen by label prefix: "May invite" shows COMPANIONS, "May remove" shows
        // REMOVE, and any other label shows SWORDS. It is lit only when the row is the player's
        // own and enabled.
        RunicIcons.paint(graphics, label.startsWith("May invite")
                ? RunicIcons.Symbol.COMPANIONS
                : (label.startsWith("May remove") ? RunicIcons.Symbol.REMOVE : RunicIcons.Symbol.SWORDS),
                rect.x() + 5, rect.centerY(), 10.0F, own && enabled, alpha * 0.80F);
        AstralSkin.body(graphics, label, rect.x() + 17, rect.y() + 7, rect.w() - 53, 8,
                c(own && enabled ? 0xFFF4F1E8 : 0xFFA9B7CC, alpha));
        AbyssControls.toggle(graphics, rect, on, enabled, own, alpha);
        // The underline marks only rows the player can actually change.
        if (own && enabled) {
            AstralSkin.rule(graphics, rect.x(), rect.bottom(), rect.w(), alpha * 0.60F);
        }
    }

    public static void navigation(GuiGraphics graphics, Rect rect, String label, RunicIcons.Symbol motif,
                                  boolean current, boolean ready, float alpha) {
        // The current tab gets a backing gradient and an underline inset 13 from each side.
        if (current) {
            Draw.vGradient(graphics, rect.x(), rect.y(), rect.right(), rect.bottom(), c(0xFF102C48, alpha * 0.45F),
                    c(0xFF020A18, alpha * 0.15F));
            line(graphics, rect.x() + 13, rect.bottom() - 1, rect.right() - 13, rect.bottom() - 1, 0.8F, alpha);
            Draw.endGeom(graphics);
        }
        RunicIcons.action(graphics, motif, rect.x() + 28, rect.centerY(), 17.0F, current || ready ? 0xFFD8F6FF : 0xFFA9B7CC,
                alpha, false);
        // Faint divider on the right edge of the tab.
        line(graphics, rect.right(), rect.centerY() - 7, rect.right(), rect.centerY() + 7,
                0.45F, alpha * 0.40F);
        Draw.endGeom(graphics);
        // Locale.ROOT keeps upper-casing the same whatever the user's locale.
        AbyssType.centered(graphics, label.toUpperCase(Locale.ROOT), rect.centerX() + 10, rect.centerY() - 4,
                rect.w() - 53, 8.0F, 1.1F, c(current || ready ? 0xFFD8F6FF : 0xFFA9B7CC, alpha));
    }

    public static void filter(GuiGraphics graphics, Rect rect, String code, boolean active, boolean ready,
                              float alpha) {
        // Active or ready filters use the shared control frame. Others get a flat dark fill with
        // top and bottom hairlines and a short left tick inset 7 from each end.
        if (active || ready) {
            AbyssControls.frame(graphics, rect, active, false, true, ready, alpha);
        } else {
            Draw.fill(graphics, rect.x(), rect.y(), rect.right(), rect.bottom(), c(0xFF020A18, alpha * 0.80F));
            line(graphics, rect.x(), rect.y(), rect.right(), rect.y(), 0.40F, alpha * 0.30F);
            line(graphics, rect.x(), rect.bottom(), rect.right(), rect.bottom(), 0.40F, alpha * 0.30F);
            line(graphics, rect.x(), rect.y() + 7, rect.x(), rect.bottom() - 7, 0.40F, alpha * 0.40F);
        }
        // The active filter adds a bright base line with a small diamond at its centre.
        if (active) {
            line(graphics, rect.x() + 1, rect.bottom() - 1, rect.right() - 1, rect.bottom() - 1, 0.9F, alpha);
            diamond(graphics, rect.centerX(), rect.bottom(), 2.0F, alpha);
        }
        Draw.endGeom(graphics);
        AbyssType.centered(graphics, code.toUpperCase(Locale.ROOT), rect.centerX(), rect.centerY() - 4,
                rect.w() - 22, 8.0F, 1.5F,
                c(active || ready ? 0xFFD8F6FF : 0xFFA9B7CC, alpha));
    }

    public static void chapter(GuiGraphics graphics, Rect rect, String title, String relation,
                               boolean current, boolean standingMark, float alpha) {
        // A faint vertical spine 3 units in; the current chapter gets a larger diamond (3.5 rather
        // than 2) than one carrying only the standing mark.
        line(graphics, rect.x() + 3, rect.y(), rect.x() + 3, rect.bottom(), 0.45F, alpha * 0.24F);
        if (current || standingMark) {
            diamond(graphics, rect.x() + 3, rect.bottom() - 7, current ? 3.5F : 2.0F, alpha);
            line(graphics, rect.x() + 18, rect.bottom() - 7, rect.right() - 4, rect.bottom() - 7, 0.65F,
                    alpha * 0.85F);
        }
        Draw.endGeom(graphics);
        AstralSkin.title(graphics, title, rect.x() + 18, rect.y() + 5, 65.0F, 27.0F,
                c(current ? 0xFFF4F1E8 : 0xFFA9B7CC, alpha));
        AbyssType.label(graphics, relation.toUpperCase(Locale.ROOT), rect.x() + 18, rect.y() + 38,
                rect.w() - 24, 9.0F, 0.8F, c(current || standingMark ? 0xFFF4F1E8 : 0xFFA9B7CC, alpha));
    }

    public static void topNavigation(GuiGraphics graphics, Rect rect, String label, boolean current,
                                     boolean standingMark, float alpha) {
        // The baseline sits 4 above the bottom; the current tab brightens it and adds a slanted
        // stroke rising from just left of the tab toward its top.
        line(graphics, rect.x(), rect.bottom() - 4, rect.right(), rect.bottom() - 4, 0.4F,
                alpha * 0.25F);
        if (current) {
            float lo = rect.bottom() - 4;
            line(graphics, rect.x() + 7, lo, rect.right() - 7, lo, 0.9F, alpha);
            line(graphics, rect.x() - 3, lo, rect.x() + 7, rect.y() + 3, 2.0F, alpha * 0.85F);
        }
        // Separator diamond between tabs, skipped for the rightmost one.
        if (rect.right() < 927) {
            diamond(graphics, rect.right() + 1, rect.centerY() - 2, 1.6F, alpha * 0.70F);
        }
        Draw.endGeom(graphics);
        AbyssType.centered(graphics, label.toUpperCase(Locale.ROOT), rect.centerX(),
                rect.centerY() - 6, rect.w() - 12, 7.5F, 0.75F,
                c(current || standingMark ? 0xFFF4F1E8 : 0xFFA9B7CC, alpha));
    }

    /** Heading rule: gradient run lines either side of a center sigil, with a diamond at each end. */
    public static void headingFrame(GuiGraphics graphics, float cx, float y, float halfSpan, float alpha) {
        // titleRule takes its left edge as cx, so starting at cx - halfSpan/2 centres the rule on
        // cx and its middle diamond sits under the sigil. With halfSpan 100 the rule spans cx ±
        // 50, and the end diamonds sit at cx ± 58.
        titleRule(graphics, cx - halfSpan / 2.0F, y, halfSpan, alpha);
        sigil(graphics, cx, y, 5.0F, alpha * 0.9F);
        for (int side : new int[]{-1, 1}) {
            diamond(graphics, cx + side * (halfSpan / 2.0F + 8.0F), y, 1.6F, alpha * 0.7F);
        }
        Draw.endGeom(graphics);
    }

    /** Rule block: a medallion and label header over a paragraph. */
    public static void ruleBlock(GuiGraphics graphics, Rect rect, RunicIcons.Symbol glyph, String label,
                                 String body, float alpha) {
        // The medallion centre is 16 right and 13 down with radius 10; the label starts to its
        // right, and the paragraph starts below at y + 29.
        medallion(graphics, glyph, rect.x() + 16, rect.y() + 13, 10.0F, alpha * 0.9F);
        AbyssType.label(graphics, label, rect.x() + 33, rect.y() + 8, rect.w() - 40, 9.5F, 0.45F,
                c(0xFFF4F1E8, alpha));
        AstralSkin.paragraph(graphics, body, rect.x() + 8, rect.y() + 29, rect.w() - 16, 11,
                c(0xFFF4F1E8, alpha), 3);
    }

    /** Hover highlight: a slanted echo or a plain outline. */
    public static void hit(GuiGraphics graphics, Rect rect, boolean animating, boolean stacked,
                           float alpha) {
        // Draws nothing unless animating; stacked rows echo the slanted shape at reduced strength.
        if (!animating) return;
        if (stacked) slanted(graphics, rect, false, alpha * 0.45F);
        else Draw.outline(graphics, rect.x(), rect.y(), rect.w(), rect.h(), 0.55F,
                c(0xFF63D8FF, alpha * 0.40F));
    }

    /**
     * Pass-through to the shared button painter.
     */
    public static void button(GuiGraphics graphics, Rect rect, String label, boolean focused, boolean accent,
                              boolean enabled, boolean primary, float alpha) {
        AbyssControls.button(graphics, rect, label, focused, accent, enabled, primary, alpha);
    }

    /**
     * cx is the left edge, not the centre. Two gradient runs fade in toward the middle and out
     * again, leaving a 20-unit gap around the diamond. With cx 0 and width 100, the runs cover 0
     * to 40 and 60 to 100, and the diamond sits at 50.
     */
    public static void titleRule(GuiGraphics graphics, float cx, float y, float width, float alpha) {
        Draw.hGradient(graphics, cx, y, cx + width / 2.0F - 10.0F, y + 0.6F, c(0xFF63D8FF, 0.0F),
                c(0xFF63D8FF, alpha * 0.70F));
        Draw.hGradient(graphics, cx + width / 2.0F + 10.0F, y, cx + width, y + 0.6F,
                c(0xFF63D8FF, alpha * 0.70F), c(0xFF63D8FF, 0.0F));
        diamond(graphics, cx + width / 2.0F, y, 3.0F, alpha);
        Draw.endGeom(graphics);
    }
}
