package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Column heads and edge-condition labels, with texts supplied by
 * {@link LayoutStrings}. Absent values are modelled as null boxes.
 */
public final class Conditions {
    public static final int FATE_BODIES = 6;

    private Conditions() {}

    /** EP requirement of an edge; optional edges require none. */
    public static Double epReq(GEdge e) {
        // Null for a null edge, no EP, or an optional rule, so optional edges never set the
        // column's shared EP.
        return e == null || !Js.truthy(e.ep) ? null : (e.rule != null && e.rule.optional() ? null : e.ep);
    }

    /** The column head of one rank: EP needs, spanning the rank's incoming
     * evolve edges. Rank 0 is the start column. */
    public static ColumnHead colHead(List<GNode> col, int k, LayoutStrings s) {
        ColumnHead ep;
        if (k == 0) {
            ep = new ColumnHead();
            ep.label = s.start();
            ep.single = false;
            return ep;
        }
        ep = new ColumnHead();
        ep.label = s.rank(k);
        List<Double> es = new ArrayList<>();
        boolean any = false;
        Double first = null;
        boolean same = true;
        boolean hasVis = false;
        // Back edges and non-evolve edges are ignored.
        for (GNode vv : col) {
            for (GEdge ein : vv.inE) {
                if (ein.back || ein.kind != EdgeKind.EVOLVE) continue;
                hasVis = true;
                Double v = epReq(ein);
                if (!any) {
                    any = true;
                    first = v;
                } else if (!same(v, first)) same = false;
                // The raw EP is collected even for optional edges, so the range can include them
                // while the single value cannot.
                if (Js.truthy(ein.ep)) es.add(ein.ep);
            }
        }
        if (!hasVis || es.isEmpty()) {
            ep.single = false;
            return ep;
        }
        // Single only when every edge agrees on a truthy value, e.g. all 5000 gives "EP 5000".
        if (same && Js.truthy(first)) {
            ep.single = true;
            ep.ep = first;
            ep.text = s.ep(NumFmt.shortNum(first));
            return ep;
        }
        double lo = Js.min(es);
        double hi = Js.max(es);
        ep.single = false;
        ep.lo = lo;
        ep.hi = hi;
        // Equal bounds here mean the edges differ only through optional or missing EP, so the text
        // reads "up to".
        ep.text = lo == hi ? s.epUpTo(NumFmt.shortNum(hi)) : s.epRange(NumFmt.shortNum(lo), NumFmt.shortNum(hi));
        return ep;
    }

    private static boolean same(Double a, Double b) {
        // Compares by value; boxed equals would treat -0.0 and 0.0 as different.
        if (a != null && b != null) return a.doubleValue() == b.doubleValue();
        return a == null && b == null;
    }

    /** The compact condition label for one edge; the EP part is left out when the column head already shows it. */
    public static String condShort(GEdge e, ColumnHead chd, LayoutStrings s) {
        if (e == null) return "";
        if (e.kind == EdgeKind.AWAKEN) return s.onAwakening();
        if (e.kind == EdgeKind.FATE) return s.worldPicks(FATE_BODIES);
        boolean opt = e.rule != null && e.rule.optional();
        List<String> parts = new ArrayList<>();
        Double ep = null;
        if (e.reqs != null)
            for (ReqLine r : e.reqs) {
                if (r.ep() != null) {
                    // An optional rule lists each EP as its own choice instead of one shared
                    // requirement.
                    if (opt) parts.add(s.ep(NumFmt.shortNum(r.ep())));
                    else ep = r.ep();
                } else {
                    parts.add(r.shortText() != null ? r.shortText() : (r.text() != null ? r.text() : ""));
                }
            }
        String stars = String.join(" + ", parts);
        if (opt) stars = s.anyRule(e.rule) + ": " + stars;
        // Shows the EP unless the column head already shows the same single value.
        if (Js.truthy(ep) && (chd == null || !chd.single || chd.ep == null || chd.ep.doubleValue() != ep.doubleValue()))
            stars = s.ep(NumFmt.shortNum(ep)) + (!stars.isEmpty() ? " · " + stars : "");
        else if (Js.truthy(ep) && stars.isEmpty()) stars = s.ep(NumFmt.shortNum(ep));
        return !stars.isEmpty() ? stars : s.noRequirement();
    }

    /** Equal shares that reach 100% with fewer than all entries → "pick k of m";
     * unequal ones ("Mix") keep the full list; otherwise all are needed. */
    public static NeedRule needRule(List<Double> es) {
        // Zero or one entry has no rule.
        if (es == null || es.size() <= 1) return NeedRule.NONE;
        int tot = es.size();
        List<Double> posArr = new ArrayList<>();

        // Null shares are dropped, but tot still counts them.
        for (Double x : es) if (x != null) posArr.add(x.doubleValue());

        if (posArr.isEmpty()) return new NeedRule(NeedRule.Kind.ALL, tot, tot);
        int m = posArr.size();
        List<Double> desc = new ArrayList<>(posArr);
        desc.sort((Double a, Double b) -> Double.compare(b.doubleValue(), a.doubleValue()));
        double cover = 0;
        int k = 0;
        for (Double x : desc) {
            cover += x;
            k++;
            // 99.9 tolerates rounding, e.g. three shares of 33.3 sum to 99.9.
            if (cover >= 99.9) break;
        }
        // If all shares are needed to reach 100%, or they never do, every entry is required. E.g.
        // 50,50 gives ALL 2/2; 50,50,50 gives ANY 2/3.
        if (cover < 99.9 || k == m) return new NeedRule(NeedRule.Kind.ALL, tot, tot);
        // Shares differing by less than 0.6 count as equal.
        boolean equalish = Js.max(posArr) - Js.min(posArr) < 0.6;
        return equalish ? new NeedRule(NeedRule.Kind.ANY, k, m) : new NeedRule(NeedRule.Kind.MIX, 0, tot);
    }
}
