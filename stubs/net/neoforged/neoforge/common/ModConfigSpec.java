package net.neoforged.neoforge.common;

/** Stand-in for net.neoforged.neoforge.common.ModConfigSpec: skeleton, to be filled from the callers. */
public class ModConfigSpec {
}
