/*
 * Holds the state behind one evolution-tree screen. It binds a rebirth catalog and graph store,
 * resolves the race's family, and builds the shown graph, which may be grafted, filtered to one
 * lineage and folded. It then sorts every node relative to the current race and derives the
 * highlighted road to a traced target. tick() samples live player data every ten ticks, and
 * signatures keep rev still unless something visible changed; graphRev, roadRev and rev tell the
 * view what to redraw. init or initFixed must run first, because bind creates the resolver and
 * store that rebuild needs. Every user choice ends in rebuild or applyTrace.
 */
package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.GraphStore;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.GraphLayout;
import com.chad.tensuragui.client.rebirth.graph.GraphModel;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.RectD;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.view.FontMeasure;
import com.chad.tensuragui.client.rebirth.view.LangStrings;
import com.chad.tensuragui.client.ui.Motion;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

/** One screen's live game bindings. */
final class TreeModel {
    /**
     * Reads requirement steps and readability for edges that no live path covers; used by liveStep
     * and the unreadable checks.
     */
    private final TreeReqs reqs = new TreeReqs();

    /* ---- static (one build per screen) ---- */
    @Nullable
    private RebirthCatalog catalog;
    /**
     * The catalog's graph store; store() substitutes a new GraphStore while this is null.
     */
    @Nullable
    private GraphStore gs;
    /**
     * Ids of the catalog's pool in catalog order, served to the FamilyResolver as its pool.
     */
    private List<String> pool = List.of();
    @Nullable
    private FamilyResolver resolver;
    /** The race the paths view fixed this model on, in place of the player's live race; null in
     *  the tree, which follows the player. */
    @Nullable
    private String fixedRace;

    /* ---- race / graph (rebuilt on race change, family / lineage pick) ---- */
    @Nullable
    String cur;
    /**
     * Last resolution of the live race: its root bundle, whether an ancestor chain must be grafted
     * on, that chain, and the family roots.
     */
    @Nullable
    FamilyResolver.Resolution res;
    /**
     * Family root asked for by switchFamily; cleared when refreshLive sees the player's race
     * change.
     */
    @Nullable
    private String preferFamily;
    @Nullable
    private GraphData data;
    /** Local-built graphs of one rebuild, keyed by options — bundle roots resolve
     * off the store's cache, graft trees only live here. */
    private final Map<String, RaceGraph> localGraphs = new HashMap<>();
    /**
     * True when the default graph's root has at least one FATE edge out.
     */
    boolean insect;
    /** The bodies an insect tree branches into by fate, in the order of the root's ways. */
    List<String> bodies = List.of();
    /**
     * "all" unless the tree is insect; then the hand choice, else the current body, else "all".
     */
    String lineage = "all";
    @Nullable
    String curBody;
    /**
     * Lineage picked through setLineage; consulted only while the tree is insect.
     */
    @Nullable
    private String lineageChoice;
    /**
     * Unfolded graph of the current lineage; node0, primaryPredecessor and the step mapping read
     * it so ids hidden in a fold still resolve.
     */
    @Nullable
    RaceGraph g0;
    /**
     * Graph actually shown: g0 itself, or the folded build with the chosen groups opened.
     */
    @Nullable
    RaceGraph graph;
    /**
     * Set by rebuild: folding is available for this view.
     */
    boolean canFold;
    /**
     * Set by rebuild: the shown graph is the folded one.
     */
    boolean fold;
    /**
     * Hand fold choice from toggleFold or restore; null leaves it to the viewport. Even true
     * yields an unfolded graph when canFold is false.
     */
    @Nullable
    private Boolean foldOverride;
    /**
     * Fold groups opened by hand, kept in insertion order across rebuilds; cleared by toggleFold
     * and on a race change.
     */
    private final java.util.Set<String> userUnfold = new java.util.LinkedHashSet<>();
    private boolean small;
    @Nullable
    private RectD foldBox;
    /** null | "no_race" | "error". */
    @Nullable
    String notice;

    /* ---- position ---- */
    Set<String> behind = Set.of();
    /**
     * Direct evolution targets of cur, in edge order.
     */
    Set<String> next = Set.of();
    /**
     * Every descendant of cur except the direct targets.
     */
    Set<String> ahead = Set.of();
    /**
     * Road from the root down to cur, or empty when none is found.
     */
    List<GEdge> walked = List.of();

