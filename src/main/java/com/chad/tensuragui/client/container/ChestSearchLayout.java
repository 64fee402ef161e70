package com.chad.tensuragui.client.container;

import com.chad.tensuragui.client.layout.Rect;

/** Placement of the chest search bar for a given container and screen size. */
public record ChestSearchLayout(Rect area, Rect field, Rect clear, Rect count) {
    public static ChestSearchLayout of(
            final int guiLeft,
            final int guiTop,
            final int xSize,
            final int ySize,
            final int screenWidth,
            final int screenHeight
    ) {
        // Width is the container width, shrunk to leave a 4-pixel margin on each side of a narrow
        // screen, never below zero.
        int width = Math.min(xSize, Math.max(0, screenWidth - 8));
        // Keeps the bar at least 4 pixels from both screen edges; the inner max stops the range
        // inverting when the bar is wider than the screen.
        int x = Math.clamp(
                guiLeft,
                4,
                Math.max(4, screenWidth - width - 4)
        );

        // Prefer a strip above the container, then one below it.
        int y = guiTop - 38;
        int height = 17;
        if (y < 4) {
            y = guiTop + ySize + 5;
            if (y + height > screenHeight - 4) {
                // Neither side fits on screen; place the bar over the container's title row.
                x = guiLeft + 6;
                y = guiTop + 2;
                width = Math.max(0, xSize - 12);
                height = 14;
            }
        }

        final int countWidth = 31;
        final int clearWidth = 14;
        // 13 is the padding: 4 before the field, 3 between field and clear, 2 before count and 4
        // after. E.g. width 176 gives a field 118 wide.
        final int fieldWidth = Math.max(0, width - clearWidth - countWidth - 13);
        final var area = new Rect(x, y, width, height);
        final var field = new Rect(x + 4, y + 2, fieldWidth, Math.max(0, height - 4));
        final var clear = new Rect(x + fieldWidth + 7, y + 1, clearWidth, Math.max(0, height - 2));
        final var count = new Rect(x + width - countWidth - 4, y + 2, countWidth, Math.max(0, height - 4));

        return new ChestSearchLayout(area, field, clear, count);
    }
}
