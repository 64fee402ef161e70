/*
 * Checks NeoForge's ModList for optional modules with the tensura_ prefix and opens their screens
 * by class name. The class is resolved from a package and screen name, and its (Screen, Options)
 * constructor is called reflectively.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.TensuraInterface;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;

/** Reflectively opens settings pages of optional modules when those modules are present. */
public final class SplitScreens {
    private SplitScreens() {}

    public static boolean has(String module) {
        // Returns false while ModList is not yet available instead of failing.
        return ModList.get() != null && ModList.get().isLoaded("tensura_" + module);
    }

    public static void open(Screen parent, Options options, String packageName, String screenClass) {
        try {
            // The name is com.chad.tensura plus the package plus .client.frontend. plus the class,
            // with status_menus mapped to statusmenus; for example "hud" and "HudSettingsScreen"
            // give com.chad.tensurahud.client.frontend.HudSettingsScreen.
            Class<?> clazz = Class.forName("com.chad.tensura" + (packageName.equals("status_menus")
                    ? "statusmenus" : packageName) + ".client.frontend." + screenClass);
            Screen next = (Screen) clazz.getConstructor(Screen.class, Options.class)
                    .newInstance(parent, options);
            Minecraft.getInstance().setScreen(next);
        } catch (ReflectiveOperationException | LinkageError e) {
            TensuraInterface.LOG.warn("Optional interface page unavailable: {}", screenClass, e);
        }
    }
}
