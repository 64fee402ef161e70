package com.chad.tensuragui.client.rebirth.art;

import com.chad.tensuragui.client.ui.SpriteBatch;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Astral node icons cut from a single sheet. */
public final class AstralIcons {
    private AstralIcons() {}

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "tensura_gui", "textures/gui/rebirth/astral_icons.png");

    // src x, y, w, h per icon (1254x1254 sheet).
    private static final int[][] BOUNDS = {
            {35, 116, 571, 423},
            {681, 95, 519, 510},
            {59, 630, 547, 566},
            {711, 691, 462, 505},
    };

    /** Draws icon {@code index} (0..3) in a square {@code size} cell at ({@code x},{@code y}). */
    public static void draw(GuiGraphics g, int index, float x, float y, int size, float a) {
        // Out-of-range indices clamp to the nearest icon rather than throwing, so -1 draws icon 0
        // and 9 draws icon 3.
        int[] b = BOUNDS[Math.max(0, Math.min(3, index))];
        // Scales the longer side to the cell, so icon 0 (571x423) in a 32 cell gets k≈0.056,
        // giving 32x24.
        float k = size / (float) Math.max(b[2], b[3]);
        int w = Math.max(1, Math.round(b[2] * k));
        int h = Math.max(1, Math.round(b[3] * k));
        // Queued batch sprites are flushed first so this immediate blit keeps its place in draw
        // order.
        SpriteBatch.flushForImmediate(g);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, a);
        // Centers the scaled icon in the square; the 1254 pair is the full sheet size used for UV
        // math.
        g.blit(TEXTURE, Math.round(x + (size - w) / 2f), Math.round(y + (size - h) / 2f), w, h,
                b[0], b[1], b[2], b[3], 1254, 1254);
        // Restores opaque white so the alpha does not leak into later draws.
        g.setColor(1f, 1f, 1f, 1f);
    }
}
