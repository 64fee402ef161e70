package io.github.manasmods.manascore.config.api;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.config.api.ManasConfig: the base of a
 * config class whose public fields are the options; {@code ConfigRegistry} keeps one instance of each.
 */
public abstract class ManasConfig {
}
