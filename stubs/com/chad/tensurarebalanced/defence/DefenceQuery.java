package com.chad.tensurarebalanced.defence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for TensuraRebalanced's DefenceQuery: which nullification skill a resistance grows into.
 * {@link #link} is stand-in-internal.
 */
public final class DefenceQuery {
    private static final Map<ResourceLocation, ManasSkill> NULLIFICATIONS = new ConcurrentHashMap<>();

    private DefenceQuery() {
    }

    public static void link(ResourceLocation resistance, ManasSkill nullification) {
        NULLIFICATIONS.put(resistance, nullification);
    }

    /** The resistance's nullification form, or null when it has none. */
    public static ManasSkill nullificationFormOf(ResistSkill resistance) {
        ResourceLocation id = resistance == null ? null : resistance.getRegistryName();
        return id == null ? null : NULLIFICATIONS.get(id);
    }
}
