package io.github.manasmods.tensura.race;

import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Tensura's io.github.manasmods.tensura.race.RaceUtils: the awakening check. */
public final class RaceUtils {
    private RaceUtils() {}

    /**
     * A Hero Egg holder may awaken as a True Hero; a Demon Lord Seed holder with the souls the
     * {@code DEMON_LORD_AWAKEN} rule asks for may awaken as a True Demon Lord. An awakened player
     * cannot awaken again.
     */
    public static boolean canAwaken(Player player, boolean hero) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence.isTrueDemonLord() || existence.isTrueHero()) return false;
        if (hero) return existence.isHeroEgg();
        return existence.isDemonLordSeed() && existence.getSoulPoints()
                >= player.level().getGameRules().getInt(TensuraGameRules.DEMON_LORD_AWAKEN);
    }
}
