/*
 * Returns the client to the title screen. When the tensura_mainmenu mod is loaded, it reflectively
 * calls that mod's own returnToTitle. If that mod is absent or the call fails, it disconnects and
 * opens a fresh TitleScreen itself.
 */
package com.chad.tensuragui.client.title;

import com.chad.tensuragui.TensuraInterface;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.fml.ModList;

public final class TitleClient {
    public static void returnToTitle(Minecraft minecraft) {
        if (ModList.get().isLoaded("tensura_mainmenu")) {
            try {
                Class<?> scene = Class.forName("com.chad.tensuramainmenu.client.title.TitleClient");
                scene.getMethod("returnToTitle", Minecraft.class).invoke(null, minecraft);
                return;
            } catch (ReflectiveOperationException | LinkageError exception) {
                // A failed lookup or call is logged and falls through to the built-in path below,
                // so the player still reaches a title screen.
                TensuraInterface.LOG.warn("MainMenu return scene unavailable", exception);
            }
        }
        TitleScreen title = new TitleScreen();
        if (minecraft.level != null) minecraft.level.disconnect();
        minecraft.disconnect(title);
        // The disconnect may already have shown the title; the screen is set again only when it is
        // not the current one.
        if (minecraft.screen != title) minecraft.setScreen(title);
    }
}
