package io.github.manasmods.manascore.config;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ManasCore's io.github.manasmods.manascore.config.ConfigRegistry: one live instance per
 * config class. A class asked for the first time gets an instance holding its defaults (its no-arg
 * constructor); {@link #register} puts a given instance in place.
 */
public final class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new HashMap<>();

    private ConfigRegistry() {}

    public static synchronized <T> T getConfig(Class<T> type) {
        Object config = CONFIGS.get(type);
        if (config == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                config = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Config " + type.getName() + " cannot be created", e);
            }
            CONFIGS.put(type, config);
        }
        return type.cast(config);
    }

    /** Stand-in internal: makes {@code config} the live instance of its class. */
    public static synchronized <T> T register(T config) {
        CONFIGS.put(config.getClass(), config);
        return config;
    }
}
