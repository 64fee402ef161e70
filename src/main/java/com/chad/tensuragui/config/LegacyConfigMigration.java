package com.chad.tensuragui.config;

import com.chad.tensuragui.TensuraInterface;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Carries existing {@code tensura_interface-*} config files forward to the current names.
 *
 * <p>Never overwrites a current file. Legacy files stay in the config directory.
 */
public final class LegacyConfigMigration {

    private LegacyConfigMigration() {
    }

    /** Carries {@code tensura_interface-client.toml} forward. */
    public static void copyClient() {
        copy("client");
        // Saved seen-skills data, alongside the client toml.
        copyFile("tensura_interface-seen_skills.json", "tensura_gui-seen_skills.json");
    }

    /** Carries {@code tensura_interface-common.toml} forward. */
    public static void copyCommon() {
        copy("common");
    }

    private static void copy(String name) {
        Path dir = FMLPaths.CONFIGDIR.get();
        Path legacyFile = dir.resolve("tensura_interface-" + name + ".toml");
        Path currentFile = dir.resolve("tensura_gui-" + name + ".toml");
        // Skips when there is nothing to migrate or a current file already exists, so user
        // settings under the new name are never replaced.
        if (!Files.exists(legacyFile) || Files.exists(currentFile)) {
            return;
        }

        try {
            // Files.copy without options fails if the target appears between the check and the
            // copy, so it still never overwrites.
            Files.copy(legacyFile, currentFile);
            TensuraInterface.LOG.info("Migrated interface {} preferences to {}", name, currentFile.getFileName());
        } catch (IOException e) {
            TensuraInterface.LOG.warn("Could not copy legacy interface settings", e);
        }
    }

    /** Carries a non-config data file (alongside the client toml) forward, same rules. */
    private static void copyFile(String legacyName, String currentName) {
        Path dir = FMLPaths.CONFIGDIR.get();
        Path legacyFile = dir.resolve(legacyName);
        Path currentFile = dir.resolve(currentName);
        // Requires a regular file, so a directory with the legacy name is not copied.
        if (!Files.isRegularFile(legacyFile) || Files.exists(currentFile)) {
            return;
        }

        try {
            Files.copy(legacyFile, currentFile);
            TensuraInterface.LOG.info("Migrated saved interface data to {}", currentName);
        } catch (IOException e) {
            TensuraInterface.LOG.warn("Could not copy legacy interface data {}", legacyName, e);
        }
    }
}
