package com.chad.tensuragui.client.rebirth.graph;

/**
 * A race's parsed {@code need} string.
 *
 * @param k  how many, for ANY.
 * @param n  the total the rule counts against.
 */
public record NeedRule(Kind kind, int k, int n) {

	/**
	 * ANY and MIX are the optional kinds: not every parent is needed.
	 */
	public enum Kind { NONE, ALL, ANY, MIX }

	/** no requirement at all; used instead of a null rule. */
	public static final NeedRule NONE = new NeedRule(Kind.NONE, 0, 0);

	public boolean optional() { return this.kind == Kind.ANY || this.kind == Kind.MIX; }

	/**
	 * "all"/"mix"/{@code "any K of N"}; null gives {@link #NONE}.
	 *
	 * @param totalParents this node's own total parent count, used as the
	 *                     total for "all" and "mix".
	 */
	public static NeedRule parse(String s, int totalParents) {

		if (s == null) return NONE;

		// For "all", k equals n, since every parent is required.
		if (s.equals("all")) return new NeedRule(Kind.ALL, totalParents, totalParents);
		if (s.equals("mix")) return new NeedRule(Kind.MIX, 0, totalParents);

		if (s.startsWith("any ")) {

			var p = s.split(" ");

			// Expects exactly "any K of N"; a shorter or non-numeric string throws an array-index
			// or number-format exception.
			return new NeedRule(Kind.ANY, Integer.parseInt(p[1]), Integer.parseInt(p[3]));

		}

		// Any other unrecognised text is rejected rather than treated as no requirement.
		throw new IllegalArgumentException("need rule " + s);

	}

}
