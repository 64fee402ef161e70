package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.ability.skill.Skill;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.skill.unique.VillainSkill: the Villain unique skill and its config. */
public class VillainSkill extends Skill {
    public static final Config CONFIG = ConfigRegistry.getConfig(Config.class);

    /** Villain's options. */
    public static class Config extends ManasConfig {
        /** Percentage of Majin alignment the skill brings. */
        public int majinPercentage = 100;
    }

    public VillainSkill() {
        super(SkillType.UNIQUE);
    }
}
