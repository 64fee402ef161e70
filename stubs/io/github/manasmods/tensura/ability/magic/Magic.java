package io.github.manasmods.tensura.ability.magic;

/** Stand-in for io.github.manasmods.tensura.ability.magic.Magic: skeleton, to be filled from the callers. */
public class Magic {
}
