/*
 * Draws a hosting screen's menu as a fullscreen animated scene, laid out in a 1280x720 design
 * space that is scaled and centred into the GUI. A screen calls begin each frame. backdrop then
 * does the layout, resets the selection whenever the host's opening time changes, and eases the
 * highlighted row and the ring marker toward the hovered row. It feeds the shared SummonFx.Scene,
 * draws it, and writes the header, row labels, counts and the sage's line. All state is static, so
 * rowBox, voice and rowAt read the row, seconds, unit and offsets that the last backdrop call left
 * behind.
 */
package com.chad.tensuragui.client.compat.greatsage;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.SummonFx;
import com.chad.tensuragui.client.ui.TrackedText;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.widget.SageLine;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.GameNarrator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Draws Great Sage's main menu as an animated scene.
 *
 * <p>The sections and their counts come from {@link GreatSageData}.
 */
public final class GreatSageMenu {

    /** Implemented by screens that can host the menu scene. */
    public interface Host {
        /**
         * Eased through SummonFx.smooth; above zero it shrinks the scene toward the top-left
         * corner and fades the text.
         */
        float tensura$travel();
        /**
         * Zero means the main menu is the destination; hover selection and onMain depend on it.
         */
        float tensura$travelTarget();
        /**
         * Compared with stateOf each frame, so a new value starts a fresh opening with the first
         * row selected.
         */
        long tensura$openedAt();
        /**
         * Zero while open; otherwise the close fade runs for 420 ms from this time.
         */
        long tensura$closingAt();
    }

    /** The section ids, one row each. */
    private static final String[] IDS = GreatSageData.sections();

    /**
     * Core centre and the core and ring radii, in design units.
     */
    private static final float CX = 865f, CY = 352f, CORE = 150f, RING = 262f;

    private static final float LEFT = 112f;
    /**
     * More than five sections start the rows higher and pack them tighter, so six rows span 282 to
     * 502 instead of running past the core.
     */
    private static final float ROW = IDS.length > 5 ? 282f : 300f;
    private static final float STEP = IDS.length > 5 ? 44f : 58f;
    /**
     * Design x of the beam's end, and the right edge (less 18) where counts are right-aligned.
     */
    private static final float BEAM = 542f;

    /**
     * Seconds of opening time before the sage's line starts.
     */
    private static final float SPEAK = 1.95f;
    /**
     * Letters drawn for the scrambled tail in decode.
     */
    private static final String SCRAMBLE = "ABCDEFGHIKLMNOPRSTUVXYZ";

    private GreatSageMenu() {
    }

    public static boolean enabled() {
        return InterfaceClientConfig.enabled() && SummonFx.ready();
    }

    private static final SummonFx.Scene SCENE = new SummonFx.Scene();
    private static final SageLine LINE = new SageLine();
    private static final float[] CHOSEN = new float[IDS.length];
    private static final String[] COUNTS = new String[IDS.length];

    private static @Nullable Screen screen;
    private static boolean drawing;
    /**
     * Opening time of the host whose state is loaded; MIN_VALUE forces a reset on the first frame.
     */
    private static long stateOf = Long.MIN_VALUE;
    /**
     * skipped is extra milliseconds added to the opening age by skip; countsAt throttles count
     * refreshes.
     */
    private static long lastFrame, countsAt, skipped;
    private static int row;
    /**
     * unit, ox and oy map design space to GUI space and are set by layout; seconds is the last
     * animation time, used by rowAt and rowBox.
     */
    private static float marker, seconds, words, unit = 1f, ox, oy;
    private static String spoken = "";
    private static @Nullable String voice;
    private static long voiceAt;
    /**
     * -1 pins the answer to no row.
     */
    private static int voiceRow = -1;

    /** Starts a frame; the scene draws only if {@code owner} hosts it. */
    public static void begin(Screen owner) {
        screen = owner;
        // Drawing needs both the config and a Host owner, so other screens fall back to their own
        // rendering.
        drawing = enabled() && owner instanceof Host;
    }

    public static void end() {
        drawing = false;
    }

    public static boolean drawing() {
        return drawing;
    }

    public static boolean onMain() {
        return screen instanceof Host host && host.tensura$travelTarget() == 0f;
    }

