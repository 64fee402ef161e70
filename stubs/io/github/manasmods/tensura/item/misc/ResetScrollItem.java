package io.github.manasmods.tensura.item.misc;

/** Stand-in for io.github.manasmods.tensura.item.misc.ResetScrollItem: skeleton, to be filled from the callers. */
public class ResetScrollItem {
}
