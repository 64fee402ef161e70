package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.NumFmt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleFunction;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * A race's base-stats projection: the six chart stats plus the body-attribute extras.
 *
 * <p>An unknown value is {@link Double#NaN} and is drawn as {@code "?"}.
 */
public record RaceStats(
        double hp,
        double atk,
        double aspd,
        double movePct,
        double sizePct,
        double sizeRaw,
        double spiritHp,
        double swimPct,
        double kbPct,
        List<Extra> extras) {
    /**
     * One body attribute. {@code pct} marks a fraction that is shown as a percentage;
     * otherwise the raw value is shown with its sign.
     */
    public record Extra(Component label, String value, double raw, boolean pct) {

        /** Formats a raw value the way {@link #value} is formatted. */
        static String format(double raw, boolean pct) {
            // The percent form rounds the fraction to a whole percent, so 0.256 shows as "26%";
            // the raw form gets a plus only when above zero.
            return pct ? Math.round(raw * 100) + "%" : (raw > 0 ? "+" : "") + NumFmt.fmt(raw);
        }
    }

    /** Nothing known. */
    public static final RaceStats UNKNOWN = new RaceStats(
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, 100, 0, Double.NaN, 0, 0, List.of());

    /** The value behind one chart stat, by its key. */
    public double value(StatKey key) {
        return switch (key) {
            case HEALTH -> hp;
            case SPIRIT -> spiritHp;
            case ATTACK -> atk;
            case ASPD -> aspd;
            case MOVE -> movePct;
            case SIZE -> sizePct;
        };
    }

    /** {@code "?"} for an unknown value. */
    static String format(StatKey key, double v) {
        // Spiritual health is always rounded to a whole number, whatever the key's unit.
        if (key == StatKey.SPIRIT) {
            return spiritHp(v);
        }
        if (Double.isNaN(v)) {
            return "?";
        }
        return key.percent ? NumFmt.fmt(v) + "%" : NumFmt.fmt(v);
    }

    /* Spiritual health, rounded to a whole number. */
    static String spiritHp(double v) {
        return Double.isNaN(v) ? "?" : NumFmt.fmt(Math.round(v));
    }

    /* A rounded percentage with an explicit plus sign when positive. */
    static String signedPct(double v) {
        return Double.isNaN(v) ? "?" : (v > 0 ? "+" : "") + Math.round(v) + "%";
    }

    /* A rounded percentage without an added sign. */
    static String pct(double v) {
        return Double.isNaN(v) ? "?" : Math.round(v) + "%";
    }

    /** A value that varies, drawn as the span from {@code lo} to {@code hi}. */
    static String range(double lo, double hi, DoubleFunction<String> fmt) {
        // Equal texts collapse to one value, so a span that rounds to the same figure shows once.
        String a = fmt.apply(lo), b = fmt.apply(hi);
        if (a.equals(b)) {
            return a;
        }
        /*
         * Drop the duplicated percent sign and the leading plus of the upper bound, so a
         * range does not read as arithmetic.
         */
        if (a.endsWith("%") && b.endsWith("%")) {
            a = a.substring(0, a.length() - 1);
        }
        if (b.startsWith("+")) {
            b = b.substring(1);
        }
        // A negative lower bound would read as a double minus with a dash, so the localized "to"
        // form is used.
        if (a.startsWith("-")) {
            return L.str("range.to", "%1$s to %2$s", a, b);
        }
        // For example 10% and 25% give "10-25%", and +3 and +7 give "+3-7".
        return a + "-" + b;
    }

    /**
     * The lowest and highest reading of each stat across several bodies.
     */
    public record Spread(RaceStats lo, RaceStats hi, int bodies) {
        /**
         * Either bound may be NaN when no kept reading knows that stat.
         */
        public Range range(StatKey key) {
            return new Range(lo.value(key), hi.value(key));
        }

        /**
         * Fold several readings into a spread, or {@code null} when fewer than two are known.
         * Extras are matched by label; a reading without one counts as zero for it.
         */
        @Nullable
        static Spread of(List<RaceStats> all) {
            List<RaceStats> kept = new ArrayList<>();
            for (RaceStats r : all) {
                // Missing and unknown readings are left out before counting, so two known readings
                // are needed.
                if (r != null && r != UNKNOWN) {
                    kept.add(r);
                }
            }
            if (kept.size() < 2) {
                return null;
            }
            /* Each attribute, with its unit, taken from the first reading that carries it. */
            Map<String, Extra> first = new LinkedHashMap<>();
            for (RaceStats r : kept) {
                for (Extra e : r.extras()) {
                    first.putIfAbsent(e.label().getString(), e);
                }
            }
            List<Extra> lo = new ArrayList<>(), hi = new ArrayList<>();
            for (var entry : first.entrySet()) {
                String key = entry.getKey();
                double l = Double.POSITIVE_INFINITY, h = Double.NEGATIVE_INFINITY;
                for (RaceStats r : kept) {
                    // A reading without the attribute counts as zero, so the span always reaches
                    // zero for attributes only some bodies have; a repeated label keeps the last
                    // value.
                    double v = 0;
                    for (Extra e : r.extras()) {
                        if (e.label().getString().equals(key)) {
                            v = e.raw();
                        }
                    }
                    l = Math.min(l, v);
                    h = Math.max(h, v);
                }
                boolean pct = entry.getValue().pct();
                lo.add(new Extra(entry.getValue().label(), Extra.format(l, pct), l, pct));
                hi.add(new Extra(entry.getValue().label(), Extra.format(h, pct), h, pct));
            }
            return new Spread(
                    new RaceStats(
                            min(kept, RaceStats::hp),
                            min(kept, RaceStats::atk),
                            min(kept, RaceStats::aspd),
                            min(kept, RaceStats::movePct),
                            min(kept, RaceStats::sizePct),
                            min(kept, RaceStats::sizeRaw),
                            min(kept, RaceStats::spiritHp),
                            min(kept, RaceStats::swimPct),
                            min(kept, RaceStats::kbPct),
                            List.copyOf(lo)),
                    new RaceStats(
                            max(kept, RaceStats::hp),
                            max(kept, RaceStats::atk),
                            max(kept, RaceStats::aspd),
                            max(kept, RaceStats::movePct),
                            max(kept, RaceStats::sizePct),
                            max(kept, RaceStats::sizeRaw),
                            max(kept, RaceStats::spiritHp),
                            max(kept, RaceStats::swimPct),
                            max(kept, RaceStats::kbPct),
                            List.copyOf(hi)),
                    kept.size());
        }

        /**
         * NaN readings are skipped; the result is NaN only when every reading is NaN.
         */
        private static double min(List<RaceStats> all, ToDoubleFunction<RaceStats> f) {
            double m = Double.NaN;
            for (RaceStats r : all) {
                double v = f.applyAsDouble(r);
                if (!Double.isNaN(v) && (Double.isNaN(m) || v < m)) {
                    m = v;
                }
            }
            return m;
        }

        private static double max(List<RaceStats> all, ToDoubleFunction<RaceStats> f) {
            double m = Double.NaN;
            for (RaceStats r : all) {
                double v = f.applyAsDouble(r);
                if (!Double.isNaN(v) && (Double.isNaN(m) || v > m)) {
                    m = v;
                }
            }
            return m;
        }
    }
}
