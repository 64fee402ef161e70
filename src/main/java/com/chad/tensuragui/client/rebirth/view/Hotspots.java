package com.chad.tensuragui.client.rebirth.view;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Input targeting for the custom-drawn GUI. Layout emits a hotspot alongside the primitive that
 * drew it; the screen forwards clicks/hovers to {@link #at}, which returns the topmost hit.
 *
 * <p>Hotspots are double-buffered: a frame's spots are emitted between {@link #beginFrame} and
 * {@link #endFrame}, and lookups resolve against the last completed frame.
 */
public final class Hotspots {
    /** Inert, but tooltipped. */
    public static final int TEXT = 1;
    /**
     * No documented payload meaning for these kinds is shown here.
     */
    public static final int SKILL = 2;
    public static final int NODE = 3;
    /** Press → action; the payloads are the action and an optional tip. */
    public static final int ACTION = 4;
    public static final int ROW = 5;
    public static final int BLOCK = 6;
    public static final int BODY_TEXT = 7;

    /** One region. Mutable so {@link #beginFrame} can reuse last frame's instances. */
    public static final class Spot {
        public float x, y, w, h;
        public int kind;
        /** Payloads; their meaning depends on {@link #kind}. */
        @Nullable public Object a, b, c;

        public void set(float x, float y, float w, float h, int kind,
                        @Nullable Object a, @Nullable Object b, @Nullable Object c) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.kind = kind; this.a = a; this.b = b; this.c = c;
        }

        public boolean contains(double mx, double my) {
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    // Two pools swap roles each frame instead of copying.
    private final List<Spot> bufA = new ArrayList<>();
    private final List<Spot> bufB = new ArrayList<>();
    private List<Spot> filling = bufA;  // being emitted this frame
    private List<Spot> done = bufB;     // last completed frame
    private int fillN, doneN;

    /** Start emitting a new frame (last frame's hotspot objects are reused, not copied). */
    public void beginFrame() { fillN = 0; }

    /** Publish the frame just emitted; {@link #at} now resolves against it. */
    public void endFrame() {
        // Swapping lists, not copying, makes the frame just filled the one lookups see, and hands
        // the old list back for reuse.
        var p = done; done = filling; doneN = fillN; filling = p; fillN = 0;
    }

    public void add(float x, float y, float w, float h, int kind, @Nullable Object a,
                    @Nullable Object b, @Nullable Object c) {
        // Nothing is recorded and fillN does not advance, so lookups never see empty regions.
        if (w <= 0 || h <= 0) return;  // a zero/negative area swallows no input
        // Reuses an existing Spot at this index when there is one; new Spots are allocated only
        // when a frame emits more than any earlier frame.
        var spot = fillN < filling.size() ? filling.get(fillN) : (Spot) null;
        if (spot == null) {
            spot = new Spot();
            filling.add(spot);
        }
        fillN++;
        spot.set(x, y, w, h, kind, a, b, c);
    }

    public void add(float x, float y, float w, float h, int kind, @Nullable Object a) {
        add(x, y, w, h, kind, a, null, null);
    }

    /** Topmost hotspot at a point — last-emitted wins. */
    @Nullable
    public Spot at(double mx, double my) {
        // Scanning backwards makes later-emitted spots, which are drawn on top, win over earlier
        // ones that overlap them.
        for (int i = doneN - 1; i >= 0; i--) {
            var h = done.get(i);
            if (h.contains(mx, my)) return h;
        }
        return null;
    }

    /** Topmost hotspot of a kind at a point. */
    @Nullable
    public Spot at(double mx, double my, int kind) {
        for (int i = doneN - 1; i >= 0; i--) {
            var h = done.get(i);
            if (h.kind == kind && h.contains(mx, my)) return h;
        }
        return null;
    }

    /** Hotspots emitted in the last completed frame. */
    public int size() { return doneN; }
}
