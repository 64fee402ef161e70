package io.github.manasmods.tensura.util.client;

import io.github.manasmods.tensura.client.screen.TensuraPageScreen;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Tensura's io.github.manasmods.tensura.util.client.ScreenHelper: opens screens on the client. */
public final class ScreenHelper {
    private ScreenHelper() {}

    /** Opens Tensura's screen of page {@code page} (-1 settings, -2 evolution, ...). */
    public static void openScreen(int page) {
        Minecraft.getInstance().setScreen(new TensuraPageScreen(page));
    }

    public static void openScreen(@Nullable Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }
}
