package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A plain text hover tip in the overlay frame, pre-wrapped to a width cap
 * so long text grows down instead of hitting the screen edge.
 *
 * <p>All sizing is {@linkplain #layout memoised} on (text, cap). Callers
 * should hand the same {@link Component} instance for the same text so the
 * memo's identity check stays true across frames.
 */
public final class TextTooltip {

    /**
     * One shared memo for every tooltip: the last laid-out text wins, and drawAt draws whatever
     * layout ran most recently.
     */
    private static Component lastText;
    private static int lastMax = -1;
    private static final List<FormattedCharSequence> LINES = new ArrayList<>();
    private static int lastW, lastH;

    private TextTooltip() {}

    private static void layout(Component text, int sw) {
        // The wrap width is 200 px at most and 40 px at least, and stays 16 px inside the screen;
        // for example sw 150 gives 134.
        int cap = Math.max(40, Math.min(200, sw - 16));
        // The text is compared by identity, so an equal but newly built Component forces a new
        // layout.
        if (text == lastText && cap == lastMax) {
            return;
        }
        lastText = text;
        lastMax = cap;
        LINES.clear();
        // Style-preserving wrap, computed once per text change, not per frame.
        int widest = 0;
        for (FormattedText para : paragraphs(text)) {
            List<FormattedCharSequence> split = TextStyles.font().split(para, cap);
            if (split.isEmpty()) {
                // An empty paragraph from consecutive newlines still takes up a 10 px row.
                split = List.of(FormattedCharSequence.EMPTY);   // blank lines stay blank
            }
            for (FormattedCharSequence line : split) {
                LINES.add(line);
                // The 1 px subtracted from the width covers the trailing shadow column of the last
                // glyph.
                widest = Math.max(widest, TextStyles.font().width(line) - 1);
            }
        }
        // 12 px of horizontal padding and 10 px per line plus 8 px; two lines give a height of 28.
        lastW = widest + 12;
        lastH = LINES.size() * 10 + 8;
    }

    /**
     * The text split by {@code \n} into styled paragraphs. Each run keeps
     * its {@link Style}, so a styled line still wears its colour and bold
     * across the break.
     */
    private static List<FormattedText> paragraphs(Component text) {
        List<FormattedText> lines = new ArrayList<>();
        List<FormattedText> cur = new ArrayList<>();
        text.visit((style, s) -> {
            int from = 0, nl;
            while ((nl = s.indexOf('\n', from)) >= 0) {
                cur.add(FormattedText.of(s.substring(from, nl), style));
                // The list is copied before cur is cleared, because the composite would otherwise
                // see the cleared list.
                lines.add(FormattedText.composite(List.copyOf(cur)));
                cur.clear();
                from = nl + 1;
            }
            cur.add(FormattedText.of(s.substring(from), style));
            // An empty Optional keeps the visitor walking, so every run is split.
            return Optional.empty();   // keep walking every run
        }, Style.EMPTY);
        // The text after the last newline forms the final paragraph; text with no newline yields
        // exactly one paragraph.
        lines.add(FormattedText.composite(cur));
        return lines;
    }

    /** The card rect for {@code text} anchored below {@code a} (screen space). */
    public static Rect rect(Component text, Rect a, int sw, int sh) {
        return rect(text, a, sw, sh, 0);
    }

    /**
     * The card rect for {@code text} anchored beside {@code a}. {@code side}
     * picks the edge: {@code 0} below; {@code <0} left; {@code >0} right.
     * Empty when either argument is null.
     */
    public static Rect rect(Component text, Rect a, int sw, int sh, int side) {
        if (text == null || a == null) {
            return Rect.EMPTY;
        }
        layout(text, sw);
        // Relies on layout having just set lastW and lastH for this text.
        int[] at = place(a.x(), a.y(), a.w(), a.h(), lastW, lastH, sw, sh, side);
        return new Rect(at[0], at[1], lastW, lastH);
    }

    /** Draws the tooltip below {@code a} (screen space). No-op when either is null. */
    public static void draw(GuiGraphics g, Component text, Rect a, int sw, int sh) {
        if (text == null || a == null) {
            return;
        }
        Rect card = rect(text, a, sw, sh);
        drawAt(g, card.x(), card.y());
    }

    /**
     * Draws the last laid-out card with its top-left at {@code (x, y)}, as
     * {@link #rect} reported, lifted 400 on z so it renders above the
     * screen's other content. The first line uses the title colour.
     */
    public static void drawAt(GuiGraphics g, int x, int y) {
        g.pose().pushPose();
        try {
            // Lifting the card 400 on z draws it over items and other depth-tested content.
            g.pose().translate(0, 0, 400);
            RebirthDraw.overlayFrame(g, x, y, lastW, lastH);
            for (int i = 0; i < LINES.size(); i++) {
                g.drawString(TextStyles.font(), LINES.get(i),
                        x + 6, y + 5 + i * 10, i == 0 ? 0xFFEFE6CF : 0xFFDCE4FF, true);
            }
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * The card's top-left for a rect {@code a}, given the card size
     * {@code cw x ch}, the screen {@code sw x sh}, and the anchor
     * {@code side} ({@code <0} left, {@code >0} right, {@code 0} below).
     * Flips to the opposite side when the preferred one would cross the
     * margin, then clamps the card inside the screen margin.
     */
    public static int[] place(float ax, float ay, float aw, float ah,
                               int cw, int ch, int sw, int sh, int side) {
        int margin = 4;
        float x, y;
        if (side < 0) {
            x = ax - cw - margin;
            y = ay - margin;
            // When the left side would cross the margin, the card flips to the right of the
            // anchor; the clamp below still applies.
            if (x < margin) {
                x = ax + aw + margin;
            }
        } else if (side > 0) {
            x = ax + aw + margin + 2;
            y = ay - margin;
            // The right side uses an extra 2 px gap and flips left when it would run off the
            // screen.
            if (x + cw > sw - margin) {
                x = ax - cw - margin - 2;
            }
        } else {
            x = ax;
            y = ay + ah + 3;
            // The card flips above the anchor when it would overflow the bottom.
            if (y + ch > sh - margin) {
                y = ay - ch - 3;
            }
        }
        // The min is applied before the max, so a card larger than the screen sticks to the
        // top-left margin.
        x = Math.max(margin, Math.min(sw - cw - margin, x));
        y = Math.max(margin, Math.min(sh - ch - margin, y));
        return new int[]{Math.round(x), Math.round(y)};
    }
}
