package io.github.manasmods.manascore.skill.api;

/** Stand-in for io.github.manasmods.manascore.skill.api.ManasSkill: skeleton, to be filled from the callers. */
public class ManasSkill {
}
