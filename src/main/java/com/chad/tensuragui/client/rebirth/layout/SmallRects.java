/*
 * Holds the fixed geometry of the two small tiers, COMPACT's 472×262 canvas and SURVIVAL's 316×236
 * canvas, as constants relative to the canvas origin. Renderers and input handlers read the same
 * nested constants, so one edit moves both a drawn element and its hit area. abs, paths and
 * confirm turn canvas-relative geometry into screen positions by adding the centred canvas origin
 * that Tier.canvasX and canvasY derive from the GUI size.
 */
package com.chad.tensuragui.client.rebirth.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * Fixed coordinates for Tier.COMPACT's 472×262 canvas and Tier.SURVIVAL's 316×236 canvas,
 * relative to the canvas origin. Renderer and input math read these constants.
 */
public final class SmallRects {

    /**
     * Scrim alpha shared by both small confirmation plates built in confirm.
     */
    public static final float CONFIRM_DIM = 0.62f;

    /**
     * Static holder only; never instantiated.
     */
    private SmallRects() {
    }

    // ════════════════════════════════════════════════════════════════════
    // Tier.COMPACT 472×262
    // ════════════════════════════════════════════════════════════════════
    public static final class Compact {
        private Compact() {
        }

        public static final int W = 472, H = 262;

        // header
        public static final Rect FLEURON = new Rect(0, 1, 7, 7);
        /**
         * The title starts 2 px right of FLEURON, whose 7 px width ends at x 7.
         */
        public static final int TITLE_X = 9, TITLE_TOP = 0;
        public static final int PILL_RIGHT = 140, PILL_Y = 1;

        // search pill and list well
        public static final Rect SEARCH = new Rect(0, 11, 140, 12);
        /**
         * Runs from y 25 down to the canvas bottom (25 + 237 = 262), directly under SEARCH.
         */
        public static final Rect WELL = new Rect(0, 25, 140, 237);
        public static final int CAPTION_X = 4, CAPTION_Y = 28;
        public static final int SORT_RIGHT = 136;
        /**
         * Starts at x 80 and spans 58 px to x 138, reaching past SORT_RIGHT (136) so a click on
         * the sort caption's right edge still hits.
         */
        public static final Rect SORT_HIT = new Rect(CAPTION_X + 76, 26, 58, 9);
        public static final Rect RANDOM = new Rect(3, 36, 132, 14);
        public static final int RANDOM_DICE_X = 4, RANDOM_DICE_Y = 35;
        public static final int RANDOM_LABEL_X = 22, RANDOM_LABEL_Y = 39;
        public static final int RANDOM_COUNT_RIGHT = 132;
        /**
         * Leaves a 3 px margin inside WELL at the bottom (53 + 206 = 259).
         */
        public static final Rect LIST = new Rect(2, 53, 137, 206);
        public static final int ROW_H = 16, HEADER_H = 11;

        // voice plate
        public static final Rect VOICE = new Rect(144, 0, 328, 12);

        // altar
        public static final int ALTAR_CX = 219, NAME_TOP = 16, NAME_MAX_W = 148;
        public static final int TAGLINE_Y = 31, PILLAR_TOP = 40, FEET = 142;
        public static final int SEAL_RX = 66, BASE = 64;

        // ledger under the altar
        public static final int LEDGER_X = 144, LEDGER_W = 150;
        public static final float LEDGER_RULE_TOP = 150.5f, LEDGER_RULE_BOTTOM = 170.5f;
        public static final float LEDGER_LABEL_Y = 153.5f, LEDGER_VALUE_Y = 161;
        public static final int ENERGY_X = 146, ENERGY_RIGHT = 292;
        public static final int EP_LABEL_Y = 175, EP_VALUE_Y = 174;
        public static final int AM_LABEL_Y = 185, AM_VALUE_Y = 184;

