/*
 * Passes client-side queries through to TrNightmare's helpers. Each static method hands its
 * argument straight to one helper call and returns that result unchanged. The class keeps no state
 * and cannot be instantiated.
 */
package com.chad.tensuragui.client.compat.trnightmare;

import com.github.hvnbael.trnightmare.client.SkillIconEffective;
import com.github.hvnbael.trnightmare.main.ultimates.azathoth.NihilityHelper;
import com.github.hvnbael.trnightmare.util.SpiritronHelper;
import com.github.hvnbael.trnightmare.util.UltimateDeepStorageHelper;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side reads from TrNightmare: the Ultimate Deep Storage flag, effective skill icons,
 * Spiritrons and Nihility.
 */
public final class TrnClientCompat {

    /**
     * Fixed value of 100000.0 kept beside nihility(), which returns the helper's value without
     * comparing it to this constant.
     */
    public static final double NIHILITY_MAX = 100000.0;

    /**
     * Private, so the class is only a holder of static calls.
     */
    private TrnClientCompat() {
    }

    public static boolean hasDeepStorage(LivingEntity player) {
        return UltimateDeepStorageHelper.hasDeepStorage(player);
    }

    public static ResourceLocation effectiveIcon(ManasSkill skill) {
        return SkillIconEffective.forSkill(skill);
    }

    public static boolean hasSpiritrons(LivingEntity player) {
        return SpiritronHelper.hasSpiritrons(player);
    }

    public static int currentSpiritrons(LivingEntity player) {
        return SpiritronHelper.currentSpiritrons(player);
    }

    /**
     * Returns a double while currentSpiritrons returns an int, so a caller dividing current by max
     * gets a fractional fill without a cast.
     */
    public static double maxSpiritrons(LivingEntity player) {
        return SpiritronHelper.maxSpiritrons(player);
    }

    public static boolean hasNihility(LivingEntity player) {
        return NihilityHelper.hasNihility(player);
    }

    public static double nihility(LivingEntity player) {
        return NihilityHelper.get(player);
    }
}
