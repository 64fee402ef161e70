package com.chad.tensuragui.client.container;

import com.chad.tensuragui.TensuraInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * Whether a texture is provided by the theme pack, asked of the resource manager once per
 * texture per reload. A texture served by any other pack is not ours and its screens stay vanilla.
 */
public final class ThemeTextures {
    private static final Map<ResourceLocation, Boolean> OURS = new ConcurrentHashMap<>();

    private ThemeTextures() {}

    public static boolean ours(@Nullable ResourceLocation texture) {
        // Null counts as ours so untextured themes are never downgraded.
        if (texture == null) return true;
        Boolean cached = OURS.get(texture);
        // Two threads may both compute the same texture; the result is identical, so the extra
        // lookup is harmless.
        if (cached == null) {
            cached = compute(texture);
            OURS.put(texture, cached);
        }
        return cached;
    }

    private static boolean compute(ResourceLocation texture) {
        try {
            String pack = Minecraft.getInstance().getResourceManager().getResource(texture)
                    .map(Resource::sourcePackId).orElse("<none>");
            // Only the pack that supplies the top-priority copy counts; a higher pack overriding
            // the texture makes it not ours.
            boolean ours = ThemePack.PACK_ID.equals(pack);
            if (ours) TensuraInterface.LOG.debug("{}: container texture {} comes from {}", "Tensura GUI", texture, pack);
            else TensuraInterface.LOG.info("{}: container texture {} is provided by pack '{}', not the theme pack - screens drawing it stay vanilla", "Tensura GUI", texture, pack);
            return ours;
        } catch (RuntimeException cause) {
            // Fail closed per texture: an unprovable texture stays vanilla.
            TensuraInterface.LOG.warn("{}: resource lookup for {} failed - treated as not themed", "Tensura GUI", texture, cause);
            return false;
        }
    }

    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Emptied on every resource reload so ownership is asked again against the new pack order.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> OURS.clear());
    }
}
