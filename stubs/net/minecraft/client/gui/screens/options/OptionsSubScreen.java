package net.minecraft.client.gui.screens.options;

/** Stand-in for net.minecraft.client.gui.screens.options.OptionsSubScreen: skeleton, to be filled from the callers. */
public class OptionsSubScreen {
}
