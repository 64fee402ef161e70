/*
 * Holds the UI's shared colours as packed 0xAARRGGBB ints grouped by role, plus static helpers
 * that derive new colours from them. alpha and withAlpha change only the top byte. mix
 * interpolates all four channels, and stop finds the segment of a parallel colour/stop array pair,
 * such as MOLDED with MOLDED_STOPS, that brackets a position and calls mix inside it. readableText
 * and shadowOf derive text colours from a base colour, and rgba unpacks one into float channels.
 * muted and miniLabel read Ui.highContrast() on each call, so no toggle state is kept here.
 */
package com.chad.tensuragui.client.ui;

/**
 * Shared ARGB colour constants for the UI, plus small helpers for alpha, mixing, gradient stops
 * and readable text colours.
 */
public final class Palette {
    /**
     * The private constructor means no instance is ever made; callers use only the static members.
     */
    private Palette() {}

    /**
     * Most constants carry alpha 0xFF and are opaque. A few, such as SLOT_HOVER_OVERLAY,
     * WARN_FILL, the cooldown veils and the backdrop pair, have lower alpha bytes and blend with
     * what lies beneath.
     */
    public static final int MIDNIGHT_NAVY = 0xFF020A18;
    public static final int INK_PANEL = 0xFF0B141D;
    public static final int DEEP_BLUE = 0xFF102C48;
    public static final int STEEL_BORDER = 0xFF536579;
    public static final int WARM_IVORY = 0xFFF4F1E8;
    public static final int BLUE_SILVER = 0xFFA9B7CC;
    public static final int SOFT_SILVER = 0xFF788398;
    public static final int ELECTRIC_BLUE = 0xFF168BFF;
    public static final int ICE_CYAN = 0xFF63D8FF;
    public static final int GLOW_WHITE = 0xFFD8F6FF;
    public static final int COMPLETION_MINT = 0xFF78E2D4;

    public static final int SUCCESS_GREEN = 0xFF91E3A5;

    // ---- Archetype facets -------------------------------------------------------------------
    public static final int ANTIQUE_GOLD = 0xFFCBA76D;

    public static final int FORGE_TOP = 0xFF2B2927;
    public static final int FORGE_INK = 0xFF141617;
    public static final int FORGE_STEEL = 0xFF929A9D;
    public static final int FORGE_EMBER = 0xFFE5A06B;

    public static final int TIMBER_TOP = 0xFF332B23;
    public static final int TIMBER_INK = 0xFF191713;
    public static final int TIMBER_EDGE = 0xFFA48A6E;
    public static final int FLAX = 0xFFDBCCA7;

    public static final int HEARTH_TOP = 0xFF302621;
    public static final int HEARTH_EDGE = 0xFF9A8275;
    public static final int HEAT = 0xFFFFA56B;

    public static final int ARCANE_TOP = 0xFF261F36;
    public static final int ARCANE_INK = 0xFF14111F;
    public static final int ARCANE_EDGE = 0xFF8A779D;
    public static final int ARCANE_LIGHT = 0xFFD1AEF5;

    public static final int STONE_TOP = 0xFF2B3030;
    public static final int STONE_INK = 0xFF151A1B;
    public static final int STONE_EDGE = 0xFF8F9B97;