    /** Fast-forwards the opening animation to its end. */
    public static void skip(Screen owner) {
        if (!enabled() || !(owner instanceof Host host) || Motion.reduced()) {
            return;
        }
        // Age includes earlier skips, and skipped grows just enough to reach 2600 ms. At 1000 ms
        // it grows by 1600, and later calls add nothing.
        long age = Util.getMillis() - host.tensura$openedAt() + skipped;
        if (age < 2600) {
            skipped += 2600 - age;
        }
    }

    /** Shows a Great Sage answer in place of the current row's description. */
    public static void voice(String question) {
        long now = Util.getMillis();
        // A new or stale answer is pinned to the row selected now.
        if (!question.equals(voice) || now - voiceAt > 400) {
            voiceRow = row;
        }
        voice = question;
        // Each call refreshes the time; speak shows the answer only while calls keep arriving
        // within 150 ms.
        voiceAt = now;
    }

    /**
     * Where {@code id}'s row sits, in the same scaled space {@code mouseClicked}
     * receives. Reported only once the writing has formed, so an early click
     * cannot choose a row the player has not yet seen.
     */
    public static float[] rowBox(Screen owner, int id) {
        // An off-screen zero-size box means no hit: while closing, before the row's line has
        // formed, or for an id outside the rows.
        if (!(owner instanceof Host host) || host.tensura$closingAt() != 0L
                || SummonFx.rowLine(seconds, id) <= 0f || id < 0 || id >= IDS.length) {
            return new float[]{-9999f, -9999f, 0f, 0f};
        }
        layout();
        // The box is centred on the row's baseline, and its width (RING + 178 = 440) matches
        // rowAt's horizontal band.
        float y = ROW + id * STEP - STEP / 2f;
        return new float[]{ox + (LEFT - 12f) * unit, oy + y * unit, (RING + 178f) * unit, STEP * unit};
    }

    private static void layout() {
        float w = Ui.guiWidth(), h = Ui.guiHeight();
        // Fits 1280x720 inside the GUI. A 640x480 GUI gives unit 0.5, ox 0 and oy (480 - 360) / 2
        // = 60.
        unit = Math.min(w / 1280f, h / 720f);
        ox = (w - 1280f * unit) / 2f;
        oy = (h - 720f * unit) / 2f;
    }

