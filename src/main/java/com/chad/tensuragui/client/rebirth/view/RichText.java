package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Inline rich text: spans are tagged like [ep]45,350[/] in the source strings.
 * Parsed into colored runs for both wrapping and drawing.
 */
public final class RichText {

    /** [good]...[/] etc.; an unrecognized tag degrades to the base color. */
    private static final Pattern TAG = Pattern.compile("\\[(\\w+)\\]([\\s\\S]*?)\\[/\\]");
    /**
     * This only removes tag markers, so "[bad]x[/]" becomes "x"; unlike TAG it also strips
     * unpaired ones.
     */
    private static final Pattern STRIP = Pattern.compile("\\[\\w+\\]|\\[/\\]");
    /** Whitespace pieces survive the split so rejoined runs keep their spacing. */
    private static final Pattern WS = Pattern.compile("(\\s+)");

    public record Run(String text, int color) {
    }

    private RichText() {
    }

    /** Tag name to an opaque color; anything else falls back to the caller's base. */
    public static int color(String tag, int fallback) {
        // All the colors here are negative ints, which are ARGB with full alpha. A tag that is not
        // listed uses the caller's base color.
        return switch (tag) {
            case "good" -> -9506656;
            case "mp" -> -11545857;
            case "ap" -> -15811;
            case "ep" -> -287454;
            case "gold" -> -1720738;
            case "warn" -> -15795;
            case "bad" -> -30086;
            case "muted" -> -6511413;
            case "ivory" -> -1055025;
            case "sage" -> -7343105;
            case "text2" -> -2300673;
            case "tdl" -> -4036865;
            case "hero" -> -7558;
            default -> fallback;
        };
    }

    /** The source text as colored runs; plain text is one base-colored run. */
    public static List<Run> parse(String source, int base) {
        var runs = new ArrayList<Run>();
        // Null or empty input gives an empty list, never a single empty run.
        if (source == null || source.isEmpty()) return runs;
        var m = TAG.matcher(source);
        int at = 0;
        while (m.find()) {
            if (m.start() > at) runs.add(new Run(source.substring(at, m.start()), base));
            // The lazy match ends at the first "[/]", so tags do not nest, and the inner text
            // keeps any bracket markup as it is.
            runs.add(new Run(m.group(2), color(m.group(1), base)));
            at = m.end();
        }
        if (at < source.length()) runs.add(new Run(source.substring(at), base));
        return runs;
    }

    /** The source with its tags removed. */
    public static String plain(String source) {
        return source == null ? "" : STRIP.matcher(source).replaceAll("");
    }

    /** Greedy width wrap over the runs. Runs are re-split at whitespace so
     *  wrapping works across color changes; lines keep their colors and
     *  adjacent pieces of one color merge back into one run. */
    public static List<List<Run>> wrap(Font font, List<Run> runs, int maxWidth) {
        var words = new ArrayList<Run>();
        for (var run : runs) {
            var m = WS.matcher(run.text());
            int at = 0;
            while (m.find()) {
                if (m.start() > at) words.add(new Run(run.text().substring(at, m.start()), run.color()));
                words.add(new Run(m.group(1), run.color()));
                at = m.end();
            }
            if (at < run.text().length()) words.add(new Run(run.text().substring(at), run.color()));
        }
        var lines = new ArrayList<List<Run>>();
        var line = new ArrayList<Run>();
        int lineWidth = 0;
        for (var run : words) {
            int w = font.width(run.text());
            // Whitespace at the start of a line is dropped; inside a line it is kept and counted
            // in the width.
            if (run.text().isBlank()) {
                if (!line.isEmpty()) {
                    line.add(run);
                    lineWidth += w;
                }
                continue;
            }
            // The last glyph's trailing pixel column is not counted.
            if (lineWidth + w - 1 > maxWidth && !line.isEmpty()) {
                // Trailing whitespace is cut before a line is closed, so its width does not count.
                while (!line.isEmpty() && line.get(line.size() - 1).text().isBlank())
                    line.remove(line.size() - 1);
                lines.add(merge(line));
                line = new ArrayList<>();
                lineWidth = 0;
            }
            line.add(run);
            lineWidth += w;
        }
        if (!line.isEmpty()) lines.add(merge(line));
        return lines;
    }

    private static List<Run> merge(List<Run> runs) {
        var out = new ArrayList<Run>(runs.size());
        StringBuilder pending = null;
        int pendingColor = 0;
        for (var run : runs) {
            // Neighbouring pieces of one color are joined, so a wrapped plain line draws as one
            // run.
            if (pending != null && run.color() == pendingColor) {
                pending.append(run.text());
            } else {
                if (pending != null) out.add(new Run(pending.toString(), pendingColor));
                pending = new StringBuilder(run.text());
                pendingColor = run.color();
            }
        }
        if (pending != null) out.add(new Run(pending.toString(), pendingColor));
        return out;
    }

    /** Draws the runs left to right; returns the end x. */
    public static int draw(GuiGraphics g, Font font, List<Run> runs, float x, float y, boolean shadow) {
        float px = x;
        for (var run : runs) {
            g.drawString(font, run.text(), Ui.snap(px), Ui.snap(y), TextStyles.opaqueEnough(run.color()), shadow);
            px += font.width(run.text());
        }
        // The end x is cut down to an int, while the runs were placed on float positions.
        return (int) px;
    }

    public static int width(Font font, List<Run> runs) {
        int w = 0;
        for (var run : runs) w += font.width(run.text());
        return w;
    }
}
