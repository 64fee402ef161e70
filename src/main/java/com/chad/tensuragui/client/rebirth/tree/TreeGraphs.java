package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.rebirth.graph.EdgeData;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Pure graph operations of the form tree. The view keeps only presentation.
 */
public final class TreeGraphs {
    private TreeGraphs() {}

    /** Every node reachable BACKWARDS along non-{@code back} edges from {@code fid} —
     *  the forms that lead to it. Excludes the origin. Null-safe.
     */
    public static Set<String> ancestors(RaceGraph g, String fid) {
        Set<String> out = new LinkedHashSet<>();
        GNode start = g == null ? null : g.node(fid);
        if (start == null) return out;
        ArrayDeque<GNode> q = new ArrayDeque<>();
        q.add(start);
        while (!q.isEmpty()) {
            for (GEdge e : q.poll().inE) {
                // Skipping edges back to the origin and only enqueueing newly added ids keeps
                // cycles from looping. Ids without a node are recorded but not expanded.
                if (!e.back && !e.u.equals(fid) && out.add(e.u)) {
                    GNode p = g.node(e.u);
                    if (p != null) q.add(p);
                }
            }
        }
        return out;
    }

    /** Every node reachable FORWARDS along non-{@code back} edges — the forms that lie
     *  ahead. Mirror of {@link #ancestors}.
     */
    public static Set<String> descendants(RaceGraph g, String fid) {
        Set<String> out = new LinkedHashSet<>();
        GNode start = g == null ? null : g.node(fid);
        if (start == null) return out;
        ArrayDeque<GNode> q = new ArrayDeque<>();
        q.add(start);
        while (!q.isEmpty()) {
            for (GEdge e : q.poll().outE) {
                // Same cycle guard as ancestors, applied to the forward direction.
                if (!e.back && !e.v.equals(fid) && out.add(e.v)) {
                    GNode c = g.node(e.v);
                    if (c != null) q.add(c);
                }
            }
        }
        return out;
    }

    /** The outgoing non-{@code back} edges of {@code fid}.
     */
    public static List<GEdge> nextEdges(RaceGraph g, String fid) {
        List<GEdge> out = new ArrayList<>();
        GNode n = g == null ? null : g.node(fid);
        if (n == null) return out;
        for (GEdge e : n.outE) if (!e.back) out.add(e);
        return out;
    }

    /** The cheapest road from {@code cur} to {@code target} by {@link EdgeKind#roadWeight()},
     *  else {@code null}. Roads without AWAKEN edges are tried first; AWAKEN edges are
     *  admitted only when no such road exists.
     */
    public static List<GEdge> roadFrom(RaceGraph g, String cur, String target) {
        if (g == null || cur == null || target == null || g.node(cur) == null) return null;
        List<GEdge> evoOnly = run(g, cur, target, false);
        // The result avoids AWAKEN edges if any such road exists, even when it costs more than a
        // road through an awakening.
        return evoOnly != null ? evoOnly : run(g, cur, target, true);
    }

    /** Dijkstra over non-{@code back} edges; {@code any} admits every kind, else
     *  AWAKEN edges are skipped. Null when {@code target} is unreachable. */
    private static List<GEdge> run(RaceGraph g, String cur, String target, boolean any) {
        Map<String, Double> dist = new HashMap<>();
        Map<String, GEdge> via = new HashMap<>();
        Set<String> open = new LinkedHashSet<>();
        dist.put(cur, 0.0);
        open.add(cur);
        while (!open.isEmpty()) {
            String best = null;
            double bd = Double.POSITIVE_INFINITY;
            // Linear scan for the minimum distance, which costs O(V²) overall. Insertion order
            // breaks ties.
            for (String k : open) {
                double d = dist.get(k);
                if (d < bd) { bd = d; best = k; }
            }
            if (best == null) break;
            open.remove(best);
            GNode n = g.nodes.get(best);
            // An edge target with no node is reached but has nothing to expand.
            if (n == null) continue;
            for (GEdge e : n.outE) {
                if (e.back || !(any || e.kind != EdgeKind.AWAKEN)) continue;
                double nd = bd + e.kind.roadWeight();
                Double old = dist.get(e.v);
                // Only a strictly cheaper distance, beyond a 1e-9 tolerance, replaces the stored
                // one. This stops float noise from re-opening nodes on equal costs.
                if (old != null && nd >= old - 1e-9) continue;
                dist.put(e.v, nd);
                via.put(e.v, e);
                open.add(e.v);
            }
        }
        // cur equal to target yields an empty road rather than null.
        if (!via.containsKey(target) && !target.equals(cur)) return null;
        List<GEdge> path = new ArrayList<>();
        String at = target;
        // Bounded walk back so a malformed predecessor chain cannot loop forever.
        int guard = g.nodes.size() + 1;
        while (!at.equals(cur) && guard-- > 0) {
            GEdge e = via.get(at);
            if (e == null) return null;
            path.add(0, e);
            at = e.u;
        }
        return path;
    }

