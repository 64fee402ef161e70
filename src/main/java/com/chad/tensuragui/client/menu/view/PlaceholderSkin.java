/*
 * Implements every skin paint call with solid fills and 1 px outlines from a fixed palette. Most
 * stage and widget calls go through box, which fills a rect, draws its edge on top and skips empty
 * rects. Widget methods choose fill and edge colors by a fixed precedence of state flags. The
 * composites add small shapes such as an arrow, a bar fill, a scrollbar thumb or a middle line.
 * The single instance has no state, so one object serves every caller.
 */
package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.GuiGraphics;

/** Stand-in skin drawn with flat fills and outlines. */
public final class PlaceholderSkin implements MenuSkin {
    /**
     * The only instance, since the constructor is private; MenuViews starts with it.
     */
    public static final MenuSkin INSTANCE = new PlaceholderSkin();

    // Palette.
    private static final int PANEL = 0xF0041D2C;
    private static final int PANEL_EDGE = 0xFF1B5161;
    private static final int HEADER = 0xFF093C4C;
    private static final int CONTENT = 0x80000A12;
    private static final int WELL = 0xFF2B2B2B;
    private static final int WELL_EDGE = 0xFF505050;
    private static final int WELL_HI = 0xFF9C9C9C;
    private static final int BUTTON = 0xFF12384A;
    private static final int BUTTON_HOVER = 0xFF1E5A73;
    private static final int BUTTON_OFF = 0xFF1A1F24;
    private static final int SELECT = 0xFF2F7F9C;
    private static final int ACCENT = 0xFF55FFFF;

    private PlaceholderSkin() {}

