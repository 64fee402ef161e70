package com.chad.tensuragui.client.compat.stextras;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Client-side cache of the server's soul-grade thresholds. Volatile holder: written rarely, read often.
 */
public final class SoulGradeSync {
    @Nullable
    private static volatile List<Integer> thresholds;
    /** {@link System#currentTimeMillis} of the last push. */
    private static volatile long receivedAt;

    private SoulGradeSync() {}

    /** Store the server's thresholds; null entries become {@code 0}. */
    public static void accept(@Nullable List<Integer> values) {
        // Null or empty input is ignored, leaving both the thresholds and the timestamp unchanged.
        if (values == null || values.isEmpty()) return; // never clobber a good cache with an empty payload
        var copy = new ArrayList<Integer>(values.size());
        for (Integer v : values) copy.add(v == null ? 0 : v);
        // An immutable copy is published through a single volatile write, so readers never see a
        // half-built list.
        thresholds = List.copyOf(copy);
        receivedAt = System.currentTimeMillis();
    }

    /** The cached thresholds, or {@code null} until the first push. */
    @Nullable
    public static List<Integer> thresholds() {
        return thresholds;
    }

    /** Millis of the last push ({@code 0} until the first). */
    public static long receivedAt() {
        return receivedAt;
    }

    /** Drop the cached thresholds ({@code null} until the next push). */
    public static void reset() {
        // Thresholds are cleared before the timestamp, so a reader can briefly see null with the
        // old receivedAt.
        thresholds = null;
        receivedAt = 0L;
    }
}
