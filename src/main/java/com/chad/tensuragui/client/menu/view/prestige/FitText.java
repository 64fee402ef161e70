package com.chad.tensuragui.client.menu.view.prestige;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Width-fitted text.
 *
 * One rule: measure the text you would draw; if it fits, draw it; if not, cut
 * it on the real width, to the widest prefix that fits, with an ellipsis.
 *
 * {@link Hits} gives every clipped label a hover tip: the full label,
 * word-wrapped.
 *
 * No state here but the ellipsis. Client only.
 */
public final class FitText {

    private static final String DOTS = "\u2026";

    /** Tooltips wrap to this width. */
    public static final int TIP_WRAP = 240;

    private FitText() {}

    /**
     * The first of {@code options} that fits {@code width} uncut. When none
     * fits, the last option is cut to the width, and the first option is kept
     * behind it as the full label.
     */
    public static Line first(int width, Component... options) {
        Font f = TextStyles.font();
        for (Component option : options)
            if (option != null && f.width(option) <= width)
                return new Line(option.getVisualOrderText(), f.width(option), null);
        // Nothing fit, so the last option is taken as the shortest to cut; full is always
        // options[0], even when options[0] is null, and an empty options array throws here.
        Line cut = fit(options[options.length - 1], width);
        return new Line(cut.seq(), cut.width(), options[0]);
    }

    /**
     * A width-fitted label. Carries the measured width so {@link #drawRight}
     * does not have to re-measure. {@code full} is the uncut label, or
     * {@code null} when nothing was cut. {@link #EMPTY} is the no-draw value.
     */
    public record Line(FormattedCharSequence seq, int width, @Nullable Component full) {

        public static final Line EMPTY = new Line(FormattedCharSequence.EMPTY, 0, null);

        /** True when the label was cut. */
        public boolean cut() {
            return full != null;
        }

        /** Draw anchored at the left edge; returns the drawn end x. */
        public int draw(GuiGraphics g, float x, float y, int color, boolean shadow) {
            // Width 0 means EMPTY or an empty label; returning x without a draw call keeps the end
            // x equal to the start.
            if (width == 0) return (int) x;
            return g.drawString(TextStyles.font(), seq, Ui.snap(x), Ui.snap(y),
                    TextStyles.opaqueEnough(color), shadow);
        }

        /**
         * Draw right-aligned by the measured width: the left edge is
         * {@code right - width + 1}.
         */
        public void drawRight(GuiGraphics g, float right, float y, int color, boolean shadow) {
            // The minus one matches the documented left edge right - width + 1, so the last pixel
            // column lands on right.
            draw(g, right - (width - 1), y, color, shadow);
        }
    }

    /**
     * Fit a {@link Component} to {@code width}. A label that already fits is
     * kept untouched; otherwise it is cut by pixels and an ellipsis in the
     * label's style is appended.
     */
    public static Line fit(@Nullable Component label, int width) {
        if (label == null || width <= 0) return Line.EMPTY;
        Font f = TextStyles.font();
        if (f.width(label) <= width)
            return new Line(label.getVisualOrderText(), f.width(label), null);
        // The ellipsis width is reserved first so prefix plus dots stays within width; when the
        // ellipsis alone is wider, the budget is 0 and only the dots are drawn, which can overflow
        // width.
        int budget = Math.max(0, width - f.width(DOTS));
        FormattedText cut = f.substrByWidth(label, budget);
        // The cut prefix and ellipsis are joined before reordering so bidirectional text is
        // ordered as one run; the width is then measured on the reordered sequence, not assumed.
        FormattedCharSequence reordered = Language.getInstance().getVisualOrder(
                FormattedText.composite(cut, FormattedText.of(DOTS, label.getStyle())));
        return new Line(reordered, f.width(reordered), label);
    }

    /** Draw {@code label} fitted to {@code width}; returns true when it had to be cut. */
    public static boolean drawFitted(GuiGraphics g, @Nullable Component label, float x, float y,
                                     int width, int color, boolean shadow) {
        if (label == null || width <= 0) return false;
        // A label that fits is drawn directly instead of through a Line, so no visual-order
        // sequence is built for the common case.
        if (TextStyles.width(label) <= width) {
            TextStyles.draw(g, label, x, y, color, shadow);
            return false;
        }
        fit(label, width).draw(g, x, y, color, shadow);
        return true;
    }

    /** String form for callers whose label is not a {@link Component}. */
    public static Line fit(String label, int width) {
        // A null string becomes an empty literal, which fits any positive width and yields a
        // zero-width line.
        return fit(Component.literal(label == null ? "" : label), width);
    }

    /**
     * Word-wrap {@code full} to {@code width}, keeping styles, using the
     * font's own splitter.
     */
    public static List<Component> wrap(Component full, int width) {
        List<Component> lines = new ArrayList<>();
        for (FormattedText line : TextStyles.font().getSplitter()
                .splitLines(full, width, Style.EMPTY)) {
            // Each wrapped line is rebuilt as literal parts carrying their own styles, because
            // tooltips take Components while the splitter yields FormattedText.
            MutableComponent row = Component.empty();
            line.visit((style, part) -> {
                row.append(Component.literal(part).withStyle(style));
                // An empty Optional keeps the visit going over every styled part of the line.
                return Optional.empty();
            }, Style.EMPTY);
            lines.add(row);
        }
        return lines;
    }

    /**
     * The per-pane record of hover areas and the tips they show.
     */
    public static final class Hits {

        private record Hit(Rect rect, List<Component> tip) {}

        private final List<Hit> hits = new ArrayList<>();

        public void clear() {
            // Hits pile up across frames unless cleared before each pane redraw.
            hits.clear();
        }

        /**
         * Register a drawn {@link Line} if it was cut; the hit box is the drawn
         * width ({@code line.width()}).
         */
        public void add(Line line, float x, float y) {
            if (line.cut())
                add(new Rect(Math.round(x), Math.round(y) - 1, line.width(), 10),
                        wrap(line.full(), TIP_WRAP));
        }

        /**
         * Register an arbitrary hit rectangle with its precomputed (wrapped) tip lines.
         * No-op for a null or empty tip.
         */
        public void add(Rect rect, List<Component> tip) {
            if (tip != null && !tip.isEmpty())
                hits.add(new Hit(rect, tip));
        }

        /**
         * The tip lines for the point under the mouse, most recent hit first,
         * or null.
         */
        @Nullable
        public List<Component> at(double mouseX, double mouseY) {
            // Scanning backwards makes the last registered hit win where rectangles overlap.
            for (int i = hits.size() - 1; i >= 0; i--)
                if (hits.get(i).rect().contains(mouseX, mouseY))
                    return hits.get(i).tip();
            return null;
        }
    }
}
