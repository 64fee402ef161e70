package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.GameNarrator: the screen reader. It is inactive
 * unless the launcher turns it on; what it is told to say is kept in order.
 */
public class GameNarrator {
    private boolean active;
    private final List<String> said = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public void sayNow(String text) {
        if (active) said.add(text);
    }

    public void sayNow(Component text) {
        sayNow(text.getString());
    }

    /**
     * Empty here, and said is kept; Minecraft's clear stops the narrator's queued speech.
     */
    public void clear() {
    }

    /** Stand-in internal: turns the narrator on or off. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Stand-in internal: what was said while active, oldest first. */
    public List<String> said() {
        return said;
    }
}
