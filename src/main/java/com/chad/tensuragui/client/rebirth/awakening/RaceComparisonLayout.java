package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;

/**
 * Coordinates for the side-by-side race comparison modal.
 *
 * @param left        primary-race panel, including its header
 * @param right       selected-race panel, including its header
 * @param leftBody    scrollable primary-column result area
 * @param rightBody   scrollable selected-column result area
 * @param search      compact selected-race entry inside the selected panel
 * @param close       close affordance above the right edge of the selected panel
 * @param change      "select another race" returns to the selector
 * @param differences toggles collapsing matching dashboard values
 * @param footer      strip below both panels
 * @param resultRows  complete rows visible in each scrollport
 */
public record RaceComparisonLayout(
        Rect left, Rect right,
        Rect leftBody, Rect rightBody,
        Rect search,
        Rect close, Rect change, Rect differences,
        Rect footer,
        int resultRows
) {
    /**
     * Row pitch in GUI pixels; each hit target is 2 smaller, leaving a gap between rows.
     */
    public static final int RESULT_HEIGHT = 34;

    public static RaceComparisonLayout of(final int width, final int height) {
        // Margin and gap scale with the width, limited to 8 to 16: a width of 960 gives a margin
        // of 16 and a gap of 12.
        final int margin = Math.clamp(width / 60, 8, 16);
        final int gap = Math.clamp(width / 80, 8, 16);
        final int header = Math.clamp(height / 9, 38, 52);
        // Panels stay at least 100 pixels taller than the header, even if that runs past a short
        // screen.
        final int panelHeight = Math.max(header + 100, height - margin - 20);
        final int panelWidth = Math.max(1, (width - margin * 2 - gap) / 2);
        final int bodyHeight = Math.max(1, panelHeight - header);
        final Rect left = new Rect(margin, header, panelWidth, bodyHeight);
        // The right panel takes whatever width remains, so an odd leftover pixel from the halving
        // goes to it.
        final Rect right = new Rect(margin + panelWidth + gap, header,
                width - margin - (margin + panelWidth + gap), bodyHeight);
        // Result scrollports sit below each panel's header and tab row.
        final Rect leftBody = new Rect(left.x() + 8, left.y() + 98,
                Math.max(1, left.w() - 16), Math.max(1, left.h() - 106));
        // The 98-pixel offset clears the header and the tab row at y+75 with height 20; 106 also
        // leaves 8 pixels at the bottom.
        final Rect rightBody = new Rect(right.x() + 8, right.y() + 98,
                Math.max(1, right.w() - 16), Math.max(1, right.h() - 106));
        // The header buttons sit right to left in the strip above the panels: close, then change,
        // then differences.
        final Rect close = new Rect(width - margin - 50, header - 25, 50, 20);
        final Rect change = new Rect(close.x() - 98, header - 25, 92, 20);
        // Differences is clamped to the margin so it never runs off the left edge on narrow
        // screens.
        final Rect differences = new Rect(Math.max(margin, change.x() - 112), header - 25, 106, 20);
        return new RaceComparisonLayout(
                left, right, leftBody, rightBody,
                new Rect(right.x() + 8, right.y() + 29, Math.max(1, right.w() - 16), 26), close, change, differences,
                new Rect(margin, panelHeight + 4, width - margin * 2, 18),
                Math.max(1, rightBody.h() / RESULT_HEIGHT));
    }

    /** Stable hit target for comparison category {@code index}. */
    public Rect tab(final boolean selectedColumn, final int index) {
        final Rect panel = selectedColumn ? right : left;
        // Three tabs share the panel width after 20 pixels of padding and gaps.
        final int tabWidth = Math.max(1, (panel.w() - 20) / 3);
        return new Rect(panel.x() + 6 + index * (tabWidth + 4), panel.y() + 75, tabWidth, 20);
    }

    /** Hit target for the visible result row at {@code row}. */
    public Rect result(final int row) {
        // The row index is relative to the visible window, not the scrolled content.
        return new Rect(rightBody.x(), rightBody.y() + row * RESULT_HEIGHT, rightBody.w(), RESULT_HEIGHT - 2);
    }

    /** Compact scroll indicator for content that intentionally exceeds the panel. */
    public static Rect thumb(final Rect track, final int scroll, final int content) {
        // No thumb appears when the content fits, and a zero track height would otherwise divide
        // by zero.
        if (content <= track.h() || track.h() == 0) {
            return Rect.EMPTY;
        }
        // The thumb height is proportional to the visible fraction, at least 10 pixels but never
        // taller than the track.
        final int height = Math.clamp(Math.round((float) (track.h() * track.h()) / content), Math.min(10, track.h()), track.h());
        final int maxScroll = content - track.h();
        // The scroll value is clamped before mapping, so overscroll cannot push the thumb out of
        // the track.
        final int y = track.y() + Math.round((float) ((track.h() - height) * Math.clamp(scroll, 0, maxScroll)) / maxScroll);
        return new Rect(track.right() + 3, y, 1, height);
    }
}
