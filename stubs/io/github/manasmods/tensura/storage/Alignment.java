package io.github.manasmods.tensura.storage;

/** Stand-in for io.github.manasmods.tensura.storage.Alignment: skeleton, to be filled from the callers. */
public class Alignment {
}
