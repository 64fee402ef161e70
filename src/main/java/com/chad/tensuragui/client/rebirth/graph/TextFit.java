package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Truncation/folding policy. All of these consume a {@link TextMeasure}
 * rather than a concrete renderer type, so this whole file is renderer-free.
 */
public final class TextFit {

	/** ellipsis. */
	public static final String ELLIPSIS = "\u2026";
	/** right-chevron by which an exit tile is marked. */
	public static final String EXIT_SUFFIX = " \u203A";
	/** joins the two parts of a split name. */
	public static final String FOLD_JOIN = " \u203A ";

	private TextFit() {}

	/** clips {@code s} to {@code max} width, ending with an ellipsis when cut. */
	public static String clip(TextMeasure m, String s, double max) {

		if (m.vis(s) <= max) return s;

		// Removes characters one at a time until the text plus the ellipsis fits; with a tiny max
		// this can leave just the ellipsis.
		while (!s.isEmpty() && m.vis(s + ELLIPSIS) > max) {

			s = s.substring(0, s.length() - 1);

		}

		// Trailing spaces are trimmed, so the ellipsis never follows a space.
		return Js.trimEnd(s) + ELLIPSIS;

	}

	/**
	 * word-boundary wrap with a hard-slice fallback for a single word wider
	 * than the whole line; each paragraph ends with its last (possibly
	 * empty) line.
	 */
	public static List<String> wrap(TextMeasure m, String s, double w) {

		var out   = new ArrayList<String>();
		var parts = s.split("\n", -1);

		for (var para : parts) {

			var line = "";

			for (var word : para.split(" ", -1)) {

				var test = !line.isEmpty() ? line + " " + word : word;

				if (m.vis(test) <= w) {

					line = test;

				} else {

					if (!line.isEmpty()) out.add(line);

					line = word;

					// a single token wider than the whole line can never fit
					// whole, hard-slice it rather than emitting an unpaintable
					// line.
					while (!line.isEmpty() && m.vis(line) > w) {

						var cut = line.length();

						while (cut > 1 && m.vis(line.substring(0, cut)) > w) cut--;

						out.add(line.substring(0, cut));

						line = line.substring(cut);

					}

				}

			}

			// The trailing line is added even when empty, so a blank paragraph still takes a line.
			out.add(line);

		}

		return out;

	}

	/** {@code wrap2}: prefer 2 lines, clip a long final one with ellipsis. */
	public static List<String> wrap2(TextMeasure m, String s, double w) {

		if (m.vis(s) <= w) return List.of(s);

		var words = s.split(" ", -1);
		var head  = words[0];
		var i     = 1;

		while (i < words.length && m.vis(head + " " + words[i]) <= w) {

			head += " " + words[i++];

		}

		// The first word alone is too wide, so the whole string is clipped onto one line instead.
		if (m.vis(head) > w) return List.of(clip(m, s, w));

		var rest = String.join(" ", Arrays.asList(words).subList(i, words.length));

		return rest.isEmpty() ? List.of(head) : List.of(head, clip(m, rest, w));

	}

	/** display name; an exit tile carries the chevron marker. */
	public static String fullName(GNode n) {

		return n.exit ? n.name + EXIT_SUFFIX : n.name;

	}

	// --- per-node label clamp variants --- //

	/**
	 * clamp the full name to {@code w} on one line, keeping both parts of a
	 * split name visible when possible.
	 */
	public static String labelClip(TextMeasure m, GNode n, double w) {

		var full = fullName(n);

		if (m.vis(full) <= w) return full;

		if (n.parts != null) {

			var sep = FOLD_JOIN + n.parts[1];

			// The 30px margin keeps room for some of the first part before the whole second part
			// is kept.
			if (m.vis(sep) + 30 <= w) {

				return clip(m, n.parts[0], w - m.vis(sep)) + sep;

			}

			// Otherwise the width is split in half; 6px per side is held back, presumably for the
			// joiner between the parts.
			return clip(m, n.parts[0], Math.floor(w / 2) - 6)
				   + FOLD_JOIN
				   + clip(m, n.parts[1], Math.ceil(w / 2) - 6);

		}

		return clip(m, full, w);

	}

	/**
	 * up to 3 lines: for a split name that doesn't fit, the first part is
	 * wrapped to up to two lines and the second part follows clipped;
	 * otherwise the same as {@link #labelWrap}.
	 */
	public static List<String> chipWrap3(TextMeasure m, GNode n, double w) {

		if (m.vis(fullName(n)) <= w || n.parts == null) {

			return labelWrap(m, n, w);

		}

		var out = new ArrayList<>(wrap2(m, n.parts[0], w));

		// The chevron prefix marks this line as the second part of a split name.
		out.add(clip(m, "\u203A " + n.parts[1], w));

		return out;

	}

	/** up to 2 lines. */
	public static List<String> labelWrap(TextMeasure m, GNode n, double w) {

		var full = fullName(n);

		if (m.vis(full) <= w) return List.of(full);

		if (n.parts != null) {

			return List.of(clip(m, n.parts[0], w), clip(m, "\u203A " + n.parts[1], w));

		}

		var words = full.split(" ", -1);
		var head  = words[0];
		var i     = 1;

		while (i < words.length && m.vis(head + " " + words[i]) <= w) {

			head += " " + words[i++];

		}

		// A first word that overflows gives a clipped head and a clipped rest; empty results are
		// left out, so there can be fewer than two lines.
		if (m.vis(head) > w) {

			var out = new ArrayList<String>(2);
			var h   = clip(m, head, w);
			var t   = clip(m, String.join(" ", Arrays.asList(words).subList(1, words.length)), w);

			if (!h.isEmpty()) out.add(h);
			if (!t.isEmpty()) out.add(t);

			return out;

		}

		var rest = String.join(" ", Arrays.asList(words).subList(i, words.length));

		return !rest.isEmpty() ? List.of(head, clip(m, rest, w)) : List.of(head);

	}

}
