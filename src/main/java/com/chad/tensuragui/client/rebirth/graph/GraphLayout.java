package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The road-map layout: one column per rank, node rows from the {@link Layered} placement, label
 * fitting against the box width, and orthogonal edge routes through the gutters between columns.
 */
public final class GraphLayout {

    public static final boolean AWAKENING_LANES = false;

    /** A long awakening edge whose endpoints are not on adjacent ranks (or are missing). */
    public static boolean hidesAwakening(RaceGraph graph, RoutedEdge edge) {
        if (!edge.isLong() || edge.e().kind != EdgeKind.AWAKEN) return false;
        GNode u = graph.node(edge.e().u);
        GNode v = graph.node(edge.e().v);
        return u == null || v == null || v.rank != u.rank + 1;
    }

    /**
     * Does folding help? True when the full layout of the graph overflows the box or clips a label.
     */
    public static boolean foldHelps(RaceGraph graph, RectD box, TextMeasure measurer, LayoutStrings strings) {
        List<GEdge> road = graph.headline == null ? null : Roads.roadTo(graph, graph.headline);
        Set<GEdge> route = Collections.newSetFromMap(new IdentityHashMap<>());
        if (road != null) route.addAll(road);
        LayoutResult everything = GraphLayout.layout(graph, box,
                LayoutOptions.full(road == null ? Set.of() : Roads.routeNodes(graph, road), route, null),
                measurer, strings);
        if (everything.overflow() || everything.overflowY()) return true;
        for (Label label : everything.labels().values()) if (label.clipped) return true;
        return false;
    }

    private GraphLayout() {}

    /** A fresh road-map layout for the box. Null options = full treatment. */
    public static LayoutResult layout(RaceGraph graph, RectD box, LayoutOptions options,
                                      TextMeasure measurer, LayoutStrings strings) {
        if (options == null) options = LayoutOptions.full(Set.of(), Set.of(), null);
        Run r = new Run(graph, box, options, measurer, strings);
        return r.run();
    }

    /** A labelled node: its priority, the node itself and its short condition text. */
    private static final class FL {
        final int p;
        final GNode n;
        final String cond0;
        FL(int p, GNode n, String cond0) { this.p = p; this.n = n; this.cond0 = cond0; }
    }

    /** The two-band layout's numbers: columns 0..k form band A, the rest band B below it. */
    private static final class BandsW {
        /** k: the last column of band A; nu: the number of strands crossing from band A to band B. */
        int k, nu;
        /** The wider of the two bands' widths; smaller is better. */
        double score;
        double gapY, bandH, bandHB;
        int cA, cB;
        /** The rows each band needs. */
        double rowsA, rowsB;
        LabelMode md;
        /** Each band's top edge. */
        double topA, topB;
        /** The width the bands were fitted to. */
        double w;
    }

    /** One band-layout attempt: the label mode and the widths it tries in turn. */
    private record BandMode(LabelMode md, double[] caps) {}

    // ---------------------------------------------------------------- layout

    private static final class Run {
        final RaceGraph G;
        final RectD box;
        final double bx, by, bw, bh;
        final LayoutOptions o;
        final TextMeasure m;
        final LayoutStrings s;
        final List<GNode> nodes;
        final List<List<GNode>> cols = new ArrayList<>();
        final int C;
        final Set<String> route;
        final Set<GEdge> roadE;
        final String hover;
        final Map<String, Double> Y = new HashMap<>();
        final Map<String, Integer> visCache = new HashMap<>();
        final Map<String, List<String>> wrapCache = new HashMap<>();
        List<ColumnHead> heads;
        final Map<String, Label> L = new LinkedHashMap<>();
        double[] colX, cw;
        double width;
        boolean overflow = false;
        double gap = 14;
        final Map<String, PointD> P = new LinkedHashMap<>();
        List<RoutedEdge> RE = new ArrayList<>();
        LabelMode labelMode = LabelMode.ONE;
        BandsW lbands = null;
        final double rootW;
        final List<double[]> laneUsed = new ArrayList<>();
        /** Derived during layout: can two/three/four label lines fit the actual row pitch? */
        boolean twoLine, threeLine, fourLine;
        double minScale;
        /** The rows do not fit the box height even at the smallest pitch. */
        boolean overflowY;
        /** Bottom of emitted content. Equals the box bottom unless the rows overflow it. */
        double contentBot;
        /** LOD1WRAP may wrap the condition text over two lines. */
        boolean condWrap;
        Layered tidy;
        double[] gapMin;
        final Map<String, Double> dummyY = new HashMap<>();
        final Set<String> centred = new HashSet<>();
        Map<String, FL> fl;
        double capO;
        double capR;
        double wrapW;
        double effPitch;
        Map<String, GEdge> portKeep = new HashMap<>();
        List<Set<String>> uKeys;

        static final double TRACK = 6.0;
        static final double MERGE_GAP = 16.0;
        static final double W_SHARE = 1000.0;
        static final double W_JUNCTION = 300.0;
        static final double W_CROSS = 100.0;
        static final double W_CLOSE = 40.0;
        static final int T_BUS = 0;
        static final int T_ARRIVE = 1;
        static final int T_MERGE = 2;
        static final int T_AWAKEN = 3;
        static final int T_HIDDEN = 4;
        static final int WRAP_EDGES = 2;
        static final double FILL_SLACK = 2.0;
        static final double U_MARGIN = 0.0;
        static final double GROW_CAP = 260.0;
        static final double GROW_WRAP = 260.0;
        static final double PAN_WRAP = 124.0;

        Run(RaceGraph g, RectD b, LayoutOptions opt, TextMeasure meas, LayoutStrings str) {
            G = g;
            box = b;
            bx = b.x();
            by = b.y();
            bw = b.w();
            bh = b.h();
            contentBot = by + bh;
            o = opt;
            m = meas;
            s = str;
            nodes = new ArrayList<>(G.nodes.values());
            int cols = 0;
            for (GNode nd : nodes) cols = Math.max(cols, nd.rank + 1);
            C = cols;
            route = opt.route() == null ? Set.of() : opt.route();
            roadE = opt.roadE() == null ? Set.of() : opt.roadE();
            hover = opt.hover();
            rootW = 30;
        }

        int vis(String str) {
            Integer v = visCache.get(str);
            if (v == null) { v = m.vis(str); visCache.put(str, v); }
            return v;
        }

        List<String> labelWrap(GNode n, double w) {
            // The three-line chip wrap shares this cache, so its mode is part of the key.
            boolean c3 = n.parts != null && labelMode == LabelMode.LOD1WRAP && condWrap;
            String key = n.id + "\0" + w + (c3 ? "\u00003" : "");
            List<String> r = wrapCache.get(key);
            if (r == null) {
                r = c3 ? TextFit.chipWrap3(m, n, w) : TextFit.labelWrap(m, n, w);
                wrapCache.put(key, r);
            }
            return r;
        }

        List<GNode> colAt(int c) {
            return c >= 0 && c < cols.size() ? cols.get(c) : List.of();
        }

        /** Label priority — 5 route/hover · 4 final · 3 first rank · 2 exit · 1 other; the root gets none. */
        int prio(GNode nd) {
            if (nd.root) return -1;
            if (route.contains(nd.id) || nd.id.equals(hover)) return 5;
            if (nd.isFinal) return 4;
            if (nd.exit) return 2;
            if (nd.rank == 1) return 3;
            return 1;
        }

        LayoutResult run() {
            for (int c = 0; c < C; c++) cols.add(new ArrayList<>());
            for (GNode n : nodes) cols.get(n.rank).add(n);
            for (List<GNode> c : cols) c.sort((a, b) -> a.bfs - b.bfs);

            double fit = orderTidy();
            double pitchMax = fit <= 8 ? 40 : 29;
            double unit = Math.max(10.0, Math.min(pitchMax, (bh - 6) / Math.max(1.0, fit)));
            twoLine = unit >= 20 && !o.noLod1();
            threeLine = unit >= 29 && !o.noLod1();
            fourLine = unit >= 38 && !o.noLod1();
            minScale = 10.0 / unit;

            // The bottom keeps room for the label lines under the last row.
            double foot = fourLine ? 32 : threeLine ? 23 : twoLine ? 14 : 6;
            effPitch = placeTidy(0, C - 1, by + 8, by + bh - foot, unit);
            minScale = 0;

            heads = new ArrayList<>();
            for (int c = 0; c < C; c++) heads.add(Conditions.colHead(cols.get(c), c, s));

            width = bw;
            layoutFull();
            return result();
        }

        double orderTidy() {
            tidy = new Layered(G, C);
            tidy.order();
            for (int c = 0; c < C; c++) {            // write the crossing-reduced order back into cols
                List<GNode> cur = cols.get(c);
                cur.clear();
                for (Layered.Slot sl : tidy.layers.get(c)) if (!sl.dummy()) cur.add(sl.node);
            }
            // A gap that carries merging strands needs room for one track per strand.
            gapMin = new double[C];
            int[] imax = tidy.mergeGaps();
            for (int c = 0; c < C; c++) gapMin[c] = imax[c] == 0 ? 0 : MERGE_GAP + TRACK * (imax[c] - 1);
            return tidy.tidy(0, C - 1) + 1;
        }

