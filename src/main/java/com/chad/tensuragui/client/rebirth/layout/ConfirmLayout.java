package com.chad.tensuragui.client.rebirth.layout;

import com.chad.tensuragui.client.layout.Rect;

/** Geometry of the confirmation step for one tier. */
public record ConfirmLayout(
        Tier tier,
        Variant variant,
        Rect window,      // the confirmation plate's frame
        int altarCx,      // -1 → no altar centre of its own (the SMALL variants)
        float dim,        // scrim alpha
        boolean modal) {

    /**
     * SMALL is the only variant the small-tier confirm layouts produce, always with altarCx -1 and
     * a modal scrim.
     */
    public enum Variant { FULL, COMPACT_CONTENT, SMALL }
}
