package net.minecraft.world.entity.ai.attributes;

/** Stand-in for net.minecraft.world.entity.ai.attributes.Attributes: skeleton, to be filled from the callers. */
public class Attributes {
}
