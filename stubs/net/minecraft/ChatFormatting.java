package net.minecraft;

/** Stand-in for net.minecraft.ChatFormatting: skeleton, to be filled from the callers. */
public class ChatFormatting {
}
