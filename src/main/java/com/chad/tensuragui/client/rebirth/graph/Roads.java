package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Cheapest evolution route(s) to a chosen tile. Pure data: no rendering,
 * no labels.
 *
 * <p>A route is priced by {@link EdgeKind#roadWeight()}; back edges are
 * never followed.</p>
 */
public final class Roads {

	private Roads() {}

	/**
	 * cheapest route from the root to {@code target}, as forward edges in
	 * root-&gt;target order. A route without AWAKEN edges is tried first;
	 * only if none exists are AWAKEN edges allowed. null if the target is
	 * unreachable, or if the graph or target is null.
	 */
	public static List<GEdge> roadTo(RaceGraph g, String target) {

		// Routes that use no AWAKEN edge are preferred, even when a route through one would cost
		// less.
		if (g == null || target == null) return null;

		var evoOnly = run(g, target, false);

		return evoOnly != null ? evoOnly : run(g, target, true);

	}

	private static List<GEdge> run(RaceGraph g, String target, boolean withAwaken) {

		var dist = new HashMap<String, Double>();
		var via  = new HashMap<String, GEdge>();

		dist.put(g.root, 0.0);

		var open = new LinkedHashSet<String>();

		open.add(g.root);

		while (!open.isEmpty()) {

			// Linear scan for the cheapest open node: a plain Dijkstra without a heap, fine for
			// small graphs.
			var best = (String) null;
			var bd   = Double.POSITIVE_INFINITY;

			for (var id : open) {

				var d = dist.get(id);

				if (d < bd) { bd = d; best = id; }

			}

			if (best == null) break;

			open.remove(best);

			var n = g.nodes.get(best);

			if (n == null) continue;

			for (var e : n.outE) {

				if (e.back || (!withAwaken && e.kind == EdgeKind.AWAKEN)) continue;

				var nd = bd + e.kind.roadWeight();
				var have = dist.get(e.v);

				// Only strictly cheaper paths, beyond 1e-9, replace a known one, so ties keep the
				// first edge found.
				if (have != null && nd >= have - 1e-9) continue;

				dist.put(e.v, nd);
				via.put(e.v, e);
				open.add(e.v);

			}

		}

		// The root itself is reachable at zero cost and gives an empty route.
		if (!via.containsKey(target) && !target.equals(g.root)) return null;

		// walk predecessors back to the root, then present root->target in
		// order.
		var path = new ArrayList<GEdge>();
		var      back = target;
		// Caps the walk at the node count plus one, so a cycle in the predecessor map cannot loop
		// forever.
		var      safe = g.nodes.size() + 1;

		while (!back.equals(g.root) && safe-- > 0) {

			var e = via.get(back);

			path.add(0, e);

			back = e.u;

		}

		return path;

	}

	/**
	 * the forward edges out of the root, ie the "where can I go next" set.
	 */
	public static List<GEdge> firstSteps(RaceGraph g) {

		var out = new ArrayList<GEdge>();
		var r   = g.rootNode();

		if (r == null) return out;

		for (var e : r.outE) if (!e.back) out.add(e);

		return out;

	}

	/** the first forward non-AWAKEN incoming edge of {@code n}, else the first forward AWAKEN one. */
	public static GEdge primaryIn(RaceGraph g, GNode n) {

		var aw = (GEdge) null;

		for (var e : n.inE) {

			if (e.back) continue;
			// A non-AWAKEN parent wins at once; an AWAKEN edge is only kept as a fallback.
			if (e.kind != EdgeKind.AWAKEN) return e;
			if (aw == null) aw = e;

		}

		return aw;

	}

	/**
	 * every node on a route (root + each {@code e.v}).
	 */
	public static Set<String> routeNodes(RaceGraph g, List<GEdge> road) {

		var ids = new LinkedHashSet<String>();

		ids.add(g.root);

		if (road != null) for (var e : road) ids.add(e.v);

		return ids;

	}

}
