package net.minecraft.client;

/** Stand-in for net.minecraft.client.GameNarrator: skeleton, to be filled from the callers. */
public class GameNarrator {
}
