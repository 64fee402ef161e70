package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's net.minecraft.client.gui.screens.LevelLoadingScreen: shown while a world loads. */
public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() {
        super(Component.translatable("narrator.loading"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
