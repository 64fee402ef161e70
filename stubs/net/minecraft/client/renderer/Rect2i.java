package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.Rect2i: skeleton, to be filled from the callers. */
public class Rect2i {
}
