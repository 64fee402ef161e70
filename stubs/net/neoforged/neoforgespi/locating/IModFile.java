package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

/** Stand-in for NeoForge SPI's net.neoforged.neoforgespi.locating.IModFile: a mod's file (jar). */
public interface IModFile {
    /** The path of an entry of the file, whether it exists or not. */
    Path findResource(String... pathName);
}
