package io.github.manasmods.tensura.race;

/** Stand-in for io.github.manasmods.tensura.race.TensuraRace: skeleton, to be filled from the callers. */
public class TensuraRace {
}
