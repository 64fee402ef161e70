package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.layout.Rect;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The paint interface every painter talks to. Implementations only draw;
 * {@link MenuViews#setSkin} swaps the active skin.
 */
public interface MenuSkin {
    // --- Stage --------------------------------------------------------------
    void panel(GuiGraphics graphics, Rect rect);
    void header(GuiGraphics graphics, Rect rect);
    void rail(GuiGraphics graphics, Rect rect);
    void sideColumn(GuiGraphics graphics, Rect rect);
    void contentArea(GuiGraphics graphics, Rect rect);
    void inventoryBlock(GuiGraphics graphics, Rect rect);

    // --- Multi-slot wells ---------------------------------------------------
    /** One 18 px slot cell with its top-left corner at x, y. */
    void slotWell(GuiGraphics graphics, int x, int y);
    void previewWell(GuiGraphics graphics, Rect rect);
    void craftArrow(GuiGraphics graphics, Rect rect, boolean smelting);

    // --- Widgets ------------------------------------------------------------
    void tab(GuiGraphics graphics, Rect rect, boolean selected, boolean hovered);
    void button(GuiGraphics graphics, Rect rect, boolean enabled, boolean hovered, boolean selected);
    void textField(GuiGraphics graphics, Rect rect, boolean focused);
    void row(GuiGraphics graphics, Rect rect, boolean hovered, boolean selected);
    void sectionHeader(GuiGraphics graphics, Rect header);
    /**
     * offset, visible and total share one unit, such as rows.
     */
    void scrollbar(GuiGraphics graphics, Rect rect, int offset, int visible, int total);

    // --- Composites the painters call by name -------------------------------
    void skillSlot(GuiGraphics graphics, Rect rect, boolean hovered, boolean dropTarget,
                   boolean selected, boolean empty);
    void iconFrame(GuiGraphics graphics, Rect rect);
    /**
     * fraction is expected in the range 0 to 1.
     */
    void bar(GuiGraphics graphics, Rect rect, double fraction, int color);

    // --- Text colors ----------------------------------------------------------
    int text();
    int textDim();
    int textAccent();
    int textWarn();
    int textGood();
    int textLearning();
}
