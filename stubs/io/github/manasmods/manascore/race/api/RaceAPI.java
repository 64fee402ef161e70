package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.api.ManasRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.race.api.RaceAPI: the race registry and the
 * per-player race storages, keyed by the player's UUID so both sides of the integrated game share one.
 */
public final class RaceAPI {
    private static final ManasRegistry<ManasRace> REGISTRY =
            new ManasRegistry<>(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
    private static final Map<UUID, Races> STORAGES = new ConcurrentHashMap<>();

    private RaceAPI() {}

    public static ManasRegistry<ManasRace> getRaceRegistry() {
        return REGISTRY;
    }

    public static Races getRaceFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity.getUUID(), id -> new Races());
    }

    /** Stand-in internal: the storage of the player with this UUID. */
    public static Races getRaceFrom(UUID player) {
        return STORAGES.computeIfAbsent(player, id -> new Races());
    }

    /** Stand-in internal: registers {@code race} under {@code id}. */
    public static <T extends ManasRace> T register(ResourceLocation id, T race) {
        race.registryName = id;
        REGISTRY.register(id, race);
        return race;
    }

    /** Stand-in internal: forgets every race and every player's race. */
    public static void reset() {
        REGISTRY.clear();
        STORAGES.clear();
    }
}
