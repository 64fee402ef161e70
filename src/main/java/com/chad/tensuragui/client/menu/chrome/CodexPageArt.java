package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.invui.StyleContentArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.ListRow;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * The codex page look: window, well, header band, row, button and badge card.
 *
 * <p>Each painter delegates to {@link ChronicleSkin} when that skin is active,
 * then to {@link StyleContentArt} when it is active, and otherwise paints the
 * codex art itself.
 */
public final class CodexPageArt {
    public static final int INK = 0xff080f1c;
    public static final int SURFACE = 0xff101e2d;
    public static final int BRASS = 0xffad925c;

    private CodexPageArt() {}

    /** Tabs that use the codex page art. */
    public static boolean enabled(MenuTab tab) {
        return tab == MenuTab.STATUS || tab == MenuTab.SKILLS
                || tab == MenuTab.EVOLUTION || tab == MenuTab.PRESTIGE;
    }

    /**
     * True whenever the Chronicle skin is on, whatever tab is open; otherwise only on a menu
     * screen showing one of the codex tabs.
     */
    public static boolean active() {
        if (ChronicleSkin.active()) {
            return true;
        }
        Screen screen = Minecraft.getInstance().screen;
        return screen instanceof UnifiedMenuScreen u && enabled(u.tab());
    }

    /** The accent color of the current tab. */
    public static int accent() {
        if (ChronicleSkin.active()) {
            return 0xff77dcff;
        }
        Screen screen = Minecraft.getInstance().screen;
        if (screen instanceof UnifiedMenuScreen u) {
            return switch (u.tab()) {
                case STATUS -> 0xffe4c682;
                case SKILLS -> 0xffc5acef;
                case PRESTIGE -> 0xffe8bb73;
                default -> 0xff80dade;
            };
        }
        return 0xff80dade;
    }

    /** The page itself: drop shadow, gradient body, brass frame and fittings. */
    public static void window(GuiGraphics g, MenuLayout l) {
        Rect p = l.panel();
        int x = p.x(), y = p.y(), r = p.right(), b = p.bottom();

        /* Page lift. */
        Draw.fill(g, x - 4, y - 2, r + 5, b + 6, 0x9903080f);

        /* Ink border and page body. */
        Draw.fill(g, x - 2, y - 2, r + 2, b + 2, INK);
        Draw.vGradient(g, x, y, r, b, 0xff122537, 0xff090f1b);

        /* Double rule, brass + hairline. */
        Draw.outline(g, x, y, p.w(), p.h(), 0.5f, BRASS);
        Draw.outline(g, x + 2, y + 2, p.w() - 4, p.h() - 4, 0.5f, 0xff283747);

        /* Header band lip, under the tab rail. */
        int rail = l.variant().full() ? 33 : l.variant() == MenuLayout.Variant.COMPACT ? 22 : 18;
        Draw.vGradient(g, x + 3, y + 3, r - 3, y + rail, 0xff1a3142, 0xff111d2b);
        Draw.hline(g, x + 5, y + rail, p.w() - 10, 0.5f, 0xff7d6c48);

        /* Accent line under the rail. */
        Draw.hline(g, x + 8, y + rail + 1, Math.min(64, p.w() / 6), 0.5f, accent());

        /* Brass fittings at the four corners. */
        fittings(g, p, 12, 0xffdcc28a);

        /* Tick marks along both side edges. */
        for (int py = y + rail + 12; py < b - 12; py += 18) {
            Draw.hline(g, x + 1, py, 2, 0.5f, 0xff6a5c3f);
            Draw.hline(g, r - 3, py, 2, 0.5f, 0xff6a5c3f);
        }
    }

