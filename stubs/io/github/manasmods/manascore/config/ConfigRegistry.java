package io.github.manasmods.manascore.config;

/** Stand-in for io.github.manasmods.manascore.config.ConfigRegistry: skeleton, to be filled from the callers. */
public class ConfigRegistry {
}
