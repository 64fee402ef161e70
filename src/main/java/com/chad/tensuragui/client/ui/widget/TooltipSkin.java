package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.CompanionSurfaceArt;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * Owner-drawn tooltip chrome: placement next to the cursor and the themed
 * frame painted from baked mask layers.
 */
public final class TooltipSkin {

    public static final int BACKGROUND = 0xFF030609;
    public static final int BORDER_TOP = 0xE063D8FF;
    public static final int BORDER_BOTTOM = 0xC0536579;
    public static final int PADDING = 8;

    private TooltipSkin() {}

    /** Cursor-relative placement clamped on-screen, flipped to the cursor's left past the right edge. */
    public static Rect place(int screenW, int screenH, int mouseX, int mouseY, int w, int h) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        // When the box would run past the right edge, it moves to the left of the cursor; the
        // clamps that follow keep a 4-pixel margin on every side.
        if (x + w > screenW - 4) x = mouseX - 16 - w;
        x = Math.max(4, Math.min(x, screenW - w - 4));
        y = Math.max(4, Math.min(y, screenH - h - 4));
        return new Rect(x, y, w, h);
    }

    /**
     * The frame at the exact size, painted from mask layers baked once per
     * size and cached.
     */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // Bake at device-pixel resolution so the current pose's scale doesn't blur the masks.
        Matrix4f m = g.pose().last().pose();
        // The larger of the two axis lengths is the pose's scale factor. Multiplied by the GUI
        // scale it gives device pixels per GUI unit.
        float scaleIn = (float) Ui.guiScale()
            * (float) Math.max(Math.hypot(m.m00(), m.m01()), Math.hypot(m.m10(), m.m11()));
        int bw = Math.max(1, Math.round(w * scaleIn));
        int bh = Math.max(1, Math.round(h * scaleIn));
        // The key contains both the device size and the GUI size, so each distinct pair bakes its
        // masks once.
        MaskTextures.Sprite sprite = MaskTextures.get("tooltip/" + bw + "x" + bh + "/" + w + "x" + h,
            bw, bh, () -> CompanionSurfaceArt.masks(bw, bh, w, h, false));
        SpriteBatch.flushForImmediate(g); // masks draw immediately, so batched sprites go first
        MaskTextures.draw(g, sprite, 0, x + 1, y + 2, w, h, 0xFF000000, 0.55f); // drop shadow under the plate
        MaskTextures.draw(g, sprite, 0, x, y, w, h, BACKGROUND, 1.0f);
        // Layers 1 to 4 tint, in order, over the base plate drawn at layer 0.
        MaskTextures.draw(g, sprite, 1, x, y, w, h, 0xFF102C48, 0.12f);
        MaskTextures.draw(g, sprite, 2, x, y, w, h, 0xFF63D8FF, 0.48f);
        MaskTextures.draw(g, sprite, 3, x, y, w, h, 0xFFD8F6FF, 0.50f);
        MaskTextures.draw(g, sprite, 4, x, y, w, h, 0xFF536579, 0.35f);
    }
}
