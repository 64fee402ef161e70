package com.chad.tensuragui.client.rebirth.graph;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collation-style comparison of race names without an external collation
 * library. Names are compared on three levels: primary (base characters,
 * case-folded; accents decomposed and moved to the secondary level),
 * secondary (combining marks) and tertiary (case).
 *
 * <p>Whitespace sorts first, then the punctuation and symbols listed in
 * {@code ORDER} in that order, then other symbols by code point, then
 * digits, then ASCII letters, then other letters.</p>
 */
public final class NameCollator {
	/** punctuation and symbols in primary order; all sort before digits and letters. */
	private static final String ORDER =
		" _-\u2013\u2014,;:!?.\u2026\u00B7'\u2018\u2019\u203A\"\u201C\u201D()[]{}@*/\\&#%`^+<=>|~$";
	/**
	 * Offset keeps unlisted symbols above every ORDER weight (at most 2 + ORDER length) and, for
	 * BMP code points, below DIGIT_0.
	 */
	private static final int OTHER_SYMBOL = 100;
	/**
	 * Digits, ASCII letters and other letters each get their own 0x10000-wide band, so each class
	 * sorts wholly above the one before.
	 */
	private static final int DIGIT_0      = 0x12_00_00;
	private static final int LETTER_A     = 0x13_00_00;
	private static final int OTHER_LETTER = 0x14_00_00;
	private static final Map<Integer, Integer> PRIMARY;

	static {

		var m = new HashMap<Integer, Integer>();

		for (var i = 0; i < ORDER.length(); i++) {

			// Weights start at 2 because whitespace takes primary weight 1.
			m.put((int) ORDER.charAt(i), 2 + i);

		}

		PRIMARY = m;

	}

	private NameCollator() {}

	/** Three-level comparison of two names, see class doc. */
	public static int compare(String a, String b) {

		if (a.equals(b)) return 0;

		var x = keys(a);
		var y = keys(b);
		var c = cmp(x.p, y.p);

		if (c != 0) return c;

		c = cmp(x.s, y.s);

		if (c != 0) return c;

		return cmp(x.t, y.t);

	}

	private record Keys(List<Integer> p, List<Integer> s, List<Integer> t) {}

	private static int cmp(List<Integer> a, List<Integer> b) {

		var n = Math.min(a.size(), b.size());

		for (var i = 0; i < n; i++) {

			var c = Integer.compare(a.get(i), b.get(i));

			if (c != 0) return c;

		}

		return Integer.compare(a.size(), b.size());

	}

	private static Keys keys(String s) {

		// ASCII input has no decomposable characters, so skipping NFD there changes no result.
		var str = ascii(s) ? s : Normalizer.normalize(s, Normalizer.Form.NFD);
		var p   = new ArrayList<Integer>();
		var sec = new ArrayList<Integer>();
		var ter = new ArrayList<Integer>();
		var i   = 0;

		while (i < str.length()) {

			var cp = str.codePointAt(i);

			i += Character.charCount(cp);

			int type = Character.getType(cp);

			if (type == Character.NON_SPACING_MARK
				|| type == Character.COMBINING_SPACING_MARK
				|| type == Character.ENCLOSING_MARK) {
				// Offset 256 keeps every combining-mark weight above the plain base weight 32
				// added for ordinary characters.
				sec.add(256 + cp);
				continue;
			}

			if (cp == '\u00DF' || cp == '\u1E9E') {
				// eszett sorts as two "s" at the primary level, with its own
				// secondary and tertiary weights
				var w = (cp == '\u00DF') ? 4 : 10;

				// LETTER_A + 18 is the primary weight of 's'.
				p.add(LETTER_A + 18); p.add(LETTER_A + 18);
				// The middle weight of 32 + 241 lets eszett sort after a plain "ss" that has the
				// same primary key.
				sec.add(32); sec.add(32 + 241); sec.add(32);
				ter.add(w); ter.add(w); ter.add(w);
				continue;

			}

			p.add(primary(cp));
			sec.add(32);
			// Uppercase gets the higher tertiary weight, so "a" sorts before "A" when all else
			// ties.
			ter.add(Character.isUpperCase(cp) ? 8 : 2);

		}

		return new Keys(p, sec, ter);

	}

	private static boolean ascii(String s) {

		for (var i = 0; i < s.length(); i++) {

			if (s.charAt(i) >= 0x80) return false;

		}

		return true;

	}

	private static int primary(int cp) {

		if (cp < 0x10_000 && Js.isSpace((char) cp)) return 1;

		var w = PRIMARY.get(cp);

		if (w != null) return w;

		var lower = Character.toLowerCase(cp);

		if (lower >= 'a' && lower <= 'z') return LETTER_A + (lower - 'a');
		// Non-ASCII decimal digits share the ASCII digit weights, via their numeric value.
		if (Character.isDigit(cp)) return DIGIT_0 + Character.digit(cp, 10);
		// Other letters are weighted by their lowercase code point, so case differences only show
		// at the tertiary level.
		if (Character.isLetter(cp)) return OTHER_LETTER + lower;

		return OTHER_SYMBOL + cp;

	}

}
