package com.chad.tensuragui.client.rebirth.graph;

/**
 * the text-measurement policy the layout needs, and nothing else, so no
 * layout code depends on a concrete renderer type.
 *
 * <p>{@code vis}/{@code miniVis} are the measured widths minus one pixel,
 * never below zero.</p>
 */
public interface TextMeasure {

	int width(String s);

	/** width at the small text size. */
	int miniWidth(String s);

	/**
	 * visible width, see the class doc above.
	 */
	default int vis(String s) { return Math.max(0, this.width(s) - 1);                }
	/**
	 * Example: a measured width of 12 gives 11, and 0 stays 0.
	 */
	default int miniVis(String s) { return Math.max(0, this.miniWidth(s) - 1); }

}
