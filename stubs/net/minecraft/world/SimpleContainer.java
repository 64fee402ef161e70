package net.minecraft.world;

/** Stand-in for net.minecraft.world.SimpleContainer: skeleton, to be filled from the callers. */
public class SimpleContainer {
}
