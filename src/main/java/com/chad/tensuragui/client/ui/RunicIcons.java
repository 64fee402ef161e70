/*
 * Paints UI icons as layered vector masks. Sprite references are mapped to Symbol values, and each
 * symbol is rasterized into three alpha layers (fill, glow and stroke) at its real device pixel
 * count. MaskTextures caches the result under a key built from the symbol and that pixel count.
 * paint tints the layers with fixed navy, blue and cyan shades, while action tints all three with
 * one caller color and can merge in a hover ring. Books take their own path through BookIconArt,
 * with padding that grows with scale. The mask builders in this class return arrays in fill, glow,
 * stroke order, which the draw calls address as layers 0, 1 and 2.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Small umbrella of vector sigils painted through cached masks. */
public final class RunicIcons {
    private RunicIcons() {}

    /**
     * No sprite in this class maps to ALIGNMENT, SOUL_GRADE, HEART, TERRAIN, COMPANIONS, SWORDS,
     * MAIL, CONFIRM, REJECT, INVITE, EXIT or REMOVE, so they are drawn only when a Symbol is
     * passed directly.
     */
    public enum Symbol { STATUS, SKILLS, EVOLUTION, PRESTIGE, ALIGNMENT, SOULS, SOUL_GRADE, LOCK, TREE, MAP, BACK, CLOCK, HOURGLASS,
        SCROLL, FLAG, CREST, FUNNEL, HEART, TERRAIN, COMPANIONS, SWORDS, MAIL, CONFIRM, REJECT, INVITE, EXIT, REMOVE }

    /** Maps inherited sprite references to their runic replacements; other sprites yield null. */
    public static Symbol symbol(Sprite sprite) {
        // Comparisons are by identity, so only the exact Sprites.Icon constants match; a null
        // sprite falls through to null.
        if (sprite == Sprites.Icon.EYE) return Symbol.STATUS;
        if (sprite == Sprites.Icon.STAR) return Symbol.SKILLS;
        if (sprite == Sprites.Icon.EVOLVE) return Symbol.EVOLUTION;
        if (sprite == Sprites.Icon.CROWN) return Symbol.PRESTIGE;
        if (sprite == Sprites.Icon.AMULET) return Symbol.SOULS;
        return null;
    }

    /** Expanded registry for UI-line glyphs. */
    public static Symbol lineSymbol(Sprite sprite) {
        // The five core mappings are checked first, then the line-only ones. LOCK and UNLOCK share
        // one glyph, and the PRESTIGE sprite becomes CREST, while symbol maps CROWN to PRESTIGE.
        Symbol core = symbol(sprite);
        if (core != null) return core;
        if (sprite == Sprites.Icon.LOCK || sprite == Sprites.Icon.UNLOCK) return Symbol.LOCK;
        if (sprite == Sprites.Icon.TREE) return Symbol.TREE;
        if (sprite == Sprites.Icon.MAP) return Symbol.MAP;
        if (sprite == Sprites.Icon.BACK) return Symbol.BACK;
        if (sprite == Sprites.Icon.CLOCK) return Symbol.CLOCK;
        if (sprite == Sprites.Icon.HOURGLASS) return Symbol.HOURGLASS;
        if (sprite == Sprites.Icon.SCROLL) return Symbol.SCROLL;
        if (sprite == Sprites.Icon.FLAG) return Symbol.FLAG;
        if (sprite == Sprites.Icon.PRESTIGE) return Symbol.CREST;
        if (sprite == Sprites.Icon.FUNNEL) return Symbol.FUNNEL;
        return null;
    }
    /**
     * Returns true when something was drawn and false when the sprite has no runic form here. Only
     * symbol is consulted, not lineSymbol, so line-only sprites such as MAP return false.
     */
    public static boolean sprite(GuiGraphics graphics, Sprite sprite, int x, int y, int width, int height, float alpha) {
        if (sprite == Sprites.Icon.BOOK || sprite == Sprites.Icon.QUEST || sprite == Sprites.Icon.CODEX) {
            // Book-like sprites always draw the inactive book, sized to the smaller of width and
            // height and centered in the box.
            book(graphics, x + width / 2.0F, y + height / 2.0F, Math.min(width, height), false, alpha);
            return true;
        }
        Symbol symbol = symbol(sprite);
        if (symbol == null) return false;
        // Active styling comes from alpha: 0.9 or more selects the brighter variant, so alpha 0.5
        // draws the dim one.
        paint(graphics, symbol, x + width / 2.0F, y + height / 2.0F, Math.min(width, height), alpha >= 0.9F, alpha);
        return true;
    }

