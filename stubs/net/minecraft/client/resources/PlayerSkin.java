package net.minecraft.client.resources;

/** Stand-in for net.minecraft.client.resources.PlayerSkin: skeleton, to be filled from the callers. */
public class PlayerSkin {
}
