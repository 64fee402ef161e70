package net.neoforged.neoforgespi.language;

/** Stand-in for NeoForge SPI's net.neoforged.neoforgespi.language.IModInfo: a mod's metadata. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The mod's version; the real one is an ArtifactVersion, here its text. */
    String getVersion();

    IModFileInfo getOwningFile();
}
