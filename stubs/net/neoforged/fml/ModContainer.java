package net.neoforged.fml;

/** Stand-in for net.neoforged.fml.ModContainer: skeleton, to be filled from the callers. */
public class ModContainer {
}
