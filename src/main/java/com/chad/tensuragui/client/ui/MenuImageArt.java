package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

/** Image components for Tensura's menu, drawn from their texture atlases. */
public final class MenuImageArt {
    private MenuImageArt() {}

    private static final SmoothTex ASTROLABE = new SmoothTex(
            "textures/gui/menu_art/astrolabe.png", 1254, 1254, 320, 320);

    private static final SmoothTex BUTTON = new SmoothTex(
            "textures/gui/menu_art/button_frame.png", 2172, 724, 204, 20);
    /** Atlas band holding the button plate. */
    private static final int BAND_Y = 208, BAND_H = 308, BAND_W = 2164;
    /** Left edge of the plate and the atlas width of each end cap. */
    private static final int CAP_X = 4, CAP_W = 160;

    public static boolean astrolabe(GuiGraphics g, float cx, float cy, float rPx, int reservedSlack) {
        return astrolabe(g, cx, cy, rPx, reservedSlack, 1);
    }

    public static boolean astrolabePiece(GuiGraphics g, float cx, float cy, float rPx,
                                         int reservedSlack, MenuPieceEntry.Part part) {
        // A part that has not started yet reports success so the caller does not draw its fallback
        // in the meantime.
        if (part.scale() <= 0.002f || part.alpha() <= 0.002f) return true;
        // Returning false tells the caller to draw its own fallback, both in high-contrast mode
        // and when the texture is absent.
        if (Ui.highContrast() || !Draw.textureExists(ASTROLABE.id())) return false;

        // The diameter is the ring diameter divided by 0.86, capped at the reserved slack minus a
        // 12-pixel margin but never below 1; with rPx 43 and slack 200 it is 100.
        float d = Math.min(rPx * 2f / 0.86f, Math.max(1, reservedSlack - 12)) * part.scale();
        Draw.tex(g, ASTROLABE, cx - d / 2f, cy - d / 2f, d, d, 0.88f * part.alpha());
        return true;
    }

    public static boolean astrolabe(GuiGraphics g, float cx, float cy, float rPx, int reservedSlack, float alpha) {
        if (Ui.highContrast() || !Draw.textureExists(ASTROLABE.id())) return false;

        float d = Math.min(rPx * 2f / 0.86f, Math.max(1, reservedSlack - 12));
        InkReveal.texture(g, ASTROLABE, cx - d / 2f, cy - d / 2f, d, d, cx, cy, rPx, alpha, 0.88f);
        return true;
    }

    /** Draws the astrolabe centred on (cx, cy), rotated by the given degrees. */
    public static boolean astrolabeRotated(GuiGraphics g, float cx, float cy, float d,
                                           float degrees, float alpha) {
        if (Ui.highContrast() || !Draw.textureExists(ASTROLABE.id()) || alpha <= 0.002f) return false;

        g.pose().pushPose();
        try {
            g.pose().translate(cx, cy, 0);
            // The rotation is applied about (cx, cy) because the translate comes first and the
            // texture is drawn centred on the origin.
            if (degrees != 0) g.pose().mulPose(Axis.ZP.rotationDegrees(degrees));
            Draw.tex(g, ASTROLABE, -d / 2f, -d / 2f, d, d, alpha);
        } finally {
            g.pose().popPose();
        }
        return true;
    }

    /** Tallest button the three-part plate is drawn for; taller ones return false. */
    private static final int MAX_HEIGHT = 26;

    /** Paints the button plate from the atlas as two end caps and a stretched middle. */
    public static boolean buttonFrame(GuiGraphics g, int x, int y, int w, int h,
                                      boolean hovered, float emphasis, boolean muted, float alpha) {
        // Below 56 wide or 14 tall the caps cannot fit, and above MAX_HEIGHT the plate stretches
        // too far, so the caller draws its own button instead.
        if (Ui.highContrast() || w < 56 || h < 14 || h > MAX_HEIGHT
                || alpha <= 0.002f || !Draw.textureExists(BUTTON.id())) return false;

        /* The drawn cap width follows the rect's height so the plate keeps its proportions. */
        int cap = Math.min(w / 4, Math.max(6, Math.round(h * CAP_W / (float) BAND_H)));
        float washAlpha = alpha * (hovered ? (muted ? 0.55f : 0.84f) : 0.22f);
        SpriteBatch.flushForImmediate(g);
        // Idle buttons are tinted bluish and drawn faintly at alpha*0.22, while hovered ones are
        // drawn untinted and stronger.
        g.setColor(hovered ? 1f : 0.55f, hovered ? 1f : 0.6f, hovered ? 1f : 0.7f, washAlpha);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            g.blit(BUTTON.id(), x, y, cap, h, CAP_X, BAND_Y, CAP_W, BAND_H, BUTTON.texW(), BUTTON.texH());
            g.blit(BUTTON.id(), x + cap, y, w - cap * 2, h,
                    CAP_X + CAP_W, BAND_Y, BAND_W - CAP_W * 2, BAND_H, BUTTON.texW(), BUTTON.texH());
            g.blit(BUTTON.id(), x + w - cap, y, cap, h,
                    CAP_X + BAND_W - CAP_W, BAND_Y, CAP_W, BAND_H, BUTTON.texW(), BUTTON.texH());
        } finally {
            RenderSystem.disableBlend();
            g.setColor(1, 1, 1, 1);
        }

        /* Hover outline, faded by emphasis. */
        if (hovered && emphasis > 0.001f) Draw.outline(g, x, y, w, h, Ui.px(),
                Palette.alpha(0xFF69D5E8, alpha * emphasis * 0.85f));
        return true;
    }
}
