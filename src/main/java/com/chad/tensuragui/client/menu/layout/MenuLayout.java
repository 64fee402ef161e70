package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.layout.SizeClass;

/**
 * Every rect the menu draws. Screens and widgets hold a layout and read rects from it — the
 * arithmetic lives here and nowhere else. Panel, tabs and buttons are in screen pixels; slot
 * positions and the craft arrow are panel-local, and the helpers below add the panel origin.
 *
 * @param panel window rect on screen
 * @param dy    extra vertical offset of the TALL variant (0 otherwise)
 */
public record MenuLayout(
        SizeClass size,
        MenuLayout.Variant variant,
        int guiWidth,
        int guiHeight,
        Rect panel,
        int dy,
        Rect content,
        Rect sage,
        Rect[] tabs,
        Rect tabStrip,
        Rect[] tray,
        Rect close,
        Rect keystone,
        Rect portrait,
        int[] slotX,
        int[] slotY,
        Rect craftArrow
    ) {

    /** The four designed geometries. REGULAR and TALL differ only in the window's height. */
    public enum Variant {
        REGULAR, TALL, COMPACT, SURVIVAL;

        /** Full frame with a lifted active tab. */
        public boolean full() {
            return this == REGULAR || this == TALL;
        }
    }

    /** Slot index == the container's {@code slots} list index; {@link #PARKED} hides one off-screen. */
    public static final int SLOT_COUNT = 46;
    /**
     * A coordinate far off any screen, used to move a slot out of view without removing it.
     */
    public static final int PARKED = -2000;

    public static final int TRAY_ACCESSORIES = 0;
    public static final int TRAY_BACKPACK = 1;
    public static final int TRAY_MAP = 2;
    public static final int TRAY_ARCHIVES = 3;
    public static final int TRAY_SETTINGS = 4;

    // --- access ---------------------------------------------------------------------------

    public int x0() {
        return panel.x();
    }

    public int y0() {
        return panel.y();
    }

    /** A rect authored panel-local, moved to screen coordinates. */
    public Rect win(int x, int y, int w, int h) {
        return new Rect(panel.x() + x, panel.y() + y, w, h);
    }

    public boolean tall() {
        return variant == Variant.TALL;
    }

    /** The tab at {@code tabs[tab]}, lifted 6px on full frames; other variants keep it as is. */
    public Rect selectedTab(int tab) {
        Rect b = tabs[tab];
        // The lifted tab grows upward by 6px while its bottom edge stays put, so it still meets
        // the tab strip.
        return variant.full() ? new Rect(b.x(), b.y() - 6, b.w(), b.h() + 6) : b;
    }

    /** Slot visibility follows the accessories tab. */
    public boolean inventoryVisible(boolean accessories) {
        // The argument is returned unchanged, so slots show exactly when the accessories tab is
        // active.
        return accessories;
    }

    /** The content rect; the same for every tab. */
    public Rect contentFor(boolean accessories) {
        return content;
    }

    /** The craft arrow in screen coordinates. */
    public Rect craftArrowAbsolute() {
        return craftArrow.offset(panel.x(), panel.y());
    }

    /** Does the FRAME own this point? Keystone and portrait outside the panel bounds count. */
    public boolean onFrame(double mx, double my) {
        // Some frame parts sit outside the panel: the keystone 18px above it, the portrait 12px up
        // and left, and the REGULAR tabs below it. Each must be tested on its own.
        return panel.contains(mx, my) || keystone.contains(mx, my) ||
                portrait.contains(mx, my) || tabStrip.contains(mx, my);
    }
}
