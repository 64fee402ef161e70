package io.github.manasmods.tensura.config.entity;

/** Stand-in for io.github.manasmods.tensura.config.entity.PlayerConfig: skeleton, to be filled from the callers. */
public class PlayerConfig {
}