        /**
         * Places the rows of columns cmin..cmax between top and bot at the given unit, compressing the
         * pitch when they do not fit. Returns the pitch used.
         */
        double placeTidy(int cmin, int cmax, double top, double bot, double unit) {
            double room = bot - top;
            double rows = 0;
            double pitch = unit;
            boolean pressed = false;
            tidy.tallHalf = 0.5;
            for (int round = 0; round < 2; round++) {
                rows = tidy.tidy(cmin, cmax);
                double scale = 1;
                pressed = false;
                if (rows * unit > room && rows > 0) {
                    scale = Math.max(minScale, room / (rows * unit));
                    pressed = rows * unit * scale > room + 0.5;
                }
                pitch = unit * scale;
                if (pitch >= 11 || round == 1) break;
                tidy.tallHalf = 11.0 / pitch - 0.5;
            }
            overflowY |= pressed;
            double v0 = tidy.minUnit;
            // centre the rows vertically when they leave room
            double y = Math.floor(rows * pitch < room ? top + (room - rows * pitch) / 2 : top);
            for (int c = cmin; c <= cmax; c++) for (Layered.Slot sl : tidy.layers.get(c)) {
                double ys = y + Js.round((sl.unit - v0) * pitch);
                if (sl.dummy()) dummyY.put(sl.id, ys);
                else {
                    Y.put(sl.id, ys);
                    if (sl.centred) centred.add(sl.id); else centred.remove(sl.id);
                }
            }
            return pitch;
        }

        LayoutResult result() {
            List<ColumnHead> finalHeads = new ArrayList<>(C);
            for (int c = 0; c < C; c++) {
                ColumnHead head = heads.get(c).copy();
                double w = c < cw.length && cw[c] != 0 && !Double.isNaN(cw[c]) ? cw[c] : 8;
                head.x = c == 0 ? colX[0] : colX[c] - 4 + Js.round(w / 2.0);
                finalHeads.add(head);
            }
            int[] colXr = new int[C];
            for (int c = 0; c < C; c++) colXr[c] = (int) colX[c];
            List<List<GNode>> frozenCols = new ArrayList<>(C);
            for (List<GNode> col : cols) frozenCols.add(Collections.unmodifiableList(col));
            Bands wide = lbands == null ? null : new Bands(lbands.k, lbands.score,
                lbands.gapY, lbands.bandH, lbands.cA, lbands.cB, lbands.md, lbands.topA, lbands.topB);
            return new LayoutResult(
                    Collections.unmodifiableMap(P), Collections.unmodifiableMap(L),
                    Collections.unmodifiableList(RE), colXr,
                    Collections.unmodifiableList(frozenCols),
                    Collections.unmodifiableList(finalHeads), width, effPitch,
                    labelMode == LabelMode.LOD1 || labelMode == LabelMode.LOD1WRAP, labelMode, gap,
                    box, overflow, cw, wide, overflowY ? contentBot - by : bh);
        }

        /** A node's drawn center: its row Y over its column X. */
        void setP() {
            for (GNode n : nodes) P.put(n.id, new PointD(colX[n.rank], Y.get(n.id).doubleValue()));
        }

        /** Occupied y-intervals in a column: node dots and label lines widened by margin m. */
        List<double[]> occ(int c, double m) {
            List<double[]> iv = new ArrayList<>();
            for (GNode n : colAt(c)) {
                double y = Y.get(n.id).doubleValue();
                Label la = L.get(n.id);
                double top = y - 6 - m, bot = y + (la != null && la.nl > 1 ? (la.nl - 1) * 9 + 6 : 6) + m;
                iv.add(new double[]{top, bot});
            }
            return iv;
        }

        /**
         * The nearest free whole-pixel row to want, within lo..hi, for a horizontal run across columns
         * cmin..cmax. Tries with a margin around nodes and labels first, then falls back to the row
         * with the fewest overlaps.
         */
        double freeLane(int cmin, int cmax, double want, double lo, double hi) {
            double lane = freeLane(cmin, cmax, want, lo, hi, 6.0, false, 24);
            if (!Double.isNaN(lane)) return lane;
            return freeLane(cmin, cmax, want, lo, hi, 0, true, 400);
        }

        double freeLane(int cmin, int cmax, double want, double lo, double hi,
                double margin, boolean fallback, int maxRungs) {
            List<double[]> busy = new ArrayList<>();
            for (int c = cmin; c <= cmax; c++) busy.addAll(occ(c, margin));
            // lanes already taken across an overlapping column span
            for (double[] u : laneUsed)
                if (!(u[1] < cmin) && !(u[0] > cmax)) busy.add(new double[]{u[2] - 1.5, u[2] + 1.5});
            for (int rung = 0; rung < maxRungs; rung++) {
                for (int sign = 1; sign >= -1; sign -= 2) {
                    double row = Js.round(want + (double) sign * rung);
                    if (row < lo || row > hi) continue;
                    boolean taken = false;
                    for (double[] iv : busy) if (row >= iv[0] && row <= iv[1]) { taken = true; break; }
                    if (!taken) return row;
                }
            }
            if (!fallback) return Double.NaN;
            double best = Js.round(want), score = Double.POSITIVE_INFINITY;
            for (double row = lo; row <= hi; row += 1) {
                int overlap = 0;
                for (double[] iv : busy) if (row >= iv[0] && row <= iv[1]) overlap++;
                if (overlap < score || overlap == score && Math.abs(row - want) < Math.abs(best - want)) {
                    score = overlap; best = row;
                }
            }
            return best;
        }

        /** X of the vertical run into a column: left of it by half the gap, at most 6px, on a half pixel. */
        double ch(int c) { return colX[c] - Math.min(6, Math.floor(gap / 2)) + 0.5; }

        // ------------------------------------------------------------ routing

        /**
         * Simple orthogonal routes for every edge. With bands, edges from band A into band B run right
         * past band A, across the gap between the bands, and back in from the left.
         */
        List<RoutedEdge> routeEdges(BandsW bands) {
            List<RoutedEdge> out = new ArrayList<>();
            laneUsed.clear();
            // x of the vertical that carries band-crossing edges past band A's right edge
            double swr = 0;
            if (bands != null) {
                double reach = Double.NEGATIVE_INFINITY;
                for (int c = 0; c <= bands.k && c < C; c++)
                    reach = Math.max(reach, colX[c] - (c == 0 ? rootW / 2 : 4) + cw[c]);
                swr = Math.min(bx + bw - 2, reach + 3);
            }
            for (GEdge e : G.edges) {
                GNode sn = G.nodes.get(e.u), dn = G.nodes.get(e.v);
                if (sn == null || dn == null) continue;
                PointD sc = P.get(e.u), dc = P.get(e.v);
                double ox = sc.x() + (sn.root ? rootW / 2 - 2 : 4), sy = sc.y();
                double ix = dc.x() - (dn.root ? rootW / 2 : 4), iy = dc.y();
                List<double[]> p = new ArrayList<>();
                boolean isLong = false;
                if (bands != null && !e.back && bandOf(bands, sn.rank) == 0 && bandOf(bands, dn.rank) == 1) {
                    isLong = true;
                    double mt = bands.topA + bands.bandH + 4, mc = bx + 6;
                    p.add(pt(ox, sy));
                    if (sn.rank < bands.k) {
                        double gx = ch(sn.rank + 1);
                        double lane = freeLane(sn.rank + 1, bands.k, sy, lo(bands, 0), hi(bands, 0));
                        laneUsed.add(new double[]{sn.rank + 1, bands.k, lane});
                        p.add(pt(gx, sy));
                        p.add(pt(gx, lane));
                        p.add(pt(swr, lane));
                    } else p.add(pt(swr, sy));
                    p.add(pt(swr, mt)); p.add(pt(mc, mt));
                    if (dn.rank > bands.k + 1) {
                        double dx = ch(dn.rank);
                        double lane = freeLane(bands.k + 1, dn.rank - 1, iy, lo(bands, bands.k + 1), hi(bands, bands.k + 1));
                        laneUsed.add(new double[]{bands.k + 1, dn.rank - 1, lane});
                        p.add(pt(mc, lane)); p.add(pt(dx, lane)); p.add(pt(dx, iy));
                    } else p.add(pt(mc, iy));
                    p.add(pt(ix, iy));
                } else if (!e.back && dn.rank == sn.rank + 1) {
                    double gx = ch(dn.rank);
                    p.add(pt(ox, sy)); p.add(pt(gx, sy)); p.add(pt(gx, iy)); p.add(pt(ix, iy));
                } else if (!e.back && dn.rank > sn.rank + 1) {
                    isLong = true;
                    double gx = ch(sn.rank + 1), dx = ch(dn.rank);
                    double lane = freeLane(sn.rank + 1, dn.rank - 1, iy, lo(bands, dn.rank), hi(bands, dn.rank));
                    laneUsed.add(new double[]{sn.rank + 1, dn.rank - 1, lane});
                    p.add(pt(ox, sy)); p.add(pt(gx, sy));
                    p.add(pt(gx, lane)); p.add(pt(dx, lane));
                    p.add(pt(dx, iy)); p.add(pt(ix, iy));
                } else {
                    // back edges and same-rank edges loop out right of the source and back in
                    isLong = true;
                    boolean hasNext = sn.rank + 1 < C;
                    double gx = ch(hasNext ? sn.rank + 1 : sn.rank) + (hasNext ? 0 : 10);
                    double dx = ch(dn.rank);
                    double lane = freeLane(dn.rank, sn.rank, (sy + iy) / 2, lo(bands, sn.rank), hi(bands, sn.rank));
                    laneUsed.add(new double[]{dn.rank, sn.rank, lane});
                    p.add(pt(ox, sy)); p.add(pt(gx, sy));
                    p.add(pt(gx, lane)); p.add(pt(dx, lane));
                    p.add(pt(dx, iy)); p.add(pt(ix, iy));
                }
                out.add(new RoutedEdge(e, Collections.unmodifiableList(p), isLong, e.back || dn.rank <= sn.rank));
            }
            return out;
        }

