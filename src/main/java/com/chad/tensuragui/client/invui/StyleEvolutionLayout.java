/*
 * Rewrites the geometry fields of an EvolutionTabLayout for every style except Codex, which keeps
 * the values it already has. The frame area, inset by 3, is split into a form well, a circuit well
 * for the path cards and, outside survival frames, a requirement well. Survival frames stack a
 * 29-tall form strip over the circuit. Other frames choose three columns, a vertical stack, or a
 * top row over a full-width bottom, depending on the style. cards then fills the circuit well with
 * path rectangles, and the seal, race text, awakening icons and custom buttons are derived from
 * whichever form well was chosen.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.layout.EvolutionTabLayout;

/** Geometric transforms for the evolution page. */
public final class StyleEvolutionLayout {

    private StyleEvolutionLayout() {
    }

    /** The Codex style keeps its own geometry; every other style is rearranged here. */
    public static void apply(EvolutionTabLayout l, InvUiStyle style) {
        if (style == InvUiStyle.CODEX) return;
        Rect area = l.f.area().inset(3);
        // The survival branch sets no requirement well, tracking or evolve button, so those fields
        // keep their earlier values.
        if (l.f.survival()) {
            Rect top = new Rect(area.x(), area.y(), area.w(), 29);
            l.formWell = top;
            l.circuitWell = new Rect(area.x(), area.y() + 35, area.w(), area.h() - 36);
            l.treeButton = new Rect(area.right() - 85, area.bottom() - 19, 85, 17);
            // Survival frames allow at most 6 path cards.
            l.pathCards = cards(style, l.circuitWell.inset(6, 18, 12, 25), 6);
        } else {
            // The bottom part gets at least 115 pixels or half the height minus 10; a 300-tall
            // area gives a bottom of 140 and a top of 154.
            int bottomHeight = Math.max(115, area.h() / 2 - 10);
            int topHeight = area.h() - bottomHeight - 6;
            if (style == InvUiStyle.ARMORY) {
                // ARMORY uses three full-height columns with left and middle each a third minus 5;
                // a 360-wide area gives 115, 115, and 118 for the requirement column after two
                // 6-pixel gaps.
                int left = area.w() / 3 - 5, middle = area.w() / 3 - 5;
                l.circuitWell = new Rect(area.x(), area.y(), left, area.h());
                l.formWell = new Rect(l.circuitWell.right() + 6, area.y(), middle, area.h());
                l.reqWell = new Rect(l.formWell.right() + 6, area.y(),
                        area.right() - l.formWell.right() - 6, area.h());
            } else if (style == InvUiStyle.TREASURY_SHELVES
                    || style == InvUiStyle.BORDER_BELT) {
                // Shelves and belt stack a 65-tall form, a circuit at least 68 tall starting 71
                // down, and the requirement well in what remains.
                l.formWell = new Rect(area.x(), area.y(), area.w(), 65);
                l.circuitWell = new Rect(area.x(), area.y() + 71, area.w(),
                        Math.max(68, topHeight - 65));
                l.reqWell = new Rect(area.x(), l.circuitWell.bottom() + 6, area.w(),
                        area.bottom() - l.circuitWell.bottom() - 6);
            } else {
                // SLASH puts the circuit on the left and the form in the right third; the other
                // styles put a form a third minus 12 wide on the left.
                int w = style == InvUiStyle.SLASH ? area.w() / 3 : area.w() / 3 - 12;
                if (style == InvUiStyle.SLASH) {
                    l.circuitWell = new Rect(area.x(), area.y(), area.w() - w - 6, topHeight);
                    l.formWell = new Rect(l.circuitWell.right() + 6, area.y(), w, topHeight);
                } else {
                    l.formWell = new Rect(area.x(), area.y(), w, topHeight);
                    l.circuitWell = new Rect(l.formWell.right() + 6, area.y(),
                            area.w() - w - 6, topHeight);
                }
                l.reqWell = new Rect(area.x(), area.y() + topHeight + 6, area.w(), bottomHeight);
            }
            // The tree button spans the circuit well's width, 6 pixels in from each side, near its
            // bottom.
            l.treeButton = new Rect(l.circuitWell.x() + 6, l.circuitWell.bottom() - 22,
                    l.circuitWell.w() - 12, 17);
            // ARMORY's narrow column allows 4 cards, the other styles 6.
            l.pathCards = cards(style, l.circuitWell.inset(6, 18, 12, 27),
                    style == InvUiStyle.ARMORY ? 4 : 6);
            Rect req = l.reqWell;
            l.reqX = req.x() + 19;
            l.reqPctRight = req.right() - 7;
            l.statusCx = req.x() + 9;
            l.reqY0 = req.y() + 19;
            // The row pitch is 26 when the requirement well is over 190 tall, else 22; a 200-tall
            // well gives (200-70)/26 = 5 rows, and never fewer than 1.
            l.reqPitch = req.h() > 190 ? 26 : 22;
            l.reqRows = Math.max(1, (req.h() - 70) / l.reqPitch);
            l.reqTextW = Math.max(25, req.w() - 62);
            l.reqBarW = req.w() - 26;
            l.reqSubDy = 11;
            l.reqBarDy = l.reqPitch - 4;
            // Narrow wells, under 190 wide, move the percentage onto the sub-line.
            l.reqPctOnSub = req.w() < 190;
            l.sageBox = Rect.EMPTY;
            // Two equal buttons share the width minus three 6-pixel gaps and sit 29 pixels above
            // the well's bottom.
            int buttonW = (req.w() - 18) / 2;
            l.track = new Rect(req.x() + 6, req.bottom() - 29, buttonW, 19);
            l.evolve = new Rect(l.track.right() + 6, req.bottom() - 29, buttonW, 19);
            l.captionCx = req.centerX();
            l.captionY = req.bottom() - 9;
            l.captionPitch = 0;
        }
        // rows follows the card count, so it matches whatever cards returned.
        l.rows = l.pathCards.length;
        l.pathTrack = new Rect(l.circuitWell.right() - 6, l.circuitWell.y() + 18, 4,
                Math.max(12, l.circuitWell.h() - 46));
        // Every non-Codex style clears the trunk coordinates to NaN and turns summaries off.
        l.trunkX0 = Float.NaN;
        l.trunkY = Float.NaN;
        l.summaries = false;
        Rect f = l.formWell;
        l.formCx = f.x() + f.w() / 2;
        l.sealCx = l.formCx;
        l.sealCy = f.y() + 43;
        l.raceY = f.y() + 21;
        l.alignY = f.y() + 32;
        l.pctCy = f.y() + 65;
        l.towardY = f.y() + 76;
        l.dlIconX = f.x() + 7;
        l.dlIconY = f.bottom() - 48;
        l.thIconX = f.x() + 7;
        l.thIconY = f.bottom() - 24;
        l.dlNameX = l.thNameX = f.x() + 29;
        l.dlNameY = l.dlIconY;
        l.thNameY = l.thIconY;
        l.thSubY = l.dlSubY = Integer.MIN_VALUE;
        // A form well over 140 tall stacks the custom buttons at its foot, level with the
        // awakening icon rows. A well over 360 wide puts them at its right edge, top and bottom.
        // Otherwise both are empty.
        if (f.h() > 140) {
            l.customDemonLord = new Rect(f.x() + 6, f.bottom() - 48, f.w() - 12, 20);
            l.customHero = new Rect(f.x() + 6, f.bottom() - 24, f.w() - 12, 20);
        } else if (f.w() > 360) {
            l.customDemonLord = new Rect(f.right() - 145, f.y() + 6, 139, 20);
            l.customHero = new Rect(f.right() - 145, f.bottom() - 26, 139, 20);
        } else {
            l.customDemonLord = l.customHero = Rect.EMPTY;
        }
    }