        // info tabs over the information well
        public static final Rect TAB_ABOUT = new Rect(298, 14, 58, 12);
        /**
         * The three tabs tile x 298 to 472 with 2 px gaps: 298+58 = 356, then 358+56 = 414, then
         * 416+56 = 472, the canvas right edge.
         */
        public static final Rect TAB_SKILLS = new Rect(358, 14, 56, 12);
        public static final Rect TAB_BODY = new Rect(416, 14, 56, 12);
        /**
         * Height is written as 194 - 28 so the well ends at y 194, just above the evolution
         * caption at 199.
         */
        public static final Rect INFO_WELL = new Rect(298, 28, 174, 194 - 28);
        public static final int INFO_X = 304, INFO_Y = 33, INFO_W = 162;
        public static final int INFO_BOTTOM = 190, INFO_RIGHT = 468;

        // evolution strip
        public static final int EVO_CAPTION_X = 146, EVO_CAPTION_Y = 199;
        public static final Rect STRIP_WELL = new Rect(144, 206, 150, 42);
        public static final Rect STRIP_BOX = new Rect(146, 208, 146, 38);
        public static final int STRIP_KEY_X = 146, STRIP_KEY_Y = 252;
        /**
         * Same origin and width as STRIP_WELL but 56 px tall, so the hit area reaches y 262 and
         * also covers the key line at y 252.
         */
        public static final Rect STRIP_HIT = new Rect(STRIP_WELL.x(), STRIP_WELL.y(), STRIP_WELL.w(), 56);

        public static final int FIRST_X = 298, FIRST_CAPTION_Y = 199, FIRST_ROW_Y = 207;
        public static final int FIRST_ROW_W = 174, FIRST_TEXT_MAX = 164;
        public static final Rect CHOOSE = new Rect(298, 242, 150, 18);
        /**
         * Sits 3 px right of CHOOSE, which ends at x 448.
         */
        public static final int ENTER_X = 451, ENTER_Y = 248;
    }

    // ════════════════════════════════════════════════════════════════════
    // Tier.SURVIVAL 316×236
    // ════════════════════════════════════════════════════════════════════
    public static final class Survival {
        private Survival() {
        }

        public static final int W = 316, H = 236;

        // list page
        public static final Rect VOICE = new Rect(0, 0, W, 12);
        /**
         * SEARCH (250 px), a 4 px gap and SORT (62 px) fill the 316 px width exactly.
         */
        public static final Rect SEARCH = new Rect(0, 14, 250, 12);
        public static final Rect SORT = new Rect(254, 14, 62, 12);
        /**
         * Ends at y 216; the footer row below holds the name and VIEW_RACE.
         */
        public static final Rect WELL = new Rect(0, 28, W, 216 - 28);
        public static final Rect RANDOM = new Rect(3, 31, 306, 14);
        public static final int RANDOM_DICE_X = 4, RANDOM_DICE_Y = 30;
        public static final int RANDOM_LABEL_X = 22, RANDOM_LABEL_Y = 34;
        public static final int RANDOM_COUNT_RIGHT = 306;
        public static final Rect LIST = new Rect(3, 48, 312, 166);
        public static final int ROW_H = 16, HEADER_H = 11;

        // footer
        public static final int FOOTER_NAME_X = 2, FOOTER_NAME_Y = 224,
                FOOTER_NAME_MAX = 150;
        /**
         * Right-aligned: 196 + 120 = 316 and 219 + 16 = 235, one pixel above the canvas bottom.
         */
        public static final Rect VIEW_RACE = new Rect(196, 219, 120, 16);

        // detail page
        public static final Rect BACK = new Rect(0, 0, 44, 12);
        public static final int NAME_X = 50, NAME_TOP = 2, TAGLINE_X = 2, TAGLINE_Y = 16;
        public static final Rect ALTAR = new Rect(0, 16, 112, 150);
        public static final int ALTAR_CX = 56, FEET = 128, SEAL_RX = 48, BASE = 48;
        public static final int LEDGER_X = 0, LEDGER_W = 112;
        public static final float LEDGER_RULE_TOP = 142.5f, LEDGER_RULE_BOTTOM = 162.5f;
        public static final float LEDGER_LABEL_Y = 145.5f, LEDGER_VALUE_Y = 153;
        public static final int STAT_X = 2, STAT_RIGHT = 110;
        public static final int EP_Y = 167, AURA_Y = 178, MAG_Y = 189;

