package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.skills.KeyLabels;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** Number, key and time formatting shared by the UI. */
public final class Fmt {

    private Fmt() {}

    /**
     * Compact magnitude: {@code "412"}, {@code "9,800"}, {@code "12.4K"}, {@code "2.84M"}. Below 10,000
     * the floored value is grouped; above it the mantissa is floored to three significant digits and
     * given a K/M/B/T suffix.
     */
    public static String shortNum(double v) {
        if (Double.isNaN(v)) return "?";
        if (Double.isInfinite(v)) return v > 0 ? "∞" : "-∞";
        // Negative values reuse the positive path, so -12,400 gives "-12.4K".
        if (v < 0) return "-" + shortNum(-v);
        if (v < 10_000) return group((long) Math.floor(v));
        final String[] s = {"K", "M", "B", "T"};
        final double[] e = {1_000, 1_000_000, 1_000_000_000, 1_000_000_000_000d};
        int i = v < 1e6 ? 0 : v < 1e9 ? 1 : v < 1e12 ? 2 : 3;
        double m = v / e[i];
        // Example: 999,999 gives m = 999.999 in K; stepping up gives 0.999999M, which then floors
        // to "0.99M".
        if (m >= 1000.0 && i < 3) { // move up a suffix rather than print a four-digit mantissa
            i++;
            m = v / e[i];
        }
        // Three significant digits, floored not rounded: 2,849,000 gives "2.84M", never "2.85M".
        String text = m >= 100.0 ? Long.toString((long) floorRel(m))
                : m >= 10.0 ? String.format(Locale.ROOT, "%.1f", floorRel(m * 10.0) / 10.0)
                : String.format(Locale.ROOT, "%.2f", floorRel(m * 100.0) / 100.0);
        return text + s[i];
    }

    /** Floor with a small relative epsilon so values like 39.99999999999999 don't drop a step. */
    private static double floorRel(double v) {
        double scale = Math.max(1.0, Math.abs(v));
        // The epsilon scales with the magnitude, so large mantissas keep the same relative
        // tolerance.
        return Math.floor(v + scale * 1e-13);
    }

    /**
     * Narrow chip form of {@link #shortNum}: plain below 1,000, one floored decimal in K below
     * 10,000, otherwise the same as {@link #shortNum}.
     */
    public static String chipNum(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return shortNum(v);
        if (v < 0) return "-" + chipNum(-v);
        if (v < 1_000) return Long.toString((long) Math.floor(v));
        if (v < 10_000) {
            // Counts hundreds, so 9,999 gives 99 and shows "9.9K", floored.
            long h = (long) floorRel(v / 100.0);
            return (h / 10) + "." + (h % 10) + "K";
        }
        return shortNum(v);
    }

    /** Two values in short form — {@code "34.9K / 0"}. */
    public static String shortPair(double current, double max) {
        return shortNum(current) + " / " + shortNum(max);
    }

    /** Full count for detail panels: floored and grouped, never shorthand — {@code "2,999"}. */
    public static String exact(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return shortNum(v);
        return v < 0 ? "-" + group((long) Math.floor(-v)) : group((long) Math.floor(v));
    }

    public static String exactPair(double current, double max) {
        return exact(current) + " / " + exact(max);
    }

