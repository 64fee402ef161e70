/*
 * Computes the pixel rectangles of the awakening screen from the screen size: a race list on the
 * left, a detail card on the right, a button row under each, a skip button in the bottom-right
 * corner, and the horizontal centre of the open space between list and card. Every size is clamped
 * so panels stay usable on small and large screens. When the space left between list and card
 * would be under 80 pixels, the list and card split the whole width instead.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;

public record AwakeningLayout(
        int width, int height,
        Rect list, Rect search, Rect rows,
        Rect card, Rect cardBody, Rect choose, Rect paths,
        Rect compare, Rect back, Rect skip,
        int column, int listRows) {

    public static AwakeningLayout of(int screenWidth, int screenHeight) {
        // Margin is width/45 clamped to 8..20 and top is height/8 clamped to 44..62; at 854x480
        // this gives margin 18, top 60 and bottom 430.
        int margin = Math.max(8, Math.min(20, screenWidth / 45));
        int top = Math.min(62, Math.max(44, screenHeight / 8));
        int bottom = screenHeight - margin - 32;
        int listWidth = Math.max(116, Math.min(185, Math.round(screenWidth * 0.18f)));
        int cardWidth = Math.max(160, Math.min(300, Math.round(screenWidth * 0.28f)));
        int gap = screenWidth - listWidth - cardWidth - margin * 4;
        // Narrow case, e.g. width 320: list 116, card 160 and margin 8 leave a gap of 12, so the
        // list becomes max(105, 104) = 105 and the card takes the remaining 191.
        if (gap < 80) {
            listWidth = Math.max(105, Math.round((screenWidth - margin * 3) * 0.35f));
            cardWidth = screenWidth - listWidth - margin * 3;
            gap = 0;
        }
        Rect list = new Rect(margin, top, listWidth, Math.max(112, bottom - top));
        Rect search = new Rect(list.x() + 6, list.y() + 26, list.w() - 12, 21);
        Rect rows = new Rect(list.x() + 6, list.y() + 52, list.w() - 12, Math.max(44, list.h() - 58));
        Rect card = new Rect(screenWidth - margin - cardWidth, top, cardWidth, Math.max(112, bottom - top));
        Rect cardBody = new Rect(card.x() + 8, card.y() + 72, card.w() - 16, Math.max(35, card.h() - 80));
        int chooseWidth = Math.min(84, Math.max(68, cardWidth / 3));
        Rect paths = new Rect(card.right() - chooseWidth - 6, card.y() + 6, chooseWidth, 20);
        Rect compare = new Rect(card.x(), bottom + 4, chooseWidth, 24);
        Rect choose = new Rect(compare.right() + 6, bottom + 4, cardWidth - chooseWidth - 6, 24);
        Rect back = new Rect(list.x(), bottom + 4, list.w(), 24);
        // column is the middle of the gap (36 + 154 + 194 = 384 at width 854), or the screen
        // middle once the gap has collapsed; listRows counts whole 23-pixel rows in the rows area
        // and is at least one.
        return new AwakeningLayout(screenWidth, screenHeight, list, search, rows, card, cardBody,
                choose, paths, compare, back,
                new Rect(screenWidth - margin - 116, screenHeight - margin - 25, 116, 25),
                gap == 0 ? screenWidth / 2 : margin * 2 + listWidth + gap / 2, Math.max(1, rows.h() / 23));
    }

    /**
     * The back button shown in the top-left corner.
     */
    public Rect pillarBack() {
        // Uses the same margin rule as of(), so this button lines up with the list's left edge.
        int margin = Math.max(8, Math.min(20, width / 45));
        return new Rect(margin, Math.max(12, height / 30), 108, 22);
    }

    public static final int ROW = 23;
}
