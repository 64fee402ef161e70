package net.minecraft.client.gui.components;

/** Stand-in for net.minecraft.client.gui.components.AbstractButton: skeleton, to be filled from the callers. */
public class AbstractButton {
}
