package net.minecraft.core;

/** Stand-in for net.minecraft.core.BlockPos: skeleton, to be filled from the callers. */
public class BlockPos {
}
