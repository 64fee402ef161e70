package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.NumFmt;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Per-stat comparison across races: each stat's known values sorted ascending, used for
 *  ranks, medians, extremes and tooltips. Unknown values are left out, never counted as zero. */
public final class StatFacts {

    /** One race's known value for a stat. */
    private record Val(double v, RaceFacts race) {}

    private final Map<StatKey, List<Val>> vals = new EnumMap<>(StatKey.class);

    public StatFacts() { this(List.of()); }

    /** @param races the races to compare; races with an unknown value for a stat are skipped for it. */
    StatFacts(final List<RaceFacts> races) {
        for (final StatKey k : StatKey.values()) {
            final List<Val> list = new ArrayList<>();
            for (final RaceFacts r : races) {
                final double v = r.stats().value(k);
                // NaN marks an unknown value; leaving it out keeps ranks and medians based only on
                // known values.
                if (!Double.isNaN(v)) list.add(new Val(v, r));
            }
            // Ascending order is required by median, extreme and the first/last lookups in
            // tooltip.
            list.sort((a, b) -> Double.compare(a.v, b.v));
            vals.put(k, List.copyOf(list));
        }
    }

    /** Formatted value; "?" when unknown. */
    public String format(final StatKey key, final double human) {
        // Spirit uses its own formatter, which handles NaN itself, so the "?" check below never
        // applies to it.
        if (key == StatKey.SPIRIT) return RaceStats.spiritHp(human);
        if (Double.isNaN(human)) return "?";
        return key.percent ? NumFmt.fmt(human) + "%" : NumFmt.fmt(human);
    }

    /** -1, 0, or 1 against the human baseline. */
    public int delta(final StatKey key, final double human) {
        if (Double.isNaN(human)) return 0;
        // The 1e-9 tolerance keeps floating-point noise, such as 20.0000000001, from showing as
        // above the baseline.
        if (human > key.human + 1e-9) return 1;
        if (human < key.human - 1e-9) return -1;
        return 0;
    }

    /** Tooltip for a stat: the race's value or body spread, its rank among all races, the
     *  median, the extremes and the human baseline; a "not known" line when there is no value. */
    public Component tooltip(final StatKey key, final RaceFacts race) {
        final String stat = statName(key);
        final double mine = race == null ? Double.NaN : race.stats().value(key);
        final List<Val> list = vals.get(key);
        final Range spread = race != null && race.spread() != null ? race.spread().range(key) : null;
        final MutableComponent body;
        // A spread is used only when it is a real range with both ends known; otherwise the single
        // value is ranked.
        if (spread != null && !spread.single() && !Double.isNaN(spread.lo()) && !Double.isNaN(spread.hi())
                && list != null && !list.isEmpty()) {
            // Ranked by the spread's ends; extremes exclude this race itself.
            final Val lowVal = extreme(list, race, true);
            final Val highVal = extreme(list, race, false);
            body = L.comp("stat.tip.bodies",
                    "%1$s %2$s over the %3$s bodies the World picks from: number %4$s to %5$s of %6$s. Median %7$s, lowest %8$s (%9$s), highest %10$s (%11$s). A Human has %12$s.",
                    stat, race.statText(key), race.spread().bodies(),
                    rank(list, spread.hi(), race), rank(list, spread.lo(), race), list.size(),
                    format(key, median(list)), format(key, lowVal.v), lowVal.race.name(),
                    format(key, highVal.v), highVal.race.name(), format(key, key.human));
        } else if (Double.isNaN(mine) || list == null || list.isEmpty()) {
            body = L.comp("stat.unknown", "%s: not known for this race.", stat);
        } else {
            // Exact equality counts ties, and the race itself is in the list, so a unique value
            // has tied equal to 1.
            int higher = 0, tied = 0, lower = 0;
            for (final Val v : list) {
                if (v.v > mine) higher++;
                else if (v.v == mine) tied++;
                else lower++;
            }
            final String rank;
            // "joint" needs tied > 1, meaning another race shares this race's value.
            if (higher == 0) rank = tied > 1 ? L.str("stat.joint.highest", "joint highest") : L.str("stat.highest", "the highest");
            else if (lower == 0) rank = tied > 1 ? L.str("stat.joint.lowest", "joint lowest") : L.str("stat.lowest", "the lowest");
            else rank = L.str("stat.rank", "number %s of %s", higher + 1, list.size());

            final Val lowest = list.get(0);
            final Val highest = list.get(list.size() - 1);
            body = L.comp("stat.tip",
                    "%1$s %2$s: %3$s. Median %4$s, lowest %5$s (%6$s), highest %7$s (%8$s). A Human has %9$s.",
                    stat, format(key, mine), rank,
                    format(key, median(list)),
                    format(key, lowest.v), lowest.race.name(),
                    format(key, highest.v), highest.race.name(),
                    format(key, key.human));
        }
        return key == StatKey.SIZE
                ? body.append("\n")
                        .append(L.comp("size.note", "Smaller is not worse: size changes reach, hitbox and model only."))
                : body;
    }

    /** Rank of a value: 1 plus the count of other races with a strictly higher value. */
    private static int rank(final List<Val> list, final double value, final RaceFacts race) {
        int higher = 0;
        // The race itself is excluded, so its own spread never outranks itself.
        for (final Val v : list) if (v.v > value && !v.race.id().equals(race.id())) higher++;
        return higher + 1;
    }

    /** The lowest (ascending) or highest value held by a race that is NOT this one. */
    private static Val extreme(final List<Val> list, final RaceFacts race, final boolean ascending) {
        for (int i = 0; i < list.size(); i++) {
            final Val v = list.get(ascending ? i : list.size() - 1 - i);
            if (!v.race.id().equals(race.id())) return v;
        }
        // Reached only when every value belongs to this race; its own value is returned.
        return list.get(0);
    }

    public int count(final StatKey key) { final List<Val> l = vals.get(key); return l == null ? 0 : l.size(); }

    public double median(final StatKey key) {
        final List<Val> l = vals.get(key);
        return l == null || l.isEmpty() ? Double.NaN : median(l);
    }

    private static double median(final List<Val> l) {
        final int n = l.size();
        // For even n the two middle values are averaged; for example 4 values of 1, 2, 4 and 8
        // give 3.0.
        return n % 2 == 1 ? l.get((n - 1) / 2).v : (l.get(n / 2 - 1).v + l.get(n / 2).v) / 2.0;
    }

    static String statName(final StatKey k) {
        return switch (k) {
            case HEALTH -> L.str("stat.name.health", "Health");
            case SPIRIT -> L.str("stat.name.spirit", "Spiritual health");
            case ATTACK -> L.str("stat.name.attack", "Attack");
            case ASPD -> L.str("stat.name.aspd", "Attack speed");
            case MOVE -> L.str("stat.name.move", "Move speed");
            case SIZE -> L.str("stat.name.size", "Size");
        };
    }
}
