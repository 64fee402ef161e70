package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the world as the client sees it. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    /** Leaves the server (the stand-in has no connection to close). */
    public void disconnect() {
    }
}
