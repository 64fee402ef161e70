package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Stand-in for FML's net.neoforged.fml.ModContainer: one loaded mod. It keeps the configs and
 * extension points the mod registers, for the launcher and tests to read back.
 */
public class ModContainer {
    private final ModInfo info;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new LinkedHashMap<>();

    /** Stand-in-internal: a container whose display name is its id, without a bus. */
    public ModContainer(String modId, String version) {
        this(modId, modId, version, null);
    }

    /** Stand-in-internal. */
    public ModContainer(String modId, String displayName, String version) {
        this(modId, displayName, version, null);
    }

    /** Stand-in-internal: {@code eventBus} is the mod's bus ({@link #getEventBus()}), may be null. */
    public ModContainer(String modId, String displayName, String version, IEventBus eventBus) {
        this.info = new ModInfo(modId, displayName, version);
        this.eventBus = eventBus;
    }

    public String getModId() {
        return info.getModId();
    }

    public String getNamespace() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** The mod's bus, or null when none was given. */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers a config under the default file name {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, getModId() + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    /** Stand-in-internal: the configs registered so far, in order. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    /** The extension registered for {@code point}, if any. */
    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.ofNullable((T) supplier.get());
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }
}