    /** Re-map a road over {@code full} onto {@code defined}: each fold it touches is
     *  expanded to its folded forms, linked by EVOLVE edges. Returns {@code road}
     *  unchanged when an edge can't be found in {@code defined}, or when either graph
     *  is missing or both are the same.
     */
    public static List<GEdge> unfold(RaceGraph full, RaceGraph defined, List<GEdge> road) {
        if (road == null || full == null || defined == null || full == defined) return road;
        List<GEdge> out = new ArrayList<>(road.size() + 4);
        for (GEdge e : road) {
            GNode u = full.node(e.u), v = full.node(e.v);
            // Leaving a fold starts from its last folded form, and entering one lands on its
            // first.
            String from = u != null && u.fold != null && !u.fold.isEmpty()
                ? u.fold.get(u.fold.size() - 1) : e.u;
            String to = v != null && v.fold != null && !v.fold.isEmpty()
                ? v.fold.get(0) : e.v;
            GEdge seg = edge(defined, from, to, e.kind);
            // A single unmatched edge aborts the unfold, and the original road is returned as a
            // whole.
            if (seg == null) return road;
            out.add(seg);
            // Entering a fold also walks its inner chain. For a fold [a,b,c], the entry edge into
            // a is followed by a→b and b→c.
            if (v != null && v.fold != null) {
                for (int i = 1; i < v.fold.size(); i++) {
                    GEdge follow = edge(defined, v.fold.get(i - 1), v.fold.get(i),
                        EdgeKind.EVOLVE);
                    if (follow == null) return road;
                    out.add(follow);
                }
            }
        }
        return out;
    }

    /** The non-{@code back} {@code from → to} edge of {@code kind}, else any non-{@code back}
     *  edge between them; null when the pair has none. */
    static GEdge edge(RaceGraph g, String from, String to, EdgeKind kind) {
        GEdge any = null;
        for (GEdge e : (g.node(from) == null ? List.<GEdge>of() : g.node(from).outE)) {
            if (e.back || !e.v.equals(to)) continue;
            // An exact kind match is returned at once. Otherwise the first non-back edge to the
            // target is kept.
            if (e.kind == kind) return e;
            if (any == null) any = e;
        }
        return any;
    }

    /** The nodes of {@code from} that are not exits; empty for {@code null}.
     */
    public static Set<String> core(GraphData from) {
        if (from == null) return Set.of();
        Set<String> core = new LinkedHashSet<>(from.nodes());
        core.removeAll(from.exits());
        return core;
    }

    /** Graft the course {@code ids} onto {@code base}. Each step outside the core gets
     *  an EVENT edge from the previous step carrying {@code suppressed}. When
     *  {@code loader} yields a graph containing the step, that graph's nodes and edges
     *  are merged in whole; otherwise the step alone is added as a core node.
     *  Node info comes from the loaded graph, else from {@code infoLoader}. Edges are
     *  deduplicated by (from, to, kind).
     */
    public static GraphData graft(GraphData base, List<String> ids,
            Function<String, GraphData> loader, Function<String, NodeInfo> infoLoader,
            ReqLine suppressed) {
        List<String> nodes = new ArrayList<>(base.nodes());
        Set<String> nodeSet = new HashSet<>(nodes);
        Set<String> exits = new LinkedHashSet<>(base.exits());
        Set<String> defined = core(base);
        Map<String, NodeInfo> info = new LinkedHashMap<>(base.info());
        List<EdgeData> edges = new ArrayList<>(base.edges());
        Set<String> edgeKeys = new HashSet<>();
        for (EdgeData e : edges) edgeKeys.add(graftEdgeKey(e));

        // The loop starts at 1 because each step is tied to the one before it. ids.get(0) only
        // serves as a source, and lists shorter than two add nothing.
        for (int i = 1; i < ids.size(); i++) {
            String id = ids.get(i);
            // Steps already in the core are neither tied nor merged.
            if (defined.contains(id)) continue;
            String prev = ids.get(i - 1);
            // The tie always carries the single suppressed requirement line.
            EdgeData tie = new EdgeData(prev, id, EdgeKind.EVENT, List.of(suppressed), NeedRule.NONE, null);
            if (edgeKeys.add(graftEdgeKey(tie))) edges.add(tie);

            GraphData src = null;
            // A loader failure only skips the merge; the step is then added on its own.
            try { src = loader.apply(id); } catch (RuntimeException ignored) {}
            if (src != null && src.nodes().contains(id)) {
                Set<String> srcCore = core(src);
                for (String n : src.nodes()) {
                    if (nodeSet.add(n)) nodes.add(n);
                    // A node becomes core if any merged graph has it in core. It stays an exit
                    // only while no graph has defined it.
                    if (srcCore.contains(n)) { defined.add(n); exits.remove(n); }
                    else if (!defined.contains(n)) exits.add(n);
                    NodeInfo ni = src.info().get(n);
                    // The first info seen for a node wins, and later merges never replace it.
                    info.putIfAbsent(n, ni != null ? ni : infoLoader.apply(n));
                }
                for (EdgeData e : src.edges()) if (edgeKeys.add(graftEdgeKey(e))) edges.add(e);
            } else {
                if (nodeSet.add(id)) nodes.add(id);
                defined.add(id);
                exits.remove(id);
                info.putIfAbsent(id, infoLoader.apply(id));
            }
        }
        return new GraphData(base.root(), Collections.unmodifiableList(nodes),
                Collections.unmodifiableList(edges),
                Collections.unmodifiableSet(exits), Collections.unmodifiableMap(info));
    }

    /** The dedupe key for the graft's edges — (from, to, kind). */
    private static String graftEdgeKey(EdgeData e) {
        // A null kind keys as empty, so two null-kind edges between the same pair deduplicate
        // together.
        return e.from() + ">" + e.to() + ">" + (e.kind() == null ? "" : e.kind().id);
    }
}
