package net.minecraft.network.chat;

/** Stand-in for net.minecraft.network.chat.CommonComponents: skeleton, to be filled from the callers. */
public class CommonComponents {
}
