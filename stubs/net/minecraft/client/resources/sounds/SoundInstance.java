package net.minecraft.client.resources.sounds;

/** Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound to play. */
public interface SoundInstance {
    float getVolume();

    float getPitch();
}
