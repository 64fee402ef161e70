package io.github.manasmods.tensura.ability.battlewill;

/** Stand-in for io.github.manasmods.tensura.ability.battlewill.Battlewill: skeleton, to be filled from the callers. */
public class Battlewill {
}
