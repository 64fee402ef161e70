package net.neoforged.bus.api;

/** Stand-in for NeoForge's net.neoforged.bus.api.EventPriority: listener order, highest first. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
