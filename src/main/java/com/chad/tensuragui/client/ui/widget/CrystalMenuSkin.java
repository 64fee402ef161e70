package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.SpriteBatch;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Crystal-menu surface painter: group panels, item controls, selections and
 * the scaled menu chip, each drawn in one {@link SpriteBatch} run.
 */
public final class CrystalMenuSkin {
    /** Design size of the menu chip. */
    private static final float W = 434f;
    private static final float H = 72f;

    private CrystalMenuSkin() {}

    /**
     * Vertical face offset: a pressed face sinks 3px, otherwise it lifts by
     * up to 2px with the glow amount.
     */
    public static float faceOffset(float open, boolean pressed) {
        return pressed ? 3f : -2f * open;
    }

    /**
     * The group panel: drop shadow, body, outline, top and bottom edges, an
     * inner outline and the corner brackets.
     */
    public static void panel(
            GuiGraphics g,
            float x,
            float y,
            float w,
            float h) {
        // Empty or negative sizes draw nothing; otherwise the inner outline clamps to zero for
        // boxes smaller than 4.
        if (w <= 0 || h <= 0) return;
        SpriteBatch.run(
                g,
                () -> {
                    // Drop shadow, body and rim.
                    Draw.fill(
                            g,
                            x + 1,
                            y + 2,
                            x + w + 1,
                            y + h + 2,
                            0xB3030711);
                    Draw.fill(g, x, y, x + w, y + h, 0xFA080F20);
                    Draw.outline(g, x, y, w, h, 1, 0xFFC08A32);
                    Draw.hline(g, x + 1, y, w - 2, 1, 0xFFFFDC7C);
                    Draw.hline(
                            g,
                            x + 1,
                            y + h - 1,
                            w - 2,
                            1,
                            0xFF885115);
                    Draw.outline(
                            g,
                            x + 2,
                            y + 2,
                            Math.max(0, w - 4),
                            Math.max(0, h - 4),
                            0.5f,
                            0xFF243B55);
                    panelCorners(g, x, y, w, h, 0xFFFFDC7C);
                });
    }

    /**
     * An item button: drop shadow, body, gradient face, edges and corner
     * brackets; outlined while active and pressed, dimmed while inactive.
     */
    public static void control(
            GuiGraphics g,
            float x,
            float y,
            float w,
            float h,
            boolean hovered,
            boolean pressed,
            boolean active) {
        if (w <= 0 || h <= 0) return;
        SpriteBatch.run(
                g,
                () -> {
                    // The pressed highlight and the cyan outer ring only show on an active
                    // control.
                    boolean on = active && pressed;
                    int rim = active ? 0xFFFFDC7C : 0xFF998879;
                    // Drop shadow.
                    Draw.fill(
                            g,
                            x + 1,
                            y + 2,
                            x + w + 1,
                            y + h + 2,
                            0xFF35210C);
                    // Body, then the gradient face inset by one pixel.
                    Draw.fill(
                            g,
                            x,
                            y,
                            x + w,
                            y + h,
                            active ? 0xFFD49A36 : 0xFF74614B);
                    Draw.vGradient(
                            g,
                            x + 1,
                            y + 1,
                            x + w - 1,
                            y + h - 1,
                            hovered && active
                                    ? (on ? 0xFFFFEDAF : 0xFFFFDC7C)
                                    : (on ? 0xFF153D54 : 0xFF1A2338),
                            hovered && active ? 0xFFBF882B : 0xFF090D19);
                    // Top and bottom edges, then the corner brackets.
                    Draw.hline(g, x + 1, y, w - 2, 1, rim);
                    Draw.hline(g, x + 1, y + h - 1, w - 2, 1, 0xFF885115);
                    panelCorners(g, x, y, w, h, rim);
                    if (on) {
                        Draw.outline(
                                g,
                                x - 1,
                                y - 1,
                                w + 2,
                                h + 2,
                                1,
                                0xFF65ECFF);
                    }
                    // Drawn last, so this translucent wash dims the face and edges of an inactive
                    // control.
                    if (!active) {
                        Draw.fill(
                                g,
                                x + 1,
                                y + 1,
                                x + w - 1,
                                y + h - 1,
                                0x55030711);
                    }
                });
    }

    /** Gradient fill with an outline and corner brackets marking a
     *  selection. */
    public static void selection(
            GuiGraphics g,
            float x,
            float y,
            float w,
            float h) {
        SpriteBatch.run(
                g,
                () -> {
                    Draw.vGradient(
                            g,
                            x,
                            y,
                            x + w,
                            y + h,
                            0xFF123D5B,
                            0xFF0A2035);
                    Draw.outline(g, x, y, w, h, 1, 0xFF65ECFF);
                    panelCorners(g, x, y, w, h, 0xFFFFDC7C);
                });
    }