        static double[] pt(double x, double y) { return new double[]{x, y}; }

        /** An edge's piece in one inter-rank gutter: its Ys at both sides and the far x at each side. */
        record Piece(GEdge e, double y0, double far0, double y1, double far1) {}

        /** One shared vertical track in a gutter: the pieces that ride it, and its x (NaN until placed). */
        static final class Track {
            final String key;
            final int gap;
            final int kind;    // 0 detour-bus · 1 arrival · 2 merge · 3 awaken bus · 4 hidden extension
            final List<Piece> ps = new ArrayList<>();
            double x = Double.NaN;
            Track(String k, int g, int kd) { key = k; gap = g; kind = kd; }
            double span() { return hi() - lo(); }
            double lo() { double r = Double.POSITIVE_INFINITY; for (Piece p : ps) r = Math.min(r, Math.min(p.y0(), p.y1())); return r; }
            double hi() { double r = Double.NEGATIVE_INFINITY; for (Piece p : ps) r = Math.max(r, Math.max(p.y0(), p.y1())); return r; }
        }

        /** Where an edge leaves a node: the root's edge, the end of a first label line on the node's row,
          * or the node's right edge. */
        double outX(GNode n) {
            PointD c = P.get(n.id);
            if (n.root) return c.x() + rootW / 2 - 2;
            Label la = L.get(n.id);
            if (la != null && Math.abs(la.y - (c.y() - 4)) < 0.5 && la.lines != null && !la.lines.isEmpty())
                return la.x + vis(la.lines.get(0)) + 2;
            return c.x() + 4;
        }

        /** Where an edge enters a node: its left edge. */
        double inX(GNode n) { return P.get(n.id).x() - (n.root ? rootW / 2 : 4); }
        /** The node's half-height, for stopping short of it. */
        static double portR(GNode n) { return (n.isFinal || n.fold != null) ? 6 : 5; }
        /** The node's horizontal half-width. */
        static double footHalf(GNode n) { return n.root ? 14 : (n.isFinal || n.fold != null) ? 6 : 4; }
        /** The left edge of the gap right of column c. */
        double gapLo(int c) { return colX[c] - (c == 0 ? rootW / 2 : 4) + cw[c]; }

        double slotY(Layered.Slot sl) { return sl.dummy() ? dummyY.get(sl.id) : Y.get(sl.id); }

        /** Is this awakening edge one the road draws? */
        boolean drawnAwakening(GEdge e) { return roadE.contains(e); }

        /** Routes the forward edges through shared gutter tracks; other edges use routeEdges. */
        List<RoutedEdge> routeTidy() {
            Map<String, Track> tracks = new LinkedHashMap<>();
            List<List<Piece>> internal = new ArrayList<>();
            for (int i = 0; i < C; i++) internal.add(new ArrayList<>());
            Map<GEdge, double[]> rowsOf = new IdentityHashMap<>();
            Map<String, List<Piece>> uMembers = new LinkedHashMap<>();
            List<double[]> longRuns = new ArrayList<>();
            portKeepers();
            // Non-lane edges first, then the awakening lanes.
            for (int pass = 0; pass < 2; pass++)
                for (GEdge e : G.edges) {
                    GNode sn = G.nodes.get(e.u), dn = G.nodes.get(e.v);
                    if (sn == null || dn == null || e.back || dn.rank <= sn.rank || lane(e, sn, dn) != (pass == 1)) continue;
                    double[] rows = rowsOf(e, sn, dn, longRuns);
                    rowsOf.put(e, rows);
                    request(e, sn, dn, rows, tracks, internal, uMembers);
                }

            for (int gap = 0; gap + 1 < C; gap++) {
                List<Track> assigned = new ArrayList<>();
                for (Track t : tracks.values()) if (t.gap == gap) assigned.add(t);
                assigned.sort((a, b) -> a.kind != b.kind ? a.kind - b.kind : Double.compare(a.span(), b.span()));
                List<Track> placed = new ArrayList<>();
                for (Track t : assigned) { place(t, placed, internal.get(gap)); placed.add(t); }
                improve(assigned, internal.get(gap));
            }
            Map<String, double[]> uRoutes = uRoutes(uMembers);

            List<RoutedEdge> all = new ArrayList<>();
            List<GEdge> fallback = new ArrayList<>();
            for (GEdge e : G.edges) {
                GNode sn = G.nodes.get(e.u), dn = G.nodes.get(e.v);
                if (sn == null || dn == null) continue;
                if (e.back || dn.rank <= sn.rank) { fallback.add(e); all.add(null); continue; }
                all.add(points(e, sn, dn, rowsOf.get(e), tracks, uRoutes));
            }
            if (!fallback.isEmpty()) {
                List<RoutedEdge> old = routeEdges(null);
                int j = 0;
                for (int i = 0; i < all.size(); i++)
                    if (all.get(i) == null) {
                        for (RoutedEdge r : old) if (r.e() == fallback.get(j)) { all.set(i, r); break; }
                        j++;
                    }
            }
            return all;
        }

        /** The edge's row at every rank it spans: chain slots, or a shared lane per band. */
        double[] rowsOf(GEdge e, GNode sn, GNode dn, List<double[]> longRuns) {
            double[] rows = new double[dn.rank - sn.rank + 1];
            rows[0] = Y.get(e.u);
            rows[rows.length - 1] = Y.get(e.v);
            List<Layered.Slot> chain = tidy.chains.get(e);
            if (chain != null) {
                for (int i = 0; i < chain.size(); i++) rows[i + 1] = slotY(chain.get(i));
            } else if (rows.length > 2) {
                int split = lbands == null ? C : lbands.k;
                int lo1 = sn.rank + 1, hi1 = Math.min(dn.rank - 1, split);
                if (lo1 <= hi1) {
                    double row = laneFor(e, lo1, hi1, longRuns);
                    for (int r = lo1; r <= hi1; r++) rows[r - sn.rank] = row;
                }
                int lo2 = Math.max(sn.rank + 1, split + 1), hi2 = dn.rank - 1;
                if (lo2 <= hi2) {
                    double row = laneFor(e, lo2, hi2, longRuns);
                    for (int r = lo2; r < dn.rank; r++) rows[r - sn.rank] = row;
                }
            }
            return rows;
        }

        /** The track key a piece shares: "o:" per source, "m:" per target, "a:"/"i:" per edge. */
        String keyOf(GEdge e, GNode sn, int boundary) {
            if (boundary == sn.rank) {
                boolean chained = tidy.tree.contains(e) || tidy.chains.get(e) != null;
                if (chained && tidy.chains.get(e) == null && centred.contains(e.v)) return "m:" + e.v;
                return chained ? "o:" + e.u
                    : G.nodes.get(e.v).rank == sn.rank + 1 ? "m:" + e.v : "a:" + e.id;
            }
            return "i:" + e.id;
        }

        void request(GEdge e, GNode sn, GNode dn, double[] rows, Map<String, Track> tracks,
                     List<List<Piece>> internal, Map<String, List<Piece>> uMembers) {
            boolean longEdge = lane(e, sn, dn);
            boolean normal = !longEdge || drawnAwakening(e);
            for (int b = sn.rank; b < dn.rank; b++) {
                double y0 = rows[b - sn.rank], y1 = rows[b - sn.rank + 1];
                boolean last = b + 1 == dn.rank;
                double f0 = b == sn.rank ? outX(sn) : colX[b], f1 = last ? inX(dn) : colX[b + 1];
                // the gap between the bands is routed separately by uRoutes
                if (lbands != null && b == lbands.k)
                    uMembers.computeIfAbsent(uKey(e, sn, b), x -> new ArrayList<>())
                        .add(new Piece(e, y0, f0, y1, f1));
                else if (y0 == y1) { if (normal) internal.get(b).add(new Piece(e, y0, f0, y1, f1)); }
                // an arrival that can drop straight into the target's top or bottom needs no track
                else if (last && b > sn.rank && topEntry(dn, y0) && keepsPort(e, dn, y0)) {
                    if (normal) internal.get(b).add(new Piece(e, y0, f0, y0, colX[dn.rank]));
                } else {
                    String key = keyOf(e, sn, b);
                    int kind = !normal ? T_HIDDEN : longEdge ? T_AWAKEN
                        : key.startsWith("o:") ? T_BUS : key.startsWith("i:") ? T_ARRIVE : T_MERGE;
                    Track t = track(tracks, key, b, kind);
                    t.ps.add(new Piece(e, y0, f0, y1, f1));
                }
            }
        }

