package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a registry keeping what was registered, in order.
 * Every registry made is also findable by key through {@link RegistryAccess#BUILTIN}. Tags are filled with the
 * stand-in-internal {@link #addToTag}.
 */
public class MappedRegistry<T> implements Registry<T> {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        // Each new registry is also recorded under its key for RegistryAccess.BUILTIN, so a later
        // registry made with the same key replaces the earlier one in that lookup.
        ALL.put(key, this);
    }

    /** Stand-in-internal: the registry made for this key, or null. */
    static MappedRegistry<?> byKey(ResourceKey<?> key) {
        return ALL.get(key);
    }

    public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> holder = byLocation.get(key.location());
        if (holder == null) {
            holder = new Holder.Reference<>(key, value);
            byLocation.put(key.location(), holder);
            byId.add(holder);
        } else {
            byValue.remove(holder.isBound() ? holder.value() : null);
            holder.bindValue(value);
        }
        byValue.put(value, holder);
        return holder;
    }

    /** Stand-in-internal: puts the value (registered before) into the tag. */
    public synchronized void addToTag(TagKey<T> tag, T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalArgumentException("Not registered in " + key + ": " + value);
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        if (!set.contents.contains(holder)) set.contents.add(holder);
        holder.tags.add(tag);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? -1 : byId.indexOf(h);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        return h == null || !h.isBound() ? null : h.value();
    }

    @Override
    public T get(ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> key) {
        return byLocation.containsKey(key.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> h : byId) if (h.isBound()) out.put(h.key(), h.value());
        return Collections.unmodifiableSet(out.entrySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return byId.stream().map(Holder.Reference::key).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return List.copyOf(tags.keySet()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().filter(Holder.Reference::isBound).map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byId.size() + ")]";
    }
}
