/*
 * Paints themed buttons from wide illustrated textures and reports where each button's label
 * belongs. Each ButtonDesign maps to an Art entry that describes a crop of its texture, its
 * end-cap width and an accent colour. paint sends obsidian glass and classic designs to their own
 * painters. It draws the crop as three stretched slices when the button is large enough and the
 * texture exists, and otherwise draws a flat compact frame. textArea uses the same cap
 * computation, so labels stay clear of the stretched ends.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Ui;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class IllustratedButtonFrames {
    /**
     * Holds the source texture size, the crop (x, y, w, h) in texture pixels, the width of each
     * end cap inside the crop, the accent used by the compact fallback, and a vertical label shift
     * as a fraction of the button height.
     */
    private record Art(ResourceLocation texture, int textureW, int textureH, int x, int y, int w, int h, int cap,
                       int accent, float textDy) {}

    private static Art art(
        String name, int textureW, int textureH, int x, int y, int w, int h, int cap, int accent, float textDy) {
        return new Art(TensuraInterface.id("textures/gui/button_designs/" + name + ".png"),
            textureW, textureH, x, y, w, h, cap, accent, textDy);
    }
    /**
     * Crops and caps are given in the pixels of each texture's stated size, and blit scales them
     * by textureW and textureH. If an image's dimensions change, its row here must change too.
     */
    private static final Art ROYAL = art("quest", 1024, 256, 0, 44, 1024, 168, 180, 0xff38bdf8, 0);
    private static final Art ASTRAL = art("astral", 2110, 745, 29, 84, 2052, 550, 492, 0xffb6b4ff, 0);
    private static final Art DRAGON = art("dragon", 2095, 751, 15, 112, 2066, 501, 496, 0xffffaa5d, .08f);
    private static final Art SIGIL = art("sigil", 2172, 724, 0, 101, 2172, 510, 521, 0xff75dbff, 0);
    private static final Art ARCHIVE = art("archive", 2098, 750, 15, 128, 2068, 533, 393, 0xffb7d4e9, -.07f);
    private static final Art SLIME = art("slime", 2073, 758, 49, 138, 1975, 472, 375, 0xff74fff0, 0);
    private static final Art DEMON = art("demon", 2095, 750, 20, 99, 2055, 554, 473, 0xffeba6ff, 0);
    private static final Art HERO = art("hero", 2172, 724, 27, 101, 2118, 506, 487, 0xffedf5ff, 0);
    private static final Art VERDANT = art("verdant", 2172, 724, 12, 94, 2149, 541, 494, 0xff7af3b5, 0);
    private static final Art FORGE = art("forge", 2079, 756, 20, 133, 2039, 489, 469, 0xffffbc72, 0);
    private static final Art STORM = art("storm", 2172, 724, 26, 129, 2120, 465, 488, 0xff9be9ff, 0);
    private static final Art ABYSS = art("abyss", 2172, 724, 12, 136, 2148, 462, 494, 0xff94e9df, 0);

    private IllustratedButtonFrames() {
    }

    /**
     * Several designs reuse art with a different name, and any design not listed falls back to
     * ROYAL.
     */
    private static Art art(ButtonDesign d) {
        return switch (d) {
            case CLASSIC -> ROYAL;
            case CRYSTAL -> ASTRAL;
            case OBSIDIAN -> DRAGON;
            case RUNIC -> SIGIL;
            case SCROLL -> ARCHIVE;
            case FORGED -> SLIME;
            case DEMON -> DEMON;
            case HERO -> HERO;
            case VERDANT -> VERDANT;
            case DWARVEN -> FORGE;
            case STORM -> STORM;
            case ABYSS -> ABYSS;
            default -> ROYAL;
        };
    }

    /**
     * Buttons narrower than 60 or shorter than 18 get the compact frame in paint and a fixed 5 px
     * label inset in textArea.
     */
    private static boolean full(Rect r) {
        return r.w() >= 60 && r.h() >= 18;
    }
    /**
     * The cap scales the art's cap with the button height, is at least 7 and is at most a quarter
     * of the width. For DRAGON at 100x20: round(20 × 496 / 501) = 20, max(7, 20) = 20, min(25, 20)
     * = 20.
     */
    private static int cap(Art a, Rect r) {
        return Math.min(r.w() / 4, Math.max(7, Math.round(r.h() * (float) a.cap / a.h)));
    }

    /**
     * Classic buttons of at least 60x14 outside high-contrast mode use the chapter frame, whose
     * label inset comes from ChapterFrameArt instead of the caps here.
     */
    static boolean chapter(ButtonDesign design, Rect r) {
        return design == ButtonDesign.CLASSIC
            && r.w() >= 60 && r.h() >= 14
            && !Ui.highContrast();
    }

    public static Rect textArea(ButtonDesign design, Rect r) {
        if (design == ButtonDesign.OBSIDIAN_GLASS) return ObsidianButtonSkin.textArea(r);
        if (chapter(design, r)) {
            int x = ChapterFrameArt.textInset(r.h());
            return new Rect(r.x() + x, r.y(), Math.max(1, r.w() - x * 2), r.h());
        }

        Art a = art(design);
        // The inset is the cap plus 3 on full buttons. The width is clamped to at least 1, so a
        // tiny rect still gives a valid area. textDy moves the label: DRAGON at height 20 shifts
        // it down by round(1.6) = 2.
        int inset = full(r) ? cap(a, r) + 3 : 5;
        return new Rect(r.x() + inset, r.y() + Math.round(a.textDy * r.h()),
            Math.max(1, r.w() - inset * 2), r.h());
    }

    @SuppressWarnings("deprecation")
    public static void paint(
        GuiGraphics g, ButtonDesign design, Rect r,
        boolean hot, float hover, boolean pressed, boolean kb, float a) {
        // Empty rects and near-zero opacity draw nothing.
        if (r.isEmpty() || a <= .002f) return;
        if (design == ButtonDesign.OBSIDIAN_GLASS) {
            ObsidianButtonSkin.paint(g, r, hot, hover, pressed, kb, false, a);
            return;
        }
        if (chapter(design, r)) {
            ChapterButtonFrame.paint(g, r, hot, hover, pressed, kb, a);
            return;
        }
        // Classic buttons too small for the chapter frame are tiled instead. In high contrast they
        // fall through to ROYAL and then to the compact frame.
        if (design == ButtonDesign.CLASSIC && !Ui.highContrast()) {
            ChapterButtonFrame.tile(g, r, hot, hover, pressed, a);
            return;
        }
        Art a0 = art(design);
        // The compact frame also covers a missing texture file and high-contrast mode, so an
        // absent image never reaches blit.
        if (!full(r) || !Draw.textureExists(a0.texture) || Ui.highContrast()) {
            compact(g, r, a0.accent, hot, hover, pressed, a);
            return;
        }
        int c = cap(a0, r);
        // An idle button is dimmed to 0.52 at 60% opacity. A hot button is 0.76 when pressed, 0.98
        // under keyboard focus, and otherwise rises from 0.85 to 1.0 with hover (0.925 at hover
        // 0.5).
        float brightness = hot ? (pressed ? .76f : kb ? .98f : .85f + .15f * hover) : .52f;
        float alpha = a * (hot ? 1f : .60f);
        // This comes before the colour and blend changes, so whatever SpriteBatch holds is flushed
        // ahead of the immediate blits.
        SpriteBatch.flushForImmediate(g);
        g.setColor(brightness, brightness, brightness, alpha);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            // Each end cap is drawn c wide from its cap-wide strip of the crop. The middle strip
            // is stretched over r.w - 2c, which stays at least half the width because c is capped
            // at a quarter.
            g.blit(a0.texture, r.x(), r.y(), c, r.h(), a0.x, a0.y, a0.cap, a0.h,
                a0.textureW, a0.textureH);
            g.blit(a0.texture, r.x() + c, r.y(), r.w() - c * 2, r.h(),
                a0.x + a0.cap, a0.y, a0.w - a0.cap * 2, a0.h, a0.textureW, a0.textureH);
            g.blit(a0.texture, r.right() - c, r.y(), c, r.h(), a0.x + a0.w - a0.cap, a0.y,
                a0.cap, a0.h, a0.textureW, a0.textureH);
        } finally {
            // This runs even if a blit throws, so blending and the tint never carry over into
            // later drawing.
            RenderSystem.disableBlend();
            g.setColor(1, 1, 1, 1);
        }
        // The glow outline scales with hover, so it fades in as the hover value grows.
        if (hot && hover > .01f) {
            Draw.outline(g, r.x(), r.y(), r.w(), r.h(), Ui.px(),
                Palette.alpha(0xff00e5ff, a * hover * .35f));
        }
    }

    /**
     * Draws a dark fill, an inset border in the accent when hot and grey otherwise, an inner panel
     * whose shade marks pressed (checked first) or hover above 0.1, and a top highlight line in
     * the border colour.
     */
    private static void compact(
        GuiGraphics g, Rect r, int accent, boolean hot, float hover, boolean pressed, float a) {
        int color = Palette.alpha(hot ? accent : 0xff5d6386, a);
        Draw.fill(g, r, Palette.alpha(0xff071327, a));
        Draw.outline(g, r.x() + 1, r.y() + 1, r.w() - 2, r.h() - 2, Ui.px(), color);
        Draw.fill(g, r.x() + 2, r.y() + 2, r.right() - 2, r.bottom() - 2,
            Palette.alpha(pressed ? 0xff06101d : hover > .1 ? 0xff17324a : 0xff0b1a30, a));
        Draw.hline(g, r.x() + 4, r.y() + 2, Math.max(1, r.w() - 8), 1.0F, color);
    }
}