    // ---- Lacquer panels, buttons, wells and slots --------------------------------------------
    public static final int INK = 0xFF05040C;
    public static final int LAC_900 = 0xFF070A1A;
    public static final int LAC_850 = 0xFF0A0F26;
    public static final int LAC_800 = 0xFF0C1230;
    public static final int LAC_700 = 0xFF141C45;
    public static final int LAC_600 = 0xFF1E2A5E;
    public static final int LAC_500 = 0xFF2B3A7A;
    public static final int LAC_PANEL_0 = 0xFF18214F;
    public static final int LAC_PANEL_1 = 0xFF111841;
    public static final int LAC_PANEL_2 = 0xFF0A0F2A;
    /**
     * A 0-to-1 fraction rather than a packed colour, unlike the constants around it.
     */
    public static final float LAC_PANEL_MID = 0.45f;
    public static final int LAC_HI_TOP = 0xFF26347A;
    public static final int LAC_HI_BOTTOM = 0xFF141C48;
    public static final int LAC_BTN_0 = 0xFF2A3978;
    public static final int LAC_BTN_1 = 0xFF1B2658;
    public static final int LAC_BTN_2 = 0xFF121A42;
    public static final int LAC_BTN_HI_0 = 0xFF3A4E9E;
    public static final int LAC_BTN_HI_1 = 0xFF27367A;
    public static final int LAC_BTN_HI_2 = 0xFF1A2458;
    public static final int WELL_TOP = 0xFF050815;
    public static final int WELL_BOTTOM = 0xFF0B1128;
    public static final int SLOT_CENTRE = 0xFF121A3C;
    public static final int SLOT_EDGE = 0xFF060A1A;
    public static final int SLOT_RIM_LO = 0xFF2A3670;
    public static final int SLOT_HOVER_OVERLAY = 0x30E5BE5E;
    public static final int CHIP_FACE = 0xFF0E1435;
    public static final int CHIP_FACE_SELECTED = 0xFF1C2656;
    public static final int CHIP_RIM = 0xFF2A3466;
    public static final int FIELD_FILL = 0xFF060918;
    public static final int BAR_WELL = 0xFF05060F;
    public static final int TOOLTIP_FILL = 0xFF0B1030;
    public static final int GOLD_900 = 0xFF3A2508;
    public static final int GOLD_700 = 0xFF7A5418;
    public static final int GOLD_500 = 0xFFB8862E;
    public static final int GOLD_300 = 0xFFE5BE5E;
    public static final int GOLD_100 = 0xFFFFF1BF;
    public static final int GOLD_DIM = 0xFF6E5A34;
    public static final int GOLD_FAINT = 0xFF4A3D22;

    /** Molded-metal gradient colours, paired with {@link #MOLDED_STOPS}. */
    public static final int[] MOLDED = {0xFF4A300E, 0xFFB88A36, 0xFFFFF0B8, 0xFFE3B955, 0xFF9C6E26, 0xFF3E280A};
    /**
     * Positions for stop() rise from 0 to 1 with one entry per MOLDED colour, so index i in both
     * arrays names the same gradient point.
     */
    public static final float[] MOLDED_STOPS = {0f, 0.14f, 0.32f, 0.50f, 0.78f, 1f};
    public static final int[] GOLD_PLATE = {0xFFFFE9A0, 0xFFE0B24C, 0xFFA9772A, 0xFF6B4714};
    /**
     * Four ascending positions matching the four GOLD_PLATE colours, in the same pairing as
     * MOLDED_STOPS.
     */
    public static final float[] GOLD_PLATE_STOPS = {0f, 0.35f, 0.70f, 1f};

    // ---- Text roles -------------------------------------------------------------------------
    public static final int IVORY = 0xFFEFE6CF;
    public static final int TEXT_GOLD = 0xFFF0CC6E;
    public static final int MUTED = 0xFF9CA4CB;
    public static final int DISABLED = 0xFF5D6386;
    /** Ink that sits on a gold plate fill. */
    public static final int ON_GOLD = 0xFF2A1A04;
    /** The 1px drop under section headings. */
    public static final int HEADING_DROP = 0xFF150D02;

    // ---- Panel semantics --------------------------------------------------------------------
    public static final int SAGE = 0xFF8FF3FF;
    public static final int SAGE_LINE = 0xFF1C6E8C;
    public static final int SAGE_FILL = 0xFF06122A;
    public static final int SAGE_HEADING_RIM = 0xFF3FD8FF;

    public static final int AZURE = 0xFF3FB2FF;
    public static final int AZURE_SPEC = 0xFFE4FBFF;
    public static final int AZURE_RIM = 0xFF0E3A8C;

    public static final int WARN = 0xFFFFC24D;
    public static final int WARN_FILL = 0xE62A1E06;

