package org.crypticdev.stextras.quest.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for SlimeThroneExtras' RacePrestigeMetadataRegistry: the soul grade each race's prestige track rewards. */
public final class RacePrestigeMetadataRegistry {
    public static final RacePrestigeMetadataRegistry INSTANCE = new RacePrestigeMetadataRegistry();

    private final Map<ResourceLocation, Integer> soulGradeRewards = new ConcurrentHashMap<>();

    private RacePrestigeMetadataRegistry() {
    }

    public void register(ResourceLocation raceId, int soulGradeReward) {
        soulGradeRewards.put(raceId, soulGradeReward);
    }

    /** The race track's soul grade reward; 0 for a race without one. */
    public int soulGradeReward(ResourceLocation raceId) {
        return soulGradeRewards.getOrDefault(raceId, 0);
    }
}
