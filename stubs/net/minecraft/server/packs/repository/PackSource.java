package net.minecraft.server.packs.repository;

/** Stand-in for net.minecraft.server.packs.repository.PackSource: skeleton, to be filled from the callers. */
public class PackSource {
}
