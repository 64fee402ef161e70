package net.neoforged.neoforge.event;

/** Stand-in for net.neoforged.neoforge.event.AddPackFindersEvent: skeleton, to be filled from the callers. */
public class AddPackFindersEvent {
}
