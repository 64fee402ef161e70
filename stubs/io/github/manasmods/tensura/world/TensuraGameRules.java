package io.github.manasmods.tensura.world;

/** Stand-in for io.github.manasmods.tensura.world.TensuraGameRules: skeleton, to be filled from the callers. */
public class TensuraGameRules {
}
