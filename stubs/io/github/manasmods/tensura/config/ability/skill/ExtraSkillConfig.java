package io.github.manasmods.tensura.config.ability.skill;

/** Stand-in for io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig: skeleton, to be filled from the callers. */
public class ExtraSkillConfig {
}
