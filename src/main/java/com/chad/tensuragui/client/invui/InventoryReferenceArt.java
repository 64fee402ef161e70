/*
 * Paints the decorative layers of the inventory workspace from the positions in a passed layout:
 * hero rectangle, model band, orbit, content area, slot coordinates and reference scale. Most
 * methods branch on the layout's style, and several draw nothing for styles they do not handle. No
 * state is kept between calls. Slot sockets go to the refined style when the layout has a cell for
 * the slot, and otherwise get a round or a square socket. ribbonMasks builds the four alpha masks
 * of a curved band, which ribbon caches as a texture and paints in layers.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.invui.layout.AstralUi;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssSeal;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.VectorMask;

import net.minecraft.client.gui.GuiGraphics;

/** Decorative art of the workspace styles: stage, ornaments, rails and slot sockets. */
public final class InventoryReferenceArt {
    private InventoryReferenceArt() {}

    /**
     * Backdrop around the player model: plate, sigil, seal and style accents.
     */
    public static void stage(GuiGraphics g, InventoryWorkspaceLayout layout) {
        // Armory puts a plate behind the hero that reaches 27 px past the model's bottom. Ten
        // ticks run down its right edge, and the ticks at 0, 3, 6 and 9 are longer.
        if (layout.style == InvUiStyle.ARMORY) {
            Rect hero = layout.hero;
            InventoryChrome.plate(g, new Rect(hero.x() - 7, hero.y() - 9, hero.w() + 14,
                            layout.modelY1 - hero.y() + 27), 0.92f, false);
            for (int i = 0; i < 10; i++) {
                Draw.hline(g, hero.right() - 4,
                        layout.modelY0 + i * (layout.modelY1 - layout.modelY0) / 10f,
                        i % 3 == 0 ? 7f : 3f, 0.5f, Palette.alpha(0xFF1C6E8C, 0.5f));
            }
        }
        float cx = layout.hero.centerX(), cy = (layout.modelY0 + layout.modelY1) / 2f;
        // Example: a hero width of 200 and a model band of 100 give min(80, 58) = 58.
        float radius = Math.min(layout.hero.w() / 2f - 20f, (layout.modelY1 - layout.modelY0) * 0.58f);
        // The slash style gets no sigil. The astral map also gets a disc 7 px wider than the sigil
        // behind it.
        if (layout.style != InvUiStyle.SLASH) {
            // sigil behind the model, on a disc for the astral map style
            if (layout.style == InvUiStyle.ASTRAL_MAP) AstralUi.disc(g, cx, cy, radius + 7f, 0.88f);
            InventoryWorkspaceSkin.sigil(g, cx, cy, radius, 0.78f);
        }
        // The seal sits just under the model. Its width is capped at 132 px times the reference
        // scale.
        AbyssSeal.paint(g, cx, layout.modelY1 + 3,
                Math.min(layout.hero.w() * 0.47f, 132f * layout.referenceScale), 16f * layout.referenceScale,
                0.34f, true);
        // Catalogue adds a short stroke with a diamond 23 px above the model's top.
        if (layout.style == InvUiStyle.CATALOGUE) {
            Draw.vline(g, cx, layout.modelY0 - 23, 18f, 0.6f, Palette.alpha(0xFF1C6E8C, 0.7f));
            InventoryWorkspaceSkin.diamond(g, cx, layout.modelY0 - 23, 2f, 0xFF63D8FF);
        }
    }

    /** Engravings without a click contract. */
    public static void ornament(GuiGraphics g, InventoryWorkspaceLayout layout) {
        if (layout.style == InvUiStyle.CATALOGUE) {
            // The rail sits 17 px left of the content. Its four diamonds are spaced evenly from
            // the top to 8 px above the bottom.
            float railX = layout.content.x() - 17;
            Draw.vline(g, railX, layout.content.y() - 4, layout.content.h() - 5, 0.65f,
                    Palette.alpha(0xFF1C6E8C, 0.75f));
            for (int i = 0; i < 4; i++) {
                InventoryWorkspaceSkin.diamond(g, railX, layout.content.y()
                        + i * (layout.content.h() - 8) / 3f, 1.8f, 0xFF63D8FF);
            }
        } else if (layout.style == InvUiStyle.ORB_FAN) {
            InventoryWorkspaceSkin.sigil(g, layout.orbit.x(), layout.orbit.y(), 39f * layout.referenceScale, 0.85f);
        }
    }

