package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.NumFmt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lines describing how the statistics of one reading differ from another.
 */
public final class PassiveStatChanges {

    private PassiveStatChanges() {}

    /**
     * The lines comparing {@code after} with {@code before}, in statistic order. Empty when
     * either side is missing or unknown; a statistic that did not move produces no line.
     */
    public static List<String> between(RaceStats before, RaceStats after) {
        if (before == null
                || after == null
                || before == RaceStats.UNKNOWN
                || after == RaceStats.UNKNOWN) {
            return List.of();
        }
        List<String> out = new ArrayList<>();
        // Order of these calls is the order of the lines; the last four values are already
        // percentages, so their difference reads in percentage points.
        add(out, "Health", before.hp(), after.hp(), false);
        add(out, "Spiritual health", before.spiritHp(), after.spiritHp(), false);
        add(out, "Attack damage", before.atk(), after.atk(), false);
        add(out, "Attack speed", before.aspd(), after.aspd(), false);
        add(out, "Movement speed", before.movePct(), after.movePct(), true);
        add(out, "Size", before.sizePct(), after.sizePct(), true);
        add(out, "Swim speed bonus", before.swimPct(), after.swimPct(), true);
        add(out, "Knockback resistance", before.kbPct(), after.kbPct(), true);

        // Extras are matched by their label; one missing on a side counts as zero there.
        Map<String, RaceStats.Extra> b = new LinkedHashMap<>();
        Map<String, RaceStats.Extra> a = new LinkedHashMap<>();
        for (RaceStats.Extra e : before.extras()) {
            b.put(e.label().getString(), e);
        }
        for (RaceStats.Extra e : after.extras()) {
            a.put(e.label().getString(), e);
        }
        // Copying the before map and then putting the after map keeps the before order, with
        // extras new on the after side at the end; the after entry wins, so its unit decides.
        Map<String, RaceStats.Extra> order = new LinkedHashMap<>(b);
        order.putAll(a);
        for (Map.Entry<String, RaceStats.Extra> e : order.entrySet()) {
            RaceStats.Extra eb = b.get(e.getKey());
            RaceStats.Extra ea = a.get(e.getKey());
            boolean pct = e.getValue().pct();
            add(
                    out,
                    e.getKey(),
                    (eb == null ? 0.0 : eb.raw()) * (pct ? 100 : 1),
                    (ea == null ? 0.0 : ea.raw()) * (pct ? 100 : 1),
                    pct);
        }
        // The returned list is unmodifiable.
        return List.copyOf(out);
    }

    private static void add(List<String> out, String label, double from, double to, boolean pct) {
        // Unknown (NaN) or infinite sides give no line, and a change below 1e-6 counts as none.
        if (!Double.isFinite(from) || !Double.isFinite(to) || Math.abs(to - from) < 1e-6) {
            return;
        }
        String unit = pct ? "%" : "";
        // Only a rise gets an explicit plus; a drop carries its own minus from the formatter. For
        // example 20 to 35 as a percentage gives "20% > 35% (+15 pp)".
        String diff = (to > from ? "+" : "") + NumFmt.fmt(to - from) + (pct ? " pp" : "");
        out.add(label + ": " + NumFmt.fmt(from) + unit + " > " + NumFmt.fmt(to) + unit + " (" + diff + ")");
    }
}