        // info column
        public static final int TAB_X = 116, TAB_PITCH = 51, TAB_Y = 14,
                TAB_W = 49, TAB_H = 12;
        /**
         * The info column starts at x 116, 4 px right of ALTAR's 112 px width, and reaches the
         * canvas right edge (116 + 200 = 316).
         */
        public static final Rect INFO_WELL = new Rect(116, 28, 200, 172);
        public static final int INFO_X = 122, INFO_Y = 33;
        public static final int INFO_W = 186, INFO_BOTTOM = 196;
        public static final int INFO_RIGHT = 312;

        public static final int SKILLS_W = 188;
        public static final Rect PATHS_BOX = new Rect(120, 32, 192, 84);
        public static final int PATHS_FIRST_X = 122, PATHS_FIRST_CAPTION_Y = 120, PATHS_FIRST_ROW_Y = 128;
        public static final int PATHS_FIRST_MAX = 188;
        public static final Rect PATHS_ALL = new Rect(120, 182, 192, 14);
        public static final Rect CHOOSE = new Rect(116, 204, 170, 16);
        public static final int ENTER_X = 290, ENTER_Y = 208;
        public static final int HINT_X = 2, HINT_Y = 226;
        /**
         * A duration in milliseconds.
         */
        public static final long SLIDE_MS = 140;
    }

    /** Offsets a canvas-relative rect by the canvas origin. */
    public static Rect abs(Rect rel, int bx, int by) {
        // Canvas-relative rects stay canvas-relative; callers add the origin from tier.canvasX and
        // canvasY here.
        return rel.offset(bx, by);
    }

    /**
     * Every value is absolute: bx and by come from the tier's centred origin. E.g. gw 500, gh 300
     * on COMPACT gives bx = 14, by = 19.
     */
    public static PathsRects paths(Tier tier, int gw, int gh) {
        int bx = tier.canvasX(gw), by = tier.canvasY(gh);
        if (tier == Tier.SURVIVAL) {
            // Canvas on top, the detail panel as a drawer beneath it; no strip.
            return new PathsRects(tier, new Rect(bx, by, 40, 12), bx + 44, by + 2, 8, false,
                    new Rect(bx, by + 14, 316, 150),
                    Rect.EMPTY,
                    new Rect(bx, by + 168, 316, 68),
                    true, true);
        }
        // Any tier other than SURVIVAL gets the COMPACT geometry and is recorded as COMPACT.
        // Canvas (320) + 4 px gap + panel (148) spans 472; the strip ends at by+262 and the panel
        // at 14+248 = 262, both on the canvas bottom.
        return new PathsRects(Tier.COMPACT, new Rect(bx, by, 44, 12), bx + 48, by + 2, 8, false,
                new Rect(bx, by + 14, 320, 232),
                // one 12 px strip beneath the canvas
                new Rect(bx, by + 250, 320, 12),
                // the detail panel to the right of the canvas
                new Rect(bx + 324, by + 14, 148, 248), false, true);
    }

    /**
     * Both variants are SMALL, modal, and pass -1 as the altar centre, so neither has its own
     * altar centre.
     */
    public static ConfirmLayout confirm(Tier tier, int gw, int gh) {
        // SURVIVAL gets a 312×232 plate with a 2 px margin on every side; COMPACT's 392 px plate
        // leaves 40 px on each side (40 + 392 + 40 = 472) and 2 px above and below.
        int bx = tier.canvasX(gw), by = tier.canvasY(gh);
        if (tier == Tier.SURVIVAL) {
            // The plate covers nearly the whole canvas.
            return new ConfirmLayout(tier, ConfirmLayout.Variant.SMALL, new Rect(bx + 2, by + 2, 312, 232),
                    -1, CONFIRM_DIM, true);
        }
        // Compact's plate is horizontally centred on the canvas.
        return new ConfirmLayout(Tier.COMPACT, ConfirmLayout.Variant.SMALL,
                new Rect(bx + 40, by + 2, 392, 258), -1, CONFIRM_DIM, true);
    }
}
