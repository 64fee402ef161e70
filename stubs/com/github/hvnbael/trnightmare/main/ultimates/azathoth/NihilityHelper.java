/*
 * Keeps each entity's Nihility in a concurrent map by UUID; a null or unlisted entity reads as
 * zero.
 */
package com.github.hvnbael.trnightmare.main.ultimates.azathoth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for TRNightmare's NihilityHelper (Azathoth): each entity's Nihility, keyed by UUID. {@link #set}/
 * {@link #remove} are stand-in-internal.
 */
public final class NihilityHelper {
    private static final Map<UUID, Double> NIHILITY = new ConcurrentHashMap<>();

    private NihilityHelper() {
    }

    public static boolean hasNihility(LivingEntity entity) {
        return entity != null && NIHILITY.containsKey(entity.getUUID());
    }

    public static double get(LivingEntity entity) {
        return entity == null ? 0.0 : NIHILITY.getOrDefault(entity.getUUID(), 0.0);
    }

    public static void set(UUID entity, double nihility) {
        NIHILITY.put(entity, nihility);
    }

    public static void remove(UUID entity) {
        NIHILITY.remove(entity);
    }
}
