package net.minecraft.server.packs.resources;

/** Stand-in for net.minecraft.server.packs.resources.ResourceManager: skeleton, to be filled from the callers. */
public class ResourceManager {
}
