package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: skeleton, to be filled from the callers. */
public class RegisterKeyMappingsEvent {
}
