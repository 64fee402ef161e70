/*
 * Holds the mutable state of the comparison overlay: whether it is open, the two race ids, the
 * search query, and the scroll and selection positions. phase derives a fade value that eases
 * toward 1 when open and 0 when closed. open and close capture the current phase as the starting
 * point, so reversing mid-fade continues from where it was.
 */
package com.chad.tensuragui.client.rebirth.awakening;

public final class RaceComparisonState {
    public boolean open;
    public boolean picking = true;
    public boolean differences;
    public boolean restoreSearchFocus;
    public String leftId;
    public String rightId;
    public String query = "";
    public int section;
    public int scroll;
    public int resultScroll;
    public int resultIndex;
    public int originalListScroll;
    public int originalCardScroll;
    public int originalSection;
    public long changedAt;
    private float from;

    /**
     * Smoothstep over 220 units of now from the change time. For example, 110 units after opening
     * from 0, the progress is 0.5 and the phase is 0.5. With reduced set it jumps straight to 1 or
     * 0.
     */
    public float phase(long now, boolean reduced) {
        if (reduced) return open ? 1.0F : 0.0F;
        float progress = Math.clamp(
                (now - changedAt) / 220.0F, 0.0F, 1.0F);
        return from + ((open ? 1 : 0) - from)
                * (progress * progress * (3.0F - 2.0F * progress));
    }

    public void open(String left, long now, boolean restore, boolean reduced) {
        if (left == null) return;
        from = phase(now, reduced);
        changedAt = now;
        leftId = left;
        open = true;
        restoreSearchFocus = restore;
        // The right race is dropped if it equals the new left, and picking resumes whenever no
        // right race is set.
        if (left.equals(rightId)) rightId = null;
        picking = rightId == null;
        scroll = 0;
    }

    public void close(long now, boolean reduced) {
        from = phase(now, reduced);
        changedAt = now;
        open = false;
    }

    public void pick(String race) {
        if (race == null || race.equals(leftId)) return;
        rightId = race;
        picking = false;
        scroll = 0;
    }

    public void query(String value) {
        query = value == null ? "" : value;
        resultScroll = 0;
        resultIndex = 0;
    }
}
