package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.RenderGuiEvent: skeleton, to be filled from the callers. */
public class RenderGuiEvent {
}
