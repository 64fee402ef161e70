package net.minecraft.client.gui.screens;

/** Stand-in for net.minecraft.client.gui.screens.TitleScreen: skeleton, to be filled from the callers. */
public class TitleScreen {
}
