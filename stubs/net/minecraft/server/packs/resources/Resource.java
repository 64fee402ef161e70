package net.minecraft.server.packs.resources;

/** Stand-in for net.minecraft.server.packs.resources.Resource: skeleton, to be filled from the callers. */
public class Resource {
}