    /** A sunken page well: gradient fill, hairline frame and two short brass marks at opposite corners. */
    public static void well(GuiGraphics g, Rect r) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.well(g, r);
            return;
        }
        if (StyleContentArt.active()) {
            StyleContentArt.panel(g, r);
            return;
        }
        // An empty rect draws nothing here, but the skin painters above are still handed it.
        if (r.isEmpty()) {
            return;
        }
        Draw.fill(g, r, INK);
        Draw.vGradient(g, r.x() + 1, r.y() + 1, r.right() - 1, r.bottom() - 1, SURFACE, 0xff0b1522);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), 0.5f, 0xff344655);
        // Both brass marks are clamped to the width minus 2 so a narrow well keeps them inside its
        // frame.
        Draw.hline(g, r.x() + 1, r.y(), Math.min(28, r.w() - 2), 0.5f, BRASS);
        Draw.hline(g, r.right() - Math.min(17, r.w() - 2), r.bottom() - 0.5f, Math.min(17, r.w() - 2), 0.5f, BRASS);
    }

    /** A page header band of height {@code h}: fill, underline and an accent stripe on the left. */
    public static void band(GuiGraphics g, Rect r, int h) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.band(g, r, h);
            return;
        }
        if (StyleContentArt.active()) {
            // The header rect is clamped to a height of at least 0, so a negative band height is
            // never passed on.
            StyleContentArt.header(g, new Rect(r.x(), r.y(), r.w(), Math.max(0, h)));
            return;
        }
        if (h <= 0 || r.isEmpty()) {
            return;
        }
        Draw.fill(g, r.x() + 0.5f, r.y() + 0.5f, r.right() - 0.5f, r.y() + h, 0xff1a2b3a);
        Draw.hline(g, r.x() + 4, r.y() + h, r.w() - 8, 0.5f, 0xff354650);
        // The stripe is the band height minus 4, but never under 1, so very short bands still show
        // it.
        Draw.vline(g, r.x() + 1, r.y() + 2, Math.max(1, h - 4), 1f, accent());
    }

    /** A list row: fill by state, hairline separator, and a frame plus left stripe when selected or hovered. */
    public static void row(GuiGraphics g, Rect r, ListRow.State state, boolean disabled) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.row(g, r, state, disabled);
            return;
        }
        if (StyleContentArt.active()) {
            StyleContentArt.card(g, r, state == ListRow.State.SELECTED, state == ListRow.State.HOVER);
            return;
        }
        boolean sel = state == ListRow.State.SELECTED;
        boolean hv = state == ListRow.State.HOVER;
        // Disabled rows keep their state color but at 35% alpha.
        Draw.fill(g, r, Palette.alpha(sel ? 0xff203c4b
                : hv ? 0xff1c3040 : state == ListRow.State.EVEN ? 0xff122333 : 0xff10202f,
                disabled ? 0.35f : 1f));
        Draw.hline(g, r.x() + 3, r.bottom() - 0.5f, r.w() - 6, 0.5f, 0xff263b4a);
        if (sel || hv) {
            Draw.outline(g, r.x(), r.y(), r.w(), r.h(), 0.5f, sel ? 0xff749ba0 : 0xff52697a);
            Draw.vline(g, r.x(), r.y() + 1, r.h() - 2, sel ? 2f : 1f, sel ? accent() : BRASS);
        }
    }

    /** A button: gradient fill and frame colored by state, with brass corner fittings when large enough. */
    public static void button(GuiGraphics g, Rect r, boolean active, SpriteFamilies.State state) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.button(g, r, active, state);
            return;
        }
        if (StyleContentArt.active()) {
            // The card counts as selected for an active, non-disabled button or for the SELECTED
            // state; PRESSED is shown like hover.
            StyleContentArt.card(g, r,
                    (active && state != SpriteFamilies.State.DISABLED)
                            || state == SpriteFamilies.State.SELECTED,
                    state == SpriteFamilies.State.HOVER || state == SpriteFamilies.State.PRESSED);
            return;
        }
        boolean dis = state == SpriteFamilies.State.DISABLED;
        // Here SELECTED is painted like hover, unlike the style-content path where it reads as
        // selected.
        boolean hov = state == SpriteFamilies.State.HOVER || state == SpriteFamilies.State.SELECTED;
        boolean down = state == SpriteFamilies.State.PRESSED;
        int frame = dis ? 0xff53606b : active ? 0xffe3c58d : hov ? accent() : 0xff8c7955;
        int fillTop = active ? (dis ? 0xff827958 : down ? 0xffaa854d : 0xffe0c588)
                : dis ? 0xff1b2530 : hov ? 0xff294455 : down ? INK : 0xff1b3142;
        int fillBot = active ? (dis ? 0xff645e48 : 0xffb08b50) : 0xff112130;
        Draw.fill(g, r, INK);
        Draw.vGradient(g, r.x() + 1, r.y() + 1, r.right() - 1, r.bottom() - 1, fillTop, fillBot);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), 0.5f, frame);
        Draw.hline(g, r.x() + 2, r.y() + 1, r.w() - 4, 0.5f, active ? 0x80fff1c0 : 0x604e7d91);
        // Corner fittings of size 3 need at least 35 by 14, or the four corners crowd the label.
        if (r.w() >= 35 && r.h() >= 14) {
            fittings(g, r, 3, frame);
        }
        if (hov && !active) {
            Draw.hline(g, r.x() + 4, r.bottom() - 2, r.w() - 8, 0.5f, accent());
        }
    }

    /** The badge backer: a small framed card with a tinted left edge. */
    public static void card(GuiGraphics g, Rect r, int tint) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.well(g, r);
            return;
        }
        if (StyleContentArt.active()) {
            StyleContentArt.badge(g, r, tint);
            return;
        }
        Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), 0xff162e3d, 0xff101d2b);
        Draw.outline(g, r.x(), r.y(), r.w(), r.h(), 0.5f, 0xff52636b);
        Draw.vline(g, r.x(), r.y() + 2, Math.max(0, r.h() - 4), 1.5f, tint);
    }

    /**
     * Draws an L-shaped bracket of the given size in each corner; the stroke is at least half a
     * unit even when Ui.px() is smaller.
     */
    private static void fittings(GuiGraphics g, Rect p, int size, int color) {
        float px = Math.max(Ui.px(), 0.5f);
        for (int cx = 0; cx < 2; cx++) {
            for (int cy = 0; cy < 2; cy++) {
                float x = cx == 0 ? p.x() : p.right() - size;
                float y = cy == 0 ? p.y() : p.bottom() - size;
                // Bottom corners put the horizontal stroke on the last row and right corners put
                // the vertical stroke on the last column, so each bracket opens inward.
                Draw.hline(g, x, cy == 0 ? y : y + size - px, size, px, color);
                Draw.vline(g, cx == 0 ? x : x + size - px, y, size, px, color);
            }
        }
    }
}