    /**
     * Empty rects paint nothing; the outline is drawn after the fill so the edge stays visible.
     */
    private static void box(GuiGraphics graphics, Rect rect, int fill, int edge) {
        if (rect.isEmpty()) {
            return;
        }
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), fill);
        graphics.renderOutline(rect.x(), rect.y(), rect.w(), rect.h(), edge);
    }

    // --- Stage ----------------------------------------------------------------

    @Override
    public void panel(GuiGraphics graphics, Rect rect) {
        box(graphics, rect, PANEL, PANEL_EDGE);
    }

    @Override
    public void header(GuiGraphics graphics, Rect rect) {
        box(graphics, rect, HEADER, PANEL_EDGE);
    }

    @Override
    public void rail(GuiGraphics graphics, Rect rect) {
        // Rail and side column use a plain fill with no outline and no empty check.
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), 0x80041D2C);
    }

    @Override
    public void sideColumn(GuiGraphics graphics, Rect rect) {
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), 0x80041D2C);
    }

    @Override
    public void contentArea(GuiGraphics graphics, Rect rect) {
        box(graphics, rect, CONTENT, 0xFF0E2F3C);
    }

    @Override
    public void inventoryBlock(GuiGraphics graphics, Rect rect) {
        box(graphics, rect, 0x60000000, 0xFF0E2F3C);
    }

    // --- Wells ------------------------------------------------------------------

    @Override
    public void slotWell(GuiGraphics graphics, int x, int y) {
        // 18 px cell: 1 px edge around a 16 px interior.
        graphics.fill(x, y, x + 18, y + 18, WELL_EDGE);
        // Interior is inset 1 px on every side, leaving the edge color as a frame.
        graphics.fill(x + 1, y + 1, x + 17, y + 17, WELL);
    }

    @Override
    public void previewWell(GuiGraphics graphics, Rect rect) {
        box(graphics, rect, 0xFF181E2F, 0xFF27324E);
    }

    @Override
    public void craftArrow(GuiGraphics graphics, Rect rect, boolean smelting) {
        int color = smelting ? ACCENT : WELL_HI;
        int mid = rect.y() + rect.h() / 2;
        // The shaft is 2 px thick, centred on mid, and stops 3 px short of the right edge to meet
        // the head.
        graphics.fill(rect.x(), mid - 1, rect.right() - 3, mid + 1, color);
        for (int i = 0; i < 4; i++) {
            // Head columns step right one pixel at a time while the height drops by 2 px: 6, 4, 2,
            // then 0.
            graphics.fill(rect.right() - 4 + i, mid - 3 + i, rect.right() - 3 + i, mid + 3 - i, color);
        }
    }

    // --- Widgets ------------------------------------------------------------------

    @Override
    public void tab(GuiGraphics graphics, Rect rect, boolean selected, boolean hovered) {
        // Selected beats hovered for the fill; only a selected tab gets the accent edge.
        box(graphics, rect, selected ? SELECT : hovered ? BUTTON_HOVER : BUTTON, selected ? ACCENT : PANEL_EDGE);
    }

    @Override
    public void button(GuiGraphics graphics, Rect rect, boolean enabled, boolean hovered, boolean selected) {
        // Disabled beats every other state for the fill, but the edge checks selected first, so a
        // selected disabled button keeps the accent edge.
        int fill = !enabled ? BUTTON_OFF : selected ? SELECT : hovered ? BUTTON_HOVER : BUTTON;
        box(graphics, rect, fill, selected ? ACCENT : enabled ? PANEL_EDGE : WELL_EDGE);
    }

    @Override
    public void textField(GuiGraphics graphics, Rect rect, boolean focused) {
        // The frame is grown 1 px outward so it sits around the text rect instead of over it.
        box(graphics, rect.inset(-1), 0xFF000000, focused ? ACCENT : WELL_EDGE);
    }

    @Override
    public void row(GuiGraphics graphics, Rect rect, boolean hovered, boolean selected) {
        // Selected wins over hovered; a row with neither flag paints nothing.
        if (selected) {
            graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), 0x802F7F9C);
        } else if (hovered) {
            graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), 0x40FFFFFF);
        }
    }

    @Override
    public void sectionHeader(GuiGraphics graphics, Rect header) {
        // A one-pixel underline marks the section header.
        graphics.fill(header.x(), header.bottom() - 1, header.right(), header.bottom(), PANEL_EDGE);
    }

    @Override
    public void scrollbar(GuiGraphics graphics, Rect rect, int offset, int visible, int total) {
        // Nothing is drawn when all items fit or the track has no height.
        if (total <= visible || rect.h() <= 0) {
            return;
        }
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), 0x60000000);
        // Thumb length is proportional with a 6 px floor: h 100, visible 20, total 80 gives 25 px.
        int thumb = Math.max(6, rect.h() * visible / total);
        int maxOffset = Math.max(1, total - visible);
        // Offset is capped at total minus visible; continuing the example, offset 30 of 60 gives
        // thumbY = y + 75 * 30 / 60 = y + 37.
        int thumbY = rect.y() + (rect.h() - thumb) * Math.min(offset, maxOffset) / maxOffset;
        graphics.fill(rect.x(), thumbY, rect.right(), thumbY + thumb, WELL_HI);
    }

    // --- Composites -------------------------------------------------------------------

    @Override
    public void skillSlot(GuiGraphics graphics, Rect rect, boolean hovered, boolean dropTarget,
                          boolean selected, boolean empty) {
        // Edge precedence is drop target, then selected, then hovered.
        int fill = empty ? WELL : 0xFF3A1212;
        int edge = dropTarget ? 0xFFFFD700 : selected ? ACCENT : hovered ? WELL_HI : WELL_EDGE;
        box(graphics, rect, fill, edge);
        if (!empty) {   // a middle line marks a filled slot
            graphics.fill(rect.x() + 2, rect.y() + rect.h() / 2, rect.right() - 2, rect.y() + rect.h() / 2 + 1, 0xFF7A3030);
        }
    }

    @Override
    public void iconFrame(GuiGraphics graphics, Rect rect) {
        // Like the text field, the frame sits 1 px outside the icon rect.
        box(graphics, rect.inset(-1), 0xFF000000, WELL_EDGE);
    }

    @Override
    public void bar(GuiGraphics graphics, Rect rect, double fraction, int color) {
        box(graphics, rect, 0xFF000000, WELL_EDGE);
        // NaN counts as empty, and the fraction is held to the 0 to 1 range.
        double clamped = Double.isNaN(fraction) ? 0.0 : Math.max(0.0, Math.min(1.0, fraction));
        // Fills the interior inside the 1 px edge: width 52 at 0.5 gives 25 px, rounded to the
        // nearest pixel.
        int w = (int) Math.round((rect.w() - 2) * clamped);
        // A zero width, from a small fraction or a narrow rect, skips the fill.
        if (w > 0) {
            graphics.fill(rect.x() + 1, rect.y() + 1, rect.x() + 1 + w, rect.bottom() - 1, color);
        }
    }

    // --- Colors -------------------------------------------------------------------------

    @Override
    public int text() { return 0xFFFFFFFF; }

    @Override
    public int textDim() { return 0xFF9C9C9C; }

    @Override
    public int textAccent() { return 0xFF55FFFF; }

    @Override
    public int textWarn() { return 0xFFFF5555; }

    @Override
    public int textGood() { return 0xFF55FF55; }

    @Override
    public int textLearning() { return 0xFF858585; }
}
