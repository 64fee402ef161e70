package net.minecraft.client;

/** Stand-in for net.minecraft.client.MouseHandler: skeleton, to be filled from the callers. */
public class MouseHandler {
}
