package com.chad.tensuragui.client.rebirth.layout;

/**
 * The render tier, picked from the GUI size. Thresholds: GRAND ≥ 900×500,
 * REGULAR ≥ 620×350, COMPACT ≥ 472×262; anything smaller is SURVIVAL.
 */
public enum Tier {
    /**
     * The declaration order runs from largest to smallest, and pick tests in that order.
     */
    GRAND, REGULAR, COMPACT, SURVIVAL;

    /**
     * Both dimensions must meet a tier's threshold, so 1000×400 is REGULAR.
     */
    public static Tier pick(int gw, int gh) {
        if (gw >= 900 && gh >= 500) return GRAND;
        if (gw >= 620 && gh >= 350) return REGULAR;
        if (gw >= 472 && gh >= 262) return COMPACT;
        return SURVIVAL;
    }

    /** GRAND and REGULAR lay out on the whole screen; the smaller tiers use a fixed, centred canvas. */
    public boolean wide() {
        return this == GRAND || this == REGULAR;
    }

    /**
     * 0 for the wide tiers, which have no fixed canvas.
     */
    public int canvasW() {
        return this == COMPACT ? 472 : this == SURVIVAL ? 316 : 0;
    }

    public int canvasH() {
        return this == COMPACT ? 262 : this == SURVIVAL ? 236 : 0;
    }

    public int canvasX(int gw) {
        // Integer division centres the canvas; an odd margin puts the spare pixel on the right,
        // and a GUI narrower than the canvas gives a negative origin.
        return wide() ? 0 : (gw - canvasW()) / 2;
    }

    public int canvasY(int gh) {
        return wide() ? 0 : (gh - canvasH()) / 2;
    }
}
