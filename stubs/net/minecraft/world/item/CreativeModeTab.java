package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.CreativeModeTab: skeleton, to be filled from the callers. */
public class CreativeModeTab {
}
