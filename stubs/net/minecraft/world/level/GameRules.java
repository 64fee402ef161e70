package net.minecraft.world.level;

/** Stand-in for net.minecraft.world.level.GameRules: skeleton, to be filled from the callers. */
public class GameRules {
}
