package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.LoadingWork;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.compat.AwakeningRoutesCompat;
import com.chad.tensuragui.client.rebirth.graph.EdgeData;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.GraphModel;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.race.TensuraRace;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * The mod's own read of the race map. Routes, awakenings, graphs and form facts are
 * read per race, on demand, and cached.
 */
public final class GraphStore {

    @Nullable private final Player player;
    private final RebirthData data;
    private final Set<String> roots;
    private final List<RaceFacts> pool;
    private final Map<String, RaceFacts> startById;
    private final SkillRefs skills;

    private final Map<String, ManasRace> races = new HashMap<>();
    private final Map<String, GraphData> built = new HashMap<>();
    /** Each race's own routes, before an awakening may rewrite them. */
    private final Map<String, GraphData> raw = new HashMap<>();
    private final Map<String, List<AwakeningPaths.Gate>> gates = new HashMap<>();
    private final Map<String, AwakeningPaths.Result> awakenings = new HashMap<>();
    /** Roots whose awakening paths could not be read. */
    private final Set<String> awakeningFailed = new HashSet<>();
    private final Map<String, AwakeningPaths.Soul> souls = new HashMap<>();
    private final Set<String> failedRoots = new HashSet<>();
    private final Map<String, RaceGraph> graphs = new HashMap<>();
    private final Map<String, FormFacts> forms = new HashMap<>();
    /** Races whose facts could not be read — asked once, then never again. */
    private final Set<String> formFailed = new HashSet<>();
    private final Map<String, Boolean> deep = new HashMap<>();

    private int builtCount;

    public GraphStore() {
        this(null, RebirthData.EMPTY, Set.of(), List.of(), new SkillRefs());
    }

    GraphStore(@Nullable Player player, RebirthData data, Set<String> roots,
               List<RaceFacts> pool, SkillRefs skills) {
        this.player = player;
        this.data = data;
        this.roots = roots;
        this.pool = pool;
        this.skills = skills;
        this.startById = new LinkedHashMap<>();
        for (RaceFacts f : pool) {
            this.startById.put(f.id(), f);
            this.races.put(f.id(), f.race());
        }
    }

    public boolean failed(String root) { return failedRoots.contains(root); }

    public boolean isBuilt(String root) { return built.containsKey(root); }

    public int builtCount() { return builtCount; }

    /**
     * The routes of one race with its awakenings layered on, built on demand and cached.
     */
    @Nullable
    public GraphData data(String root) {
        // A root that failed anywhere, in its routes, awakenings or graph model, is never read
        // again; failedRoots only grows.
        if (root == null || failedRoots.contains(root)) return null;
        GraphData cached = built.get(root);
        if (cached != null) return cached;
        // The awakenings are read from the raw routes, never from this cached result, so building
        // here cannot recurse into itself.
        GraphData base = raw(root);
        if (base == null) return null;
        // A null awakening result leaves the raw graph as it is, so a race whose awakenings fail
        // still shows its routes.
        GraphData d = withAwakenings(base, awakening(root));
        built.put(root, d);
        builtCount++;
        return d;
    }

    /**
     * The routes of one race as the builder reads them, before the awakenings.
     */
    @Nullable
    private GraphData raw(String root) {
        if (root == null || failedRoots.contains(root)) return null;
        GraphData cached = raw.get(root);
        if (cached != null) return cached;
        // Without a player nothing is built and nothing is cached as failed, so a store made by
        // the no-argument constructor answers null every time.
        if (player == null) return null;
        ManasRace race = races.get(root);
        // A race outside the starting pool is looked up in the registry; one found nowhere is
        // marked failed so the lookup is not repeated.
        if (race == null) race = GraphBuilder.registry(root);
        if (race == null) { failedRoots.add(root); return null; }
        try {
            // The builder is handed the shared races and gates maps, and the gates it leaves there
            // are what Union later attaches to each step.
            GraphData d = new GraphBuilder(player, data, roots, races, gates).build(root, race);
            raw.put(root, d);
            return d;
        } catch (RuntimeException | LinkageError | StackOverflowError e) {
            failedRoots.add(root);
            // A failed root counts toward builtCount as well, so the count moves for every root
            // that is finished, built or not.
            builtCount++;
            TensuraInterface.LOG.warn("Rebirth: the paths of {} cannot be read", root, e);
            return null;
        }
    }

