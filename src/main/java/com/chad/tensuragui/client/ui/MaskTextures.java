package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Bakes coverage masks and ARGB pictures into dynamic textures, cached by key.
 *  The cache is bounded and releases the texture of every entry it evicts. */
public final class MaskTextures {
    private MaskTextures() {}

    /** Registered texture and its geometry: {@code layers} frames of
     *  {@code width x height} stacked vertically. */
    public record Sprite(ResourceLocation id, int width, int height, int layers) {}

    /** Most sprites kept before the least recently used one is released. */
    private static final int LIMIT = 192;

    /**
     * The true flag puts the map in access order, so get() moves an entry to the end and the first
     * entry is the one to evict.
     */
    private static final LinkedHashMap<String, Sprite> CACHE = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * Each baked texture gets a new id from this counter, so a key that was evicted and baked
     * again never reuses the id that was released.
     */
    private static int serial;

    /** Device pixels per gui pixel, rounded, at least 1. */
    public static int scale() {
        return Math.max(1, (int) Math.round(Ui.guiScale()));
    }

    /** White texture whose alpha is the supplied coverage, one layer per array. */
    public static Sprite get(String key, int w, int h, Supplier<float[][]> coverage) {
        Sprite sprite = CACHE.get(key);
        if (sprite != null) return sprite;
        // Every layer array must hold w*h values, row by row; the image is h*layers tall, with
        // layer l starting at row l*h.
        float[][] layers = coverage.get();
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, w, h * layers.length, false);
        for (int l = 0; l < layers.length; l++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Coverage from 0 to 1 becomes alpha from 0 to 255 on a white pixel, so the
                    // tint passed at draw time sets the final colour.
                    image.setPixelRGBA(x, l * h + y, Math.round(layers[l][y * w + x] * 255f) << 24 | 0xFFFFFF);
                }
            }
        }
        return keep(key, image, w, h, layers.length);
    }

    /** Wraps an ARGB plate as an uploadable texture. */
    public static Sprite picture(String key, int w, int h, Supplier<int[]> argb) {
        Sprite hit = CACHE.get(key);
        if (hit != null) return hit;
        int[] px = argb.get();
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        // The image is ABGR; the plate is ARGB.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int c = px[y * w + x];
            // Keeps alpha and green and swaps red with blue: ARGB 0xFF112233 becomes 0xFF332211.
            image.setPixelRGBA(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | (c & 0xFF) << 16);
        }
        return keep(key, image, w, h, 1);
    }

    private static Sprite keep(String key, NativeImage image, int w, int h, int layers) {
        DynamicTexture tex = new DynamicTexture(image);
        // Turns on linear filtering without mipmaps, since masks are often drawn at a size other
        // than the one they were baked at.
        tex.setFilter(true, false);
        ResourceLocation id = TensuraInterface.id("dynamic/mask_" + serial++);
        Minecraft.getInstance().getTextureManager().register(id, tex);
        Sprite sprite = new Sprite(id, w, h, layers);
        CACHE.put(key, sprite);
        // Access order: the first entry is the least recently used one.
        if (CACHE.size() > LIMIT) {
            Iterator<Map.Entry<String, Sprite>> it = CACHE.entrySet().iterator();
            // The evicted texture is released along with its cache entry, so the texture manager
            // never holds more than LIMIT of these.
            Minecraft.getInstance().getTextureManager().release(it.next().getValue().id);
            it.remove();
        }
        return sprite;
    }

    /** Draws one layer at its baked size converted to gui pixels. */
    public static void draw(GuiGraphics g, Sprite sprite, int layer, float x, float y, int color, float alpha) {
        // Masks are baked in device pixels, so a 48-pixel-wide sprite at gui scale 3 is drawn 16
        // gui pixels wide.
        draw(g, sprite, layer, x, y, (float) sprite.width / scale(), (float) sprite.height / scale(), color, alpha);
    }

    public static void draw(GuiGraphics g, Sprite sprite, int layer, float x, float y, float w, float h, int color, float alpha) {
        if (alpha <= 0.002f) return;
        SpriteBatch.flushForImmediate(g);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // The scale maps the baked pixel grid onto w by h, so blit can work in whole texture
        // pixels.
        g.pose().scale(w / sprite.width, h / sprite.height, 1);
        g.setColor((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, Math.min(1, alpha));
        try {
            // The v offset layer*height selects one frame out of the vertical stack of layers.
            g.blit(sprite.id, 0, 0, sprite.width, sprite.height,
                    0, layer * sprite.height, sprite.width, sprite.height,
                    sprite.width, sprite.height * sprite.layers);
        } finally {
            g.setColor(1, 1, 1, 1);
            g.pose().popPose();
            RenderSystem.disableBlend();
        }
    }

}
