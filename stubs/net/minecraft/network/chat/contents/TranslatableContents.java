package net.minecraft.network.chat.contents;

/** Stand-in for net.minecraft.network.chat.contents.TranslatableContents: skeleton, to be filled from the callers. */
public class TranslatableContents {
}
