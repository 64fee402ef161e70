/*
 * Computes the status tab's rectangles inside a viewport inset by 6 px: a 20 px identity strip at
 * the top, three 20 px action buttons at the bottom, a records box above the buttons, and a stage
 * in between. The stage holds the existence element and four energy boxes, arranged by style.
 * Radial styles use four corners around a centred square; the other styles use a stacked list, a
 * bottom belt, or a 2x2 grid beside a tall existence column.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;

public record StyleStatusLayout(Rect identity, Rect existence, Rect[] energies,
                                Rect records, Rect[] actions) {
    public static StyleStatusLayout make(InvUiStyle style, Rect viewport) {
        Rect v = viewport.inset(6), existence, records;
        Rect[] energies, actions;
        int rh = v.h() < 220 ? 40 : 66;
        if (style == InvUiStyle.CATALOGUE && v.h() < 220) rh = 28;
        Rect identity = new Rect(v.x(), v.y(), v.w(), 20);
        // Records sit above a 26 px band, which holds the 20 px buttons plus a 6 px gap. Example:
        // v at y 0 with height 200 gives rh 40, records at y 134, and a stage at y 26 with height
        // max(60, 134 - 20 - 12) = 102, leaving a 6 px gap on each side.
        records = new Rect(v.x(), v.bottom() - 26 - rh, v.w(), rh);
        Rect stage = new Rect(v.x(), identity.bottom() + 6, v.w(),
                Math.max(60, records.y() - identity.bottom() - 12));
        energies = new Rect[4];
        if (StyleContentArt.radial(style)) {
            // Existence is a square of side at most 74, centred in the stage. Even i go left and
            // odd i go right; i < 2 go at the top and the rest at the bottom, each inset 3 px
            // vertically.
            int eo = Math.min(74, stage.h() - 8);
            int ew = Math.max(54, (stage.w() - eo - 28) / 2);
            int eh = Math.min(44, stage.h() / 2 - 4);
            int cx = stage.x() + stage.w() / 2, cy = stage.y() + stage.h() / 2;
            existence = new Rect(cx - eo / 2, cy - eo / 2, eo, eo);
            for (int i = 0; i < 4; i++) {
                int x = i % 2 == 0 ? stage.x() : stage.right() - ew;
                int y = i < 2 ? stage.y() + 3 : stage.bottom() - eh - 3;
                // ASTRAL_MAP moves the right-hand boxes toward the middle, the top one down and
                // the bottom one up. The shift is at most 8 px and at most half the spare height:
                // a stage of 102 with eh 44 gives (102 - 88 - 8) / 2 = 3 px.
                if (style == InvUiStyle.ASTRAL_MAP) y += i % 2 == 0 ? 0
                        : (i < 2 ? 1 : -1) * Math.min(8, Math.max(0, (stage.h() - eh * 2 - 8) / 2));
                energies[i] = new Rect(x, y, ew, eh);
            }
        } else if (style == InvUiStyle.TREASURY_SHELVES || style == InvUiStyle.CATALOGUE) {
            int ew = style == InvUiStyle.CATALOGUE ? stage.w() : Math.max(64, stage.w() / 4);
            int eh = style == InvUiStyle.CATALOGUE ? 25 : stage.h();
            existence = new Rect(stage.x(), stage.y(), ew, eh);
            int gx = style == InvUiStyle.CATALOGUE ? stage.x() : existence.right() + 6;
            int gy = style == InvUiStyle.CATALOGUE ? existence.bottom() + 4 : stage.y();
            int gw = stage.right() - gx;
            // Four rows with three 3 px gaps share the height below gy, each row at least 15 px.
            // For CATALOGUE with a 102 px stage, rows start 29 px down and are (102 - 29 - 9) / 4
            // = 16 px tall.
            int gh = Math.max(15, (stage.bottom() - gy - 9) / 4);
            for (int i = 0; i < 4; i++)
                energies[i] = new Rect(gx, gy + i * (gh + 3), gw, gh);
        } else if (style == InvUiStyle.BORDER_BELT || style == InvUiStyle.BUILDERS_DOCK) {
            int bh = Math.max(34, Math.min(48, stage.h() - 45));
            // Four boxes with three 6 px gaps run along the stage bottom; existence fills the
            // height above them and is at least 26 px.
            int bw = (stage.w() - 18) / 4;
            existence = new Rect(stage.x(), stage.y(), stage.w(), Math.max(26, stage.h() - bh - 6));
            for (int i = 0; i < 4; i++)
                energies[i] = new Rect(stage.x() + i * (bw + 6), stage.bottom() - bh, bw, bh);
        } else {
            int ew = Math.max(64, stage.w() / 3), cw = (stage.w() - ew - 12) / 2;
            int ch = (stage.h() - 6) / 2;
            existence = new Rect(stage.x(), stage.y(), ew, stage.h());
            for (int i = 0; i < 4; i++) {
                int x = existence.right() + 6 + (i % 2) * (cw + 6);
                int y = stage.y() + (i / 2) * (ch + 6);
                // SLASH trims 4 px from every cell: the top row loses them on the left and the
                // bottom row on the right.
                if (style == InvUiStyle.SLASH) x += i / 2 == 0 ? 4 : 0;
                energies[i] = new Rect(x, y, cw - (style == InvUiStyle.SLASH ? 4 : 0), ch);
            }
        }
        actions = new Rect[3];
        // Three equal buttons with two 6 px gaps span the inset width.
        int bw = (v.w() - 12) / 3;
        for (int i = 0; i < 3; i++) actions[i] = new Rect(v.x() + i * (bw + 6), v.bottom() - 20, bw, 20);
        return new StyleStatusLayout(identity, existence, energies, records, actions);
    }
}
