package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.storage.Alignment;

import javax.annotation.Nullable;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.storage.ep.IExistence: a player's existence
 * data: given name, alignment, current energies, souls and awakening state.
 */
public interface IExistence {
    /** The name given to the player, or null when unnamed. */
    @Nullable
    String getName();

    @Nullable
    Alignment getAlignment();

    /** Current existence points: current magicule plus current aura. */
    double getEP();

    double getMagicule();

    double getAura();

    double getSpiritualHealth();

    int getSoulPoints();

    boolean hasHarvestGift();

    boolean isDemonLordSeed();

    boolean isHeroEgg();

    boolean isTrueDemonLord();

    boolean isTrueHero();

    boolean isSpiritualForm();
}
