package io.github.manasmods.tensura.storage.ability;

/** Stand-in for io.github.manasmods.tensura.storage.ability.AbilitySlot: skeleton, to be filled from the callers. */
public class AbilitySlot {
}
