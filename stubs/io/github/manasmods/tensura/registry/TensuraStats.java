package io.github.manasmods.tensura.registry;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.registry.TensuraStats: the boss-kill statistic.
 * The number of bosses a player defeated is kept in the player's Tensura storage.
 */
public final class TensuraStats {
    private static StatType<EntityType<?>> bossKilled;

    /** Kills per boss entity type. */
    public static final Supplier<StatType<EntityType<?>>> BOSS_KILLED = () -> {
        // This stub never registers the stat type; Tensura does.
        if (bossKilled == null) bossKilled = new StatType<>(BuiltInRegistries.ENTITY_TYPE,
                Component.translatable("stat_type.tensura.boss_killed"));
        return bossKilled;
    };

    private TensuraStats() {}

    public static int getBossDefeated(Player player) {
        return TensuraStorages.getData(player).getBossesDefeated();
    }
}
