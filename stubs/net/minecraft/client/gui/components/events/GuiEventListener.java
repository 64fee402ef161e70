package net.minecraft.client.gui.components.events;

/** Stand-in for net.minecraft.client.gui.components.events.GuiEventListener: skeleton, to be filled from the callers. */
public class GuiEventListener {
}
