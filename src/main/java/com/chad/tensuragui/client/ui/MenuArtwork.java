package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Title-screen backdrop image, cropped to cover the viewport and darkened for readability. */
public final class MenuArtwork {
    private MenuArtwork() {}

    private static final int WIDTH = 1672, HEIGHT = 941;
    private static final SmoothTex KINGDOM = new SmoothTex(
            "textures/gui/title/tempest_kingdom.png", WIDTH, HEIGHT, WIDTH, HEIGHT);

    /** Cover and read: fill the whole viewport from the image's centre, then let a
     *  flat darkening and vertical gradient add contrast. */
    public static void backdrop(GuiGraphics g, int w, int h, float dim) {
        // Taking the larger ratio makes the image cover the viewport; for 1920x1080 the scale is
        // about 1.148, and the centred 1920x1080 crop loses little.
        float scale = Math.max(w / (float) WIDTH, h / (float) HEIGHT);
        float dw = WIDTH * scale, dh = HEIGHT * scale;
        Draw.tex(g, KINGDOM, (w - dw) / 2f, (h - dh) / 2f, dw, dh, 1);
        // dim sets the opacity of the flat darkening layer, and the gradient then adds more
        // darkness toward the bottom.
        Draw.fill(g, 0, 0, w, h, Palette.withAlpha(0xFF040A1A, dim));
        Draw.vGradient(g, 0, 0, w, h, 0x4D040A1A, 0x99040915);
    }
}
