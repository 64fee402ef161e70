package net.neoforged.fml.config;

/** Stand-in for net.neoforged.fml.config.ModConfig: skeleton, to be filled from the callers. */
public class ModConfig {
}
