package net.minecraft.client.renderer.texture;

/** Stand-in for net.minecraft.client.renderer.texture.AbstractTexture: skeleton, to be filled from the callers. */
public class AbstractTexture {
}
