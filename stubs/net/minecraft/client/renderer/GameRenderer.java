package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.GameRenderer: skeleton, to be filled from the callers. */
public class GameRenderer {
}
