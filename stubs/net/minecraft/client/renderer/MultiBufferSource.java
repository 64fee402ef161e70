package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.MultiBufferSource: skeleton, to be filled from the callers. */
public interface MultiBufferSource {
}
