package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;

/**
 * Layout of the Skills tab for every window mode: the kind sub-tabs with the search field and its
 * buttons, the category chips, the skill list, the detail well with its mode strip and description
 * box, and the dock with presets, the eight bar slots and the three deep slots.
 *
 * <p>Styles other than {@link InvUiStyle#CODEX} rearrange the zones after the code layout is built;
 * the Chronicle overwrites the zones with its own page coordinates afterwards.
 */
public final class AbilitiesLayout {
    public TabFrame f;
    /** Layout style; any style other than {@link InvUiStyle#CODEX} is arranged by {@link StyleSkillLayout}. */
    public InvUiStyle style = InvUiStyle.CODEX;

    // Sub-tabs, search field and the buttons beside it.
    public final Rect[] subtabs = new Rect[3];
    public boolean subtabLabels;
    public int subtabHeadingSize;
    public Rect search, filterButton, lockButton;
    /** The search field's trailing glyph; {@link Integer#MIN_VALUE} leaves the field plain. */
    public int searchGlyphX, searchGlyphY;

    // Category chips: a chip row, or a single dropdown chip.
    public boolean categoryDropdown;
    public int chipX, chipY, chipH, chipGap, chipMaxRight;

    // The skill list. Row-relative offsets are measured from each row's top-left corner.
    public Rect listWell, firstRow, scrollTrack;
    public int rowPitch, rows;
    public int rowIcon, iconDx;
    public float iconDy;
    /** A dark 17 px backing square behind each row icon. */
    public boolean iconFrame17;
    public int nameDx, nameDy, nameW, barDx, barDy, barW, barH;
    public int pillDx, keycapDx, keycapDy, lockDx, tagDx, tagDy, dotDx;
    public float dotDy;
    /** Whether rows carry the mastery tag and the key cap. */
    public boolean rowTags;
    /** Styled row boxes and their clip; null means the code rows are used. */
    Rect[] styleRows;
    Rect styleRowsClip;

    // Detail well: emblem, name, type line, mastery bar, toggle and lock.
    public Rect detailWell, iconFrame, masteryBar, toggle, lockDetail;
    /** The Chronicle's emblem lens; empty elsewhere. */
    public Rect skillLens = Rect.EMPTY;
    public int iconSize, nameX, nameY, typeY;
    public boolean toggleCompact;
    /** The modes section header; {@link Integer#MIN_VALUE} for none. */
    public int modesHeaderX, modesHeaderY, modesHeaderW;
    public int modeChipX, modeChipY, modeChipH, modeChipGap, modeChipRight;

    // Description box.
    public Rect sageBox, descScroll;
    public boolean sageHeading;
    public int sageRowX, sageRowValueRight, sageRowY, sageRowPitch, sageMaxRows;
    public float descX;
    public int descW, descPitch;

    // Dock: preset strip, name field, slots, deep row and the two preset buttons.
    public Rect dockWell;
    /** Preset label and strip; {@link Integer#MIN_VALUE} where presets go through the preset chip. */
    public int presetLabelX, presetLabelY, presetX, presetY, presetPitch, presetSize;
    public int presetCountRight, presetCountY;
    public Rect nameField, setActive, clearBar, presetChip, warnStrip;
    public final int[] slotX = new int[8];
    public int slotY, slotSize;
    /** Compact 20 px slots and medallion. */
    public boolean slotXs;
    public int medallionX, medallionY;
    /** Mode pips under the slots; {@link Integer#MIN_VALUE} for none. */
    public int pipY;
    public float deepDividerX;
    public int deepDividerY, deepDividerH;
    public final int[] deepX = new int[3];
    public int deepY, deepSize;
    /** The "DEEP" caption; {@link Integer#MIN_VALUE} for none. */
    public int deepLabelCx, deepLabelY;

    // Survival sheet: the detail well slides over the list, with a back button.
    public Rect sheet, back;

    public boolean styled() { return style != InvUiStyle.CODEX; }

    /** List row {@code i}: the code row at the row pitch, or the styled box clamped to the available ones. */
    public Rect row(int i) {
        // Indices past the styled boxes reuse the last box, and negative indices use the first.
        return styleRows == null
                ? new Rect(firstRow.x(), firstRow.y() + i * rowPitch, firstRow.w(), firstRow.h())
                : styleRows[Math.clamp(i, 0, styleRows.length - 1)];
    }

