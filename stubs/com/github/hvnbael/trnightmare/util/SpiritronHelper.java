/*
 * Keeps current and maximum Spiritrons per UUID; set clamps both at zero, and null or unlisted
 * entities read zero.
 */
package com.github.hvnbael.trnightmare.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for TRNightmare's SpiritronHelper: each entity's Spiritrons (current and maximum), keyed by UUID.
 * {@link #set}/{@link #remove} are stand-in-internal.
 */
public final class SpiritronHelper {
    private record Spiritrons(int current, double max) {
    }

    private static final Map<UUID, Spiritrons> SPIRITRONS = new ConcurrentHashMap<>();

    private SpiritronHelper() {
    }

    public static boolean hasSpiritrons(LivingEntity entity) {
        return entity != null && SPIRITRONS.containsKey(entity.getUUID());
    }

    public static int currentSpiritrons(LivingEntity entity) {
        Spiritrons value = entity == null ? null : SPIRITRONS.get(entity.getUUID());
        return value == null ? 0 : value.current();
    }

    public static double maxSpiritrons(LivingEntity entity) {
        Spiritrons value = entity == null ? null : SPIRITRONS.get(entity.getUUID());
        return value == null ? 0.0 : value.max();
    }

    public static void set(UUID entity, int current, double max) {
        SPIRITRONS.put(entity, new Spiritrons(Math.max(0, current), Math.max(0.0, max)));
    }

    public static void remove(UUID entity) {
        SPIRITRONS.remove(entity);
    }
}
