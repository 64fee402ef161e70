package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.IEffectData;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.storage.TensuraStorages: the per-player Tensura
 * storages, keyed by the player's UUID so the client player and the integrated server's player read
 * and write the same data.
 */
public final class TensuraStorages {
    private static final Map<UUID, TensuraPlayerData> DATA = new ConcurrentHashMap<>();

    private TensuraStorages() {}

    /** Stand-in internal: the whole data object of the player with this UUID. */
    public static TensuraPlayerData getData(UUID player) {
        return DATA.computeIfAbsent(player, id -> new TensuraPlayerData());
    }

    public static TensuraPlayerData getData(LivingEntity entity) {
        return getData(entity.getUUID());
    }

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return getData(entity);
    }

    public static ITensuraPlayer getPlayerDataFrom(LivingEntity entity) {
        return getData(entity);
    }

    public static IAbility getAbilityFrom(LivingEntity entity) {
        return getData(entity);
    }

    public static ISpiritWielder getSpiritFrom(LivingEntity entity) {
        return getData(entity);
    }

    public static IEffectData getEffectFrom(LivingEntity entity) {
        return getData(entity);
    }

    /** Stand-in internal: forgets every player's data. */
    public static void reset() {
        DATA.clear();
    }
}
