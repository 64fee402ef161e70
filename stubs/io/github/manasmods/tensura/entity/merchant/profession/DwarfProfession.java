package io.github.manasmods.tensura.entity.merchant.profession;

/** Stand-in for io.github.manasmods.tensura.entity.merchant.profession.DwarfProfession: skeleton, to be filled from the callers. */
public class DwarfProfession {
}
