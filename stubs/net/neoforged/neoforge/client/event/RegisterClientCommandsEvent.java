package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.RegisterClientCommandsEvent: skeleton, to be filled from the callers. */
public class RegisterClientCommandsEvent {
}
