package io.github.manasmods.manascore.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for the registrar ManasCore hands out for its skill and race registries: holds what was
 * registered, in registration order, with the tags given to its entries.
 */
public final class ManasRegistry<T> implements Iterable<T> {
    private final ResourceLocation registryId;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
    @SuppressWarnings("rawtypes")
    private ResourceKey key;
    /** The same entries and tags as the game's registry access serves them (registryOrThrow(key()).getTag). */
    private MappedRegistry<T> game;

    public ManasRegistry(ResourceLocation registryId) {
        this.registryId = registryId;
    }

    /** The registry's own key, as the game's registry access knows it. */
    @SuppressWarnings("rawtypes")
    public ResourceKey key() {
        if (key == null) key = ResourceKey.createRegistryKey(registryId);
        return key;
    }

    @SuppressWarnings("unchecked")
    private MappedRegistry<T> game() {
        if (game == null) game = new MappedRegistry<>(key());
        return game;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return id == null ? null : entries.get(id);
    }

    @Nullable
    public ResourceLocation getId(T value) {
        return ids.get(value);
    }

    public boolean contains(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public Set<ResourceLocation> getIds() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public List<T> values() {
        return List.copyOf(entries.values());
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(entries.values()).iterator();
    }

    /** Stand-in internal: adds an entry (a second registration under the same id replaces it). */
    public T register(ResourceLocation id, T value) {
        T old = entries.put(id, value);
        if (old != null) ids.remove(old);
        ids.put(value, id);
        game().register(ResourceKey.create(key(), id), value);
        return value;
    }

    /** Stand-in internal: puts the entry {@code id} into the tag {@code tag}. */
    public void tag(ResourceLocation tag, ResourceLocation id) {
        tags.computeIfAbsent(tag, k -> new HashSet<>()).add(id);
        if (entries.containsKey(id)) game().addToTag(TagKey.create(key(), tag), entries.get(id));
    }

    public boolean isIn(T value, @Nullable TagKey<T> tag) {
        ResourceLocation id = ids.get(value);
        if (id == null || tag == null) return false;
        Set<ResourceLocation> members = tags.get(tag.location());
        return members != null && members.contains(id);
    }

    /** Stand-in internal: forgets every entry and tag. */
    public void clear() {
        entries.clear();
        ids.clear();
        tags.clear();
        game = null;
    }
}
