/*
 * Stores small JSON values in one config file, keyed by world, player UUID and scope. The file is
 * read once into a static object on first use. Each save rewrites the whole object through a
 * temporary file. Reads and saves do nothing while there is no player.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

/** Compact per-world, per-player memory for menu navigation state. */
public final class MenuMemory {
    private MenuMemory() {}

    private static final Gson JSON = new Gson();
    private static JsonObject entries;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("tensura-menu-state.json");
    }

    private static String key(String scope) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;

        // The world is a singleplayer save's absolute path, otherwise the server address,
        // otherwise the literal "connection".
        String world = mc.getSingleplayerServer() != null
                ? mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().toString()
                : mc.getCurrentServer() != null ? mc.getCurrentServer().ip : "connection";
        return world + "|" + mc.player.getStringUUID() + "|" + scope;
    }

    private static JsonObject entries() {
        if (entries == null) {
            try {
                // A missing file or unreadable JSON leaves entries null, and it then falls back to
                // an empty object.
                entries = JSON.fromJson(Files.readString(file()), JsonObject.class);
            } catch (Exception ignored) {
            }
            if (entries == null) entries = new JsonObject();
        }
        return entries;
    }

    public static <T> T read(String scope, Class<T> type) {
        String key = key(scope);
        if (key == null) return null;
        try {
            // A missing key or a value that fails to convert yields null.
            return JSON.fromJson(entries().get(key), type);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static void save(String scope, Object value) {
        String key = key(scope);
        if (key == null) return;

        try {
            // Saving under an existing key replaces its value. Beyond 128 keys, the first keys in
            // the object's order are dropped.
            entries().add(key, JSON.toJsonTree(value));
            while (entries.size() > 128) entries.remove(entries.keySet().iterator().next());

            Path path = file();
            // Writing to a sibling file and then moving it keeps a failed write from truncating
            // the saved file.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.createDirectories(path.getParent());
            Files.writeString(temp, JSON.toJson(entries), StandardCharsets.UTF_8);
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                // If the file system has no atomic move, a plain replacing move is used.
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // Failures are only logged, and the in-memory entries keep the new value.
            TensuraInterface.LOG.debug("Could not save menu navigation", e);
        }
    }
}
