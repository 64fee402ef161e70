package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.List;

/** The Paths screen's own layout: heading, legend rows and graph box. */
public final class PathsGeometry {

	private PathsGeometry() {}

	/**
	 * wraps the legend into at most 2 rows.
	 *
	 * @return per row, the legend indices that fit.
	 */
	public static List<int[]> legendRows(double innerWidth, TextMeasure measure, LayoutStrings strings) {

		var legend  = strings.legend();
		var rows    = new ArrayList<int[]>();
		var row     = new ArrayList<Integer>();
		var w       = 0.0;

		for (var i = 0; i < legend.length; i++) {

			var lw = 15 + measure.miniVis(legend[i]);

			// Gaps between items are 10px; each item reserves 15px beyond its text. The first item
			// of a row is always placed, even if too wide.
			if (!row.isEmpty() && w + 10 + lw > innerWidth) {

				rows.add(toArray(row));

				row = new ArrayList<>();
				w   = 0;

			}

			// Anything past two rows is dropped, not shown.
			if (rows.size() >= 2) break;

			row.add(i);

			w += lw + (row.size() > 1 ? 10 : 0);

		}

		if (!row.isEmpty() && rows.size() < 2) rows.add(toArray(row));

		return rows;

	}

	private static int[] toArray(List<Integer> t) {

		var a = new int[t.size()];

		for (var i = 0; i < a.length; i++) a[i] = t.get(i);

		return a;

	}

	/**
	 * heading position, legend rows and the remaining graph box inside
	 * {@code outer}.
	 */
	public static PathsBox pathsBox(
			RectD outer, boolean titled, boolean noLegend,
			TextMeasure measure, LayoutStrings strings) {

		var headY      = outer.y() + (titled ? 19 : 5);
		var legendRows = noLegend
			? List.<int[]>of()
			: legendRows(outer.w() - 16, measure, strings);
		// The legend gets at least 16px, 9px per row plus 7; with no legend, just a 6px margin.
		var legendH    = noLegend ? 6 : Math.max(16, legendRows.size() * 9 + 7);

		// The graph box starts 14px below the heading and keeps 6px side margins.
		var box = new RectD(
			outer.x() + 6,
			headY + 14,
			outer.w() - 12,
			outer.y() + outer.h() - (headY + 14) - legendH);

		return new PathsBox(headY, legendRows, box);

	}

}
