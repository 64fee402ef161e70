package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.ChatFormatting;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.skill.Skill: a skill of one {@link SkillType}. */
public class Skill extends TensuraSkill {
    private final SkillType type;

    public enum SkillType {
        RESISTANCE,
        INTRINSIC,
        COMMON,
        EXTRA,
        UNIQUE,
        ULTIMATE
    }

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    @Override
    protected ChatFormatting nameColor() {
        return switch (type) {
            case RESISTANCE -> ChatFormatting.GRAY;
            case INTRINSIC -> ChatFormatting.AQUA;
            case COMMON -> ChatFormatting.WHITE;
            case EXTRA -> ChatFormatting.YELLOW;
            case UNIQUE -> ChatFormatting.GOLD;
            case ULTIMATE -> ChatFormatting.LIGHT_PURPLE;
        };
    }
}