    /** Leader lines from the equipment cells to the player model (armory style only). */
    public static void equipment(GuiGraphics g, InventoryWorkspaceLayout layout) {
        // Only the armory style gets leader lines.
        if (layout.style != InvUiStyle.ARMORY) return;
        // Shifts the endpoint by the offset between the player and equipment parts, so the lines
        // follow the model when the two parts move apart.
        float heroDx = layout.parts.ox(LayoutParts.Part.PLAYER) - layout.parts.ox(LayoutParts.Part.EQUIPMENT);
        for (int i = 0; i < 5; i++) {
            // Positions 0 to 3 map to slots 5 to 8, and position 4 maps to slot 45.
            int slot = i == 4 ? 45 : 5 + i;
            float x0 = layout.sx[slot] + 8 + layout.slotSize(slot) / 2f + 3f;
            float y0 = layout.sy[slot] + 8;
            float x1 = layout.hero.x() + 9 + heroDx;
            // Each leader runs level to a midpoint, then slants to the hero, dropping 5 px.
            float elbowX = (x0 + x1) / 2f;
            Draw.line(g, x0, y0, elbowX, y0, 0.65f, Palette.alpha(0xFF1C6E8C, 0.6f));
            Draw.line(g, elbowX, y0, x1, y0 + 5f, 0.65f, Palette.alpha(0xFF1C6E8C, 0.5f));
        }
    }

    /**
     * Style-specific structure around the pack slots; purely decorative.
     */
    public static void pack(GuiGraphics g, InventoryWorkspaceLayout layout) {
        if (layout.style == InvUiStyle.ORB_FAN) {
            float s = layout.referenceScale;
            float cx = layout.orbit.x(), cy = layout.orbit.y();
            for (int bundle = 0; bundle < 3; bundle++) {
                // Three arc bands at 317, 277 and 237 px times the scale, each 34 px thick, span
                // 27° to 85°. Each band gets a thin inner and outer edge in different colours.
                float baseRadius = (317 - bundle * 40) * s;
                Draw.arc(g, cx, cy, baseRadius - 17f * s,
                        baseRadius + 17f * s, Math.toRadians(27), Math.toRadians(85),
                        Palette.alpha(0xFF102C48, 0.45f));
                Draw.arc(g, cx, cy, baseRadius - 17f * s,
                        baseRadius - 16.5f * s, Math.toRadians(27), Math.toRadians(85),
                        Palette.alpha(0xFF1C6E8C, 0.6f));
                Draw.arc(g, cx, cy, baseRadius + 16.5f * s,
                        baseRadius + 17f * s, Math.toRadians(27), Math.toRadians(85),
                        Palette.alpha(0xFF63D8FF, 0.45f));
            }
        } else if (layout.style == InvUiStyle.ASTRAL_MAP) {
            Rect orbit = layout.orbit;
            AstralUi.disc(g, orbit.centerX(), orbit.centerY(), orbit.w() / 2f, 0.96f);
            // Concentric rings at 68 %, 86 % and 97 % of the orbit's radius, each 0.3 px thick.
            for (float ring : new float[]{0.68f, 0.86f, 0.97f}) {
                Draw.ring(g, orbit.centerX(), orbit.centerY(), orbit.w() * ring / 2f - 0.3f,
                        orbit.w() * ring / 2f, Palette.alpha(0xFF1C6E8C, 0.32f));
            }
            // Eight diamonds on the rim, 45° apart, starting straight above the centre.
            for (int i = 0; i < 8; i++) {
                double direction = i * Math.PI / 4;
                float radius = orbit.w() / 2f;
                InventoryWorkspaceSkin.diamond(g, orbit.centerX() + (float) Math.sin(direction) * radius,
                        orbit.centerY() - (float) Math.cos(direction) * radius, 2f, 0xFF63D8FF);
            }
        } else if (layout.style == InvUiStyle.CATALOGUE) {
            // Rows 2, 5 and 8 give slots 15, 24 and 33. Each line runs from 9 px left of that slot
            // to 25 px past the slot two columns on.
            for (int row = 2; row < 9; row += 3) {
                int index = 9 + row * 3;
                Draw.hline(g, layout.sx[index] - 9, layout.sy[index] + 23,
                        layout.sx[index + 2] - layout.sx[index] + 34, 0.5f,
                        Palette.alpha(0xFF1C6E8C, 0.5f));
            }
        }
    }

    public static void socket(GuiGraphics g, InventoryWorkspaceLayout layout, int slot,
                              float cx, float cy, boolean live, boolean armed) {
        // Draws a socket that is not receding.
        socket(g, layout, slot, cx, cy, live, armed, false);
    }

