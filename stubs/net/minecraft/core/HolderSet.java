package net.minecraft.core;

/** Stand-in for net.minecraft.core.HolderSet: skeleton, to be filled from the callers. */
public class HolderSet {
}
