package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * The codex tutorial: an ordered tour of pointed notes that COVERS the screen
 * with a dim, punches a lit HOLE over the part being explained, and glides a
 * framed card to it.
 *
 * <p>It is a tiny state machine ({@link #start} / {@link #mouseClicked} /
 * {@link #keyPressed} / {@link #render}) and never owns a screen of its own.
 * Every transition animates. The dim is four slabs around the hole plus
 * corner wedges that bevel it.
 */
public final class CoachMarks {

    private static final int DIM = 0xD0020711;
    private static final long FADE_MS = 220;
    private static final long GLIDE_MS = 300;
    private static final long CLOSE_MS = 180;
    private static final float PAD = 4;            // hole breathing room
    private static final float CUT = 5;
    private static final float GAP = 12;           // hole-to-card gap
    private static final float EDGE = 8;           // card keep-in margin
    /** The overlay's z offset, above the page's own controls. */
    public static final float OVER_Z = 800;

    /** One note on the tour. {@code target} resolves the part to point at at
     * render time; a null or empty rect makes the step a centered note
     * without a hole. */
    public record Step(Supplier<Rect> target, String title, String body) {}

    /** Button and progress texts. */
    public record Labels(String next, String back, String finish, String skip,
                         BiFunction<Integer, Integer, String> progress) {}

    private List<Step> steps = List.of();
    private Labels labels = new Labels("Next", "Back", "Finish", "Skip",
            (i, n) -> "STEP " + i + " OF " + n);
    private @Nullable Consumer<Boolean> done;
    private int index = -1;
    private long openedAt, stepAt, closedAt = Long.MIN_VALUE;
    // Tweened hole + card (x,y,w,h) and their shown-from values.
    private @Nullable float[] holeNow, cardNow, holeFrom, cardFrom;
    // Measured card content for the current step (rebuilt when size changes).
    private String wrapKey = "";
    private List<String> lines = List.of();
    private Rect nextR = Rect.EMPTY, backR = Rect.EMPTY, skipR = Rect.EMPTY;

    // ---- lifecycle ------------------------------------------------------

    /** Begin a tour. {@code onDone} receives false when the tour walked off
     * its last step and true when it was skipped or escaped. */
    public void start(List<Step> list, Labels lbls, @Nullable Consumer<Boolean> onDone) {
        // An empty tour never starts: the state stays inactive and onDone is never called.
        if (list.isEmpty()) {
            return;
        }
        // The steps are copied so later changes to the caller's list cannot move the index out of
        // range.
        this.steps = List.copyOf(list);
        this.labels = lbls;
        this.done = onDone;
        this.index = 0;
        // Both timers restart so the dim fades in and the first step does not glide.
        this.openedAt = this.stepAt = Motion.now();
        this.closedAt = Long.MIN_VALUE;
        this.holeFrom = this.cardFrom = null;    // step one opens, doesn't glide in
        this.holeNow = this.cardNow = null;
        this.wrapKey = "";
    }

    public boolean active() {
        return index >= 0;
    }

    public boolean visible() {
        // After end(), the overlay stays visible for CLOSE_MS so the dim can fade. Reduced motion
        // skips this because end() leaves closedAt unset.
        return active() || closedAt != Long.MIN_VALUE && Motion.now() - closedAt < CLOSE_MS;
    }

    /** Finish or abandon the tour. The flag says which: false = walked off the
     * end, true = escaped or skipped away. */
    public void end(boolean skipped) {
        if (!active()) {
            return;
        }
        index = -1;
        // The callback is cleared before it runs, so a callback that starts a new tour or calls
        // end() again cannot fire it twice.
        closedAt = Motion.reduced() ? Long.MIN_VALUE : Motion.now();
        Consumer<Boolean> d = done;
        done = null;
        if (d != null) {
            d.accept(skipped);
        }
    }

    /**
     * Stepping back from the first step does nothing. Stepping past the last step ends the tour as
     * finished, not skipped.
     */
    private void go(int to) {
        if (to < 0) {
            return;
        }
        if (to >= steps.size()) {
            end(false);
            return;
        }
        // The current tweened shapes become the glide origin, so an interrupted glide continues
        // from where it is shown.
        holeFrom = holeNow;
        cardFrom = cardNow;
        index = to;
        stepAt = Motion.now();
    }

    // ---- input ----------------------------------------------------------

    public boolean mouseClicked(double mx, double my, int button) {
        if (!active()) {
            return false;
        }
        if (button == 0) {
            if (nextR.contains(mx, my)) {
                go(index + 1);
            } else if (backR.contains(mx, my)) {
                go(index - 1);
            } else if (skipR.contains(mx, my)) {
                end(true);
            }
        }
        // Every click is consumed while the tour is active, including clicks outside the buttons,
        // so the page below never reacts.
        return true; // the whole page is under the dim
    }

    public boolean keyPressed(int key) {
        if (!active()) {
            return false;
        }
        switch (key) {
            case InputConstants.KEY_ESCAPE -> end(true);
            case InputConstants.KEY_RIGHT, InputConstants.KEY_RETURN,
                 InputConstants.KEY_NUMPADENTER, InputConstants.KEY_SPACE -> go(index + 1);
            case InputConstants.KEY_LEFT, InputConstants.KEY_BACKSPACE -> go(index - 1);
            default -> {}
        }
        // Every key is swallowed while the tour is active, including unbound keys.
        return true;
    }

    // ---- render ---------------------------------------------------------

    public void render(GuiGraphics g, int w, int h, int mx, int my) {
        if (!visible()) {
            return;
        }
        // Lift the whole overlay up the z-axis so it paints above the page's
        // own widgets.
        g.pose().pushPose();
        g.pose().translate(0, 0, OVER_Z);
        try {
            draw(g, w, h, mx, my);
        } finally {
            g.pose().popPose();
        }
    }

    private void draw(GuiGraphics g, int w, int h, int mx, int my) {
        long now = Motion.now();
        if (!active()) {
            // Closing: fade the dim + hole out in place, then release.
            if (visible() && holeNow != null) {
                float keep = 1f - Motion.clamp01((now - closedAt) / (float) CLOSE_MS);
                dim(g, w, h, holeNow, keep);
                Draw.endGeom(g);
            }
            return;
        }
        float open = Motion.out(Motion.progress(openedAt, FADE_MS));
        float glide = Motion.out(Motion.progress(stepAt, GLIDE_MS));
        Step step = steps.get(index);
        Rect t = step.target().get();
        // The target is re-resolved every frame, so a moving or vanishing part is followed. A
        // missing target gives a centered card with a full dim.
        float[] target = t != null && !t.isEmpty() ? clampHole(t, w, h) : null;
        // The hole only glides when both the old and new steps have a target. Otherwise it snaps.
        float[] hole = target != null && holeFrom != null ? lerp(holeFrom, target, glide) : target;

        // Measure the card: height from the wrapped body plus fixed rows.
        boolean big = h >= 400;
        // The card width is the screen minus 16, bounded to 170..210, or 170..260 on screens at
        // least 400 tall. The floor of 170 wins even on very narrow screens.
        float cardW = Math.max(170, Math.min(big ? 260 : 210, w - 16));
        float pad = big ? 10 : 7;
        int line = big ? 13 : 10;
        wrap(step.body(), (int) (cardW - pad * 2));
        int controlH = big ? 18 : 14;
        // The height stacks pad, progress row, gaps, title, body lines, gap, controls and pad. For
        // example, small size with 3 lines gives 7+8+4+13+5+30+9+14+7 = 97.
        float cardH = pad + 8 + 4 + 13 + 5 + lines.size() * line + 9 + controlH + pad;
        float[] card = place(target, cardW, cardH, w, h);
        // Only x and y come from place(). Its third value is the side index, not a width.
        float[] card0 = new float[]{card[0], card[1], cardW, cardH};
        float[] toCard = cardFrom != null ? lerp(cardFrom, card0, glide) : card0;
        holeNow = hole;
        cardNow = toCard;

        // ---- the dim + the rim around the hole ----
        dim(g, w, h, hole, open);
        if (hole != null) {
            // A pulsing three-layer rim marks the hole.
            float pulse = Motion.reduced() ? 1f : Motion.pulse(1800, 0.70f, 1f);
            float cx = hole[0], cy = hole[1], cw = hole[2], ch = hole[3];
            AstralSkin.rim(g, cx - 3, cy - 3, cw + 6, ch + 6, 7, 4, Palette.alpha(0x2254DBF4, open * pulse));
            AstralSkin.rim(g, cx - 1.5f, cy - 1.5f, cw + 3, ch + 3, 6, 2, Palette.alpha(0x4454DBF4, open * pulse));
            AstralSkin.rim(g, cx, cy, cw, ch, CUT, 1.2f, Palette.alpha(0xFF9BF5FF, open * (0.75f + 0.25f * pulse)));
        }
        Draw.endGeom(g);

        drawCard(g, toCard, card, hole, open, pad, line, controlH, mx, my);
    }

    /** The target rect grown by PAD and kept one pixel inside the screen,
     * as (x, y, w, h). */
    private static float[] clampHole(Rect r, int w, int h) {
        float x0 = Math.max(1, r.x() - PAD);
        float y0 = Math.max(1, r.y() - PAD);
        float x1 = Math.min(w - 1, r.right() + PAD);
        float y1 = Math.min(h - 1, r.bottom() + PAD);
        return new float[]{x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0)};
    }

    private static float[] lerp(float[] from, float[] to, float t) {
        float[] out = new float[4];
        for (int i = 0; i < 4; i++) {
            out[i] = Motion.lerp(from[i], to[i], t);
        }
        return out;
    }

    /** Dim geometry as flat slabs + corner wedges. */
    private static void dim(GuiGraphics g, int w, int h, @Nullable float[] hole, float open) {
        int col = Palette.alpha(DIM, open);
        if (hole == null) {
            GuiShapes.rect(g, 0, 0, w, h, col);
            return;
        }
        float hl = hole[0], ht = hole[1], hr = hole[0] + hole[2], hb = hole[1] + hole[3];
        // The top and bottom bands span the full width. The side slabs fill only the hole's
        // height, so no area is dimmed twice.
        GuiShapes.rect(g, 0, 0, w, ht, col);         // top band
        GuiShapes.rect(g, 0, hb, w, h, col);         // bottom band
        GuiShapes.rect(g, 0, ht, hl, hb, col);       // left
        GuiShapes.rect(g, hr, ht, w, hb, col);       // right
        // The bevel is capped at half the hole's shorter side so opposite wedges never overlap.
        float c = Math.min(CUT, Math.min(hole[2], hole[3]) / 2f);
        tri(g, hl, ht, hl, ht + c, hl + c, ht, col);          // NW wedge
        tri(g, hr, ht, hr - c, ht, hr, ht + c, col);          // NE
        tri(g, hl, hb, hl + c, hb, hl, hb - c, col);          // SW
        tri(g, hr, hb, hr, hb - c, hr - c, hb, col);          // SE
    }

    private static void tri(GuiGraphics g, float x1, float y1, float x2, float y2,
                            float x3, float y3, int argb) {
        // Winding-independent fill: order the corners by cross product so a
        // triangle never culls by accident. The last corner repeats to fill
        // a quad.
        if ((x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1) > 0) {
            float tx = x2; x2 = x3; x3 = tx;
            float ty = y2; y2 = y3; y3 = ty;
        }
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer buf = GuiShapes.buffer(g);
        buf.addVertex(pose, x1, y1, 0).setColor(argb);
        buf.addVertex(pose, x2, y2, 0).setColor(argb);
        buf.addVertex(pose, x3, y3, 0).setColor(argb);
        // The repeated vertex turns the triangle into a degenerate quad for a quad-based buffer.
        buf.addVertex(pose, x3, y3, 0).setColor(argb);
    }

    /** Place the card against the hole: prefer the side with the most room
     * (right, left, below, above); with no room on any side fall back to a
     * spot by the hole, horizontally centered on it. Returns (x, y, side),
     * side -1 when the card points at nothing. */
    private static float[] place(@Nullable float[] hole, float cw, float ch, int sw, int sh) {
        if (hole == null) {
            return new float[]{(sw - cw) / 2f, (sh - ch) / 2f, -1};
        }
        float hl = hole[0], ht = hole[1], hr = hl + hole[2], hb = ht + hole[3];
        // Each room value is the space left after the card, the gap and the edge margin on that
        // side. A negative value means the card does not fit there.
        float[] rooms = {sw - EDGE - hr - GAP - cw, hl - GAP - EDGE - cw,          // right, left
                sh - EDGE - hb - GAP - ch, ht - GAP - EDGE - ch};                   // below, above
        int best = -1;
        float bestRoom = -1;
        for (int i = 0; i < 4; i++) {
            if (rooms[i] < 0) {
                continue; // doesn't fit at all
            }
            // Room is divided by the card dimension along that side, so horizontal and vertical
            // slack compare fairly. Ties keep the earlier side in the order right, left, below,
            // above.
            float per = i < 2 ? rooms[i] / cw : rooms[i] / ch; // width-led vs height-led, normalized
            if (per > bestRoom) {
                bestRoom = per;
                best = i;
            }
        }
        float cy = (ht + hb) / 2f, cx = (hl + hr) / 2f;
        if (best < 0) {
            // No side room: tuck the card against the hole, clamped on screen.
            float x = clamp(cx - cw / 2f, EDGE, sw - EDGE - cw);
            // The fallback picks the half of the screen with more space. The result is then
            // clamped, so the card may overlap the hole.
            boolean moreAbove = sh - hb < ht;
            float y = moreAbove ? Math.max(EDGE, ht + GAP) : Math.min(sh - EDGE - ch, hb - GAP - ch);
            return new float[]{x, clamp(y, EDGE, sh - EDGE - ch), -1};
        }
        return switch (best) {
            case 0 -> new float[]{hr + GAP, clamp(cy - ch / 2f, EDGE, sh - EDGE - ch), 0};
            case 1 -> new float[]{hl - GAP - cw, clamp(cy - ch / 2f, EDGE, sh - EDGE - ch), 1};
            case 2 -> new float[]{clamp(cx - cw / 2f, EDGE, sw - EDGE - cw), hb + GAP, 2};
            default -> new float[]{clamp(cx - cw / 2f, EDGE, sw - EDGE - cw), ht - GAP - ch, 3};
        };
    }

    private static float clamp(float v, float lo, float hi) {
        // When hi is below lo, the result is lo, which favors the top or left edge on cramped
        // screens.
        return Math.max(lo, Math.min(Math.max(lo, hi), v)); // hi<lo degrades to lo
    }

    // ---- content --------------------------------------------------------

    /** Word-wraps the step body; cached per step and width. */
    private void wrap(String body, int width) {
        // The cache key is the step index and width, not the text, so it assumes a step's body
        // never changes while shown.
        String key = index + "|" + width;
        if (key.equals(wrapKey)) {
            return;
        }
        wrapKey = key;
        List<String> out = new ArrayList<>();
        // The -1 limit keeps trailing empty paragraphs as blank lines.
        for (String para : body.split("\n", -1)) {
            String cur = "";
            for (String word : para.split(" ")) {
                String trial = cur.isEmpty() ? word : cur + " " + word;
                // A single word wider than the line is never broken and is allowed to overflow.
                if (!cur.isEmpty() && TextStyles.width(trial) - 1 > width) {
                    out.add(cur);
                    cur = word;
                } else {
                    cur = trial;
                }
            }
            out.add(cur);
        }
        lines = out;
    }

    private void drawCard(GuiGraphics g, float[] card, float[] placed, @Nullable float[] hole,
                          float open, float pad, int line, int controlH, int mx, int my) {
        float cx = card[0], cy = card[1], cw = card[2], ch = card[3];
        int side = (int) placed[2];
        // Pointer nub toward the hole.
        if (hole != null && side >= 0) {
            float s = 6;
            int col = Palette.alpha(0xFF54DBF4, open);
            if (side < 2) {
                // The nub stays at least 10px from the card's corners, even if the hole's center
                // lies beyond them.
                float ty = clamp(hole[1] + hole[3] / 2f, cy + 10, cy + ch - 10);
                float ax = side == 0 ? cx : cx + cw;
                float dir = side == 0 ? -1 : 1;
                tri(g, ax + dir * s, ty, ax, ty - s, ax, ty + s, col);
            } else {
                float tx = clamp(hole[0] + hole[2] / 2f, cx + 10, cx + cw - 10);
                float ay = side == 2 ? cy : cy + ch;
                float dir = side == 2 ? -1 : 1;
                tri(g, tx, ay + dir * s, tx + s, ay, tx - s, ay, col);
            }
        }
        // The card frame.
        AstralSkin.frame(g, cx, cy, cw, ch, 0f, true);
        Draw.endGeom(g);

        // ---- content ----
        int total = steps.size();
        float x = cx + pad, y = cy + pad;
        TextStyles.mini(g, labels.progress().apply(index + 1, total), x, y,
                Palette.alpha(0xFFFFDF76, open));
        // Skip link at the top right of the card.
        String skip = labels.skip().toUpperCase(Locale.ROOT);
        int skipW = TextStyles.miniWidth(skip);
        float skipX = cx + cw - pad - skipW;
        // The skip hit area is set during drawing, so clicks test the layout of the previous
        // frame.
        skipR = new Rect(Math.round(skipX) - 3, Math.round(y) - 3, skipW + 6, 13);
        TextStyles.mini(g, skip, skipX, y,
                skipR.contains(mx, my) ? 0xFFEFE6CF : Palette.muted());
        y += 12;
        // Title, then the wrapped body.
        TextStyles.draw(g, TextStyles.headingText(st().title(), 12), x,
                TextStyles.centerY(TextStyles.headingFont(12), y, 13), Palette.alpha(0xFFFFDF76, open), false);
        y += 18;
        for (String l : lines) {
            TextStyles.draw(g, l, x, TextStyles.centerY(y, line), 0xFFEFE6CF, false);
            y += line;
        }
        // ---- controls: progress dots + Next/Back on one row ----
        float controlY = cy + ch - pad - controlH;
        float dx = x;
        for (int i = 0; i < total; i++) {
            GuiShapes.rect(g, dx, controlY + controlH / 2f - 1.5f, dx + 3, controlY + controlH / 2f + 1.5f,
                    Palette.alpha(i == index ? 0xFFFFDF76 : i < index ? 0xFF54DBF4 : 0xFF2A4A60, open));
            dx += 6;
        }
        // Next (or Finish) on the right, Back beside it from the second step on.
        String next = index == total - 1 ? labels.finish() : labels.next();
        int nw = Math.max(48, TextStyles.width(next) + 18);
        float bx = cx + cw - pad - nw;
        nextR = new Rect(Math.round(bx), Math.round(controlY), nw, controlH);
        button(g, nextR, next, true, nextR.contains(mx, my));
        if (index > 0) {
            int bw = Math.max(44, TextStyles.width(labels.back()) + 16);
            backR = new Rect(Math.round(bx - 6 - bw), Math.round(controlY), bw, controlH);
            button(g, backR, labels.back(), false, backR.contains(mx, my));
        } else {
            // Back is disabled on the first step by clearing its hit area.
            backR = Rect.EMPTY;
        }
    }

    private Step st() {
        return steps.get(index);
    }

    private static void button(GuiGraphics g, Rect r, String text, boolean primary, boolean hover) {
        AstralSkin.control(g, r.x(), r.y(), r.w(), r.h(), primary, hover, true);
        TextStyles.draw(g, text, r.x() + Math.round((r.w() - (TextStyles.width(text) - 1)) / 2f),
                TextStyles.centerY(r.y(), r.h()), primary ? 0xFF2A1A04 : 0xFFEFE6CF, !primary);
    }

}
