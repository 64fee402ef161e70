/*
 * Computes every rectangle and slot position for the redesigned survival inventory screen, then
 * answers hit and drawing queries from those results. place() first offers the layout to
 * InventoryReferenceLayout; if that declines, it picks the astral orbit, the "family" arrangement
 * or the per-style frame path. Each path fills the public Rects, grid metrics and slot coordinates
 * (slots 0–4 crafting, 5–8 and 45 equipment, 9–35 pack, 36–44 hotbar). componentBounds, solid,
 * slotContains and the skin then read those fields, so their results only reflect the most recent
 * place() run.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.GuiGraphics;

/** Layout for the redesigned survival inventory screens. */
public final class InventoryWorkspaceLayout extends SurvivalLayout {
    /**
     * Fixed at construction; almost every branch in placement, bounds and hit testing is chosen
     * from this value.
     */
    public final InvUiStyle style;

    /**
     * All rectangles start EMPTY. Each placement path assigns only some of them: navigation is set
     * only by placeFamily, orbit and synthesis only by placeAstral, so a rectangle a path does not
     * touch keeps its earlier value.
     */
    public Rect frame = Rect.EMPTY;
    public Rect content = Rect.EMPTY;
    public Rect hero = Rect.EMPTY;
    /**
     * Panel for attribute readouts; height 0 means no room was found and no ATTRIBUTES area is
     * registered.
     */
    public Rect metrics = Rect.EMPTY;
    /**
     * Inspection panel; width 0 means it was skipped and no INSPECT area is registered.
     */
    public Rect focus = Rect.EMPTY;
    public Rect heading = Rect.EMPTY;
    public Rect navigation = Rect.EMPTY;
    public Rect service = Rect.EMPTY;
    public Rect orbit = Rect.EMPTY;
    public Rect synthesis = Rect.EMPTY;
    /**
     * Number of readout columns the metrics panel should use: 2 or 4 when a family layout places
     * it, 0 when it does not.
     */
    public int metricColumns;
    /**
     * Set by placeFamily when the content area is shorter than 240 px (catalogue excepted);
     * componentBounds uses it instead of its own compact test for family styles.
     */
    public boolean familyCompact;
    /**
     * True when tabs are stacked in a column rather than laid out in a row; family tab and action
     * placement branch on it.
     */
    public boolean vertical;
    /** True when the reference layout has placed the slots. */
    public boolean reference;
    public boolean sidebar;
    /** Scale applied to the reference cell sizes. */
    public float referenceScale = 1.0F;
    /** Reference art board used to map window coordinates. */
    public RefinedKit.Board board = new RefinedKit.Board(0, 0, 1);
    /** Per-slot cell shapes used by the reference layout. */
    public final RefinedCell[] cells = new RefinedCell[46];

    /** Grid metrics of the current layout. */
    public int columns = 9;
    /**
     * Spacing in pixels between neighbouring pack slots; recomputed by every placement path.
     */
    public int pitch = 26;
    /**
     * Spacing of the 2x2 crafting grid, independent of the pack pitch.
     */
    public int craftPitch = 24;
    /**
     * Top-left anchors of the pack grid, the equipment row, the crafting grid and the title
     * baseline, set during placement and read back by componentBounds.
     */
    public int packX, packY, gearY, craftX, craftY, titleY;

    public InventoryWorkspaceLayout(InvUiStyle style) {
        this.style = style;
    }

    /**
     * Collects the bounding boxes of the layout parts from the fields place() left behind.
     */
    @Override
    protected void componentBounds() {
        // Reference layouts have no frame or label strips, so only each placed slot's box is added
        // to its part. Slots whose x is at or below -2000 are skipped. r rounds the half size up:
        // a 20 px slot gives r 10 and a box from sx-2 to sx+18, because sx is the slot's top-left
        // and +8 marks its centre.
        if (reference) {
            for (int slot = 0; slot < 46; slot++) {
                if (sx[slot] <= -2000) continue;
                int r = (slotSize(slot) + 1) / 2;
                parts.include(partOf(slot), sx[slot] + 8 - r, sy[slot] + 8 - r,
                        sx[slot] + 8 + r, sy[slot] + 8 + r);
            }
            return;
        }
        // MAIN is cleared before it is set to the frame, so an earlier larger frame never widens
        // it.
        parts.clearBounds(LayoutParts.Part.MAIN);
        parts.include(LayoutParts.Part.MAIN, frame.x(), frame.y(), frame.right(), frame.bottom());
        // Family layouts already decided compactness in placeFamily; other styles treat a missing
        // hero or content shorter than 210 px as compact, which pulls the label strips 18 px above
        // their rows instead of 24.
        boolean compact = distinctFamily() ? familyCompact : hero.w() == 0 || content.h() < 210;
        if (hero.w() > 0 && modelScale > 0) {
            int cx = hero.centerX();
            int cy = (modelY0 + modelY1) / 2;
            // The player box half-size is the smallest of 72, half the hero width less 15, and
            // half the model height plus 3, then widened by 7. Example: hero 200 wide, model rows
            // 100–250: min(72, 85, 78) = 72, so half is 79.
            int baseHalf = Math.round(Math.min(72f, Math.min(hero.w() / 2f - 15f, (modelY1 - modelY0) / 2f + 3f)));
            int half = baseHalf + 7;
            parts.clearBounds(LayoutParts.Part.PLAYER);
            parts.include(LayoutParts.Part.PLAYER, cx - half, cy - half, cx + half, cy + half);
            parts.clearBounds(LayoutParts.Part.VITALS);
            // Vitals run from 17 px below the model down to 160 px (family) or 168 px past the
            // model bottom, never past the screen bottom h.
            parts.include(LayoutParts.Part.VITALS, hero.x() + 10, modelY1 + 17,
                    hero.right() - 10, Math.min(h, modelY1 + (distinctFamily() ? 160 : 168)));
        }
        if (style == InvUiStyle.ASTRAL_MAP) {
            // The pack label band wraps the orbit circle, with 24 px of room above and 18 below.
            parts.include(LayoutParts.Part.PACK, orbit.x(), orbit.y() - 24,
                    orbit.right(), orbit.bottom() + 18);
            for (Hit hit : hits) {
                // Each tab gets a 64 px band centred on its hit, reaching 15 px below it for the
                // label.
                if (hit.kind() == Hit.Kind.TAB) {
                    parts.include(LayoutParts.Part.TABS, hit.cx() - 32, hit.y(),
                            hit.cx() + 32, hit.y() + hit.h() + 15);
                }
            }
        } else {
            int equipX = sx[5];
            // Equipment label width is at least 48, grows to the gap before the crafting grid less
            // 14, and is capped at the right edge of slot 45. ORB_FAN uses a fixed 48 px strip
            // beside its equipment column.
            int equipW = style == InvUiStyle.ORB_FAN ? 48
                    : Math.min(Math.max(48, craftX - equipX - 14), sx[45] + 18 - equipX);
            int equipY = style == InvUiStyle.ORB_FAN ? sy[5] - 24
                    : gearY - (compact ? 18 : 24);
            parts.include(LayoutParts.Part.EQUIPMENT,
                    style == InvUiStyle.ORB_FAN ? frame.x() + 38 : equipX - 2,
                    equipY, (style == InvUiStyle.ORB_FAN ? frame.x() + 38 : equipX - 2) + equipW, equipY + 13);
            // ORB_FAN arranges pack and hotbar on arcs, so it gets no straight label strips for
            // them.
            if (style != InvUiStyle.ORB_FAN) {
                // The pack label spans the grid width (columns times pitch, less 6) and sits 13 px
                // tall just above packY.
                parts.include(LayoutParts.Part.PACK, packX - 2,
                        packY - (compact ? 18 : 24), packX + columns * pitch - 6,
                        packY - (compact ? 18 : 24) + 13);
                parts.include(LayoutParts.Part.HOTBAR, sx[36] - 2, sy[36] - (compact ? 18 : 20),
                        sx[44] + 18, sy[36] - (compact ? 18 : 20) + 13);
            }
        }
        // The crafting label also uses the short 18 px offset for a narrow ORB_FAN frame (under
        // 400 px), whose crafting grid is placed higher.
        int craftTop = craftY - (compact || (style == InvUiStyle.ORB_FAN && frame.w() < 400) ? 18 : 24);
        parts.include(LayoutParts.Part.CRAFTING, craftX - 2, craftTop,
                sx[0] + 18, craftTop + 13);
    }

