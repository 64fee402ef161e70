package net.minecraft.client.multiplayer;

/** Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: skeleton, to be filled from the callers. */
public class MultiPlayerGameMode {
}
