package net.minecraft.client.player;

/** Stand-in for net.minecraft.client.player.LocalPlayer: skeleton, to be filled from the callers. */
public class LocalPlayer {
}
