package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.ability.skill.resist.ResistSkill: a resistance
 * or nullification, learned by gathering its learning points (mastery counts up from minus the
 * requirement while it is being learned).
 */
public class ResistSkill extends Skill {
    private final ResistType resistType;
    private final int learningPointRequirement;

    public enum ResistType {
        RESISTANCE,
        NULLIFICATION
    }

    public ResistSkill(ResistType resistType, int learningPointRequirement) {
        super(SkillType.RESISTANCE);
        this.resistType = resistType;
        this.learningPointRequirement = learningPointRequirement;
        setSlottable(false);
        setToggleable(true);
    }

    public ResistType getResistType() {
        return resistType;
    }

    public int getLearningPointRequirement() {
        return learningPointRequirement;
    }

    /** Whether the level's rules turn nullifications off. */
    public static boolean isNullificationDisabled(Level level) {
        return level.getGameRules().getBoolean(TensuraGameRules.DISABLE_NULLIFICATION);
    }
}
