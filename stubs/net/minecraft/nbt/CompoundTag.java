package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.CompoundTag: skeleton, to be filled from the callers. */
public class CompoundTag {
}
