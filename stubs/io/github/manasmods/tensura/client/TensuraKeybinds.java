package io.github.manasmods.tensura.client;

/** Stand-in for io.github.manasmods.tensura.client.TensuraKeybinds: skeleton, to be filled from the callers. */
public class TensuraKeybinds {
}
