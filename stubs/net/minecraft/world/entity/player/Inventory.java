package net.minecraft.world.entity.player;

/** Stand-in for net.minecraft.world.entity.player.Inventory: skeleton, to be filled from the callers. */
public class Inventory {
}