    /**
     * Where this race can be awakened from and how it gets there. {@code null} when its
     * routes or its awakening paths cannot be read.
     */
    @Nullable
    public AwakeningPaths.Result awakening(String root) {
        if (root == null || awakeningFailed.contains(root)) return null;
        AwakeningPaths.Result cached = awakenings.get(root);
        if (cached != null) return cached;
        GraphData base = raw(root);
        if (base == null) return null;
        AwakeningPaths.Result r;
        try {
            // Union starts from this root alone and reads other roots only when the walk reaches
            // one of their exits.
            r = AwakeningPaths.of(root, new Union(base));
        } catch (RuntimeException | LinkageError | StackOverflowError e) {
            awakeningFailed.add(root);
            TensuraInterface.LOG.warn("Rebirth: the awakening paths of {} cannot be read", root, e);
            return null;
        }
        awakenings.put(root, r);
        return r;
    }

    /** The soul this race's alignment gives it, cached per race. */
    public AwakeningPaths.Soul soul(String root) {
        // The registry is asked only for races outside the pool, and the soul it gives is cached
        // like any other.
        return souls.computeIfAbsent(root, r -> {
            ManasRace race = races.get(r);
            if (race == null) race = GraphBuilder.registry(r);
            return AwakeningText.soul(GraphBuilder.alignment(race));
        });
    }

    /**
     * The soul a race must already have to be entered.
     */
    @Nullable
    public AwakeningPaths.Soul entering(String root) {
        ManasRace race = races.get(root);
        return AwakeningPaths.Soul.parse(AwakeningRoutesCompat.enteringAlignment(
                race != null ? race : GraphBuilder.registry(root)));
    }

    /**
     * The soul a special edge sets, or {@code null} for an ordinary edge or none found.
     */
    @Nullable
    public AwakeningPaths.Soul sets(String from, String to, EdgeKind kind) {
        if (kind == null || !kind.special()) return null;
        for (RebirthData.SpecialEdge e : data.edgesFrom(from))
            if (e.to().equals(to) && e.kind() == kind) return e.sets();
        return null;
    }

    public String formName(String root) {
        // Only the routes read so far are searched; a race not yet seen in any of them falls back
        // to its own display name.
        for (GraphData gd : raw.values()) {
            NodeInfo n = gd.info().get(root);
            if (n != null) return n.name();
        }
        return GraphBuilder.displayName(root, races.containsKey(root) ? races.get(root)
                : GraphBuilder.registry(root), data);
    }

    /**
     * The first root reached through exits whose routes hold this node. {@code null} when
     * the node already stands in the root's own routes or exits, or is found nowhere.
     */
    @Nullable
    public String homeRoot(String root, String id) {
        GraphData origin = raw(root);
        // A node already in the root's own routes or exits has no other home, so the search is
        // skipped.
        if (origin == null || origin.nodes().contains(id) || origin.exits().contains(id)) return null;
        ArrayDeque<GraphData> queue = new ArrayDeque<>(List.of(origin));
        // The root is marked visited from the start, so an exit leading back to it is not read
        // again.
        Set<String> visited = new HashSet<>(Set.of(root));
        while (!queue.isEmpty()) {
            for (String exit : queue.poll().exits()) {
                // Only exits that are themselves roots can be read as routes; visited stops a
                // cycle of exits from looping.
                if (!roots.contains(exit) || !visited.add(exit)) continue;
                GraphData next = raw(exit);
                if (next == null) continue;
                if (next.nodes().contains(id)) return exit;
                queue.add(next);
            }
        }
        return null;
    }

    /**
     * The routes of several roots together, for walking an awakening path across exits.
     * Each root is read only when an exit reaches for it.
     */
    private final class Union implements AwakeningPaths.Source {
        private final Map<String, List<AwakeningPaths.Step>> out = new HashMap<>();
        private final Set<String> loaded = new HashSet<>();

        Union(GraphData first) { add(first); }

        private void add(GraphData gd) {
            loaded.add(gd.root());
            Map<String, List<AwakeningPaths.Step>> nv = new LinkedHashMap<>();
            for (EdgeData e : gd.edges()) {
                // Gates are keyed as "from>to", the same key under which the builder stores them.
                List<AwakeningPaths.Gate> g = gates.get(e.from() + ">" + e.to());
                nv.computeIfAbsent(e.from(), k -> new ArrayList<>())
                        .add(new AwakeningPaths.Step(e.to(), e.kind(),
                                g == null ? List.of() : g,
                                GraphStore.this.sets(e.from(), e.to(), e.kind())));
            }
            // The earliest read of a race is kept.
            nv.forEach(out::putIfAbsent);
        }

        @Override public List<AwakeningPaths.Step> out(String id) {
            List<AwakeningPaths.Step> v = out.get(id);
            // loaded.add both tests and marks the root, so a root whose routes come back null is
            // tried only once.
            if (v == null && roots.contains(id) && loaded.add(id)) {
                GraphData gd = raw(id);
                if (gd != null) add(gd);
                v = out.get(id);
            }
            return v == null ? List.of() : v;
        }