    // ---- Semantic hues ----------------------------------------------------------------------
    public static final int DANGER = 0xFFFF6F61;
    public static final int GOOD = 0xFF6EF0A0;
    public static final int EP = 0xFFFB9D22;
    public static final int MAJIN = 0xFFE26BFF;
    public static final int HOLY = 0xFFFFD700;
    public static final int CHAOS = 0xFFFF5555;
    public static final int TDL = 0xFFAA00FF;
    public static final int TDL_TEXT = 0xFFC266FF;
    /**
     * HERO and HOLY hold the same value, so code that compares colours by value cannot tell them
     * apart.
     */
    public static final int HERO = 0xFFFFD700;
    public static final int LEARN_GREY = 0xFF858585;
    public static final int XP_DIGITS = 0xFF80FF20;
    public static final int COOLDOWN_SOON = 0xFFFFD76A;
    public static final int HARMFUL_RIM = 0xFF7A2A3A;

    public static final int DEEP = 0xFF6A3AA8;
    public static final int DEEP_TOP = 0xFFC9A8FF;
    public static final int DEEP_LEFT = 0xFF9A6AE0;
    public static final int DEEP_RIGHT = 0xFF3A1A70;
    public static final int DEEP_BOTTOM = 0xFF2A1250;
    public static final int DEEP_PLATE = 0xFF150A2E;

    public static final int SLOT_TOGGLED_RIM = 0xFF5FD8F0;
    public static final int SLOT_UNUSABLE_RIM = 0xFF6A3A4A;
    public static final int SLOT_INVALID_RIM = 0xFFFF5A6A;

    // ---- Cooldown / lock vocabulary ---------------------------------------------------------
    public static final int COOLDOWN_VEIL = 0x591A1E38;
    public static final int COOLDOWN_FAN = 0xAD02030A;
    public static final int COOLDOWN_EDGE = 0xFFFFE9A0;
    public static final int NO_ENERGY_VEIL = 0x611E6EC8;

    /** Per-skill-category tints. */
    public static final int CAT_RESISTANCE = 0xFF00AAAA;
    public static final int CAT_INTRINSIC = 0xFF55FFFF;
    public static final int CAT_COMMON = 0xFF55FF55;
    public static final int CAT_EXTRA = 0xFFFFFF55;
    public static final int CAT_UNIQUE = 0xFFFFAA00;
    /**
     * CAT_ULTIMATE, CAT_MISC and CAT_BATTLEWILL share CHAOS's value, and CAT_ASPECTUAL shares
     * CAT_COMMON's.
     */
    public static final int CAT_ULTIMATE = 0xFFFF5555;
    public static final int CAT_ASPECTUAL = 0xFF55FF55;
    public static final int CAT_SPIRITUAL = 0xFFAA00AA;
    public static final int CAT_SUMMONING = 0xFF5555FF;
    public static final int CAT_MISC = 0xFFFF5555;
    public static final int CAT_BATTLEWILL = 0xFFFF5555;

    /**
     * Both backdrop ends have the same RGB and differ only in alpha (0xA0 above, 0xD0 below), so a
     * gradient between them darkens through opacity alone.
     */
    public static final int BACKDROP_TOP = 0xA0050818;
    public static final int BACKDROP_BOTTOM = 0xD0050818;

    public static final int BOARD = 0xFF0A0D1F;

    // ---- Helpers ----------------------------------------------------------------------------

    /**
     * Lifts a colour's RGB toward white until its luminance reaches 0.7, keeping its hue; a colour
     * already at or past 0.7 luminance is returned as-is. Alpha is preserved.
     */
    public static int readableText(int argb) {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        // The three weights sum to 1, so y runs from 0 for black to 1 for white.
        float y = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
        final float floor = 0.70f;
        // Luminance is linear and its weights sum to 1, so moving every channel the fraction lift
        // toward 255 gives y + (1 - y) * lift, which equals floor before rounding. For black, y =
        // 0 and lift = 0.7, so each channel becomes round(178.5) = 179, giving 0xFFB3B3B3. The
        // divisor is never zero, because y = 1 already takes the first branch.
        float lift = y >= floor ? 0f : Math.min(1f, (floor - y) / (1f - y));
        int rr = Math.round(r + (255 - r) * lift);
        int gg = Math.round(g + (255 - g) * lift);
        int bb = Math.round(b + (255 - b) * lift);
        // & binds tighter than |, so only the original alpha byte is kept. rr, gg and bb stay
        // within 0-255 because lift is at most 1.
        return argb & 0xFF000000 | rr << 16 | gg << 8 | bb;
    }

