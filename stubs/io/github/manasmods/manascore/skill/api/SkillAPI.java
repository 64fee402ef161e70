package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.api.ManasRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.SkillAPI: the skill registry and
 * the per-player skill storages, keyed by the player's UUID so the client player and the integrated
 * server's player share one storage.
 */
public final class SkillAPI {
    private static final ManasRegistry<ManasSkill> REGISTRY =
            new ManasRegistry<>(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Map<UUID, Skills> STORAGES = new ConcurrentHashMap<>();

    private SkillAPI() {}

    public static ManasRegistry<ManasSkill> getSkillRegistry() {
        return REGISTRY;
    }

    public static Skills getSkillsFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity.getUUID(), id -> new Skills());
    }

    /** Stand-in internal: the storage of the player with this UUID. */
    public static Skills getSkillsFrom(UUID player) {
        return STORAGES.computeIfAbsent(player, id -> new Skills());
    }

    /** Stand-in internal: registers {@code skill} under {@code id}. */
    public static <T extends ManasSkill> T register(ResourceLocation id, T skill) {
        skill.registryName = id;
        REGISTRY.register(id, skill);
        return skill;
    }

    /** Stand-in internal: forgets every skill and every player's skills. */
    public static void reset() {
        REGISTRY.clear();
        STORAGES.clear();
    }
}