        /**
         * Routes through the gap between band A and band B: each group gets its own x right of band
         * A's labels, its own row in the gap, and its own x to drop into band B. Returns
         * {x down, row across, x into band B} per group key.
         */
        Map<String, double[]> uRoutes(Map<String, List<Piece>> members) {
            Map<String, double[]> out = new LinkedHashMap<>();
            if (lbands == null || members.isEmpty()) return out;
            List<String> keepers = new ArrayList<>(), longJumps = new ArrayList<>();
            for (var en : members.entrySet()) {
                GEdge e = en.getValue().get(0).e();
                boolean lifted = lane(e, G.nodes.get(e.u), G.nodes.get(e.v)) && !drawnAwakening(e);
                (lifted ? longJumps : keepers).add(en.getKey());
            }
            keepers.sort((x, y) -> {
                int c = Double.compare(minY(members.get(x), true), minY(members.get(y), true));
                return c != 0 ? c : Double.compare(minY(members.get(x), false), minY(members.get(y), false));
            });
            int k = lbands.k, n = keepers.size();
            double topY = lbands.topA + lbands.bandH + 3;
            double right = Math.floor(colX[k + 1] - 14.5) + .5;
            double[] cxs = new double[n];
            double last = Double.NEGATIVE_INFINITY;
            for (int i = n - 1; i >= 0; i--) {
                double y = minY(members.get(keepers.get(i)), true);
                double farthest = colX[k] + 4;
                for (Layered.Slot sl : tidy.layers.get(k)) {
                    Label la = sl.dummy() ? null : L.get(sl.id);
                    if (la == null || slotY(sl) < y) continue;
                    for (int ln = 0; ln < la.nl; ln++)
                        farthest = Math.max(farthest, la.x + (la.lineW != null ? la.lineW[ln] : la.w) + 2);
                }
                last = Math.max(Math.floor(farthest + 3) + .5, last + 6);
                cxs[i] = last;
            }
            double qx = Math.floor(bx + bw + U_MARGIN) - .5, jx = Math.ceil(bx - U_MARGIN) + .5;
            for (int i = 0; i < n; i++) {
                cxs[i] = Math.min(cxs[i], qx - 6 * i);
                double jump = Math.max(right - 6 * i, jx + 6 * (n - 1 - i));
                out.put(keepers.get(i), new double[]{cxs[i], topY + 6 * (n - 1 - i), jump});
            }
            double[] quiet = n > 0 ? out.get(keepers.get(n - 1)) : new double[]{Math.floor(gapLo(k) + 3) + .5, topY, right};
            for (String key : longJumps) out.put(key, quiet);
            return out;
        }

        static double minY(List<Piece> group, boolean start) {
            double y = Double.POSITIVE_INFINITY;
            for (Piece p : group) y = Math.min(y, start ? p.y0() : p.y1());
            return y;
        }

        static Track track(Map<String, Track> tracks, String key, int gap, int kind) {
            return tracks.computeIfAbsent(key, k -> new Track(k, gap, kind));
        }

        /** Places a track at its preferred x unless a candidate is strictly cheaper; distance from the
          * preference breaks near-ties. */
        void place(Track track, List<Track> assigned, List<Piece> internal) {
            double pref = prefX(track);
            double bestX = pref, bestScore = cost(track, pref, assigned, internal);
            if (bestScore > 0)
                for (double cx : candidates(track)) {
                    if (cx == pref) continue;
                    double tie = 0.01 * Math.abs(cx - pref);
                    double score = cost(track, cx, assigned, internal) + tie;
                    if (score < bestScore - 1e-9) { bestScore = score; bestX = cx; }
                }
            track.x = bestX;
        }

        /** Every half-pixel x inside the track's gap. */
        List<Double> candidates(Track t) {
            int c = t.gap;
            double lo = gapLo(c) + 1.5, hi = colX[c + 1] - 6.5;
            List<Double> out = new ArrayList<>();
            if (hi < lo) { out.add(Math.floor((lo + hi) / 2) + .5); return out; }
            for (double cx = Math.floor(lo) + .5; cx <= hi + 1e-2; cx += 1)
                if (cx >= lo - 1e-2) out.add(cx);
            return out;
        }

        double prefX(Track t) {
            int c = t.gap;
            double lo = gapLo(c) + 1.5, hi = colX[c + 1] - 6.5;
            double feederLim = colX[c + 1] - 12.5 - (t.kind == T_BUS && gapMin != null && gapMin[c] > 0 ? 6 : 0);
            if (hi < lo) return Math.floor((lo + hi) / 2) + .5;
            return Math.floor(Math.max(lo, Math.min(hi, feederLim))) + .5;
        }

        /** The other tracks a track is costed against: those of its own kind or lower (merge at least). */
        static List<Track> visible(Track t, List<Track> all) {
            int ceiling = Math.max(T_MERGE, t.kind);
            List<Track> out = new ArrayList<>();
            for (Track o : all) if (o != t && o.kind <= ceiling) out.add(o);
            return out;
        }

        /** Re-places costly tracks, then tries moving pairs of conflicting tracks together. */
        void improve(List<Track> assigned, List<Piece> internal) {
            List<Track> movable = new ArrayList<>();
            for (Track t : assigned) if (t.kind != T_HIDDEN) movable.add(t);
            for (int round = 0; round < 2; round++) {
                boolean moved = false;
                for (Track t : movable) {
                    List<Track> seen = visible(t, movable);
                    double before = cost(t, t.x, seen, internal);
                    if (before >= 1) {
                        double was = t.x;
                        place(t, seen, internal);
                        if (cost(t, t.x, seen, internal) < before - 1e-9) { moved = true; continue; }
                        t.x = was;
                    }
                }
                if (!moved) break;
            }
            for (Track t : movable) {
                if (t.kind > T_MERGE) continue;
                List<Track> seen = visible(t, movable);
                for (Track o : seen) {
                    if (cost(t, t.x, seen, internal) < 300) break;
                    if (Math.max(T_MERGE, o.kind) != Math.max(T_MERGE, t.kind)
                            || cost(t, t.x, List.of(o), List.of()) < 1) continue;
                    List<Track> oSeen = visible(o, movable);
                    double best = cost(t, t.x, seen, internal) + cost(o, o.x, oSeen, internal);
                    double bestX = t.x, bestO = o.x;
                    for (double cx : candidates(t)) {
                        t.x = cx;
                        place(o, oSeen, internal);
                        double score = cost(t, cx, seen, internal) + cost(o, o.x, oSeen, internal);
                        if (score < best - 1e-9) { best = score; bestX = cx; bestO = o.x; }
                    }
                    t.x = bestX;
                    o.x = bestO;
                }
            }
        }

        double cost(Track t, double xx, List<Track> assigned, List<Piece> internal) {
            double total = 0;
            for (Track o : assigned)
                if (Math.abs(o.x - xx) < TRACK && o.lo() - 3 < t.hi() && t.lo() - 3 < o.hi()
                    && !oneSource(t, o))
                    total += W_SHARE;
            for (Piece p : t.ps) {
                total += junction(p, xx, t.gap);
                for (Track o : assigned) for (Piece op : o.ps) total += pair(p, xx, op, o.x);
                for (Piece ip : internal) total += pair(p, xx, ip, Double.NaN);
            }
            return total;
        }

        static boolean oneSource(Track a, Track b) {
            String u = a.ps.get(0).e().u;
            for (Track t : new Track[]{a, b}) for (Piece p : t.ps) if (!p.e().u.equals(u)) return false;
            return true;
        }

        static boolean commonEnd(GEdge x, GEdge y) {
            return x.u.equals(y.u) || x.u.equals(y.v) || x.v.equals(y.u) || x.v.equals(y.v);
        }

        /** A piece as [axis, lo, hi, fixed-coord] runs (axis 1 = horizontal): three runs when it turns
          * at x, else one horizontal run. */
        static double[][] runs(Piece p, double x) {
            if (Double.isNaN(x) || p.y0() == p.y1())
                return new double[][]{{1, Math.min(p.far0(), p.far1()), Math.max(p.far0(), p.far1()), p.y0()}};
            return new double[][]{
                {1, Math.min(p.far0(), x), Math.max(p.far0(), x), p.y0()},
                {0, Math.min(p.y0(), p.y1()), Math.max(p.y0(), p.y1()), x},
                {1, Math.min(x, p.far1()), Math.max(x, p.far1()), p.y1()}};
        }

