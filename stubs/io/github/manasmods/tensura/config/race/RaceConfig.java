package io.github.manasmods.tensura.config.race;

/** Stand-in for io.github.manasmods.tensura.config.race.RaceConfig: skeleton, to be filled from the callers. */
public class RaceConfig {
}
