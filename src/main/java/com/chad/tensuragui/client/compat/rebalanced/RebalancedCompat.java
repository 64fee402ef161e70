package com.chad.tensuragui.client.compat.rebalanced;

import com.chad.tensuragui.client.rebirth.data.compat.SkillBlacklistCompat;
import com.chad.tensurarebalanced.client.skillnumbers.SkillNumbers;
import com.chad.tensurarebalanced.client.skillnumbers.SkillNumbersScreens;
import com.chad.tensurarebalanced.config.DefenceConfig;
import com.chad.tensurarebalanced.defence.DefenceQuery;
import com.chad.tensurarebalanced.supersede.SupersedeRules;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Client glue for Tensura Rebalanced. Every call falls back to a neutral result when the mod or
 * one of its methods is unavailable.
 */
public final class RebalancedCompat {
    /** Looked up reflectively; null when the creative availability class or method is absent. */
    private static final Method CREATIVE_HIDDEN = creativeMethod("hidden", ResourceLocation.class);
    /**
     * Both handles are resolved once at class load; a missing class or method leaves them null for
     * good.
     */
    private static final Method CREATIVE_REVISION = creativeMethod("revision");

    private static Method creativeMethod(String name, Class<?>... parameters) {
        try {
            Class<?> owner = Class.forName(
                    "com.chad.tensurarebalanced.skillfixes.rulings.CreativeSkillAvailability");
            return owner.getMethod(name, parameters);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private RebalancedCompat() {}

    /** Mirrors {@code CreativeSkillAvailability.hidden}; falls back to the skill blacklist. */
    public static boolean hiddenCreativeSkill(ResourceLocation id) {
        try {
            // With no ruling method, the skill blacklist decides what is hidden.
            if (CREATIVE_HIDDEN == null) return SkillBlacklistCompat.isDisabled(id);
            // The reflective result is unboxed; a failed call or an unexpected type falls back to
            // the blacklist.
            return ((Boolean) CREATIVE_HIDDEN.invoke(null, id)).booleanValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return SkillBlacklistCompat.isDisabled(id);
        }
    }

    /** Revision of the creative availability rulings; 0 when unavailable. */
    public static long creativeAvailabilityRevision() {
        try {
            if (CREATIVE_REVISION == null) return 0L;
            // Taken as Number so any numeric return type converts to long.
            return ((Number) CREATIVE_REVISION.invoke(null)).longValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return 0L;
        }
    }

    /** The component with the skill's numbers summary added; unchanged without an id. */
    public static Component withSummary(MutableComponent base, ResourceLocation id) {
        try {
            return id == null ? base : SkillNumbersScreens.withSummary(base, id);
        } catch (RuntimeException | LinkageError ignored) {
            return base;
        }
    }

    /** The skill's numbers block lines; empty without an id. */
    public static List<String> numbersBlock(Player holder, ResourceLocation id) {
        try {
            return id == null ? List.of() : SkillNumbers.block(holder, id);
        } catch (RuntimeException | LinkageError ignored) {
            return List.of();
        }
    }

    /** Whether the skill is superseded for this holder. */
    public static boolean isSuperseded(Player holder, ResourceLocation id) {
        try {
            // A null id is never superseded.
            return id != null && SupersedeRules.isSuperseded(holder, id);
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Resistance skills to hide because their nullification form is known, toggled on and has
     * non-negative mastery. Empty when {@code hideResistanceWhenNullificationOn} is off or
     * nullification is disabled in the holder's level.
     */
    public static Set<ResourceLocation> hiddenResistances(Player holder,
            Collection<ManasSkillInstance> known) {
        try {
            // A null holder gives an empty set, since there is no level to check.
            if (!DefenceConfig.hideResistanceWhenNullificationOn || holder == null) return Set.of();
            if (ResistSkill.isNullificationDisabled(holder.level())) return Set.of();

            // Ids of the active nullification skills.
            Set<ResourceLocation> blocked = new HashSet<>();
            // The first pass collects nullification skills that are toggled on with mastery 0 or
            // more; untoggled ones do not hide anything.
            for (ManasSkillInstance instance : known) {
                if (!(instance.getSkill() instanceof ResistSkill resist)) continue;
                if (resist.getResistType() != ResistSkill.ResistType.NULLIFICATION
                        || instance.getMastery() < 0 || !instance.isToggled()
                        || instance.getSkillId() == null) continue;
                blocked.add(instance.getSkillId());
            }
            // Without an active nullification no resistance can be hidden, so the second pass is
            // skipped.
            if (blocked.isEmpty()) return Set.of();

            Set<ResourceLocation> hidden = new HashSet<>();
            // The second pass skips toggling: a resistance with mastery 0 or more is hidden
            // whether or not it is toggled itself.
            for (ManasSkillInstance instance : known) {
                if (!(instance.getSkill() instanceof ResistSkill resist)
                        || resist.getResistType() != ResistSkill.ResistType.RESISTANCE
                        || instance.getMastery() < 0 || instance.getSkillId() == null) continue;
                // Hide a resistance whose nullification form is among the active ones.
                ManasSkill form = DefenceQuery.nullificationFormOf(resist);
                // A resistance with no known nullification form, or one without a registry name,
                // stays visible.
                if (form == null || form.getRegistryName() == null) continue;
                if (blocked.contains(form.getRegistryName())) hidden.add(instance.getSkillId());
            }
            return hidden;
        } catch (RuntimeException | LinkageError ignored) {
            return Set.of();
        }
    }
}
