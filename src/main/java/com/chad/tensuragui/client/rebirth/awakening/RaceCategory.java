package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.VectorMask;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Macro category of a race, used to give each awakening a distinct identity and
 * procedural sigil. Derived from the race's {@link RebirthFamily}; anything not
 * mapped explicitly resolves to {@link #MAJIN}.
 */
@SuppressWarnings("StringConcatenationMissingWhitespace")
public enum RaceCategory {
    /** Humanoid starters: human, elf, dwarf, giant, tome. */
    MORTAL,
    /** Every family not mapped to another category. */
    MAJIN,
    /** Beasts, animal-like and insectoid families. */
    BEAST,
    /** Ethereal, divine and conceptual bodies: spirits, demons, gods. */
    SPIRIT,
    /** The risen, the drained, the bound dead. */
    UNDEAD,
    /** Dragonoids, wyrms and their blood. */
    DRAGON;

    /** Side length, in logical pixels, of the cached vector sigil texture. */
    private static final int ART = 64;

    /**
     * Lower-cased with the root locale so translation keys and cache keys stay stable regardless
     * of the user's default locale.
     */
    public final String key = name().toLowerCase(Locale.ROOT);

    public Component title() { return RunicSkin.tr("category." + key); }

    /** Lore line shown under the awakening ceremony for this category. */
    public Component lore() { return RunicSkin.tr("category." + key + ".lore"); }

    /** Distinct affinity flavor text for the affected-stats panel. */
    public String affinity() {
        return switch (this) {
            case MORTAL -> "Adaptability • Martial Arts • Spirit Arts";
            case MAJIN -> "Magicule Density • Mutation • Sovereign Mana";
            case BEAST -> "Instinct • Kinetic Force • Primal Senses";
            case SPIRIT -> "Elemental Mastery • Intangibility • Astral Purity";
            case UNDEAD -> "Deathless Flesh • Soul Manipulation • Dark Magic";
            case DRAGON -> "True Dragon Blood • Apex Authority • Cataclysmic Mana";
        };
    }

    /** Infers the category from a race's family. */
    public static RaceCategory of(final RaceFacts facts) {
        // A null race falls back to MAJIN, the same as an unmapped family.
        return facts == null ? MAJIN : of(facts.family());
    }

    /** Maps a classified family (not a single id) to its awakening category. */
    public static RaceCategory of(final RebirthFamily family) {
        if (family == null) {
            return MAJIN;
        }
        // Any family not listed here, including ones added later, lands in MAJIN through the
        // default branch.
        return switch (family) {
            case HUMAN, ELF, DWARF, GIANT, TOME -> MORTAL;
            case DEMON, ANGEL, SPIRIT, DJINN, GODDESS, STAR -> SPIRIT;
            case BEAST, FOX, APE, HARPY, FIN, INSECT, SPIDER, WORM, CHIMERA -> BEAST;
            case UNDEAD, VAMPIRE, GHOST, BLOOD -> UNDEAD;
            case DRAGONOID, WYRM -> DRAGON;
            default -> MAJIN;
        };
    }

    /**
     * Draws this category's cached vector sigil: a procedural rings+rune glyph
     * built from strokes and curves. The mask is built once per category and
     * resolution and reused every frame.
     *
     * @param cx      horizontal centre
     * @param cy      vertical centre
     * @param size    on-screen radius of the outer ring in GUI pixels
     * @param glow    outer glow colour
     * @param core    inner stroke colour
     * @param alpha   overall opacity
     */
    public void sigil(GuiGraphics g, float cx, float cy, float size, int glow, int core, float alpha) {
        // Skips invisible or sub-pixel draws before touching the texture cache, so fading sigils
        // cost nothing.
        if (alpha <= 0.004F || size <= 0.5F) {
            return;
        }
        final int supersample = MaskTextures.scale();
        // The mask is rasterised at the supersampled size, so a scale of 2 gives a 128 by 128
        // texture.
        final int art = ART * supersample;
        // The cache key includes both the category and the resolution, so each pair is built once
        // and a change of scale builds a new texture.
        final MaskTextures.Sprite sprite = MaskTextures.get("awakening-sigil-" + key + "-" + art, art, art, () -> {
            final VectorMask stroke = new VectorMask(art, art);
            final VectorMask bloom = new VectorMask(art, art);
            final float mid = art / 2f;
            final float ring = art * 0.46f;
            // The stroke width never drops below one texture pixel, even when the supersample is
            // 1.
            final float width = Math.max(1f, 0.75f * supersample);
            // Outer + inner rings.
            final VectorMask.Path outer = circle(new VectorMask.Path(), mid, mid, ring);
            stroke.stroke(outer, width, 0.9f);
            // The glow goes into a separate mask so its colour can be tinted independently of the
            // crisp strokes.
            bloom.glow(outer, 2.2f * supersample, 0.3f);
            stroke.stroke(circle(new VectorMask.Path(), mid, mid, ring * 0.9f), Math.max(0.8f, 0.45f * supersample), 0.55f);
            // Four diagonal nodes just inside the outer ring.
            for (int n = 0; n < 4; n++) {
                // Starts at 45 degrees and steps 90, placing the nodes on the diagonals.
                final double angle = Math.PI / 4 + n * Math.PI / 2;
                final float nx = mid + (float) Math.cos(angle) * ring * 0.95f;
                final float ny = mid + (float) Math.sin(angle) * ring * 0.95f;
                stroke.fill(new VectorMask.Path().diamond(nx, ny, 1.9f * supersample), 1.0f);
            }
            // Category rune lives inside the rings, drawn as clean vector diagram.
            final VectorMask.Path rune = new VectorMask.Path();
            // The rune spans 0.86 of the ring radius, which keeps every figure inside the inner
            // ring at 0.9.
            final float r = ring * 0.86f;
            switch (RaceCategory.this) {
                case MORTAL -> { // a person silhouette: head, body, arms, legs.
                    circle(rune, mid, mid - r * 0.5f, r * 0.15f);
                    rune.moveTo(mid, mid - r * 0.33f).lineTo(mid, mid + r * 0.26f);
                    rune.moveTo(mid - r * 0.46f, mid - r * 0.36f).lineTo(mid, mid - r * 0.06f).lineTo(mid + r * 0.46f, mid - r * 0.36f);
                    rune.moveTo(mid - r * 0.32f, mid + r * 0.66f).lineTo(mid, mid + r * 0.26f).lineTo(mid + r * 0.32f, mid + r * 0.66f);
                }
                case MAJIN -> { // amorphous core with sovereign horns.
                    rune.diamond(mid, mid + r * 0.1f, r * 0.4f);
                    rune.diamond(mid, mid + r * 0.1f, r * 0.15f);
                    // Horns drawn as clean bezier sweeps (see VectorMask.Path#quadTo).
                    rune.moveTo(mid - r * 0.3f, mid - r * 0.22f).quadTo(mid - r * 0.66f, mid - r * 0.34f, mid - r * 0.5f, mid - r * 0.74f);
                    rune.moveTo(mid + r * 0.3f, mid - r * 0.22f).quadTo(mid + r * 0.66f, mid - r * 0.34f, mid + r * 0.5f, mid - r * 0.74f);
                    rune.moveTo(mid, mid + r * 0.5f).lineTo(mid, mid + r * 0.74f);
                }
                case BEAST -> { // three claw slashes.
                    for (int slash = -1; slash <= 1; slash++) {
                        final float off = slash * r * 0.34f;
                        rune.moveTo(mid + off + r * 0.2f, mid - r * 0.66f)
                                .quadTo(mid + off - r * 0.16f, mid - r * 0.06f, mid + off - r * 0.22f, mid + r * 0.68f);
                    }
                }
                case SPIRIT -> { // two interlocked rotated triangles + core circle.
                    for (int tri = 0; tri < 2; tri++) {
                        // v runs to 3 inclusive so the fourth vertex repeats the first and closes
                        // each triangle.
                        for (int v = 0; v <= 3; v++) {
                            // The second triangle is offset by pi, so it points down while the
                            // first points up.
                            final double a = -Math.PI / 2 + tri * Math.PI + v * Math.PI * 2 / 3;
                            final float tx = mid + (float) Math.cos(a) * r * 0.7f;
                            final float ty = mid + (float) Math.sin(a) * r * 0.7f;
                            if (v == 0) {
                                rune.moveTo(tx, ty);
                            } else {
                                rune.lineTo(tx, ty);
                            }
                        }
                    }
                    circle(rune, mid, mid, r * 0.17f);
                }
                case UNDEAD -> { // a crescent with a diamond beside it.
                    rune.moveTo(mid + r * 0.14f, mid - r * 0.70f)
                            .cubicTo(mid - r * 0.78f, mid - r * 0.62f, mid - r * 0.78f, mid + r * 0.62f, mid + r * 0.14f, mid + r * 0.70f)
                            .cubicTo(mid - r * 0.30f, mid + r * 0.36f, mid - r * 0.30f, mid - r * 0.36f, mid + r * 0.14f, mid - r * 0.70f);
                    rune.diamond(mid + r * 0.36f, mid, r * 0.15f);
                }
                case DRAGON -> { // lens-shaped eye with a slit pupil and two horns.
                    // Outer lens as two symmetric quadratic curves.
                    rune.moveTo(mid - r * 0.72f, mid + r * 0.08f)
                            .quadTo(mid, mid - r * 0.52f, mid + r * 0.72f, mid + r * 0.08f)
                            .quadTo(mid, mid + r * 0.62f, mid - r * 0.72f, mid + r * 0.08f);
                    // Central diamond pupil.
                    rune.moveTo(mid, mid - r * 0.20f).lineTo(mid + r * 0.09f, mid + r * 0.06f).lineTo(mid, mid + r * 0.32f).lineTo(mid - r * 0.09f, mid + r * 0.06f).close();
                    rune.moveTo(mid - r * 0.62f, mid - r * 0.34f).lineTo(mid - r * 0.16f, mid - r * 0.62f);
                    rune.moveTo(mid + r * 0.62f, mid - r * 0.34f).lineTo(mid + r * 0.16f, mid - r * 0.62f);
                }
                // Unreachable while every constant has a case; it leaves the rune empty rather
                // than failing.
                default -> {
                }
            }
            stroke.stroke(rune, Math.max(1.2f, 1.15f * supersample), 1.0f);
            bloom.glow(rune, 2.6f * supersample, 0.42f);
            // Index 0 is the glow layer and index 1 is the stroke layer, matching the two draw
            // calls below.
            return new float[][]{bloom.alpha(), stroke.alpha()};
        });

        // 29.44 is the outer ring radius in logical texture units (64 * 0.46).
        final float scale = size / 29.44f;
        // The pose is popped in finally so an exception while drawing cannot leave the matrix
        // stack unbalanced.
        g.pose().pushPose();
        try {
            g.pose().translate(cx, cy, 0);
            g.pose().scale(scale, scale, 1);
            // Drawn at minus half of ART so the sprite's centre sits on the translated origin,
            // with the glow slightly dimmer.
            MaskTextures.draw(g, sprite, 0, -ART / 2f, -ART / 2f, glow, alpha * 0.9f);
            MaskTextures.draw(g, sprite, 1, -ART / 2f, -ART / 2f, core, alpha);
        } finally {
            g.pose().popPose();
        }
    }

    /** Appends a regular polygon approximating a circle to the path. */
    private static VectorMask.Path circle(final VectorMask.Path p, final float cx, final float cy, final float r) {
        // At least 16 sides, and about 2.2 per unit of radius: a radius of 20 gives 44 segments.
        final int segments = Math.max(16, (int) Math.ceil(r * 2.2));
        // The loop runs to segments inclusive so the last point coincides with the first and
        // closes the outline.
        for (int i = 0; i <= segments; i++) {
            final double a = Math.PI * 2 * i / segments;
            final float x = cx + (float) Math.cos(a) * r;
            final float y = cy + (float) Math.sin(a) * r;
            if (i == 0) {
                p.moveTo(x, y);
            } else {
                p.lineTo(x, y);
            }
        }
        return p;
    }
}
