package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.ItemStack: skeleton, to be filled from the callers. */
public class ItemStack {
}