    /* ---- trace / road (derived from {cur, trace, graph}) ---- */
    @Nullable
    String trace;
    /**
     * Node the road leads to: the trace when it is on the graph, else cur.
     */
    @Nullable
    String target;
    /**
     * Where the target stands relative to cur; OUT when there is no target.
     */
    State targetState = State.YOU;
    /**
     * Road from cur to the target mapped onto g0, filled only for NEXT and AHEAD targets.
     */
    List<GEdge> steps = List.of();
    /**
     * Full highlighted edge list: walked plus the forward road, or the root road to a behind or
     * out target.
     */
    List<GEdge> road = List.of();
    /**
     * Nodes touched by road, as computed by Roads.routeNodes.
     */
    java.util.Set<String> route = java.util.Set.of();
    /**
     * Road edges kept in an identity set, so membership tests compare edge objects, not equals.
     */
    java.util.Set<GEdge> roadE = Collections.emptySet();
    /** Bumped on every rebuild. */
    int graphRev;
    /** The road / route / next set / reachability truth moved. */
    int roadRev;
    /** Bumped on any visible content change. */
    int rev;

    /* ---- live-ish (snapshot every 10t + on demand) ---- */
    EvoModel.Snapshot snap = EvoModel.EMPTY;
    /**
     * Live paths by id string; the first path with a given id wins.
     */
    private Map<String, EvoModel.Path> pathsById = Map.of();
    /**
     * Signature of the last snapshot that bumped rev.
     */
    private String snapSig = "";
    double baseEp;
    boolean trueDemonLord;
    boolean trueHero;

    /* ---- fades ---- */
    private final Map<String, TreeReqs.Step> later = new HashMap<>();
    /**
     * Cached readability answers keyed "from>to"; cleared on every rebuild.
     */
    private final Map<String, Boolean> unreadable = new HashMap<>();
    /**
     * Signature of the later steps' progress at the last refreshLater that bumped rev.
     */
    private String laterSig = "";
    /** Ticks until the next track / evolve is allowed. */
    int cooldown;
    /**
     * Motion.now() of the last evolve request; Long.MIN_VALUE means no request is waiting for a
     * race change.
     */
    private long evolveSentAt = Long.MIN_VALUE;
    /**
     * Set when a race change follows an evolve request closely enough to count as that evolution.
     */
    long evolvedAt = Long.MIN_VALUE;
    String evolvedName = "";

    /**
     * Ticks since creation; drives the 10- and 40-tick refreshes in tick().
     */
    private int age;
    /**
     * Bumped on every refreshLater, whether or not the later steps changed.
     */
    int laterRev;

    /**
     * YOU is cur; NEXT, AHEAD and BEHIND mirror the sets above; OUT is anything else, including
     * ids off the graph.
     */
    enum State {YOU, BEHIND, NEXT, AHEAD, OUT}

    /**
     * The client's local player, which may be null, so every caller checks it.
     */
    @Nullable
    private static LocalPlayer me() {
        return Minecraft.getInstance().player;
    }

    /* ---- builder ---- */

    void init(LocalPlayer player, @Nullable String trace, boolean small) {
        // Order matters: bind must come first so the resolver and store exist. refreshLive fills
        // snap before rebuild so the tracked id is revealed in a fold. The trace is stored before
        // rebuild(true), which keeps it only if it is on the new graph.
        this.small = small;
        // A local menu built only as input to RebirthCatalog.build.
        var menu = new ReincarnationMenu(-1, player.getInventory(), player, false, 0, 0f, 0f);
        bind(RebirthCatalog.build(menu, player, true));
        EvolutionData.requestStats();
        refreshLive(false);
        this.trace = trace;
        rebuild(true);
        // With no trace given, the tracked path becomes the trace when the shown graph holds it,
        // so the road opens on it.
        if (this.trace == null && snap.trackedId() != null && graph != null
                && graph.node(snap.trackedId().toString()) != null) {
            setTrace(snap.trackedId().toString());
        }
    }

    /**
     * The paths view's model: fixed on {@code race} of the rebirth catalog rather than on the
     * player's race, with nothing live (no tracked path, no progress, no evolving).
     */
    void initFixed(RebirthCatalog catalog, String race, boolean small) {
        // No refreshLive here, so snap stays EMPTY and pathsById stays empty; fixedRace is set
        // before rebuild so it replaces the player's race there.
        this.small = small;
        this.fixedRace = race;
        bind(catalog);
        rebuild(true);
    }