    /**
     * Returns the path card rectangles for the style inside r: an ellipse of cards for radial
     * styles, one column for ARMORY and CATALOGUE, and a grid for the rest.
     */
    private static Rect[] cards(InvUiStyle style, Rect r, int max) {
        int gap = 5;
        // Radial placement needs r over 75 tall; shorter radial wells fall through to the grid.
        if (StyleContentArt.radial(style) && r.h() > 75) {
            // Six angles fit only when r is at least 148 tall and 180 wide; otherwise cards sit on
            // the four diagonals.
            boolean twoRings = r.h() >= 148 && r.w() >= 180;
            double[] angles = twoRings
                    ? new double[]{-135.0, -45.0, 0.0, 45.0, 135.0, 180.0}
                    : new double[]{-135.0, -45.0, 45.0, 135.0};
            Rect[] result = new Rect[angles.length];
            int width = Math.max(48, (int) Math.floor(r.w() * 0.38));
            int height = Math.min(39, twoRings ? (r.h() - 12) / 4 : (r.h() - 10) / 3);
            // centerX and centerY are half the free space, so a card at angle 0 touches r's right
            // edge; r.w 200 gives width 76, centerX 62 and x = r.x + 124.
            double centerX = (r.w() - width) / 2.0, centerY = (r.h() - height) / 2.0;
            for (int index = 0; index < result.length; index++) {
                double radians = Math.toRadians(angles[index]);
                result[index] = new Rect(
                        (int) Math.round(r.x() + centerX + centerX * Math.cos(radians)),
                        (int) Math.round(r.y() + centerY + centerY * Math.sin(radians)),
                        width, height);
            }
            return result;
        }
        if (style == InvUiStyle.ARMORY || style == InvUiStyle.CATALOGUE) {
            // The count is (h + 5) / 25, clamped to 1..max; a 120-tall r gives 5 cards of (120 -
            // 20) / 5 = 20 pixels each.
            int count = Math.min(max, Math.max(1, (r.h() + gap) / 25));
            Rect[] result = new Rect[count];
            int h = (r.h() - gap * (count - 1)) / count;
            for (int i = 0; i < count; i++) {
                result[i] = new Rect(r.x(), r.y() + i * (h + gap), r.w(), h);
            }
            return result;
        }
        // Shelves and belt use 3 columns and the rest use 2.
        int columns = style == InvUiStyle.TREASURY_SHELVES
                || style == InvUiStyle.BORDER_BELT ? 3 : 2;
        // A 100-tall r with 2 columns gives 2 × 4 = 8 cards, capped at 6, so 3 rows each (100 -
        // 10) / 3 = 30 tall.
        int count = Math.min(max, columns * Math.max(1, (r.h() + gap) / 25));
        int rows = (count + columns - 1) / columns;
        Rect[] result = new Rect[count];
        int w = (r.w() - gap * (columns - 1)) / columns;
        int h = (r.h() - gap * (rows - 1)) / rows;
        for (int i = 0; i < count; i++) {
            int column = i % columns, row = i / columns;
            // SLASH shifts odd rows 3 pixels right and narrows every card by 3, staggering the
            // rows without overflowing the column.
            result[i] = new Rect(r.x() + column * (w + gap)
                    + (style == InvUiStyle.SLASH && row % 2 == 1 ? 3 : 0),
                    r.y() + row * (h + gap), w - (style == InvUiStyle.SLASH ? 3 : 0), h);
        }
        return result;
    }
}
