package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's net.minecraft.core.HolderLookup: access to registries by key. */
public interface HolderLookup {
    interface Provider {
        <T> Optional<Registry<T>> lookupRegistry(ResourceKey<? extends Registry<? extends T>> key);
    }
}