    /**
     * Stores the catalog and its graphs, then copies the pool ids. It wires a FamilyResolver that
     * reads the pool through this model's field, bundle data through the store, and previous forms
     * through the live player.
     */
    private void bind(RebirthCatalog catalog) {
        this.catalog = catalog;
        gs = catalog.graphs();
        List<String> ids = new ArrayList<>();
        for (RaceFacts facts : catalog.pool()) {
            ids.add(facts.id());
        }
        pool = List.copyOf(ids);
        // Captured in a local so the resolver keeps this catalog's store even if gs is reassigned
        // later.
        GraphStore store = gs;
        resolver = new FamilyResolver(new FamilyResolver.Source() {
            @Override
            public List<String> pool() {
                return pool;
            }

            @Override
            public GraphData data(String bundle) {
                return store.data(bundle);
            }

            @Override
            public List<String> previous(String id) {
                return previousOf(id);
            }
        });
    }

    /**
     * A small view never folds, so a change here rebuilds to recompute canFold.
     */
    void setSmall(boolean next) {
        if (small != next) {
            small = next;
            rebuild(true);
        }
    }

    /**
     * The viewport box feeds GraphLayout.foldHelps; a rebuild runs only when the box differs by
     * equals.
     */
    void setFoldBox(@Nullable RectD box) {
        if (!Objects.equals(foldBox, box)) {
            foldBox = box;
            rebuild(true);
        }
    }

    GraphStore store() {
        return gs == null ? new GraphStore() : gs;
    }

    /**
     * Gives an empty list when the race or player is unknown. A read that throws is logged at
     * debug level, and the ids collected before the failure are kept.
     */
    private static List<String> previousOf(String race) {
        ManasRace race0 = TreeReqs.race(race);
        LocalPlayer player = me();
        if (race0 == null || player == null) {
            return List.of();
        }
        List<String> out = new ArrayList<>();
        try {
            for (ManasRace prev : race0.createDefaultInstance().getPreviousEvolutions(player)) {
                if (prev != null && prev.getRegistryName() != null) {
                    out.add(prev.getRegistryName().toString());
                }
            }
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.debug("Evolution Tree: previous evolutions of {} could not be read: {}", race, e.toString());
        }
        return out;
    }

    /** Display facts for a grafted ancestor the catalog doesn't hold. */
    private NodeInfo info(String id) {
        FormFacts form = store().form(id);
        // A missing form or a NaN base EP shows as 0, and a missing form shows the id as its name.
        double ep = form == null || Double.isNaN(form.baseEp()) ? 0 : form.baseEp();
        return new NodeInfo(id, form == null ? id : form.name(), ep);
    }

    /* ---- rebuild (race / family / lineage / fold) ---- */