    /**
     * Rebuilds the whole layout for the current screen size w × h, its tabs and its actions.
     */
    @Override
    protected void place() {
        // Reference state is cleared first so that a reference placement from an earlier run does
        // not persist when the reference layout now declines.
        reference = false;
        referenceScale = 1f;
        if (InventoryReferenceLayout.place(this)) {
            return;
        }
        if (style == InvUiStyle.ASTRAL_MAP) {
            placeAstral();
            return;
        }
        if (distinctFamily()) {
            placeFamily();
            return;
        }
        // CODEX on a window narrower than 640 or shorter than 340 switches to a full-screen
        // compact arrangement that overrides most values below.
        boolean tiny = style == InvUiStyle.CODEX && (w < 640 || h < 340);
        // Default frame: up to 720 × 450, with at least 20 px side margins and 24 px top and
        // bottom margins, centred.
        int frameW = Math.min(w - 40, 720);
        int frameH = Math.min(h - 48, 450);
        int frameX = (w - frameW) / 2;
        int frameY = (h - frameH) / 2;
        vertical = style == InvUiStyle.ARMORY || style == InvUiStyle.CATALOGUE;
        switch (style) {
            case CODEX -> {
            }
            // SLASH pins a full-height panel to the left edge, at most half the screen wide.
            case SLASH -> {
                frameX = 0;
                frameY = 0;
                frameW = Math.min(460, w / 2);
                frameH = h;
            }
            // ORB_FAN uses a square frame near the lower left, 30 px above the bottom edge.
            case ORB_FAN -> {
                frameX = 24;
                frameW = frameH = Math.min(420, h - 60);
                frameY = h - frameH - 30;
            }
            case ASTRAL_MAP -> {
                frameX = 28;
                frameY = 32;
                frameW = Math.min(640, w - 70);
                frameH = Math.min(450, h - 64);
            }
            case BORDER_BELT -> {
                frameW = Math.min(880, w - 36);
                frameH = Math.min(450, h - 36);
                frameX = (w - frameW) / 2;
                frameY = (h - frameH) / 2;
            }
            case BUILDERS_DOCK -> {
                frameW = Math.min(760, w - 48);
                frameH = Math.min(390, h - 48);
                frameX = (w - frameW) / 2;
                frameY = h - frameH - 18;
            }
            // The square is shifted left of centre to leave about 220 px on the right for the hero
            // panel placed beside it.
            case MAGIC_CIRCLE -> {
                frameW = frameH = Math.min(500, h - 54);
                frameX = Math.max(24, (w - frameW - 220) / 2);
                frameY = (h - frameH) / 2;
            }
            case ARMORY -> {
                frameW = Math.min(800, w - 48);
                frameH = Math.min(450, h - 48);
                frameX = (w - frameW) / 2;
                frameY = (h - frameH) / 2;
            }
            case TREASURY_SHELVES -> {
                frameX = 36;
                frameY = 48;
                frameW = Math.min(740, w - 72);
                frameH = Math.min(450, h - 80);
            }
            case CATALOGUE -> {
                frameX = 18;
                frameW = Math.min(370, w - 40);
                frameH = Math.min(410, h - 36);
                frameY = (h - frameH) / 2;
            }
        }
        // The frame is recorded and registered as the MAIN area before tabs are placed, because
        // later steps read frame.bottom().
        frame = new Rect(frameX, frameY, frameW, frameH);
        titleY = frameY + 24;
        part(LayoutParts.Part.MAIN);
        area(frameX, frameY, frameX + frameW, frameY + frameH);

        sub(LayoutParts.Part.TABS);
        int tabX = frameX + 20;
        int tabY = frameY + 42;
        // Hero width is a third of the frame, clamped to 130–210; content fills what is left after
        // the hero and 50 px of gutters.
        int heroW = Math.min(210, Math.max(130, frameW / 3));
        int contentX = frameX + 20;
        int contentY = frameY + 84;
        int contentW = frameW - heroW - 50;
        int contentH = frameH - 110;
        if (vertical) {
            int tabW = style == InvUiStyle.CATALOGUE ? 28 : Math.min(140, frameW / 5);
            for (int t = 0; t < tabs.size(); t++) hit(Hit.Kind.TAB, t, tabX, tabY + t * 35, tabW, 30);
            contentX = tabX + tabW + 18;
            contentY = frameY + 54;
            contentW = frameW - tabW - heroW - 70;
            contentH = frameH - 78;
            if (style == InvUiStyle.CATALOGUE) {
                contentW = frameW - tabW - 58;
                heroW = 0;
            }
        } else {
            // Horizontal tabs share the frame width less 40 px of padding and 3 px gaps. Example:
            // frameW 720, 4 tabs: (720 − 40 − 9) / 4 = 167 px each. Math.max guards the division
            // when there are no tabs.
            int tabW = (frameW - 40 - 3 * (tabs.size() - 1)) / Math.max(1, tabs.size());
            for (int t = 0; t < tabs.size(); t++) hit(Hit.Kind.TAB, t, tabX + t * (tabW + 3), tabY, tabW, 26);
        }

        // SLASH puts the hero outside its panel. desiredX keeps at least 32 px clear of the panel
        // and adds an offset that shrinks as the hero sits lower. Example: w 960, h 480, frameW
        // 460, heroY 75: 0.19 × 480 × (1 − 75/480) ≈ 77, giving x 555; width min(240, 377) = 240,
        // centred in the space that remains at 637.
        if (style == InvUiStyle.SLASH) {
            contentX = 24;
            contentY = frameY + 90;
            contentW = frameW - 82;
            contentH = Math.min(460, frameH - 112);
            int heroY = Math.max(38, h / 2 - 165);
            int desiredX = Math.max(frameW + 32, frameW
                    + Math.round(frameH * 0.19f * (1f - (heroY - frameY) / (float) frameH)) + 18);
            int desiredW = Math.min(240, Math.max(150, w - desiredX - 28));
            hero = new Rect(desiredX + (w - desiredX - desiredW) / 2, heroY, desiredW, 330);
        } else if (style == InvUiStyle.CATALOGUE) {
            hero = new Rect(frameW + 55, Math.max(34, h / 2 - 165), Math.min(240, w - frameW - 95), 330);
        } else {
            hero = new Rect(frameX + frameW - heroW - 18, contentY, heroW, Math.min(330, contentH));
        }
        // MAGIC_CIRCLE discards the tab hits placed above and rings its tabs on the circle
        // instead; hitPart is cleared together with hits so the two stay in step.
        if (style == InvUiStyle.MAGIC_CIRCLE) {
            contentX = frameX + 70;
            contentY = frameY + 106;
            contentW = frameW - 140;
            contentH = frameH - 154;
            hero = new Rect(frameX + frameW + 34, frameY + 68, Math.min(210, w - frameX - frameW - 54), 330);
            hits.clear();
            hitPart.clear();
            for (int t = 0; t < tabs.size(); t++) {
                // Tabs step 28° from −56°. Sine gives x and minus cosine gives y, so 0° is the top
                // of the circle. Tab 2 lands at the top centre, 10 px inside the edge, as a 28 px
                // square.
                double angle = Math.toRadians(-56 + t * 28);
                int cx = frameX + frameW / 2 + (int) Math.round(Math.sin(angle) * (frameW / 2 - 10));
                int cy = frameY + frameH / 2 - (int) Math.round(Math.cos(angle) * (frameH / 2 - 10));
                hit(Hit.Kind.TAB, t, cx - 14, cy - 14, 28, 28);
            }
        } else if (style == InvUiStyle.ORB_FAN) {
            contentX = frameX + 78;
            contentY = frameY + 174;
            contentW = frameW - 180;
            contentH = frameH - 200;
            hero = new Rect(frameX + frameW + 40, frameY + 48, 220, 330);
            hits.clear();
            hitPart.clear();
            for (int t = 0; t < tabs.size(); t++) {
                hit(Hit.Kind.TAB, t, frameX + 10, frameY + 178 + t * 34, 28, 28);
            }
        }
        // The hero is clamped to the screen: height at most h − 28, y kept between 14 and h −
        // height − 14, width trimmed so it ends 14 px before the right edge, and never negative.
        if (hero.w() > 0) {
            int maxH = Math.min(hero.h(), h - 28);
            int maxW = Math.min(hero.w(), w - hero.x() - 14);
            hero = new Rect(hero.x(), Math.max(14, Math.min(hero.y(), h - maxH - 14)),
                    Math.max(0, maxW), maxH);
        }
        // Compact CODEX fills the window with a 12 px margin, drops the hero and lays the tabs out
        // as one 18 px row of equal widths.
        if (tiny) {
            frame = new Rect(12, 12, w - 24, h - 24);
            frameX = 12;
            frameY = 12;
            frameW = w - 24;
            frameH = h - 24;
            titleY = 31;
            contentX = 28;
            contentY = 76;
            contentW = w - 56;
            contentH = h - 100;
            hero = Rect.EMPTY;
            hits.clear();
            hitPart.clear();
            for (int t = 0; t < tabs.size(); t++) {
                hit(Hit.Kind.TAB, t, 28 + t * (w - 56) / tabs.size(), 50,
                        (w - 56) / tabs.size() - 2, 18);
            }
        }
        // Content is never smaller than 174 × 150, even if the frame arithmetic produced less.
        content = new Rect(contentX, contentY, Math.max(174, contentW), Math.max(150, contentH));

        columns = style == InvUiStyle.CATALOGUE ? 6 : 9;
        // Pitch fits the columns into the content width less 14, capped by style and floored at
        // 18. Example: content 400 wide: 386/9 = 42 → 29.
        pitch = Math.max(18, Math.min(style == InvUiStyle.CATALOGUE ? 25
                : style == InvUiStyle.SLASH ? 32 : 29, (content.w() - 14) / columns));
        // Rows needed for the 27 pack slots, rounded up: 3 for 9 columns.
        int packRows = (27 + columns - 1) / columns;
        // Pitch shrinks if the pack plus about 132 px of surrounding rows would overflow. Example:
        // content 200 high with pitch 29: 102 + 87 + 30 = 219 > 200, so pitch becomes (200 −
        // 132)/3 = 22.
        if (102 + packRows * pitch + 30 > content.h()) {
            pitch = Math.max(18, Math.min(pitch, (content.h() - 132) / packRows));
        }
        if (tiny) pitch = 18;
        // The grid is centred in the content, and (pitch − 16)/2 centres the 16 px slot inside
        // each cell.
        packX = content.x() + (content.w() - columns * pitch) / 2 + (pitch - 16) / 2;
        gearY = content.y() + 28;
        // The larger 24 px crafting pitch needs content of at least 300 × 210 and is never used in
        // the compact layout; craftGridW is the matching grid width so the grid ends 8 px inside
        // the content's right edge.
        craftPitch = content.w() >= 300 && content.h() >= 210 && !tiny ? 24 : 18;
        int craftGridW = craftPitch == 18 ? 64 : 80;
        craftX = content.right() - craftGridW - 8;
        craftY = content.y() + (content.h() < 210 ? 20 : 26);
        if (style == InvUiStyle.CATALOGUE) {
            craftX = Math.min(content.right() - 64,
                    Math.max(craftX, packX + 4 * pitch + 40));
        }

        sub(LayoutParts.Part.EQUIPMENT);
        // Equipment starts at the pack's left edge, or 12 px into the content if that is further
        // left. Slot 45 follows the four others with an extra 4 px gap.
        int finalEquipX = Math.min(packX, content.x() + 12);
        for (int k = 0; k < 4; k++) put(5 + k, finalEquipX + k * pitch, gearY);
        put(45, finalEquipX + 4 * pitch + 4, gearY);
        sub(LayoutParts.Part.CRAFTING);
        // Slots 1–4 form a 2x2 grid (k%2 picks the column, k/2 the row); result slot 0 sits 14 px
        // to the right, vertically centred on the grid.
        for (int k = 0; k < 4; k++) put(1 + k, craftX + (k % 2) * craftPitch, craftY + (k / 2) * craftPitch);
        put(0, craftX + craftPitch * 2 + 14, craftY + craftPitch / 2);
        focus = Rect.EMPTY;
        if (!tiny && style != InvUiStyle.ORB_FAN) {
            if (style == InvUiStyle.ARMORY) {
                int y = tabY + tabs.size() * 35 + 14;
                if (frame.bottom() - y > 132) {
                    focus = new Rect(tabX, y, Math.min(140, frameW / 5), 112);
                }
            } else {
                // The local w here is the free width between slot 45 and the crafting grid and
                // hides the screen-width field. It depends on sx[45] having just been set above;
                // focus appears only with at least 98 px free and is capped at 128.
                int x = sx[45] + 30;
                int w = craftX - x - 16;
                if (w >= 98) {
                    focus = new Rect(x, gearY - 22, Math.min(128, w), 54);
                }
            }
        }
        // The pack top is placed so the grid ends about 42 px above the content bottom, clamped to
        // 55–114 px below the content top. Example: content 300 high, pitch 29: 300 − 74 − 42 =
        // 184 → 114.
        packY = content.y() + Math.min(114, Math.max(55,
                content.h() - (((packRows - 1) * pitch) + 16) - 42));

        // The compact layout re-places equipment and crafting on a fixed 18 px grid, replacing the
        // positions set above.
        if (tiny) {
            gearY = content.y() + 14;
            craftY = content.y() + 11;
            packY = content.y() + 55;
            for (int k = 0; k < 4; k++) put(5 + k, packX + k * 18, gearY);
            put(45, packX + 76, gearY);
            for (int k = 0; k < 4; k++) put(1 + k, craftX + (k % 2) * 18, craftY + (k / 2) * 18);
            put(0, craftX + 50, craftY + 9);
        }

        // Pack slots go on a plain grid first; ORB_FAN and MAGIC_CIRCLE then overwrite these
        // positions below.
        sub(LayoutParts.Part.PACK);
        for (int k = 0; k < 27; k++) {
            put(9 + k, packX + (k % columns) * pitch, packY + (k / columns) * pitch);
        }
        // The hotbar gets its own pitch so its nine slots fit the content width less 8, and never
        // exceeds the pack pitch.
        int hotbarPitch = Math.max(18, Math.min(pitch, (content.w() - 8) / 9));
        int hotbarX = content.x() + (content.w() - 9 * hotbarPitch) / 2 + (hotbarPitch - 16) / 2;
        metrics = Rect.EMPTY;
        if (style == InvUiStyle.ORB_FAN) {
            if (frameH >= 400) metrics = new Rect(frameX + 100, frameY + 78, 118, 112);
            sub(LayoutParts.Part.PACK);
            // ORB_FAN places the pack on three concentric arcs of radius 170, 200 and 230 around a
            // point 54 px right of the frame's bottom-left corner. Nine slots per arc go from 8°
            // to 84° in 9.5° steps, measured from straight up towards the right.
            for (int ring = 0; ring < 3; ring++) {
                for (int k = 0; k < 9; k++) {
                    double angle = Math.toRadians(8 + k * 9.5);
                    float radius = 170 + ring * 30;
                    centre(9 + ring * 9 + k,
                            frameX + 54 + (float) Math.sin(angle) * radius,
                            frameY + frameH - (float) Math.cos(angle) * radius);
                }
            }
            sub(LayoutParts.Part.HOTBAR);
            // The hotbar is a fourth arc inside the pack arcs, at radius 140, using the same
            // angles.
            for (int k = 0; k < 9; k++) {
                double angle = Math.toRadians(8 + k * 9.5);
                centre(36 + k, frameX + 54 + (float) Math.sin(angle) * 140,
                        frameY + frameH - (float) Math.cos(angle) * 140);
            }
            sub(LayoutParts.Part.EQUIPMENT);
            for (int k = 0; k < 4; k++) put(5 + k, frameX + 42, frameY + 120 + k * 26);
            put(45, frameX + 42, frameY + 228);
            sub(LayoutParts.Part.CRAFTING);
            craftPitch = frameW < 400 ? 20 : 24;
            craftX = frameX + (frameW < 400 ? 140 : 226);
            craftY = frameY + (frameW < 400 ? 70 : 174);
            for (int k = 0; k < 4; k++) {
                put(1 + k, craftX + (k % 2) * craftPitch, craftY + (k / 2) * craftPitch);
            }
            put(0, craftX + craftPitch * 2 + 14, craftY + craftPitch / 2);
        } else if (style == InvUiStyle.MAGIC_CIRCLE || style == InvUiStyle.ASTRAL_MAP) {
            // Alternate rows are shifted by half a pitch and rows sit 3 px closer, giving a
            // staggered pattern.
            for (int k = 0; k < 27; k++) {
                put(9 + k, packX + (k % columns) * pitch + ((k / columns) % 2) * (pitch / 2),
                        packY + (k / columns) * (pitch - 3));
            }
        }
        if (style != InvUiStyle.ORB_FAN) {
            // The real lowest slot edge is measured from sy, so the staggered and compact
            // positions are accounted for.
            int actualPackBottom = packY;
            for (int k = 9; k < 36; k++) actualPackBottom = Math.max(actualPackBottom, sy[k] + 16);
            // A narrow content area gets a taller 112 px panel; otherwise 62 px. The panel is kept
            // only when it, a 36 px hotbar gap and a 24 px bottom margin still fit.
            int metricsH = content.w() < 250 ? 112 : 62;
            int metricsY = actualPackBottom + 28;
            if (!tiny && metricsY + metricsH + 36 <= content.bottom() - 24) {
                metrics = new Rect(content.x(), metricsY, content.w(), metricsH);
            }
            // The hotbar sits 36 px under the metrics panel or 44 px under the pack, but no lower
            // than 24 px (22 when compact) above the content bottom.
            int hotbarY = Math.min(metrics.h() > 0 ? metrics.bottom() + 36
                    : actualPackBottom + 44, content.bottom() - (tiny ? 22 : 24));
            sub(LayoutParts.Part.HOTBAR);
            for (int k = 0; k < 9; k++) put(36 + k, hotbarX + k * hotbarPitch, hotbarY);
        }
        if (metrics.h() > 0) {
            sub(LayoutParts.Part.ATTRIBUTES);
            area(metrics.x() - 3, metrics.y() - 3, metrics.right() + 3, metrics.bottom() + 3);
        }
        if (focus.w() > 0) {
            sub(LayoutParts.Part.INSPECT);
            area(focus.x(), focus.y(), focus.right(), focus.bottom());
        }

        sub(LayoutParts.Part.PLAYER);
        // The model area runs 12 px inside the hero's sides; its height is the hero height less
        // 170, clamped to 50–165, and the scale is a third of that height, clamped to 24–60.
        modelX0 = hero.x() + 12;
        modelY0 = hero.y() + 8;
        modelX1 = hero.right() - 12;
        modelY1 = hero.y() + Math.min(165, Math.max(50, hero.h() - 170));
        modelScale = Math.min(60, Math.max(24, (modelY1 - modelY0) / 3));
        model();
        // The scale is zeroed only after model() has run, so the compact layout reports no model
        // to later readers such as componentBounds.
        if (tiny) modelScale = 0;

        sub(LayoutParts.Part.VITALS);
        area(hero.x(), modelY1 + 10, hero.right(), hero.bottom());

        if (!actions.isEmpty()) {
            sub(LayoutParts.Part.ACTIONS);
            int gap = 4;
            // Buttons share the frame width less 40 px and 4 px gaps, at most 82 px each. The row
            // sits at the top for ORB_FAN, 68 px down for TREASURY_SHELVES, and otherwise 24 px
            // above the frame bottom.
            int buttonW = Math.min(82, (frameW - 40 - gap * (actions.size() - 1)) / actions.size());
            int buttonY = style == InvUiStyle.ORB_FAN ? frameY + 10
                    : style == InvUiStyle.TREASURY_SHELVES ? frameY + 68 : frameY + frameH - 24;
            for (int k = 0; k < actions.size(); k++) {
                hit(Hit.Kind.ACTION, k, frameX + 20 + k * (buttonW + gap), buttonY, buttonW, 18);
            }
        }
    }

