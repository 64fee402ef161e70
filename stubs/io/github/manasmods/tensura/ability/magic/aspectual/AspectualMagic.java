package io.github.manasmods.tensura.ability.magic.aspectual;

/** Stand-in for io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic: skeleton, to be filled from the callers. */
public class AspectualMagic {
}