        @Override public AwakeningPaths.Soul alignment(String id) { return soul(id); }
        @Override public AwakeningPaths.Soul entering(String id) {
            return GraphStore.this.entering(id);
        }
        @Override public void checkpoint() { LoadingWork.checkpoint(); }
    }

    /**
     * The routes with each awakening edge labelled by the awakenings read for its origin.
     * The original graph comes back when nothing changed.
     */
    private static GraphData withAwakenings(GraphData base, @Nullable AwakeningPaths.Result r) {
        if (r == null) return base;
        List<EdgeData> edges = new ArrayList<>(base.edges().size());
        boolean drawn = false;
        // Set when a self-looping awakening is dropped.
        boolean parked = false;
        for (EdgeData e : base.edges()) {
            if (e.kind() != EdgeKind.AWAKEN) { edges.add(e); continue; }
            // awakeningsAt gives the awakenings read for the edge's origin; an empty set leaves
            // the edge as it is.
            Set<AwakeningPaths.Awakened> ladder = r.awakeningsAt(e.from());
            if (ladder.isEmpty()) {
                // A self-loop is dropped when its race cannot be entered unawakened.
                if (!e.from().equals(e.to()) || r.enterableUnawakened(e.from())) edges.add(e);
                else parked = true;
                continue;
            }
            ReqLine line = RequirementText.awaken(ladder);
            // An edge whose single line already matches is kept as it is, so an unchanged graph
            // still counts as unchanged.
            if (e.reqs().size() == 1 && e.reqs().get(0).equals(line)) { edges.add(e); continue; }
            edges.add(new EdgeData(e.from(), e.to(), e.kind(), List.of(line), e.rule(), e.ep()));
            drawn = true;
        }
        // When no edge was relabelled or dropped the same base object comes back, keeping the
        // cached instance.
        if (!drawn && !parked) return base;
        return new GraphData(base.root(), base.nodes(), List.copyOf(edges),
                base.exits(), base.info());
    }

    @Nullable
    public RaceGraph graph(String root, GraphOptions opts) {
        GraphOptions o = opts == null ? GraphOptions.DEFAULT : opts;
        // Graphs are cached per root and per option set, so folded and unfolded views are built
        // and kept apart.
        String key = root + "|" + o.key();
        RaceGraph got = graphs.get(key);
        if (got != null) return got;
        GraphData d = data(root);
        if (d == null) return null;
        RaceGraph g;
        try {
            g = GraphModel.graphOf(d, o);
        } catch (RuntimeException | LinkageError | StackOverflowError e) {
            TensuraInterface.LOG.warn("Rebirth: graph model of {} failed", root, e);
            // A failed model also marks the root failed, so data() and raw() give null for it from
            // then on.
            failedRoots.add(root);
            return null;
        }
        // A null model is not cached, so it is built again on the next call.
        if (g != null) graphs.put(key, g);
        return g;
    }

    /** A starting race opens unfolded; any other folds when its graph runs deeper than 8 ranks. */
    public GraphOptions defaultOptions(String root, boolean start) {
        if (start) return GraphOptions.DEFAULT;
        Boolean b = deep.get(root);
        if (b == null) {
            RaceGraph g = graph(root, GraphOptions.DEFAULT);
            b = g != null && g.maxRank > 8;
            // The answer is cached only when it is settled; a graph still null for another reason
            // is asked again next time.
            if (g != null || failed(root)) deep.put(root, b);
        }
        return b ? GraphOptions.FOLDED : GraphOptions.DEFAULT;
    }

    /**
     * Everything an inspector shows about one race, cached. A race whose facts cannot be
     * read gives {@code null} and is not asked again.
     */
    @Nullable
    public FormFacts form(String root) {
        if (root == null || formFailed.contains(root)) return null;
        FormFacts cached = forms.get(root);
        if (cached != null) return cached;
        FormFacts f;
        try {
            f = buildForm(root);
        } catch (RuntimeException | LinkageError | StackOverflowError e) {
            TensuraInterface.LOG.warn("Rebirth: form facts of {} could not be read", root, e);
            f = null;
        }
        // A null from buildForm, for a race not found, is cached as a failure just like a thrown
        // error.
        if (f == null) formFailed.add(root);
        else forms.put(root, f);
        return f;
    }

    /** The starting race with this id, or {@code null} when unknown or locked. */
    @Nullable
    public RaceFacts startingRace(String root) {
        RaceFacts f = startById.get(root);
        return (f == null || f.locked()) ? null : f;
    }

