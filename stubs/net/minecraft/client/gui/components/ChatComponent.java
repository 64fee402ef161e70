package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's net.minecraft.client.gui.components.ChatComponent: the chat lines shown in game. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
    }

    public void addMessage(Component message) {
        // Keeps every message; Minecraft's chat keeps only the latest 100.
        messages.add(message);
    }

    public void rescaleChat() {
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        messages.clear();
    }

    /** Stand-in internal: the messages added, oldest first. */
    public List<Component> messages() {
        return messages;
    }
}