    /** Rounds to one decimal place, keeping a whole number bare: {@code 13.0} → {@code "13"}, 13.4 → {@code "13.4"}. */
    public static String dec1(double v) {
        double r = Math.round(v * 10.0) / 10.0;
        // When rounding gives a whole number, it is printed grouped and without a decimal, so
        // 12999.96 becomes "13,000".
        return r == Math.rint(r) ? group((long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    /** Rounds to two decimal places, keeping a whole number bare. */
    public static String dec2(double v) {
        double r = Math.round(v * 100.0) / 100.0;
        return r == Math.rint(r) ? group((long) r) : String.format(Locale.ROOT, "%.2f", r);
    }

    /** Grouped integer — {@code "12,400"}. */
    public static String group(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    /**
     * Display percent. {@code "100%"} only when ready; small positive values show {@code "<1%"};
     * otherwise floored and capped at 99%.
     */
    public static String percent(double percent, boolean ready) {
        if (ready) return "100%";
        // This form of the check also sends NaN to "0%".
        if (!(percent > 0.0)) return "0%";
        if (percent < 1.0) return "<1%";
        // The value is capped at 99% so "100%" only ever comes from the ready flag.
        return Math.min(99L, (long) Math.floor(percent)) + "%";
    }

    /** Same for a fraction; ready at 1.0 or above. */
    public static String percentOf(double fraction) {
        return percent(fraction * 100.0, fraction >= 1.0);
    }

    /** Floored percentage of value over cap, at most 100%. */
    public static String pctFloor(double value, double cap) {
        // Zero, negative or NaN inputs give "0%" instead of dividing.
        if (!(cap > 0.0) || !(value > 0.0)) return "0%";
        return (long) Math.floor(Math.min(1.0, value / cap) * 100.0) + "%";
    }

    /**
     * Compact label for a key binding — {@code "1"}, {@code "^S"}. Ctrl, Alt and Shift modifiers
     * prefix {@code "^"}, {@code "!"} and {@code "+"}; an unbound key shows {@code "-"}.
     */
    public static String keyLabel(@Nullable KeyMapping mapping) {
        if (mapping == null || mapping.isUnbound()) return "-";
        String core = mapKeyName(KeyLabels.of(mapping.getKey()));
        KeyModifier mod = mapping.getKeyModifier();
        String prefix = mod == null ? "" : switch (mod) {
            case CONTROL -> "^";
            case ALT -> "!";
            case SHIFT -> "+";
            default -> "";
        };
        return TextStyles.miniSafe(prefix + core);
    }

    /**
     * Shortens a key name: {@code "`"} becomes {@code "~"}, keypad digits {@code "N0"}-{@code "N9"}
     * become {@code "P0"}-{@code "P9"}, and longer names are cut to three characters.
     */
    public static String mapKeyName(String face) {
        if (face == null || face.isEmpty()) return "-";
        if (face.equals("`")) return "~";
        if (face.length() == 2 && face.charAt(0) == 'N' && Character.isDigit(face.charAt(1)))
            return "P" + face.charAt(1);
        return face.length() > 3 ? face.substring(0, 3) : face;
    }

    /** Effect remaining time: {@code "2:14"}; long durations roll into {@code "1:00:00"}; infinite is {@code "∞"}. */
    public static String effectTime(int durationTicks, boolean infinite) {
        if (infinite) return "∞";
        // 20 ticks make one second; negative durations read as 0:00.
        long total = Math.max(0, durationTicks) / 20;
        long h = total / 3600;
        long m = (total / 60) % 60;
        long s = total % 60;
        // ROOT locale keeps the output independent of the user's locale.
        return h > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%d:%02d", total / 60, s);
    }

    /** Short cooldown label for a slot chip: "" when ready, {@code "41"}, {@code "12m"}, {@code "3h"}. */
    public static String slotCooldown(double secondsLeft) {
        if (!(secondsLeft > 0)) return "";
        // Under a minute, plain seconds rounded up.
        if (secondsLeft < 60) return Long.toString((long) Math.ceil(secondsLeft));
        // Minutes and hours are floored, so 119 seconds shows "1m".
        if (secondsLeft < 3_600) return (long) Math.floor(secondsLeft / 60.0) + "m";
        return (long) Math.floor(secondsLeft / 3_600.0) + "h";
    }

    /**
     * Precise cooldown for lists: {@code "12s"}, {@code "3m 05s"} or {@code "1h 02m"}, with the
     * seconds rounded up so a still-cooling entry never reads "0s".
     */
    public static String listCooldown(double seconds) {
        if (!(seconds > 0)) return "0s";
        // Rounding up first means 59.2 seconds reads "1m 00s", not "59s".
        long exact = (long) Math.ceil(seconds);
        if (exact < 60) return exact + "s";
        if (exact < 3_600)
            return String.format(Locale.ROOT, "%dm %02ds", exact / 60, exact % 60);
        return String.format(Locale.ROOT, "%dh %02dm", exact / 3_600, (exact / 60) % 60);
    }
}
