package io.github.manasmods.tensura.util;

/** Stand-in for io.github.manasmods.tensura.util.EnergyHelper: skeleton, to be filled from the callers. */
public class EnergyHelper {
}
