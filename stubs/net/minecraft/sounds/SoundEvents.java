package net.minecraft.sounds;

/** Stand-in for net.minecraft.sounds.SoundEvents: skeleton, to be filled from the callers. */
public class SoundEvents {
}
