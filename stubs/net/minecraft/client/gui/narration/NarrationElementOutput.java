package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput: collects narration parts. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);

    default void add(NarratedElementType type, Component... contents) {
        // Minecraft adds the components as one entry, while this stub adds each one separately.
        for (Component c : contents) add(type, c);
    }

    default void add(NarratedElementType type, String contents) {
        add(type, Component.literal(contents));
    }

    NarrationElementOutput nest();
}
