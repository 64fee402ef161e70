/*
 * Builds the screen layouts for the Character and Status menus as immutable records of absolute
 * positions and rectangles. Each public producer switches on the MenuLayout variant and hands off
 * to one private producer. That producer reads the origin (x0, y0) and, for the regular and tall
 * variants, the extra height dy. Rectangles go through m.win with window-relative values, while
 * single coordinates add lx or ty directly. Compact and survival pass -1, 0 or Rect.EMPTY for
 * parts they do not draw.
 */
package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.Rect;

import javax.annotation.Nullable;

/**
 * Per-variant layouts for the Character and Status codex menus.
 * <p>
 * One producer per (menu, variant) returns every position a renderer needs for that variant.
 */
public final class CodexLayouts {

    /**
     * Holds only static producers and nested records, so instances are never created.
     */
    private CodexLayouts() {}

    // ---------------- Character ----------------

    /** The model well: title, floor disc, pedestal, glow, model bounds, armour and accessory columns. */
    public record Stage(Rect well,
            float titleCx, int titleY,
            float floorCx, float floorCy, float floorRx, float floorRy,
            int pedX, int pedY,
            float glowCx, float glowCy, float glowR, int modelX1, int modelX2, int feetY,
            int modelScale, int armorX, int armorY, int armorPitch,
            int accX, int accY, int accPitch, int accCount,
            float moreCx, int moreY, int offX, int offY) {}

    /** Vitals rows: label, value and bar placement. */
    public record Vitals(Rect well, int band, int rowY, int pitch, int labelX, int valueRight,
            int barX, int barDy, int barW, int barH, boolean shortLabels, boolean exact) {}

    /** Crafting well: circle, arrow, result slot and recipe button. */
    public record Crafting(Rect well, int band, float circleCx, float circleCy, float circleR,
            Rect arrow, int resultX, int resultY, Rect recipes) {}

    /** The accessories and backpack buttons. */
    public record Buttons(Rect accessories, Rect backpack) {}

    /** Effect chip grid; capacity is cols * rows. */
    public record Effects(Rect well, int band, boolean chips, int x0, int y0, int colPitch, int rowPitch,
            int cols, int rows, int chipW, int chipH) {
        /**
         * Regular gives 2 × 3 = 6 chips, tall 2 × 6 = 12, compact 5 × 1 = 5 and survival 4 × 1 =
         * 4.
         */
        public int capacity() { return cols * rows; }
    }

    /** Inventory well: divider and digit row. */
    public record Inventory(Rect well, int band, float dividerX, float dividerY, int dividerW,
            int digitsY, float digitX0) {}

    /** Race card: emblem, race and alignment text, form progress bar and link. */
    public record RaceCard(Rect well, int emblemX, int emblemY, boolean emblem,
            int textX, int raceY, int alignY, float ruleY, int headerY, int formY, int pctRight,
            int barX, int barY, int barW, int barH, int linkY, boolean compactNext) {}

    /** Attribute rows. */
    public record Attributes(Rect well, int band, int x, int valueRight, int y0, int pitch, int divPitch,
            int cols, int colPitch, int bottom) {}

    /** SURVIVAL's guidance text column. */
    public record Guidance(Rect well, int band, int x, int right) {}

    /** The whole Character ledger for one variant. Only the variant's sections are non-null. */
    public record Character(MenuLayout.Variant variant, Stage stage, Vitals vitals, Crafting crafting,
            Buttons buttons, Effects effects, Inventory inventory,
            @Nullable RaceCard race, @Nullable Attributes attributes, @Nullable Guidance guidance) {}

    // ---------------- Status ----------------

