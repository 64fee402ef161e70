/*
 * Splits the screen between a menu area and an optional item drawer on the right, and places a
 * toggle tab on the menu's right edge. When the sidebar is unavailable, the whole canvas is
 * occupied and every other rect is empty.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;

public record ItemSidebarLayout(Rect canvas, Rect occupied, Rect items, Rect bookmarks,
    Rect toggle, boolean open, boolean drawer) {

  public static ItemSidebarLayout fit(int width, int height, int maximumOccupiedWidth,
      boolean available, boolean open) {
    int safeWidth = Math.max(1, width), safeHeight = Math.max(1, height);
    var canvas = new Rect(0, 0, safeWidth, safeHeight);
    if (!available) return new ItemSidebarLayout(canvas, canvas, Rect.EMPTY, Rect.EMPTY, Rect.EMPTY,
        false, false);
    // The menu keeps at least 320 px and at most the lesser of the screen width and
    // maximumOccupiedWidth.
    int requiredOccupied = Math.max(320, Math.min(safeWidth, maximumOccupiedWidth));
    int freeSpace = safeWidth - requiredOccupied;
    // The drawer overlaps (drawer = true) only when it is open and fewer than 96 px remain beside
    // the menu.
    boolean overlap = open && freeSpace < 96;
    // E.g. width 854 with max 600 leaves 254 free, so the drawer is min(162, max(96, min(254,
    // 128))) = 128; width 480 leaves 0 free, so it overlaps at min(126, max(80, 160)) = 126.
    int drawerWidth = open ? overlap ? Math.min(126, Math.max(80, safeWidth / 3))
        : Math.min(162, Math.max(96, Math.min(freeSpace, safeWidth * 15 / 100))) : 0;
    var occupiedCanvas = new Rect(0, 0, Math.max(1, safeWidth - drawerWidth), safeHeight);
    var drawer = drawerWidth == 0 ? Rect.EMPTY
        : new Rect(safeWidth - drawerWidth, 0, drawerWidth, safeHeight);
    // A tab at most 26 by 112, vertically centred against the menu's right edge.
    int tabWidth = Math.min(26, occupiedCanvas.w()), tabHeight = Math.min(112, safeHeight);
    var tab = new Rect(occupiedCanvas.right() - tabWidth, (safeHeight - tabHeight) / 2,
        tabWidth, tabHeight);
    // The drawer rect fills the items slot, and bookmarks stays empty.
    return new ItemSidebarLayout(canvas, occupiedCanvas, drawer, Rect.EMPTY, tab, open, overlap);
  }

  public boolean outsideMenu(double screenX, double screenY) {
    // Only while open, any point outside the menu area, the drawer included, counts as outside.
    return open && !occupied.contains(screenX, screenY);
  }

  public boolean consumes(double screenX, double screenY) {
    return toggle.contains(screenX, screenY) || outsideMenu(screenX, screenY);
  }
}
