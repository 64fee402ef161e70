package net.minecraft.client.resources.metadata.gui;

/** Stand-in for net.minecraft.client.resources.metadata.gui.GuiSpriteScaling: skeleton, to be filled from the callers. */
public class GuiSpriteScaling {
}
