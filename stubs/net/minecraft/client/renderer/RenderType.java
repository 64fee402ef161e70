package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.RenderType: skeleton, to be filled from the callers. */
public class RenderType {
}