    /**
     * L-shaped brackets on all four corners, sized to a third of the shorter
     * side (at most 5px); brackets of 4px or more get a highlight square.
     */
    private static void panelCorners(
            GuiGraphics g,
            float x,
            float y,
            float w,
            float h,
            int bracket) {
        // Bracket arm length is a third of the shorter side, capped at 5; for a 12-pixel-high box
        // that is 4, which still gets the highlight square.
        float r = Math.min(5f, Math.min(w, h) / 3f);
        for (int q = 0; q < 4; q++) {
            boolean right = (q & 1) != 0;
            boolean bot = (q & 2) != 0;
            float cx = right ? x + w : x;
            float cy = bot ? y + h : y;
            // The two corner arms: horizontal, then vertical.
            cornerRect(g, cx, cy, right, bot, 0, 0, r, 1.5f, bracket);
            cornerRect(g, cx, cy, right, bot, 0, 0, 1.5f, r, bracket);
            if (r >= 4) {
                cornerRect(
                        g, cx, cy, right, bot, 2, 2, 3.5f, 3.5f, 0xFFFFF2BC);
            }
        }
    }

    /** Mirrored corner-relative rect (x/w grow left for right corners, y/h
     *  grow up for bottom corners). */
    private static void cornerRect(
            GuiGraphics g,
            float cx,
            float cy,
            boolean right,
            boolean bot,
            float dx,
            float dy,
            float dw,
            float dh,
            int color) {
        // For right or bottom corners the rectangle is mirrored around the corner point, so
        // offsets and sizes count inward from the far edge.
        Draw.fill(
                g,
                right ? cx - dw : cx + dx,
                bot ? cy - dh : cy + dy,
                right ? cx - dx : cx + dw,
                bot ? cy - dy : cy + dh,
                color);
    }

