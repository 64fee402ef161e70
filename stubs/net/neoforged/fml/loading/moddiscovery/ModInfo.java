package net.neoforged.fml.loading.moddiscovery;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Stand-in for FML's mod metadata (net.neoforged.fml.loading.moddiscovery.ModInfo), which here is
 * also the mod's file info and file: every mod of a run shares the classpath, so the mod file's
 * entries are looked up as classpath resources.
 */
public class ModInfo implements IModInfo, IModFileInfo, IModFile {
    private final String modId;
    private final String displayName;
    private final String version;

    public ModInfo(String modId, String displayName, String version) {
        this.modId = modId;
        this.displayName = displayName;
        this.version = version;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return this;
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public List<IModInfo> getMods() {
        return List.of(this);
    }

    /**
     * The classpath location of the entry when there is one (a folder or a jar entry); otherwise
     * a path under {@code mods/<modId>/} that does not exist.
     */
    @Override
    public Path findResource(String... pathName) {
        String joined = String.join("/", pathName);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModInfo.class.getClassLoader();
        // Searches the whole classpath, so any mod or library holding this path answers; NeoForge
        // looks only inside this mod's file.
        URL url = loader.getResource(joined);
        if (url != null) {
            try {
                URI uri = url.toURI();
                try {
                    return Path.of(uri);
                } catch (FileSystemNotFoundException notOpen) {
                    FileSystems.newFileSystem(uri, Map.of());
                    return Path.of(uri);
                }
            } catch (URISyntaxException | java.io.IOException | RuntimeException ignored) {
                // falls through to the missing path
            }
        }
        Path missing = FMLPaths.MODSDIR.get().resolve(modId);
        for (String part : pathName) missing = missing.resolve(part);
        return missing;
    }

    @Override
    public String toString() {
        return modId + " " + version;
    }
}
