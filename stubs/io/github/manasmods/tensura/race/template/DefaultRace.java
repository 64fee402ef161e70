package io.github.manasmods.tensura.race.template;

/** Stand-in for io.github.manasmods.tensura.race.template.DefaultRace: skeleton, to be filled from the callers. */
public class DefaultRace {
}