    /**
     * Styles that return true are handed to placeFamily by place(); ASTRAL_MAP is caught earlier
     * by placeAstral.
     */
    public boolean distinctFamily() {
        return switch (style) {
            case ASTRAL_MAP, BUILDERS_DOCK, ARMORY, TREASURY_SHELVES, CATALOGUE -> true;
            default -> false;
        };
    }

    /**
     * Lays out the astral map: a circular pack orbit right of centre, a hero column on the left
     * with equipment on an arc around the model, crafting below the hero, and a straight hotbar
     * along the bottom.
     */
    private void placeAstral() {
        frame = new Rect(16, 10, w - 32, h - 20);
        heading = new Rect(28, 18, Math.min(350, w / 2), 42);
        vertical = true;
        familyCompact = false;
        focus = Rect.EMPTY;
        metricColumns = 2;
        // The orbit is centred at 61.5% of the width and mid-height. Its radius is at most 172 and
        // leaves 68 px above and below. Example: h 540: (540 − 136)/2 = 202 → 172.
        int cx = Math.round(w * 0.615f);
        int cy = h / 2;
        int radius = Math.min(172, (h - 136) / 2);
        orbit = new Rect(cx - radius, cy - radius, radius * 2, radius * 2);
        int synthSize = Math.round(radius * 0.69f);
        // content is the inner square of the orbit, with half-side 0.69 × radius (119 for radius
        // 172).
        content = new Rect(cx - synthSize, cy - synthSize, synthSize * 2, synthSize * 2);
        int heroW = Math.min(200, w / 5);
        int heroH = Math.min(330, h - 114);
        int heroX = Math.round(w * 0.19f) - heroW / 2;
        int heroY = Math.min(h - heroH - 18, cy - 84);
        hero = new Rect(heroX, heroY, heroW, heroH);
        titleY = 33;

        modelX0 = heroX + 14;
        modelX1 = heroX + heroW - 14;
        modelY0 = heroY + 8;
        // The model ends 164 px above the hero bottom, leaving that band for vitals; the scale is
        // a third of the model height, clamped to 24–60.
        modelY1 = heroY + heroH - 164;
        modelScale = Math.min(60, Math.max(24, (modelY1 - modelY0) / 3));
        int serviceCx = heroX + heroW / 2;
        int serviceCy = (modelY0 + modelY1) / 2;
        // The equipment arc radius is half the hero width plus 8, at most 100; service pads it by
        // 14 px on each side.
        int serviceRadius = Math.min(100, heroW / 2 + 8);
        service = new Rect(serviceCx - serviceRadius - 14, serviceCy - serviceRadius - 14,
                serviceRadius * 2 + 28, serviceRadius * 2 + 28);

        part(LayoutParts.Part.MAIN);
        area(frame.x(), frame.y(), frame.right(), frame.bottom());
        sub(LayoutParts.Part.TABS);
        // Tab points are written for a 960 × 540 board and scaled to the window, then centred as
        // 28 px squares. Tab t takes the t-th of these five points.
        int[][] tabPositions = {{100, 95}, {270, 70}, {350, 165}, {880, 140}, {895, 450}};
        for (int t = 0; t < tabs.size(); t++) {
            hit(Hit.Kind.TAB, t, Math.round(tabPositions[t][0] * w / 960f) - 14,
                    Math.round(tabPositions[t][1] * h / 540f) - 14, 28, 28);
        }

        sub(LayoutParts.Part.EQUIPMENT);
        for (int k = 0; k < 5; k++) {
            // The five equipment slots spread from 20° to 160° in 35° steps; the y axis is
            // inverted, so the arc arches above the model centre. k = 4 goes to slot 45. Example:
            // k = 2 at 90° sits straight above the centre, serviceRadius away.
            double angle = Math.toRadians(20 + k * 35);
            centre(k == 4 ? 45 : 5 + k,
                    serviceCx + (float) Math.cos(angle) * serviceRadius,
                    serviceCy - (float) Math.sin(angle) * serviceRadius);
        }
        gearY = service.y();
        sub(LayoutParts.Part.CRAFTING);
        craftPitch = 24;
        craftX = hero.right() + 26;
        craftY = Math.min(h - 134, cy + 118);
        for (int k = 0; k < 4; k++) {
            put(1 + k, craftX + (k % 2) * craftPitch, craftY + (k / 2) * craftPitch);
        }
        // Result slot 0 sits at 2 × 24 + 14 = 62 px right and 12 px down, the same offsets the
        // other paths derive from craftPitch.
        put(0, craftX + 62, craftY + 12);
        synthesis = new Rect(craftX - 12, craftY - 30, 104, 82);

        sub(LayoutParts.Part.PACK);
        columns = 9;
        pitch = 26;
        double innerRadius = radius - 24;
        // Dividing by sqrt(26.5) makes the outermost slot (k = 26, distance spacing × sqrt(26.5))
        // land exactly on innerRadius, 24 px inside the orbit. The square-root spacing gives each
        // slot roughly equal area.
        double spacing = innerRadius / Math.sqrt(26.5);
        for (int k = 0; k < 27; k++) {
            double distance = spacing * Math.sqrt(k + .5);
            // golden-angle spiral
            double angle = k * 2.399963229728653;
            centre(9 + k, cx + (float) (Math.cos(angle) * distance),
                    cy + (float) (Math.sin(angle) * distance));
        }
        // Pack anchors are taken from the first spiral slot, which sits nearest the centre.
        packX = sx[9];
        packY = sy[9];
        sub(LayoutParts.Part.HOTBAR);
        int hotbarPitch = 24;
        // Nine 24 px cells centred on the orbit's x; the +4 centres the 16 px slot in its cell.
        int hotbarX = cx - 9 * hotbarPitch / 2 + 4;
        for (int k = 0; k < 9; k++) put(36 + k, hotbarX + k * hotbarPitch, h - 40);
        int metricsX = orbit.right() + 24;
        int metricsW = Math.min(148, w - metricsX - 22);
        metrics = new Rect(metricsX, cy - 50, metricsW, 112);
        sub(LayoutParts.Part.ATTRIBUTES);
        area(metrics.x() - 3, metrics.y() - 3, metrics.right() + 3, metrics.bottom() + 3);
        sub(LayoutParts.Part.PLAYER);
        model();
        sub(LayoutParts.Part.VITALS);
        area(hero.x(), modelY1 + 10, hero.right(), hero.bottom());
        sub(LayoutParts.Part.ACTIONS);
        if (!actions.isEmpty()) {
            // Action buttons start at x 280 along the bottom edge and share the width to 16 px
            // before the right edge, at most 80 px each.
            int actionW = Math.min(80, (w - 296 - 4 * (actions.size() - 1)) / actions.size());
            for (int k = 0; k < actions.size(); k++) {
                hit(Hit.Kind.ACTION, k, 280 + k * (actionW + 4), h - 21, actionW, 16);
            }
        }
    }

