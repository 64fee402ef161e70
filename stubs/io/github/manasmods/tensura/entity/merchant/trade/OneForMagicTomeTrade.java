package io.github.manasmods.tensura.entity.merchant.trade;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.VillagerTrades;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.entity.merchant.trade.OneForMagicTomeTrade: a
 * merchant listing selling the tome of a spell out of one skill tag.
 */
public class OneForMagicTomeTrade implements VillagerTrades.ItemListing {
    private final TagKey<ManasSkill> magicGroup;

    public OneForMagicTomeTrade(TagKey<ManasSkill> magicGroup) {
        this.magicGroup = magicGroup;
    }

    public TagKey<ManasSkill> getMagicGroup() {
        return magicGroup;
    }
}
