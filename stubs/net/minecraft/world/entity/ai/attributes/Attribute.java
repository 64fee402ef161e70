package net.minecraft.world.entity.ai.attributes;

/** Stand-in for net.minecraft.world.entity.ai.attributes.Attribute: skeleton, to be filled from the callers. */
public class Attribute {
}
