package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.Roads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Chart search matcher: a race matches by its name or tag, then by the skills in its
 * intrinsic, learnable, or birth-roll pool, and finally by the name of a form in its
 * already-built form graph.
 *
 * <p>The cache clears whenever the query or the number of built graphs changes. The idle-time
 * pre-pass in {@link #tick(int)} builds the missing graphs at a bounded budget per call.
 */
public final class SearchIndex {

    /**
     * Outcome for one race. {@code ok} means the race belongs in the result list;
     * {@code reason} says why it matched.
     */
    public record Match(boolean ok, Reason reason,
                        List<String> names, @Nullable String formName, int steps, int more) {
        public static final Match NO = new Match(false, Reason.NONE, List.of(), null, 0, 0);
        public static final Match YES = new Match(true, Reason.NONE, List.of(), null, 0, 0);

        /** Why the race matched: a skill pool, the birth-roll pool, or the form graph. */
        public enum Reason { NONE, SKILL, ROLL, FORM }
    }

    private final List<RaceFacts> pool;
    private final GraphStore graphs;
    private final Map<String, Match> cache = new HashMap<>();
    private String cacheQuery = "";
    /**
     * Starts at -1 so the first query always clears and records the current built count.
     */
    private int cacheBuilt = -1;

    public SearchIndex() {
        this(List.of(), new GraphStore());
    }

    SearchIndex(List<RaceFacts> pool, GraphStore graphs) {
        this.pool = pool;
        this.graphs = graphs;
    }

    /**
     * Whether {@code facts} matches {@code query}, which is trimmed and lower-cased here.
     * The skill sources resolve before the graph, so a skill match reports {@code SKILL} or
     * {@code ROLL} rather than a form match.
     */
    public Match match(RaceFacts facts, String query) {
        if (facts == null) {
            return Match.NO;
        }
        // A blank or null query matches every race and is never cached.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return Match.YES;
        }
        // A graph built since the last call can turn a cached NO into a FORM match, so a change in
        // the built count drops every cached answer.
        if (!q.equals(cacheQuery) || graphs.builtCount() != cacheBuilt) {
            cache.clear();
            cacheQuery = q;
            cacheBuilt = graphs.builtCount();
        }
        Match hit = cache.get(facts.id());
        if (hit == null) {
            hit = compute(facts, q);
            cache.put(facts.id(), hit);
        }
        return hit;
    }

    private Match compute(RaceFacts facts, String q) {
        // Race name and tag decide first without consulting any deeper source.
        if (facts.name().toLowerCase(Locale.ROOT).contains(q)
                || (facts.tag() != null && L.plain(facts.tag()).toLowerCase(Locale.ROOT).contains(q))) {
            return Match.YES;
        }
        List<String> names = new ArrayList<>();
        addSkills(names, facts.intrinsic(), q);
        addSkills(names, facts.learnable(), q);
        if (facts.birthRoll() != null) {
            addSkills(names, facts.birthRoll().pool(), q);
        }
        if (!names.isEmpty()) {
            // ROLL wins whenever the race has a birth roll, even if the hit came from the
            // intrinsic or learnable list; at most three names are kept.
            return new Match(true, facts.birthRoll() != null ? Match.Reason.ROLL : Match.Reason.SKILL,
                    List.copyOf(names.subList(0, Math.min(3, names.size()))), null, 0, 0);
        }
        // Form names as a secondary hint: the first matching node names the row and the
        // rest of the hits count as "more".
        if (!graphs.isBuilt(facts.id())) {
            // Not built yet: skip it rather than build a graph here; the idle pre-pass
            // fills these in.
            return Match.NO;
        }
        GraphData data = graphs.data(facts.id());
        if (data == null) {
            return Match.NO;
        }
        String deepest = null;
        String deepestName = null;
        int hits = 0;
        for (String n : data.nodes()) {
            // The root is the race itself, already checked by name above, so only forms after it
            // count.
            if (n.equals(data.root())) {
                continue;
            }
            NodeInfo ni = data.info().get(n);
            String nn = ni == null ? n : ni.name();
            if (nn.toLowerCase(Locale.ROOT).contains(q)) {
                // Keeps the first hit in node order as the shown form; later hits only add to the
                // count.
                if (deepest == null) {
                    deepest = n;
                    deepestName = nn;
                }
                hits++;
            }
        }
        if (deepest == null) {
            return Match.NO;
        }
        int steps = 0;
        RaceGraph g = graphs.graph(facts.id(), GraphOptions.DEFAULT);
        if (g != null) {
            try {
                List<GEdge> road = Roads.roadTo(g, deepest);
                steps = road == null ? 0 : road.size();
            } catch (RuntimeException rex) {
                steps = 0;
            }
        }
        // hits is at least 1 here, so "more" is never negative: three matching forms give more=2.
        return new Match(true, Match.Reason.FORM, List.of(), deepestName, steps, hits - 1);
    }

    private static void addSkills(List<String> out, List<SkillRef> refs, String q) {
        if (refs == null) {
            return;
        }
        for (SkillRef r : refs) {
            // Names are deduplicated by plain text, so two skills with the same display name
            // appear once.
            if (r.plainName().toLowerCase(Locale.ROOT).contains(q) && !out.contains(r.plainName())) {
                out.add(r.plainName());
            }
        }
    }

    /** Idle-time pre-pass: attempts up to {@code budget} graphs for unlocked races not yet tried. */
    public void tick(int budget) {
        int built = 0;
        for (RaceFacts f : pool) {
            // The budget counts attempts, not successes; a graph that fails still uses one unit
            // and is not retried because failed() then skips it.
            if (built >= budget) {
                return;
            }
            if (f.locked() || graphs.isBuilt(f.id()) || graphs.failed(f.id())) {
                continue;
            }
            // Called only for its side effect of building or marking the graph as failed.
            graphs.data(f.id());
            built++;
        }
    }

    /** Whether every graph attempt has run (built or failed): the pre-pass has nothing left. */
    public boolean complete() {
        return graphs.complete();
    }
}