    public static void socket(GuiGraphics g, InventoryWorkspaceLayout layout, int slot,
                              float cx, float cy, boolean live, boolean armed, boolean receding) {
        // Slots with a refined cell are drawn by the refined style and skip the fallback below.
        if (layout.cells[slot] != null) {
            RefinedStyle.socketAt(g, layout, slot, cx, cy, live, armed, receding);
            return;
        }
        int size = layout.slotSize(slot);
        // Round sockets for the astral map and the magic circle, passing 6 for the magic circle
        // and 48 for the astral map. Other styles get a square socket centred on the point.
        if (layout.style == InvUiStyle.ASTRAL_MAP || layout.style == InvUiStyle.MAGIC_CIRCLE) {
            InventoryChrome.orbitSocket(g, cx, cy, size / 2f,
                    layout.style == InvUiStyle.MAGIC_CIRCLE ? 6 : 48, armed, live, false);
        } else {
            InventoryChrome.socket(g, cx - size / 2f, cy - size / 2f, size, live, armed);
        }
    }

    private static void ribbon(GuiGraphics g, float cx, float cy, float radius,
                               double angle, int size, boolean live) {
        int pixelSize = MaskTextures.scale();
        // Texture side in device pixels. Example: size 16 and pixel scale 2 give (25.6 + 12) × 2 =
        // 75.2, so 75.
        int textureSize = Math.round((size * 1.6f + 12f) * pixelSize);
        // The cache key holds the texture size, radius and angle, so each distinct ribbon builds
        // its masks once.
        MaskTextures.Sprite sprite = MaskTextures.get("inventory/refined_ribbon/" + textureSize
                        + "/" + radius + "/" + angle, textureSize, textureSize,
                () -> ribbonMasks(textureSize, pixelSize, radius, angle, size));
        // Divides by the pixel scale to turn the texture's half-size back into GUI units, so the
        // texture centres on (cx, cy).
        float drawX = cx - textureSize / (2f * pixelSize),
                drawY = cy - textureSize / (2f * pixelSize);
        // Layers follow ribbonMasks' order: 0 is the fill, 1 the shade, 2 the edge and 3 the glow.
        // The glow is drawn only when live, and a live ribbon also gets a stronger shade and a
        // brighter edge.
        MaskTextures.draw(g, sprite, 0, drawX, drawY, 0xFF020A18, 1f);
        MaskTextures.draw(g, sprite, 1, drawX, drawY, 0xFF102C48, live ? 0.70f : 0.35f);
        if (live) MaskTextures.draw(g, sprite, 3, drawX, drawY, 0xFF168BFF, 0.85f);
        MaskTextures.draw(g, sprite, 2, drawX, drawY, live ? 0xFFD8F6FF : 0xFF1C6E8C,
                live ? 1f : 0.85f);
    }

    /** Ribbon masks in pixels, oriented by {@code angle}: fill, shade, edge, glow. */
    public static float[][] ribbonMasks(int textureSize, int pixelSize, float radius,
                                        double angle, int size) {
        float center = textureSize / 2f;
        float dist = radius * pixelSize;
        float halfWidth = size * pixelSize / 2f;
        // centre of the arcs, placed so the ribbon passes through the texture centre
        float ax = center - (float) Math.sin(angle) * dist;
        float ay = center + (float) Math.cos(angle) * dist;
        var shape = new VectorMask.Path();
        // The band spans 3.05° on either side of the angle.
        double start = angle - Math.toRadians(3.05);
        double end = angle + Math.toRadians(3.05);
        // outer arc at dist + halfWidth, then back along the inner arc at dist - halfWidth
        for (int side = 0; side < 2; side++) {
            // 13 points per side make the outline 26 points in all.
            int steps = 12;
            for (int i = 0; i <= steps; i++) {
                double a = side == 0 ? start + (end - start) * i / (double) steps
                        : end - (end - start) * i / (double) steps;
                float r = dist + (side == 0 ? halfWidth : -halfWidth);
                float x = ax + (float) Math.sin(a) * r, y = ay - (float) Math.cos(a) * r;
                // Only the very first point starts the path, and the inner arc continues from the
                // outer one.
                if (side == 0 && i == 0) shape.moveTo(x, y);
                else shape.lineTo(x, y);
            }
        }
        shape.close();
        var body = new VectorMask(textureSize, textureSize);
        var edge = new VectorMask(textureSize, textureSize);
        var glow = new VectorMask(textureSize, textureSize);
        body.fill(shape, 1f);
        edge.stroke(shape, 0.6f * pixelSize, 1f);
        glow.glow(shape, 1.7f * pixelSize, 0.30f);
        // shade: the fill fading out toward the bottom of the texture
        var shade = body.alpha().clone();
        for (int y = 0; y < textureSize; y++) for (int x = 0; x < textureSize; x++) {
            shade[y * textureSize + x] *= 1f - (float) y / textureSize;
        }
        return new float[][]{body.alpha(), shade, edge.alpha(), glow.alpha()};
    }
}
