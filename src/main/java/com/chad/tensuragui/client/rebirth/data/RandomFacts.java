/*
 * Summarizes a chosen set of races against the pool they were drawn from, for a random rebirth
 * screen. The constructor counts the pool's distinct ascension races that were and were not
 * picked. Those two counts select one of four variants, which choose the appraisal, tip and odds
 * locale keys and feed textArgs. The class also aggregates difficulty counts and stat and EP
 * ranges over the picked races. It ranks the final forms found in built race graphs and caches
 * that ranking until the number of built graphs changes.
 */
package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class RandomFacts {
    /**
     * One ranked final form: from is the headline parent, and also holds further parents whose
     * final has the same form name.
     */
    public record BestFinal(String formId, String formName, RaceFacts from, List<RaceFacts> also) {
        /** Single-parent constructor. */
        public BestFinal(String formId, String formName, RaceFacts from) {
            this(formId, formName, from, List.of());
        }

        /** Joined list of every parent that shares this final — the headline parent first. */
        public String fromNames() {
            if (also.isEmpty()) return from.name();
            StringBuilder sb = new StringBuilder(from.name());
            for (RaceFacts extra : also) sb.append(", ").append(extra.name());
            return sb.toString();
        }
    }

    private final int poolSize;
    private final int ascensionCount;
    private final int ascensionPicked;
    private final List<RaceFacts> races;
    private final @Nullable GraphStore graphs;

    public RandomFacts() {
        this(0, List.of(), List.of(), null);
    }

    /**
     * Ascension ids are deduplicated, and a picked race counts only if its id is also an ascension
     * in the pool. For example, 3 pool ascensions with 1 of them picked gives ascensionCount 2 and
     * ascensionPicked 1, and picked races outside the pool are ignored.
     */
    RandomFacts(int poolSize, List<RaceFacts> pool, List<RaceFacts> races, @Nullable GraphStore graphs) {
        this.poolSize = poolSize;
        Set<String> poolAsc = new LinkedHashSet<>();
        for (RaceFacts r : pool) if (r.ascension()) poolAsc.add(r.id());
        Set<String> pickedAsc = new LinkedHashSet<>();
        for (RaceFacts r : races) if (r.ascension() && poolAsc.contains(r.id())) pickedAsc.add(r.id());
        this.ascensionCount = poolAsc.size() - pickedAsc.size();
        this.ascensionPicked = pickedAsc.size();
        this.races = races;
        this.graphs = graphs;
    }

    public int poolSize() {
        return poolSize;
    }

    /**
     * The insect check matches the exact id among the picked races, and the result is combined
     * with the ascension variant to choose among eight keys.
     */
    public String appraisalKey() {
        boolean insectPicked = false;
        for (RaceFacts race : races) {
            if ("mysticism:insect".equals(race.id())) { insectPicked = true; break; }
        }
        return switch (ascensionVariant()) {
            case 1 -> insectPicked ? "appraisal.random.asc" : "appraisal.random.noinsect.asc";
            case 2 -> insectPicked ? "appraisal.random.ascpart" : "appraisal.random.noinsect.ascpart";
            case 3 -> insectPicked ? "appraisal.random.noasc" : "appraisal.random.noinsect.noasc";
            default -> insectPicked ? "appraisal.random" : "appraisal.random.noinsect";
        };
    }

    public String tipKey() {
        return switch (ascensionVariant()) {
            case 1 -> "random.tip.asc";
            case 2 -> "random.tip.ascpart";
            case 3 -> "random.tip.noasc";
            default -> "random.tip";
        };
    }

    public String oddsKey() {
        return switch (ascensionVariant()) {
            case 1 -> "random.odds.text.asc";
            case 2 -> "random.odds.text.ascpart";
            case 3 -> "random.odds.text.noasc";
            default -> "random.odds.text";
        };
    }

    /** Format args for the odds / appraisal / tip locale keys: {poolSize, unpicked ascensions, picked ascensions}. */
    public Object[] textArgs() {
        return new Object[]{poolSize, ascensionCount, ascensionPicked};
    }

    /**
     * Returns 3 when the pool had no ascensions, 1 when all were picked, 0 when none were picked,
     * and 2 when only some were; counts of 2 and 1 give 2.
     */
    private int ascensionVariant() {
        if (ascensionCount == 0 && ascensionPicked == 0) return 3;
        if (ascensionCount == 0) return 1;
        return ascensionPicked == 0 ? 0 : 2;
    }

    public int ascensionCount() {
        return ascensionCount;
    }

    public int ascensionPicked() {
        return ascensionPicked;
    }

    public List<RaceFacts> races() {
        return races;
    }

    /**
     * Difficulties with no picked race are absent from the map rather than mapped to zero.
     */
    public Map<DifficultyInfo, Integer> difficultyCounts() {
        Map<DifficultyInfo, Integer> m = new EnumMap<>(DifficultyInfo.class);
        for (RaceFacts r : races) m.merge(r.difficulty(), 1, Integer::sum);
        return m;
    }

    /**
     * NaN stats are skipped, so with no races or only NaN values lo stays above hi and ZERO is
     * returned.
     */
    public Range range(StatKey stat) {
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        for (RaceFacts r : races) {
            double v = r.stats().value(stat);
            if (Double.isNaN(v)) continue;
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        return lo > hi ? Range.ZERO : new Range(lo, hi);
    }

    /**
     * The ends are taken independently, so lo and hi can come from different races, and a NaN end
     * is skipped; if either side never gets a value, lo exceeds hi and ZERO results.
     */
    public Range epRange() {
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        for (RaceFacts r : races) {
            if (!Double.isNaN(r.epBirth().lo())) lo = Math.min(lo, r.epBirth().lo());
            if (!Double.isNaN(r.epBirth().hi())) hi = Math.max(hi, r.epBirth().hi());
        }
        return lo > hi ? Range.ZERO : new Range(lo, hi);
    }

    /**
     * Cached ranking, valid while bestAt equals the built-graph count; the initial -1 forces the
     * first computation.
     */
    private List<BestFinal> best = List.of();
    private int bestAt = -1;

    /** Most distinct final forms listed. */
    private static final int MAX_SHOWN = 6;

    /**
     * The six highest-base-EP final forms, sorted descending.
     *
     * <p>Parents that converge into the same final form collapse into one row listing every
     * {@code from}, rather than filling several slots with the same final.</p>
     */
    public List<BestFinal> highestFinals() {
        if (graphs == null) return List.of();
        int built = graphs.builtCount();
        // The ranking is rebuilt only when more or fewer graphs are built, so it grows as graphs
        // finish.
        if (built == bestAt) return best;
        List<BestFinal> mine = new ArrayList<>();
        List<Double> finalEp = new ArrayList<>();
        for (RaceFacts race : races) {
            // Only races whose graph is already built contribute.
            if (!graphs.isBuilt(race.id())) continue;
            RaceGraph graph = graphs.graph(race.id(), GraphOptions.DEFAULT);
            if (graph == null || graph.headline == null) continue;
            GNode top = graph.node(graph.headline);
            if (top == null) continue;
            mine.add(new BestFinal(top.id, top.name, race));
            // A final without info ranks as 0 EP.
            finalEp.add(top.info == null ? 0D : top.info.baseEp());
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < mine.size(); i++) order.add(i);
        // Sorts indices by final EP, highest first; List.sort is stable, so ties keep race order.
        order.sort((a, b) -> Double.compare(finalEp.get(b), finalEp.get(a)));
        // Merge parents sharing a final form (keeping the highest-EP headline parent first),
        // collecting the rest into the joint `also` list.
        List<BestFinal> result = new ArrayList<>();
        // Rows are matched by form name, not id. Once six rows exist, new finals are dropped, but
        // a parent of an existing final is still merged into its also list.
        for (int idx : order) {
            BestFinal cand = mine.get(idx);
            int existing = -1;
            for (int j = 0; j < result.size(); j++) {
                if (result.get(j).formName().equals(cand.formName())) { existing = j; break; }
            }
            if (existing >= 0) {
                BestFinal prev = result.get(existing);
                List<RaceFacts> merged = new ArrayList<>(prev.also());
                merged.add(cand.from());
                result.set(existing, new BestFinal(prev.formId(), prev.formName(), prev.from(), List.copyOf(merged)));
            } else if (result.size() < MAX_SHOWN) {
                result.add(cand);
            }
        }
        best = List.copyOf(result);
        bestAt = built;
        return best;
    }
}
