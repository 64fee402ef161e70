package com.chad.tensuragui.client.rebirth.data.compat;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Reads Tensura Reborn Rebalanced's paired-awakening table. Present only when Rebalanced is loaded
 * and its resolver remains callable.
 */
public final class RebalancedRaceCompat {
    /**
     * Identity sentinel distinguishing "cannot ask" from a real null answer.
     */
    public static final Object UNAVAILABLE = new Object();

    private static final String AWAKENING = "com.chad.tensurarebalanced.skillfixes.races.AwakeningOverrides";
    private static final String OVERLORD = "com.chad.tensurarebalanced.skillfixes.races.OverlordRaceTemplates";
    /** Rebalanced's addon race-config section (the overlord templates' configuration). */
    private static final String OVERLORD_CFG = "com.chad.tensurarebalanced.config.skillfixes.MoreOverlordSection";

    private static volatile int awState; // 0 unresolved, 1 ready, 2 absent, 3 failed

    private static Method resolve;
    /** One log line per terminal failure, not one per query. */
    private static volatile boolean awWarned;

    private static volatile int moState; // 0 unresolved, 1 present, 2 absent
    private static Method isOverlord;
    private static Method applyRaceConfig;

    private RebalancedRaceCompat() {}

    /** Reflective table lookup, run once. A missing resolver warns once. */
    private static synchronized void initAwakening() {
        if (awState != 0) return;
        if (!Mods.tensuraRebalanced()) {
            awState = 2;
            return;
        }
        Class<?> overrides;
        try {
            overrides = Class.forName(AWAKENING);
        } catch (ClassNotFoundException | LinkageError e) {
            // Class missing: treated as an older companion with no table, with no warning.
            awState = 2; // an earlier Rebalanced simply lacks the table
            return;
        } catch (RuntimeException e) {
            // A present class that failed to load counts as an existing but unusable table.
            awState = 3; // the class failed to initialise: that is not an absent companion mod
            return;
        }
        try {
            Method resolveM = overrides.getMethod("resolve", ManasRace.class, ManasRace.class);
            resolve = resolveM;
            awState = 1;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            awState = 3;
            TensuraInterface.LOG.warn("Rebirth: the companion's AwakeningOverrides.resolve " +
                    "could not be found; the paths use the bundled table");
        }
    }

    /** Whether Rebalanced ships an awakening table, whether or not it could be resolved. */
    public static boolean awakeningTableExists() {
        if (awState == 0) initAwakening();
        // State 3 still reports the table as existing, so callers know the companion owns it even
        // though it cannot be queried.
        return awState == 1 || awState == 3;
    }

    /** The companion's awakening result for the source race and pick: a race, null, or
     *  UNAVAILABLE when the table cannot be asked or answers something else. */
    public static Object awakening(ManasRace owner, @Nullable ManasRace picked) {
        if (awState == 0) initAwakening();
        if (awState != 1 || owner == null) return UNAVAILABLE;
        try {
            Object answer = resolve.invoke(null, owner, picked);
            // Any answer other than null or a race is treated as unavailable.
            return answer == null || answer instanceof ManasRace ? answer : UNAVAILABLE;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // The flag is not synchronized, so concurrent failures may log more than once.
            if (!awWarned) {
                awWarned = true;
                TensuraInterface.LOG.warn("Rebirth: the companion's awakening table could not be read; " +
                        "the paths use the bundled table: {}", e.toString());
            }
            return UNAVAILABLE;
        }
    }

    /** Reflective lookup of the overlord-template hooks, run once. */
    private static synchronized void initOverlord() {
        // Both hooks must resolve; a single missing one leaves the feature absent.
        if (moState != 0) return;
        if (!Mods.tensuraRebalanced()) {
            moState = 2;
            return;
        }
        try {
            Method isOverlordRace = Class.forName(OVERLORD).getMethod("isOverlordRace", ManasRace.class);
            Method applyConfig = Class.forName(OVERLORD_CFG).getMethod("applyRaceConfig");
            isOverlord = isOverlordRace;
            applyRaceConfig = applyConfig;
            moState = 1;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            moState = 2; // an earlier Rebalanced lacks templates and their section both
        }
    }

    /** Whether the race is one of Rebalanced's overlord races and its race config is applied.
     *  False whenever either half is absent or cannot be read. */
    public static boolean overlordConfigApplies(ManasRace owner) {
        if (moState == 0) initOverlord();
        if (moState != 1 || owner == null) return false;
        try {
            return Boolean.TRUE.equals(isOverlord.invoke(null, owner))
                    && Boolean.TRUE.equals(applyRaceConfig.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return false;
        }
    }

    // Direct-ability flight rules, looked up once.
    private static volatile boolean flightLookedUp;
    private static Method flightMinimum;
    private static Method flightUnlockStage;
    private static Method flightFormStage;

    /**
     * Double-checked lookup: the volatile flag is set last, inside the lock, after the method
     * fields are assigned.
     */
    private static void initFlight() {
        if (flightLookedUp) return;
        synchronized (RebalancedRaceCompat.class) {
            if (flightLookedUp) return;
            // Either the core or the full Rebalanced mod may ship the rules class.
            if (Mods.isLoaded("tensura_rebalance_core") || Mods.tensuraRebalanced()) {
                try {
                    Class<?> rules = Class.forName("com.chad.tensurarebalanced.skillfixes.races.RaceBalanceRules");
                    flightMinimum = flightMethod(rules, "directAbilityFlightMinimum");
                    flightUnlockStage = flightMethod(rules, "directAbilityFlightUnlockStage");
                    // The flight-form stage is optional; a build without BirthFlightPolicy leaves it unset.
                    try {
                        flightFormStage = flightMethod(Class.forName(
                                "com.chad.tensurarebalanced.skillfixes.races.BirthFlightPolicy"), "stage");
                    } catch (ClassNotFoundException ignored) {
                        flightFormStage = null;
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    // Any failure clears all three, so no partial set of flight rules is used.
                    flightMinimum = flightUnlockStage = flightFormStage = null;
                }
            }
            flightLookedUp = true;
        }
    }

    /**
     * A missing method yields null, and the accessor that uses it then answers its default.
     */
    private static Method flightMethod(Class<?> type, String name) {
        try {
            return type.getMethod(name, String.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Stage the direct flight unlocks at, never below -1; 0 without Rebalanced. */
    public static int directFlightUnlockStage(String raceId) {
        initFlight();
        if (flightUnlockStage == null) return 0;
        try {
            // Clamped so values below -1 read as -1.
            return Math.max(-1, ((Number) flightUnlockStage.invoke(null, raceId)).intValue());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return 0;
        }
    }

    /** Flight-form stage for the race; 0 without Rebalanced. */
    public static int directFlightFormStage(String raceId) {
        initFlight();
        if (flightFormStage == null) return 0;
        try {
            return ((Number) flightFormStage.invoke(null, raceId)).intValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return 0;
        }
    }

    /** Direct flight minimum for the race; 0 without Rebalanced. */
    public static double directFlightMinimum(String raceId) {
        initFlight();
        if (flightMinimum == null) return 0.0;
        try {
            return ((Number) flightMinimum.invoke(null, raceId)).doubleValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return 0.0;
        }
    }
}