    void rebuild(boolean keepTrace) {
        // Every rebuild starts from blank graph state and bumps graphRev and rev, even when it
        // stops early with a notice. Cached local graphs and readability answers belong to the old
        // graph.
        localGraphs.clear();
        unreadable.clear();
        graph = null;
        g0 = null;
        data = null;
        notice = null;
        insect = false;
        bodies = List.of();
        curBody = null;
        canFold = false;
        fold = false;
        graphRev++;
        rev++;
        // A fixed race always wins over the player's race.
        String live = fixedRace != null ? fixedRace : liveRaceId();
        cur = live;
        if (live == null) {
            notice = "no_race";
            clearStates();
            return;
        }
        if (resolver == null || gs == null) {
            notice = "error";
            clearStates();
            return;
        }
        // The root bundle's data is used as is unless the resolution is grafted. In that case the
        // ancestor chain is spliced on, with info() supplying facts for forms the catalog lacks
        // and otherWay passed as a requirement line.
        res = resolver.resolve(live, preferFamily);
        GraphData resolved = gs.data(res.root());
        if (resolved != null && res.grafted()) {
            resolved = TreeGraphs.graft(resolved, res.chain(), gs::data, this::info, otherWay);
        }
        data = resolved;
        if (data == null) {
            notice = "error";
            clearStates();
            return;
        }
        // Default-options graph, used only to find fate edges leaving the root.
        RaceGraph base = graphOf(GraphOptions.DEFAULT);
        if (base == null) {
            notice = "error";
            clearStates();
            return;
        }
        GNode r0 = base.rootNode();
        List<String> fates = new ArrayList<>();
        if (r0 != null) {
            // Any FATE edge marks the tree insect. curBody becomes the fate target that is the
            // live race or has it among its descendants; if several match, the last one wins.
            for (GEdge fate : r0.outE) {
                if (fate.kind == EdgeKind.FATE) {
                    insect = true;
                    fates.add(fate.v);
                    if (fate.v.equals(live) || TreeGraphs.descendants(base, fate.v).contains(live)) {
                        curBody = fate.v;
                    }
                }
            }
        }
        // The tree offers the body the live race sits under; the paths view, on the root, offers
        // every body.
        bodies = curBody != null ? List.of(curBody) : fixedRace != null ? List.copyOf(fates) : List.of();
        // A fixed race shows its own base EP where the tree shows the player's.
        if (fixedRace != null) {
            FormFacts f = form(live);
            baseEp = f == null || Double.isNaN(f.baseEp()) ? 0 : f.baseEp();
        }
        // Example: an insect tree with no hand choice and the live race under body B gives lineage
        // "B"; a tree without fate edges always gives "all".
        lineage = insect ? (lineageChoice != null ? lineageChoice : curBody != null ? curBody : "all") : "all";

        g0 = graphOf(new GraphOptions(lineage, false, java.util.Set.of()));
        if (g0 == null) {
            notice = "error";
            clearStates();
            return;
        }
        RaceGraph folded = small ? null : graphOf(new GraphOptions(lineage, true, java.util.Set.of()));
        // Folding needs a non-small view, a g0 deeper than 8 ranks and at least one folded group.
        // A g0 with maxRank 8 never folds.
        canFold = !small && g0.maxRank > 8 && folded != null && folded.folded > 0;
        // Without a measurable viewport, fold whenever folding is possible.
        fold = foldOverride != null
                ? foldOverride && canFold
                : canFold && (foldBox == null
                        || GraphLayout.foldHelps(g0, foldBox, FontMeasure.INSTANCE, LangStrings.INSTANCE));
        // The live race, its direct targets, the trace and the tracked id are revealed. Any group
        // hiding one of them opens, along with the hand-opened ones, so none of them is hidden in
        // a closed group.
        if (fold) {
            java.util.Set<String> reveal = new java.util.HashSet<>();
            reveal.add(live);
            for (GEdge e : TreeGraphs.nextEdges(g0, live)) {
                reveal.add(e.v);
            }
            if (trace != null) {
                reveal.add(trace);
            }
            if (snap.trackedId() != null) {
                reveal.add(snap.trackedId().toString());
            }
            java.util.Set<String> expand = new java.util.LinkedHashSet<>(userUnfold);
            for (GNode n : folded.nodes.values()) {
                if (n.fold == null) {
                    continue;
                }
                for (String id : n.fold) {
                    if (reveal.contains(id)) {
                        expand.add(n.id);
                        break;
                    }
                }
            }
            graph = graphOf(new GraphOptions(lineage, true, expand));
        } else {
            graph = g0;
        }
        if (graph == null) {
            notice = "error";
            clearStates();
            return;
        }
        // The trace is dropped when not kept, when the new graph lacks it, or when it is the live
        // race, which needs no trace.
        if (!keepTrace || trace != null && (graph.node(trace) == null || trace.equals(live))) {
            trace = null;
        }
        computeStates();
        applyTrace();
    }

    @Nullable
    private RaceGraph graphOf(GraphOptions options) {
        if (res == null || data == null) {
            return null;
        }
        if (!res.grafted() && gs != null) {
            return gs.graph(res.root(), options);
        }
        RaceGraph hit = localGraphs.get(options.key());
        if (hit == null) {
            hit = GraphModel.graphOf(data, options);
            localGraphs.put(options.key(), hit);
        }
        return hit;
    }

    /**
     * Also bumps roadRev so the view drops its road.
     */
    private void clearStates() {
        next = behind = ahead = java.util.Set.of();
        walked = List.of();
        trace = target = null;
        targetState = State.YOU;
        steps = List.of();
        road = List.of();
        route = java.util.Set.of();
        roadE = Collections.emptySet();
        roadRev++;
    }

