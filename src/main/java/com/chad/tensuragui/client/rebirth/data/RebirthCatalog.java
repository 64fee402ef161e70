package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.LoadingWork;
import com.chad.tensuragui.client.rebirth.RebirthProfile;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.compat.AscensionCompat;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.data.TensuraRaceTags;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.race.TensuraRace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The Rebirth catalog, built from the menu's race pools on the load worker,
 * with a {@link LoadingWork#checkpoint} between races.
 *
 * <p>Navigation members: {@link #pool}, {@link #locked}, {@link #byId},
 * {@link #poolSize}, {@link #magicAura}, {@link #magicMagicule} and the
 * resolvers {@link #byId(String)} / {@link #browseForm}. The group accessors:
 * {@link #stats()} for the Statistics sheet, {@link #random()} for the random
 * hub, {@link #graphs()} for compositions, {@link #tips()} for skill tips,
 * {@link #search()} for tabs.</p>
 */
public final class RebirthCatalog {
    /** The menu's mode; {@link #empty} turns a null mode into FIRST_LIFE. */
    private final MenuMode mode;
    /**
     * Menu caps as read at build time; non-finite or unreadable values were already turned into 0
     * by safeFloat.
     */
    private final float magicAura;
    private final float magicMagicule;
    /** Players may rebirth as these. */
    private final List<RaceFacts> pool;
    /**
     * The reachable-but-locked group (magic mode only): pool 0 minus pool 1,
     * in source order. Resolvable by id, never Rebirth picks.
     */
    private final List<RaceFacts> locked;
    /**
     * Pool entries are inserted before locked ones with putIfAbsent, so on a duplicate id the
     * first pool entry wins and a locked race never shadows a pickable one.
     */
    private final Map<String, RaceFacts> byId;
    /**
     * Browse-only forms built on demand by {@link #browseForm}. Kept apart
     * from the {@link #byId} map, {@link #pool}, the graph store and search.
     */
    private final Map<String, RaceFacts> browseForms = new HashMap<>();
    /**
     * Size of the menu's random pool as read, counted before ids are matched against the pool; it
     * can exceed the number of random facts.
     */
    private final int randomPoolSize;
    /**
     * Defaults to 1 in an empty catalog and whenever the config cannot be read.
     */
    private final int uniqueCount;

    // ---- the navigation groups ----
    private final StatFacts stats;
    private final RandomFacts random;
    private final GraphStore graphs;
    private final SkillTips tips;
    private final SearchIndex search;

    /** The group members, built together in {@link #build}. */
    private record Built(StatFacts stats, RandomFacts random, GraphStore graphs, SkillTips tips, SearchIndex search) {
    }

    /** A float read that may fail. */
    private interface FloatSource {
        float get();
    }

    private RebirthCatalog(MenuMode mode) {
        // An empty catalog: zero caps, no races, unique count 1, and freshly constructed empty
        // groups instead of built ones.
        this(mode, 0f, 0f, List.of(), List.of(), 0, 1, null);
    }

    private RebirthCatalog(MenuMode mode, float magicAura, float magicMagicule,
                           List<RaceFacts> pool, List<RaceFacts> locked, int randomPoolSize, int uniqueCount,
                           @Nullable Built built) {
        this.mode = mode;
        this.magicAura = magicAura;
        this.magicMagicule = magicMagicule;
        this.pool = pool;
        this.locked = locked;
        Map<String, RaceFacts> map = new LinkedHashMap<>();
        for (RaceFacts f : pool) {
            map.putIfAbsent(f.id(), f);
        }
        // Locked members resolve by id too, but stay out of the pool.
        for (RaceFacts f : locked) {
            map.putIfAbsent(f.id(), f);
        }
        this.byId = Collections.unmodifiableMap(map);
        this.randomPoolSize = randomPoolSize;
        this.uniqueCount = uniqueCount;
        // A null bundle only comes from the empty constructor; every group is then non-null but
        // empty, so accessors never return null.
        if (built == null) {
            this.stats = new StatFacts();
            this.random = new RandomFacts();
            this.graphs = new GraphStore();
            this.tips = new SkillTips();
            this.search = new SearchIndex();
        } else {
            this.stats = built.stats;
            this.graphs = built.graphs;
            this.random = built.random;
            this.tips = built.tips;
            this.search = built.search;
        }
    }

    /** Builds the snapshot. Call ONLY on the load worker. */
    public static RebirthCatalog build(ReincarnationMenu menu, LocalPlayer player) {
        return build(menu, player, false);
    }

    /**
     * Browse overload: when {@code browse} is true the catalog is built in
     * BROWSE mode; otherwise the mode comes from the menu.
     */
    public static RebirthCatalog build(ReincarnationMenu menu, LocalPlayer player, boolean browse) {
        // Total build time for the debug log, measured separately from the per-stage profile laps.
        long start = System.nanoTime();
        final RebirthData data = RebirthResources.INSTANCE.data();
        long t = RebirthProfile.now();
        // The ascension base races are read afresh once per build.
        AscensionCompat.invalidate();
        MenuMode resolved = browse ? MenuMode.BROWSE : MenuMode.of(menu);

        // Copied so that later changes to the menu's list cannot shift the pool indices recorded
        // in the facts.
        List<ManasRace> poolSrc = new ArrayList<>(menu.getRacePool());
        List<ManasRace> randomSrc;
        try {
            randomSrc = new ArrayList<>(menu.getRandomRacePool());
        } catch (RuntimeException | LinkageError e) {
            randomSrc = List.of();
            TensuraInterface.LOG.warn("Rebirth: random race pool could not be read", e);
        }

        // ---- the locked group (magic mode only) ----
        // pool 0 minus pool 1, in source order. Pool 0 is read from a new
        // menu instance built for this purpose, never from `menu` itself.
        List<ManasRace> lockedSrc = new ArrayList<>();
        if (resolved == MenuMode.MAGIC) {
            try {
                // The argument true asks for pool 0 with zero caps, so subtracting the current
                // pool leaves only races that are reachable but not yet unlocked.
                ReincarnationMenu lockedMenu = new ReincarnationMenu(
                        -1, player.getInventory(), player, true, 0, 0f, 0f);
                Set<String> unlocked = new LinkedHashSet<>();
                for (ManasRace race : poolSrc) {
                    String id = GraphBuilder.idOf(race);
                    if (id != null) {
                        unlocked.add(id);
                    }
                }
                for (ManasRace race : lockedMenu.getRacePool()) {
                    String id = GraphBuilder.idOf(race);
                    // add() returns false for ids already in the current pool and for repeats
                    // inside pool 0, so each locked id is kept once, in pool 0's order.
                    if (id != null && unlocked.add(id)) {
                        lockedSrc.add(race);
                    }
                }
            } catch (RuntimeException | LinkageError e) {
                // Fail soft: a pool 0 that cannot be read means an empty
                // locked group, never a failed catalog.
                lockedSrc.clear();
                TensuraInterface.LOG.warn(
                        "Rebirth: pool 0 could not be read; the locked group stays empty", e);
            }
        }

        // One skill reference set shared by every race of this build.
        SkillRefs refs = new SkillRefs();

        List<String> ascensionBases = AscensionCompat.baseRaceIds();

        Map<String, Integer> nameCount = new HashMap<>();
        // Display names of pool and locked races, counted so that races
        // sharing a name get a qualifier in facts().
        List<ManasRace> nameSrc = new ArrayList<>(poolSrc);
        nameSrc.addAll(lockedSrc);
        Map<ManasRace, String> presetNames = new HashMap<>();
        for (ManasRace race : nameSrc) {
            String id = GraphBuilder.idOf(race);
            String displayNamePlain = GraphBuilder.displayName(id != null ? id : "unknown:race", race, data);
            presetNames.put(race, displayNamePlain);
            // Keys are lower-cased with Locale.ROOT and trimmed, so "Slime" and " slime" count as
            // one name; a count above 1 makes facts() add a qualifier.
            nameCount.merge(displayNamePlain.toLowerCase(Locale.ROOT).trim(), 1, Integer::sum);
        }
        t = RebirthProfile.lap("catalog: pools+names", t);

        // Shared by every race's awakening reference; its store is set once
        // the graph store exists, below.
        AwakeningRef.Binding awakeningRefs = new AwakeningRef.Binding();
        List<RaceFacts> poolFacts = new ArrayList<>();
        for (int poolIndex = 0; poolIndex < poolSrc.size(); poolIndex++) {
            ManasRace race = poolSrc.get(poolIndex);
            poolFacts.add(facts(race, poolIndex, false, presetNames.get(race), nameCount, data, refs, player, ascensionBases, awakeningRefs));
            // One checkpoint per race keeps the worker responsive to LoadingWork between races and
            // limits how long a single step can run.
            LoadingWork.checkpoint();
        }
        List<RaceFacts> lockedFacts = new ArrayList<>();
        for (ManasRace race : lockedSrc) {
            // Locked races carry pool index -1; when their id is null, facts() gives them the
            // shared placeholder id "unknown:race_locked".
            lockedFacts.add(facts(race, -1, true, presetNames.get(race), nameCount, data, refs, player, ascensionBases, awakeningRefs));
            LoadingWork.checkpoint();
        }
        List<RaceFacts> pool = Collections.unmodifiableList(poolFacts);
        List<RaceFacts> locked = Collections.unmodifiableList(lockedFacts);

        // Ids of every pool and locked race, for the graph store.
        Set<String> ids = new LinkedHashSet<>();
        for (RaceFacts f : pool) {
            ids.add(f.id());
        }
        for (RaceFacts f : locked) {
            ids.add(f.id());
        }
        List<RaceFacts> all = new ArrayList<>(pool);
        all.addAll(locked);
        t = RebirthProfile.lap("catalog: facts", t);
        GraphStore graphs = new GraphStore(player, data, Collections.unmodifiableSet(ids), List.copyOf(all), refs);
        // Must run after the store exists and before any awakening reference is read; until then
        // every AwakeningRef bound here has no store.
        awakeningRefs.store = graphs;
        t = RebirthProfile.lap("catalog: graphstore", t);
        StatFacts stats = new StatFacts(pool);
        Map<String, RaceFacts> lookup = new HashMap<>();
        // Only pool races are looked up, so random entries that are locked or absent from the pool
        // are dropped from the random facts.
        for (RaceFacts f : pool) {
            lookup.putIfAbsent(f.id(), f);
        }
        List<RaceFacts> randomFacts = new ArrayList<>();
        for (ManasRace race : randomSrc) {
            // idOf may return null; HashMap accepts a null key and finds no match, so such a race
            // is simply skipped.
            RaceFacts f = lookup.get(GraphBuilder.idOf(race));
            if (f != null) {
                randomFacts.add(f);
            }
        }
        t = RebirthProfile.lap("catalog: stats", t);
        RandomFacts random = new RandomFacts(randomSrc.size(), pool, List.copyOf(randomFacts), graphs);
        t = RebirthProfile.lap("catalog: random", t);
        SkillTips tips = new SkillTips(player, data);
        t = RebirthProfile.lap("catalog: tips", t);
        SearchIndex search = new SearchIndex(pool, graphs);
        RebirthProfile.lap("catalog: search", t);

        RebirthCatalog result = new RebirthCatalog(resolved,
                safeFloat(menu::getCustomMaxAP), safeFloat(menu::getCustomMaxMP),
                pool, locked, randomSrc.size(), safeUniqueCount(),
                new Built(stats, random, graphs, tips, search));
        TensuraInterface.LOG.debug("Rebirth catalog: {} races, {} locked, random {}, built in {} ms",
                pool.size(), locked.size(), randomSrc.size(), (System.nanoTime() - start) / 1_000_000L);
        return result;
    }

    /**
     * Builds one race's facts. A failure in any single reader degrades only that field, and a
     * failure anywhere else yields an unknown-valued RaceFacts; nothing propagates.
     */
    private static RaceFacts facts(ManasRace race, int poolIndex, boolean locked, @Nullable String precomputedDisplayName,
                                   Map<String, Integer> nameCount, RebirthData data, SkillRefs refs,
                                   LocalPlayer player, @Nullable List<String> ascensionBases,
                                   AwakeningRef.Binding awakeningRefs) {
        String id = GraphBuilder.idOf(race);
        if (id == null) {
            // Null ids become a placeholder with the pool index, for example "unknown:race_3", so
            // that distinct unknown pool races do not collide in byId.
            id = "unknown:race_" + (poolIndex < 0 ? "locked" : poolIndex);
        }
        AwakeningRef awakeningRef = new AwakeningRef(id, awakeningRefs);
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse returns null for a malformed id; the fallback location keeps the namespace and
        // path reads below from failing.
        if (rl == null) {
            rl = ResourceLocation.fromNamespaceAndPath("unknown", "race");
        }
        String ns = rl.getNamespace();
        String rawName = rl.getPath();
        String displayNamePlain = (precomputedDisplayName == null || precomputedDisplayName.isEmpty())
                ? rawName : precomputedDisplayName;
        Component namespaceName = SkillRefs.modName(ns);
        Component qualifier = null;
        // Browse forms pass an empty map, so they never receive a qualifier.
        if (nameCount.getOrDefault(displayNamePlain.toLowerCase(Locale.ROOT).trim(), 0) > 1) {
            qualifier = switch (ns) {
                case "tensura" -> L.comp("tag.tensura", "Tensura");
                case "tennogamenolife" -> L.comp("tag.ngnl", "NGNL");
                case "ascension" -> L.comp("tag.ascension", "Ascension");
                case "mortal_cultivation" -> L.comp("tag.cultivation", "Cultivation");
                default -> namespaceName;
            };
        }

        try {
            DifficultyInfo difficulty;
            try {
                difficulty = DifficultyInfo.of(race.getDifficulty());
            } catch (RuntimeException | LinkageError e) {
                difficulty = DifficultyInfo.UNRATED;
            }
            AlignmentInfo alignment = GraphBuilder.alignment(race);
            RaceStats stats;
            try {
                stats = StatsReader.stats(race);
            } catch (RuntimeException | LinkageError e) {
                stats = RaceStats.UNKNOWN;
            }
            // A missing aura or magicule reading becomes NaN rather than 0, so unknown values are
            // not ranked as weak.
            Range aura = orUnknown(StatsReader.aura(race));
            Range magicule = orUnknown(StatsReader.magicule(race));
            // Fate: the insect's ranges and stat spread are derived from its
            // fate targets.
            boolean fate = "mysticism:insect".equals(id);
            RaceStats.Spread fatePillars = null;
            if (fate) {
                // derived[0] is the aura range and derived[1] the magicule range; both fall back
                // to the race's own ranges when no fate target resolves.
                Range[] derived = fateRanges(id, data, aura, magicule);
                aura = derived[0];
                magicule = derived[1];
                fatePillars = fateSpread(id, data);
            }
            // A null base list counts every ascension-namespace race; otherwise the race's path
            // must be on the list.
            boolean ascension = "ascension".equals(ns)
                    && (ascensionBases == null || ascensionBases.contains(rawName));
            // The sum of the aura and magicule ranges, used as the strength
            // sort key.
            Range extreme = new Range(aura.lo() + magicule.lo(), aura.hi() + magicule.hi());
            RebirthFamily family = data.family(id, RebirthFamily.CREST);
            List intrinsic = List.of();
            RollGroup groupOne = null;
            List learnable = List.of();
            ManasRaceInstance defaultInstance = null;
            try {
                defaultInstance = race.createDefaultInstance();
            } catch (RuntimeException | LinkageError e) {
                TensuraInterface.LOG.warn("Rebirth: {} has no default instance: {}", id, e.toString());
            }
            // The tags are read from the same default instance the skill pass
            // uses; a failed check reads as absent.
            boolean spiritual = hasTag(defaultInstance, TensuraRaceTags.SPIRITUAL);
            boolean autoSpiritual = hasTag(defaultInstance, TensuraRaceTags.SPAWN_AS_SPIRITUAL);
            RebirthData.RollSpec chimera = data.rolls().get(id);
            if (chimera != null) {
                intrinsic = List.copyOf(refs.listIds(chimera.fixed()));
                List<RollGroup> groups = RollTable.groups(chimera, refs);
                // Only the first roll group is kept on the facts.
                groupOne = groups.isEmpty() ? null : groups.get(0);
            } else if (defaultInstance != null) {
                // No roll spec: the race's own intrinsic skills on its
                // default instance.
                try {
                    intrinsic = List.copyOf(refs.list(race.getIntrinsicSkills(defaultInstance, player)));
                } catch (RuntimeException | LinkageError e) {
                    TensuraInterface.LOG.warn("Rebirth: intrinsic skills of {} could not be read: {}", id, e.toString());
                }
            }
            // Learnable skills are read even when a roll spec supplied the intrinsic list.
            if (defaultInstance != null && race instanceof TensuraRace tensuraRace) {
                // Tensura races also declare learnable skills.
                try {
                    learnable = List.copyOf(refs.list(tensuraRace.getIntrinsicLearnable(defaultInstance, player)));
                } catch (RuntimeException | LinkageError e) {
                    TensuraInterface.LOG.warn("Rebirth: learnable skills of {} could not be read: {}", id, e.toString());
                }
            }
            // Appraisal text and epithet for the sheet; see RaceTexts.
            Component appraisal = RaceTexts.appraisal(id, race);
            Component epithet = RaceTexts.epithet(id);
            return new RaceFacts(id, rl, race, poolIndex, locked,
                    displayNamePlain,
                    Component.literal(displayNamePlain),
                    qualifier, ns, namespaceName,
                    difficulty, alignment,
                    stats, aura, magicule,
                    extreme,
                    ascension, fate, family, intrinsic, learnable, groupOne, appraisal, epithet,
                    spiritual, autoSpiritual, awakeningRef, fatePillars);
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.warn("Rebirth: facts of {} could not be read; shown as unknown", id, e);
            // Degrade the race, never the catalog.
            Range unknown = new Range(Double.NaN, Double.NaN);
            return new RaceFacts(id, rl, race, poolIndex, locked,
                    displayNamePlain,
                    Component.literal(displayNamePlain),
                    qualifier, ns, namespaceName,
                    DifficultyInfo.UNRATED, AlignmentInfo.MORTAL,
                    RaceStats.UNKNOWN, unknown, unknown, unknown,
                    false, "mysticism:insect".equals(id), RebirthFamily.CREST, List.of(), List.of(), null,
                    L.comp("appraisal.none", "No description yet."), null, false, false, awakeningRef, null);
        }
    }

    /**
     * Whether the default instance carries the tag: a missing instance or a
     * failed check reads as {@code false}, never as an exception.
     */
    private static boolean hasTag(@Nullable ManasRaceInstance defaultInstance, TagKey<ManasRace> tagKey) {
        if (defaultInstance == null) {
            return false;
        }
        try {
            return defaultInstance.is(tagKey);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /**
     * Insect ranges: the span of the resolvable fate targets' aura and
     * magicule ranges. No fate edges (or none resolved) → the given ranges.
     */
    static Range[] fateRanges(String id, RebirthData data, Range aura, Range magicule) {
        // The infinities act as identities for min and max; if no target resolves, lo stays above
        // hi and the check below falls back.
        double auraLo = Double.POSITIVE_INFINITY;
        double auraHi = Double.NEGATIVE_INFINITY;
        double magLo = Double.POSITIVE_INFINITY;
        double magHi = Double.NEGATIVE_INFINITY;
        for (RebirthData.SpecialEdge e : data.edgesFrom(id)) {
            if (e.kind() != EdgeKind.FATE) {
                continue;
            }
            ManasRace target = GraphBuilder.registry(e.to());
            Range ta = target == null ? null : StatsReader.aura(target);
            Range tm = target == null ? null : StatsReader.magicule(target);
            if (ta != null && tm != null) {
                auraLo = Math.min(auraLo, ta.lo());
                auraHi = Math.max(auraHi, ta.hi());
                magLo = Math.min(magLo, tm.lo());
                magHi = Math.max(magHi, tm.hi());
            }
        }
        // Written with negations so that a NaN bound makes the comparison false and still takes
        // the computed branch; only an empty span returns the inputs.
        if (!(auraLo > auraHi) && !(magLo > magHi)) {
            return new Range[]{new Range(auraLo, auraHi), new Range(magLo, magHi)};
        }
        return new Range[]{aura, magicule};
    }

    /**
     * The resolvable fate targets' stats as a {@link RaceStats.Spread};
     * unresolved targets don't count.
     */
    @Nullable
    static RaceStats.Spread fateSpread(String id, RebirthData data) {
        List<RaceStats> targets = new ArrayList<>();
        for (RebirthData.SpecialEdge e : data.edgesFrom(id)) {
            if (e.kind() != EdgeKind.FATE) {
                continue;
            }
            ManasRace target = GraphBuilder.registry(e.to());
            if (target != null) {
                targets.add(StatsReader.stats(target));
            }
        }
        return RaceStats.Spread.of(targets);
    }

    /** The reader's unavailable values arrive as {@code null}; never fabricate. */
    private static Range orUnknown(@Nullable Range range) {
        return range == null ? new Range(Double.NaN, Double.NaN) : range;
    }

    private static float safeFloat(FloatSource supplier) {
        try {
            float value = supplier.get();
            return Float.isFinite(value) ? value : 0f;
        } catch (RuntimeException | LinkageError e) {
            return 0f;
        }
    }

    /** User config; unreadable → 1, never a crash. */
    private static int safeUniqueCount() {
        try {
            return ReincarnationMenu.CONFIG.Skills.skillNumber;
        } catch (RuntimeException | LinkageError e) {
            return 1;
        }
    }

    public MenuMode mode() {
        return mode;
    }

    public float magicAura() {
        // Only magic mode reports the menu's custom caps.
        return mode == MenuMode.MAGIC ? magicAura : 0f;
    }

    public float magicMagicule() {
        return mode == MenuMode.MAGIC ? magicMagicule : 0f;
    }

    public List<RaceFacts> pool() {
        return pool;
    }

    public List<RaceFacts> locked() {
        return locked;
    }

    @Nullable
    public RaceFacts byId(String id) {
        if (id == null) {
            return null;
        }
        // Catalog entries take precedence over browse forms; containsKey is used so that an id
        // present in the catalog never falls through to a browse form.
        return byId.containsKey(id) ? byId.get(id) : browseForms.get(id);
    }

    /**
     * Browse-only resolver: a race outside the catalog is built on demand
     * from the registry, once per id. Other modes resolve catalog ids only.
     */
    @Nullable
    public RaceFacts browseForm(String id, LocalPlayer player) {
        RaceFacts known = byId(id);
        if (known != null || mode != MenuMode.BROWSE) {
            return known;
        }
        ManasRace race = GraphBuilder.registry(id);
        if (race == null) {
            return null;
        }
        RebirthData data = RebirthResources.INSTANCE.data();
        AwakeningRef.Binding binding = new AwakeningRef.Binding();
        binding.store = graphs;
        // The empty name-count map means no qualifier, and a fresh SkillRefs is used so that the
        // catalog's shared reference set is not touched.
        RaceFacts form = facts(race, -1, false, GraphBuilder.displayName(id, race, data),
                Map.of(), data, new SkillRefs(), player, AscensionCompat.baseRaceIds(), binding);
        // Cached per id. Failed registry lookups are not cached and are retried on each call.
        browseForms.put(id, form);
        return form;
    }

    public int poolSize() {
        return pool.size();
    }

    public int randomPoolSize() {
        return randomPoolSize;
    }

    public int uniqueCount() {
        return uniqueCount;
    }

    public StatFacts stats() {
        return stats;
    }

    public RandomFacts random() {
        return random;
    }

    public GraphStore graphs() {
        return graphs;
    }

    public SkillTips tips() {
        return tips;
    }

    public SearchIndex search() {
        return search;
    }

    /**
     * A catalog that knows nothing; a null mode becomes FIRST_LIFE.
     */
    public static RebirthCatalog empty(MenuMode mode) {
        return new RebirthCatalog(mode == null ? MenuMode.FIRST_LIFE : mode);
    }
}
