package net.minecraft.world.level.storage;

/** Stand-in for net.minecraft.world.level.storage.LevelResource: skeleton, to be filled from the callers. */
public class LevelResource {
}
