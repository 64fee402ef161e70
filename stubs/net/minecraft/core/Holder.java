package net.minecraft.core;

/** Stand-in for net.minecraft.core.Holder: skeleton, to be filled from the callers. */
public class Holder {
}
