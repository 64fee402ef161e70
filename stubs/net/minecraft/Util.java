package net.minecraft;

/** Stand-in for net.minecraft.Util: skeleton, to be filled from the callers. */
public class Util {
}