    /** Identity column: name, EP plate, rows, reset medals and awakening entries. */
    public record Identity(Rect well, int band, float cx, int nameY, int titleY, int raceY,
            Rect epPlate, int epLabelX, int epLabelY, int epY, boolean epShort,
            int rowX, int rowRight, int rowY0, int rowPitch, int rowsVisible, Rect scrollbar,
            float ruleX, float ruleY, int ruleW,
            int resetHeaderY, int medalX0, int medalY, int medalPitch,
            int resetTextX, int resetTextY, int resetNextY,
            int awakenX, int awakenY0, int awakenPitch, int awakenW, int awakenH,
            int medallionDx, int medallionDy, int nameDx, int nameDy, int subDy,
            Rect awakenButton, int lockDx) {}

    /** Energies column: bar rows, rule, EP rows and the sage box. */
    public record Energies(Rect well, int band, int x, int right, int y0, int pitch, int barDy, int barH,
            int subDy, float ruleY, int ruleW, int epHeaderY, int[] rowY, Rect sageBox) {}

    /** Honours column: title rows, active-title box and key/value rows. */
    public record Honours(Rect well, int band, int rowX, int rowY0, int rowPitch, int rowW, int rowH,
            int maxRows, float ruleY, int titleHeaderY, Rect titleBox, int kvX, int kvRight, int[] kvY) {}

    /** The whole Status ledger for one variant. */
    public record Status(MenuLayout.Variant variant, Identity identity, Energies energies, Honours honours) {}

    // ================================================================
    // Character producers
    // ================================================================

    public static Character character(MenuLayout m) {
        // The switch expression covers every enum constant with no default, so a new variant will
        // not compile until it is mapped here. REGULAR and TALL share one producer and differ only
        // through m.tall() and m.dy().
        return switch (m.variant()) {
            case REGULAR, TALL -> characterRegular(m);
            case COMPACT -> characterCompact(m);
            case SURVIVAL -> characterSurvival(m);
        };
    }

    private static Character characterRegular(MenuLayout m) {
        // Positions below the top rows add dy, so lower wells grow and move with the extra height
        // while titles and top slots stay where they are.
        int dy = m.dy(), lx = m.x0(), ty = m.y0();
        // Tall raises the model scale from 60 to 85 and the effect rows from 3 to 6.
        boolean tall = m.tall();
        // The title, floor disc and glow are centred at lx + 97, the middle of the 174-wide well
        // that starts at x 10 (10 + 87). There are three accessory slots, 36 apart.
        var stage = new Stage(
                m.win(10, 36, 174, 170 + dy), lx + 97, ty + 41,
                lx + 97, ty + 190 + dy, 46, 8.5f,
                lx + 53, ty + 181 + dy, lx + 97, ty + 186 + dy, 26,
                lx + 38, lx + 156, ty + 189 + dy, tall ? 85 : 60,
                lx + 16, ty + 46, 36, lx + 160, ty + 46, 36, 3,
                lx + 169, ty + 137, lx + 160, ty + 154);
        // The vitals well starts at 212 + dy, 6 px below the stage well's bottom edge (36 + 170 +
        // dy). The bar width of 162 spans labelX 16 to valueRight 178.
        var vitals = new Vitals(m.win(10, 212 + dy, 174, 104), 13, ty + 230 + dy, 21,
                lx + 16, lx + 178, lx + 16, 10, 162, 4, false, true);
        var crafting = new Crafting(m.win(190, 36, 174, 64), 13, lx + 222, ty + 70, 21,
                m.win(248, 63, 22, 15), lx + 279, ty + 57, m.win(314, 61, 44, 18));
        var buttons = new Buttons(m.win(190, 106, 84, 20), m.win(280, 106, 84, 20));
        // Chips are 82 × 18 on a 84 × 19 pitch, leaving a 2 px gap between columns and 1 px
        // between rows.
        var effects = new Effects(m.win(190, 132, 174, 76 + dy), 13, true,
                lx + 196, ty + 148, 84, 19, 2, tall ? 6 : 3, 82, 18);
        // The divider y is fractional (287.2) because Inventory stores it as a float, unlike
        // digitsY.
        var inventory = new Inventory(m.win(190, 214 + dy, 174, 102), 13,
                lx + 196, ty + 287.2f + dy, 162, ty + 310 + dy, lx + 205);
        // The emblem is shown here, and the form bar's 128 width runs from lx + 376 to the
        // pctRight edge at lx + 504.
        var race = new RaceCard(m.win(370, 36, 140, 90), lx + 376, ty + 42, true,
                lx + 410, ty + 44, ty + 55, ty + 73, ty + 78, ty + 90, lx + 504,
                lx + 376, ty + 101, 128, 5, ty + 111, false);
        // This is the attributes well's bottom edge less 4 px: top 132 plus height 184 + dy. With
        // dy = 0 it is ty + 312.
        int aTop = ty + 132 + 184 + dy - 4;
        var attributes = new Attributes(m.win(370, 132, 140, 184 + dy), 13,
                lx + 376, lx + 504, ty + 150, 12, 7, 1, 0, aTop);
        // Guidance is null here; only the survival producer fills it.
        return new Character(m.variant(), stage, vitals, crafting, buttons, effects, inventory, race, attributes, null);
    }

