package net.minecraft.network.chat;

/** Stand-in for net.minecraft.network.chat.MutableComponent: skeleton, to be filled from the callers. */
public class MutableComponent {
}