    public static void paint(GuiGraphics graphics, Symbol symbol, float centerX, float centerY, float size, boolean active, float alpha) {
        // Zero or negative sizes and near-invisible alpha return before any cache lookup or
        // rasterizing.
        if (size <= 0.0F || alpha <= 0.002F) return;
        // Converts GUI units to device pixels using the GUI scale times the pose's x scale. m00 is
        // taken as an absolute value so mirrored poses still count, the scale is floored at 0.1
        // and the pixel count at 12. For example, size 16 at GUI scale 2 with an unscaled pose
        // gives 32.
        int actualPixels = Math.max(12, Math.round(size * Math.max(0.1F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()))));
        // Four pixels of padding on each side leave room for strokes and glow; masks centers its
        // geometry at 4 + size/2 to match.
        int texture = actualPixels + 8;
        // Each distinct pixel count gets its own cache key, so the same symbol drawn at two
        // on-screen sizes is rasterized separately.
        MaskTextures.Sprite sprite = MaskTextures.get("runic-" + symbol + "-" + actualPixels, texture, texture, () -> symbolMasks(symbol, actualPixels));
        // Scales the padded texture back to GUI units so the glyph body spans size. With 32 pixels
        // and a texture of 40, size 16 draws 20 units wide, padding included.
        float draw = texture * size / actualPixels;
        float x = centerX - draw / 2.0F;
        float y = centerY - draw / 2.0F;
        // Fill is drawn first in dark navy at 0.8, then glow (layer 1), then the bright stroke
        // (layer 2). active raises the glow from 0.32 to 0.65 and lightens the stroke color.
        MaskTextures.draw(graphics, sprite, 0, x, y, draw, draw, 0xFF102C48, alpha * 0.80F);
        MaskTextures.draw(graphics, sprite, 1, x, y, draw, draw, 0xFF168BFF, alpha * (active ? 0.65F : 0.32F));
        MaskTextures.draw(graphics, sprite, 2, x, y, draw, draw, active ? 0xFFD8F6FF : 0xFF63D8FF, alpha);
    }

    /**
     * Plain style: faint fill, with no stroke merged into the fill layer.
     */
    public static float[][] symbolMasks(Symbol symbol, int size) { return masks(symbol, size, false); }

    /**
     * Action masks; when hovered, a ring is merged into the fill layer of the cached sprite.
     */
    public static float[][] actionMasks(Symbol symbol, int size, boolean hovered) {
        // Context-only masks carry a full-strength fill plus the stroke path in layer 0, so a
        // single-color draw still shows the whole shape.
        float[][] base = masks(symbol, size, true);
        if (!hovered) return base;
        int texture = size + 8;
        VectorMask.Path ring = new VectorMask.Path();
        // The ring shares the glyph's center (texture/2 equals 4 + size/2), with a radius of 0.44
        // of size, just inside the 0.5 edge of the body.
        circle(ring, texture / 2.0F, texture / 2.0F, size * 0.44F);
        VectorMask ringMask = new VectorMask(texture, texture);
        ringMask.stroke(ring, size * 0.055F, 1.0F);
        // Merges by per-pixel maximum so ring and glyph overlap without exceeding 1. This writes
        // into base's fill array, and the hovered part of the cache key keeps ringed and plain
        // versions apart.
        for (int i = 0; i < base[0].length; i++) base[0][i] = Math.max(base[0][i], ringMask.alpha()[i]);
        return base;
    }
    /**
     * Draws an action glyph in one caller-supplied color; the three layers differ only in alpha.
     */
    public static void action(GuiGraphics graphics, Symbol symbol, float centerX, float centerY, float size, int color, float alpha, boolean hovered) {
        if (size <= 0.0F || alpha < 0.003F) return;
        // Same pixel sizing as paint, but the effective scale is floored at 0.25 instead of 0.1,
        // and the alpha cutoff is below 0.003.
        int actualPixels = Math.max(12, Math.round(size * Math.max(0.25F, (float) Ui.guiScale() * Math.abs(graphics.pose().last().pose().m00()))));
        int texture = actualPixels + 8;
        // The key carries hovered because hovered masks contain the ring.
        MaskTextures.Sprite sprite = MaskTextures.get("runic-action-" + symbol + "-" + actualPixels + "-" + hovered, texture, texture,
                () -> actionMasks(symbol, actualPixels, hovered));
        float draw = texture * size / actualPixels;
        float x = centerX - draw / 2.0F;
        float y = centerY - draw / 2.0F;
        // Glow is drawn first at 0.35, then fill at full alpha, then stroke at 0.65 on top.
        MaskTextures.draw(graphics, sprite, 1, x, y, draw, draw, color, alpha * 0.35F);
        MaskTextures.draw(graphics, sprite, 0, x, y, draw, draw, color, alpha);
        MaskTextures.draw(graphics, sprite, 2, x, y, draw, draw, color, alpha * 0.65F);
    }

    /**
     * Builds the three alpha layers for one symbol. The switch appends shapes to a fill path and a
     * stroke path, which are then rasterized with different widths and strengths per layer.
     * contextOnly selects the action style used by actionMasks.
     */
    private static float[][] masks(Symbol symbol, int size, boolean contextOnly) {
        if (symbol == Symbol.SWORDS) return swordsMasks(size, contextOnly);
        int texture = size + 8;
        // Shapes are authored on a 20-unit grid, so u is one grid unit in pixels. For example,
        // size 40 gives u = 2, and an 8-unit radius becomes 16 pixels, inside the 20-pixel
        // half-size.
        float u = size / 20.0F;
        // c is the texture center: 4 pixels of padding plus half the size.
        float c = 4.0F + size / 2.0F;
        VectorMask.Path fill = new VectorMask.Path();
        VectorMask.Path stroke = new VectorMask.Path();
        // Each case may add several subpaths to fill. The stroke path holds open lines and small
        // marks that are outlined rather than filled.
        switch (symbol) {
            case STATUS -> {
                fill.moveTo(c - 8 * u, c).quadTo(c, c - 8 * u, c + 8 * u, c).quadTo(c, c + 8 * u, c - 8 * u, c).close();
                circle(stroke, c, c, 3 * u);
                stroke.diamond(c, c, 1.1F * u);
                stroke.moveTo(c, c - 7 * u).lineTo(c, c - 5.5F * u).moveTo(c, c + 5.5F * u).lineTo(c, c + 7 * u);
            }
            case SKILLS -> {
                fill.diamond(c, c, 5 * u);
                circle(fill, c, c, 7.5F * u);
                stroke.moveTo(c - 3 * u, c).lineTo(c + 3 * u, c).moveTo(c, c - 3 * u).lineTo(c, c + 3 * u);
                for (int i = 0; i < 4; i++) {
                    double a = Math.PI / 4 + i * Math.PI / 2;
                    // Four small diamonds on the 45-degree diagonals at radius 7 units.
                    stroke.diamond(c + (float) Math.cos(a) * 7 * u, c + (float) Math.sin(a) * 7 * u, 1.0F * u);
                }
            }
            case EVOLUTION -> {
                circle(fill, c, c, 8 * u);
                for (int i = 0; i < 3; i++) {
                    // Three chevrons at 4, 0 and -4 units below center, each with its apex above
                    // its ends, so they point up.
                    float y = c + (4 - i * 4) * u;
                    stroke.moveTo(c - 4 * u, y + 1.5F * u).lineTo(c, y - 1.5F * u).lineTo(c + 4 * u, y + 1.5F * u);
                }
                stroke.moveTo(c, c + 7 * u).lineTo(c, c + 5.5F * u);
            }
            case PRESTIGE -> {
                circle(fill, c, c, 7.5F * u);
                fill.diamond(c, c, 5 * u);
                stroke.diamond(c, c, 2 * u);
                for (int i = 0; i < 4; i++) {
                    double a = i * Math.PI / 2;
                    stroke.moveTo(c + (float) Math.cos(a) * 6.4F * u, c + (float) Math.sin(a) * 6.4F * u)
                            .lineTo(c + (float) Math.cos(a) * 9 * u, c + (float) Math.sin(a) * 9 * u);
                }
            }
            case ALIGNMENT -> {
                circle(fill, c, c, 6.5F * u);
                stroke.moveTo(c - 8 * u, c).lineTo(c + 8 * u, c).moveTo(c, c - 8 * u).lineTo(c, c + 8 * u);
                stroke.diamond(c - 4 * u, c, 2 * u).diamond(c + 4 * u, c, 2 * u);
            }
            case SOULS -> {
                fill.moveTo(c, c - 8 * u).cubicTo(c + 1 * u, c - 3 * u, c + 6 * u, c - 2 * u, c + 5 * u, c + 3 * u)
                        .quadTo(c + 3 * u, c + 8 * u, c, c + 7 * u).quadTo(c - 7 * u, c + 6 * u, c - 5 * u, c)
                        .quadTo(c - 2 * u, c - 4 * u, c, c - 8 * u).close();
                stroke.moveTo(c, c - 2 * u).quadTo(c + 4 * u, c + 4 * u, c, c + 5 * u).quadTo(c - 3 * u, c + 3 * u, c, c - 2 * u).close();
                stroke.moveTo(c - 7 * u, c + 6 * u).lineTo(c - 6 * u, c + 4 * u).moveTo(c + 7 * u, c + 6 * u).lineTo(c + 6 * u, c + 4 * u);
            }
            case SOUL_GRADE -> { // Three diamonds encased in a ring.
                circle(fill, c, c, 8 * u);
                stroke.diamond(c, c - 4 * u, 2.7F * u).diamond(c - 3 * u, c + 2 * u, 2.7F * u).diamond(c + 3 * u, c + 2 * u, 2.7F * u);
                stroke.moveTo(c, c + 6 * u).lineTo(c, c + 8 * u);
            }
            case LOCK -> {
                fill.moveTo(c - 5.5F * u, c - 1 * u).lineTo(c + 5.5F * u, c - 1 * u).lineTo(c + 5.5F * u, c + 7 * u)
                        .lineTo(c - 5.5F * u, c + 7 * u).close();
                stroke.moveTo(c - 3.4F * u, c - 1 * u).lineTo(c - 3.4F * u, c - 3.6F * u).quadTo(c - 3.4F * u, c - 7.4F * u, c, c - 7.4F * u)
                        .quadTo(c + 3.4F * u, c - 7.4F * u, c + 3.4F * u, c - 3.6F * u).lineTo(c + 3.4F * u, c - 1 * u);
                stroke.diamond(c, c + 3 * u, 1.5F * u);
            }
            case TREE -> {
                fill.diamond(c, c + 6 * u, 2.2F * u).diamond(c, c - 6 * u, 2.2F * u).diamond(c - 6 * u, c - 2 * u, 2.2F * u).diamond(c + 6 * u, c - 2 * u, 2.2F * u);
                stroke.moveTo(c, c + 3.8F * u).lineTo(c, c - 3.8F * u).moveTo(c, c + 1 * u).lineTo(c - 4.4F * u, c - 1.2F * u).moveTo(c, c + 1 * u).lineTo(c + 4.4F * u, c - 1.2F * u);
            }
            case MAP -> { // Compass rose inside a ring.
                circle(fill, c, c, 8 * u);
                stroke.moveTo(c, c - 6.4F * u).lineTo(c + 1.7F * u, c - 1.7F * u).lineTo(c + 6.4F * u, c)
                        .lineTo(c + 1.7F * u, c + 1.7F * u).lineTo(c, c + 6.4F * u).lineTo(c - 1.7F * u, c + 1.7F * u)
                        .lineTo(c - 6.4F * u, c).lineTo(c - 1.7F * u, c - 1.7F * u).close();
            }
            case BACK -> {
                fill.diamond(c + 4.5F * u, c, 1.4F * u);
                stroke.moveTo(c + 1 * u, c - 6.5F * u).lineTo(c - 5.5F * u, c).lineTo(c + 1 * u, c + 6.5F * u)
                        .moveTo(c - 5.5F * u, c).lineTo(c + 2.6F * u, c);
            }
            case CLOCK -> { // Open watch: ring, two hands and four tick marks.
                circle(fill, c, c, 8 * u);
                stroke.moveTo(c, c - 4.8F * u).lineTo(c, c).lineTo(c + 3.4F * u, c + 2 * u);
                for (int i = 0; i < 4; i++) {
                    double a = i * Math.PI / 2;
                    stroke.moveTo(c + (float) Math.cos(a) * 6.2F * u, c + (float) Math.sin(a) * 6.2F * u)
                            .lineTo(c + (float) Math.cos(a) * 7.4F * u, c + (float) Math.sin(a) * 7.4F * u);
                }
            }
            case HOURGLASS -> { // Slim glass between two caps.
                fill.moveTo(c - 5 * u, c - 7 * u).lineTo(c + 5 * u, c - 7 * u).lineTo(c + 0.9F * u, c)
                        .lineTo(c + 5 * u, c + 7 * u).lineTo(c - 5 * u, c + 7 * u).lineTo(c - 0.9F * u, c).close();
                stroke.moveTo(c - 6.8F * u, c - 7 * u).lineTo(c + 6.8F * u, c - 7 * u)
                        .moveTo(c - 6.8F * u, c + 7 * u).lineTo(c + 6.8F * u, c + 7 * u);
                stroke.diamond(c, c + 4.4F * u, 1.3F * u);
            }
            case SCROLL -> { // Parchment with rolled edges and three text lines.
                fill.moveTo(c - 5.5F * u, c - 6 * u).lineTo(c + 5.5F * u, c - 6 * u).lineTo(c + 5.5F * u, c + 6 * u)
                        .lineTo(c - 5.5F * u, c + 6 * u).close();
                stroke.moveTo(c - 7.4F * u, c - 6 * u).lineTo(c + 7.4F * u, c - 6 * u)
                        .moveTo(c - 7.4F * u, c + 6 * u).lineTo(c + 7.4F * u, c + 6 * u);
                stroke.moveTo(c - 3 * u, c - 2.6F * u).lineTo(c + 3 * u, c - 2.6F * u)
                        .moveTo(c - 3 * u, c).lineTo(c + 3 * u, c)
                        .moveTo(c - 3 * u, c + 2.6F * u).lineTo(c + 0.6F * u, c + 2.6F * u);
            }
            case FLAG -> { // Banner on a mast.
                fill.moveTo(c - 4.5F * u, c - 6.6F * u).lineTo(c + 6.5F * u, c - 4.6F * u)
                        .lineTo(c + 2.4F * u, c - 1.8F * u).lineTo(c + 6.5F * u, c + 1 * u)
                        .lineTo(c - 4.5F * u, c + 1 * u).close();
                stroke.moveTo(c - 4.5F * u, c - 7.6F * u).lineTo(c - 4.5F * u, c + 7.6F * u)
                        .moveTo(c - 6.6F * u, c + 7.6F * u).lineTo(c - 2.4F * u, c + 7.6F * u);
            }
            case CREST -> { // Heraldic crest used for the Prestige line icon.
                fill.moveTo(c - 7 * u, c + 4.4F * u).lineTo(c - 7 * u, c - 3.6F * u)
                        .lineTo(c - 3.3F * u, c + 0.4F * u).lineTo(c, c - 6.4F * u)
                        .lineTo(c + 3.3F * u, c + 0.4F * u).lineTo(c + 7 * u, c - 3.6F * u)
                        .lineTo(c + 7 * u, c + 4.4F * u).close();
                stroke.moveTo(c - 7 * u, c + 7 * u).lineTo(c + 7 * u, c + 7 * u);
                stroke.diamond(c, c + 1.6F * u, 1.3F * u);
            }
            case FUNNEL -> { // Tapered funnel with a narrow outlet.
                fill.moveTo(c - 7 * u, c - 6 * u).lineTo(c + 7 * u, c - 6 * u)
                        .lineTo(c + 1.6F * u, c + 0.6F * u).lineTo(c + 1.6F * u, c + 6.6F * u)
                        .lineTo(c - 1.6F * u, c + 4.6F * u).lineTo(c - 1.6F * u, c + 0.6F * u).close();
                stroke.moveTo(c - 4.4F * u, c - 3.4F * u).lineTo(c + 4.4F * u, c - 3.4F * u);
            }
            case HEART -> { // Filled heart with a narrow cleft.
                fill.moveTo(c, c + 7 * u)
                        .cubicTo(c - 12 * u, c - 1 * u, c - 7 * u, c - 11 * u, c, c - 4 * u)
                        .cubicTo(c + 7 * u, c - 11 * u, c + 12 * u, c - 1 * u, c, c + 7 * u).close();
            }
            case TERRAIN -> { // Relief prism.
                fill.moveTo(c, c - 8 * u).lineTo(c + 7 * u, c - 4 * u).lineTo(c + 7 * u, c + 4 * u)
                        .lineTo(c, c + 8 * u).lineTo(c - 7 * u, c + 4 * u).lineTo(c - 7 * u, c - 4 * u).close();
                stroke.moveTo(c - 7 * u, c - 4 * u).lineTo(c, c).lineTo(c + 7 * u, c - 4 * u)
                        .moveTo(c, c).lineTo(c, c + 8 * u).moveTo(c - 3 * u, c - 6 * u).lineTo(c + 4 * u, c - 2 * u);
            }
            case COMPANIONS -> { // Cohort: three heads above one shoulder plane.
                circle(fill, c, c - 4 * u, 2.5F * u);
                circle(fill, c - 6 * u, c - 2 * u, 1.8F * u);
                circle(fill, c + 6 * u, c - 2 * u, 1.8F * u);
                fill.moveTo(c - 4 * u, c + 7 * u).lineTo(c - 4 * u, c + 3 * u).quadTo(c, c - 1 * u, c + 4 * u, c + 3 * u)
                        .lineTo(c + 4 * u, c + 7 * u).close();
                stroke.moveTo(c - 5.5F * u, c + 2 * u).quadTo(c - 10 * u, c + 2 * u, c - 9 * u, c + 6 * u).lineTo(c - 6 * u, c + 6 * u)
                        .moveTo(c + 5.5F * u, c + 2 * u).quadTo(c + 10 * u, c + 2 * u, c + 9 * u, c + 6 * u).lineTo(c + 6 * u, c + 6 * u);
            }
            case SWORDS -> {}
            case MAIL -> { // Open envelope.
                fill.moveTo(c - 8 * u, c - 5 * u).lineTo(c + 8 * u, c - 5 * u).lineTo(c + 8 * u, c + 6 * u).lineTo(c - 8 * u, c + 6 * u).close();
                stroke.moveTo(c - 8 * u, c - 5 * u).lineTo(c, c + 1 * u).lineTo(c + 8 * u, c - 5 * u)
                        .moveTo(c - 8 * u, c + 6 * u).lineTo(c - 3 * u, c).moveTo(c + 8 * u, c + 6 * u).lineTo(c + 3 * u, c);
            }
            // CONFIRM and REJECT add only stroke lines and leave fill empty. Their shape therefore
            // comes from the stroke layers and, in action style, from a wider stroke in the fill
            // layer.
            case CONFIRM -> stroke.moveTo(c - 7 * u, c).lineTo(c - 2 * u, c + 5 * u).lineTo(c + 7 * u, c - 6 * u);
            case REJECT -> stroke.moveTo(c - 6 * u, c - 6 * u).lineTo(c + 6 * u, c + 6 * u).moveTo(c + 6 * u, c - 6 * u).lineTo(c - 6 * u, c + 6 * u);
            case INVITE -> { // Single recipient with a plus.
                circle(fill, c - 3 * u, c - 4 * u, 2.8F * u);
                fill.moveTo(c - 9 * u, c + 7 * u).lineTo(c - 9 * u, c + 4 * u).quadTo(c - 3 * u, c - 1 * u, c + 2 * u, c + 4 * u)
                        .lineTo(c + 2 * u, c + 7 * u).close();
                stroke.moveTo(c + 6 * u, c - 5 * u).lineTo(c + 6 * u, c + 3 * u).moveTo(c + 2 * u, c - 1 * u).lineTo(c + 10 * u, c - 1 * u);
            }
            case EXIT -> { // Open door with an outward arrow.
                fill.moveTo(c - 7 * u, c - 8 * u).lineTo(c + 1 * u, c - 8 * u).lineTo(c + 1 * u, c - 6 * u)
                        .lineTo(c - 5 * u, c - 6 * u).lineTo(c - 5 * u, c + 6 * u).lineTo(c + 1 * u, c + 6 * u)
                        .lineTo(c + 1 * u, c + 8 * u).lineTo(c - 7 * u, c + 8 * u).close();
                fill.moveTo(c - 4 * u, c - 6 * u).lineTo(c, c - 4 * u)
                        .lineTo(c, c + 6 * u).lineTo(c - 4 * u, c + 8 * u).close();
                stroke.moveTo(c + 3 * u, c).lineTo(c + 9 * u, c)
                        .lineTo(c + 6 * u, c - 3 * u).moveTo(c + 9 * u, c).lineTo(c + 6 * u, c + 3 * u);
            }
            case REMOVE -> {
                circle(fill, c, c, 7.5F * u);
                stroke.moveTo(c - 4 * u, c).lineTo(c + 4 * u, c);
            }
        }
        // Plain symbols keep a faint fill; the outline and glow layers carry the shape.
        VectorMask fillMask = new VectorMask(texture, texture);
        // Action style fills at full strength; plain style at 0.55.
        fillMask.fill(fill, contextOnly ? 1.0F : 0.55F);
        if (contextOnly) {
            // The checkmark and cross get 2.6 units because they have no fill path to carry
            // weight; every other symbol uses 1.35.
            float fillWidth = (symbol == Symbol.CONFIRM || symbol == Symbol.REJECT ? 2.6F : 1.35F) * u;
            fillMask.stroke(stroke, fillWidth, 1.0F);
            // Outlining the fill path at 0.7 units thickens its edge in the fill layer.
            fillMask.stroke(fill, 0.7F * u, 1.0F);
        }
        if (contextOnly && symbol == Symbol.MAIL) {
            // Cut the envelope's flap lines out of the fill so they read as gaps.
            VectorMask flapAperture = new VectorMask(texture, texture);
            // Subtracting per pixel and clamping at 0 cuts 0.9-unit gaps into the fill. For
            // example, a fill pixel at 1.0 under full aperture coverage drops to 0.
            flapAperture.stroke(stroke, 0.9F * u, 1.0F);
            for (int i = 0; i < fillMask.alpha().length; i++) {
                fillMask.alpha()[i] = Math.max(0.0F, fillMask.alpha()[i] - flapAperture.alpha()[i]);
            }
        }
        VectorMask strokeMask = new VectorMask(texture, texture);
        // These outline widths (0.80 and 0.75) are not multiplied by u, unlike the fill-layer
        // widths, so they do not grow with size.
        strokeMask.stroke(fill, 0.80F, 1.0F);
        // In action style, MAIL leaves its flap lines out of the stroke layer so they stay gaps
        // instead of bright lines.
        if (!contextOnly || symbol != Symbol.MAIL) strokeMask.stroke(stroke, 0.75F, 0.95F);
        VectorMask glowMask = new VectorMask(texture, texture);
        // Glow from the fill path is stronger (0.38) than glow from the stroke path (0.25).
        glowMask.glow(fill, 1.10F, 0.38F);
        glowMask.glow(stroke, 0.90F, 0.25F);
        // The fill, glow, stroke order matches layer indices 0, 1 and 2 in the draw calls.
        return new float[][] { fillMask.alpha(), glowMask.alpha(), strokeMask.alpha() };
    }
    /**
     * Rotates a unit-space path by 45 degrees (clockwise on screen for direction 1,
     * counterclockwise for -1), scales it by u and moves it to center. Each segment is emitted as
     * its own moveTo/lineTo pair. For example, the blade tip (0, -9) with direction 1 maps to
     * about center + 6.36u, center - 6.36u, toward the upper right.
     */
    private static VectorMask.Path swordPath(VectorMask.Path unit, float center, float u, int direction) {
        VectorMask.Path out = new VectorMask.Path();
        // 0.70710677 is the sine and cosine of 45 degrees; direction flips the sign of the sine.
        float s = 0.70710677F * direction;
        float c = 0.70710677F;
        unit.segments((x0, y0, x1, y1) -> out.moveTo(center + (x0 * c - y0 * s) * u, center + (x0 * s + y0 * c) * u)
                .lineTo(center + (x1 * c - y1 * s) * u, center + (x1 * s + y1 * c) * u));
        return out;
    }

    /**
     * Draws two crossed swords, one per direction, into the same three masks so their layers
     * accumulate. Here all stroke widths scale with u.
     */
    private static float[][] swordsMasks(int size, boolean contextOnly) {
        int texture = size + 8;
        float u = size / 20.0F;
        float c = texture / 2.0F;
        VectorMask fillMask = new VectorMask(texture, texture);
        VectorMask strokeMask = new VectorMask(texture, texture);
        VectorMask glowMask = new VectorMask(texture, texture);
        for (int direction : new int[] { -1, 1 }) {
            // Blade outline in sword-local units: 2.3 wide, tip at -9 and base at 2.7.
            VectorMask.Path blade = new VectorMask.Path().moveTo(-1.15F, 2.7F).lineTo(-1.15F, -5.8F)
                    .lineTo(0, -9).lineTo(1.15F, -5.8F).lineTo(1.15F, 2.7F).close();
            // Crossguard at 3.25, grip running down to 7.8, and a short pommel bar.
            VectorMask.Path mark = new VectorMask.Path().moveTo(-3, 3.25F).lineTo(3, 3.25F)
                    .moveTo(0, 3.25F).lineTo(0, 7.8F).moveTo(-.9F, 7.8F).lineTo(.9F, 7.8F);
            blade = swordPath(blade, c, u, direction);
            mark = swordPath(mark, c, u, direction);
            // Blade fill follows the same 1.0 versus 0.55 rule as masks. The hilt goes into the
            // fill layer as a 1.15-unit stroke in both styles.
            fillMask.fill(blade, contextOnly ? 1.0F : 0.55F);
            fillMask.stroke(mark, 1.15F * u, 1.0F);
            strokeMask.stroke(blade, 0.55F * u, 1.0F);
            strokeMask.stroke(mark, 0.8F * u, 1.0F);
            glowMask.glow(blade, 1.1F, 0.30F);
            glowMask.glow(mark, 0.9F, 0.20F);
        }
        return new float[][] { fillMask.alpha(), glowMask.alpha(), strokeMask.alpha() };
    }

    /**
     * Appends a closed 48-sided polygon with an angle step of pi/24. It starts at angle 0, and i =
     * 48 lands back on the start point. Several circles can share one path as separate subpaths.
     */
    private static void circle(VectorMask.Path path, float cx, float cy, float radius) {
        path.moveTo(cx + radius, cy);
        for (int i = 1; i <= 48; i++) {
            double a = i * Math.PI / 24;
            path.lineTo(cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius);
        }
        path.close();
    }

    /** Open book drawn for the Book, Quest and Codex sprites. */
    public static void book(GuiGraphics graphics, float centerX, float centerY, float size, boolean active) {
        // Overload that draws at full opacity.
        book(graphics, centerX, centerY, size, active, 1.0F);
    }

    /**
     * Like paint, but the padding scales too: pad = max(2, round(4 times scale)) per side. Size 16
     * at scale 2 gives 32 pixels, pad 8, texture 48 and a draw size of 24. The key includes pad
     * because the masks depend on it.
     */
    public static void book(GuiGraphics graphics, float centerX, float centerY, float size, boolean active, float alpha) {
        if (size <= 0.0F || alpha < 0.003F) return;
        float scaleX = Math.abs(graphics.pose().last().pose().m00());
        float actualScale = Math.max(0.1F, (float) Ui.guiScale() * scaleX);
        int actualPixels = Math.max(12, Math.round(size * actualScale));
        // At scale 0.25, 4 times the scale rounds to 1, so the floor of 2 applies.
        int pad = Math.max(2, Math.round(4.0F * actualScale));
        int texture = actualPixels + pad * 2;
        MaskTextures.Sprite sprite = MaskTextures.get("runic-book-v2-" + actualPixels + "-" + pad, texture, texture,
                () -> BookIconArt.masks(actualPixels, pad));
        float draw = texture * size / actualPixels;
        float x = centerX - draw / 2.0F, y = centerY - draw / 2.0F;
        // Layer strengths are a bit higher than paint's: fill at 0.95, and glow at 0.75 when
        // active or 0.35 otherwise.
        MaskTextures.draw(graphics, sprite, 0, x, y, draw, draw, 0xFF102C48, alpha * 0.95F);
        MaskTextures.draw(graphics, sprite, 1, x, y, draw, draw, 0xFF168BFF, alpha * (active ? 0.75F : 0.35F));
        MaskTextures.draw(graphics, sprite, 2, x, y, draw, draw, active ? 0xFFD8F6FF : 0xFF63D8FF, alpha);
    }

    /** Book masks with a padding of four pixels per scale unit. */
    public static float[][] bookMasks(int size, int scale) { return BookIconArt.masks(size, 4 * scale); }
}
