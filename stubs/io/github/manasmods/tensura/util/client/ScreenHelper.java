package io.github.manasmods.tensura.util.client;

/** Stand-in for io.github.manasmods.tensura.util.client.ScreenHelper: skeleton, to be filled from the callers. */
public class ScreenHelper {
}
