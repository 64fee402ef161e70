package io.github.manasmods.manascore.config.api;

/** Stand-in for io.github.manasmods.manascore.config.api.ManasConfig: skeleton, to be filled from the callers. */
public class ManasConfig {
}
