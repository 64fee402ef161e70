package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen: the main menu (empty here). */
public class TitleScreen extends Screen {
    /**
     * This stub adds no buttons, unlike Minecraft's title screen.
     */
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