    /**
     * The menu chip, drawn in its 434×72 design box and scaled onto the
     * given box.
     */
    public static void draw(
            GuiGraphics g,
            float x,
            float y,
            float w,
            float h,
            float active,
            boolean pressed,
            boolean hovered) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // Scales the 434×72 design box onto the target box, so every coordinate in frame is in
        // design units and the strokes stretch unevenly when the aspect ratio differs.
        g.pose().scale(w / W, h / H, 1f);
        SpriteBatch.run(g, () -> frame(g, active, pressed, hovered));
        g.pose().popPose();
    }

    private static void frame(
            GuiGraphics g, float active, boolean pressed, boolean hovered) {
        // 1. Dark backdrop and drop shadow below the chip.
        Draw.fill(g, -3, -3, W + 3, H + 6, 0xFF030711);
        Draw.fill(g, 0, H - 1, W + 2, H + 6, 0xFF35210C);
        Draw.fill(g, 3, H + 3, W - 1, H + 5, 0xFF92601D);

        // 1b. Glow: a ring of halos, each further out dimmer.
        if (active > 0.001f && hovered) {
            // Five rings at r = 10, 8, 6, 4, 2; the base alpha is (13 - r) * 7, so 21 for the
            // outermost and 77 for the innermost, then scaled by the glow amount.
            for (int r = 10; r >= 2; r -= 2) {
                int a = Math.round(13 - r) * 7;
                int ring =
                        (Math.round(a * active) << 24) | 0x23DFFF;
                float ro = r;
                Draw.outline(
                        g,
                        -ro,
                        -ro,
                        W + ro * 2,
                        H + ro * 2,
                        2,
                        ring);
            }
        }

        g.pose().pushPose();
        // The face shifts 3 units down while pressed, or up to 2 units up with the glow amount;
        // popped at the end of frame, so steps 2 to 6 all move together.
        g.pose().translate(0, faceOffset(active, pressed), 0);

        // 2. Face: body, inner plate, gradient, then the edge bands.
        int lip = hovered ? 0xFFD49A36 : 0xFF74614B;
        int rim = hovered ? 0xFFFFDC7C : 0xFF998879;
        Draw.fill(g, 0, 0, W, H, lip);
        Draw.fill(g, 3, 3, W - 3, H - 3, 0xFF110D0B);
        Draw.vGradient(
                g,
                6,
                6,
                W - 6,
                H - 6,
                hovered ? mix(0xFF1A2338, 0xFF153D54, active) : 0xFF171B25,
                hovered ? mix(0xFF090D19, 0xFF0A2035, active) : 0xFF0C0F16);
        Draw.fill(g, 1, 0, W - 1, 2, rim);
        Draw.fill(g, 0, 2, 2, H - 2, rim);
        Draw.fill(g, 2, H - 3, W, H, hovered ? 0xFF885115 : 0xFF4A3F34);
        Draw.fill(g, W - 3, 2, W, H - 3, hovered ? 0xFF8E5B18 : 0xFF514538);

        // 3. Top and bottom inner bands plus the gloss line.
        Draw.fill(
                g,
                7,
                7,
                W - 7,
                9,
                hovered ? 0xFF3C465F : 0xFF313747);
        Draw.fill(g, 7, H - 9, W - 7, H - 7, 0xFF040712);
        Draw.hGradient(g, 82, 10, W - 10, 11, 0x504D6488, 0x004D6488);
        // Icon well with its outline, top band and the divider beside it.
        int pill = 0xFF070C16;
        Draw.fill(g, 11, 10, 69, 62, pill);
        // The well outline blends from its idle color to cyan as the glow amount rises, even while
        // not hovered.
        Draw.outline(g, 11, 10, 58, 52, 2, mix(0xFF6D674F, 0xFF5EDFF1, active));
        Draw.fill(g, 14, 13, 66, 15, 0xFF2C3649);
        Draw.fill(g, 76, 13, 77, 59, 0xFF050A14);
        Draw.fill(g, 77, 13, 78, 59, mix(0xFF34405A, 0xFF398EAB, active));

        // 4. Corner brackets.
        corner(g, 0, 0, false, false, rim, lip);
        corner(g, W, 0, true, false, rim, lip);
        corner(g, 0, H, false, true, rim, lip);
        corner(g, W, H, true, true, rim, lip);

        // 5. Glow: edge lines, the arrow marks and the top-edge sweep.
        if (active > 0.001f && hovered) {
            int glow = (Math.round(255 * active) << 24) | 0x65ECFF;
            Draw.fill(g, 22, 2, W - 22, 4, glow);
            Draw.fill(g, 22, H - 5, W - 22, H - 3, glow);
            Draw.fill(g, 3, 22, 5, H - 22, glow);
            Draw.fill(g, W - 5, 22, W - 3, H - 22, glow);
            for (int k = 0; k < 3; k++) {
                // Three 3×3 steps per mark, stepping down and to the right from y = 28 and up and
                // to the right from y = 41, forming a right-pointing chevron near the right edge.
                Draw.fill(g, W - 24 + k * 3, 28 + k * 3, W - 21 + k * 3, 31 + k * 3, glow);
                Draw.fill(g, W - 24 + k * 3, 41 - k * 3, W - 21 + k * 3, 44 - k * 3, glow);
            }
            // A negative value means no sweep is running; otherwise the value is taken as the
            // sweep progress.
            float t = Motion.sweep(3000L, 1100L, 0L);
            if (t >= 0) {
                // The 48-unit highlight travels from x = 24 to W - 72 as the progress goes 0 to 1,
                // for example from 24 to 362 with the 434 design width.
                float px = 24 + (W - 96) * t;
                Draw.hGradient(
                        g, px, 2, px + 24, 4, 0x00FFFFFF, 0xEFFFFFFF);
                Draw.hGradient(
                        g, px + 24, 2, px + 48, 4, 0xEFFFFFFF, 0x00FFFFFF);
            }
        }

        // 6. Pressed: dark wash over the face and a dark top edge.
        if (pressed) {
            Draw.fill(g, 6, 6, W - 6, H - 6, 0x35000000);
            Draw.fill(g, 7, 7, W - 7, 10, 0xFF020711);
        }
        g.pose().popPose();
    }

    /** One chip corner, mirrored per quadrant: a band-colored L, the
     *  frame-colored L and square, and a highlight dot. */
    private static void corner(
            GuiGraphics g,
            float cx,
            float cy,
            boolean right,
            boolean bot,
            int frame,
            int band) {
        // Outer band.
        cornerRect(g, cx, cy, right, bot, 0, 0, 19, 5, band);
        cornerRect(g, cx, cy, right, bot, 0, 0, 5, 19, band);
        // Inner frame arms.
        cornerRect(g, cx, cy, right, bot, 2, 2, 17, 4, frame);
        // This vertical arm starts at dy 4 rather than 2 so it does not overlap the horizontal
        // arm, which already covers rows 2 to 4.
        cornerRect(g, cx, cy, right, bot, 2, 4, 4, 17, frame);
        // Square with a highlight dot.
        cornerRect(g, cx, cy, right, bot, 6, 6, 10, 10, frame);
        cornerRect(g, cx, cy, right, bot, 7, 7, 9, 9, 0xFFFFF2BC);
    }

    /**
     * Interpolates each RGB channel separately and always returns full alpha, dropping the alpha
     * of both inputs; t = 0 gives a and t = 1 gives b.
     */
    private static int mix(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int gr = Math.round(((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = Math.round((a & 255) * (1 - t) + (b & 255) * t);
        return 0xFF000000 | (r << 16) | (gr << 8) | bl;
    }
}