    private static Character characterCompact(MenuLayout m) {
        // No dy is read, so the compact layout keeps a fixed size whatever the window height.
        int lx = m.x0(), ty = m.y0();
        var stage = new Stage(
                m.win(34, 24, 122, 112), -1, -1,
                lx + 95, ty + 128, 30, 5.5f,
                lx + 65, ty + 122, lx + 95, ty + 124, 18,
                lx + 48, lx + 142, ty + 127, 43,
                lx + 37, ty + 28, 26, lx + 135, ty + 28, 26, 3,
                -1, -1, lx + 135, ty + 106);
        // The compact vitals use shortLabels true and exact false, with a 15 px row pitch instead
        // of 21.
        var vitals = new Vitals(m.win(34, 140, 122, 76), 11, ty + 154, 15,
                lx + 40, lx + 150, lx + 40, 9, 110, 3, true, false);
        var crafting = new Crafting(m.win(162, 24, 174, 56), 11, lx + 194, ty + 56, 18,
                m.win(220, 48, 21, 14), lx + 250, ty + 43, m.win(284, 47, 46, 18));
        var buttons = new Buttons(m.win(34, 220, 60, 16), m.win(96, 220, 60, 16));
        // No well: a single row of five chips below the buttons.
        var effects = new Effects(Rect.EMPTY, 0, false, lx + 34, ty + 240, 21, 0, 5, 1, 18, 18);
        // The divider gets -1 coordinates and a width of 0.
        var inventory = new Inventory(m.win(162, 160, 304, 98), 11, -1, -1, 0, ty + 252, lx + 242);
        // emblem is false, so the emblem position is left at 0, 0. compactNext is true, which
        // regular leaves false.
        var race = new RaceCard(m.win(342, 24, 124, 56), 0, 0, false,
                lx + 348, ty + 28, ty + 38, -1, -1, ty + 51, lx + 460,
                lx + 348, ty + 62, 112, 4, ty + 69, true);
        // Attributes laid out in two columns.
        var attributes = new Attributes(m.win(162, 84, 304, 72), 11,
                lx + 168, lx + 168 + 140, ty + 99, 11, 0, 2, 150, ty + 84 + 72);
        // The attributes' bottom is the well's exact lower edge (84 + 72 = 156), with no 4 px
        // inset as in regular. The second column starts 150 px right of the first.
        return new Character(MenuLayout.Variant.COMPACT, stage, vitals, crafting, buttons, effects,
                inventory, race, attributes, null);
    }

