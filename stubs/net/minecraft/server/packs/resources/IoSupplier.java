package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier: opens something that may fail with IO. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;

    static IoSupplier<java.io.InputStream> create(Path path) {
        return () -> Files.newInputStream(path);
    }
}
