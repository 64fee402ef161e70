package net.minecraft.client.resources;

/** Stand-in for net.minecraft.client.resources.DefaultPlayerSkin: skeleton, to be filled from the callers. */
public class DefaultPlayerSkin {
}
