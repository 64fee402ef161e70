package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's net.minecraft.client.gui.screens.ReceivingLevelScreen: shown while joining a world. */
public class ReceivingLevelScreen extends Screen {
    /**
     * This stub takes no arguments and never closes itself, unlike Minecraft's.
     */
    public ReceivingLevelScreen() {
        super(Component.translatable("connect.joining"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
