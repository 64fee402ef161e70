package net.minecraft.world.entity.ai.attributes;

/** Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance: skeleton, to be filled from the callers. */
public class AttributeInstance {
}