    /** Draws the scene fullscreen. Returns {@code false} to decline. */
    public static boolean backdrop(GuiGraphics g, float ageMs) {
        if (!drawing || !(screen instanceof Host host)) {
            return false;
        }
        layout();
        long now = Util.getMillis();

        if (stateOf != host.tensura$openedAt()) {
            stateOf = host.tensura$openedAt();
            Arrays.fill(CHOSEN, 0f);
            // A fresh opening starts fully on the first row, and the marker jumps there without
            // easing.
            CHOSEN[0] = 1f;
            row = 0;
            marker = markerOf(0);
            lastFrame = 0;
            skipped = 0;
            spoken = "";
            voice = null;
            voiceRow = -1;
            countsAt = 0;
        }
        // The first frame assumes 16 ms, and long stalls are capped at 0.1 s so easing cannot
        // overshoot.
        float dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;

        boolean reduced = Motion.reduced();
        // Reduced motion jumps to 99 s, so every timed reveal is already complete.
        float age = reduced ? 99f : (ageMs + skipped) / 1000f;

        long closing = host.tensura$closingAt();
        // Runs 0 to 1 over the 420 ms after the host starts closing.
        float close = closing == 0 ? 0f : Motion.clamp01((now - closing) / 420f);
        float travel = SummonFx.smooth(host.tensura$travel(), 0f, 1f);
        boolean atHome = host.tensura$travelTarget() == 0f;

        // While closing, animation time is capped at 1.5 s and scaled back toward zero, so the
        // opening plays in reverse.
        float seen = close > 0f && !reduced ? Math.min(age, 1.5f) * (1f - SummonFx.inOut(close)) : age;
        seconds = seen;
        // Text fades over the first 30% of the close, or over all of it with reduced motion; words
        // also fades over the first 40% of travel.
        float shown = close > 0f ? 1f - SummonFx.smooth(close, 0f, reduced ? 1f : 0.3f) : 1f;
        words = shown * (1f - SummonFx.smooth(travel, 0f, 0.4f));

        SummonFx.Scene s = SCENE;
        float sw = Ui.guiWidth(), sh = Ui.guiHeight();
        s.cx = CX;
        s.cy = CY;
        s.restRadius = CORE;
        s.ringRadius = RING;
        s.homeX = CX;
        s.homeY = CY;
        // The scene's own clock starts 3 s in, so it is already settled when the opening finishes.
        s.seconds = reduced ? 4f : 3f + (now - host.tensura$openedAt()) / 1000f;

        // The screen corners are found in design space. reach is the core's distance to the
        // farthest corner, plus 10, so the opening covers the whole screen at any aspect ratio.
        float vx1 = -ox / unit, vy1 = -oy / unit;
        float vx2 = (sw - ox) / unit, vy2 = (sh - oy) / unit;
        float reach = (float) Math.max(
                Math.max(Math.hypot(CX - vx1, CY - vy1), Math.hypot(vx2 - CX, CY - vy1)),
                Math.max(Math.hypot(CX - vx1, vy2 - CY), Math.hypot(vx2 - CX, vy2 - CY)));
        SummonFx.open(s, seen, reach + 10f);

        // Closing fades marks and dust and turns off the wave and flashes.
        if (close > 0f) {
            s.marks = 1f - SummonFx.smooth(close, 0f, 0.25f);
            s.dust = 1f - SummonFx.smooth(close, 0f, 0.4f);
            s.wave = -1f;
            s.flash = 0f;
            s.ringFlash = 0f;
        }

        // Travel moves the core toward a point 11.5% of the shorter screen side in from the
        // top-left. It shrinks the core to a rest radius of 7% of that side and scales radius and
        // ring by the same factor.
        if (travel > 0f) {
            float fit = Math.min(sw, sh);
            float restGui = fit * 0.07f / unit;
            float scale = Motion.lerp(CORE, restGui, travel) / CORE;
            s.cx = Motion.lerp(CX, (fit * 0.115f - ox) / unit, travel);
            s.cy = Motion.lerp(CY, (fit * 0.115f - oy) / unit, travel);
            s.restRadius = CORE * scale;
            s.radius *= scale;
            s.ringRadius = RING * scale;
            // Ring symbols and marks fade out between 5% and 70% of travel.
            float symbols = 1f - SummonFx.smooth(travel, 0.05f, 0.7f);
            s.ring *= symbols;
            s.marks *= symbols;
        }

        // Hovering selects only on the main menu, when not closing, and under half travel. Moving
        // off the rows keeps the last selection.
        if (atHome && close == 0f && travel < 0.5f) {
            int zone = rowAt();
            if (zone >= 0) {
                row = zone;
            }
        }

        // Frame-rate independent easing factor. At dt 0.016, k = 1 - e^-0.176, about 0.16 per
        // frame; reduced motion snaps with k = 1.
        float k = reduced ? 1f : 1f - (float) Math.exp(-dt * 11f);
        for (int i = 0; i < CHOSEN.length; i++) {
            CHOSEN[i] += ((i == row ? 1f : 0f) - CHOSEN[i]) * k;
            // Rows whose line has not formed get no highlight, and the highlight fades with the
            // text.
            s.chosen[i] = SummonFx.rowLine(seen, i) > 0f ? CHOSEN[i] * words : 0f;
        }
        // Shortest signed angle from the marker to the selected row.
        float delta = (float) (((markerOf(row) - marker + Math.PI) % (2 * Math.PI) + 2 * Math.PI)
                % (2 * Math.PI) - Math.PI);
        marker += delta * k;
        s.marker = marker;
        // The beam follows how far the selected row's line has formed.
        s.beam = SummonFx.rowLine(seen, row);
        s.rowY = ROW;
        s.rowStep = STEP;
        s.rowCount = IDS.length;
        s.beamX = BEAM;
        s.barX = LEFT;

        SummonFx.draw(g, s, ox, oy, unit);
        if (words > 0.01f) {
            words(g, seen, age, now);
        }
        return true;
    }

    /** Angle of {@code id}'s row around the core. */
    private static float markerOf(int id) {
        // The angle where the ring meets the row's height on its left side. Row 0 with ROW 300
        // gives dy -52, so the angle is π + asin(52/262), about 3.34 rad.
        float dy = ROW + id * STEP - CY;
        return (float) (Math.PI - Math.asin(dy / RING));
    }

