package io.github.manasmods.manascore.race.api;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.race.api.ManasRaceInstance: a player's (or a
 * default) instance of a race; everything it answers comes from its race.
 */
public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    @Nullable
    public ResourceLocation getRaceId() {
        return race.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return race.getName();
    }

    public boolean is(TagKey<ManasRace> tag) {
        return RaceAPI.getRaceRegistry().isIn(race, tag);
    }

    public List<ManasRace> getNextEvolutions(Player player) {
        return race.getNextEvolutions(this, player);
    }

    public List<ManasRace> getPreviousEvolutions(Player player) {
        return race.getPreviousEvolutions(this, player);
    }

    /** Progress, 0 to 100, towards evolving into {@code target}. */
    public float getEvolutionProgress(Player player, ManasRace target) {
        return target.getEvolutionProgressInto(this, player);
    }
}
