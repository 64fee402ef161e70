package net.neoforged.neoforgespi.language;

/** Stand-in for net.neoforged.neoforgespi.language.IModFileInfo: skeleton, to be filled from the callers. */
public class IModFileInfo {
}
