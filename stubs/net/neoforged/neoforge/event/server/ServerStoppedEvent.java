package net.neoforged.neoforge.event.server;

/** Stand-in for net.neoforged.neoforge.event.server.ServerStoppedEvent: skeleton, to be filled from the callers. */
public class ServerStoppedEvent {
}
