package net.neoforged.bus.api;

/** Stand-in for net.neoforged.bus.api.EventPriority: skeleton, to be filled from the callers. */
public class EventPriority {
}
