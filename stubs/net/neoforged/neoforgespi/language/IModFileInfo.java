package net.neoforged.neoforgespi.language;

import java.util.List;

import net.neoforged.neoforgespi.locating.IModFile;

/** Stand-in for NeoForge SPI's net.neoforged.neoforgespi.language.IModFileInfo: a mod file's metadata. */
public interface IModFileInfo {
    IModFile getFile();

    List<IModInfo> getMods();
}
