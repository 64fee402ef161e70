package io.github.manasmods.tensura.storage.ep;

/** Stand-in for io.github.manasmods.tensura.storage.ep.IExistence: skeleton, to be filled from the callers. */
public class IExistence {
}
