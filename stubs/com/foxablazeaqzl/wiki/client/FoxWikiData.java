package com.foxablazeaqzl.wiki.client;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Fox's Wiki's client data: the wiki's description of each race and skill id put in. */
public final class FoxWikiData {
    private static final Map<ResourceLocation, String> DESCRIPTIONS = new ConcurrentHashMap<>();

    private FoxWikiData() {
    }

    public static Optional<String> getDescription(ResourceLocation id) {
        return id == null ? Optional.empty() : Optional.ofNullable(DESCRIPTIONS.get(id));
    }

    /** Stand-in-internal: gives the wiki an entry (the launcher or a test). */
    public static void put(ResourceLocation id, String description) {
        DESCRIPTIONS.put(id, description);
    }

    public static Map<ResourceLocation, String> entries() {
        return Map.copyOf(DESCRIPTIONS);
    }
}
