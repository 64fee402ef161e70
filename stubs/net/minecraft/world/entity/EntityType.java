package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.EntityType: skeleton, to be filled from the callers. */
public class EntityType {
}
