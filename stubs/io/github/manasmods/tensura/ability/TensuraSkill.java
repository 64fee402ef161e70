package io.github.manasmods.tensura.ability;

/** Stand-in for io.github.manasmods.tensura.ability.TensuraSkill: skeleton, to be filled from the callers. */
public class TensuraSkill {
}
