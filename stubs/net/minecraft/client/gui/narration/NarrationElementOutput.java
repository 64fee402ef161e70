package net.minecraft.client.gui.narration;

/** Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput: skeleton, to be filled from the callers. */
public class NarrationElementOutput {
}
