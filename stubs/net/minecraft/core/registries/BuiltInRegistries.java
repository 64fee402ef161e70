package net.minecraft.core.registries;

/** Stand-in for net.minecraft.core.registries.BuiltInRegistries: skeleton, to be filled from the callers. */
public class BuiltInRegistries {
}
