/*
 * Paints obsidian-glass buttons when that design is current. It fetches a mask sprite keyed by the
 * button's scaled size and tints its layers with ObsidianButtonArt colours in a fixed
 * back-to-front order. It also supplies the inset text area, label drawing (delegated to
 * SettingsControls) and a chevron arrow for this design.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ObsidianButtonSkin {

    private ObsidianButtonSkin() {
    }

    public static boolean active() {
        return ButtonDesign.current() == ButtonDesign.OBSIDIAN_GLASS;
    }

    public static int text(boolean enabled, boolean hovered, boolean focused) {
        return ObsidianButtonArt.colors(enabled, hovered ? 1F : 0F, false, focused, false).text();
    }

    public static void paint(GuiGraphics graphics, Rect bounds, boolean enabled, float hover,
                             boolean focused, boolean primary, boolean selected, float alpha) {
        // Skips drawing when alpha is below about one 8-bit step (0.004*255 ≈ 1).
        if (bounds.isEmpty() || alpha < 0.004F) return;
        // The padding leaves room for the shadow and the diamond below the bounds. A 20-tall
        // button gets max(4, ceil(3.81)) = 4 and a 42-tall one gets 8.
        int pad = Math.max(4, (int) Math.ceil(bounds.h() * 8 / 42F));
        int s = MaskTextures.scale();
        int sw = bounds.w() * s, sh = bounds.h() * s, spad = pad * s;
        // The key includes the scaled width, height and scale, so each size and scale gets its own
        // key. Masks are built at the scaled resolution.
        MaskTextures.Sprite sprite = MaskTextures.get(
                "obsidian-glass/" + sw + "x" + sh + "/" + s, sw + 2 * spad, sh + 2 * spad,
                () -> ObsidianButtonArt.masks(sw, sh, spad));
        ObsidianButtonArt.Colors colors = ObsidianButtonArt.colors(enabled, hover, focused, primary, selected);
        float x = Ui.snap(bounds.x() - pad);
        // Enabled, focused buttons drop by one pixel.
        float y = Ui.snap(bounds.y() - pad + (focused && enabled ? 1 : 0));

        // Layer 2 (the shadow) goes first so the body, rim and details cover it. The three accent
        // layers are faded by the state's light value.
        MaskTextures.draw(graphics, sprite, 2, x, y, 0xFF000000, alpha);
        MaskTextures.draw(graphics, sprite, 0, x, y, colors.top(), alpha);
        MaskTextures.draw(graphics, sprite, 1, x, y, colors.bottom(), alpha);
        MaskTextures.draw(graphics, sprite, 3, x, y, colors.rim(), alpha);
        MaskTextures.draw(graphics, sprite, 4, x, y, ObsidianButtonArt.DETAIL, alpha);
        MaskTextures.draw(graphics, sprite, 6, x, y, ObsidianButtonArt.ACCENT, alpha * colors.light());
        MaskTextures.draw(graphics, sprite, 5, x, y, ObsidianButtonArt.ACCENT, alpha * colors.light());
        MaskTextures.draw(graphics, sprite, 7, x, y, ObsidianButtonArt.ACCENT, alpha * colors.light());
    }

    public static Rect textArea(Rect bounds) {
        // The shoulder is a quarter of the height, clamped to 3..10. A 100x20 button gives a
        // 5-pixel inset and a 90-wide area.
        int shoulder = Math.min(10, Math.max(3, bounds.h() / 4));
        return new Rect(bounds.x() + shoulder, bounds.y(), Math.max(1, bounds.w() - 2 * shoulder), bounds.h());
    }

    public static void label(GuiGraphics graphics, Rect bounds, Component text, int color) {
        SettingsControls.label(graphics, bounds, text, color);
    }

    public static void arrow(GuiGraphics graphics, Rect bounds, int side, int color) {
        // side sets the direction: 1 draws a chevron pointing right and -1 one pointing left. Its
        // half-height is min(5, 22% of the height), for example 4.4 for a 20-tall button.
        float size = Math.min(5F, bounds.h() * 0.22F);
        float x = bounds.centerX(), y = bounds.centerY();
        GuiShapes.lineAA(graphics, x - side * size * 0.5F, y - size, x + side * size * 0.5F, y, Ui.px(), color);
        GuiShapes.lineAA(graphics, x + side * size * 0.5F, y, x - side * size * 0.5F, y + size, Ui.px(), color);
    }

}
