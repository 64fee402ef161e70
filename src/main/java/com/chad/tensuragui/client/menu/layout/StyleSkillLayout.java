/*
 * Computes the Abilities tab geometry and stores it on the layout object `t`. `arrange` builds the
 * top bar of three subtabs, the search field and the filter and lock buttons, then the chip row
 * and a dock well at the bottom. Between them it places the list well and a detail well beside it;
 * in survival the two are the same rectangle. The list area is cut into style-specific row cells,
 * `detail` lays out the selected-ability panel, and the preset drawer is then built by `drawer`
 * outside survival. In survival, slot positions already held in `t` are shifted onto the dock
 * instead. `firstRow` acts as the template for per-row offsets, so the row builders must return at
 * least one cell; each returns at least two.
 */
package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;

/**
 * Resolution- and mode-aware Abilities geometry.
 */
public final class StyleSkillLayout {
    private StyleSkillLayout() {}


    static void arrange(AbilitiesLayout t, boolean flag) {
        Rect body = t.f.area();
        boolean survival = t.f.survival();
        boolean wide = body.w() >= 480;

        t.subtabLabels = wide;
        // Wide bodies show labelled subtabs, narrow ones show 22 px icon tabs; after the loop, a
        // narrow bar ends at `body.x() + 82`.
        int[] subtabWidths = wide ? new int[]{72, 66, 96} : new int[]{22, 22, 22};
        int subtabX = body.x() + 4;
        for (int i = 0; i < 3; i++) {
            t.subtabs[i] = new Rect(subtabX, body.y() + 1, subtabWidths[i], 17);
            subtabX += subtabWidths[i] + 4;
        }
        // The search field takes the space left after the subtabs and the 44 px for the buttons,
        // clamped to 96..180 (wide) or 96..140. Its right edge stops 42 px short of the body,
        // where the filter button (at -38) and the lock button (at -18) sit.
        int searchW = Math.min(wide ? 180 : 140,
                Math.max(96, body.w() - (subtabX - body.x()) - 44));
        t.search = new Rect(body.right() - searchW - 42, body.y() + 2,
                searchW, 15);
        t.searchGlyphX = t.search.right() - 16;
        t.searchGlyphY = t.search.y();
        t.filterButton = new Rect(body.right() - 38,
                body.y() + 1, 16, 17);
        t.lockButton = new Rect(body.right() - 18,
                body.y() + 1, 16, 17);
        t.categoryDropdown = true;

        t.chipX = body.x() + 4;
        t.chipY = body.y() + 22;
        t.chipH = 14;
        t.chipGap = 4;
        // In survival, chips stop 74 px from the right, leaving room for the 62 px preset chip at
        // `right - 66`.
        t.chipMaxRight = survival ? body.right() - 74 : body.right() - 6;
        if (survival) t.presetChip = new Rect(body.right() - 66, body.y() + 22, 62, 14);

        int dockH = survival ? 24 : 62;
        t.dockWell = new Rect(body.x(), body.bottom() - dockH, body.w(), dockH);
        int listY = body.y() + 40;
        // The list keeps at least 92 px of height even when the dock leaves less.
        int listH = Math.max(92, t.dockWell.y() - listY - 5);

        // Each style sets a width fraction for the list, clamped so it is at least 150 and leaves
        // at least 186 for the detail side. `Math.clamp` throws when the lower bound exceeds the
        // upper, so this branch needs a body at least 336 wide. A 480 px CATALOGUE body gives
        // round(201.6) = 202 for the list and 271 for the detail.
        int listW = survival ? body.w()
                : Math.clamp((int) Math.round(body.w() * libraryFraction(t.style)), 150, body.w() - 186);
        t.listWell = new Rect(body.x(), listY, listW, listH);
        t.detailWell = survival ? t.listWell
                : new Rect(t.listWell.right() + 7, listY, body.w() - listW - 7, listH);

        // Inset of 5 px on each side, plus 11 more on the right to make room for the 5 px scroll
        // track.
        Rect list = new Rect(t.listWell.x() + 5, listY + 5, listW - 16, listH - 10);
        t.styleRows = rows(t.style, list);
        t.rows = t.styleRows.length;
        t.firstRow = t.styleRows[0];
        t.rowPitch = t.firstRow.h() + 5;
        t.styleRowsClip = new Rect(list.x() - 2, list.y() - 2,
                list.w() + 4, list.h() + 4);
        t.scrollTrack = new Rect(t.listWell.right() - 7, list.y(), 5, list.h());

        t.iconFrame17 = false;
        t.iconDx = 5; t.iconDy = 4f; t.nameDx = 5;
        // Name and bar are anchored from the bottom of a row, 16 px and 5 px up, so they follow
        // the row height.
        t.nameDy = t.firstRow.h() - 16; t.nameW = t.firstRow.w() - 10;
        t.barDx = 5; t.barDy = t.firstRow.h() - 5; t.barW = t.firstRow.w() - 10; t.barH = 2;
        t.tagDx = t.firstRow.w() - 34; t.tagDy = 5;
        t.pillDx = 27;
        t.keycapDx = 25; t.keycapDy = 5;
        t.dotDx = 21; t.dotDy = 16f; t.lockDx = 42;
        t.rowTags = true;
        detail(t, survival);
        if (survival) {
            t.sheet = t.detailWell;
            t.back = new Rect(t.sheet.x() + 5, t.sheet.y() + 4, 46, 14);
            /* Shift the default drawer slot positions onto the survival dock
             * well. */
            int ox = t.dockWell.x() - t.f.x(24), oy = t.dockWell.y() - t.f.y(194);
            for (int i = 0; i < 8; i++) t.slotX[i] += ox;
            t.slotY += oy; t.medallionX += ox; t.medallionY += oy; t.deepDividerX += ox;
            t.deepDividerY += oy;
            for (int i = 0; i < 3; i++) t.deepX[i] += ox;
            t.deepY += oy;
        } else {
            drawer(t);
        }
    }