    private static int rowAt() {
        Minecraft mc = Minecraft.getInstance();
        // Window pixels are converted to GUI-scaled coordinates; max(1, ...) keeps a zero-sized
        // window from dividing by zero.
        double scaledX = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth()
                / Math.max(1, mc.getWindow().getScreenWidth());
        double scaledY = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight()
                / Math.max(1, mc.getWindow().getScreenHeight());
        double mx = (scaledX - ox) / unit;
        double my = (scaledY - oy) / unit;
        // The horizontal band LEFT - 12 to LEFT + 428 matches the width rowBox reports.
        if (mx < LEFT - 12 || mx > LEFT + 428) {
            return -1;
        }
        for (int i = 0; i < IDS.length; i++) {
            float y = ROW + i * STEP - STEP / 2f;
            // Both ends are inclusive, so a point on a boundary picks the upper row; unformed rows
            // are not hoverable.
            if (my >= y && my <= y + STEP && SummonFx.rowLine(seconds, i) > 0f) {
                return i;
            }
        }
        return -1;
    }

    private static float gx(float x) {
        return ox + x * unit;
    }

    private static float gy(float y) {
        return oy + y * unit;
    }

    /** Writes the menu's header, row labels with their counts, and the sage's line. */
    private static void words(GuiGraphics g, float seen, float age, long now) {
        // Counts are refreshed from GreatSageData at most every 500 ms, not every frame.
        if (now - countsAt > 500) {
            countsAt = now;
            GreatSageData.counts(screen, IDS, COUNTS);
        }

        // Header
        float head = SummonFx.title(seen) * words;
        if (head > 0f) {
            String name = screen == null ? "Great Sage" : screen.getTitle().getString();
            int gold = 0xFF63D8FF, white = 0xFFF4F1E8;
            TrackedText.draw(g, Component.translatable("tensura_gui.sage.menu.eyebrow").getString().toUpperCase(Locale.ROOT),
                    gx(LEFT + 2), gy(116), UiFonts.Family.DISPLAY, 12f * unit, 6f * unit, Palette.alpha(gold, 0.85f * head), -1);
            // Letter spacing closes from 14 to 0 units as the title appears.
            TrackedText.draw(g, name, gx(LEFT), gy(170), UiFonts.Family.GARAMOND, 58.9f * unit,
                    14f * (1f - head) * unit, Palette.alpha(white, head), -1);
            // The underline grows to 260 units and is at least one pixel tall.
            Draw.hGradient(g, gx(LEFT + 2), gy(214), gx(LEFT + 2 + 260 * head), gy(214) + Math.max(Ui.px(), 1.2f * unit),
                    Palette.alpha(gold, 0.9f * head), Palette.alpha(gold, 0f));
        }

        // Row labels.
        for (int i = 0; i < IDS.length; i++) {
            float born = SummonFx.rowLine(seen, i);
            if (born <= 0f) {
                continue;
            }
            float c = CHOSEN[i];
            float y = ROW + i * STEP;
            float type = SummonFx.rowText(seen, i);
            // A label reaches full opacity once a quarter of its text has typed.
            float a = Math.min(1f, type * 4f) * words;
            String text = decode(Component.translatable("greatsage.menu." + IDS[i]).getString().toUpperCase(Locale.ROOT), type, i, now);
            float size = 24f * unit;
            int ink = Palette.mix(0xFFA9B7CC, 0xFFD8F6FF, c);
            // The selected label slides right by up to 24 units; its glow is skipped below 0.03.
            float x = gx(LEFT + 24 * c);
            if (c > 0.03f) {
                float tw = TrackedText.width(text, UiFonts.Family.DISPLAY, size, 6f * unit);
                SceneFx.light(g, x + tw / 2f, gy(y), tw * 0.62f, 22f * unit, 0x168BFF, 0.2f * c * a);
            }
            TrackedText.draw(g, text, x, gy(y), UiFonts.Family.DISPLAY, size, 6f * unit,
                    Palette.alpha(ink, (0.66f + 0.34f * c) * a), -1);
            // Rows without a count draw only their label.
            if (COUNTS[i] != null) {
                TrackedText.draw(g, COUNTS[i].toUpperCase(Locale.ROOT), gx(BEAM - 18), gy(y + 1),
                        UiFonts.Family.DISPLAY, 11.5f * unit, 2.6f * unit,
                        Palette.alpha(Palette.mix(0xFF788398, 0xFF63D8FF, c), (0.75f + 0.25f * c) * a), 1);
            }
        }

        // The sage's one line: a recent answer for the selected row, otherwise
        // the row's description.
        if (seen >= SPEAK) {
            speak(g, now);
        }
    }

