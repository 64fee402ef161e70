package net.minecraft.server.packs.repository;

/** Stand-in for net.minecraft.server.packs.repository.Pack: skeleton, to be filled from the callers. */
public class Pack {
}