    /** The clip the rows draw in: a little inside the list well, or the styled rows' clip. */
    public Rect rowsClip() {
        // The code clip is the list well inset by 1 pixel on each side.
        return styleRowsClip != null ? styleRowsClip
                : new Rect(listWell.x() + 1, listWell.y() + 1, listWell.w() - 2, listWell.h() - 2);
    }

    /** Bar slot {@code i} of eight. */
    public Rect slot(int i) {
        return new Rect(slotX[i], slotY, slotSize, slotSize);
    }

    /** Deep slot {@code i} of three. */
    public Rect deep(int i) {
        return new Rect(deepX[i], deepY, deepSize, deepSize);
    }

    /** Preset cell {@code i} of nine along the preset strip. */
    public Rect preset(int i) {
        // Nine cells at the default 12 pixel size and 14 pixel pitch from d.x + 6: cell 8 starts
        // at 118 and ends at 130.
        return new Rect(presetX + i * presetPitch, presetY, presetSize, presetSize);
    }

    /**
     * Builds the code layout first; StyleSkillLayout.arrange rearranges those values, so the order
     * matters. A null style or CODEX leaves the code layout as it is.
     */
    public AbilitiesLayout(TabFrame f, boolean battlewill, InvUiStyle style) {
        this(f, battlewill);
        // A null style keeps the field at CODEX and skips the rearrangement.
        if (style != null && style != InvUiStyle.CODEX) {
            this.style = style;
            StyleSkillLayout.arrange(this, battlewill);
        }
    }

