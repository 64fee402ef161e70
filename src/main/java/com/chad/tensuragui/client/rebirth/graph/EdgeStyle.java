package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edge geometry helpers shared by routing and hit-testing: the dashed rule and
 * the drawn part of an edge. Points are {@code double[]{x,y}}.
 */
public final class EdgeStyle {
    private EdgeStyle() {}

    /** Non-evolve edges and edges into exit nodes are dashed. */
    public static boolean dashed(RaceGraph G, GEdge e) {
        // A missing target node counts as not exit.
        GNode vn = G.node(e.v);
        return e.kind != EdgeKind.EVOLVE || vn != null && vn.exit;
    }

    /** The drawn part of a dashed edge: the stretches it shares with solid
     * edges of the same source or target are cut off its ends. Solid edges are
     * drawn whole. */
    public static List<double[]> drawnPart(RaceGraph G, RoutedEdge r, List<RoutedEdge> edges) {
        if (!dashed(G, r.e())) return r.pts();
        double a = 0;
        double b = 0;
        List<double[]> rv = reverse(r.pts());
        for (var o : edges) {
            if (o == r || dashed(G, o.e())) continue;
            // Longest overlap with a solid edge from the same source.
            if (o.e().u.equals(r.e().u)) a = Math.max(a, sharedLead(r.pts(), o.pts()));
            // Reversing both routes measures the overlap at the target end the same way.
            if (o.e().v.equals(r.e().v)) b = Math.max(b, sharedLead(rv, reverse(o.pts())));
        }
        // If both cuts would consume the whole edge, keep the target end.
        double len = length(r.pts());
        // Keeps at least one unit undrawn-free; dropping b keeps the target end visible.
        if (a + b >= len - 1.0) b = 0;
        List<double[]> out = a > 0 ? trimLead(r.pts(), a) : r.pts();
        return b > 0 ? reverse(trimLead(reverse(out), b)) : out;
    }

    private static List<double[]> reverse(List<double[]> list) {
        List<double[]> r = new ArrayList<>(list);
        Collections.reverse(r);
        return r;
    }

    private static double length(List<double[]> pts) {
        double L = 0;
        for (int i = 1; i < pts.size(); i++) {
            // Manhattan length, correct because routes are orthogonal.
            L += Math.abs(pts.get(i)[0] - pts.get(i - 1)[0]) + Math.abs(pts.get(i)[1] - pts.get(i - 1)[1]);
        }
        return L;
    }

    /** Length of the common prefix of two orthogonal polylines starting at the
     * same point; a change of direction or a branch ends it. */
    public static double sharedLead(List<double[]> p1, List<double[]> p2) {
        if (p1.size() < 2 || p2.size() < 2) return 0;
        // Polylines starting at different points share nothing.
        if (Math.abs(p1.get(0)[0] - p2.get(0)[0]) > 1e-6 || Math.abs(p1.get(0)[1] - p2.get(0)[1]) > 1e-6) return 0;
        double x = p1.get(0)[0];
        double y = p1.get(0)[1];
        double Lv = 0;
        int i = 1;
        int j = 1;
        while (i < p1.size() && j < p2.size()) {
            double[] q1 = p1.get(i);
            double[] q2 = p2.get(j);
            double s1 = Math.abs(q1[0] - x) + Math.abs(q1[1] - y);
            double s2 = Math.abs(q2[0] - x) + Math.abs(q2[1] - y);
            // Repeated points are skipped.
            if (s1 < 1e-6) {
                i++;
                continue;
            }
            if (s2 < 1e-6) {
                j++;
                continue;
            }
            double dx1 = Math.signum(q1[0] - x);
            double dy1 = Math.signum(q1[1] - y);
            // Stops on a direction change or a diagonal step.
            if (dx1 != Math.signum(q2[0] - x) || dy1 != Math.signum(q2[1] - y) || dx1 != 0 && dy1 != 0) break;
            double st = Math.min(s1, s2);
            x += dx1 * st;
            y += dy1 * st;
            Lv += st;
            // The shorter segment is used up; both advance when equal.
            if (s1 <= st + 1e-6) i++;
            if (s2 <= st + 1e-6) j++;
        }
        return Lv;
    }

    /** Cuts the first {@code d} units of length off a polyline. */
    public static List<double[]> trimLead(List<double[]> pts, double d) {
        List<double[]> out = new ArrayList<>();
        double need = d;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1);
            double[] b = pts.get(i);
            double seg = Math.abs(b[0] - a[0]) + Math.abs(b[1] - a[1]);
            if (out.isEmpty()) {
                // Segments fully inside the cut are dropped; one ending exactly at d also goes.
                if (need >= seg - 1e-6) {
                    need -= seg;
                    continue;
                }
                // seg is positive here since need is non-negative and below seg.
                double t = need / seg;
                out.add(new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
            }
            // Every later point is kept unchanged.
            out.add(b);
        }
        return out;
    }
}
