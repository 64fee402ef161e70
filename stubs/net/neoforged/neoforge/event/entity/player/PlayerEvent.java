package net.neoforged.neoforge.event.entity.player;

/** Stand-in for net.neoforged.neoforge.event.entity.player.PlayerEvent: skeleton, to be filled from the callers. */
public class PlayerEvent {
}
