package com.github.hvnbael.trnightmare.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for TRNightmare's SkillIconEffective: the icon TRNightmare shows for a skill in place of its own.
 * {@link #setIcon} is stand-in-internal.
 */
public final class SkillIconEffective {
    private static final Map<ResourceLocation, ResourceLocation> ICONS = new ConcurrentHashMap<>();

    private SkillIconEffective() {
    }

    /** The icon TRNightmare gives the skill, or null when it keeps the skill's own. */
    public static ResourceLocation forSkill(ManasSkill skill) {
        ResourceLocation id = skill == null ? null : skill.getRegistryName();
        return id == null ? null : ICONS.get(id);
    }

    public static void setIcon(ResourceLocation skill, ResourceLocation icon) {
        if (icon == null) ICONS.remove(skill);
        else ICONS.put(skill, icon);
    }
}
