package net.minecraft.client.gui.screens;

/** Stand-in for net.minecraft.client.gui.screens.ReceivingLevelScreen: skeleton, to be filled from the callers. */
public class ReceivingLevelScreen {
}