    /** The sage's single line, typed out through {@link SageLine}. */
    private static void speak(GuiGraphics g, long now) {
        // An answer replaces the description only while it is fresh (under 150 ms) and was pinned
        // to the currently selected row.
        Component said = voice != null && now - voiceAt < 150 && voiceRow == row
                ? Component.literal(voice)
                : Component.translatable("greatsage.menu." + IDS[row] + ".desc");
        String text = said.getString();
        // Only restart the line when its text changes.
        if (!text.equals(spoken)) {
            spoken = text;
            LINE.setContext(SageLine.Prefix.NOTICE, said);
            // Restarting and narrating happen once per new text, not every frame.
            narrate(said);
        }

        float size = 16.5f * unit;
        float x = gx(LEFT + 2), y = gy(642);
        // With the sage-line style off, the full text is drawn statically with no prefix or caret.
        if (!Ui.sageLine()) {
            TrackedText.draw(g, text, x, y, UiFonts.Family.BASKERVILLE, size, 0f, Palette.alpha(0xFFA9B7CC, 0.8f * words), -1);
            return;
        }
        String prefix = SageLine.Prefix.NOTICE.text().getString();
        // Motion.typed turns the time since LINE was set into a character count; the substring is
        // clamped to the text length.
        int chars = Motion.typed(LINE.shownAt(), text.length(), 14, 900);
        String shown = text.substring(0, Math.min(text.length(), chars));
        TrackedText.draw(g, prefix, x, y, UiFonts.Family.BASKERVILLE, size, 0f, Palette.alpha(0xFF8FF3FF, words), -1);
        float bodyX = x + TrackedText.width(prefix, UiFonts.Family.BASKERVILLE, size, 0f) + size * 0.42f;
        TrackedText.draw(g, shown, bodyX, y, UiFonts.Family.BASKERVILLE, size, 0f, Palette.alpha(0xFFF4F1E8, 0.95f * words), -1);
        // The caret shows only while characters remain untyped.
        if (chars < text.length()) {
            float caretX = bodyX + TrackedText.width(shown, UiFonts.Family.BASKERVILLE, size, 0f) + 2f * unit;
            Draw.fill(g, caretX, y - size * 0.4f, caretX + Math.max(Ui.px(), 1.5f * unit), y + size * 0.4f,
                    Palette.alpha(0xFFD8F6FF, 0.9f * words));
        }
    }

    private static void narrate(Component said) {
        // Narrator errors are swallowed so the frame keeps drawing.
        try {
            GameNarrator narrator = Minecraft.getInstance().getNarrator();
            if (narrator != null && narrator.isActive()) {
                narrator.sayNow(Component.empty().append(SageLine.Prefix.NOTICE.text()).append(" ").append(said));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Writes {@code task} up to {@code phase}, followed by up to two
     * scrambled letters that settle from left to right.
     */
    private static String decode(String task, float phase, int id, long now) {
        if (phase >= 1f || Motion.reduced()) {
            return task;
        }
        // keep is floor(length × phase): a six-letter label at phase 0.5 keeps 3 letters, then
        // scrambles positions 3 and 4. Spaces stay spaces.
        int keep = (int) (task.length() * phase);
        StringBuilder out = new StringBuilder(task.substring(0, keep));
        for (int i = keep; i < Math.min(task.length(), keep + 2); i++) {
            char ch = task.charAt(i);
            if (ch == ' ') {
                out.append(' ');
                continue;
            }
            // The noise letter changes every 45 ms and differs by row and position.
            int noise = Math.floorMod((id * 97 + i * 31 + (int) (now / 45)) * 7919, SCRAMBLE.length());
            out.append(SCRAMBLE.charAt(noise));
        }
        return out.toString();
    }
}
