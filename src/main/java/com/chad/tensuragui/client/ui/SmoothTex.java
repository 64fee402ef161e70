package com.chad.tensuragui.client.ui;

import net.minecraft.resources.ResourceLocation;

/**
 * A texture with its full size ({@code texW}, {@code texH}) and drawn size
 * ({@code w}, {@code h}); the path constructor resolves within the
 * {@code tensura_gui} namespace.
 */
public record SmoothTex(ResourceLocation id, int texW, int texH, int w, int h) {
    /**
     * Paths always land in the tensura_gui namespace.
     */
    public SmoothTex(String path, int texW, int texH, int w, int h) {
        this(ResourceLocation.fromNamespaceAndPath("tensura_gui", path), texW, texH, w, h);
    }
}
