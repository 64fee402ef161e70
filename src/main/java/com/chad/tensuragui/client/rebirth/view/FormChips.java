package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * Forms-view chip rendering. Two formats, both taking the same {@link Chip} list so the piece
 * builders are written once:
 *
 * <ul>
 *   <li>{@link #flow} — wrapping inline chips; awakening chips show the
 *       {@link RebirthArt#NODE_DIAMOND}, and consecutive chips can be separated by an arrow glyph.</li>
 *   <li>{@link #cards} — stacked two-column button cards: a diamond marks an awakening chip, any other
 *       chip shows the evolve icon. Cards get a permanent hairline border.</li>
 * </ul>
 * Clickable chips of either format become hotspots the caller routes.
 */
final class FormChips {
    static final int H = 12;       // inline chip height
    static final int GAP = 3;      // inline chip gap
    static final int ROW = 15;     // H + vertical breathing room

    private FormChips() {}

    /**
     * One chip: label, body-text color, whether it's an awakening (diamond), an optional hover
     * tip, and an optional click {@code action} (the caller routes it to a handler).
     */
    record Chip(String label, int color, boolean awaken, @Nullable Component tip, @Nullable String action) {}

    /** Pixel width a chip will take (label + padding + awaken diamond), for pre-sizing text. */
    static int width(String label, boolean awaken) {
        // The 10 is 5px padding each side of the label, and the 8 is room for the 6px diamond plus
        // spacing, so a 40px label gives 50, or 58 when it is an awakening.
        return RebirthDraw.ink(label) + 10 + (awaken ? 8 : 0);
    }

    /**
     * Flow chips left-to-right, wrapping inside a {@code width} column, drawn as {@code CHIP_NORMAL}
     * sprites. When {@code separators} is set, each chip after the first is preceded by a {@code ›}
     * arrow. Clickable chips (an {@code action}) become hotspots the caller routes, and each one's
     * rect is appended to {@code outRects}. Returns the y just below the last row.
     */
    static float flow(DisplayList d, List<Chip> chips, float x, float y, float width,
                      boolean separators, List<float[]> outRects) {
        if (chips.isEmpty()) return y;
        int sepW = separators ? RebirthDraw.ink("\u203a") + 6 : GAP;
        float cx = x, cy = y;
        for (int i = 0; i < chips.size(); i++) {
            Chip c = chips.get(i);
            String label = c.label();
            int w = width(label, c.awaken());
            // A chip after the first must still fit with its separator in front of it, so its
            // column room shrinks by the separator width.
            int avail = (int) width - (separators && i > 0 ? sepW : 0);
            if (w > avail) {                               // a single chip wider than the column: cap it
                // Padding and diamond room are taken back out so the label alone is cut to what is
                // left; with a 100px column and an awakening chip, the label gets 82px.
                int max = avail - 10 - (c.awaken() ? 8 : 0);
                label = RebirthDraw.fit(label, max);
                w = width(label, c.awaken());
            }
            float sep = i == 0 ? 0 : sepW;
            // The first chip never wraps, even when too wide, so the loop always places it on the
            // starting row.
            if (i > 0 && cx + sep + w > x + width) {       // wrap to a new row
                cx = x;
                cy += ROW;
                // On a new row the arrow is drawn again at the row start, so the chain stays
                // readable across the wrap.
                sep = separators ? sepW : 0;
            }
            if (separators && sep > 0) d.text(cx + 2, cy + 2, "\u203a", 0xFF9CA4CB, true);
            float px = cx + sep;
            boolean g = d.beginGroup();
            d.sprite(Sprites.Menu.CHIP_NORMAL, px, cy, w, H, 0xFFFFFFFF);
            float tx = px + 5;
            if (c.awaken()) {                              // the awakening diamond, as in nodes
                d.sprite(RebirthArt.NODE_DIAMOND, px + 4, cy + 3, 6, 6, 0xFFC266FF);
                tx += 8;
            }
            d.text(tx, cy + 2, label, c.color(), true);
            d.endGroup(g);
            // A chip with an action takes its tip along as the action's hover text; a chip with
            // only a tip becomes an inert tooltip region.
            if (c.action() != null) {
                d.hot(px, cy, w, H, Hotspots.ACTION, c.action(), c.tip(), null);
                outRects.add(new float[]{px, cy, w, H});
            } else if (c.tip() != null) {
                d.hot(px, cy, w, H, Hotspots.TEXT, c.tip(), null, null);
            }
            cx = px + w;
        }
        return cy + H;
    }

    /**
     * Stacked two-column button cards for the forms view, each 40px tall with up to two lines of
     * name. The icon is a {@link RebirthArt#NODE_DIAMOND} for an awakening and the evolve icon
     * otherwise. Clickable cards become hotspots the caller routes, with the hover {@code tip}
     * attached, and their rects appended to {@code outRects}. Returns the y just below the last
     * card row.
     */
    static float cards(DisplayList d, List<Chip> chips, float x, float y, float width,
                       List<float[]> outRects) {
        if (chips.isEmpty()) return y;
        // Two columns share the width with a 6px gutter between them; with a width of 206, each
        // column is 100px.
        float span = (width - 6) / 2f;
        for (int i = 0; i < chips.size(); i++) {
            Chip c = chips.get(i);
            int col = i % 2, row = i / 2;
            float cx = x + col * (span + 6);
            // Card rows are 45px apart: a 40px card plus a 5px gap.
            float cy = y + row * 45;
            boolean g = d.beginGroup();
            d.fill(cx, cy, span, 40, 0xCC0A172E);
            d.outline(cx, cy, span, 40, 0.5f, Palette.withAlpha(0xFF3FB2FF, 0.45f));
            var icon = c.awaken() ? RebirthArt.NODE_DIAMOND : Sprites.Icon.EVOLVE;
            d.sprite(icon, cx + 6, cy + 10, 20, 20, c.color());
            // The 36 covers the 32px icon inset plus 4px of right margin, and the 24px floor keeps
            // a very narrow card from asking for a zero or negative wrap width.
            List<String> lines = RebirthDraw.wrap(c.label(), Math.max(24, (int) span - 36));
            int n = Math.min(2, lines.size());
            for (int li = 0; li < n; li++) {
                // When the name runs past two lines, the second line gets an ellipsis and is
                // refitted so the cut stays inside the card.
                String ln = (li == 1 && lines.size() > 2)
                        ? RebirthDraw.fit(lines.get(li) + "\u2026", (int) span - 36) : lines.get(li);
                // One or two 10px lines are centred vertically in the 40px card: one line starts
                // at 15, two lines start at 10.
                d.text(cx + 32, cy + (40 - n * 10) / 2f + li * 10, ln, c.color(), true);
            }
            d.endGroup(g);
            if (c.action() != null) {
                d.hot(cx, cy, span, 40, Hotspots.ACTION, c.action(), c.tip(), null);
                outRects.add(new float[]{cx, cy, span, 40});
            } else if (c.tip() != null) {
                d.hot(cx, cy, span, 40, Hotspots.TEXT, c.tip(), null, null);
            }
        }
        // Rounds the count up to whole rows and drops the trailing 5px gap; three chips give two
        // rows, so y + 85.
        return y + ((chips.size() + 1) / 2) * 45 - 5;
    }
}
