package io.github.manasmods.tensura.data;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;

/** Stand-in for Tensura's io.github.manasmods.tensura.data.TensuraTags: tags on game objects. */
public final class TensuraTags {
    private TensuraTags() {}

    /** Mob effect tags. */
    public static final class MobEffects {
        /** Effects whose icon is not drawn. */
        public static final TagKey<MobEffect> HIDDEN_ICON = create("hidden_icon");

        private MobEffects() {}

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static TagKey<MobEffect> create(String path) {
            ResourceKey registry = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect"));
            return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath("tensura", path));
        }
    }
}