    /**
     * Lays out the family styles: a frame with heading and navigation strip, a hero panel, and a
     * content area holding equipment, crafting, pack, hotbar and optional metrics and focus
     * panels.
     */
    private void placeFamily() {
        int frameW = Math.min(860, w - 48);
        int frameH = Math.min(460, h - 48);
        int frameX = (w - frameW) / 2;
        int frameY = (h - frameH) / 2;
        if (style == InvUiStyle.BUILDERS_DOCK) {
            frameW = Math.min(800, w - 40);
            frameH = Math.min(430, h - 40);
            frameX = (w - frameW) / 2;
            frameY = h - frameH - 14;
        }
        if (style == InvUiStyle.CATALOGUE) {
            frameW = Math.min(540, w - 40);
            frameH = Math.min(470, h - 40);
            frameX = 16;
            frameY = (h - frameH) / 2;
        }
        frame = new Rect(frameX, frameY, frameW, frameH);
        titleY = frameY + 25;
        heading = new Rect(frameX + 20, frameY + 9, frameW - 40, 42);
        // Optional panels are reset to EMPTY so those a style does not set below do not carry over
        // from an earlier placement.
        service = metrics = focus = hero = Rect.EMPTY;
        metricColumns = 0;
        part(LayoutParts.Part.MAIN);
        area(frameX, frameY, frameX + frameW, frameY + frameH);

        int heroW = Math.min(200, Math.max(140, frameW / 4));
        int rowY = frameY + 88;
        int rowH = frameH - 116;
        switch (style) {
            case ASTRAL_MAP -> {
                hero = new Rect(frameX + 28, rowY, heroW, Math.min(330, rowH));
                content = new Rect(frameX + heroW + 64, rowY, frameW - heroW - 114, rowH);
                navigation = new Rect(frameX + frameW - 38, rowY + 4, 28, Math.min(240, rowH));
                vertical = true;
            }
            case BUILDERS_DOCK -> {
                hero = new Rect(frameX + 12, frameY + 70, heroW, Math.min(330, frameH - 90));
                content = new Rect(frameX + heroW + 42, frameY + 80, frameW - heroW - 62, frameH - 110);
                heading = new Rect(content.x(), frameY + 7, content.w(), 40);
                navigation = new Rect(content.x(), frameY + 48, content.w(), 24);
                vertical = false;
            }
            case ARMORY -> {
                // ARMORY lines up a narrow tab column, a 44 px service strip for the equipment
                // column, the hero, then content filling the remaining width.
                int armoryHeroW = Math.min(190, Math.max(126, frameW / 4 - 12));
                navigation = new Rect(frameX + 12, rowY, 30, Math.min(240, rowH));
                vertical = true;
                service = new Rect(frameX + 58, rowY, 44, rowH);
                hero = new Rect(frameX + 118, rowY, armoryHeroW, Math.min(330, rowH));
                content = new Rect(hero.right() + 30, rowY, frameX + frameW - hero.right() - 50, rowH);
            }
            case TREASURY_SHELVES -> {
                hero = new Rect(frameX + 16, rowY, heroW, Math.min(330, rowH));
                content = new Rect(frameX + heroW + 48, rowY, frameW - heroW - 68, rowH);
                navigation = new Rect(content.x(), frameY + 54, content.w(), 24);
                vertical = false;
            }
            case CATALOGUE -> {
                content = new Rect(frameX + 65, frameY + 82, frameW - 89, frameH - 112);
                navigation = new Rect(frameX + 15, frameY + 83, 28, Math.min(240, frameH - 124));
                vertical = true;
                // The catalogue hero is placed beside the frame only on windows at least 800 px
                // wide.
                if (w >= 800) hero = new Rect(frameX + frameW + 30, frameY + 76,
                        Math.min(230, w - frameX - frameW - 48), Math.min(330, frameH - 95));
            }
            default -> throw new IllegalStateException("Unknown inventory family");
        }
        // Short content drops the hero and service panels, widens content across the frame and,
        // for horizontal tabs, moves the navigation strip to sit above it.
        familyCompact = content.h() < 240 && style != InvUiStyle.CATALOGUE;
        if (familyCompact) {
            hero = service = Rect.EMPTY;
            content = new Rect(frameX + 54, frameY + 80, frameW - 74, frameH - 110);
            heading = new Rect(frameX + 20, frameY + 9, frameW - 40, 42);
            if (!vertical) navigation = new Rect(content.x(), frameY + 53, content.w(), 24);
        }

        sub(LayoutParts.Part.TABS);
        int tabCount = Math.max(1, tabs.size());
        for (int t = 0; t < tabs.size(); t++) {
            if (vertical) {
                hit(Hit.Kind.TAB, t, navigation.x(), navigation.y() + t * 40, navigation.w(), 28);
            } else {
                // Horizontal tabs split the navigation width equally with a 3 px gap; tabCount is
                // at least 1 so an empty tab list cannot divide by zero.
                int width = navigation.w() / tabCount;
                hit(Hit.Kind.TAB, t, navigation.x() + t * width, navigation.y(), width - 3, navigation.h());
            }
        }

        // The catalogue uses 3 columns, so its 27 pack slots form 9 rows; its pitch is therefore
        // sized from the height, (content.h − 62)/9, instead of the width.
        columns = style == InvUiStyle.CATALOGUE ? 3 : 9;
        pitch = Math.max(18, Math.min(style == InvUiStyle.CATALOGUE ? 25 : 29, (content.w() - 24) / 9));
        if (style == InvUiStyle.CATALOGUE) {
            pitch = Math.max(18, Math.min(25, (content.h() - 62) / 9));
        }
        if (content.h() < 290 && style != InvUiStyle.CATALOGUE) {
            pitch = Math.min(pitch, 24);
        }
        // Compact layouts reserve about 156 px on the right for equipment and crafting. Example:
        // content 500 wide: (500 − 156)/9 = 38 → 24.
        if (familyCompact) pitch = Math.max(18, Math.min(24, (content.w() - 156) / 9));
        craftPitch = content.h() < 240 ? 20 : 24;
        gearY = content.y() + 24;
        craftY = content.y() + 24;
        craftX = content.right() - 88;
        int equipX = content.x() + 8;
        // ARMORY moves equipment into its service strip and starts crafting at the content's left
        // edge.
        if (style == InvUiStyle.ARMORY) {
            equipX = service.x() + 14;
            gearY = service.y() + 26;
            craftX = content.x() + 12;
        }
        if (style == InvUiStyle.CATALOGUE) {
            equipX = content.x() + 136;
            gearY = content.y() + 26;
            craftX = equipX;
            craftY = content.y() + 100;
        }
        // Compact layouts stack equipment under the crafting grid, both flush with the content's
        // right edge.
        if (familyCompact) {
            equipX = content.right() - 126;
            gearY = content.y() + 108;
            craftX = content.right() - 88;
            craftY = content.y() + 24;
        }

        sub(LayoutParts.Part.EQUIPMENT);
        for (int k = 0; k < 4; k++) {
            // ARMORY stacks its four equipment slots vertically 38 px apart with slot 45 at 152
            // px, below them; other styles use a 24 px row with slot 45 at 100 px.
            put(5 + k, style == InvUiStyle.ARMORY && !familyCompact ? equipX : equipX + k * 24,
                    style == InvUiStyle.ARMORY && !familyCompact ? gearY + k * 38 : gearY);
        }
        put(45, equipX + (style == InvUiStyle.ARMORY && !familyCompact ? 0 : 100),
                gearY + (style == InvUiStyle.ARMORY && !familyCompact ? 152 : 0));
        sub(LayoutParts.Part.CRAFTING);
        for (int k = 0; k < 4; k++) {
            put(1 + k, craftX + (k % 2) * craftPitch, craftY + (k / 2) * craftPitch);
        }
        put(0, craftX + craftPitch * 2 + 14, craftY + craftPitch / 2);

        packY = content.y() + (style == InvUiStyle.CATALOGUE ? 18 : 98);
        if (style == InvUiStyle.ARMORY) packY = content.y() + 112;
        packX = content.x() + (content.w() - 9 * pitch) / 2 + (pitch - 16) / 2;
        if (style == InvUiStyle.CATALOGUE) packX = content.x() + 22;
        if (style == InvUiStyle.TREASURY_SHELVES) packX = content.x() + 16;
        if (familyCompact) {
            packX = content.x() + 12;
            packY = content.y() + 24;
        }
        sub(LayoutParts.Part.PACK);
        for (int k = 0; k < 27; k++) {
            int row = k / columns;
            int column = k % columns;
            int x = packX + column * pitch;
            int y = packY + row * pitch;
            if (style == InvUiStyle.ASTRAL_MAP) {
                x += row % 2 * pitch / 2;
                y = packY + row * (pitch - 2);
            }
            // BUILDERS_DOCK groups the columns in threes with an extra 12 px between groups.
            if (style == InvUiStyle.BUILDERS_DOCK && !familyCompact) {
                x = content.x() + 16 + column * pitch + column / 3 * 12;
            }
            // TREASURY_SHELVES shifts each row 14 px right and adds 14 px of vertical gap, like
            // stepped shelves.
            if (style == InvUiStyle.TREASURY_SHELVES && !familyCompact) {
                x += row * 14;
                y = packY + row * (pitch + 14);
            }
            put(9 + k, x, y);
        }
        // packX is reset to the real position of the first pack slot, since the style offsets
        // above may have moved it.
        packX = sx[9];

        int actualPackBottom = 0;
        for (int k = 9; k < 36; k++) actualPackBottom = Math.max(actualPackBottom, sy[k] + 16);
        int hotbarY = content.bottom() - 20;
        // The catalogue metrics sit below crafting and need more than 114 px of remaining content
        // height.
        if (style == InvUiStyle.CATALOGUE) {
            int mx = content.x() + 136;
            int my = craftY + 76;
            if (content.bottom() - my > 114) {
                metrics = new Rect(mx, my, content.right() - mx, 112);
                metricColumns = 2;
            }
        } else if (style == InvUiStyle.BUILDERS_DOCK && content.w() >= 490 && !familyCompact) {
            metrics = new Rect(content.right() - 154, packY + 10, 154, 112);
            metricColumns = 2;
        } else if (style == InvUiStyle.TREASURY_SHELVES && content.w() >= 510 && !familyCompact) {
            metrics = new Rect(content.right() - 154, packY + 16, 154, 112);
            metricColumns = 2;
        } else {
            int my = actualPackBottom + 28;
            int mw = content.w();
            int mx = content.x();
            if (style == InvUiStyle.BUILDERS_DOCK) {
                mx = content.x() + 12;
                mw = content.w() - 24;
            }
            if (my + 62 + 24 <= hotbarY) {
                metrics = new Rect(mx, my, mw, 62);
                metricColumns = 4;
            }
        }

        // BUILDERS_DOCK puts focus between slot 45 and crafting; ARMORY puts it right of crafting.
        // Either needs at least 110 px of width.
        if (style == InvUiStyle.BUILDERS_DOCK && !familyCompact) {
            int focusX = sx[45] + 36;
            int focusW = craftX - focusX - 20;
            if (focusW >= 110) focus = new Rect(focusX, content.y(), focusW, 54);
        } else if (style == InvUiStyle.ARMORY && !familyCompact) {
            int focusW = content.right() - (craftX + 104);
            if (focusW >= 110) focus = new Rect(craftX + 104, content.y(), focusW - 8, 62);
        }

        sub(LayoutParts.Part.HOTBAR);
        int hotbarPitch = Math.max(18, Math.min(29, (content.w() - 24) / 9));
        int hotbarX = content.x() + (content.w() - 9 * hotbarPitch) / 2 + (hotbarPitch - 16) / 2;
        // In compact layouts the hotbar matches the pack's pitch and left edge so they line up.
        if (familyCompact) {
            hotbarPitch = pitch;
            hotbarX = packX;
        }
        for (int k = 0; k < 9; k++) put(36 + k, hotbarX + k * hotbarPitch, hotbarY);
        if (metrics.h() > 0) {
            sub(LayoutParts.Part.ATTRIBUTES);
            area(metrics.x() - 3, metrics.y() - 3, metrics.right() + 3, metrics.bottom() + 3);
        }
        if (focus.w() > 0) {
            sub(LayoutParts.Part.INSPECT);
            area(focus.x(), focus.y(), focus.right(), focus.bottom());
        }
        sub(LayoutParts.Part.PLAYER);
        modelX0 = hero.x() + 14;
        modelY0 = hero.y() + 8;
        modelX1 = hero.right() - 14;
        // The model height leaves 164 px at the hero bottom for vitals, but is never under 40.
        // Without a hero the scale is 0 and model() is skipped.
        modelY1 = hero.y() + Math.max(40, hero.h() - 164);
        modelScale = hero.w() > 0 ? Math.min(60, Math.max(24, (modelY1 - modelY0) / 3)) : 0;
        if (hero.w() > 0) model();
        sub(LayoutParts.Part.VITALS);
        if (hero.w() > 0) area(hero.x(), modelY1 + 10, hero.right(), hero.bottom());
        sub(LayoutParts.Part.ACTIONS);
        if (!actions.isEmpty()) {
            // Vertical layouts start actions at the content edge, clear of the tab column; buttons
            // share the width to 20 px inside the frame's right edge, at most 80 px each.
            int origin = vertical ? content.x() : frameX + 20;
            int buttonW = Math.min(80, (frame.right() - origin - 20 - 4 * (actions.size() - 1)) / actions.size());
            for (int k = 0; k < actions.size(); k++) {
                hit(Hit.Kind.ACTION, k, origin + k * (buttonW + 4), frameY + frameH - 19, buttonW, 16);
            }
        }
    }

