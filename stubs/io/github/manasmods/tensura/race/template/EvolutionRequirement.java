package io.github.manasmods.tensura.race.template;

/** Stand-in for io.github.manasmods.tensura.race.template.EvolutionRequirement: skeleton, to be filled from the callers. */
public class EvolutionRequirement {
}