    /**
     * Everything is in frame coordinates through f.x, f.y and f.r. The value t is the extra height
     * of tall mode and adds only to heights and lower edges. Battlewill has no categories, so in
     * the regular and compact modes its list takes the chip row's height as well.
     */
    public AbilitiesLayout(TabFrame f, boolean battlewill) {
        this.f = f;
        int t = f.tall();
        // Defaults shared by every mode; each mode below overrides what differs.
        rowIcon = 16; iconDx = 2; iconDy = 2f; iconFrame17 = true; rowTags = true;
        chipGap = 4; toggleCompact = true; slotSize = 22; slotXs = false; deepSize = 20;
        presetSize = 12; presetPitch = 14; sageRowPitch = 10; sageMaxRows = 0; descPitch = 10;
        modesHeaderX = Integer.MIN_VALUE; modesHeaderY = 0; modesHeaderW = 0;
        sheet = Rect.EMPTY; back = Rect.EMPTY; presetChip = Rect.EMPTY;
        switch (f.mode()) {
            case REGULAR, TALL -> {
                subtabs[0] = f.r(14, 38, 72, 16);
                subtabs[1] = f.r(90, 38, 66, 16);
                subtabs[2] = f.r(160, 38, 96, 16);
                subtabLabels = true; subtabHeadingSize = 10;
                // The resistances button takes the 20 pixels left of the search field.
                search = f.r(284, 38, 182, 15);
                filterButton = f.r(470, 37, 16, 16);
                lockButton = f.r(490, 37, 16, 16);
                categoryDropdown = false;
                chipX = f.x(14); chipY = f.y(58); chipH = 14; chipMaxRight = f.x(506);
                // Wells run from under the chips to 4 pixels above the dock.
                int top = battlewill ? 58 : 76;
                // For regular mode with categories, top is 76, so the list is 174 + t tall and
                // ends at 250 + t, 4 pixels above the dock at 254 + t.
                listWell = f.r(10, top, 250, 250 + t - top);
                detailWell = f.r(266, top, 244, 250 + t - top);
                dockWell = f.r(10, 254 + t, 500, 62);
                drawer(dockWell);
            }
            case COMPACT -> {
                // Icon-only sub-tabs and a category dropdown keep the header on one short row.
                subtabs[0] = f.r(36, 26, 22, 14);
                subtabs[1] = f.r(60, 26, 22, 14);
                subtabs[2] = f.r(84, 26, 22, 14);
                subtabLabels = false; subtabHeadingSize = 8;
                search = f.r(112, 26, 312, 13);
                filterButton = f.r(428, 25, 16, 16);
                lockButton = f.r(446, 25, 16, 16);
                categoryDropdown = true;
                chipX = f.x(36); chipY = f.y(43); chipH = 12; chipMaxRight = f.x(248);
                int top = battlewill ? 43 : 58;
                // With categories the list runs from 58 to 192, 4 pixels above the dock at 196;
                // the detail well always starts at 43, whether or not the kind is battlewill.
                listWell = f.r(34, top, 214, 192 - top);
                detailWell = f.r(252, 43, 214, 149);
                dockWell = f.r(34, 196, 432, 58);
                drawer(dockWell);
            }
            // Any other mode is the survival sheet layout; the tall offset does not apply.
            default -> {
                subtabs[0] = f.r(26, 22, 22, 14);
                subtabs[1] = f.r(50, 22, 22, 14);
                subtabs[2] = f.r(74, 22, 22, 14);
                subtabLabels = false; subtabHeadingSize = 8;
                search = f.r(100, 22, 170, 13);
                filterButton = f.r(274, 21, 16, 16);
                lockButton = f.r(292, 21, 16, 16);
                categoryDropdown = true;
                // The chip row stops short of the preset chip, which stands in for the preset strip.
                chipX = f.x(26); chipY = f.y(39); chipH = 12; chipMaxRight = f.x(240);
                presetChip = f.r(248, 38, 62, 14);
                listWell = f.r(24, 56, 288, 134);
                // In survival the detail well is the list well itself; the sheet covers the same
                // rect.
                detailWell = listWell;
                sheet = detailWell;
                back = new Rect(sheet.x() + 5, sheet.y() + 4, 46, 14);
                // A one-row dock: compact slots, the medallion in the middle gap, then the deep row.
                dockWell = f.r(24, 194, 288, 22);
                // Integer.MIN_VALUE marks the preset label, strip and count as not drawn here; the
                // preset chip takes their place.
                presetLabelX = Integer.MIN_VALUE; presetLabelY = 0;
                presetX = Integer.MIN_VALUE; presetY = 0;
                presetCountRight = Integer.MIN_VALUE; presetCountY = 0;
                nameField = Rect.EMPTY; setActive = Rect.EMPTY; clearBar = Rect.EMPTY; warnStrip = Rect.EMPTY;
                slotXs = true; slotSize = 20; slotY = f.y(195);
                // Slots 0 to 3 sit at 28, 50, 72 and 94, and a 24 pixel gap holds the medallion at
                // 116. Slots 4 to 7 follow at 140 to 206, so the last ends at 226, before the
                // divider at 230.
                for (int i = 0; i < 8; i++) slotX[i] = f.x(28) + i * 22 + (i >= 4 ? 24 : 0);
                medallionX = f.x(116); medallionY = slotY;
                pipY = Integer.MIN_VALUE;
                deepDividerX = f.x(230); deepDividerY = f.y(195); deepDividerH = 20;
                // Deep slots sit at 234, 256 and 278, so the last ends at 298.
                for (int i = 0; i < 3; i++) deepX[i] = f.x(234) + i * 22;
                deepY = f.y(195); deepLabelCx = Integer.MIN_VALUE; deepLabelY = 0;
            }
        }
        // Every branch sets search, so the glyph can be placed after the switch, 16 pixels in from
        // the field's right edge.
        searchGlyphX = search.right() - 16;
        searchGlyphY = search.y();
        // The list and detail wells must be final before these run, because both derive their
        // contents from them.
        rows(listWell);
        detail(detailWell, f.survival());
    }

