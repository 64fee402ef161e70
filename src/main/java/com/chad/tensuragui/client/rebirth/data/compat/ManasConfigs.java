/*
 * Reads an option from another mod's ManasConfig, named by a "class:path" key, through reflection:
 * the class part is loaded and passed to ConfigRegistry, then each dotted path segment reads a
 * public field. Any failure along the way yields null.
 */
package com.chad.tensuragui.client.rebirth.data.compat;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.config.api.ManasConfig;

import javax.annotation.Nullable;

/** Reads another mod's ManasConfig option when that mod is present. */
public final class ManasConfigs {
    private ManasConfigs() {}

    /** Numeric config option, or absent when it cannot be read. */
    @Nullable
    public static Double number(String key) {
        Object value = value(key);
        // NaN or infinite numbers, like non-numbers, come back as null.
        return value instanceof Number number && Double.isFinite(number.doubleValue())
                ? Double.valueOf(number.doubleValue())
                : null;
    }

    /** Config value under {@code fully.qualified.ConfigClass:member.path}, or absent. */
    @Nullable
    public static Object value(String key) {
        if (key == null) return null;
        int separator = key.indexOf(':');
        // The key needs text on both sides of the first colon, so ":a", "Cfg:" and a key with no
        // colon are all rejected.
        if (separator <= 0 || separator == key.length() - 1) return null;
        try {
            Class<? extends ManasConfig> config =
                    Class.forName(key.substring(0, separator)).asSubclass(ManasConfig.class);
            Object value = ConfigRegistry.getConfig(config);
            // For "Cfg:hero.level", the walk reads the public field hero on the config, then level
            // on that object.
            for (String name : key.substring(separator + 1).split("\\.")) {
                // A null config or a null field partway along the path ends the walk with null
                // instead of throwing.
                if (value == null) return null;
                value = value.getClass().getField(name).get(value);
            }
            return value;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
