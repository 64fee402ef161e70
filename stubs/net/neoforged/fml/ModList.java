package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Stand-in for FML's net.neoforged.fml.ModList: the loaded mods. It answers from the mod ids the
 * launcher or a test set ({@link #setLoaded}) and the containers added with {@link #add}.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Containers by mod id: those added explicitly, then plain ones for the loaded ids. */
    private static final Map<String, ModContainer> ADDED = new LinkedHashMap<>();
    private static final Map<String, ModContainer> PLAIN = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        // Never null here; NeoForge's ModList.get() is null until the mod list is built.
        return INSTANCE;
    }

    /**
     * Stand-in-internal: the loaded mod ids become {@code modIds} (each with a plain container
     * whose display name is the id), besides the containers added with {@link #add}.
     */
    public static synchronized void setLoaded(Collection<String> modIds) {
        PLAIN.clear();
        for (String id : modIds) PLAIN.put(id, new ModContainer(id, id, "0"));
    }

    /** Stand-in-internal: adds a constructed mod's container; its id counts as loaded. */
    public static synchronized void add(ModContainer container) {
        ADDED.put(container.getModId(), container);
    }

    /** Stand-in-internal: forgets every loaded id and added container. */
    public static synchronized void clear() {
        ADDED.clear();
        PLAIN.clear();
    }

    private static synchronized ModContainer find(String modId) {
        ModContainer added = ADDED.get(modId);
        return added != null ? added : PLAIN.get(modId);
    }

    public boolean isLoaded(String modId) {
        return find(modId) != null;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(find(modId));
    }

    /** The mod's file info, or null when the mod is not loaded. */
    public IModFileInfo getModFileById(String modId) {
        ModContainer container = find(modId);
        return container == null ? null : container.getModInfo().getOwningFile();
    }

    public synchronized List<IModInfo> getMods() {
        Map<String, ModContainer> all = new LinkedHashMap<>(PLAIN);
        all.putAll(ADDED);
        List<IModInfo> mods = new ArrayList<>();
        for (ModContainer container : all.values()) mods.add(container.getModInfo());
        return mods;
    }

    public int size() {
        return getMods().size();
    }
}
