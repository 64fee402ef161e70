package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Projects a raw edge path onto the folded graph, where folded nodes are
 * represented by the node that folds them.
 */
public final class RoadProjection {

    private RoadProjection() {}

    /** Projected edge path for {@code rawPath}; null when no projection
     *  exists on the folded graph. */
    public static List<GEdge> project(RaceGraph g, List<GEdge> rawPath) {
        // Invert the folds: every folded member maps to its representative.
        Map<String, String> foldedTo = new HashMap<>();
        // Each folded member maps to the node that folds it; if a member appears under two nodes,
        // whichever is iterated last wins.
        for (GNode n : g.nodes.values()) {
            if (n.fold == null) continue;
            for (String f : n.fold) foldedTo.put(f, n.id);
        }
        List<GEdge> out = new ArrayList<>(rawPath.size());
        for (GEdge e : rawPath) {
            // An id that is not in any fold maps to itself.
            String u = foldedTo.getOrDefault(e.u, e.u);
            String v = foldedTo.getOrDefault(e.v, e.v);
            if (u.equals(v)) continue;                   // the fold consumed this edge
            GNode from = g.node(u);
            // One edge that cannot be projected drops the whole path; partial paths are never
            // returned.
            if (from == null) return null;               // representative missing: fail safe
            GEdge best = null;
            for (GEdge c : from.outE) {                  // forward edges only; prefer the same kind
                if (c.back || !c.v.equals(v)) continue;
                // The first forward edge to v is kept, unless a later one matches the raw edge's
                // kind and the kept one does not.
                if (best == null || c.kind == e.kind && best.kind != e.kind) best = c;
            }
            if (best == null) return null;               // no matching edge; fail safe
            out.add(best);
        }
        return out;
    }
}
