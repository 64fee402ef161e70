package net.minecraft.network.chat;

/** Stand-in for net.minecraft.network.chat.TextColor: skeleton, to be filled from the callers. */
public class TextColor {
}
