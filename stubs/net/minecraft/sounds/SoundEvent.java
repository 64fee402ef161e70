package net.minecraft.sounds;

/** Stand-in for net.minecraft.sounds.SoundEvent: skeleton, to be filled from the callers. */
public class SoundEvent {
}
