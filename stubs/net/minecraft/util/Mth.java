package net.minecraft.util;

/** Stand-in for net.minecraft.util.Mth: skeleton, to be filled from the callers. */
public class Mth {
}
