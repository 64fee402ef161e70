package io.github.manasmods.tensura.client.screen;

/** Stand-in for io.github.manasmods.tensura.client.screen.MainScreen: skeleton, to be filled from the callers. */
public class MainScreen {
}
