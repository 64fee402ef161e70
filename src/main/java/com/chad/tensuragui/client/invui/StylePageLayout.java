/*
 * Places a menu panel so that it avoids a list of obstruction rectangles. For each of four preset
 * sizes it gets a layout from MenuLayoutProvider and skips any size whose panel does not fit the
 * available area. It then builds candidate x and y positions from fixed margins, centring and
 * obstruction edges, scores every x/y pair, and keeps the lowest score, rebuilt at that spot by
 * move. fit is fitInside with the whole screen as the available area.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.layout.SizeClass;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.layout.MenuLayoutProvider;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public final class StylePageLayout {
    private StylePageLayout() {}

    public static MenuLayout fit(int screenW, int screenH, List<Hit> obstructions) {
        return fitInside(screenW, screenH, obstructions, new Rect(0, 0, screenW, screenH));
    }

    public static MenuLayout fitInside(int screenW, int screenH, List<Hit> obstructions, Rect available) {
        MenuLayout best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        // Sizes are tried largest first, and only a strictly lower score replaces the best, so on
        // a tie the earlier size and the smaller coordinates win.
        for (int[] size : new int[][]{{544, 700}, {544, 378}, {476, 264}, {320, 240}}) {
            MenuLayout candidate = MenuLayoutProvider.INSTANCE.layoutFor(size[0], size[1]);
            int w = candidate.panel().w(); int h = candidate.panel().h();
            // Skipping panels larger than the area keeps every clamp below valid:
            // available.right() - w is then at least available.x(), and Math.clamp throws when its
            // lower bound exceeds its upper.
            if (w > available.w() || h > available.h()) continue;
            TreeSet<Integer> xs = new TreeSet<>(), ys = new TreeSet<>();
            for (int candidateX : new int[]{available.x() + 12,
                    available.x() + (available.w() - w) / 2, available.right() - w - 12}) {
                xs.add(Math.clamp(candidateX, available.x(), available.right() - w));
            }
            for (int candidateY : new int[]{available.y() + 20,
                    available.y() + (available.h() - h) / 2, available.bottom() - h - 20}) {
                ys.add(Math.clamp(candidateY, available.y(), available.bottom() - h));
            }
            // These positions put the panel 12 px to the right or left of an obstruction, or 14 px
            // below or above it; the TreeSet drops duplicates that clamping produces.
            for (Hit hit : obstructions) {
                xs.add(Math.clamp(hit.x() + hit.w() + 12, available.x(), available.right() - w));
                xs.add(Math.clamp(hit.x() - w - 12, available.x(), available.right() - w));
                ys.add(Math.clamp(hit.y() + hit.h() + 14, available.y(), available.bottom() - h));
                ys.add(Math.clamp(hit.y() - h - 14, available.y(), available.bottom() - h));
            }
            // Area term example: a 320x240 panel costs (208000 - 76800) * .25 = 32800 and a
            // 476x264 panel costs 20584, so the larger size wins unless its centring offset is
            // worse by roughly 150000 px at .08 per pixel.
            for (int px : xs) for (int py : ys) {
                // Smaller panels and off-centre placements cost more; overlapping an obstruction costs most.
                double score = (208_000 - w * h) * .25 + Math.abs(px + w / 2.0 - screenW / 2.0) * .08
                        + Math.abs(py + h / 2.0 - screenH / 2.0) * .08;
                for (Hit hit : obstructions) {
                    // Overlap is measured against the obstruction grown by 8 px left, right and
                    // above and by 12 px below; each covered pixel adds 100, so a 10x10 overlap
                    // adds 10000.
                    int ox = Math.max(0, Math.min(px + w, hit.x() + hit.w() + 8) - Math.max(px, hit.x() - 8));
                    int oy = Math.max(0, Math.min(py + h, hit.y() + hit.h() + 12) - Math.max(py, hit.y() - 8));
                    score += ox * oy * 100;
                }
                if (score < bestScore) { bestScore = score; best = move(candidate, screenW, screenH, px, py); }
            }
        }
        // When no preset size fits, the provider's layout for the full screen size is used and
        // obstructions are ignored.
        return best == null ? MenuLayoutProvider.INSTANCE.layoutFor(screenW, screenH) : best;
    }
    /**
     * Shifts panel, content and sage by the offset from x0/y0 and keeps variant, dy and the slot
     * positions as given. It adds a 16x16 rectangle 23 px in from the panel's right edge and 7 px
     * below its top; every other rectangle is Rect.EMPTY or an empty array.
     */
    private static MenuLayout move(MenuLayout layout, int screenW, int screenH, int x, int y) {
        int dx = x - layout.x0(), dy = y - layout.y0();
        Rect[] close = new Rect[5]; Arrays.fill(close, Rect.EMPTY);
        return new MenuLayout(SizeClass.of(screenW, screenH), layout.variant(), screenW, screenH,
                layout.panel().offset(dx, dy), layout.dy(), layout.content().offset(dx, dy), layout.sage().offset(dx, dy),
                new Rect[0], Rect.EMPTY, close, new Rect(x + layout.panel().w() - 23, y + 7, 16, 16),
                Rect.EMPTY, Rect.EMPTY, layout.slotX(), layout.slotY(), Rect.EMPTY);
    }
}
