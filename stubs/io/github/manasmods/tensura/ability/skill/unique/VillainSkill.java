package io.github.manasmods.tensura.ability.skill.unique;

/** Stand-in for io.github.manasmods.tensura.ability.skill.unique.VillainSkill: skeleton, to be filled from the callers. */
public class VillainSkill {
}
