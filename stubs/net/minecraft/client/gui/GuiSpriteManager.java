package net.minecraft.client.gui;

/** Stand-in for net.minecraft.client.gui.GuiSpriteManager: skeleton, to be filled from the callers. */
public class GuiSpriteManager {
}
