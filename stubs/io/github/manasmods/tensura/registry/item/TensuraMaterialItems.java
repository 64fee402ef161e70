package io.github.manasmods.tensura.registry.item;

/** Stand-in for io.github.manasmods.tensura.registry.item.TensuraMaterialItems: skeleton, to be filled from the callers. */
public class TensuraMaterialItems {
}
