package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

/**
 * Stand-in for Minecraft's net.minecraft.client.StringSplitter (the Font's measuring and line breaking): widths from
 * a per-character width provider; lines break as the game does, at the last space before the width runs out (the
 * space is dropped), else before the character that overflows, and at every newline.
 */
public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) { this.widthProvider = widthProvider; }

    /** The width of one character in a style. */
    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }

    /** One shown character with its style and its index in the source string (-1 when it has none). */
    private record Glyph(int codePoint, Style style, int index) {}

    private static List<Glyph> glyphs(String text) {
        List<Glyph> out = new ArrayList<>();
        if (text != null) {
            StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
                out.add(new Glyph(codePoint, style, index));
                return true;
            });
        }
        return out;
    }

    private static List<Glyph> glyphs(FormattedText text, Style style) {
        List<Glyph> out = new ArrayList<>();
        if (text != null) {
            StringDecomposer.iterateFormatted(text, style, (index, glyphStyle, codePoint) -> {
                out.add(new Glyph(codePoint, glyphStyle, -1));
                return true;
            });
        }
        return out;
    }

    private static List<Glyph> glyphs(FormattedCharSequence text) {
        List<Glyph> out = new ArrayList<>();
        if (text != null) {
            text.accept((index, style, codePoint) -> {
                out.add(new Glyph(codePoint, style, -1));
                return true;
            });
        }
        return out;
    }

    private float width(List<Glyph> glyphs) {
        float width = 0f;
        for (Glyph glyph : glyphs) width += widthProvider.getWidth(glyph.codePoint, glyph.style);
        return width;
    }

    public float stringWidth(String text) { return width(glyphs(text)); }

    public float stringWidth(FormattedText text) { return width(glyphs(text, Style.EMPTY)); }

    public float stringWidth(FormattedCharSequence text) { return width(glyphs(text)); }

    /** How many glyphs from the start fit in the width. */
    private int headCount(List<Glyph> glyphs, int maxWidth) {
        float width = 0f;
        for (int i = 0; i < glyphs.size(); i++) {
            width += widthProvider.getWidth(glyphs.get(i).codePoint, glyphs.get(i).style);
            if (width > maxWidth) return i;
        }
        return glyphs.size();
    }

    /** The index in the string where the text stops fitting in the width. */
    public int plainIndexAtWidth(String text, int maxWidth, Style style) {
        // The style argument is ignored here and in the plain head and tail methods: glyphs are
        // always decoded from Style.EMPTY. The game starts from the given style, so a style that
        // changes widths would measure differently there.
        List<Glyph> glyphs = glyphs(text);
        int count = headCount(glyphs, maxWidth);
        return count >= glyphs.size() ? text.length() : glyphs.get(count).index;
    }

    public String plainHeadByWidth(String text, int maxWidth, Style style) {
        return text.substring(0, plainIndexAtWidth(text, maxWidth, style));
    }

    public String plainTailByWidth(String text, int maxWidth, Style style) {
        List<Glyph> glyphs = glyphs(text);
        float width = 0f;
        for (int i = glyphs.size() - 1; i >= 0; i--) {
            width += widthProvider.getWidth(glyphs.get(i).codePoint, glyphs.get(i).style);
            if (width > maxWidth) {
                Glyph kept = i + 1 < glyphs.size() ? glyphs.get(i + 1) : null;
                return kept == null ? "" : text.substring(kept.index);
            }
        }
        return text;
    }

    public FormattedText headByWidth(FormattedText text, int maxWidth, Style style) {
        List<Glyph> glyphs = glyphs(text, style);
        return text(glyphs, 0, headCount(glyphs, maxWidth));
    }

    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        return splitLines(FormattedText.of(text == null ? "" : text), maxWidth, style);
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        List<Glyph> glyphs = glyphs(text, style);
        for (int[] range : lineRanges(glyphs, maxWidth)) lines.add(text(glyphs, range[0], range[1]));
        return lines;
    }

    public void splitLines(FormattedText text, int maxWidth, Style style,
                           java.util.function.BiConsumer<FormattedText, Boolean> output) {
        // This stub passes false as the flag for every line, while the game uses it to report
        // whether a line continues one that was wrapped.
        for (FormattedText line : splitLines(text, maxWidth, style)) output.accept(line, Boolean.FALSE);
    }

    /** [start, end) of each line; an empty text has no line, a text ending in a newline ends with an empty one. */
    private List<int[]> lineRanges(List<Glyph> glyphs, int maxWidth) {
        List<int[]> ranges = new ArrayList<>();
        int n = glyphs.size();
        int start = 0;
        boolean endedWithNewline = false;
        while (start < n) {
            float width = 0f;
            boolean shown = false;
            int lastSpace = -1;
            int end = -1;
            int next = -1;
            boolean newline = false;
            for (int i = start; i < n; i++) {
                Glyph glyph = glyphs.get(i);
                if (glyph.codePoint == '\n') {
                    end = i;
                    next = i + 1;
                    newline = true;
                    break;
                }
                if (glyph.codePoint == ' ') lastSpace = i;
                float advance = widthProvider.getWidth(glyph.codePoint, glyph.style);
                width += advance;
                if (shown && width > maxWidth) {
                    if (lastSpace != -1) {
                        end = lastSpace;
                        next = lastSpace + 1;
                    } else {
                        end = i;
                        next = i;
                    }
                    break;
                }
                shown |= advance != 0f;
            }
            if (end < 0) {
                ranges.add(new int[] {start, n});
                endedWithNewline = false;
                start = n;
                break;
            }
            ranges.add(new int[] {start, end});
            endedWithNewline = newline;
            start = next;
        }
        if (endedWithNewline) ranges.add(new int[] {n, n});
        return ranges;
    }

    /** The glyphs [from, to) as formatted text, one part per run of one style. */
    private static FormattedText text(List<Glyph> glyphs, int from, int to) {
        if (from >= to) return FormattedText.EMPTY;
        List<FormattedText> parts = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        Style style = glyphs.get(from).style;
        for (int i = from; i < to; i++) {
            Glyph glyph = glyphs.get(i);
            if (!glyph.style.equals(style)) {
                parts.add(FormattedText.of(run.toString(), style));
                run.setLength(0);
                style = glyph.style;
            }
            run.appendCodePoint(glyph.codePoint);
        }
        parts.add(FormattedText.of(run.toString(), style));
        return parts.size() == 1 ? parts.getFirst() : FormattedText.composite(parts);
    }
}
