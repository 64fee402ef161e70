package io.github.manasmods.tensura.storage.player;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.storage.player.ITensuraPlayer: per-player data:
 * the skill locks, the reset counter and the tracked evolution.
 */
public interface ITensuraPlayer {
    /** Ids of the locked skills (kept through a reset). */
    List<ResourceLocation> getLockedSkills();

    int getBonusSkillLock();

    int getResetCounter();

    @Nullable
    ManasRace getTrackedEvolution();

    void setTrackedEvolution(@Nullable ManasRace race);
}
