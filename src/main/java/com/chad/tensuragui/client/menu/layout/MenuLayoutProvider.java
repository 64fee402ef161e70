/*
 * Picks one of four menu frames from the screen size and builds a MenuLayout for it. layout() asks
 * variant() for the largest frame that fits, then hands off to one builder per frame shape;
 * REGULAR and TALL share a builder. Each builder centres the panel, derives every screen rect from
 * its left/top corner, and fills the 46 panel-local slot positions in a fixed index order. The
 * provider keeps no state, so one instance can serve every screen.
 */
package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.LayoutProvider;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.layout.SizeClass;

/**
 * The menu's four designed frames, chosen by screen size.
 */
public final class MenuLayoutProvider implements LayoutProvider<MenuLayout> {
    public static final MenuLayoutProvider INSTANCE = new MenuLayoutProvider();

    public static final int TAB_COUNT = 5;
    public static final int REGULAR_W = 520, REGULAR_H = 340, TALL_H = 400, TALL_DY = 60;
    public static final int COMPACT_W = 472, COMPACT_H = 262, SURVIVAL_W = 316, SURVIVAL_H = 236;

    /** The largest variant the screen can hold; SURVIVAL when none of the others fits. */
    public static MenuLayout.Variant variant(int screenW, int screenH) {
        // Checks run from largest frame to smallest and the first match wins. For example, 600x500
        // fails TALL (500 < 660) and lands on REGULAR. The widths asked for exceed the panel
        // widths (544 vs 520), which leaves room for parts drawn outside the panel.
        if (screenW >= 544 && screenH >= 660) return MenuLayout.Variant.TALL;
        if (screenW >= 544 && screenH >= 378) return MenuLayout.Variant.REGULAR;
        if (screenW >= 476 && screenH >= 264) {
            return MenuLayout.Variant.COMPACT;
        }
        return MenuLayout.Variant.SURVIVAL;
    }

    @Override
    public MenuLayout layout(SizeClass size, int w, int h) {
        MenuLayout.Variant v = variant(w, h);
        return switch (v) {
            case REGULAR, TALL -> regular(size, v, w, h);
            case COMPACT -> compact(size, w, h);
            case SURVIVAL -> survival(size, w, h);
        };
    }

    // --- REGULAR / TALL -------------------------------------------------------------------------

    private static MenuLayout regular(SizeClass size, MenuLayout.Variant v, int screenW, int screenH) {
        boolean tall = v == MenuLayout.Variant.TALL;
        int h = tall ? TALL_H : REGULAR_H;
        int dy = tall ? TALL_DY : 0;
        // Not clamped: this builder is reached only when screenW >= 544, so left is at least (544
        // - 520) / 2 = 12. That keeps the portrait, drawn at left - 12, at x >= 0.
        int left = (screenW - REGULAR_W) / 2;
        // The floor of 18 keeps the keystone, drawn 18px above top, on screen. Example: at screenH
        // 378, (378 - 347) / 2 = 15, which is raised to 18.
        int top = Math.max(18, (screenH - (h + 7)) / 2);

        Rect panel = new Rect(left, top, REGULAR_W, h);
        Rect content = new Rect(left + 8, top + 34, 504, 282 + dy);
        Rect sage = new Rect(left + 8, top + 320 + dy, 504, 12);
        Rect[] tabs = new Rect[TAB_COUNT];
        // Tabs are 88 wide on a 92px pitch, leaving a 4px gap. They hang at the panel's bottom
        // edge. tabStrip starts 6px higher so it also covers a tab lifted by
        // MenuLayout.selectedTab.
        for (int i = 0; i < TAB_COUNT; i++) tabs[i] = new Rect(left + 30 + i * 92, top + 340 + dy, 88, 20);
        Rect tabStrip = new Rect(left + 30, top + 334 + dy, 460, 26);

        Rect[] tray = new Rect[5];
        for (int i = 0; i < 5; i++) tray[i] = new Rect(left + 381 + i * 21, top + 8, 18, 18);
        Rect close = new Rect(left + REGULAR_W - 26, top + 9, 16, 16);
        Rect keystone = new Rect(left + 220, top - 18, 80, 30);
        Rect portrait = new Rect(left - 12, top - 12, 48, 48);

        // Slot index order is 0 for the result, 1-4 for the 2x2 craft grid, 5-8 for armor, 9-35
        // for the main grid, 36-44 for the hotbar and 45 for the offhand. These positions are
        // panel-local, not screen pixels.
        int[] sx = new int[MenuLayout.SLOT_COUNT], sy = new int[MenuLayout.SLOT_COUNT];
        sx[0] = 284; sy[0] = 62; // result
        int[][] craft = {{205, 53}, {223, 53}, {205, 71}, {223, 71}};
        for (int i = 0; i < 4; i++) { sx[1 + i] = craft[i][0]; sy[1 + i] = craft[i][1]; }
        for (int i = 0; i < 4; i++) { sx[5 + i] = 17; sy[5 + i] = 47 + i * 36; } // armor
        // Main grid cell i sits at column i % 9 and row i / 9. For example, i = 10 gives x = 197 +
        // 18 and y = 231 + 18 + dy. Only the main grid and the hotbar move down by dy in TALL.
        for (int i = 0; i < 27; i++) {
            sx[9 + i] = 197 + (i % 9) * 18; sy[9 + i] = 231 + (i / 9) * 18 + dy; // main
        }
        for (int c = 0; c < 9; c++) { sx[36 + c] = 197 + c * 18; sy[36 + c] = 291 + dy; } // hotbar
        sx[45] = 161; sy[45] = 155; // offhand

        return new MenuLayout(size, v, screenW, screenH, panel, dy, content, sage, tabs, tabStrip,
                tray, close, keystone, portrait, sx, sy, new Rect(248, 63, 22, 15));
    }

