package com.github.hvnbael.trnightmare.config.ability.skill;

/** Stand-in for com.github.hvnbael.trnightmare.config.ability.skill.NightmareIntrinsicSkillConfig: skeleton, to be filled from the callers. */
public class NightmareIntrinsicSkillConfig {
}