    private static Character characterSurvival(MenuLayout m) {
        // Survival also ignores dy and puts vitals and guidance in a right-hand column beside the
        // stage.
        int lx = m.x0(), ty = m.y0();
        // The accessory column's x, y, pitch and count are all 0, so no accessory slots are laid
        // out. The title and "more" marker get -1.
        var stage = new Stage(
                m.win(24, 20, 90, 88), -1, -1,
                lx + 69, ty + 100, 20, 4,
                lx + 47, ty + 96, lx + 69, ty + 97, 12,
                lx + 46, lx + 92, ty + 101, 37,
                lx + 26, ty + 22, 18, 0, 0, 0, 0, -1, -1, lx + 94, ty + 86);
        var vitals = new Vitals(m.win(210, 20, 102, 88), 10, ty + 33, 18,
                lx + 214, lx + 308, lx + 214, 10, 94, 3, true, false);
        // No recipe button in this variant.
        var crafting = new Crafting(m.win(118, 20, 88, 56), 10, lx + 131, ty + 52, 0,
                m.win(160, 44, 13, 10), lx + 176, ty + 39, Rect.EMPTY);
        // Both buttons are Rect.EMPTY because this variant has neither.
        var buttons = new Buttons(Rect.EMPTY, Rect.EMPTY);
        // Four 18 px chips at a 21 pitch take 4 × 21 − 3 = 81 px. Starting 4 px into the well (122
        // − 118), they end at 85, inside its 88 width.
        var effects = new Effects(m.win(118, 80, 88, 28), 0, false,
                lx + 122, ty + 85, 21, 0, 4, 1, 18, 18);
        // The inventory spans 182 px under both the stage and the crafting well.
        var inventory = new Inventory(m.win(24, 112, 182, 106), 10, -1, -1, 0, ty + 202, lx + 38);
        // Guidance uses the same x bounds as vitals (214 to 308), so the right column lines up.
        var guidance = new Guidance(m.win(210, 112, 102, 106), 10, lx + 214, lx + 308);
        // Race and attributes are null and guidance is set, so readers of Character must check the
        // nullable sections per variant.
        return new Character(MenuLayout.Variant.SURVIVAL, stage, vitals, crafting, buttons, effects,
                inventory, null, null, guidance);
    }

    // ================================================================
    // Status producers
    // ================================================================

    public static Status status(MenuLayout m) {
        // This uses the same exhaustive variant mapping as character(); tall differs from regular
        // only through dy.
        return switch (m.variant()) {
            case REGULAR, TALL -> statusRegular(m);
            case COMPACT -> statusCompact(m);
            case SURVIVAL -> statusSurvival(m);
        };
    }

    private static Status statusRegular(MenuLayout m) {
        int dy = m.dy(), lx = m.x0(), ty = m.y0();
        // The rows shown are 7 + dy / 12 using integer division, matching the 12 px row pitch; dy
        // = 30 gives 9 rows. The scrollbar height of 84 + dy equals 7 × 12 plus the extra height.
        // The awaken button Rect is built directly, not through m.win like the other rectangles.
        var identity = new Identity(m.win(10, 36, 200, 280 + dy), 13, lx + 110, ty + 56, ty + 67, ty + 79,
                m.win(18, 93, 184, 36), lx + 24, ty + 97, ty + 110, false,
                lx + 18, lx + 202, ty + 136, 12, 7 + dy / 12, m.win(204, 136, 5, 84 + dy),
                lx + 18, ty + 223 + dy, 184, ty + 228 + dy, lx + 22, ty + 240 + dy, 20, lx + 90, ty + 240 + dy, ty + 251 + dy,
                lx + 16, ty + 266 + dy, 24, 188, 22, 2, 2, 24, 2, 12,
                new Rect(128, 3, 56, 16), 170);
        // The three EP rows sit 12 px apart at 225, 237 and 249, each shifted by dy.
        var energies = new Energies(m.win(216, 36, 150, 280 + dy), 13, lx + 222, lx + 360, ty + 56, 38, 11, 10, 24,
                ty + 208 + dy, 138, ty + 213 + dy, new int[]{ty + 225 + dy, ty + 237 + dy, ty + 249 + dy},
                m.win(222, 264 + dy, 138, 46));
        // maxRows is 6 + dy / 25, so each 25 px row pitch of extra height adds one title row; dy =
        // 30 gives 7.
        var honours = new Honours(m.win(372, 36, 138, 280 + dy), 13, lx + 378, ty + 56, 25, 126, 20,
                6 + dy / 25, ty + 208 + dy, ty + 213 + dy, m.win(378, 225 + dy, 126, 26),
                lx + 378, lx + 504, new int[]{ty + 258 + dy, ty + 270 + dy, ty + 282 + dy});
        return new Status(m.variant(), identity, energies, honours);
    }

