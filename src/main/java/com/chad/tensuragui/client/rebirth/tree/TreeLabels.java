package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.Label;
import com.chad.tensuragui.client.rebirth.graph.LayoutResult;
import com.chad.tensuragui.client.rebirth.graph.PointD;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.RectD;
import com.chad.tensuragui.client.rebirth.graph.RoutedEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Ring-node label geometry and root tag placement: pure geometry working on a layout
 * result, with no rendering.
 */
public final class TreeLabels {

    private TreeLabels() {}

    /** Ring radii and stroke widths for the "next" and "you" rings, and the label clearance. */
    public static final float NEXT_R0 = 6.4f, NEXT_R0_FINAL = 7.4f, NEXT_RING_W = 1.4f;
    public static final float YOU_R0 = 7.0f, YOU_R0_FINAL = 7.8f, YOU_RING_W = 1.2f;
    public static final float LABEL_CLEAR = 1f;

    /** x offset of the node's drawn centre: 0 for finals, 0.5 otherwise. */
    public static float centreOffset(GNode n) { return n.isFinal ? 0f : 0.5f; }

    /**
     * Outer radius of the ring drawn around the node: the "you" ring or the "next" ring,
     * each larger for finals, plus the ring stroke.
     */
    public static float ringOuter(GNode n, boolean youRing) {
        return youRing ? (n.isFinal ? YOU_R0_FINAL : YOU_R0) + YOU_RING_W
            : (n.isFinal ? NEXT_R0_FINAL : NEXT_R0) + NEXT_RING_W;
    }

    /**
     * Minimum label inset (never negative) that clears the ring: the centre offset plus the
     * ring's outer radius plus {@link #LABEL_CLEAR}, less the x gap the layout already granted.
     */
    public static int wantInset(GNode n, Label L, PointD pos, boolean youRing) {
        // The 1e-6 keeps float noise just above a whole pixel from rounding up one extra pixel.
        // For a non-final node with the "next" ring and a 4px existing gap: 0.5 + 6.4 + 1.4 + 1 -
        // 4 = 5.3, which becomes 6.
        return Math.max(0, (int) Math.ceil(
            centreOffset(n) + ringOuter(n, youRing) + LABEL_CLEAR - (L.x - pos.x()) - 1e-6));
    }

    /**
     * Shift the labels of ringed nodes right so they clear their ring, as far as room allows
     * without hitting other labels, glyphs or connectors. Mutates {@link Label#x} only.
     *
     * @param graph   the displayed graph
     * @param r       the layout result; positions, labels and routed edges are read
     * @param youId   the "you" node; it gets the "you" ring
     * @param standIn further node ids that get the "next" ring
     * @return how many labels moved
     */
    public static int insetRingLabels(RaceGraph graph, LayoutResult r, RectD bounds, double gutterW,
                                      String youId, Collection<String> standIn) {
        if (graph == null || r == null || youId == null
            || graph.node(youId) == null) return 0;
        // Axis-aligned connector spans, each paired with the id of its edge's source node.
        List<double[]> segs = new ArrayList<>();
        List<String> segOwners = new ArrayList<>();
        for (RoutedEdge e : r.edges()) {
            // segOwners stays index-aligned with segs, one owner per span this edge added.
            int mark = segs.size();
            segments(e.pts(), segs);
            for (int i = mark; i < segs.size(); i++) segOwners.add(e.e().u);
        }
        List<String> ringed = new ArrayList<>(1 + standIn.size());
        ringed.add(youId);
        ringed.addAll(standIn);
        int moved = 0;
        for (String id : ringed) {
            GNode n = graph.node(id);
            Label L = r.labels().get(id);
            PointD pos = r.positions().get(id);
            if (n == null || L == null || pos == null || n.root || n.fold != null) continue;
            int want = wantInset(n, L, pos, id.equals(youId));
            int inset = want;
            while (inset > 0 && !insetFree(graph, r, bounds, gutterW, id, L, pos, inset, segs, segOwners)) inset--;
            if (inset > 0) { L.x += inset; moved++; }
        }
        return moved;
    }

