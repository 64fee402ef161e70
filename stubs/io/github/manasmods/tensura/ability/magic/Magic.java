package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.ChatFormatting;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.magic.Magic: a spell of one {@link MagicType}. */
public class Magic extends TensuraSkill {
    private final MagicType type;

    public enum MagicType {
        ASPECTUAL,
        SPIRITUAL,
        SUMMONING
    }

    public Magic(MagicType type) {
        this.type = type;
    }

    public MagicType getType() {
        return type;
    }

    @Override
    protected ChatFormatting nameColor() {
        return ChatFormatting.BLUE;
    }
}