        /** The visual cost of two pieces: overlaps, crossings and near-parallel runs. */
        double pair(Piece p, double x, Piece op, double ox) {
            boolean shared = commonEnd(p.e(), op.e());
            boolean ride = p.e().u.equals(op.e().u);
            if (shared && ride) return 0;
            double[][] a = runs(p, x), b = runs(op, ox);
            double cost = 0;
            boolean close = false, near = false;
            for (double[] r1 : a) for (double[] r2 : b)
                if (r1[0] == r2[0]) {
                    double len = Math.min(r1[2], r2[2]) - Math.max(r1[1], r2[1]);
                    double gap = Math.abs(r1[3] - r2[3]);
                    if (gap <= 0.5 && len > 1) close = true;          // collinear overlap
                    else if (!ride && len > 2 && gap > 0.5 && gap < 6) near = true;
                } else if (!shared) {
                    double[] h = r1[0] == 1 ? r1 : r2, v = r1[0] == 1 ? r2 : r1;
                    if (v[3] > h[1] + .5 && v[3] < h[2] - .5 && h[3] > v[1] + .5 && h[3] < v[2] - .5)
                        cost += W_CROSS;
                    else if (touches(r1, r2) || touches(r2, r1)) close = true;
                }
            if (close && !shared) cost += W_SHARE;
            if (near) cost += W_CLOSE;
            return cost;
        }

        /** Does an end of run a lie on run b (within half a pixel)? */
        static boolean touches(double[] a, double[] b) {
            for (double end : new double[]{a[1], a[2]}) {
                double along = b[0] == 1 ? (a[0] == 1 ? end : a[3]) : (a[0] == 1 ? a[3] : end);
                double across = b[0] == 1 ? (a[0] == 1 ? a[3] : end) : (a[0] == 1 ? end : a[3]);
                if (Math.abs(across - b[3]) <= .5 && along > b[1] + .5 && along < b[2] - .5) return true;
            }
            return false;
        }

        /** The penalty for a vertical at xx turning right beside a foreign node, or passing just left
          * of a foreign node in the next column. */
        double junction(Piece p, double xx, int g) {
            if (p.y0() == p.y1()) return 0;
            GEdge e = p.e();
            for (int end = 0; end < 2; end++) {
                double y = end == 0 ? p.y0() : p.y1();
                for (GNode dst : colAt(g + 1)) {
                    double yd = Y.get(dst.id), dox = P.get(dst.id).x() - footHalf(dst);
                    if (dst.id.equals(e.u) || dst.id.equals(e.v) || Math.abs(yd - y) > 2) continue;
                    if (xx >= dox - 6 && xx <= dox + .5) return W_JUNCTION;
                }
                for (GNode src : colAt(g)) {
                    double ys = Y.get(src.id);
                    if (src.id.equals(e.u) || src.id.equals(e.v) || Math.abs(ys - y) > 2) continue;
                    double farEdge = Math.max(P.get(src.id).x() + footHalf(src), outX(src) - 1);
                    if (xx >= farEdge - .5 && xx <= farEdge + 6) return W_JUNCTION;
                }
            }
            double lo = Math.min(p.y0(), p.y1()), hi = Math.max(p.y0(), p.y1());
            GNode pinSrc = G.nodes.get(e.u);
            for (GNode dst : colAt(g + 1)) {
                double yd = Y.get(dst.id);
                double face = P.get(dst.id).x() - footHalf(dst);
                if (yd > lo + 1 && yd < hi - 1 && xx >= face - 8 && xx <= face + .5
                        && !dst.id.equals(e.v) && !childOf(pinSrc, dst.id)) return W_JUNCTION;
            }
            return 0;
        }

        static boolean childOf(GNode src, String dst) {
            for (GEdge o : src.outE) if (o.v.equals(dst)) return true;
            return false;
        }

        /** For each target side (top or bottom) that chained edges could drop into, the edge whose
          * last chain row is farthest from the target keeps it. */
        void portKeepers() {
            portKeep.clear();
            for (GEdge e : G.edges) {
                GNode sn = G.nodes.get(e.u), dn = G.nodes.get(e.v);
                List<Layered.Slot> chain = tidy.chains.get(e);
                if (sn == null || dn == null || e.back || dn.rank <= sn.rank + 1 || chain == null
                        || chain.isEmpty() || (lbands != null && dn.rank - 1 == lbands.k)) continue;
                double lastY = slotY(chain.get(chain.size() - 1));
                double targetY = Y.get(e.v);
                if (lastY == targetY || !topEntry(dn, lastY)) continue;
                String key = e.v + (lastY > targetY ? "|b" : "|t");
                GEdge held = portKeep.get(key);
                if (held == null) { portKeep.put(key, e); continue; }
                List<Layered.Slot> heldChain = tidy.chains.get(held);
                if (Math.abs(lastY - targetY)
                        > Math.abs(slotY(heldChain.get(heldChain.size() - 1)) - targetY)) portKeep.put(key, e);
            }
        }

        boolean keepsPort(GEdge e, GNode dn, double y) {
            if (tidy.chains.get(e) == null) return true;
            GEdge held = portKeep.get(e.v + (y > Y.get(e.v) ? "|b" : "|t"));
            return held == null || held == e;
        }

        /** Can an edge drop vertically into n from row y without passing another slot in its column? */
        boolean topEntry(GNode n, double y) {
            double yn = Y.get(n.id);
            double lo = Math.min(y, yn) - 7, hi = Math.max(y, yn) + 7;
            for (Layered.Slot sl : tidy.layers.get(n.rank)) {
                if (sl.node == n) continue;
                double ys = slotY(sl);
                if (ys > lo && ys < hi) return false;
            }
            return true;
        }

        RoutedEdge points(GEdge e, GNode sn, GNode dn, double[] rows, Map<String, Track> tracks,
                          Map<String, double[]> uRoutes) {
            List<double[]> p = new ArrayList<>();
            p.add(pt(outX(sn), rows[0]));
            boolean isLong = dn.rank > sn.rank + 1;
            for (int b = sn.rank; b < dn.rank; b++) {
                double y0 = rows[b - sn.rank], y1 = rows[b - sn.rank + 1];
                if (lbands != null && b == lbands.k) {
                    double[] u = uRoutes.get(uKey(e, sn, b));
                    p.add(pt(u[0], y0));
                    p.add(pt(u[0], u[1]));
                    p.add(pt(u[2], u[1]));
                    p.add(pt(u[2], y1));
                    isLong = true;
                } else if (y0 != y1) {
                    Track t = tracks.get(keyOf(e, sn, b));
                    if (t == null) {
                        // no track: drop straight down onto the target's top or bottom
                        double x = P.get(e.v).x();
                        p.add(pt(x, y0));
                        p.add(pt(x, y1 - Math.signum(y1 - y0) * portR(dn)));
                        return new RoutedEdge(e, Collections.unmodifiableList(p), true, false);
                    }
                    p.add(pt(t.x, y0));
                    p.add(pt(t.x, y1));
                }
            }
            p.add(pt(inX(dn), rows[rows.length - 1]));
            return new RoutedEdge(e, Collections.unmodifiableList(p), isLong, false);
        }

        /**
         * A free row for a chain-less long edge across columns cmin..cmax. Edges into the same target
         * share a row when it is still free.
         */
        double laneFor(GEdge e, int cmin, int cmax, List<double[]> longRuns) {
            double owner = G.nodes.get(e.v).bfs;
            List<double[]> busy = new ArrayList<>();
            for (int c = cmin; c <= cmax; c++) {
                for (Layered.Slot sl : tidy.layers.get(c)) {
                    double ys = slotY(sl);
                    if (sl.dummy()) {
                        busy.add(new double[]{ys - 3, ys + 3});
                        continue;
                    }
                    Label la = L.get(sl.id);
                    double bot = la != null ? la.y - 1 + la.nl * 9 + 1 : ys + 6;
                    double top = la != null ? Math.min(ys - 6, la.y - 1) : ys - 6;
                    busy.add(new double[]{top - 2, Math.max(ys + 6, bot) + 2});
                }
            }
            for (double[] run : longRuns) {
                if (run[1] < cmin || run[0] > cmax) continue;
                if (run[3] == owner) {
                    boolean free = true;
                    for (double[] iv : busy) if (run[2] >= iv[0] && run[2] <= iv[1]) { free = false; break; }
                    if (free) {
                        run[0] = Math.min(run[0], cmin);
                        run[1] = Math.max(run[1], cmax);
                        return run[2];
                    }
                    continue;
                }
                busy.add(new double[]{run[2] - 3.5, run[2] + 3.5});
            }
            boolean lower = lbands != null && cmin > lbands.k;
            double lo = lbands == null ? by + 2 : (lower ? lbands.topB : lbands.topA) + 2;
            double hi = lbands == null ? contentBot - 2
                    : lower ? lbands.topB + lbands.bandHB - 2 : lbands.topA + lbands.bandH - 2;
            double want = Math.max(lo, Math.min(hi,
                    G.nodes.get(e.v).rank - 1 <= cmax ? Y.get(e.v) : Y.get(e.u)));
            for (int rung = 0; rung < 800; rung++) {
                for (int sign = 1; sign >= -1; sign -= 2) {
                    double row = Js.round(want + (double) sign * rung);
                    if (row < lo || row > hi) continue;
                    boolean taken = false;
                    for (double[] iv : busy) if (row >= iv[0] && row <= iv[1]) { taken = true; break; }
                    if (!taken) {
                        longRuns.add(new double[]{cmin, cmax, row, owner});
                        return row;
                    }
                }
            }
            double row = Js.round(want);
            longRuns.add(new double[]{cmin, cmax, row, owner});
            return row;
        }

