package net.minecraft.client.renderer.texture;

/** Stand-in for net.minecraft.client.renderer.texture.TextureManager: skeleton, to be filled from the callers. */
public class TextureManager {
}
