package net.minecraft.resources;

/** Stand-in for net.minecraft.resources.ResourceLocation: skeleton, to be filled from the callers. */
public class ResourceLocation {
}
