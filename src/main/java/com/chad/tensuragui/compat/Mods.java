package com.chad.tensuragui.compat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.LoadingModList;

/**
 * The single source of truth for optional-mod presence.
 *
 * <p>Integrations check {@link #isLoaded(String)} at runtime. Answers are cached
 * once {@code ModList} is available.
 */
public final class Mods {

    /** Hard dependency. */
    public static final String TENSURA = "tensura";

    public static final String CURIOS = "curios";

    public static final String SOPHISTICATED_BACKPACKS = "sophisticatedbackpacks";

    public static final String SOPHISTICATED_CORE = "sophisticatedcore";

    public static final String FTB_QUESTS = "ftbquests";

    public static final String TENSURA_QUESTS = "tensura_quests";

    public static final String FTB_CHUNKS = "ftbchunks";

    public static final String FTB_LIBRARY = "ftblibrary";

    public static final String FTB_TEAMS = "ftbteams";

    public static final String JEI = "jei";

    /** TRNightmare — deep-slot add-on. */
    public static final String TRNIGHTMARE = "trnightmare";

    /** NightmareUtils — deep-slot add-on. */
    public static final String NIGHTMAREUTILS = "nightmareutils";

    public static final String TENSURA_REBALANCED = "tensura_rebalanced";

    public static final String SLIME_THRONE_EXTRAS = "stextras";

    public static final String ELITE_TENSURA = "elitetensura";

    public static final String FOX_WIKI = "foxablazeaqzl_wiki";

    public static final String MYSTICISM = "mysticism";

    public static final String MORTAL_CULTIVATION = "mortal_cultivation";

    public static final String TENSURA_BETTER_SUBS = "tensura_better_subs";

    public static final String TENSURA_MORE_SKILLS = "tensuramoreskills";

    /** Every optional mod this class reports on, for the log and for diagnostics. */
    private static final String[] OPTIONAL = {
            CURIOS, SOPHISTICATED_BACKPACKS, SOPHISTICATED_CORE,
            TENSURA_QUESTS, FTB_QUESTS, FTB_CHUNKS, FTB_LIBRARY, FTB_TEAMS, JEI,
            TRNIGHTMARE, NIGHTMAREUTILS, TENSURA_REBALANCED, SLIME_THRONE_EXTRAS,
            ELITE_TENSURA, FOX_WIKI, MYSTICISM, MORTAL_CULTIVATION, TENSURA_BETTER_SUBS, TENSURA_MORE_SKILLS
    };

    /**
     * Concurrent map because isLoaded may be called from several threads; entries are only ever
     * added, never removed.
     */
    private static final Map<String, Boolean> CACHE = new ConcurrentHashMap<>();

    private Mods() {}

    /**
     * Whether {@code modId} is present.
     *
     * <p>Prefers {@link ModList} once it exists, but falls back to
     * {@link LoadingModList} before then.
     *
     * <p>Only answers from {@link ModList} are cached; fallback answers are not.
     */
    public static boolean isLoaded(String modId) {
        // A cached answer wins over everything, so once ModList has reported a mod, later calls
        // never consult either list again.
        Boolean cached = CACHE.get(modId);
        if (cached != null) return cached;
        ModList list = ModList.get();
        if (list == null) {
            LoadingModList loading = LoadingModList.get();
            // LoadingModList sees mod files before mods are constructed; this answer is not cached
            // so it is replaced by the ModList answer once that exists.
            return loading != null && loading.getModFileById(modId) != null;
        }
        boolean loaded = list.isLoaded(modId);
        // Safe to cache only here, because the ModList answer does not change for the rest of the
        // session.
        CACHE.put(modId, loaded);
        return loaded;
    }

    public static boolean curios() { return isLoaded(CURIOS); }

    public static boolean sophisticatedBackpacks() { return isLoaded(SOPHISTICATED_BACKPACKS); }

    public static boolean sophisticatedCore() { return isLoaded(SOPHISTICATED_CORE); }

    public static boolean ftbQuests() { return isLoaded(FTB_QUESTS); }

    public static boolean tensuraQuests() { return isLoaded(TENSURA_QUESTS); }

    public static boolean ftbChunks() { return isLoaded(FTB_CHUNKS); }

    public static boolean ftbLibrary() { return isLoaded(FTB_LIBRARY); }

    public static boolean ftbTeams() { return isLoaded(FTB_TEAMS); }

    public static boolean jei() { return isLoaded(JEI); }

    public static boolean trnightmare() { return isLoaded(TRNIGHTMARE); }

    public static boolean nightmareutils() { return isLoaded(NIGHTMAREUTILS); }

    public static boolean tensuraRebalanced() { return isLoaded(TENSURA_REBALANCED); }

    public static boolean slimeThroneExtras() { return isLoaded(SLIME_THRONE_EXTRAS); }

    public static boolean eliteTensura() { return isLoaded(ELITE_TENSURA); }

    public static boolean foxWiki() { return isLoaded(FOX_WIKI); }

    public static boolean mysticism() { return isLoaded(MYSTICISM); }

    public static boolean mortalCultivation() { return isLoaded(MORTAL_CULTIVATION); }

    public static boolean tensuraBetterSubs() { return isLoaded(TENSURA_BETTER_SUBS); }

    public static boolean tensuraMoreSkills() { return isLoaded(TENSURA_MORE_SKILLS); }

    /** TRNightmare or NightmareUtils — the add-ons that give deep slots. */
    public static boolean anyDeepSlotAddon() { return trnightmare() || nightmareutils(); }

    /** A snapshot of every optional mod's presence, in declaration order. */
    public static Map<String, Boolean> snapshot() {
        Map<String, Boolean> snapshot = new LinkedHashMap<>();
        // Follows OPTIONAL order, which the LinkedHashMap keeps; TENSURA is not listed, so it
        // never appears here.
        for (String modId : OPTIONAL) snapshot.put(modId, isLoaded(modId));
        return snapshot;
    }

    /** "loaded, loaded | absent: absent, absent" — loaded first, absent second. */
    public static String summary() {
        StringJoiner present = new StringJoiner(", ");
        StringJoiner absent = new StringJoiner(", ");
        // Each id lands in exactly one joiner, keeping OPTIONAL order within each group.
        snapshot().forEach((modId, loaded) -> (loaded ? present : absent).add(modId));
        // With nothing absent the separator is dropped, e.g. "curios, jei"; with nothing present
        // the result starts with " | absent: ".
        return present + (absent.length() > 0 ? " | absent: " + absent : "");
    }
}
