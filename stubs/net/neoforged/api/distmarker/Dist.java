package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's net.neoforged.api.distmarker.Dist: the physical side the game runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
