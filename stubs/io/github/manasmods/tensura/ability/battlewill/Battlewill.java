package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.ChatFormatting;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.battlewill.Battlewill: an aura art. */
public class Battlewill extends TensuraSkill {
    @Override
    protected ChatFormatting nameColor() {
        return ChatFormatting.GREEN;
    }
}
