package net.minecraft.server.packs.resources;

/** Stand-in for net.minecraft.server.packs.resources.ResourceManagerReloadListener: skeleton, to be filled from the callers. */
public interface ResourceManagerReloadListener {
}