        /** 0 for band A, 1 for band B. */
        static int bandOf(BandsW bands, int c) {
            return bands != null && c > bands.k ? 1 : 0;
        }

        double lo(BandsW bands, int c) {
            return bands != null ? (bandOf(bands, c) == 1 ? bands.topB : bands.topA) + 2 : by + 2;
        }

        double hi(BandsW bands, int c) {
            return bands != null ? (bandOf(bands, c) == 1 ? bands.topB : bands.topA) + bands.bandH - 2 : contentBot - 2;
        }

        // ------------------------------------------------------------ labels

        double capOf(FL f) {
            return f.p >= 5 ? capR : capO;
        }

        /** The width the label of f takes in the current mode. */
        double lw(FL f) {
            if (labelMode != LabelMode.WRAP && labelMode != LabelMode.LOD1WRAP)
                return Math.max(Math.min(capOf(f), vis(TextFit.fullName(f.n))),
                        labelMode == LabelMode.LOD1 ? Math.min(capO, vis(f.cond0)) : 0.0);
            double w = Double.NEGATIVE_INFINITY;
            for (String line : labelWrap(f.n, f.p >= 5 ? Math.max(wrapW, 90) : wrapW)) w = Math.max(w, vis(line));
            if (labelMode == LabelMode.LOD1WRAP) w = Math.max(w, Math.min(wrapW, vis(f.cond0)));
            return w;
        }

        /** The room the label lines need under the last row. */
        double padB(LabelMode mode) {
            return mode == LabelMode.ONE ? 6 : mode == LabelMode.LOD1WRAP ? (fourLine ? 32 : 23) : 14;
        }

        /** How many labels (and conditions) the current mode clips. */
        int cuts() {
            int n = 0;
            for (FL f : fl.values()) {
                List<String> lines = labelMode != LabelMode.WRAP && labelMode != LabelMode.LOD1WRAP
                        ? List.of(TextFit.labelClip(m, f.n, capOf(f)))
                        : labelWrap(f.n, f.p >= 5 ? Math.max(wrapW, 90) : wrapW);
                for (String line : lines) if (line.contains("\u2026")) { n++; break; }
                if (!f.cond0.isEmpty() && (labelMode == LabelMode.LOD1 || labelMode == LabelMode.LOD1WRAP)) {
                    if (labelMode == LabelMode.LOD1WRAP && condWrap) {
                        List<String> cond = lines.size() >= 3 ? List.of(TextFit.clip(m, f.cond0, wrapW))
                                : TextFit.wrap2(m, f.cond0, wrapW);
                        for (String line : cond) if (line.contains("\u2026")) { n++; break; }
                        continue;
                    }
                    if (vis(f.cond0) > (labelMode == LabelMode.LOD1WRAP ? wrapW : capO)) n++;
                }
            }
            return n;
        }

        /** Column widths: the root's fixed width, else the widest label in the column. */
        double[] colW() {
            double[] w = new double[C];
            for (int c = 0; c < C; c++) {
                if (c == 0) { w[c] = rootW; continue; }
                double widest = 0;
                for (GNode n : cols.get(c)) {
                    FL f = fl.get(n.id);
                    if (f != null) widest = Math.max(widest, 4 + lw(f));
                }
                w[c] = 8 + widest;
            }
            return w;
        }

        double sumW(int cmin, int cmax, double g) {
            double total = 0;
            for (int c = cmin; c <= cmax; c++) total += cw[c] + (c < cmax ? gapAt(c, g) : 0);
            return total;
        }

        double gapAt(int c, double g) {
            return gapMin == null ? g : Math.max(g, gapMin[c]);
        }

        double totalW(double[] w, double g) {
            double total = 0;
            for (int c = 0; c < C; c++) total += w[c] + (c < C - 1 ? gapAt(c, g) : 0);
            return total;
        }

        boolean fits() {
            return totalW(cw, gap) <= bw;
        }

        /**
         * Tries splitting the columns into two bands, one above the other, for each mode and width in
         * turn. Returns the narrowest split found, or null with the label state restored.
         */
        BandsW tryBands(BandMode... modes) {
            if (C < 4 || nodes.size() <= 4 || Boolean.FALSE.equals(o.bands())) return null;
            int[] nu = new int[C];
            double[] rowsA = new double[C];
            double[] rowsB = new double[C];
            boolean[] reads = new boolean[C];
            uKeys = new ArrayList<>();
            for (int c = 0; c < C; c++) uKeys.add(c != 0 && c != C - 1 ? uKeys(c) : Set.of());
            for (int c = 1; c <= C - 2; c++) {
                nu[c] = Math.max(1, uKeys.get(c).size());
                rowsA[c] = tidy.tidy(0, c) + 1;
                rowsB[c] = tidy.tidy(c + 1, C - 1) + 1;
                reads[c] = wrapReads(c);
            }
            LabelMode savedMode = labelMode;
            double savedCapO = capO, savedCapR = capR, savedWrapW = wrapW, savedGap = gap;
            boolean savedCondWrap = condWrap;
            BandsW best = null;
            for (BandMode mode : modes) {
                LabelMode md = mode.md();
                if ((md != LabelMode.ONE && !twoLine) || (md == LabelMode.LOD1WRAP && !threeLine)) continue;
                double pitch = md == LabelMode.ONE ? 11 : md == LabelMode.LOD1WRAP ? (fourLine ? 38 : 29) : 20;
                for (double cap : mode.caps()) {
                    labelMode = md;
                    gap = 10;
                    condWrap = md == LabelMode.LOD1WRAP && fourLine;
                    if (md != LabelMode.WRAP && md != LabelMode.LOD1WRAP) {
                        capO = cap;
                        capR = Math.max(cap, PAN_WRAP);
                    } else {
                        wrapW = cap;
                        capO = 170;
                    }
                    cw = colW();
                    for (int k = 1; k <= C - 2; k++) {
                        if (!reads[k]) continue;
                        double gapY = 22 + 6 * (nu[k] - 1);
                        double needA = (rowsA[k] - 1) * pitch + 6 + padB(md);
                        double needB = (rowsB[k] - 1) * pitch + 6 + padB(md);
                        double spare = bh - gapY - needA - needB;
                        if (spare < 0 || bh - gapY < 80) continue;
                        double bandH = needA + Math.floor(spare / 2);
                        double bandHB = bh - gapY - bandH;
                        double aw = bandAW(k);
                        double bwB = indent(nu[k]) + sumW(k + 1, C - 1, gap);
                        if (aw > bw + U_MARGIN || sumW(0, k, gap) > bw || bwB > bw) continue;
                        double ww = wrapWidth(k, nu[k], aw, bwB);
                        if (ww < 0) continue;
                        double score = Math.max(aw, bwB);
                        if (best == null || score < best.score) {
                            best = new BandsW();
                            best.k = k;
                            best.nu = nu[k];
                            best.score = score;
                            best.gapY = gapY;
                            best.bandH = bandH;
                            best.bandHB = bandHB;
                            best.cA = (int) Math.ceil(rowsA[k] - 1e-9);
                            best.cB = (int) Math.ceil(rowsB[k] - 1e-9);
                            best.rowsA = rowsA[k];
                            best.rowsB = rowsB[k];
                            best.md = md;
                            best.w = ww;
                        }
                    }
                    if (best != null) break;
                }
                if (best != null) break;
            }
            if (best == null) {
                labelMode = savedMode;
                capO = savedCapO;
                capR = savedCapR;
                wrapW = savedWrapW;
                gap = savedGap;
                condWrap = savedCondWrap;
                cw = colW();
            }
            return best;
        }

        /** Bands with condition lines: the wrapped mode wins only when it clips fewer labels. */
        BandsW condBands(boolean narrow) {
            double[] start = state();
            BandsW wrapped = null;
            int wrappedCuts = Integer.MAX_VALUE;
            double[] wrappedState = null;
            if (threeLine) {
                wrapped = tryBands(new BandMode(LabelMode.LOD1WRAP,
                        narrow ? new double[]{110, 96, 84} : new double[]{124, 110, 96, 84}));
                if (wrapped != null) {
                    wrappedCuts = cuts();
                    wrappedState = state();
                    restore(start);
                }
            }
            BandsW plain = tryBands(new BandMode(LabelMode.LOD1,
                    narrow ? new double[]{110, 96, 84, 72} : new double[]{124, 110, 96, 84}));
            if (wrapped != null && wrappedCuts < (plain != null ? cuts() : Integer.MAX_VALUE)) {
                restore(wrappedState);
                return wrapped;
            }
            return plain;
        }

        /** Can the edges crossing from column k onward be followed after a band split there? */
        boolean wrapReads(int k) {
            int crossing = 0;
            Map<String, Integer> fan = new HashMap<>();
            for (GEdge e : G.edges) {
                GNode sn = G.nodes.get(e.u), dn = G.nodes.get(e.v);
                if (sn == null || dn == null || e.back || sn.rank > k || dn.rank <= k) continue;
                boolean laned = lane(e, sn, dn);
                if (laned && !drawnAwakening(e)) continue;
                crossing++;
                if (sn.rank == k && !laned && fan.merge(e.u, 1, Integer::sum) >= WRAP_EDGES) return false;
            }
            return crossing <= WRAP_EDGES;
        }

