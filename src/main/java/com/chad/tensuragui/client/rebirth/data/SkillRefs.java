/*
 * Turns skill instances or registry id strings into cached display refs. The string path parses
 * the id, checks the cache, then looks the skill up in the Tensura skill registry and hands off to
 * the instance path, which caches what build produces under the skill's registry name. build
 * gathers the name, category, icon, blacklist flag and mod name, guarding each lookup so that a
 * throw falls back to a default instead of escaping. Ref caching is per instance, while mod names
 * sit in one static map.
 */
package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.data.compat.SkillBlacklistCompat;
import com.chad.tensuragui.client.skills.SkillBar;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Resolves live Tensura skill instances from registry ids and builds the display {@link
 * SkillRef}: name and color straight from the skill, icon from the skill bar. Unknown ids
 * resolve to null and are dropped from lists.
 */
final class SkillRefs {

    /**
     * Holds only refs that were built, so an id that failed to resolve is looked up again on every
     * call.
     */
    private final Map<ResourceLocation, SkillRef> cache = new HashMap<>();

    @Nullable
    SkillRef of(@Nullable ManasSkill skill) {
        if (skill == null) {
            return null;
        }
        ResourceLocation id;
        // A throw or linkage failure here makes the skill unresolvable rather than propagating.
        try {
            id = skill.getRegistryName();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
        if (id == null) {
            return null;
        }
        // A hit returns the same SkillRef object, so callers see one instance per id.
        SkillRef hit = cache.get(id);
        if (hit != null) {
            return hit;
        }
        SkillRef built = build(id, skill);
        cache.put(id, built);
        return built;
    }

    @Nullable
    SkillRef of(String id) {
        // tryParse yields null for an id that is not a valid resource location, which ends the
        // lookup.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) {
            return null;
        }
        // The cache is checked first so known ids never touch the registry.
        SkillRef hit = cache.get(rl);
        if (hit != null) {
            return hit;
        }
        try {
            // An unregistered id makes the registry return null, which the instance overload turns
            // into null.
            return of(SkillAPI.getSkillRegistry().get(rl));
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Resolved, deduplicated refs for a list of instances, in input order. */
    List<SkillRef> list(@Nullable List<? extends ManasSkill> skills) {
        List<SkillRef> out = new ArrayList<>();
        if (skills == null) {
            return out;
        }
        for (ManasSkill s : skills) {
            SkillRef ref = of(s);
            // Refs are records compared by their components, and the cache hands back one object
            // per id, so a repeated skill is added once.
            if (ref != null && !out.contains(ref)) {
                out.add(ref);
            }
        }
        return out;
    }

    /** Resolved, deduplicated refs for a list of registry ids, in input order. */
    List<SkillRef> listIds(@Nullable List<String> ids) {
        List<SkillRef> out = new ArrayList<>();
        if (ids == null) {
            return out;
        }
        for (String s : ids) {
            SkillRef ref = of(s);
            if (ref != null && !out.contains(ref)) {
                out.add(ref);
            }
        }
        return out;
    }

    private static SkillRef build(ResourceLocation id, ManasSkill skill) {
        MutableComponent colored;
        try {
            colored = skill instanceof TensuraSkill ts ? ts.getColoredName() : skill.getName();
        } catch (RuntimeException | LinkageError e) {
            colored = null;
        }
        // With no name from the skill, the id path stands in, e.g. "foo:bar_skill" gives
        // "bar_skill".
        if (colored == null) {
            colored = Component.literal(id.getPath());
        }
        String plain = L.plain(colored);
        // A non-null name can still render as empty text, so the path is used then too.
        if (plain.isEmpty()) {
            plain = id.getPath();
        }

        // Skills that are not Tensura Skill instances, or have no type, stay OTHER.
        SkillCategory category = SkillCategory.OTHER;
        try {
            if (skill instanceof Skill sk && sk.getType() != null) {
                category = switch (sk.getType()) {
                    case RESISTANCE -> SkillCategory.RESISTANCE;
                    case INTRINSIC -> SkillCategory.INTRINSIC;
                    case COMMON -> SkillCategory.COMMON;
                    case EXTRA -> SkillCategory.EXTRA;
                    case UNIQUE -> SkillCategory.UNIQUE;
                    case ULTIMATE -> SkillCategory.ULTIMATE;
                };
            }
        } catch (RuntimeException | LinkageError e) {
            category = SkillCategory.OTHER;
        }

        ResourceLocation icon;
        try {
            icon = SkillBar.icon(skill);
        } catch (RuntimeException | LinkageError e) {
            icon = SkillBar.FALLBACK_ICON;
        }

        // The namespace of the id serves as the mod id for the source mod label.
        boolean retired = SkillBlacklistCompat.isDisabled(id);
        return new SkillRef(id, skill, colored, plain, category, icon, retired, id.getNamespace(),
                modName(id.getNamespace()));
    }

    /**
     * Static and shared by every instance; entries are never removed.
     */
    private static final Map<String, Component> MOD_NAMES = new HashMap<>();

    /** The mod's display name, cached; falls back to the id so an empty name never renders. */
    static Component modName(String modId) {
        Component cached = MOD_NAMES.get(modId);
        if (cached != null) {
            return cached;
        }
        String name = modId;
        try {
            // A mod that is not loaded yields an empty container, so the id itself becomes the
            // name.
            name = ModList.get().getModContainerById(modId)
                    .map(c -> c.getModInfo().getDisplayName())
                    .orElse(modId);
        } catch (RuntimeException | LinkageError e) {
            name = modId;
        }
        // A null or blank display name falls back to the mod id.
        Component comp = Component.literal(name == null || name.isBlank() ? modId : name);
        MOD_NAMES.put(modId, comp);
        return comp;
    }
}