    /** Rows of 20 at a 21 pixel pitch inside the list well, with the scroll track at its right edge. */
    private void rows(Rect well) {
        firstRow = new Rect(well.x() + 3, well.y() + 3, well.w() - 11, 20);
        rowPitch = 21;
        // Whole rows only, and never fewer than one.
        rows = Math.max(1, (well.h() - 6) / rowPitch);
        // The track covers exactly the visible rows; the last row's pitch gap is left off.
        scrollTrack = new Rect(well.right() - 7, firstRow.y(), 5, rows * rowPitch - 1);
        int w = firstRow.w();
        // The name leaves 66 pixels on the right for the tag, key cap, lock and pill placed below.
        nameDx = 22; nameDy = 2; nameW = w - 22 - 66;
        barDx = 22; barDy = 14; barW = w - 26; barH = 2;
        // From the right: the mastery tag, the key cap, then the lock glyph and the NEW pill.
        tagDx = w - 28; tagDy = 4;
        keycapDx = w - 42; keycapDy = 2;
        lockDx = w - 54;
        pillDx = w - 64;
        dotDx = 20; dotDy = 16f;
    }

    /**
     * The detail well's contents. In survival the block under the back button is pushed down 20
     * pixels.
     */
    private void detail(Rect r, boolean survival) {
        int stack = survival ? 20 : 0;
        // The 36 pixel frame holds the 32 pixel icon with 2 pixels on each side.
        iconFrame = new Rect(r.x() + 6, r.y() + 6 + stack, 36, 36);
        iconSize = 32;
        nameX = r.x() + 48;
        nameY = r.y() + 8 + stack;
        typeY = nameY + 11;
        // The mastery bar keeps at least 64 pixels even in a narrow well.
        masteryBar = new Rect(nameX, r.y() + 31 + stack, Math.max(64, r.w() - 108), 4);
        // The toggle and lock sit at a fixed height in the top right corner and are not pushed
        // down in survival.
        toggle = new Rect(r.right() - 53, r.y() + 6, 46, 14);
        lockDetail = new Rect(r.right() - 53, r.y() + 24, 46, 14);

        modeChipX = r.x() + 7;
        modeChipY = r.y() + 50 + stack;
        modeChipH = 12;
        modeChipGap = 4;
        modeChipRight = r.right() - 7;

        // The box starts 8 pixels under the mode strip, which leaves room for the heading plate
        // straddling its top border.
        sageBox = new Rect(r.x() + 6, modeChipY + modeChipH + 8, r.w() - 12,
                Math.max(24, r.bottom() - 6 - (modeChipY + modeChipH + 8)));
        sageHeading = !survival;
        sageRowX = sageBox.x() + 6;
        sageRowValueRight = sageBox.right() - 13;
        sageRowY = sageBox.y() + 8;
        descX = sageRowX;
        descW = sageBox.w() - 20;
        // The description scroll track runs inside the box's right edge, 5 pixels from the top and
        // 6 from the bottom.
        descScroll = new Rect(sageBox.right() - 8, sageBox.y() + 5, 5, sageBox.h() - 11);
    }

    /**
     * The two-row dock: the preset label, strip and name field on the left; the eight slots with
     * the medallion in the middle gap, the deep row and the two preset buttons on the right.
     */
    private void drawer(Rect d) {
        presetLabelX = d.x() + 6; presetLabelY = d.y() + 4;
        presetCountRight = d.x() + 132; presetCountY = d.y() + 5;
        // Nine cells at a 14 pixel pitch end at the preset count's right edge.
        presetX = d.x() + 6; presetY = d.y() + 16;
        nameField = new Rect(d.x() + 6, d.y() + 33, 126, 13);
        // Eight slots on a 24 pixel pitch, with a 26 pixel gap for the medallion after the fourth.
        for (int i = 0; i < 8; i++) slotX[i] = d.x() + 144 + i * 24 + (i >= 4 ? 26 : 0);
        slotY = d.y() + 6;
        medallionX = d.x() + 241; medallionY = slotY;
        // The warning strip spans the eight slots, from 144 to 360.
        warnStrip = new Rect(d.x() + 144, d.y() + 31, 216, 10);
        pipY = d.y() + 33;
        deepDividerX = d.x() + 362; deepDividerY = d.y() + 5; deepDividerH = 25;
        // Deep slots start at 366, 388 and 410.
        for (int i = 0; i < 3; i++) deepX[i] = d.x() + 366 + i * 22;
        deepY = d.y() + 7; deepLabelCx = d.x() + 399; deepLabelY = d.y() + 32;
        setActive = new Rect(d.x() + 144, d.y() + 44, 70, 14);
        clearBar = new Rect(d.x() + 220, d.y() + 44, 62, 14);
    }
}
