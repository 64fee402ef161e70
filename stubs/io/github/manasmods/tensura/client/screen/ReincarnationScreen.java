package io.github.manasmods.tensura.client.screen;

/** Stand-in for io.github.manasmods.tensura.client.screen.ReincarnationScreen: skeleton, to be filled from the callers. */
public class ReincarnationScreen {
}