    private static Status statusCompact(MenuLayout m) {
        int lx = m.x0(), ty = m.y0();
        // The rows shown are fixed at 7, and the 77 px scrollbar equals 7 × 11 px pitch. titleY
        // follows the same arithmetic, but several reset positions get -1.
        var identity = new Identity(m.win(34, 24, 142, 234), 11, lx + 105, ty + 40, ty + 50, ty + 60,
                m.win(40, 72, 130, 28), lx + 44, ty + 75, ty + 81, true,
                lx + 40, lx + 170, ty + 106, 11, 7, m.win(171, 106, 4, 77), lx + 40,
                ty + 186, 130, -1, lx + 40, ty + 190, 18, lx + 98, ty + 194, -1,
                lx + 40, ty + 212, 22, 130, 20, 1, 1, 22, 6, -1,
                new Rect(88, 3, 40, 14), 116);
        // The rule gets -1 and width 0, and only two EP rows are laid out, 11 px apart.
        var energies = new Energies(m.win(180, 24, 142, 234), 11, lx + 186, lx + 316, ty + 40, 34, 10, 9, -1, -1,
                0, ty + 178, new int[]{ty + 190, ty + 201}, m.win(186, 214, 130, 38));
        // There is a single key/value row at ty + 236, and no rule (-1).
        var honours = new Honours(m.win(326, 24, 140, 234), 11, lx + 332, ty + 40, 25, 128, 20, 6,
                -1, ty + 194, m.win(332, 205, 128, 22), lx + 332, lx + 460, new int[]{ty + 236});
        return new Status(MenuLayout.Variant.COMPACT, identity, energies, honours);
    }

    private static Status statusSurvival(MenuLayout m) {
        int lx = m.x0(), ty = m.y0();
        // The scrollbar is 70 px for 7 rows at a 10 px pitch. titleY and most reset-text positions
        // are -1.
        var identity = new Identity(m.win(24, 20, 142, 198), 10, lx + 95, ty + 32, -1, ty + 42,
                m.win(30, 54, 130, 24), lx + 34, ty + 57, ty + 61, true,
                lx + 30, lx + 160, ty + 82, 10, 7, m.win(161, 82, 4, 70), lx + 30,
                ty + 154, 130, -1, lx + 30, -1, 18, -1, -1, -1,
                lx + 30, ty + 158, 22, 130, 20, 1, 1, 22, 6, -1,
                new Rect(88, 3, 40, 14), 116);
        // An empty rowY array and Rect.EMPTY mean there are no EP rows and no sage box in this
        // variant.
        var energies = new Energies(m.win(170, 20, 142, 118), 10, lx + 176, lx + 306, ty + 32, 26, 10, 8, -1, -1,
                0, -1, new int[0], Rect.EMPTY);
        // No active-title box and no key/value rows in this variant.
        var honours = new Honours(m.win(170, 140, 142, 78), 0, lx + 174, ty + 143, 18, 134, 16, 4,
                -1, -1, Rect.EMPTY, lx + 174, lx + 308, new int[0]);
        return new Status(MenuLayout.Variant.SURVIVAL, identity, energies, honours);
    }
}