    /** True if the strip each label line would newly cover when shifted right by
     *  {@code inset} stays within the x limit and collides with nothing. */
    private static boolean insetFree(RaceGraph graph, LayoutResult r, RectD bounds, double gutterW,
                                     String id, Label L, PointD pos, int inset,
                                     List<double[]> segs, List<String> segOwners) {
        int n = nl(L);
        // The x limit is the gutter plus however far the layout is wider than the visible bounds;
        // it is never less than the gutter.
        double xMax = gutterW + Math.max(0, r.width() - bounds.w());
        for (int i = 0; i < n; i++) {
            // Per-line widths are used only when lineW has exactly one entry per row; otherwise
            // every row uses the full label width.
            double wi = L.lineW != null && L.lineW.length == n ? L.lineW[i] : L.w;
            // Only the strip newly covered is tested: from 2px past the line's current right end
            // to inset pixels further.
            double a0 = L.x + wi + 2, a1 = a0 + inset;
            // Lines stack at a 9px pitch; each strip is 10px tall starting 1px above the line.
            double ya = L.y - 1 + 9 * i, yb = ya + 10;
            if (a1 > xMax) return false;                     // would pass the x limit
            for (Label M : r.labels().values()) {
                if (M == L) continue;
                if (a0 < M.x - 1 + M.w + 3 && a1 > M.x - 1
                    && ya < M.y - 1 + nl(M) * 9 + LABEL_CLEAR && yb > M.y - 1) return false;
            }
            if (hitsGlyph(graph, r, id, a0, ya, a1, yb)) return false;
            for (int k = 0; k < segs.size(); k++) {
                double[] s = segs.get(k);
                double lo = Math.min(s[2], s[3]), hi = Math.max(s[2], s[3]);
                if (s[0] == 1) {
                    // The node's own outgoing horizontal at its centre height is not an obstacle.
                    boolean ownTip = segOwners.get(k).equals(id)
                        && Math.abs(s[1] - pos.y()) < 0.6;
                    if (!ownTip && s[1] > ya && s[1] < yb && lo < a1 && hi > a0) return false;
                } else if (s[1] > a0 - 0.5 && s[1] < a1 + 0.5 && lo < yb && hi > ya) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A root tag placed by {@link #rootTag}: the text to draw, one entry per row. */
    public record RootTag(double x, double y, double w, List<String> lines) {
        public double h() { return lines.size() * TAG_PITCH + 1; }
    }

    private static final int TAG_PITCH = 7;       // row pitch
    private static final double GLYPH_R = 7;      // glyph radius of non-root nodes

    /**
     * Position the root's race tag: candidates are tried first below the root glyph, then
     * above it, each as a single line and then as the best word-boundary two-line split.
     * The first candidate that stays inside the bounds and clears everything wins.
     *
     * @param label   the race display name
     * @param measure measured line width in pixels; injected so the placer stays font-free
     * @return the placed tag, or null when nothing clears the layout
     */
    public static RootTag rootTag(RaceGraph g, LayoutResult r, RectD bounds, String dropGlyph,
                                  String label, java.util.function.ToIntFunction<String> measure) {
        GNode root = g == null || r == null ? null : g.rootNode();
        PointD p = root == null ? null : r.positions().get(root.id);
        if (p == null || root.id.equals(dropGlyph) || label == null || label.isBlank()) return null;
        List<List<String>> splits = new ArrayList<>();
        splits.add(List.of(label));
        int bestSplit = -1, bestSplitMax = Integer.MAX_VALUE;
        // Tries every space after the first character. It keeps the split whose wider half
        // measures least; on a tie the earlier space wins.
        for (int sp = label.indexOf(' '); sp > 0; sp = label.indexOf(' ', sp + 1)) {
            int mx = Math.max(measure.applyAsInt(label.substring(0, sp)),
                measure.applyAsInt(label.substring(sp + 1)));
            if (mx < bestSplitMax) { bestSplitMax = mx; bestSplit = sp; }
        }
        // A label with no usable space gets only the single-line candidate.
        if (bestSplit > 0) splits.add(List.of(label.substring(0, bestSplit), label.substring(bestSplit + 1)));
        // The bottom limit uses the taller of the bounds and the layout, so a layout taller than
        // the view still allows tags below.
        double left = bounds.x() + 2, bot = bounds.y() + Math.max(bounds.h(), r.height());
        List<double[]> segs = new ArrayList<>();
        for (RoutedEdge e : r.edges()) segments(e.pts(), segs);
        // Order matters: below the root before above, and within a side, one line before two, so
        // the first clear fit is returned.
        for (int side = 0; side < 2; side++) for (List<String> lines : splits) {
            int m = 0;
            for (String ln : lines) m = Math.max(m, measure.applyAsInt(ln));
            // Matches RootTag.h(): 7px per row plus 1, so two rows give 15.
            double w = m + 4, h = lines.size() * TAG_PITCH + 1;
            // Centred on the root but clamped to 2px inside the left bound, then rounded to whole
            // pixels.
            double x = Math.round(Math.max(left, p.x() - w / 2));
            // 15 matches the root glyph radius used in hitsGlyph, plus a 2px gap.
            double y = side == 0 ? Math.round(p.y() + 15 + 2) : Math.round(p.y() - 15 - 2 - h);
            if (y < bounds.y() || y + h > bot) continue;
            if (clearRect(g, r, root.id, x, y, x + w, y + h, segs)) return new RootTag(x, y, w, lines);
        }
        return null;
    }

    /**
     * True when the rect clears every label (lines of the 9px stack), every node glyph but
     * {@code skipId}, and every recorded connector.
     */
    static boolean clearRect(RaceGraph g, LayoutResult r, String skipId,
                             double x0, double y0, double x1, double y1, List<double[]> segs) {
        for (Label L : r.labels().values()) {
            if (x0 < L.x - 1 + L.w + 3 && x1 > L.x - 1
                && y0 < L.y - 1 + nl(L) * 9 + LABEL_CLEAR && y1 > L.y - 1) return false;
        }
        if (hitsGlyph(g, r, skipId, x0, y0, x1, y1)) return false;
        for (double[] s : segs) {
            double lo = Math.min(s[2], s[3]), hi = Math.max(s[2], s[3]);
            if (s[0] == 1
                ? s[1] > y0 - 1 && s[1] < y1 + 1 && lo < x1 && hi > x0
                : s[1] > x0 - 1 && s[1] < x1 + 1 && lo < y1 && hi > y0) return false;
        }
        return true;
    }

    private static boolean hitsGlyph(RaceGraph g, LayoutResult r, String skipId,
                                     double x0, double y0, double x1, double y1) {
        for (Map.Entry<String, PointD> en : r.positions().entrySet()) {
            GNode n = g.node(en.getKey());
            if (en.getKey().equals(skipId) || n == null) continue;
            // Root glyphs use a radius of 15, all others GLYPH_R.
            double gr = n.root ? 15 : GLYPH_R;
            double nx = en.getValue().x(), ny = en.getValue().y();
            if (x0 < nx + gr && x1 > nx - gr && y0 < ny + gr && y1 > ny - gr) return true;
        }
        return false;
    }

    /** Connector polylines as axis-aligned spans: {@code {1, y, x0, x1}} horizontal or
     *  {@code {0, x, y0, y1}} vertical; an oblique segment contributes nothing. */
    public static void segments(List<double[]> pts, List<double[]> out) {
        if (pts == null) return;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            // A tolerance of 0.01 decides alignment; a zero-length step counts as horizontal.
            if (Math.abs(a[1] - b[1]) < 0.01) out.add(new double[]{1, a[1], a[0], b[0]});
            else if (Math.abs(a[0] - b[0]) < 0.01) out.add(new double[]{0, a[0], a[1], b[1]});
        }
    }

    /** Rows a label draws: its name lines plus its condition lines. */
    public static int nl(Label L) {
        // Null lines still count as one row. condLines takes precedence over cond, and a lone cond
        // adds one row.
        return (L.lines == null ? 1 : L.lines.size()) + (L.condLines != null ? L.condLines.size() : (L.cond != null ? 1 : 0));
    }
}
