package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.layout.SizeClass;

/** Per-tab layout samplers: one record of rectangles per tab shape. */
public final class TabLayouts {
    /** Header height every section paints before its content body begins. */
    public static final int SECTION_HEADER = 12;

    private TabLayouts() {}

    /** Content area below a section's 12 px header. */
    public static Rect belowHeader(Rect content) {
        // Only the top edge moves. A content rect shorter than 12 px is left to the inset
        // implementation to handle.
        return content.inset(0, SECTION_HEADER, 0, 0);
    }

    // ---------------------------------------------------------------- Skills -

    public record SkillsLayout(
            Rect[] kindChips, Rect search, Rect categoryRow, Rect list, int rowH, int rowIcon,
            Rect detail, int detailIcon, Rect[] presetButtons, Rect makeActive, Rect rename,
            Rect[] slots, int keyLabelY, int slotIcon) {}

    /**
     * Skills tab: a repertoire list (left) beside a detail page (right),
     * with a fixed band of preset buttons, hotkey slots and active controls.
     */
    public static SkillsLayout skills(SizeClass size, Rect content) {
        int p = 2;
        int chipH = size == SizeClass.XS ? 12 : 14;
        int icon = switch (size) {
            case L, S -> 22;
            case M -> 20;
            case XS -> 18;
        };
        int rowH = size == SizeClass.XS ? 11 : 12;
        int detailIcon = switch (size) {
            case L -> 32;
            case S, M -> 24;
            case XS -> 16;
        };

        // The three chips share at most half the width. For example a content width of 300 gives
        // (150 - 4) / 3 = 48, capped to 46.
        int chipW = Math.min(46, (content.w() / 2 - 2 * p) / 3);
        Rect[] kindChips = new Rect[3];
        int chipX = content.x() + p;
        int chipY = content.y() + p;
        for (int k = 0; k < kindChips.length; k++) {
            kindChips[k] = new Rect(chipX, chipY, chipW, chipH);
            // After the loop chipX sits one pixel past the last chip, so the search field starts p
            // pixels to the right of that.
            chipX += chipW + 1;
        }
        Rect search = new Rect(chipX + p, chipY + 1, content.right() - p - (chipX + p), chipH - 2);
        Rect categoryRow = new Rect(content.x() + p, chipY + chipH + 2, content.w() - 2 * p, 12);

        // Bottom band: hotkey slots at the bottom, preset row and active controls above them.
        int slotY = content.bottom() - p - 9 - icon;  // 9 px key label gap
        Rect[] slots = new Rect[8];
        // Centres eight icons with 2 px gaps: 8 icons plus 7 gaps of 2 px gives 8 * icon + 14.
        int slotX = content.x() + (content.w() - (8 * icon + 14)) / 2;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Rect(slotX + i * (icon + 2), slotY, icon, icon);
        }

