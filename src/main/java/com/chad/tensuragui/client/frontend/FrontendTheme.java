/*
 * Decides whether a screen receives the composed frontend look, and paints its backdrop. family
 * picks a GUI family for a screen, themed also requires the client config switch, and active
 * applies that test to the screen now shown.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.ui.Draw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** Composed GUI families and their screen-level background treatment. */
public final class FrontendTheme {
    public enum Family {
        SETTINGS, WORLDS, SERVERS, REALMS, MODS, PAUSE
    }

    private FrontendTheme() {}

    public static Family family(Screen screen) {
        // Only UserInterfaceScreen instances, subclasses included, get a family. A null screen
        // fails instanceof, so active is false when no screen is open.
        if (screen instanceof UserInterfaceScreen) return Family.SETTINGS;
        return null;
    }

    public static boolean themed(Screen screen) {
        return InterfaceClientConfig.enabled() && family(screen) != null;
    }

    public static boolean active() {
        return themed(Minecraft.getInstance().screen);
    }

    public static void background(GuiGraphics g, Screen s) {
        Draw.fill(g, 0.0F, 0.0F, s.width, s.height, 0xeb020a18);
    }
}
