package net.minecraft.client.gui.screens;

/** Stand-in for net.minecraft.client.gui.screens.ChatScreen: skeleton, to be filled from the callers. */
public class ChatScreen {
}