    // --- COMPACT -------------------------------------------------------------------------------

    private static MenuLayout compact(SizeClass size, int screenW, int screenH) {
        int left = Math.max(0, (screenW - COMPACT_W) / 2);
        int top = Math.max(0, (screenH - COMPACT_H) / 2);

        Rect panel = new Rect(left, top, COMPACT_W, COMPACT_H);
        Rect content = new Rect(left + 34, top + 24, 432, 234);
        Rect sage = new Rect(left + 108, top + 6, 256, 12);
        Rect[] tabs = new Rect[TAB_COUNT];
        // Tabs stack down the left edge on a 25px pitch. The strip height of 5 * 25 - 3 = 122 ends
        // exactly at the last tab's bottom, top + 148.
        for (int i = 0; i < TAB_COUNT; i++) tabs[i] = new Rect(left + 6, top + 26 + i * 25, 22, 22);
        Rect tabStrip = new Rect(left + 6, top + 26, 22, TAB_COUNT * 25 - 3);

        Rect[] tray = new Rect[5];
        for (int i = 0; i < 5; i++) tray[i] = new Rect(left + 364 + i * 16, top + 6, 14, 14);
        Rect close = new Rect(left + 452, top + 6, 14, 14);
        Rect portrait = new Rect(left + 6, top + 5, 16, 16);

        int[] sx = new int[MenuLayout.SLOT_COUNT], sy = new int[MenuLayout.SLOT_COUNT];
        sx[0] = 255; sy[0] = 48;
        int[][] craft = {{177, 39}, {195, 39}, {177, 57}, {195, 57}};
        for (int i = 0; i < 4; i++) { sx[1 + i] = craft[i][0]; sy[1 + i] = craft[i][1]; }
        for (int i = 0; i < 4; i++) { sx[5 + i] = 38; sy[5 + i] = 29 + i * 26; }
        for (int i = 0; i < 27; i++) {
            sx[9 + i] = 234 + (i % 9) * 18; sy[9 + i] = 176 + (i / 9) * 18;
        }
        for (int c = 0; c < 9; c++) { sx[36 + c] = 234 + c * 18; sy[36 + c] = 234; }
        sx[45] = 136; sy[45] = 107;

        // No keystone on this frame.
        return new MenuLayout(size, MenuLayout.Variant.COMPACT, screenW, screenH, panel, 0, content,
                sage, tabs, tabStrip, tray, close, Rect.EMPTY, portrait, sx, sy, new Rect(220, 48, 21, 14));
    }

    // --- SURVIVAL ------------------------------------------------------------------------------

    private static MenuLayout survival(SizeClass size, int screenW, int screenH) {
        // This clamp does take effect: on screens narrower than 316 or shorter than 236, the panel
        // pins to 0 and runs past the right or bottom edge.
        int left = Math.max(0, (screenW - SURVIVAL_W) / 2);
        int top = Math.max(0, (screenH - SURVIVAL_H) / 2);

        Rect panel = new Rect(left, top, SURVIVAL_W, SURVIVAL_H);
        Rect content = new Rect(left + 24, top + 20, 288, 198);
        Rect sage = new Rect(left + 24, top + 219, 288, 12);
        Rect[] tabs = new Rect[TAB_COUNT];
        for (int i = 0; i < TAB_COUNT; i++) tabs[i] = new Rect(left + 4, top + 21 + i * 18, 16, 16);
        Rect tabStrip = new Rect(left + 4, top + 21, 16, TAB_COUNT * 18 - 2);

        Rect[] tray = new Rect[5];
        // The tray icons continue the tab column on the same 18px pitch. The tabs end at top +
        // 109, and the tray starts at top + 117.
        for (int i = 0; i < 5; i++) tray[i] = new Rect(left + 4, top + 117 + i * 18, 16, 16);
        Rect close = new Rect(left + 297, top + 4, 12, 12);

        int[] sx = new int[MenuLayout.SLOT_COUNT], sy = new int[MenuLayout.SLOT_COUNT];
        sx[0] = 181; sy[0] = 44;
        int[][] craft = {{123, 35}, {141, 35}, {123, 53}, {141, 53}};
        for (int i = 0; i < 4; i++) { sx[1 + i] = craft[i][0]; sy[1 + i] = craft[i][1]; }
        for (int i = 0; i < 4; i++) { sx[5 + i] = 27; sy[5 + i] = 23 + i * 18; }
        for (int i = 0; i < 27; i++) {
            sx[9 + i] = 30 + (i % 9) * 18; sy[9 + i] = 125 + (i / 9) * 18;
        }
        for (int c = 0; c < 9; c++) { sx[36 + c] = 30 + c * 18; sy[36 + c] = 183; }
        sx[45] = 95; sy[45] = 87;

        // This frame has neither a keystone nor a portrait, so both are passed as Rect.EMPTY and
        // dy is 0.
        return new MenuLayout(size, MenuLayout.Variant.SURVIVAL, screenW, screenH, panel, 0, content,
                sage, tabs, tabStrip, tray, close, Rect.EMPTY, Rect.EMPTY, sx, sy, new Rect(160, 44, 13, 10));
    }
}
