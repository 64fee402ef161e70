package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry: a widget that can be narrated. */
public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);

    default boolean isActive() {
        return true;
    }
}
