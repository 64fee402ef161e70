package io.github.manasmods.tensura.ability.magic.spiritual;

/** Stand-in for io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic: skeleton, to be filled from the callers. */
public class SpiritualMagic {
}
