/*
 * Draws every grid line across the full GUI area rather than only across the grid's extent. It
 * then emphasises the centre with double-width lines in the accent colour: in EVEN mode a cross
 * through the middle line, otherwise an outline of the middle cell. All segments go through
 * Draw.lineGeom and are flushed once at the end.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Draws the editor grid across the screen with its center line or center cell highlighted. */
public final class EditorGridOverlay {

    private EditorGridOverlay() {}

    public static void render(GuiGraphics graphics, EditorGrid grid) {
        if (!grid.visible()) return;
        float px = Ui.px();
        int line = Ui.highContrast() ? 0xA06FD9EE : 0x506FD9EE;
        int center = 0xD9F3CF6A;
        float left = 0f;
        float top = 0f;
        float right = graphics.guiWidth();
        float bottom = graphics.guiHeight();
        // The loop is inclusive, so columns cells yield columns+1 lines.
        for (int column = 0; column <= grid.columns(); column++) {
            float x = (float) grid.xLine(column);
            Draw.lineGeom(graphics, x, top, x, bottom, px, line);
        }
        for (int row = 0; row <= grid.rows(); row++) {
            float y = (float) grid.yLine(row);
            Draw.lineGeom(graphics, left, y, right, y, px, line);
        }
        int cx = grid.columns() / 2;
        int cy = grid.rows() / 2;
        float centerX = (float) grid.xLine(cx);
        float centerY = (float) grid.yLine(cy);
        if (grid.mode() == EditorGrid.Mode.EVEN) {
            Draw.lineGeom(graphics, centerX, top, centerX, bottom, px * 2.0f, center);
            Draw.lineGeom(graphics, left, centerY, right, centerY, px * 2.0f, center);
        } else {
            double endX = grid.xLine(cx + 1);
            double endY = grid.yLine(cy + 1);
            Draw.lineGeom(graphics, centerX, centerY, (float) endX, centerY, px * 2.0f, center);
            Draw.lineGeom(graphics, (float) endX, centerY, (float) endX, (float) endY, px * 2.0f, center);
            // Close the center cell.
            Draw.lineGeom(graphics, (float) endX, (float) endY, centerX, (float) endY, px * 2.0f, center);
            Draw.lineGeom(graphics, centerX, (float) endY, centerX, centerY, px * 2.0f, center);
        }
        // Must follow all the lineGeom calls so the batched segments are drawn.
        Draw.endGeom(graphics);
    }
}
