package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: holds the game event bus. */
public class NeoForge {
    /** The game bus: ticks, screens, players, server events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
