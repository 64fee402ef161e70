package com.chad.tensuragui.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The shell around the actual menu: the dim veil, the panel, its frame and the
 * title bar.
 */
public final class SystemWindowSkin {

    private SystemWindowSkin() {
    }

    private static int color(int rgb, float alpha) {
        // Alpha is clamped, turned into a byte and placed in the top 8 bits; any alpha bits
        // already in rgb are dropped.
        return Math.round(Math.clamp(alpha, 0f, 1f) * 255) << 24 | (rgb & 0xFFFFFF);
    }

    /** The dim veil behind the panel. */
    public static void veil(GuiGraphics g, int sw, int sh, SystemWindowMotion m) {
        Draw.fill(g, 0, 0, sw, sh, color(0x020A18, m.veil()));
    }

    /**
     * Window interior #020A18 @0.96, drawn as a fan of faces from the panel centre
     * to its cut-corner outline. Nothing is drawn while the panel has no height.
     */
    public static void pane(GuiGraphics g, SystemWindowMotion m) {
        if (m.opacity() <= 0f) return;
        SystemWindowMotion.Window w = m.window();
        float[][] o = w.outline();
        // The fan is centred on the panel's middle. The outline is convex, so every triangle stays
        // inside it.
        float cx = w.x() + w.w() / 2, cy = w.y() + w.h() / 2;
        ArrayList<float[]> fan = new ArrayList<>();
        for (int i = 1; i < o.length; i++) {
            fan.add(new float[]{cx, cy, o[i - 1][0], o[i - 1][1], o[i][0], o[i][1],
                    o[i][0], o[i][1], Float.intBitsToFloat(color(0x020A18, 0.96f))});
        }
        SceneFx.faces(g, fan);
    }

    /**
     * Title bar — height 24, bg #102C48 → #0B141D, 0.5px #536579 @0.42 underline,
     * caption #A9B7CC fading in with the caption clock.
     */
    public static void bar(GuiGraphics g, SystemWindowMotion m, String text) {
        float x = SystemWindowMotion.X, y = SystemWindowMotion.Y, w = SystemWindowMotion.W;
        float reveal = m.caption();
        // Inset by the panel's cut corners so the bar stays inside the angled outline.
        float cut = SystemWindowMotion.CUT;
        // The bar uses the fixed Y and does not follow the animated window height.
        Draw.vGradient(g, x + cut, y + 1, x + w - cut, y + SystemWindowMotion.BAR,
                color(0x102C48, 0.78f), color(0x0B141D, 0.94f));
        Draw.smoothLineGeom(g, x + cut, y + SystemWindowMotion.BAR,
                x + w - cut, y + SystemWindowMotion.BAR, 0.5f, color(0x536579, 0.42f));
        // Flushes the batched line geometry before the text is drawn.
        Draw.endGeom(g);

        if (reveal > 0.003f) {
            AbyssType.label(g, text,
                    x + 14, y + 8,
                    300, 6.5f, 0.11f, color(0xA9B7CC, reveal));
        }
    }

    /** Glow line: concentric strokes fading toward the edge like emitted light. */
    private static void glow(GuiGraphics g, float x1, float y1, float x2, float y2,
                             int rgb, float a) {
        if (a <= 0.002f) return;
        Draw.smoothLineGeom(g, x1, y1, x2, y2, 4.2f, color(rgb, a * 0.08f));
        // The three strokes run from wide and faint to narrow and strong, at 0.08, 0.20 and 0.85
        // of a.
        Draw.smoothLineGeom(g, x1, y1, x2, y2, 1.8199999f, color(rgb, a * 0.20f));
        Draw.smoothLineGeom(g, x1, y1, x2, y2, 0.7f, color(rgb, a * 0.85f));
    }

    /**
     * The panel's edge: cut corners (#63D8FF @0.45), the sweeping horizontal rules on
     * the top and bottom edges, the one-shot lock flash and the centre diamond.
     */
    public static void frame(GuiGraphics g, SystemWindowMotion m) {
        SystemWindowMotion.Window w = m.window();
        if (m.opacity() > 0f && m.edge() > 0.003f) {
            float[][] o = w.outline();
            int col = 0x63D8FF;
            for (int i = 1; i < o.length; i++) {
                Draw.smoothLineGeom(g, o[i - 1][0], o[i - 1][1], o[i][0], o[i][1],
                        0.65f, color(col, m.edge() * 0.45f));
            }
        }

        // Rules sweep outward from the centre, up to 390px each side.
        float reach = 390f * m.reach(), line = m.line() * 0.8f;
        float left = SystemWindowMotion.MID_X - reach, right = SystemWindowMotion.MID_X + reach;
        float top = w.y(), bot = w.y() + w.h();
        if (reach > 0.2f) {
            // When opening, the top rule also waits for the 0.02 to 0.08 fade-in; the bottom rule
            // does not.
            glow(g, left, top, right, top, 0x63D8FF,
                    line * (m.closingPhase() ? 1f : m.fade(0.02f, 0.08f)));
            // The bottom rule is skipped while the panel is under 1px tall, because it would sit
            // on top of the top rule.
            if (w.h() > 1f) {
                glow(g, left, bot, right, bot, 0x63D8FF, line);
            }
        }

        // The one-shot lock flash, in a paler hue.
        float lock = m.lock();
        if (lock > 0f) {
            // Half a pixel inside the top and bottom edges.
            for (float ly : new float[]{top + 0.5f, bot - 0.5f}) {
                glow(g, SystemWindowMotion.MID_X - 34, ly, SystemWindowMotion.MID_X + 34, ly,
                        0xD8F6FF, lock * 0.8f);
            }
        }
        // Flushes all the strokes queued above in one batch.
        Draw.endGeom(g);

        // Solid diamond #D8F6FF with a soft halo via Glow.
        float d = m.diamond();
        if (d > 0.003f) {
            float s = 3.4f;
            Glow.CYAN.draw(g, SystemWindowMotion.MID_X, SystemWindowMotion.MID_Y, s * 4, d * 0.35f);
            float cx = SystemWindowMotion.MID_X, cy = SystemWindowMotion.MID_Y;
            // The diamond is 0.62 times as wide as it is tall; its four vertices are listed
            // clockwise starting at the top.
            SceneFx.faces(g, List.of(new float[]{cx, cy - s, cx + s * 0.62f, cy, cx, cy + s,
                    cx - s * 0.62f, cy, Float.intBitsToFloat(color(0xD8F6FF, d))}));
        }
    }
}
