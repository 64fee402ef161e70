package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType: the parts of a narration. */
public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
