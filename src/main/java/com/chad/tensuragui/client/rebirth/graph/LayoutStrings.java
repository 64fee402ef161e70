/*
 * Supplies every user-facing word the graph layout emits through one interface, with English
 * provided as the shared constant ENGLISH. Callers pass numbers already formatted as strings and
 * NeedRule values, so a translation only replaces the returned text. PathsGeometry reads legend()
 * when it builds the legend rows.
 */
package com.chad.tensuragui.client.rebirth.graph;

/**
 * Every user-facing word the layout pass emits, so those strings live in
 * ONE swappable place. English ships as {@code #ENGLISH}; translate by
 * providing another implementation.
 */
public interface LayoutStrings {

    // --- awaken tile --- //
    String onAwakening();

    String worldPicks(int oneIn);

    String noRequirement();

    String ep(String num);

    String epRange(String lo, String hi);

    String epUpTo(String num);

    String start();

    // --- column head --- //
    String rank(int n);

    // --- req lines --- //
    String anyRule(NeedRule rule);

    /**
     * The English version returns null for a NONE rule, so callers must treat null as meaning no
     * requirement line.
     */
    String needText(NeedRule rule);

    // --- path screen --- //
    String[] legend();

    /**
     * English strings.
     */
    LayoutStrings ENGLISH = new LayoutStrings() {

        @Override public String onAwakening() { return "on awakening"; }

        @Override public String worldPicks(int oneIn) {

            return "the World picks (1 in " + oneIn + ")";

        }

        @Override public String noRequirement() { return "no requirement"; }

        @Override public String ep(String num) { return num + " EP"; }

        @Override public String epRange(String lo, String hi) { return lo + "-" + hi + " EP"; }

        @Override public String epUpTo(String num) { return "UP TO " + num + " EP"; }

        @Override public String start() { return "START"; }

        @Override public String rank(int n) { return "RANK " + n; }

        @Override public String anyRule(NeedRule rule) {

            // A MIX rule from NeedRule.parse always has k of 0, so its wording shows no counts.
            return rule.kind() == NeedRule.Kind.MIX
				? "any mix"
				: "any " + rule.k() + " of " + rule.n();

        }

        @Override public String needText(NeedRule rule) {

            return switch (rule.kind()) {

				case NONE -> null;
				// A rule parsed from "all" has k and n both equal to the parent count, so two
				// parents read "needs both" and three read "needs all 3".
				case ALL -> rule.n() == 2 ? "needs both" : "needs all " + rule.n();
				case MIX -> "needs any mix worth 100%";
				case ANY -> "needs any " + rule.k() + " of " + rule.n();

			};

        }

        @Override public String[] legend() {

            // PathsGeometry.legendRows wraps these entries by index into at most two rows, so
            // reordering or adding entries changes which ones land on each row and which are
            // dropped.
            return new String[] {
				"EVOLUTION", "AWAKENING (AUTOMATIC)", "THE WORLD PICKS",
				"ITEM / EVENT", "FINAL FORM", "AWAKENING ONLY", "LEAVES THIS TREE"
			};

        }

    };

}
