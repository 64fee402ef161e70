package net.minecraft.client.renderer.texture;

/** Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: skeleton, to be filled from the callers. */
public class DynamicTexture {
}
