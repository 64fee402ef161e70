package net.minecraft.client.resources.sounds;

/** Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance: skeleton, to be filled from the callers. */
public class SimpleSoundInstance {
}
