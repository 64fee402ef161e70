package net.neoforged.fml.common;

/** Stand-in for net.neoforged.fml.common.Mod: skeleton, to be filled from the callers. */
public class Mod {
}
