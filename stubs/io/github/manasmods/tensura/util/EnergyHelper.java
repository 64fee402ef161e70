package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraPlayerData;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.util.EnergyHelper: a player's maximum magicule
 * (MP), aura (AP) and their sum (EP), with and without what raises them above the base, read from the
 * player's Tensura storage.
 */
public final class EnergyHelper {
    private EnergyHelper() {}

    public static double getMaxMagicule(LivingEntity entity) {
        return TensuraStorages.getData(entity).getMaxMagicule();
    }

    public static double getBaseMaxMagicule(LivingEntity entity) {
        return TensuraStorages.getData(entity).getBaseMaxMagicule();
    }

    public static double getMaxAura(LivingEntity entity) {
        return TensuraStorages.getData(entity).getMaxAura();
    }

    public static double getBaseMaxAura(LivingEntity entity) {
        return TensuraStorages.getData(entity).getBaseMaxAura();
    }

    public static double getMaxEP(LivingEntity entity) {
        TensuraPlayerData data = TensuraStorages.getData(entity);
        return data.getMaxMagicule() + data.getMaxAura();
    }

    public static double getBaseMaxEP(LivingEntity entity) {
        TensuraPlayerData data = TensuraStorages.getData(entity);
        return data.getBaseMaxMagicule() + data.getBaseMaxAura();
    }
}
