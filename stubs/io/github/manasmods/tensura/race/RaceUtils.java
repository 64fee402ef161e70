package io.github.manasmods.tensura.race;

/** Stand-in for io.github.manasmods.tensura.race.RaceUtils: skeleton, to be filled from the callers. */
public class RaceUtils {
}