    /**
     * Example: for A→B→C with cur A, next is {B}, ahead is {C} and behind is A's ancestors. When
     * cur is not on the shown graph, all sets empty without bumping roadRev.
     */
    private void computeStates() {
        RaceGraph graph = this.graph;
        if (graph == null || cur == null || graph.node(cur) == null) {
            behind = next = ahead = java.util.Set.of();
            walked = List.of();
            return;
        }
        behind = TreeGraphs.ancestors(graph, cur);
        java.util.Set<String> soon = new java.util.LinkedHashSet<>();
        for (GEdge edge : TreeGraphs.nextEdges(graph, cur)) {
            soon.add(edge.v);
        }
        next = soon;
        java.util.Set<String> horizon = TreeGraphs.descendants(graph, cur);
        horizon.removeAll(soon);
        ahead = horizon;
        List<GEdge> origin = Roads.roadTo(graph, cur);
        walked = origin == null ? List.of() : origin;
    }

    /**
     * The target is the trace when shown, else cur when shown, else none (OUT). YOU highlights
     * walked. NEXT and AHEAD highlight walked plus the road from cur, which is also mapped onto g0
     * as steps. BEHIND and OUT highlight the root's road to the target. The later-step cache is
     * reset because steps changed.
     */
    private void applyTrace() {
        RaceGraph graph = this.graph;
        roadRev++;
        rev++;
        if (graph == null || cur == null) {
            clearStates();
            return;
        }
        boolean youMarker = graph.node(cur) != null;
        target = trace != null && graph.node(trace) != null ? trace : youMarker ? cur : null;
        targetState = target == null ? State.OUT : stateOf(target);
        steps = List.of();
        List<GEdge> route = new ArrayList<>();
        if (target != null) {
            switch (targetState) {
                case YOU -> route.addAll(walked);
                case NEXT, AHEAD -> {
                    List<GEdge> on = TreeGraphs.roadFrom(graph, cur, target);
                    steps = on == null ? List.of() : unfolded(on);
                    route.addAll(walked);
                    if (on != null) {
                        route.addAll(on);
                    }
                }
                default -> {
                    List<GEdge> o = Roads.roadTo(graph, target);
                    if (o != null) {
                        route.addAll(o);
                    }
                }
            }
        }
        road = route;
        this.route = Roads.routeNodes(graph, route);
        java.util.Set<GEdge> onRoad = java.util.Collections.newSetFromMap(
                new java.util.IdentityHashMap<>());
        onRoad.addAll(route);
        roadE = onRoad;
        later.clear();
        laterSig = "";
    }

    /** Maps an edge run on the shown graph back onto {@link #g0}. */
    @Nullable
    List<GEdge> unfolded(@Nullable List<GEdge> chain) {
        return TreeGraphs.unfold(graph, g0, chain);
    }

    @Nullable
    GNode node0(@Nullable String id) {
        // Prefers g0 so ids folded out of the shown graph still resolve.
        RaceGraph g = g0 != null ? g0 : graph;
        return g == null || id == null ? null : g.node(id);
    }

    /**
     * Checked in order cur, next, ahead, behind; the first match decides.
     */
    State stateOf(String id) {
        if (id.equals(cur)) {
            return State.YOU;
        }
        if (next.contains(id)) {
            return State.NEXT;
        }
        if (ahead.contains(id)) {
            return State.AHEAD;
        }
        if (behind.contains(id)) {
            return State.BEHIND;
        }
        return State.OUT;
    }

