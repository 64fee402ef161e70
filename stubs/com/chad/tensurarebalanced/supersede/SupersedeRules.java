package com.chad.tensurarebalanced.supersede;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for TensuraRebalanced's SupersedeRules: a skill is superseded for a holder who has any of the skills that
 * supersede it. {@link #supersede} is stand-in-internal.
 */
public final class SupersedeRules {
    private static final Map<ResourceLocation, List<ResourceLocation>> RULES = new ConcurrentHashMap<>();

    private SupersedeRules() {
    }

    /** The skill is superseded by each of the given skills. */
    public static void supersede(ResourceLocation skill, List<ResourceLocation> by) {
        RULES.put(skill, List.copyOf(by));
    }

    public static boolean isSuperseded(Player holder, ResourceLocation skill) {
        if (holder == null || skill == null) return false;
        for (ResourceLocation id : RULES.getOrDefault(skill, List.of())) {
            ManasSkill superseding = SkillAPI.getSkillRegistry().get(id);
            if (superseding != null && SkillAPI.getSkillsFrom(holder).getSkill(superseding).isPresent()) return true;
        }
        return false;
    }
}