        double spanA(int k, double w) {
            return span(0, k, Math.min(w, w + U_MARGIN - (trunkNeed(k) - cw[k])));
        }

        double spanB(int k, int nu, double w) {
            return span(k + 1, C - 1, w - indent(nu));
        }

        /** The width the bands are fitted to: the box, or a narrower width when that fills both bands
          * better; -1 when band A would be narrower than band B. */
        double wrapWidth(int k, int nu, double aw, double bwB) {
            double a = spanA(k, bw);
            double b = spanB(k, nu, bw);
            if (Math.min(a, b) >= bw / 2) return bw;
            if (a < b) return -1;
            double narrowW = Math.floor(2 * (b - FILL_SLACK));
            return aw <= narrowW + U_MARGIN && sumW(0, k, gap) <= narrowW && bwB <= narrowW
                    && Math.min(spanA(k, narrowW), spanB(k, nu, narrowW)) - FILL_SLACK >= narrowW / 2 ? narrowW : -1;
        }

        /** The width column k needs so the strands leaving it clear the labels below their rows. */
        double trunkNeed(int k) {
            List<Layered.Slot> layer = tidy.layers.get(k);
            Set<String> keys = uKeys.get(k);
            int loose = 0;
            for (String key : keys) if (key.startsWith("a:")) loose++;
            double[] reach = new double[layer.size() + 1];
            for (int j = layer.size() - 1; j >= 0; j--) {
                Layered.Slot sl = layer.get(j);
                FL f = sl.dummy() ? null : fl.get(sl.id);
                double w = f == null ? (sl.dummy() ? 0 : 8) : 12 + lw(f);
                reach[j] = Math.max(reach[j + 1], w);
            }
            double x = Double.NEGATIVE_INFINITY;
            for (int j = layer.size() - 1; j >= 0; j--)
                if (keys.contains(layer.get(j).id)) x = Math.max(reach[j] + 3, x + 6);
            for (int j = 0; j < loose; j++) x = Math.max(reach[0] + 3, x + 6);
            return Math.max(cw[k], x + 1);
        }

        double bandAW(int k) {
            return sumW(0, k - 1, gap) + gapAt(k - 1, gap) + trunkNeed(k);
        }

        /** How far band B is indented to make room for nu strands coming down its left side. */
        static double indent(int nu) {
            return 6.0 * nu + 5.0 - U_MARGIN;
        }

        /** The strands crossing the gap right of column k. */
        Set<String> uKeys(int k) {
            Set<String> keys = new LinkedHashSet<>();
            for (GEdge e : G.edges) {
                GNode sn = G.nodes.get(e.u), dn = G.nodes.get(e.v);
                if (sn != null && dn != null && !e.back && sn.rank <= k && dn.rank > k
                        && (!lane(e, sn, dn) || drawnAwakening(e)))
                    keys.add(uKey(e, sn, k));
            }
            return keys;
        }

        /** A long awakening edge without a chain runs as a side lane. */
        boolean lane(GEdge e, GNode sn, GNode dn) {
            return e.kind == EdgeKind.AWAKEN && dn.rank > sn.rank + 1 && tidy.chains.get(e) == null;
        }

        String uKey(GEdge e, GNode sn, int k) {
            List<Layered.Slot> chain = tidy.chains.get(e);
            if (sn.rank == k && (chain != null || G.nodes.get(e.v).rank == k + 1)) return e.u;
            return chain != null ? chain.get(k - sn.rank - 1).id : "a:" + e.id;
        }

