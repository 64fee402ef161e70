package net.neoforged.fml.event.config;

/** Stand-in for net.neoforged.fml.event.config.ModConfigEvent: skeleton, to be filled from the callers. */
public class ModConfigEvent {
}
