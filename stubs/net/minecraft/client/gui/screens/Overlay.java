package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

/** Stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay: a loading overlay over the game. */
public abstract class Overlay implements Renderable {
    public boolean isPauseScreen() {
        return true;
    }
}
