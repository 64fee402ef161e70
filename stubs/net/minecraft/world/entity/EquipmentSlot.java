package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.EquipmentSlot: skeleton, to be filled from the callers. */
public class EquipmentSlot {
}
