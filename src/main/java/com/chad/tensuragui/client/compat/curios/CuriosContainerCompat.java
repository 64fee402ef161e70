/*
 * Computes where the Curios slot column sits to the left of the Curios screen, using the menu's
 * grid list, so inventory controls can stay clear of it. Every method returns 0 or an empty list
 * for other screens or when the grid is null or empty. sideRects combines the column's left offset
 * and bottom edge into absolute rectangles.
 */
package com.chad.tensuragui.client.compat.curios;

import com.chad.tensuragui.client.layout.Rect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import top.theillusivec4.curios.client.gui.CuriosScreen;
import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

/** Side-column geometry used by inventory controls. */
public final class CuriosContainerCompat {
    private CuriosContainerCompat() {}
    /**
     * Matches the exact class only, whereas the other methods use instanceof and also accept
     * subclasses.
     */
    public static boolean isCuriosScreen(Class<?> type) { return type == CuriosScreen.class; }

    public static int columnLeft(Screen screen) {
        if (!(screen instanceof CuriosScreen curios)) return 0;
        List<Integer> grid = curios.getMenu().grid;
        if (grid == null || grid.isEmpty()) return 0;
        // Each grid column after the first shifts the edge 18 px further left of a 33 px base;
        // three columns give -33 - 36 = -69.
        return -33 - (grid.size() - 1) * 18;
    }

    public static List<Rect> sideRects(Screen screen) {
        List<Rect> rects = new ArrayList<>();
        if (!(screen instanceof CuriosScreen curios)) return rects;
        int x = columnLeft(screen);
        int y = columnBottom(screen);
        // The column runs from that negative offset up to the screen's left edge, so its width is
        // -x.
        if (x < 0 && y > 0) rects.add(new Rect(curios.getGuiLeft() + x, curios.getGuiTop(), -x, y));
        // The cosmetics toggle sits above the column.
        if (curios.getMenu().hasCosmetics)
            rects.add(new Rect(curios.getGuiLeft() + x + 2, curios.getGuiTop() - 23, 28, 24));
        return rects;
    }

    /** Bottom edge of the slot column, relative to the screen's top. */
    public static int columnBottom(Screen screen) {
        if (!(screen instanceof CuriosScreen curios)) return 0;
        CuriosContainer menu = curios.getMenu();
        List<Integer> grid = menu.grid;
        if (grid == null || grid.isEmpty()) return 0;
        // For example, a first column of 4 rows with more than one page gives 7 + 72 + 7 + 8 = 94.
        return 7 + grid.get(0) * 18 + 7 + (menu.totalPages > 1 ? 8 : 0); // border + rows + arrows
    }

}
