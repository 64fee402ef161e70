package net.minecraft.tags;

/** Stand-in for net.minecraft.tags.TagKey: skeleton, to be filled from the callers. */
public class TagKey {
}
