package com.github.hvnbael.trnightmare.util;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for TRNightmare's UltimateDeepStorageHelper: which entities have the Ultimate Deep Storage, keyed by UUID
 * so both sides agree. {@link #setDeepStorage} is stand-in-internal.
 */
public final class UltimateDeepStorageHelper {
    private static final Set<UUID> HOLDERS = ConcurrentHashMap.newKeySet();

    private UltimateDeepStorageHelper() {
    }

    public static boolean hasDeepStorage(LivingEntity entity) {
        return entity != null && HOLDERS.contains(entity.getUUID());
    }

    public static void setDeepStorage(UUID entity, boolean has) {
        if (has) HOLDERS.add(entity);
        else HOLDERS.remove(entity);
    }
}
