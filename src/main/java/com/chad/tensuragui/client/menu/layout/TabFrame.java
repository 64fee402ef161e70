package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * A bound render/input frame for one substantive tab.
 *
 * <p>The incoming {@link Rect} remains screen-window space. TabFrame exists so
 * painters and wrapping input can write only in panel-local coordinates.
 */
public record TabFrame(Mode mode, int wx, int wy, Rect area) {
    /**
     * REGULAR and TALL share the regular box offset; TALL only adds the extra height reported by
     * tall().
     */
    public enum Mode { REGULAR, TALL, COMPACT, SURVIVAL }

    public static final int REGULAR_BOX_X = 8;
    public static final int REGULAR_BOX_Y = 34;
    public static final int COMPACT_BOX_X = 34;
    public static final int COMPACT_BOX_Y = 24;
    public static final int SURVIVAL_BOX_X = 24;
    public static final int SURVIVAL_BOX_Y = 20;

    /**
     * Width is checked first, so any area at least 500 wide is regular or tall whatever its
     * height. For example 480x200 fails the compact height test and falls back to survival.
     */
    public static TabFrame of(Rect area) {
        if (area.w() >= 500) {
            Mode mode = area.h() >= 340 ? Mode.TALL : Mode.REGULAR;
            // Subtracting the box offset gives the window origin that local coordinates are added
            // to; a local point at the box offset lands on area.x(), area.y().
            return new TabFrame(mode, area.x() - REGULAR_BOX_X,
                    area.y() - REGULAR_BOX_Y, area);
        }
        if (area.w() >= 420 && area.h() >= 226) {
            return new TabFrame(Mode.COMPACT, area.x() - COMPACT_BOX_X,
                    area.y() - COMPACT_BOX_Y, area);
        }
        return new TabFrame(Mode.SURVIVAL, area.x() - SURVIVAL_BOX_X,
                area.y() - SURVIVAL_BOX_Y, area);
    }

    public boolean regular() { return mode == Mode.REGULAR || mode == Mode.TALL; }
    public boolean compact() { return mode == Mode.COMPACT; }
    public boolean survival() { return mode == Mode.SURVIVAL; }
    /**
     * Extra vertical pixels that tall frames give to panels; zero for every other mode.
     */
    public int tall() { return mode == Mode.TALL ? 60 : 0; }

    public int x(int localX) { return wx + localX; }
    public int y(int localY) { return wy + localY; }
    public float x(float localX) { return wx + localX; }
    public float y(float localY) { return wy + localY; }

    /** Rect at a panel-local offset; negative sizes clamp to zero. */
    public Rect r(int localX, int localY, int width, int height) {
        // Only the size is clamped; negative local offsets still move the rect left of or above
        // the frame origin.
        return new Rect(wx + localX, wy + localY, Math.max(0, width), Math.max(0, height));
    }
}
