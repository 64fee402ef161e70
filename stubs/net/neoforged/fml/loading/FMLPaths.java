package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for FML's net.neoforged.fml.loading.FMLPaths: the game's folders, relative to the run
 * folder (the working directory). CONFIGDIR is {@code config/}, created when first asked for.
 */
public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path path = Path.of(relative).toAbsolutePath();
        if (this == CONFIGDIR) {
            try {
                Files.createDirectories(path);
            } catch (IOException ignored) {
                // a read-only run folder leaves the path as it is
            }
        }
        return path;
    }
}
