package net.minecraft.world.flag;

import java.util.Set;

/** Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: the enabled experimental features (by name). */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(Set.of());
    /**
     * Feature flags are held as plain name strings here, whereas Minecraft's class stores
     * FeatureFlag bits as a mask tied to a flag universe.
     */
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) {
        this.flags = flags;
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    /** Stand-in-internal: a set of the named features. */
    public static FeatureFlagSet of(String... names) {
        return new FeatureFlagSet(Set.of(names));
    }

    public boolean contains(String name) {
        return flags.contains(name);
    }

    public boolean isEmpty() {
        return flags.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FeatureFlagSet f && flags.equals(f.flags);
    }

    @Override
    public int hashCode() {
        return flags.hashCode();
    }
}
