package io.github.manasmods.manascore.race.api;

/** Stand-in for io.github.manasmods.manascore.race.api.ManasRace: skeleton, to be filled from the callers. */
public class ManasRace {
}
