package io.github.manasmods.tensura.registry;

/** Stand-in for io.github.manasmods.tensura.registry.TensuraStats: skeleton, to be filled from the callers. */
public class TensuraStats {
}
