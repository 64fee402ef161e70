/*
 * Reads per-race stat and starting-EP settings from an optional companion mod purely through
 * reflection, so nothing here links against its classes. init looks up the config class's static
 * get(String), its BASE_RACE_IDS list and six accessors on the entry type once, and later calls
 * reuse them; a failed lookup switches the bridge off for the rest of the run. entry turns each
 * accessor's ModConfigSpec value into a double and caches the result per race id, misses included,
 * until invalidate clears the cache.
 */
package com.chad.tensuragui.client.rebirth.data.compat;

import com.chad.tensuragui.compat.Mods;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AscensionCompat {
    public static final String MOD_ID = "ascension";

    private static final String CONFIG = "com.simplygray.tensuraaddon.AddonRaceConfig";
    private static final String ENTRY = CONFIG + "$RaceEntry";

    /**
     * Set once any reflective lookup in init fails; from then on init returns false without
     * retrying.
     */
    private static volatile boolean failed;
    private static Method get;
    private static Method[] accessors;
    private static List<String> baseIds;

    public record Entry(double maxHealth, double spiritualHealth, double movementSpeed, double attackDamage,
                        double startingEpMin, double startingEpMax) {
        /** True when this entry declares a positive, ordered EP roll range. */
        public boolean rollsEp() {
            // For example, min 100 and max 500 rolls; min 500 and max 100, a max of 0, or any NaN
            // bound does not.
            return !Double.isNaN(startingEpMin) && !Double.isNaN(startingEpMax)
                    && startingEpMax > 0 && startingEpMax >= startingEpMin;
        }
    }

    /** Entries are immutable; the NONE value records "the co-mod does not know this id". */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();
    /**
     * Sentinel stored for ids with no entry, because ConcurrentHashMap cannot hold null values;
     * entry compares against it by identity and hands callers null instead.
     */
    private static final Entry NONE = new Entry(Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN);

    private AscensionCompat() {}

    public static boolean loaded() {
        return Mods.isLoaded(MOD_ID);
    }

    private static boolean init() {
        if (failed || !loaded()) return false;
        // A non-null get means a previous init finished, so no reflection runs again.
        if (get != null) return true;
        try {
            Class<?> config = Class.forName(CONFIG);
            Class<?> entry = Class.forName(ENTRY);
            Method get = config.getMethod("get", String.class);
            Object ids = config.getField("BASE_RACE_IDS").get(null);
            List<String> base = null;
            if (ids instanceof List<?> list) {
                // String.valueOf turns any element type into text. A field that is not a List
                // leaves base null, so baseRaceIds can return null even when the mod is loaded.
                base = list.stream().map(String::valueOf).toList();
            }
            Method[] accessors = {
                    entry.getMethod("maxHealth"),
                    entry.getMethod("spiritualHealth"),
                    entry.getMethod("movementSpeed"),
                    entry.getMethod("attackDamage"),
                    entry.getMethod("startingEpMin"),
                    entry.getMethod("startingEpMax")
            };
            baseIds = base;
            AscensionCompat.accessors = accessors;
            AscensionCompat.get = get;
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failed = true;
            return false;
        }
    }

    /** Ascension's own base-race id list, or null when it is not installed. */
    @Nullable
    public static List<String> baseRaceIds() {
        return init() ? baseIds : null;
    }

    /** Ascension's config entry for a race id, or null when it has none. */
    @Nullable
    public static Entry entry(String raceId) {
        if (raceId == null || !init()) return null;
        Entry cached = CACHE.get(raceId);
        // A cached NONE answers a known miss without another reflective call.
        if (cached != null) return cached == NONE ? null : cached;
        Entry fresh = read(raceId);
        // A read that threw also returns null and is cached as a miss, until invalidate clears it.
        CACHE.put(raceId, fresh == null ? NONE : fresh);
        return fresh;
    }

    /** Drops cached entries. */
    public static void invalidate() {
        CACHE.clear();
    }

    @Nullable
    private static Entry read(String raceId) {
        try {
            Object entry = get.invoke(null, raceId);
            if (entry == null) return null;
            double[] values = new double[accessors.length];
            for (int i = 0; i < accessors.length; i++) {
                values[i] = value(accessors[i].invoke(entry));
            }
            return new Entry(values[0], values[1], values[2], values[3], values[4], values[5]);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    private static double value(Object configValue) {
        try {
            // Any non-config value, or a value that is not a Number, becomes NaN, which rollsEp
            // treats as no range.
            if (!(configValue instanceof ModConfigSpec.ConfigValue<?> spec)) return Double.NaN;
            Object raw = spec.get();
            return raw instanceof Number number ? number.doubleValue() : Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