        // The preset row is 12 px tall and sits 2 px above the slots.
        int presetY = slotY - 2 - 12;
        Rect[] presets = new Rect[9];
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new Rect(content.x() + p + i * 13, presetY, 12, 12);
        }
        int activeX = content.x() + p + presets.length * 13 + 1;
        // The make-active button takes half the remaining width, clamped to 30 to 44 px. Rename
        // then gets whatever is left, never less than zero.
        int makeW = Math.min(44, Math.max(30, (content.right() - activeX) / 2));
        Rect makeActive = new Rect(activeX, presetY, makeW, 12);
        Rect renameRect = new Rect(makeActive.right() + 2, presetY + 1,
                Math.max(0, content.right() - p - makeActive.right() - 2), 10);

        int listTop = categoryRow.bottom() + 2;
        // Clamped to zero so a short content area yields an empty list rather than a negative
        // height.
        int listH = Math.max(0, presetY - 2 - listTop);
        // At XS the list takes half the width; otherwise a little less.
        double listFraction = size == SizeClass.XS ? 0.50 : 0.46;
        Rect list = new Rect(content.x() + p, listTop, (int) (content.w() * listFraction) - p, listH);
        // Detail begins 3 px right of the list and runs to the right padding.
        Rect detail = new Rect(list.right() + 3, listTop, content.right() - p - (list.right() + 3), listH);

        // The row icon is 2 px smaller than the row. The key label sits one pixel under the slot,
        // and the slot icon is inset 4 px inside the slot.
        return new SkillsLayout(kindChips, search, categoryRow, list, rowH, rowH - 2,
                detail, detailIcon, presets, makeActive, renameRect, slots, slotY + icon + 1, icon - 4);
    }

    // ------------------------------------------------------------- Evolution -

    public record EvolutionLayout(
            Rect title, Rect list, int rowH, Rect requirements, Rect[] buttons) {
        public Rect requirementsBody() { return belowHeader(requirements); }
    }

    /**
     * Evolution tab: a title, a forms list, a requirements readout, and a
     * row of four action buttons along the bottom.
     */
    public static EvolutionLayout evolution(SizeClass size, Rect content) {
        int p = 2;
        int rowH = size == SizeClass.XS ? 11 : 12;
        Rect title = new Rect(content.x() + p, content.y() + p, content.w() - 2 * p, 10);
        int buttonH = 14;
        int buttonY = content.bottom() - p - buttonH;
        Rect[] buttons = new Rect[4];
        int gap = 2;
        int buttonW = (content.w() - 2 * p - 3 * gap) / 4;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Rect(content.x() + p + i * (buttonW + gap), buttonY, buttonW, buttonH);
        }
        int listTop = title.bottom() + 2;
        int listAreaH = Math.max(0, buttonY - 2 - listTop);
        // The list takes 45% of the free height, rounded down to whole rows but never under three
        // rows. For example 100 px with 12 px rows gives 45 / 12 * 12 = 36.
        int listH = Math.max(rowH * 3, (int) (listAreaH * 0.45) / rowH * rowH);
        // The three-row minimum can exceed the free area, so the height is capped to it here.
        Rect list = new Rect(content.x() + p, listTop, content.w() - 2 * p, Math.min(listH, listAreaH));
        Rect requirements = new Rect(content.x() + p, list.bottom() + 3, content.w() - 2 * p,
                Math.max(0, buttonY - 3 - (list.bottom() + 3)));
        return new EvolutionLayout(title, list, rowH, requirements, buttons);
    }

    // ---------------------------------------------------------------- Status -

    public record StatusLayout(Rect body, int rowH, int columns) {}

    /** Status tab: the inset body, in two columns when the content is wide enough. */
    public static StatusLayout status(SizeClass size, Rect content) {
        Rect body = content.inset(3);
        // Two columns only when the raw content is at least 280 wide; the 3 px inset is not
        // counted.
        return new StatusLayout(body, size == SizeClass.XS ? 9 : 10, content.w() >= 280 ? 2 : 1);
    }

    // ---------------------------------------------------------------- Quests -

    public record QuestsLayout(Rect openBook, Rect list, int rowH, int pinW) {}

    /** Quests tab: an open-book action above the quest rows. */
    public static QuestsLayout quests(SizeClass size, Rect content) {
        int p = 2;
        Rect openBook = new Rect(content.x() + p, content.y() + p, Math.min(90, content.w() - 2 * p), 14);
        Rect list = new Rect(content.x() + p, openBook.bottom() + 3, content.w() - 2 * p,
                Math.max(0, content.bottom() - p - (openBook.bottom() + 3)));
        return new QuestsLayout(openBook, list, size == SizeClass.XS ? 11 : 12, 12);
    }

    // -------------------------------------------------------------- Character -

    public record CharacterLayout(Rect[] buttons, Rect effects, int effectRowH) {
        public Rect effectsList() { return belowHeader(effects); }
    }

    /**
     * Character tab: three buttons side by side on the upper band
     * (stacked vertically when the content is under 150 px wide) and the
     * effects list filling the remainder.
     */
    public static CharacterLayout character(SizeClass size, Rect content) {
        int p = 2;
        Rect[] buttons = new Rect[3];
        int topBottom;
        if (content.w() >= 150) {
            // Three equal buttons with two 2 px gaps inside the padding; any leftover pixels from
            // integer division stay on the right.
            int bw = (content.w() - 2 * p - 2 * 2) / 3;
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new Rect(content.x() + p + i * (bw + 2), content.y() + p, bw, 16);
            }
            topBottom = content.y() + p + 16;
        } else {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new Rect(content.x() + p, content.y() + p + i * 18, content.w() - 2 * p, 16);
            }
            // Stacked buttons step by 18, so the last one ends at p + 2 * 18 + 16, which equals p
            // + 3 * 18 - 2.
            topBottom = content.y() + p + 3 * 18 - 2;
        }
        // Effects start 4 px under the buttons.
        Rect effects = new Rect(content.x() + p, topBottom + 4, content.w() - 2 * p,
                Math.max(0, content.bottom() - p - (topBottom + 4)));
        // Effect rows are 12 px at XS and 20 px otherwise.
        return new CharacterLayout(buttons, effects, size == SizeClass.XS ? 12 : 20);
    }
}
