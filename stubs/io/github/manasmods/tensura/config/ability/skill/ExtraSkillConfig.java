package io.github.manasmods.tensura.config.ability.skill;

import io.github.manasmods.manascore.config.api.ManasConfig;

/** Stand-in for Tensura's io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig: the extra-skill options the mod reads. */
public class ExtraSkillConfig extends ManasConfig {
    public MolecularManipulation MolecularManipulation = new MolecularManipulation();

    /** Molecular Manipulation's acquisition rule. */
    public static class MolecularManipulation {
        /** Mastered elemental manipulations needed to acquire it. */
        public double masteredManipulationAcquirement = 3.0;
    }
}
