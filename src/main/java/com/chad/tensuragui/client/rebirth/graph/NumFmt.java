package com.chad.tensuragui.client.rebirth.graph;

import java.math.BigDecimal;

/**
 * Number formatting for the tile/header text paths.
 */
public final class NumFmt {

	private static final double[] DIV    = { 1e9, 1e6, 1e3 };
	private static final String[] SUFFIX = { "B", "M", "K" };

	private NumFmt() {}

	/** Whole numbers get thousands separators, fractions keep 2dp, trimmed. */
	public static String fmt(double n) {

		// NaN prints "?", the same as a missing value.
		if (Double.isNaN(n)) return "?";
		if (Double.isInfinite(n)) return n > 0 ? "\u221E" : "-\u221E";

		var r = Js.round(n);

		// Within 1e-9 of a whole number counts as whole, so 2.0000000001 prints "2".
		if (Math.abs(n - r) < 1e-9) return grouped(r);

		// Two decimals, then trailing zeros are dropped: 1.50 becomes "1.5".
		var bd = new BigDecimal(Js.toFixed(n, 2));

		return plain(bd);

	}

	/** {@code n != null ? fmt(n) : "?"}. */
	public static String fmt(Double n) { return n == null ? "?" : fmt(n.doubleValue()); }

	/** Abbreviated, 1.9e9-&gt;"1.9B". */
	public static String shortNum(double n) {

		// Below 10,000 the full grouped form is still short enough, e.g. "9,999".
		if (n < 10_000) return fmt(n);

		for (var i = 0; i < DIV.length; i++) {

			if (n >= DIV[i]) {

				var v = n / DIV[i];
				// Precision shrinks as the value grows: 1.9e9 gives "1.90", trimmed to "1.9B";
				// 25e6 gives "25.0M", trimmed to "25M"; 250e3 gives "250K".
				var s = v < 10 ? Js.toFixed(v, 2) : v < 100 ? Js.toFixed(v, 1) : Js.numberToString(Math.floor(v));

				if (s.indexOf('.') >= 0) s = stripZeros(s);

				return s + SUFFIX[i];
			}

		}

		return Js.numberToString(n);

	}

	/** {@code "a-b"}, or just {@code "a"} when lo==hi. */
	public static String range(double lo, double hi) {

		return lo == hi ? fmt(lo) : fmt(lo) + "-" + fmt(hi);

	}

	// --- compact K-scale formatting --- //

	public static String kShort(double n) {

		// Rounds to one decimal of thousands: 1234 gives "1.2K".
		return n >= 1000
			? Js.numberToString(Js.round(n / 100) / 10) + "K"
			: Js.numberToString(Js.round(n));

	}

	/**
	 * {@code "min-max"} in K-scale, or just one value when min==max.
	 */
	public static String kRange(double min, double max) {

		return min == max ? kShort(min) : kShort(min) + "-" + kShort(max);

	}

	// --- core --- //

	/** thousands-grouped with commas, BigInteger keeps it exact. */
	private static String grouped(double r) {

		// 1 / r < 0 detects negative zero, which r < 0 misses.
		var neg = r < 0 || (r == 0 && 1 / r < 0);
		var s   = new BigDecimal(Js.numberToString(Math.abs(r))).toBigInteger().toString();
		var sb  = new StringBuilder(s.length() + s.length() / 3 + 1);
		// The length of the leading group before the first comma: 1234567 gives "1" then
		// ",234,567".
		var pre = s.length() % 3;

		if (pre == 0) pre = 3;

		sb.append(s, 0, pre);

		for (var i = pre; i < s.length(); i += 3) {

			sb.append(',').append(s, i, i + 3);

		}

		return neg ? "-" + sb : sb.toString();

	}

	/** {@code BigDecimal.toString()} reaches for scientific notation sometimes. */
	private static String plain(BigDecimal bd) {

		if (bd.signum() == 0) return "0";

		return bd.stripTrailingZeros().toPlainString();

	}

	private static String stripZeros(String s) {

		var e = s.length();

		while (e > 0 && s.charAt(e - 1) == '0') e--;
		if (e > 0 && s.charAt(e - 1) == '.') e--;

		return s.substring(0, e);

	}

}
