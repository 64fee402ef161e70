/*
 * Builds every Rebirth art handle once, as static constants made during class initialization.
 * Large images become SmoothTex entries under textures/gui/rebirth, and pixel art becomes Sprite
 * entries in the tensura_gui namespace. The three Sprite helpers differ only in the Sprite.Kind
 * and the four border values they pass. STRETCH and TILE always pass zeros for those values. The
 * helpers hold no state, so the constants can be declared in any order.
 */
package com.chad.tensuragui.client.rebirth.art;

import com.chad.tensuragui.client.ui.SmoothTex;
import com.chad.tensuragui.client.ui.Sprite;

import net.minecraft.resources.ResourceLocation;

/** All Rebirth art handles: the large textures via {@link SmoothTex} and the pixel-art
 * {@link Sprite} entries with their logical sizes. */
public final class RebirthArt {
    private RebirthArt() {}

    /**
     * Every Sprite path resolves in the tensura_gui namespace, so callers give only the path
     * inside it, such as rebirth/sparkle.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_gui", path);
    }

    private static Sprite stretch(String path, int w, int h) {
        return new Sprite(rl(path), w, h, Sprite.Kind.STRETCH, 0, 0, 0, 0);
    }

    /**
     * The four border values reach Sprite in l, t, r, b order after the kind. For MODE_PILL they
     * are 4, 0, 4, 0, so only l and r are nonzero.
     */
    private static Sprite nine(String path, int w, int h, int l, int t, int r, int b) {
        return new Sprite(rl(path), w, h, Sprite.Kind.NINE, l, t, r, b);
    }

    private static Sprite tile(String path, int w, int h) {
        return new Sprite(rl(path), w, h, Sprite.Kind.TILE, 0, 0, 0, 0);
    }

    /**
     * The name is wrapped into a full file path, so "seal" becomes textures/gui/rebirth/seal.png.
     * Pass no folder or extension here, unlike the Sprite helpers. The first size pair is given as
     * texW and texH, and the second as w and h.
     */
    private static SmoothTex smooth(String name, int texW, int texH, int w, int h) {
        return new SmoothTex("textures/gui/rebirth/" + name + ".png", texW, texH, w, h);
    }

    // ── Large textures
    public static final SmoothTex VOID_BACKDROP = smooth("void_backdrop", 480, 270, 480, 270);
    public static final SmoothTex WORLD_RING = smooth("world_ring", 512, 512, 512, 512);
    public static final SmoothTex SEAL = smooth("seal", 512, 512, 512, 512);
    public static final SmoothTex SEAL_GLOW = smooth("seal_glow", 128, 32, 128, 32);
    public static final SmoothTex SOUL_PILLAR = smooth("soul_pillar", 64, 256, 64, 256);
    public static final SmoothTex PILLAR_CORE = smooth("pillar_core", 16, 256, 16, 256);
    /**
     * From here on, several entries give a second pair half the first. For example, FORMER_SELF
     * gives 64x128 and then 32x64.
     */
    public static final SmoothTex FORMER_SELF = smooth("former_self", 64, 128, 32, 64);
    public static final SmoothTex UNKNOWN_SIGIL = smooth("unknown_sigil", 96, 96, 48, 48);
    public static final SmoothTex SEAL_BURST = smooth("seal_burst", 128, 128, 64, 64);
    /**
     * The four seal layers share one shape, 1024x1024 then 512x512, so they line up when drawn at
     * the same size.
     */
    public static final SmoothTex SEAL_OUTER = smooth("seal_outer", 1024, 1024, 512, 512);
    public static final SmoothTex SEAL_RUNES = smooth("seal_runes", 1024, 1024, 512, 512);
    public static final SmoothTex SEAL_STAR = smooth("seal_star", 1024, 1024, 512, 512);
    public static final SmoothTex SEAL_CORE = smooth("seal_core", 1024, 1024, 512, 512);
    public static final SmoothTex SEAL_STREAK = smooth("seal_streak", 32, 128, 16, 64);
    public static final SmoothTex SEAL_MOTE = smooth("seal_mote", 64, 64, 32, 32);

    // ── Pixel art
    public static final Sprite STARFIELD = tile("rebirth/starfield", 256, 256);
    public static final Sprite SPARKLE = stretch("rebirth/sparkle", 5, 5);
    public static final Sprite ROOT_RING_22 = stretch("rebirth/root_ring_22", 22, 22);
    public static final Sprite NODE_DIAMOND = stretch("rebirth/node_diamond", 9, 9);
    public static final Sprite NODE_HOLLOW = stretch("rebirth/node_hollow", 9, 9);
    public static final Sprite NODE_STAR = stretch("rebirth/node_star", 12, 12);
    public static final Sprite NODE_STAR_ROAD = stretch("rebirth/node_star_road", 12, 12);
    public static final Sprite NODE_EXIT = stretch("rebirth/node_exit", 9, 9);
    public static final Sprite NODE_FOLD = stretch("rebirth/node_fold", 12, 12);
    public static final Sprite NODE_PIP = stretch("rebirth/node_pip", 5, 5);
    /**
     * BADGE_SMALL is 8 wide with 3 on each side, which leaves a 2-wide middle column.
     */
    public static final Sprite BADGE_SMALL = nine("rebirth/badge_small", 8, 8, 3, 0, 3, 0);
    public static final Sprite CORNER_TICK = stretch("rebirth/corner_tick", 6, 6);
    public static final Sprite HOLD_RING = stretch("rebirth/hold_ring", 64, 64);
    public static final Sprite HOLD_RUNE_OFF = stretch("rebirth/hold_rune_off", 3, 3);
    public static final Sprite HOLD_RUNE_ON = stretch("rebirth/hold_rune_on", 3, 3);
    public static final Sprite SEAL_DROP = stretch("rebirth/seal_drop", 22, 26);
    public static final Sprite MODE_PILL = nine("rebirth/mode_pill", 16, 8, 4, 0, 4, 0);
    public static final Sprite ROW_RANDOM = nine("rebirth/row_random", 32, 20, 3, 3, 3, 3);
    public static final Sprite ROW_RANDOM_SELECTED = nine("rebirth/row_random_selected", 32, 20, 3, 3, 3, 3);
    public static final Sprite DELTA_UP = stretch("rebirth/delta_up", 5, 3);
    public static final Sprite DELTA_DOWN = stretch("rebirth/delta_down", 5, 3);

    // ── Glyphs, banners and titles
    public static final Sprite LOCK = stretch("rebirth/lock_7x8", 7, 8);
    public static final Sprite SEARCH_GLASS = stretch("rebirth/search_glass", 8, 8);
    public static final Sprite GLYPH_CHECK = stretch("rebirth/glyph_check", 7, 8);
    public static final Sprite GLYPH_CROSS = stretch("rebirth/glyph_cross", 7, 8);
    public static final Sprite GLYPH_WARN = stretch("rebirth/glyph_warn", 10, 8);
    public static final Sprite GLYPH_UNIQUE = stretch("rebirth/glyph_unique", 7, 8);
    /**
     * The 40-wide side values take up 80 of the 256 width, which leaves 176 for the middle.
     */
    public static final Sprite VOICE_BANNER_TALL = nine("rebirth/voice_banner_tall", 256, 32, 40, 0, 40, 0);
    /**
     * TITLE_SEAL_RITE is the only entry under menu/ and not rebirth/.
     */
    public static final Sprite TITLE_SEAL_RITE = stretch("menu/title_seal_rite", 238, 16);
}
