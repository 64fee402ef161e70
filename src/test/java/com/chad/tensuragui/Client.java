package com.chad.tensuragui;

import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** Test driver: starts the mod through the stand-in launcher and plays actions as the README's runs do. */
public final class Client {

    private static final Path CONFIG = Path.of("config");

    private Client() {}

    /**
     * Starts the client on a world file given as JSON (once a test class: the mod wires itself once a JVM), in a
     * run folder whose {@code config/} holds nothing an earlier test class wrote.
     */
    public static void start(String world) {
        clearConfig();
        launch(world);
    }

    /** Starts the client on what {@code config/} holds now. */
    public static void launch(String world) {
        Main.start(JsonParser.parseString(world).getAsJsonObject());
    }

    /** Empties the run folder's {@code config/}, which every test class shares. */
    public static void clearConfig() {
        // Files.list holds the folder open until closed, hence the try; a missing folder counts as
        // already empty.
        try (Stream<Path> files = Files.exists(CONFIG) ? Files.list(CONFIG) : Stream.empty()) {
            // The listing is collected before deleting; a subdirectory that is not empty makes
            // Files.delete fail, and the error is rethrown unchecked.
            for (Path file : files.toList()) Files.delete(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
        // Each call renders a fresh frame; texts from an earlier frame are not kept.
        return mc().renderFrame().drawnTexts().stream().map(GuiGraphics.Drawn::text).toList();
    }
}
