package io.github.manasmods.manascore.race.api;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Stand-in for ManasCore's per-entity race storage ({@code RaceAPI.getRaceFrom}): the race instance
 * the player has, if any.
 */
public class Races {
    @Nullable private ManasRaceInstance race;

    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    public void setRace(@Nullable ManasRaceInstance race) {
        this.race = race;
    }

    public ManasRaceInstance setRace(ManasRace race) {
        ManasRaceInstance instance = race.createDefaultInstance();
        this.race = instance;
        return instance;
    }
}
