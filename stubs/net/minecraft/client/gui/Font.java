package net.minecraft.client.gui;

/** Stand-in for net.minecraft.client.gui.Font: skeleton, to be filled from the callers. */
public class Font {
}
