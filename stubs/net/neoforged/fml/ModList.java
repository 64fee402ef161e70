package net.neoforged.fml;

/** Stand-in for net.neoforged.fml.ModList: skeleton, to be filled from the callers. */
public class ModList {
}