    @Override
    public void drawBack(GuiGraphics graphics, SurvivalLayout.View view) {
        // The skin draws between begin and end for the MAIN part; end must follow even when the
        // skin draws nothing.
        begin(graphics, view, LayoutParts.Part.MAIN);
        InventoryWorkspaceSkin.draw(graphics, this, view);
        end(graphics, view);
    }

    @Override
    public boolean roundWells() {
        return style == InvUiStyle.ORB_FAN || style == InvUiStyle.MAGIC_CIRCLE
                || style == InvUiStyle.ASTRAL_MAP;
    }

    public int slotSize(int slot) {
        // Outside reference mode every slot is 20 px. In reference mode the cell bound is scaled
        // and rounded, with a 16 px minimum. Example: bound 24 at scale 0.5 gives 12 → 16.
        if (!reference) return 20;
        RefinedCell cell = cells[slot];
        return Math.max(16, Math.round((cell == null ? 20 : cell.bound()) * referenceScale));
    }

    public float itemScale(int slot) {
        return 1f;
    }

    public boolean slotContains(int slot, double mouseX, double mouseY) {
        // cx and cy are offsets from the slot centre, 8 px from its top-left. Reference cells test
        // their own shape in unscaled cell units; otherwise the test is a square of half the slot
        // size.
        double cx = mouseX - slotX(slot) - 8;
        double cy = mouseY - slotY(slot) - 8;
        if (reference && cells[slot] != null) return cells[slot].contains(cx / referenceScale, cy / referenceScale);
        double radius = slotSize(slot) / 2.0;
        return Math.abs(cx) <= radius && Math.abs(cy) <= radius;
    }

