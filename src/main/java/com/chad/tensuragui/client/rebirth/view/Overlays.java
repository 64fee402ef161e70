package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Modal-overlay rects for the Rebirth tree screen. Elements consult
 * {@link #hides} to skip drawing under an open modal.
 */
public final class Overlays {
    /**
     * Rects persist until beginFrame, so they must be re-added every frame or modals stop hiding
     * content.
     */
    private final List<Rect> rects = new ArrayList<>();

    /** Drop all rects computed for the previous frame. */
    public void beginFrame() { rects.clear(); }

    /**
     * Null and empty rects are dropped so they never hide anything.
     */
    public void add(final Rect r) { if (r != null && !r.isEmpty()) rects.add(r); }

    public void add(int x, int y, int w, int h) {
        if (w > 0 && h > 0) rects.add(new Rect(x, y, w, h));
    }

    public boolean any() { return !rects.isEmpty(); }

    /** True when a {@code w}x{@code h} item at ({@code x},{@code y}) intersects a registered modal. */
    public boolean hides(float x, float y, float w, float h) {
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            // Strict comparisons mean items that merely touch a modal's edge are not hidden.
            if (x < r.x() + r.w() && x + w > r.x()
                    && y < r.y() + r.h() && y + h > r.y()) return true;
        }
        return false;
    }

    /**
     * This returns the live list, so changes through it affect hides.
     */
    public List<Rect> rects() { return rects; }
}