    private static double libraryFraction(InvUiStyle style) {
        return switch (style) {
            case CATALOGUE -> 0.42;
            case ARMORY, TREASURY_SHELVES -> 0.56;
            case BUILDERS_DOCK -> 0.52;
            case SLASH, ORB_FAN -> 0.59;
            case ASTRAL_MAP, MAGIC_CIRCLE -> 0.55;
            default -> 0.50;
        };
    }

    private static Rect[] rows(InvUiStyle style, Rect list) {
        return switch (style) {
            case ARMORY -> grid(list, list.w() >= 350 ? 3 : 2, 48, false);
            case TREASURY_SHELVES -> grid(list, list.w() >= 340 ? 3 : 2, 39, true);
            case BUILDERS_DOCK -> grid(list, list.w() >= 310 ? 3 : 2, 39, false);
            case SLASH -> stagger(list);
            case ORB_FAN -> fan(list);
            case ASTRAL_MAP -> orbit(list, true);
            case MAGIC_CIRCLE -> orbit(list, false);
            case BORDER_BELT -> grid(list, 2, 36, false);
            default -> grid(list, 1, 36, false);
        };
    }

    /**
     * The row count is how many rows of the desired height plus a 5 px gap fit, with a minimum of
     * 2; a list 150 high with desired 36 gives 3 rows of 36. With the dock option, odd rows move
     * right 4 px.
     */
    private static Rect[] grid(Rect list, int cols, int desired, boolean dock) {
        int rows = Math.max(2, list.h() / (desired + 5));
        int h = Math.min(desired, (list.h() - (rows - 1) * 5) / rows);
        int lean = dock ? 4 : 0;
        int w = (list.w() - (cols - 1) * 7 - lean) / cols;
        Rect[] out = new Rect[rows * cols];
        for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
            out[r * cols + c] = new Rect(list.x() + c * (w + 7) + (dock && r % 2 != 0 ? lean : 0),
                    list.y() + r * (h + 5), w, h);
        }
        return out;
    }

    /**
     * One wide row per line, each shifted left by `step` more than the row above, so the top row
     * sits furthest right. A 200x150 list gives 3 rows 38 high, a step of 7 and width 186.
     */
    private static Rect[] stagger(Rect list) {
        int rows = Math.max(2, list.h() / 41);
        int h = Math.min(38, (list.h() - (rows - 1) * 5) / rows);
        int step = Math.min(7, Math.max(3, list.w() / (rows * 9)));
        int width = list.w() - (rows - 1) * step;
        Rect[] out = new Rect[rows];
        for (int r = 0; r < rows; r++) out[r] = new Rect(list.x() + (rows - r - 1) * step,
                list.y() + r * (h + 5), width, h);
        return out;
    }

    /**
     * Two columns and 2-4 rows; row 0 is drawn at the bottom. Each row's x offset follows a sine
     * curve of `(r + 0.35) / rows`. With 3 rows and a skew of 8, row 0 moves 3 px and row 2 moves
     * 15 px.
     */
    private static Rect[] fan(Rect list) {
        int rows = Math.max(2, Math.min(4, list.h() / 42));
        int h = Math.min(39, (list.h() - (rows - 1) * 7) / rows);
        int skew = Math.max(5, Math.min(10, list.w() / 24));
        int w = (list.w() - 9 - (rows - 1) * skew) / 2;
        Rect[] out = new Rect[rows * 2];
        for (int r = 0; r < rows; r++) {
            double ratio = (r + 0.35) / rows;
            int offset = (int) Math.round(Math.sin(ratio * Math.PI / 2) * (rows - 1) * skew);
            for (int c = 0; c < 2; c++) out[r * 2 + c] = new Rect(
                    list.x() + offset + c * (w + 9), list.y() + (rows - r - 1) * (h + 7), w, h);
        }
        return out;
    }

    /**
     * Cells sit on an ellipse whose radii are half the free space, so 0° touches the right edge
     * and 180° touches the left. Six angles are used when the list is at least 180x148, else the
     * four diagonals. A 200x150 ring gives 76x34 cells, and 0° lands at x + 124, y + 58.
     */
    private static Rect[] orbit(Rect list, boolean classArchive) {
        boolean ring = list.h() >= 148 && list.w() >= 180;
        double[] angles = ring ? new double[]{-135, -45, 0, 45, 135, 180}
                : new double[]{-135, -45, 45, 135};
        int w = Math.max(64, (int) Math.floor(list.w() * 0.38));
        // The only difference between the two orbit variants is this height cap.
        int maxH = classArchive ? 39 : 42;
        int h = Math.min(maxH, ring ? (list.h() - 12) / 4 : (list.h() - 10) / 3);
        double ax = (list.w() - w) / 2.0, ay = (list.h() - h) / 2.0;
        Rect[] out = new Rect[angles.length];
        for (int i = 0; i < angles.length; i++) {
            double a = Math.toRadians(angles[i]);
            out[i] = new Rect(list.x() + (int) Math.round(ax + Math.cos(a) * ax),
                    list.y() + (int) Math.round(ay + Math.sin(a) * ay), w, h);
        }
        return out;
    }

    private static void detail(AbilitiesLayout t, boolean survival) {
        Rect r = t.detailWell;
        // In survival the detail content moves 20 px down, clearing the 14 px back button placed
        // at the sheet's top.
        int stackDx = survival ? 20 : 0;
        t.iconFrame = new Rect(r.x() + 6, r.y() + 6 + stackDx, 36, 36);
        t.iconSize = 32;
        t.nameX = r.x() + 48;
        t.nameY = r.y() + 8 + stackDx;
        t.typeY = t.nameY + 11;
        // The bar spans the width less 108 px, with a floor of 64.
        t.masteryBar = new Rect(t.nameX, r.y() + 31 + stackDx, Math.max(64, r.w() - 108), 7);

        t.toggle = new Rect(r.right() - 53, r.y() + 6, 46, 14);
        t.toggleCompact = true;
        t.lockDetail = survival ? Rect.EMPTY : new Rect(r.right() - 53, r.y() + 26, 46, 14);
        t.modesHeaderX = Integer.MIN_VALUE; t.modesHeaderY = 0; t.modesHeaderW = 0;

        t.modeChipX = r.x() + 7;
        t.modeChipY = r.y() + 48 + stackDx;
        t.modeChipH = 12;
        t.modeChipGap = 4;
        t.modeChipRight = r.right() - 7;

        // The description box fills what is left below the mode chips, at least 24 px high.
        t.sageBox = new Rect(r.x() + 6, r.y() + 67 + stackDx,
                r.w() - 12, Math.max(24, r.h() - 73 - stackDx));
        t.sageHeading = false; t.sageRowX = t.sageBox.x() + 6;
        t.sageRowValueRight = t.sageBox.right() - 13; t.sageRowY = t.sageBox.y() + 6;
        t.sageRowPitch = 10;
        t.sageMaxRows = 1;
        t.descX = t.sageRowX; t.descW = t.sageBox.w() - 24; t.descPitch = 10;
        t.descScroll = new Rect(t.sageBox.right() - 8, t.sageBox.y() + 5, 5, t.sageBox.h() - 11);
    }

    private static void drawer(AbilitiesLayout t) {
        Rect d = t.dockWell;
        t.presetLabelX = d.x() + 6; t.presetLabelY = d.y() + 4;
        t.presetCountRight = d.x() + 132; t.presetCountY = d.y() + 5;
        t.presetX = d.x() + 6; t.presetY = d.y() + 16; t.presetPitch = 14;

        t.nameField = new Rect(d.x() + 6, d.y() + 33, 126, 13);
        for (int i = 0; i < 8; i++) {
            // Eight slots at a 24 px pitch, with an extra 26 px after the fourth. Slot 3 ends at
            // 238 and slot 4 starts at 266, leaving the gap where the medallion sits at 241.
            t.slotX[i] = d.x() + 144 + i * 24 + (i >= 4 ? 26 : 0);
        }
        t.slotY = d.y() + 6; t.slotSize = 22; t.slotXs = false;
        t.medallionX = d.x() + 241; t.medallionY = t.slotY;
        t.warnStrip = new Rect(d.x() + 144, d.y() + 31, 216, 10);
        t.pipY = d.y() + 33;

        t.deepDividerX = d.x() + 362; t.deepDividerY = d.y() + 5; t.deepDividerH = 25;
        // Three deep slots at 366, 388 and 410, with their label centred at 399.
        for (int i = 0; i < 3; i++) t.deepX[i] = d.x() + 366 + i * 22;
        t.deepY = d.y() + 7; t.deepLabelCx = d.x() + 399; t.deepLabelY = d.y() + 32;

        t.setActive = new Rect(d.x() + 144, d.y() + 44, 70, 14);
        t.clearBar = new Rect(d.x() + 220, d.y() + 44, 62, 14);
        // Outside survival there is no preset chip, sheet or back button.
        t.presetChip = Rect.EMPTY; t.sheet = Rect.EMPTY; t.back = Rect.EMPTY;
    }
}
