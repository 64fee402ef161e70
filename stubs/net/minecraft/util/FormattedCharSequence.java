package net.minecraft.util;

/** Stand-in for net.minecraft.util.FormattedCharSequence: skeleton, to be filled from the callers. */
public class FormattedCharSequence {
}
