package net.minecraft.resources;

/** Stand-in for net.minecraft.resources.ResourceKey: skeleton, to be filled from the callers. */
public class ResourceKey {
}
