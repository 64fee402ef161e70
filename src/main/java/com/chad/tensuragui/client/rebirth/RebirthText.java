/*
 * Builds translation keys under two fixed prefixes and resolves them either as components, which
 * translate when shown, or as strings resolved at once through I18n. The plural helpers pick a
 * ".one" or ".other" suffix from a count, and raceKey turns a registry id into a key under the
 * race prefix.
 */
package com.chad.tensuragui.client.rebirth;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Translation helpers for everything Tempest Rebirth renders.
 */
public final class RebirthText {
    private RebirthText() {}

    public static final String PREFIX = "tensura_gui.rebirth.";
    public static final String RACE_PREFIX = "tensura_gui.race.";

    public static String key(String path) {
        return PREFIX + path;
    }

    public static MutableComponent tr(String path, Object... args) {
        return Component.translatable(PREFIX + path, args);
    }

    /** Plural-aware: {@code plural("dossier.skills", 1)} → {@code ...skills.one}. */
    public static MutableComponent plural(String path, long count, Object... args) {
        // Only a count of exactly 1 picks ".one"; 0, 2 and negative counts all pick ".other".
        return Component.translatable(PREFIX + path + (count == 1 ? ".one" : ".other"), args);
    }

    /** Resolved string for draw text. */
    public static String str(String path, Object... args) {
        return I18n.get(PREFIX + path, args);
    }

    public static String pluralStr(String path, long count, Object... args) {
        return I18n.get(PREFIX + path + (count == 1 ? ".one" : ".other"), args);
    }

    /**
     * The translation key for a registry id of the {@code namespace:name} form:
     * {@code tensura_gui.race.<namespace>.<name-with-dots>.<suffix>}.
     */
    public static String raceKey(String registryId, String suffix) {
        // Only the first colon splits the id, so any later colons stay in the name.
        int colon = registryId.indexOf(':');
        // An id without a colon falls back to the "minecraft" namespace and uses the whole id as
        // its name.
        String namespace = colon < 0 ? "minecraft" : registryId.substring(0, colon);
        String name = colon < 0 ? registryId : registryId.substring(colon + 1);
        // Example: raceKey("mod:a/b", "name") gives "tensura_gui.race.mod.a.b.name".
        return RACE_PREFIX + namespace + "." + name.replace('/', '.') + "." + suffix;
    }

    public static boolean exists(String fullKey) {
        return I18n.exists(fullKey);
    }
}
