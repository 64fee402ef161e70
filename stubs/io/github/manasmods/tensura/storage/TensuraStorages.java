package io.github.manasmods.tensura.storage;

/** Stand-in for io.github.manasmods.tensura.storage.TensuraStorages: skeleton, to be filled from the callers. */
public class TensuraStorages {
}
