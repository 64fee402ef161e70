package net.neoforged.bus.api;

/** Stand-in for net.neoforged.bus.api.IEventBus: skeleton, to be filled from the callers. */
public class IEventBus {
}
