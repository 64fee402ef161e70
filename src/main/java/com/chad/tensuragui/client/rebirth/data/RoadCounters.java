package com.chad.tensuragui.client.rebirth.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collapses counter lines for the roadmap: lines like "Requires N Soul Points" or
 * "Label: x/N" that repeat the same label with growing targets keep only the largest target per
 * label, in the slot where the label first appeared. Not thread-safe: construct per pass.
 */
public final class RoadCounters {

    private static final Pattern SOUL_REQ = Pattern.compile("^Requires ([\\d,]+) Soul Points$");
    private static final Pattern COUNTER = Pattern.compile("^([^:,]+): [\\d,]+/([\\d,]+)$");
    private static final Pattern PART_SPLIT = Pattern.compile(", (?=[^,:]+: [\\d,]+/)");
    private static final String SOUL = "Soul Points";

    private final List<String> out;
    private final Map<String, long[]> seen = new HashMap<>(); // key → {text slot, max demand}

    public RoadCounters(List<String> out) {
        this.out = out;
    }

    /** Offers one counter line; returns false (and adds nothing) when the text isn't one. */
    public boolean offer(String text) {
        // An unparseable line leaves both out and seen unchanged. One line may hold several
        // comma-separated counters, each tracked separately.
        List<Part> parts = parts(text);
        if (parts == null) return false;
        for (Part p : parts) {
            long[] slot = seen.get(p.key);
            if (slot == null) {
                // The slot index is recorded at first sight. Later larger targets overwrite in
                // place, so the label keeps its original position. This assumes the caller does
                // not reorder or remove entries from out.
                seen.put(p.key, new long[]{out.size(), p.need});
                out.add(p.line);
            } else if (p.need > slot[1]) {
                out.set((int) slot[0], p.line);
                slot[1] = p.need;
            }
        }
        return true;
    }

    private record Part(String key, long need, String line) {}

    private static List<Part> parts(String text) {
        if (text == null || text.isEmpty()) return null;
        java.util.regex.Matcher m = SOUL_REQ.matcher(text);
        if (m.matches()) return List.of(new Part(SOUL, num(m.group(1)), text));
        // The split happens only at commas followed by another "Label: n/" part, so commas inside
        // numbers such as "1,000" stay intact.
        String[] split = PART_SPLIT.split(text);
        List<Part> parts = new ArrayList<>(split.length);
        for (String part : split) {
            java.util.regex.Matcher c = COUNTER.matcher(part);
            // If any part fails, the whole line is rejected, even when earlier parts matched.
            if (!c.matches()) return null; // not a counter line
            parts.add(new Part(c.group(1).trim(), num(c.group(2)), part));
        }
        return parts;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.replace(",", ""));
        } catch (NumberFormatException e) {
            // A target that overflows a long counts as the largest possible one, so it is never
            // replaced afterwards.
            return Long.MAX_VALUE;
        }
    }
}
