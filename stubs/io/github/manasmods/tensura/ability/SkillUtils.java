package io.github.manasmods.tensura.ability;

/** Stand-in for io.github.manasmods.tensura.ability.SkillUtils: skeleton, to be filled from the callers. */
public class SkillUtils {
}