    public boolean showModel(InventoryPage page) {
        // Outside reference mode the model always shows; in reference mode the style's refined
        // variant decides per page.
        return !reference || RefinedStyle.of(style).showModel(page);
    }

    @Override
    public int seatSides() {
        return style == InvUiStyle.ORB_FAN || style == InvUiStyle.ASTRAL_MAP ? 48 : 6;
    }

    /** Whether the point lies on an opaque part of the layout. */
    @Override
    public boolean solid(double mouseX, double mouseY) {
        // Reference mode is checked from cheapest to broadest: placed slot squares, then panels
        // and hits, then the style art mapped through the board into board coordinates.
        if (reference) {
            for (int slot = 0; slot < 46; slot++) {
                int half = (slotSize(slot) + 1) / 2;
                if (sx[slot] > -2000 && Math.abs(mouseX - sx[slot] - 8) <= half
                        && Math.abs(mouseY - sy[slot] - 8) <= half) return true;
            }
            if (hero.contains(mouseX, mouseY) || synthesis.contains(mouseX, mouseY)
                    || focus.contains(mouseX, mouseY) || metrics.contains(mouseX, mouseY)
                    || onHit(mouseX, mouseY)) return true;
            return RefinedStyle.of(style).solid(board.bx(mouseX), board.by(mouseY));
        }
        if (style == InvUiStyle.ASTRAL_MAP) {
            // The astral map counts as solid within 12 px beyond the orbit circle, over its panels
            // and hits, and in a band padded around the hotbar row.
            return Math.hypot(mouseX - orbit.centerX(), mouseY - orbit.centerY()) <= orbit.w() / 2f + 12
                    || hero.contains(mouseX, mouseY) || service.contains(mouseX, mouseY)
                    || synthesis.contains(mouseX, mouseY) || metrics.contains(mouseX, mouseY)
                    || onHit(mouseX, mouseY)
                    || (mouseX >= sx[36] - 8 && mouseX <= sx[44] + 24
                    && mouseY >= sy[36] - 12 && mouseY <= sy[36] + 24);
        }
        return frame.contains(mouseX, mouseY) || hero.contains(mouseX, mouseY) || onHit(mouseX, mouseY);
    }
}
