package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.LoadingWork;
import com.chad.tensuragui.client.rebirth.data.compat.RebalancedRaceCompat;
import com.chad.tensuragui.client.rebirth.graph.Conditions;
import com.chad.tensuragui.client.rebirth.graph.EdgeData;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.TensuraRace;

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

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Explores the evolution graph from one selected root.
 *
 * <p>{@code build} registers the root race before anything else; {@link #lookup} falls back to the
 * registry for ids the closure does not already know. Each node is expanded at most once, and nodes
 * at depth {@link #DEPTH_CAP} or deeper are not expanded.
 */
final class GraphBuilder {

	static final int DEPTH_CAP = 20;

	private final Player player;
	private final RebirthData data;
	private final Set<String> roots;
	private final Map<String, ManasRace> races;
	private final Map<String, List<AwakeningPaths.Gate>> gates;

	/** A host call that must abort the tree rather than warn and drop an edge. */
	static final class Failed extends RuntimeException {
		Failed(String message, Throwable cause) { super(message, cause); }
	}

	/** One resolved outgoing edge: a special edge from the data, an ordinary evolution, or an
	 * awakening evolution. */
	private record Out(String to, ManasRace race, EdgeKind kind, @Nullable RebirthData.SpecialEdge spec) {}

	private final Map<String, ManasRaceInstance> instances = new HashMap<>();
	private final Map<String, List<Out>> outs = new HashMap<>();

	GraphBuilder(Player player, RebirthData data, Set<String> roots, Map<String, ManasRace> races,
			Map<String, List<AwakeningPaths.Gate>> gates) {
		this.player = player;
		this.data = data;
		this.roots = roots;
		this.races = races;
		this.gates = gates;
	}

	GraphData build(String root, ManasRace racec) {
		// The root is registered first so that out(root) has a race to expand. It overwrites any
		// entry already there for that id.
		this.races.put(root, racec);
		// The depth-capped connected component of the root; exit edges are never followed.
		Set<String> connected = new HashSet<>();
		connected.add(root);
		ArrayDeque<String> frontier = new ArrayDeque<>();
		Map<String, Integer> depth = new HashMap<>();
		frontier.add(root);
		depth.put(root, 0);
		while (!frontier.isEmpty()) {
			LoadingWork.checkpoint();
			String id = frontier.poll();
			int d = depth.get(id);
			if (d >= DEPTH_CAP) {
				continue;
			}
			// Only the root's own evolutions throw Failed on a host error; deeper nodes warn and
			// lose their edges instead. Because out() memoizes, this first call decides that
			// behaviour for the root.
			for (Out e : out(id, id.equals(root))) {
				if (isExitEdge(root, id, e)) {
					continue;
				}
				// A node keeps the depth from the first path that reached it, and breadth-first
				// order makes that the shortest path. A later, longer path never deepens it.
				if (connected.add(e.to)) {
					depth.put(e.to, d + 1);
					frontier.add(e.to);
				}
			}
		}
		// The drawn graph: every edge out of the connected nodes, including exits, whose targets are
		// kept as disconnected nodes.
		List<String> order = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		Set<String> disconnected = new LinkedHashSet<>();
		// from.get(i) is the parent of out.get(i).
		List<Out> out = new ArrayList<>();
		List<String> from = new ArrayList<>();
		order.add(root);
		seen.add(root);
		frontier.add(root);
		Set<String> expanded = new HashSet<>();
		while (!frontier.isEmpty()) {
			LoadingWork.checkpoint();
			String id = frontier.poll();
			if (!expanded.add(id)) {
				continue;
			}
			// Only nodes that the first pass put at depth below DEPTH_CAP are expanded. A
			// disconnected target never gets a depth entry, so it is drawn as a leaf. Passing
			// false for throwOnFailure means a failure here only warns, but the memo from the
			// first pass is returned for ids that were already resolved.
			for (Out e : depth.containsKey(id) && depth.get(id) < DEPTH_CAP ? out(id, false) : List.<Out>of()) {
				out.add(e);
				from.add(id);
				if (!seen.add(e.to)) {
					continue;
				}
				order.add(e.to);
				if (connected.contains(e.to)) {
					frontier.add(e.to);
				} else {
					disconnected.add(e.to);
				}
			}
		}

		// A special edge that duplicates an ordinary evolution between the same two nodes is dropped,
		// keyed by (from,to) alone; identical edges (same from, to and kind) collapse into one.
		Set<String> evolveKeys = new HashSet<>();
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i).kind == EdgeKind.EVOLVE) {
				evolveKeys.add(from.get(i) + ">" + out.get(i).to);
			}
		}
		Set<String> emittedKeys = new HashSet<>();
		List<EdgeData> edges = new ArrayList<>();
		for (int i = 0; i < out.size(); i++) {
			Out o = out.get(i);
			String parent = from.get(i);
			String key = parent + ">" + o.to + ">" + o.kind.id;
			// Drop a special edge when an EVOLVE edge joins the same pair of nodes, whatever the
			// special edge's own kind is. EVOLVE keys are gathered in a full first pass, so this
			// holds even when the special edge comes first in out.
			if (o.kind.special() && evolveKeys.contains(parent + ">" + o.to)) {
				continue;
			}
			if (!emittedKeys.add(key)) {
				continue;
			}
			edges.add(edge(parent, o));
			LoadingWork.checkpoint();
		}
		Map<String, NodeInfo> info = new LinkedHashMap<>();
		for (String id : order) {
			info.put(id, nodeInfo(id));
			LoadingWork.checkpoint();
		}
		return new GraphData(root, Collections.unmodifiableList(order), Collections.unmodifiableList(edges),
				Collections.unmodifiableSet(disconnected), Collections.unmodifiableMap(info));
	}

	/** An edge that leaves this tree: an awakening the data lists as an exit, or a step onto another
	 * root. */
	private boolean isExitEdge(String root, String current, Out e) {
		return (e.kind == EdgeKind.AWAKEN && data.isAwakeningExit(current, e.to))
				// A step onto any other root leaves the tree; a step back onto this root stays.
				|| (!e.to.equals(root) && roots.contains(e.to));
	}

	/**
	 * The resolved out-edges of one id: ordinary evolutions, special edges from the data, then the
	 * awakening evolution. Memoized per id.
	 */
	private List<Out> out(String id, boolean throwOnFailure) {
		List<Out> cached = outs.get(id);
		if (cached != null) {
			return cached;
		}
		List<Out> resolved = new ArrayList<>();
		ManasRace racec = races.get(id);
		ManasRaceInstance inst = instance(id);
		Set<String> seen = new HashSet<>();
		if (racec != null && inst != null) {
			List<ManasRace> evolutions = null;
			try {
				evolutions = inst.getNextEvolutions(player);
			} catch (RuntimeException | LinkageError e) {
				if (throwOnFailure) {
					throw new Failed("getNextEvolutions of " + id, e);
				}
				TensuraInterface.LOG.warn("Rebirth: evolutions of {} could not be read: {}", id, e.toString());
			}
			if (evolutions != null) {
				for (ManasRace next : evolutions) {
					String to = idOf(next);
					if (to == null || !seen.add(to)) {
						continue;
					}
					races.putIfAbsent(to, next);
					resolved.add(new Out(to, next, EdgeKind.EVOLVE, null));
				}
			}
		}
		// Special edge targets resolve through the registry when the closure does not know them yet.
		for (RebirthData.SpecialEdge sp : data.edgesFrom(id)) {
			ManasRace next = lookup(sp.to());
			if (next != null) {
				resolved.add(new Out(sp.to(), next, sp.kind(), sp));
			}
		}
		// Only a TensuraRace carries an awakening.
		if (racec instanceof TensuraRace tensuraRace && inst != null) {
			try {
				ManasRace hostAwake = tensuraRace.getAwakeningEvolution(inst, player);
				ManasRace awake = effectiveAwakening(id, tensuraRace, hostAwake);
				if (awake == null && hostAwake != null) {
					// The host names an awakening but the data names no target: point it at the race itself.
					awake = tensuraRace;
				}
				String to = idOf(awake);
				// The check is against seen, so an awakening to a race already reached by an
				// ordinary evolution is not added a second time. The special edges are not in seen
				// and do not block it.
				if (to != null && !seen.contains(to)) {
					races.putIfAbsent(to, awake);
					resolved.add(new Out(to, awake, EdgeKind.AWAKEN, null));
				}
			} catch (RuntimeException | LinkageError e) {
				TensuraInterface.LOG.warn("Rebirth: awakening of {} could not be read: {}", id, e.toString());
			}
		}
		// The frozen list is shared between both passes in build and must not be changed.
		List<Out> frozen = List.copyOf(resolved);
		outs.put(id, frozen);
		return frozen;
	}

	/**
	 * The awakening this race takes under Rebalanced Tensura, or the host's awakening when Rebalanced
	 * is not installed, its awakening table is absent, or the data has no row for the race.
	 * {@code null} means no awakening target.
	 */
	@Nullable
	private ManasRace effectiveAwakening(String id, TensuraRace racec, @Nullable ManasRace hostAwakening) {
		if (!Mods.tensuraRebalanced()) {
			return hostAwakening;
		}
		Object answer = RebalancedRaceCompat.awakening(racec, hostAwakening);
		if (answer != RebalancedRaceCompat.UNAVAILABLE) {
			return (ManasRace) answer;
		}
		if (!RebalancedRaceCompat.awakeningTableExists()) {
			return hostAwakening;
		}
		// The compat query gave no answer; fall back to the data's own awakening row.
		RebirthData.AwakeningRow row = data.awakenings().get(id);
		if (row == null) {
			return hostAwakening;
		}
		// A row whose target is null or the race itself means no awakening. It does not fall back
		// to the host's awakening.
		if (row.to() == null || row.to().equals(id)) {
			return null;
		}
		ManasRace head = lookup(row.to());
		// If the row's target is not in the registry, use the host's awakening.
		return head != null ? head : hostAwakening;
	}

	/**
	 * Requirement lines, need rule and EP for a single edge. An awakening carries one line from the
	 * parent's alignment, an evolution carries the host's typed lines, and a special edge carries its
	 * own listed requirements plus, when conditional, the typed lines they do not already cover.
	 */
	private EdgeData edge(String from, Out out) {
		List<ReqLine> reqs = new ArrayList<>();
		Double ep = null;
		NeedRule rule = NeedRule.NONE;
		// Where the conditional lines begin: lines before this index come from the special edge itself.
		int listed = 0;
		// The conditional typed lines, captured before they are merged in.
		List<ReqLine> conditional = List.of();
		try {
			switch (out.kind) {
				case AWAKEN -> {
					reqs.add(RequirementText.awaken(alignment(races.get(from))));
				}
				case EVOLVE -> {
					reqs.addAll(typedLines(from, out));
				}
				default -> {
					if (out.spec != null) {
						for (RebirthData.ReqSpec spec : out.spec.reqs()) {
							reqs.add(RequirementText.special(spec));
						}
						ep = out.spec.ep();
						// listed is set before any conditional lines are appended. Indexes below
						// listed are the spec's own requirements.
						listed = reqs.size();
						if (out.spec.conditional()) {
							conditional = typedLines(from, out);
							// Only typed lines not already covered by a listed requirement are appended.
							for (ReqLine line : uncovered(conditional, out.spec.reqs())) {
								reqs.add(line);
							}
						}
					}
				}
			}
		} catch (RuntimeException | LinkageError e) {
			TensuraInterface.LOG.warn("Rebirth: requirements of {} -> {} could not be read: {}", from, out.to, e.toString());
		}
		// The EP becomes the largest line EP, and any spec EP is a floor. For example, a spec EP
		// of 100 with lines at 80 and 150 gives 150. Awakenings and unconditional special edges
		// keep the spec's EP alone.
		if (out.kind == EdgeKind.EVOLVE || !conditional.isEmpty()) {
			for (ReqLine r : reqs) {
				if (r.ep() != null && (ep == null || r.ep() > ep)) {
					ep = r.ep();
				}
			}
		}
		// Rules only matter with two or more lines; with zero or one line, rule stays NONE.
		if (!conditional.isEmpty() && reqs.size() > 1) {
			rule = conditionalRule(listed, conditional, reqs.size());
		} else if (reqs.size() > 1) {
			// A declared rule wins; an unparsable declaration degrades to NONE.
			if (out.spec != null && out.spec.rule() != null) {
				try {
					rule = NeedRule.parse(out.spec.rule(), reqs.size());
				} catch (RuntimeException e) {
					rule = NeedRule.NONE;
				}
			} else if (out.kind == EdgeKind.EVOLVE) {
				List<Double> weights = new ArrayList<>();
				for (ReqLine r : reqs) {
					weights.add(r.weight());
				}
				try {
					rule = Conditions.needRule(weights);
				} catch (RuntimeException e) {
					rule = NeedRule.NONE;
				}
			}
		}
		// NeedRule.parse or needRule may yield null, so the stored rule is never null.
		return new EdgeData(from, out.to, out.kind, List.copyOf(reqs), rule == null ? NeedRule.NONE : rule, ep);
	}

	/** The host's requirement lines for an evolution into {@code out.race}; the gates they were
	 * tested against are recorded keyed by the edge. */
	private List<ReqLine> typedLines(String id, Out out) {
		ManasRaceInstance inst = instance(id);
		if (out.race instanceof TensuraRace tensuraRace && inst != null) {
			List<AwakeningPaths.Gate> bundle = new ArrayList<>();
			List<ReqLine> lines = RequirementText.evolve(tensuraRace, inst, player, bundle);
			if (!bundle.isEmpty()) {
				// The key has the same "from>to" shape as the EVOLVE key in build. Only non-empty
				// bundles are recorded, and a later call for the same edge overwrites earlier
				// ones.
				gates.put(id + ">" + out.to, List.copyOf(bundle));
			}
			return lines;
		}
		return List.of();
	}

	/** The typed lines whose text no listed requirement covers. */
	private static List<ReqLine> uncovered(List<ReqLine> typed, List<RebirthData.ReqSpec> spec) {
		Set<String> covered = new HashSet<>();
		for (RebirthData.ReqSpec req : spec) {
			String text = req.covers() == null ? null : RequirementText.addonText(req.covers());
			if (text != null) {
				covered.add(text);
			}
		}
		// When nothing is covered, the same list object is returned rather than a copy.
		if (covered.isEmpty()) {
			return typed;
		}
		List<ReqLine> out = new ArrayList<>(typed.size());
		for (ReqLine line : typed) {
			if (!covered.contains(line.text())) {
				out.add(line);
			}
		}
		return out;
	}

	/**
	 * The rule for a conditional special edge. {@code td} is the number of the edge's own listed lines.
	 * Without any, the conditional lines' rule is used as is; otherwise ALL over {@code total} lines,
	 * unless the conditional lines need something other than NONE or ALL, which yields NONE.
	 */
	private static NeedRule conditionalRule(int td, List<ReqLine> conditional, int total) {
		NeedRule rule = NeedRule.NONE;
		if (conditional.size() > 1) {
			List<Double> weights = new ArrayList<>();
			for (ReqLine r : conditional) {
				weights.add(r.weight());
			}
			try {
				rule = Conditions.needRule(weights);
			} catch (RuntimeException e) {
				rule = NeedRule.NONE;
			}
		}
		// td == 0 means the edge listed no requirements of its own. In that case only the typed
		// lines decide the rule.
		if (td == 0) {
			// Conditions.needRule may return null, so map that to NONE.
			return rule == null ? NeedRule.NONE : rule;
		}
		if (rule != null && rule.kind() != NeedRule.Kind.NONE && rule.kind() != NeedRule.Kind.ALL) {
			return NeedRule.NONE;
		}
		// With listed lines present, every line is required. For example, 2 listed and 3
		// conditional lines give ALL 5 of 5.
		return new NeedRule(NeedRule.Kind.ALL, total, total);
	}

	/** Name and base EP for a node. */
	NodeInfo nodeInfo(String id) {
		ManasRace racec = races.get(id);
		if (racec == null) {
			racec = lookup(id);
		}
		return new NodeInfo(id, displayName(id, racec, data), racec == null ? 0.0D : StatsReader.baseEp(racec));
	}

	/** The display name: the data's own name first, then the race's name, then the id's path. */
	static String displayName(String id, @Nullable ManasRace racec, RebirthData data) {
		String table = data.names().get(id);
		if (table != null) {
			return table;
		}
		String name = "";
		if (racec != null) {
			try {
				name = L.plain(racec.getName());
			} catch (RuntimeException | LinkageError e) {
				name = "";
			}
		}
		if (name.isEmpty()) {
			int colon = id.indexOf(':');
			// With no name, the part after the first colon is used. For example, "mod:goblin"
			// gives "goblin". An id with no colon is used whole.
			name = colon < 0 ? id : id.substring(colon + 1);
		}
		return name;
	}

	/** Alignment only comes from TensuraRace.getAlignment; any other race counts as mortal. */
	static AlignmentInfo alignment(@Nullable ManasRace racec) {
		if (racec instanceof TensuraRace tensuraRace) {
			try {
				return AlignmentInfo.of(tensuraRace.getAlignment());
			} catch (RuntimeException | LinkageError e) {
				return AlignmentInfo.MORTAL;
			}
		}
		return AlignmentInfo.MORTAL;
	}

	/** The cached default instance of a race; {@code null} is cached too when none can be created. */
	@Nullable
	private ManasRaceInstance instance(String id) {
		// containsKey is used rather than a null check so that a cached null stops
		// createDefaultInstance from being tried again.
		if (instances.containsKey(id)) {
			return instances.get(id);
		}
		ManasRaceInstance inst = null;
		ManasRace racec = races.get(id);
		if (racec != null) {
			try {
				inst = racec.createDefaultInstance();
			} catch (RuntimeException | LinkageError e) {
				TensuraInterface.LOG.warn("Rebirth: {} has no default instance: {}", id, e.toString());
			}
		}
		// A null instance is stored on purpose, so a race that failed once is not retried.
		instances.put(id, inst);
		return inst;
	}

	@Nullable
	private ManasRace lookup(String id) {
		ManasRace found = races.get(id);
		if (found != null) {
			return found;
		}
		// Not in the closure yet: fall back to the registry and remember the result.
		found = registry(id);
		if (found != null) {
			// Only hits are cached; a miss is looked up in the registry again next time.
			races.put(id, found);
		}
		return found;
	}

	/** Resolve an id through the live registry, tolerating ids that fail to parse or resolve. */
	@Nullable
	static ManasRace registry(String id) {
		// tryParse returns null for a malformed id instead of throwing.
		ResourceLocation key = ResourceLocation.tryParse(id);
		if (key == null) {
			return null;
		}
		try {
			return RaceAPI.getRaceRegistry().get(key);
		} catch (RuntimeException | LinkageError e) {
			return null;
		}
	}

	@Nullable
	static String idOf(@Nullable ManasRace racec) {
		if (racec == null) {
			return null;
		}
		try {
			ResourceLocation key = racec.getRegistryName();
			return key == null ? null : key.toString();
		} catch (RuntimeException | LinkageError e) {
			return null;
		}
	}
}
