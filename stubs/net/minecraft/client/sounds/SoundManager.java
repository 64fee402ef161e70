package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: plays nothing. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }

    public void stop(SoundInstance sound) {
    }

    public void stop() {
    }
}
