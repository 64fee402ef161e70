package net.minecraft.client.gui.components;

/** Stand-in for net.minecraft.client.gui.components.Button: skeleton, to be filled from the callers. */
public class Button {
}
