package io.github.manasmods.tensura.ability.skill.resist;

/** Stand-in for io.github.manasmods.tensura.ability.skill.resist.ResistSkill: skeleton, to be filled from the callers. */
public class ResistSkill {
}
