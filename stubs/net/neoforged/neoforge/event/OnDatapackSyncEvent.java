package net.neoforged.neoforge.event;

/** Stand-in for net.neoforged.neoforge.event.OnDatapackSyncEvent: skeleton, to be filled from the callers. */
public class OnDatapackSyncEvent {
}