        /**
         * Fits the labels to the box width: full labels first, then shorter, wrapped or banded ones,
         * and finally overflow. Then places the columns, builds the labels and routes the edges.
         */
        void layoutFull() {
            boolean narrow = bw < 450;
            fl = new LinkedHashMap<>();
            for (GNode n : nodes) {
                if (n.root) continue;
                int p = prio(n);
                if (p <= 0) continue;
                fl.put(n.id, new FL(p, n, Conditions.condShort(Roads.primaryIn(G, n), heads.get(n.rank), s)));
            }
            labelMode = twoLine ? LabelMode.LOD1 : LabelMode.ONE;
            capO = 170;
            capR = 200;
            wrapW = 110;
            gap = 16;
            cw = colW();
            BandsW bands = null;
            if (!fits() && threeLine && labelMode == LabelMode.LOD1) {
                // compare shortened single-line labels against wrapped ones by clipped count
                double savedCapO = capO, savedCapR = capR, savedWrapW = wrapW, savedGap = gap;
                if (!narrow) while (!fits() && capO > 92) { capO -= 4; cw = colW(); }
                if (!fits()) { gap = 10; cw = colW(); }
                int plainCuts = fits() ? cuts() : Integer.MAX_VALUE;
                labelMode = LabelMode.LOD1WRAP;
                condWrap = fourLine;
                capO = 170;
                gap = savedGap;
                int bestCuts = Integer.MAX_VALUE;
                double bestWrap = -1;
                double bestGap = savedGap;
                for (int round = 0; round < 2 && bestWrap < 0; round++) {
                    double floorW = round == 0 ? 92 : 88;
                    for (double tryGap : new double[]{savedGap, 10}) {
                        gap = tryGap;
                        wrapW = PAN_WRAP;
                        cw = colW();
                        while (!fits() && wrapW > floorW) { wrapW -= 4; cw = colW(); }
                        if (!fits()) continue;
                        int c = cuts();
                        if (c < bestCuts) { bestCuts = c; bestWrap = wrapW; bestGap = tryGap; }
                        break;
                    }
                }
                if (bestCuts < plainCuts) {
                    wrapW = bestWrap;
                    gap = bestGap;
                    cw = colW();
                } else {
                    labelMode = LabelMode.LOD1;
                    condWrap = false;
                    capO = savedCapO;
                    capR = savedCapR;
                    wrapW = savedWrapW;
                    gap = savedGap;
                    cw = colW();
                }
            }
            if (!narrow) while (!fits() && capO > 92) { capO -= 4; cw = colW(); }
            if (!fits()) { gap = 10; cw = colW(); }
            boolean triedCond = false;
            if (!fits() && labelMode == LabelMode.LOD1) {
                double savedCapR = capR, savedGap = gap;
                bands = condBands(narrow);
                triedCond = true;
                if (bands != null && threeLine) {
                    // unbanded wrapped labels win if they clip no more than the bands
                    int bandCuts = cuts();
                    LabelMode bandMode = labelMode;
                    double[] bandState = {capO, capR, wrapW, gap};
                    boolean bandCondWrap = condWrap;
                    labelMode = LabelMode.LOD1WRAP;
                    condWrap = fourLine;
                    capO = 170;
                    capR = savedCapR;
                    wrapW = 110;
                    gap = savedGap;
                    cw = colW();
                    while (!fits() && wrapW > 60) { wrapW -= 4; cw = colW(); }
                    if (fits() && cuts() <= bandCuts) {
                        bands = null;
                    } else {
                        labelMode = bandMode;
                        capO = bandState[0];
                        capR = bandState[1];
                        wrapW = bandState[2];
                        gap = bandState[3];
                        condWrap = bandCondWrap;
                        cw = colW();
                    }
                }
            }
            if (!fits() && bands == null && labelMode == LabelMode.LOD1 && threeLine) {
                double savedCapO = capO, savedWrapW = wrapW;
                labelMode = LabelMode.LOD1WRAP;
                condWrap = fourLine;
                capO = 170;
                wrapW = 110;
                cw = colW();
                while (!fits() && wrapW > 60) { wrapW -= 4; cw = colW(); }
                if (!fits()) {
                    labelMode = LabelMode.LOD1;
                    condWrap = false;
                    capO = savedCapO;
                    wrapW = savedWrapW;
                    cw = colW();
                }
            }
            if (!fits() && bands == null && labelMode == LabelMode.LOD1) {
                labelMode = LabelMode.WRAP;
                capO = 170;
                cw = colW();
                while (!fits() && wrapW > 44) { wrapW -= 4; cw = colW(); }
            }
            if (!fits() && bands == null && labelMode == LabelMode.ONE) {
                while (!fits() && capO > (narrow ? 44 : 60)) { capO -= 2; cw = colW(); }
                while (!fits() && capR > (narrow ? 80 : 120)) { capR -= 4; cw = colW(); }
            }
            if (!fits() && bands == null)
                bands = tryBands(new BandMode(LabelMode.WRAP, new double[]{96, 84, 72, 64, 56, 50, 44}),
                        new BandMode(LabelMode.ONE, new double[]{124, 104, 92, 84, 72, 64}));
            if (bands != null && (bandAW(bands.k) > bands.w + U_MARGIN || sumW(0, bands.k, gap) > bands.w)) {
                bands = null;
                if (labelMode == LabelMode.LOD1 || labelMode == LabelMode.LOD1WRAP) {
                    labelMode = LabelMode.WRAP;
                    condWrap = false;
                    cw = colW();
                }
            }
            if (!fits() && bands == null) {
                overflow = true;
                condWrap = false;
                if (!narrow && threeLine) {
                    labelMode = LabelMode.LOD1WRAP;
                    condWrap = fourLine;
                    capO = 170;
                    capR = 200;
                    wrapW = PAN_WRAP;
                } else if (!narrow && twoLine) {
                    labelMode = LabelMode.LOD1;
                    capO = 170;
                    capR = 200;
                } else if (labelMode == LabelMode.WRAP) {
                    wrapW = narrow ? 64 : 84;
                } else {
                    capO = narrow ? 84 : 124;
                    capR = 200;
                }
                gap = narrow ? 10 : 14;
                cw = colW();
            }
            if (bands == null && !overflow) {
                grow();
                if (!triedCond && !narrow && (labelMode == LabelMode.LOD1 || labelMode == LabelMode.LOD1WRAP)) {
                    int before = cuts();
                    if (before > 0) {
                        double[] kept = state();
                        BandsW tried = condBands(narrow);
                        if (tried != null && cuts() < before) bands = tried;
                        else restore(kept);
                    }
                }
            }
            colX = new double[C];
            if (bands == null) {
                // spread the spare width over the gaps, then centre what is left
                double total = totalW(cw, gap);
                if (total < bw && C > 1) gap = Math.min(56, gap + (bw - total) / (C - 1));
                double x = bx;
                double spread = totalW(cw, gap);
                if (spread < bw) x = bx + Math.max(0, (bw - spread) / 2);
                for (int c = 0; c < C; c++) {
                    colX[c] = Js.round(x + (c == 0 ? rootW / 2 : 4));
                    x += cw[c] + gapAt(c, gap);
                }
                width = Js.round(colX[C - 1] - (C > 1 ? 4 : rootW / 2) + cw[C - 1] - bx);
            } else {
                overflowY = false;
                int k = bands.k;
                double pad = padB(labelMode);
                double trunkExtra = trunkNeed(k) - cw[k];
                double span = Math.max(spanA(k, bands.w) + Math.max(0, trunkExtra),
                        indent(bands.nu) + spanB(k, bands.nu, bands.w));
                double left = bx + Math.floor(Math.max(0, bw - span) / 2);
                xs(0, k, left, Math.min(bands.w, bands.w + U_MARGIN - trunkExtra));
                xs(k + 1, C - 1, left + indent(bands.nu), bands.w - indent(bands.nu));
                double pitch = Math.max(labelMode == LabelMode.ONE ? 11
                        : labelMode == LabelMode.LOD1WRAP ? (condWrap ? 38 : 29) : 20,
                        Math.min(labelMode == LabelMode.LOD1WRAP ? 40 : 28,
                        (bh - bands.gapY - 2 * (6 + pad)) / Math.max(1, bands.rowsA + bands.rowsB)));
                bands.bandH = Math.ceil((bands.rowsA - 1) * pitch - 1e-9) + 6 + pad;
                bands.bandHB = Math.ceil((bands.rowsB - 1) * pitch - 1e-9) + 6 + pad;
                double topA = by + Math.floor(Math.max(0, bh - bands.gapY - bands.bandH - bands.bandHB) / 2);
                double topB = topA + bands.bandH + bands.gapY;
                placeTidy(0, k, topA + 6, topA + bands.bandH - pad, pitch);
                placeTidy(k + 1, C - 1, topB + 6, topB + bands.bandHB - pad, pitch);
                bands.topA = topA;
                bands.topB = topB;
                width = bw;
                for (int c = k + 1; c < C; c++) heads.get(c).y = topB - 15;
            }
            setP();
            for (Map.Entry<String, FL> en : fl.entrySet()) {
                FL f = en.getValue();
                PointD at = P.get(en.getKey());
                List<String> lines = labelMode != LabelMode.WRAP && labelMode != LabelMode.LOD1WRAP
                        ? List.of(TextFit.labelClip(m, f.n, capOf(f)))
                        : labelWrap(f.n, f.p >= 5 ? Math.max(wrapW, 90) : wrapW);
                Label la = new Label();
                la.p = f.p;
                la.lines = lines;
                la.text = lines.get(0);
                la.name = TextFit.fullName(f.n);
                la.x = at.x() + 6;
                la.y = at.y() - 4;
                double widest = Double.NEGATIVE_INFINITY;
                boolean clipped = false;
                for (String line : lines) {
                    widest = Math.max(widest, vis(line));
                    clipped |= line.contains("\u2026");
                }
                la.w = widest;
                la.clipped = clipped;
                if (labelMode == LabelMode.LOD1WRAP && condWrap && !f.cond0.isEmpty()) {
                    List<String> cond = lines.size() >= 3 ? List.of(TextFit.clip(m, f.cond0, wrapW))
                            : TextFit.wrap2(m, f.cond0, wrapW);
                    la.cond = cond.get(0);
                    la.condLines = cond.size() > 1 ? cond : null;
                    for (String line : cond) la.w = Math.max(la.w, vis(line));
                } else if (labelMode != LabelMode.LOD1 && labelMode != LabelMode.LOD1WRAP || f.cond0.isEmpty()) {
                    la.cond = null;
                } else {
                    la.cond = TextFit.clip(m, f.cond0, labelMode == LabelMode.LOD1WRAP ? wrapW : capO);
                    la.w = Math.max(la.w, vis(la.cond));
                }
                la.nl = lines.size() + (la.condLines != null ? la.condLines.size() : la.cond != null ? 1 : 0);
                la.lineW = new double[la.nl];
                for (int i = 0; i < lines.size(); i++) la.lineW[i] = vis(lines.get(i));
                List<String> condLines = la.condLines != null ? la.condLines
                        : la.cond != null ? List.of(la.cond) : List.of();
                for (int i = 0; i < condLines.size(); i++) la.lineW[lines.size() + i] = vis(condLines.get(i));
                L.put(en.getKey(), la);
            }
            if (overflowY) {
                for (GNode n : nodes) contentBot = Math.max(contentBot, Y.get(n.id) + 12);
                for (Label la : L.values()) contentBot = Math.max(contentBot, la.y + la.nl * 9 + 4);
            }
            if (bands != null) lbands = bands;
            RE = routeTidy();
        }

        /** Widens the labels while the layout still fits, keeping the state that clips the fewest. */
        void grow() {
            int best = cuts();
            if (best == 0) return;
            double[] kept = state();
            if (labelMode == LabelMode.LOD1 || labelMode == LabelMode.ONE) {
                while (capO + 8 <= GROW_CAP) {
                    capO += 8;
                    capR = Math.max(capR, capO);
                    cw = colW();
                    if (!fits()) break;
                    int c = cuts();
                    if (c < best) { best = c; kept = state(); }
                    if (c == 0) break;
                }
                restore(kept);
                if (best > 0 && labelMode == LabelMode.LOD1 && threeLine && condCut()) {
                    labelMode = LabelMode.LOD1WRAP;
                    condWrap = fourLine;
                    capO = 170;
                    wrapW = GROW_WRAP;
                    cw = colW();
                    while (!fits() && wrapW > 92) { wrapW -= 4; cw = colW(); }
                    if (fits() && cuts() <= best) { best = cuts(); kept = state(); }
                    restore(kept);
                }
            }
            if (best > 0 && (labelMode == LabelMode.LOD1WRAP || labelMode == LabelMode.WRAP)) {
                while (wrapW + 8 <= GROW_WRAP) {
                    wrapW += 8;
                    cw = colW();
                    if (!fits()) break;
                    int c = cuts();
                    if (c < best) { best = c; kept = state(); }
                    if (c == 0) break;
                }
                restore(kept);
            }
        }

        /** Is any condition clipped at the current cap? */
        boolean condCut() {
            for (FL f : fl.values()) if (!f.cond0.isEmpty() && vis(f.cond0) > capO) return true;
            return false;
        }

        double[] state() {
            return new double[]{labelMode.ordinal(), capO, capR, wrapW, condWrap ? 1.0 : 0.0, gap};
        }

        void restore(double[] st) {
            labelMode = LabelMode.values()[(int) st[0]];
            capO = st[1];
            capR = st[2];
            wrapW = st[3];
            condWrap = st[4] > 0;
            gap = st[5];
            cw = colW();
        }

        /** The width of columns cmin..cmax with their gaps widened (at most 56) to fill w. */
        double span(int cmin, int cmax, double w) {
            int count = cmax - cmin + 1;
            double base = sumW(cmin, cmax, gap);
            return count > 1 ? sumW(cmin, cmax, Math.min(56, gap + Math.max(0, w - base) / (count - 1))) : base;
        }

        /** Places columns cmin..cmax from left, their gaps widened (at most 56) to fill avail. */
        void xs(int cmin, int cmax, double left, double avail) {
            int count = cmax - cmin + 1;
            double base = sumW(cmin, cmax, gap);
            double g = count > 1 ? Math.min(56, gap + Math.max(0, avail - base) / (count - 1)) : gap;
            double x = left;
            for (int c = cmin; c <= cmax; c++) {
                colX[c] = Js.round(x + (c == 0 ? rootW / 2 : 4));
                x += cw[c] + gapAt(c, g);
            }
        }
    }
}
