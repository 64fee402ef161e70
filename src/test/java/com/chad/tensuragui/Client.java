package com.chad.tensuragui;

import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import java.util.List;

/** Test driver: starts the mod through the stand-in launcher and plays actions as the README's runs do. */
public final class Client {

    private Client() {}

    /** Starts the client on a world file given as JSON (once a test class: the mod wires itself once a JVM). */
    public static void start(String world) {
        Main.start(JsonParser.parseString(world).getAsJsonObject());
    }

    /** Each line is one launcher action (key, press, type, click, scroll, chat, pause, tick, logout). */
    public static void act(String... lines) {
        for (String line : lines) Main.act(line);
    }

    public static Minecraft mc() {
        return Minecraft.getInstance();
    }

    public static Screen screen() {
        return mc().screen;
    }

    /** The texts one frame of the open screen draws. */
    public static List<String> texts() {
        return mc().renderFrame().drawnTexts().stream().map(GuiGraphics.Drawn::text).toList();
    }
}
