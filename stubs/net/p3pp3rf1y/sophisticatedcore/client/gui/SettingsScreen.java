package net.p3pp3rf1y.sophisticatedcore.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for SophisticatedCore's SettingsScreen: a storage's settings screen; draws nothing itself. */
public class SettingsScreen extends Screen {
    public SettingsScreen(Component title) {
        super(title);
    }
}
