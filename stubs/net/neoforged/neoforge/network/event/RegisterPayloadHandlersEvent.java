package net.neoforged.neoforge.network.event;

/** Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: skeleton, to be filled from the callers. */
public class RegisterPayloadHandlersEvent {
}
