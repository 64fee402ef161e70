package io.github.manasmods.tensura.storage.player;

/** Stand-in for io.github.manasmods.tensura.storage.player.ITensuraPlayer: skeleton, to be filled from the callers. */
public class ITensuraPlayer {
}
