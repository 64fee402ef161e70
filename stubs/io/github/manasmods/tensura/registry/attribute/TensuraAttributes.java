package io.github.manasmods.tensura.registry.attribute;

/** Stand-in for io.github.manasmods.tensura.registry.attribute.TensuraAttributes: skeleton, to be filled from the callers. */
public class TensuraAttributes {
}
