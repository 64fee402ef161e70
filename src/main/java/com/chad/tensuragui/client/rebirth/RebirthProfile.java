package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.TensuraInterface;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.LongSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Frame profiler for the rebirth screen. Off by default; enabled with
 * {@code -Dtensura_gui.rebirthProfile=<value>} for any value but empty, {@code false} or {@code 0}.
 * A value containing {@code overlay} also draws the last summary on screen.
 *
 * <p>Each frame is split into exclusive sectors: {@link #mark} attributes the time and draws since
 * the previous mark to the given sector. Frames are collected per view into windows of
 * {@link #WINDOW} frames, whose summary is logged.
 */
public final class RebirthProfile {

    private RebirthProfile() {}

    public static final String MODE = System.getProperty("tensura_gui.rebirthProfile", "");

    /**
     * Any other value enables profiling, e.g. "1", "true" or "overlay".
     */
    public static final boolean ON = !MODE.isEmpty()
            && !MODE.equalsIgnoreCase("false") && !MODE.equals("0");

    public static final boolean OVERLAY =
            ON && MODE.toLowerCase(Locale.ROOT).contains("overlay");

    // ---- sectors, labelled by NAMES ----
    public static final int COLLECT = 0;
    public static final int BACKDROP = 1;
    public static final int REGISTRY = 2;
    public static final int REVELATION = 3;
    public static final int VOICE = 4;
    public static final int IDENTITY = 5;
    public static final int SUMMARY = 6;
    public static final int SCENE = 7;
    public static final int ENTITY = 8;
    public static final int ALTAR = 9;
    public static final int OVERLAYS = 10;
    public static final int PATHS = 11;
    public static final int CONFIRM = 12;
    public static final int SMALL = 13;
    public static final int OTHER = 14;
    /**
     * Sector count; NAMES and the per-sector arrays must hold N entries, one per index.
     */
    public static final int N = 15;

    private static final String[] NAMES =
            {"collect", "backdrop", "registry", "revelation", "voice", "identity",
                    "summary", "scene", "entity", "altar", "overlays", "paths",
                    "confirm", "small", "other"};

    /** Frames per summary window. */
    public static final int WINDOW = 240;
    /** Frames logged individually after {@link #opened}. */
    public static final int FIRST_FRAMES = 6;

    // Optional counters; when missing they read as zero.
    @Nullable
    public static volatile LongSupplier drawCounter;
    @Nullable public static volatile LongSupplier textNsCounter;
    @Nullable public static volatile LongSupplier textCallCounter;

    private static long lastTime;
    private static long lastDraws;
    private static long frameStart;
    private static long frameDrawStart;
    private static final long[] frameNs = new long[N];
    private static final long[] frameDraws = new long[N];
    private static long frameTextNs0;
    private static long frameTextCalls0;
    private static long frameTextNs;
    private static long frameTextCalls;

    private static final long[] winNs = new long[N];
    private static final long[] winDraws = new long[N];
    private static long[] winTotals = new long[WINDOW];
    /** Set by {@link #reset}: no view change or full window flushes until {@link #snapshot}. */
    private static boolean measuring;
    private static long winTextNs;
    private static long winTextCalls;
    private static long winDrawTotal;
    private static int winFrames;
    private static String winView = "";
    /**
     * Starts at the maximum so the first-frames log stays off until opened() sets it to 0.
     */
    private static int sinceOpen = Integer.MAX_VALUE;

    @Nullable private static String lastSummary;
    private static int slowLogged;

    private static long draws() {
        LongSupplier counter = drawCounter;
        return counter == null ? 0L : counter.getAsLong();
    }

    private static long read(@Nullable LongSupplier counter) {
        return counter == null ? 0L : counter.getAsLong();
    }

    /** Logs the time since {@code start} during the first frames after opening; returns now. */
    public static long firstLap(String label, long start) {
        if (!ON) return 0L;
        long now = System.nanoTime();
        if (sinceOpen < FIRST_FRAMES) {
            TensuraInterface.LOG.info("[rebirth-profile] frame {} {} {} ms",
                    sinceOpen, label, String.format(Locale.ROOT, "%.2f", (now - start) / 1e6));
        }
        return now;
    }

    /** Arms the first-frames log. */
    public static void opened() {
        if (ON) sinceOpen = 0;
    }

    public static void init(String label, long nanos) {
        if (!ON) return;
        TensuraInterface.LOG.info("[rebirth-profile] init {} {} ms",
                label, String.format(Locale.ROOT, "%.2f", nanos / 1e6));
    }

    /** Timestamp for {@link #lap} start points. */
    public static long now() {
        return ON ? System.nanoTime() : 0L;
    }

    /** Logs the time since {@code start} as an init step; returns now. */
    public static long lap(String label, long start) {
        if (!ON) return 0L;
        long now = System.nanoTime();
        init(label, now - start);
        return now;
    }

    /** Opens a frame. */
    public static void begin() {
        if (!ON) return;
        Arrays.fill(frameNs, 0L);
        Arrays.fill(frameDraws, 0L);
        frameTextNs0 = read(textNsCounter);
        frameTextCalls0 = read(textCallCounter);
        lastTime = System.nanoTime();
        lastDraws = draws();
        frameStart = lastTime;
        frameDrawStart = lastDraws;
    }

    /** Attributes the time and the draws elapsed since the last mark to {@code sector}. */
    public static void mark(int sector) {
        if (!ON) return;
        long now = System.nanoTime();
        // Time between marks is counted once, in the sector passed in, so the sector totals add up
        // to the frame total.
        frameNs[sector] += now - lastTime;
        lastTime = now;
        long d = draws();
        frameDraws[sector] += d - lastDraws;
        lastDraws = d;
    }

    /** Closes the frame: attributes the remainder to OTHER and adds the frame to the window. */
    public static void end(String view) {
        if (!ON) return;
        // Anything left after the last explicit mark is counted as OTHER.
        mark(OTHER);
        frameTextNs = read(textNsCounter) - frameTextNs0;
        frameTextCalls = read(textCallCounter) - frameTextCalls0;
        long frameTotal = lastTime - frameStart;
        long frameDrawTotal = lastDraws - frameDrawStart;

        if (sinceOpen < FIRST_FRAMES) {
            TensuraInterface.LOG.info(
                    "[rebirth-profile] open frame {} view {} total {} ms draws {} text {} ms / {} | {}",
                    sinceOpen, view, ms(frameTotal), frameDrawTotal,
                    ms(frameTextNs), frameTextCalls, sections(frameNs, frameDraws, 1));
            sinceOpen++;
        } else if (frameTotal > 30_000_000L && slowLogged < 40) {
            // anything past 30 ms is logged individually, at most 40 times
            slowLogged++;
            TensuraInterface.LOG.info("[rebirth-profile] slow frame view {} total {} ms draws {} | {}",
                    view, ms(frameTotal), frameDrawTotal, sections(frameNs, frameDraws, 1));
        }

        // A view change flushes the previous view's window, unless a measurement is open.
        if (!measuring && !view.equals(winView) && winFrames > 0) flushWindow();
        winView = view;
        for (int s = 0; s < N; s++) {
            winNs[s] += frameNs[s];
            winDraws[s] += frameDraws[s];
        }
        winTextNs += frameTextNs;
        winTextCalls += frameTextCalls;
        winDrawTotal += frameDrawTotal;
        // Only grows while measuring; otherwise a flush at WINDOW frames keeps the frame count
        // within the array.
        if (winFrames == winTotals.length) winTotals = Arrays.copyOf(winTotals, winTotals.length * 2);
        winTotals[winFrames++] = frameTotal;

        // For example, after 240 frames of one view a summary is logged and the window restarts.
        if (!measuring && winFrames >= WINDOW) flushWindow();
    }

    private static void flushWindow() {
        if (winFrames <= 0) return;
        long[] sorted = Arrays.copyOf(winTotals, winFrames);
        Arrays.sort(sorted);
        long sum = 0;
        for (long value : sorted) sum += value;
        var mc = Minecraft.getInstance();
        var window = mc.getWindow();
        String res = window == null
                ? "?"
                : window.getGuiScaledWidth() + "x" + window.getGuiScaledHeight();

        long[] avgNs = new long[N];
        long[] avgDraws = new long[N];
        for (int s = 0; s < N; s++) {
            // Integer averages per frame; e.g. 480,000,000 ns over 240 frames logs 2 ms.
            avgNs[s] = winNs[s] / winFrames;
            avgDraws[s] = winDraws[s] / winFrames;
        }
        lastSummary = String.format(Locale.ROOT,
                "view %s %s frames %d total avg %s p50 %s p95 %s max %s ms draws %.1f text %s ms / %.1f calls | %s",
                winView, res, winFrames, ms(sum / winFrames), ms(sorted[winFrames / 2]),
                ms(sorted[Math.min(winFrames - 1, (int) (winFrames * 0.95))]), ms(sorted[winFrames - 1]),
                (double) winDrawTotal / winFrames, ms(winTextNs / winFrames),
                (double) winTextCalls / winFrames, sections(avgNs, avgDraws, 1));
        TensuraInterface.LOG.info("[rebirth-profile] {}", lastSummary);
        Arrays.fill(winNs, 0L);
        Arrays.fill(winDraws, 0L);
        winTextNs = 0L;
        winTextCalls = 0L;
        winDrawTotal = 0L;
        winFrames = 0;
    }

    /**
     * Flushes and returns the summary of the window collected since {@link #reset}, and ends the
     * measurement. Null when profiling is off or the window is empty.
     */
    @Nullable
    public static String snapshot() {
        if (!ON) return null;
        // Cleared first so an empty window returns null instead of an older summary.
        lastSummary = null;
        flushWindow();
        measuring = false;
        return lastSummary;
    }

    /**
     * Drops the collected window and opens a measurement: until {@link #snapshot}, view changes and
     * full windows do not flush.
     */
    public static void reset() {
        if (!ON) return;
        Arrays.fill(winNs, 0L);
        Arrays.fill(winDraws, 0L);
        winTextNs = 0L;
        winTextCalls = 0L;
        winDrawTotal = 0L;
        winFrames = 0;
        measuring = true;
    }

    private static String sections(long[] ns, long[] draws, int div) {
        var sb = new StringBuilder();
        for (int s = 0; s < N; s++) {
            // Sectors under 5 µs with no draws are left out of the line.
            if (ns[s] < 5_000 && draws[s] == 0) continue; // skip empty noise
            if (sb.length() > 0) sb.append(' ');
            sb.append(NAMES[s]).append(' ').append(ms(ns[s] / div));
            if (drawCounter != null) sb.append('/').append(draws[s] / div);
        }
        return sb.toString();
    }

    private static String ms(long ns) {
        return String.format(Locale.ROOT, "%.3f", ns / 1e6);
    }

    /** Draws the last summary in the top-left corner when the overlay mode is on. */
    public static void drawOverlay(GuiGraphics g) {
        if (!OVERLAY || lastSummary == null) return;
        var font = Minecraft.getInstance().font;
        String s = lastSummary;
        int y = 2;
        // Cut every 110 characters, 9 pixels per line, without regard to word boundaries.
        for (int i = 0; i < s.length(); i += 110) { // line-wrap at a fixed width
            g.drawString(font, s.substring(i, Math.min(s.length(), i + 110)), 2, y, 0xFFFFFF00, true);
            y += 9;
        }
    }
}
