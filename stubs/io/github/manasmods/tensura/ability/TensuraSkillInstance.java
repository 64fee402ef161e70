package io.github.manasmods.tensura.ability;

/** Stand-in for io.github.manasmods.tensura.ability.TensuraSkillInstance: skeleton, to be filled from the callers. */
public class TensuraSkillInstance {
}
