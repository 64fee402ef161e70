/*
 * Collects profiling timings for the rebirth view and writes them to the mod log, doing nothing
 * unless RebirthProfile.ON is set. note logs one event, adding elapsed milliseconds when given a
 * start time; tick adds each tick's duration to running totals and, after 400 ticks, logs average,
 * maximum, idle maximum and build count.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.RebirthProfile;

/** Profiling log for the view's builds and ticks; silent unless {@code RebirthProfile.ON}. */
final class BuildLog {
    private static final int TICKS_PER_LINE = 400;
    private static int ticks;
    private static int builds;
    private static long tickNs;
    private static long maxNs;
    private static long idleMaxNs;

    private BuildLog() {}

    static void note(String tag, String what, String detail, long build0) {
        if (!RebirthProfile.ON) return;
        // A build0 of 0 means no start time, so no elapsed time is logged.
        if (build0 == 0L) {
            TensuraInterface.LOG.info("[rebirth-profile] {} {}: {}", tag, what, detail);
        } else {
            TensuraInterface.LOG.info("[rebirth-profile] {} {}: {} {} ms", tag, what, detail,
                    String.format(java.util.Locale.ROOT, "%.2f", (System.nanoTime() - build0) / 1e6));
        }
    }

    static void tick(long t0, boolean built) {
        if (!RebirthProfile.ON) return;
        long dt = System.nanoTime() - t0;
        ticks++;
        tickNs += dt;
        maxNs = Math.max(maxNs, dt);
        // The idle maximum counts only ticks that did no pre-build.
        if (built) builds++;
        else idleMaxNs = Math.max(idleMaxNs, dt);
        if (ticks >= TICKS_PER_LINE) {
            TensuraInterface.LOG.info("[rebirth-profile] view ticks: {} ticks avg {} ms max {} ms (without a pre-build max {} ms), {} pre-builds",
                    ticks, String.format(java.util.Locale.ROOT, "%.4f", tickNs / 1e6 / ticks),
                    String.format(java.util.Locale.ROOT, "%.3f", maxNs / 1e6),
                    String.format(java.util.Locale.ROOT, "%.4f", idleMaxNs / 1e6), builds);
            // Resetting makes each log line cover only its own window of ticks.
            ticks = 0;
            builds = 0;
            tickNs = 0L;
            maxNs = 0L;
            idleMaxNs = 0L;
        }
    }
}
