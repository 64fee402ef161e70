package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.ShaderInstance: skeleton, to be filled from the callers. */
public class ShaderInstance {
}
