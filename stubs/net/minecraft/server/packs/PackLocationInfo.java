package net.minecraft.server.packs;

/** Stand-in for net.minecraft.server.packs.PackLocationInfo: skeleton, to be filled from the callers. */
public class PackLocationInfo {
}