    /** Muted text colour, or ivory under the high-contrast toggle. */
    public static int muted() {
        // The toggle is read on every call, so callers that use this method each frame follow a
        // change at once.
        return Ui.highContrast() ? IVORY : MUTED;
    }

    /** Small label colour, promoted together with {@link #muted()}. */
    public static int miniLabel() {
        // Uses the same condition and the same two colours as muted().
        return Ui.highContrast() ? IVORY : MUTED;
    }

    /** Returns {@code argb} with its alpha scaled to a 0-to-1 unit, preserving the RGB exactly. */
    public static int alpha(int argb, float unit) {
        // Scales the existing alpha instead of replacing it: BACKDROP_TOP (alpha 0xA0 = 160) at
        // 0.5 becomes 80, while withAlpha would give 128. >>> keeps the top byte unsigned.
        int a = Math.round((argb >>> 24 & 0xFF) * Math.max(0f, Math.min(1f, unit)));
        return a << 24 | argb & 0xFFFFFF;
    }

    /** Returns {@code argb} with its alpha replaced by a 0-to-1 unit, preserving the RGB exactly. */
    public static int withAlpha(int argb, float unit) {
        // Ignores the input's alpha. With the unit clamped, 0.5 gives round(127.5) = 128, and
        // values outside 0-1 end at 0 or 255.
        int a = Math.round(Math.max(0f, Math.min(1f, unit)) * 255f);
        return a << 24 | argb & 0xFFFFFF;
    }

    /** Linear per-channel mix of two ARGB colours, {@code t} zero keeping {@code from}. */
    public static int mix(int from, int to, float t) {
        // Clamping keeps each result channel between its two inputs, so it stays within 0-255 and
        // the shifts below never overlap.
        float u = Math.max(0f, Math.min(1f, t));
        int a = from >>> 24 & 0xFF, r = from >> 16 & 0xFF, g = from >> 8 & 0xFF, b = from & 0xFF;
        a = Math.round(a + ((to >>> 24 & 0xFF) - a) * u);
        r = Math.round(r + ((to >> 16 & 0xFF) - r) * u);
        g = Math.round(g + ((to >> 8 & 0xFF) - g) * u);
        b = Math.round(b + ((to & 0xFF) - b) * u);
        // With t = 0.5, mixing 0xFF000000 with 0xFFFFFFFF gives round(127.5) = 128 per colour
        // channel, so the result is 0xFF808080. Alpha is interpolated as well.
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Linear colour interpolation across gradient stops. */
    public static int stop(int[] colours, float[] stops, float t) {
        // stops must be non-empty and ascending, and colours needs at least as many entries; a
        // shorter array throws an index exception. Any t at or before the first stop gives the
        // first colour.
        if (t <= stops[0]) {
            return colours[0];
        }
        for (int i = 1; i < stops.length; i++) {
            if (t <= stops[i]) {
                // With MOLDED at t = 0.41, the first stop that is at least t is 0.50 at i = 3, so
                // u = (0.41 - 0.32) / 0.18 = 0.5, an even mix of colours 2 and 3. The 1e-6 floor
                // prevents division by zero when two stops are equal.
                float u = (t - stops[i - 1]) / Math.max(1e-6f, stops[i] - stops[i - 1]);
                return mix(colours[i - 1], colours[i], u);
            }
        }
        // Any t past the last stop gives the last colour, picked by the length of colours rather
        // than of stops.
        return colours[colours.length - 1];
    }

    /** Text shadow at 1/4 brightness, alpha kept. */
    public static int shadowOf(int argb) {
        // The 0xFCFCFC mask clears each channel's low two bits and the alpha byte. The shift
        // therefore cannot carry bits into the channel below or sign-extend, and each channel is
        // floor-divided by 4: 0xFFFFFFFF becomes 0xFF3F3F3F.
        return (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
    }

    /** Unpacks an ARGB colour into a 0-to-1 RGBA float array. */
    public static float[] rgba(int argb) {
        // The order is red, green, blue, alpha, with alpha moved from the top byte to the last
        // slot.
        return new float[] {
            (argb >> 16 & 0xFF) / 255f,
            (argb >> 8 & 0xFF) / 255f,
            (argb & 0xFF) / 255f,
            (argb >>> 24 & 0xFF) / 255f
        };
    }
}
