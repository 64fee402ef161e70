package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's net.minecraft.world.level.ItemLike: anything that names an item. */
public interface ItemLike {
    Item asItem();
}
