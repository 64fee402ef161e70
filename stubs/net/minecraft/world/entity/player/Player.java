package net.minecraft.world.entity.player;

/** Stand-in for net.minecraft.world.entity.player.Player: skeleton, to be filled from the callers. */
public class Player {
}
