package io.github.manasmods.tensura.menu;

/** Stand-in for io.github.manasmods.tensura.menu.ReincarnationMenu: skeleton, to be filled from the callers. */
public class ReincarnationMenu {
}
