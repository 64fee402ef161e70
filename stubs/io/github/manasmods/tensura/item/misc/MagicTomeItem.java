package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Tensura's io.github.manasmods.tensura.item.misc.MagicTomeItem: a tome that teaches the spell it is bound to. */
public class MagicTomeItem extends Item {
    @Nullable private final ManasSkill skill;

    public MagicTomeItem(Item.Properties properties, @Nullable ManasSkill skill) {
        super(properties);
        this.skill = skill;
    }

    /** The spell the tome in {@code stack} teaches. */
    @Nullable
    public ManasSkill getSkill(ItemStack stack) {
        return skill;
    }
}
