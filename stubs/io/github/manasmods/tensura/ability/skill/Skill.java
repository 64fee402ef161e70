package io.github.manasmods.tensura.ability.skill;

/** Stand-in for io.github.manasmods.tensura.ability.skill.Skill: skeleton, to be filled from the callers. */
public class Skill {
}
