package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.RenderTooltipEvent: skeleton, to be filled from the callers. */
public class RenderTooltipEvent {
}
