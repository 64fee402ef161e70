package net.minecraft.server.packs.resources;

/** Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener: skeleton, to be filled from the callers. */
public class PreparableReloadListener {
}