    /**
     * Empty when cur is not on the shown graph, even though every node is then out of reach.
     */
    java.util.Set<String> outOfReach() {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        if (graph == null || cur == null || graph.node(cur) == null) {
            return out;
        }
        for (String id : graph.nodes.keySet()) {
            if (!id.equals(cur) && !behind.contains(id) && !next.contains(id) && !ahead.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * Choosing a fold group opens it instead of tracing it. Null or cur clears the trace, and an
     * unchanged trace returns early so no rev is bumped.
     */
    void setTrace(@Nullable String id) {
        RaceGraph g = this.graph;
        if (g == null) {
            return;
        }
        if (id != null) {
            GNode node = g.node(id);
            if (node == null) {
                return;
            }
            if (node.fold != null) {
                unfold(id);
                return;
            }
        }
        String t = id == null || id.equals(cur) ? null : id;
        if (Objects.equals(t, trace)) {
            return;
        }
        trace = t;
        applyTrace();
    }

    /**
     * Rebuilds keeping the trace, so a traced node stays highlighted after the group opens.
     */
    void unfold(String id) {
        userUnfold.add(id);
        rebuild(true);
    }

    /**
     * Forces the opposite of what is shown now and forgets hand-opened groups, since they belonged
     * to the old fold.
     */
    void toggleFold() {
        foldOverride = !fold;
        userUnfold.clear();
        rebuild(true);
    }

    /**
     * Ignored unless the race is one of the resolved families and not already the root.
     */
    void switchFamily(String race) {
        if (res == null || !res.families().contains(race) || race.equals(res.root())) {
            return;
        }
        preferFamily = race;
        rebuild(true);
    }

    /**
     * Not checked against the bodies; rebuild uses it only when the tree is insect.
     */
    void setLineage(String body) {
        lineageChoice = body;
        rebuild(true);
    }

    @Nullable
    Boolean foldOverride() {
        return foldOverride;
    }

    Set<String> unfolded() {
        return userUnfold;
    }

    /**
     * The paths view's choices, kept in the rebirth state: the lineage, the fold choice (null
     * leaves it to the viewport), the groups opened by hand and the trace. One rebuild; the trace
     * is set first so a fold never hides it.
     */
    void restore(String lineage, @Nullable Boolean foldOverride, Set<String> unfold,
                 @Nullable String trace) {
        lineageChoice = lineage;
        this.foldOverride = foldOverride;
        userUnfold.clear();
        userUnfold.addAll(unfold);
        this.trace = trace;
        rebuild(true);
    }

    /* ---- live ---- */

    /** The focused next form — at YOU: tracked, else first ready, else sole path. */
    @Nullable
    String focusId() {
        // The tracked id counts only when a live path carries it. An AHEAD target focuses on the
        // first step of its g0 road, which leaves cur.
        return switch (targetState) {
            case YOU -> {
                String tid = snap.trackedId() == null ? null : snap.trackedId().toString();
                yield tid != null && pathsById.containsKey(tid) ? tid : defaultFocus();
            }
            case NEXT -> target;
            case AHEAD -> steps.isEmpty() ? null : steps.get(0).v;
            default -> null;
        };
    }

    @Nullable
    private String defaultFocus() {
        List<EvoModel.Path> paths = snap.paths();
        for (EvoModel.Path path : paths) {
            if (path.ready()) {
                return path.id().toString();
            }
        }
        return paths.size() == 1 ? paths.get(0).id().toString() : null;
    }

    Optional<EvoModel.Path> focusPath() {
        return path(focusId());
    }

    Optional<EvoModel.Path> path(@Nullable String id) {
        return id == null ? Optional.empty() : Optional.ofNullable(pathsById.get(id));
    }

    /** Edge from the current race to {@code targetId}, if any. */
    @Nullable
    GEdge nextEdge(String targetId) {
        // Keeps the first edge to the target. When no live path covers the target, a later
        // non-EVOLVE edge replaces an EVOLVE one. Example: edges EVOLVE then FATE to X with no
        // path give FATE; with a path they give EVOLVE.
        boolean hasPath = path(targetId).isPresent();
        GEdge hit = null;
        for (GEdge edge : cur == null ? List.<GEdge>of() : TreeGraphs.nextEdges(graph, cur)) {
            if (!edge.v.equals(targetId)) {
                continue;
            }
            if (hit == null || !hasPath && hit.kind == EdgeKind.EVOLVE && edge.kind != EdgeKind.EVOLVE) {
                hit = edge;
            }
        }
        return hit;
    }

    /** One edge per adjacent evo target the live paths don't cover. */
    List<GEdge> otherNext() {
        // The seen set makes each uncovered target yield one edge, the one nextEdge picks.
        List<GEdge> out = new ArrayList<>();
        java.util.Set<String> seen = new HashSet<>();
        for (GEdge edge : cur == null ? List.<GEdge>of() : TreeGraphs.nextEdges(graph, cur)) {
            if (seen.add(edge.v) && path(edge.v).isEmpty()) {
                out.add(nextEdge(edge.v));
            }
        }
        return out;
    }

    /**
     * True only with no cooldown and a focused live path not yet tracked.
     */
    boolean canTrack() {
        return cooldown == 0 && focusPath().map(p -> !p.tracked()).orElse(false);
    }

    boolean canEvolve() {
        return cooldown == 0 && focusPath().map(EvoModel.Path::ready).orElse(false);
    }

    boolean track() {
        return track(focusPath());
    }

    boolean track(ResourceLocation race) {
        return track(snap.find(race));
    }

    /**
     * Refuses without a player or path, or when the path is already tracked or the cooldown runs.
     * Otherwise it sends the track, starts a 40-tick cooldown and refreshes the snapshot at once.
     */
    private boolean track(Optional<EvoModel.Path> path) {
        LocalPlayer player = me();
        if (player == null || path.isEmpty() || path.get().tracked() || cooldown > 0) {
            return false;
        }
        EvolutionData.track(player, path.get().id());
        cooldown = 40;
        refreshLive(true);
        return true;
    }

    /**
     * Does no cooldown or player check itself. It records the send time so refreshLive can tell
     * this evolution from other race changes.
     */
    void evolve(ResourceLocation race) {
        EvolutionData.evolve(race);
        evolveSentAt = Motion.now();
        cooldown = 40;
    }

    /**
     * Example: at age 40 both the live snapshot and the later steps refresh; at age 10 only the
     * snapshot does.
     */
    void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
        age++;
        if (age % 10 == 0) {
            refreshLive(true);
        }
        if (age % 40 == 0) {
            refreshLater();
        }
    }

    @Nullable
    private static String liveRaceId() {
        LocalPlayer player = me();
        if (player == null) {
            return null;
        }
        try {
            return RaceAPI.getRaceFrom(player).getRace()
                    .map(inst -> inst.getRace() != null && inst.getRace().getRegistryName() != null
                            ? inst.getRace().getRegistryName().toString() : null)
                    .orElse(null);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /**
     * With detectRace, a changed race resets the family, lineage, fold and unfold choices and
     * rebuilds. If an evolve was sent less than 15 000 earlier on the Motion.now() clock, it first
     * records the evolved name and time. The signature is taken after that rebuild so the next
     * call doesn't bump rev again.
     */
    void refreshLive(boolean detectRace) {
        LocalPlayer player = me();
        // A fixed race has nothing live.
        if (player == null || fixedRace != null) {
            return;
        }
        snap = EvoModel.of(player);
        Map<String, EvoModel.Path> byId = new HashMap<>();
        for (EvoModel.Path path : snap.paths()) {
            byId.putIfAbsent(path.id().toString(), path);
        }
        pathsById = byId;
        try {
            baseEp = EnergyHelper.getBaseMaxEP(player);
            var ep = TensuraStorages.getExistenceFrom(player);
            trueDemonLord = ep.isTrueDemonLord();
            trueHero = ep.isTrueHero();
        } catch (RuntimeException | LinkageError e) {
            // Only baseEp is reset on failure; the true demon lord and true hero flags keep their
            // earlier values.
            baseEp = 0;
        }
        if (detectRace && !Objects.equals(liveRaceId(), cur)) {
            if (evolveSentAt != Long.MIN_VALUE && Motion.now() - evolveSentAt < 15_000L) {
                evolvedAt = Motion.now();
                evolvedName = snap.raceName().getString();
                evolveSentAt = Long.MIN_VALUE;
            }
            preferFamily = null;
            lineageChoice = null;
            foldOverride = null;
            userUnfold.clear();
            rebuild(true);
            snapSig = signature();
            return;
        }
        String sig = signature();
        if (!sig.equals(snapSig)) {
            snapSig = sig;
            rev++;
        }
    }

    /**
     * Progress is rounded to tenths and EP to a whole number. Example: progress 0.42 and 0.44 both
     * write 4, so that change bumps no rev.
     */
    private String signature() {
        StringBuilder builder = new StringBuilder();
        builder.append(snap.trackedId()).append('|').append(Math.round(baseEp)).append('|')
                .append(snap.demonLordSeed()).append(snap.heroEgg()).append(trueDemonLord).append(trueHero).append('|');
        for (EvoModel.Path path : snap.paths()) {
            builder.append(path.id()).append('=').append(Math.round(path.progress() * 10f))
                    .append('/').append(path.met()).append(path.tracked() ? "T" : "").append(';');
        }
        return builder.toString();
    }

    /* ---- fades ---- */

    private void refreshLater() {
        // The cache is emptied every 40 ticks so requirement steps are read afresh. With under two
        // steps the road has no step beyond the first.
        later.clear();
        laterRev++;
        if (steps.size() < 2) {
            return;
        }
        StringBuilder sig = new StringBuilder();
        for (GEdge edge : steps) {
            TreeReqs.Step step = liveStep(edge);
            // A step that can't be read writes "-", so it changes the signature only when
            // readability itself changes.
            sig.append(step == null ? "-" : Math.round(step.progress() * 10f) + "/" + step.met()).append(';');
        }
        if (!sig.toString().equals(laterSig)) {
            laterSig = sig.toString();
            rev++;
        }
    }

    @Nullable
    TreeReqs.Step liveStep(GEdge edge) {
        // The player's progress means nothing on a race the paths view is only looking at.
        if (edge == null || edge.kind != EdgeKind.EVOLVE || fixedRace != null) {
            return null;
        }
        // An edge leaving cur uses its live path when there is one. Others are cached per "u>v",
        // null results included, because containsKey tests presence.
        if (edge.u.equals(cur)) {
            var path = path(edge.v);
            if (path.isPresent()) {
                return TreeReqs.of(path.get());
            }
        }
        String key = edge.u + ">" + edge.v;
        if (later.containsKey(key)) {
            return later.get(key);
        }
        LocalPlayer player = me();
        TreeReqs.Step step = player == null ? null : reqs.step(player, edge.u, edge.v);
        later.put(key, step);
        return step;
    }

    /** Whether an evolve edge without listed requirements can't be read live. */
    boolean unreadable(@Nullable GEdge edge) {
        // Only EVOLVE edges with no listed requirements are checked. When the source is a fold
        // group, the last form in the group stands in as the from race.
        if (edge == null || edge.kind != EdgeKind.EVOLVE || !edge.reqs.isEmpty()) {
            return false;
        }
        GNode source = graph == null ? null : graph.node(edge.u);
        String from = source != null && source.fold != null && !source.fold.isEmpty()
                ? source.fold.get(source.fold.size() - 1) : edge.u;
        return unreadable(from, edge.v);
    }

    boolean unreadable(@Nullable String from, @Nullable String to) {
        LocalPlayer player = me();
        if (from == null || to == null || player == null) {
            return false;
        }
        return unreadable.computeIfAbsent(from + ">" + to, key -> reqs.unreadable(player, from, to));
    }

    /** A live path without requirements, checked through TreeReqs. */
    boolean unreadable(EvoModel.Path path) {
        // Always measured from cur, since live paths leave the current race.
        return path.reqs().isEmpty() && unreadable(cur, path.id().toString());
    }

    /* ---- name / form ---- */

    String name(@Nullable String id) {
        // A fold group node falls through to the store's form name, then to the id itself.
        if (id == null) {
            return "";
        }
        GNode node = graph == null ? null : graph.node(id);
        if (node != null && node.fold == null) {
            return node.name;
        }
        FormFacts form = store().form(id);
        return form != null ? form.name() : id;
    }

    @Nullable
    FormFacts form(@Nullable String id) {
        // Ids starting "fold:" name fold groups, which have no form.
        if (id == null || id.startsWith("fold:")) {
            return null;
        }
        try {
            return store().form(id);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Who this node evolved from, on the unfolded graph when there is one. */
    @Nullable
    String primaryPredecessor(String id) {
        // Uses g0 when built so ancestors hidden in a fold still count.
        RaceGraph g = g0 != null ? g0 : graph;
        GNode node = g == null ? null : g.node(id);
        GEdge in = node == null ? null : Roads.primaryIn(g, node);
        return in == null ? null : in.u;
    }

    /** Family roots other than the resolved one. */
    List<String> otherFamilies() {
        // Empty when fewer than two families resolved, since then there is nothing to switch to.
        if (res == null || res.families().size() < 2) {
            return List.of();
        }
        List<String> out = new ArrayList<>(res.families());
        out.remove(res.root());
        return out;
    }

    /**
     * Labels resolved through I18n when the model is created, then passed to graft on every
     * grafted rebuild.
     */
    private final ReqLine otherWay = new ReqLine(
            I18n.get("tensura_gui.tree.other_way"),
            I18n.get("tensura_gui.tree.other_way.short"),
            null, null);
}
