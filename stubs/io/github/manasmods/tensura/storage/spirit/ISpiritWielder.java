package io.github.manasmods.tensura.storage.spirit;

/** Stand-in for io.github.manasmods.tensura.storage.spirit.ISpiritWielder: skeleton, to be filled from the callers. */
public class ISpiritWielder {
}