    /** Builds at most {@code budget} of the unlocked starting races not yet built. */
    public void prefetch(int budget) {
        int n = 0;
        for (RaceFacts f : pool) {
            if (n >= budget) return;
            // Failed roots are skipped without using up the budget, so a failure does not cost a
            // slot.
            if (f.locked() || built.containsKey(f.id()) || failedRoots.contains(f.id())) continue;
            data(f.id());
            n++;
        }
    }

    public boolean complete() {
        for (RaceFacts f : pool) {
            if (f.locked()) continue;
            // A root that has failed counts as done, so the prefetch can finish even when some
            // roots cannot be read.
            if (!built.containsKey(f.id()) && !failedRoots.contains(f.id())) return false;
        }
        return true;
    }

    // ---- the inspectable facts of one race --------------------------------

    /**
     * Everything an inspector shows about the race {@code root}. {@code null} when the race
     * itself cannot be found.
     */
    @Nullable
    private FormFacts buildForm(String root) {
        ManasRace r = races.get(root);
        if (r == null) {
            r = GraphBuilder.registry(root);
            if (r == null) return null;
            races.put(root, r);
        }
        String name = GraphBuilder.displayName(root, r, data);
        int c = root.indexOf(':');
        // An id with no namespace is taken as "minecraft", as in a resource location.
        String mid = c < 0 ? "minecraft" : root.substring(0, c);
        Component mod = SkillRefs.modName(mid);
        AlignmentInfo align = GraphBuilder.alignment(r);
        RebirthFamily fam = data.family(root, familyOfParent(root));

        Range aura = StatsReader.aura(r);
        Range mag = StatsReader.magicule(r);
        // The fate ranges are applied only when both aura and magicule are known; otherwise the
        // base stays NaN.
        if (aura != null && mag != null) {
            // The catalog's fate ranges replace the race's own.
            Range[] carried = RebirthCatalog.fateRanges(root, data, aura, mag);
            aura = carried[0];
            mag = carried[1];
        }
        // The base is the sum of both ranges; aura 10–20 with magicule 30–40 gives 40–60.
        Range base = (aura != null && mag != null)
                ? new Range(aura.lo() + mag.lo(), aura.hi() + mag.hi())
                : new Range(Double.NaN, Double.NaN);
        // Evolution minimums, where the race has them, replace the range.
        double[] ms = StatsReader.evolutionMinimums(r);
        // With minimums aura 100 and magicule 50 the range becomes the single value 150 to 150.
        if (ms != null) base = new Range(ms[0] + ms[1], ms[0] + ms[1]);

        double ap = StatsReader.baseEp(r);
        RaceStats st = StatsReader.stats(r);

        RebirthData.RollSpec roll = data.rolls().get(root);
        List<SkillRef> attr;
        List<RollGroup> rolls;
        // A roll spec from the data takes precedence over the race's own intrinsic skills.
        if (roll != null) {
            attr = skills.listIds(roll.fixed());
            rolls = RollTable.groups(roll, skills);
        } else {
            attr = new ArrayList<>();
            rolls = List.of();
            // The race's skills need a player, so without one the attributes stay empty.
            if (player != null) {
                try {
                    ManasRaceInstance inst = r.createDefaultInstance();
                    attr = skills.list(r.getIntrinsicSkills(inst, player));
                } catch (RuntimeException | LinkageError e) {
                    TensuraInterface.LOG.warn("Rebirth: skills of {} could not be read: {}",
                            root, e.toString());
                }
            }
        }

        List<SkillRef> learnable = List.of();
        if (player != null && r instanceof TensuraRace tr) {
            try {
                learnable = skills.list(tr.getIntrinsicLearnable(r.createDefaultInstance(), player));
            } catch (RuntimeException | LinkageError e) {
                TensuraInterface.LOG.warn("Rebirth: learning skills of {} could not be read: {}",
                        root, e.toString());
            }
        }

        Component desc = RaceTexts.description(root, r);

        // The lists are copied, so the facts cannot change after they are cached.
        return new FormFacts(root, name, mid, mod, align, fam, ap, base,
                st.hp(), st.spiritHp(), st.atk(), st.movePct(), st.sizePct(),
                List.copyOf(attr), List.copyOf(learnable), List.copyOf(rolls), desc, st);
    }

    /** The family of the first parent found in the routes read so far, or Crest. */
    private RebirthFamily familyOfParent(String root) {
        // The order of a HashMap is not fixed, so when several parents exist any one of them may
        // be found first.
        for (GraphData gd : raw.values())
            for (EdgeData e : gd.edges())
                if (e.to().equals(root) && !e.from().equals(root))
                    return data.family(e.from(), RebirthFamily.CREST);
        return RebirthFamily.CREST;
    }
}
