package net.neoforged.neoforge.common;

/** Stand-in for net.neoforged.neoforge.common.NeoForge: skeleton, to be filled from the callers. */
public class NeoForge {
}
