package net.minecraft.client.gui.components;

/** Stand-in for net.minecraft.client.gui.components.AbstractWidget: skeleton, to be filled from the callers. */
public class AbstractWidget {
}
