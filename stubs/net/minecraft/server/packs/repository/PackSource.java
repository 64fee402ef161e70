package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource: where a pack came from. */
public interface PackSource {
    PackSource DEFAULT = create(false);
    PackSource BUILT_IN = create(true);
    PackSource FEATURE = create(false);
    PackSource WORLD = create(true);
    PackSource SERVER = create(true);

    Component decorate(Component name);

    boolean shouldAddAutomatically();

    static PackSource create(boolean addAutomatically) {
        return new PackSource() {
            @Override
            public Component decorate(Component name) {
                // Names come back unchanged here, while Minecraft marks built-in, feature, world
                // and server sources.
                return name;
            }

            @Override
            public boolean shouldAddAutomatically() {
                return addAutomatically;
            }
        };
    }
}
