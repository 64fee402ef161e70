/*
 * Lays document blocks out top to bottom with one running y cursor, turning each block into
 * wrapped text runs or a row of mode pills, all measured through the caller's Measure. wrap is the
 * greedy word wrapper behind the text runs. The returned Flow carries the runs, the pills and the
 * total height.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

/** Reference document flow: lays blocks out into positioned text runs and mode pills using the caller's text metrics. */
public final class ReferenceDocument {
    public enum Kind { BODY, CALLOUT, HEADING, NOTE, STATUS, CHECK, SPACE, MODES }

    public record Block(Kind kind, String text, int color, int indent, int state) {}

    public record Run(Kind kind, String text, int x, int y, int color, int state) {}

    public record Pill(int index, Rect bounds) {}

    public record Flow(List<Run> runs, List<Pill> pills, int height) {}

    @FunctionalInterface
    public interface Measure {
        float width(String text, Kind kind);
    }

    private ReferenceDocument() {}

    public static Flow flow(List<Block> blocks, List<String> modes, int width, Measure measure) {
        ArrayList<Run> runs = new ArrayList<>();
        ArrayList<Pill> pills = new ArrayList<>();
        int y = 0;
        for (Block block : blocks) {
            if (block.kind() == Kind.SPACE) {
                // SPACE emits no run and only advances y by 9.
                y += 9;
                continue;
            }
            if (block.kind() == Kind.MODES) {
                int x = 0;
                for (int index = 0; index < modes.size(); index++) {
                    // Pill width is the NOTE-measured text plus 20, at least 40 and at most width:
                    // text 30 wide gives 50. A pill that would overflow starts a new row 28 lower,
                    // unless it is first in its row.
                    int pillWidth = Math.min(width, Math.max(40, (int) Math.ceil(measure.width(modes.get(index), Kind.NOTE)) + 20));
                    if (x > 0 && x + pillWidth > width) {
                        x = 0;
                        y += 28;
                    }
                    pills.add(new Pill(index, new Rect(x, y, pillWidth, 23)));
                    x += pillWidth + 6;
                }
                // Every MODES block lays out all modes again; with no modes it adds no height.
                if (!modes.isEmpty()) {
                    y += 34;
                }
                continue;
            }
            // indent is clamped to 0..4 steps of 12, plus 16 for CHECK or 12 for CALLOUT: indent 2
            // on a CHECK gives 40, leaving width − 43 (never below 30) for text.
            int indent = Math.max(0, Math.min(4, block.indent())) * 12
                    + (block.kind() == Kind.CHECK ? 16 : block.kind() == Kind.CALLOUT ? 12 : 0);
            int maxWidth = Math.max(30, width - indent - 3);
            if (block.kind() == Kind.HEADING) {
                y += 8;
            }
            if (block.kind() == Kind.CALLOUT) {
                y += 8;
            }
            // NOTE lines are 17 apart and all other kinds 19.
            int lineHeight = block.kind() == Kind.HEADING ? 19 : block.kind() == Kind.NOTE ? 17 : 19;
            List<String> lines = wrap(block.text(), maxWidth, text -> measure.width(text, block.kind()));
            for (int index = 0; index < lines.size(); index++) {
                runs.add(new Run(block.kind(), lines.get(index), indent, y,
                        block.color(), index == 0 ? block.state() : -2));
                y += lineHeight;
            }
            if (block.kind() == Kind.CHECK || block.kind() == Kind.HEADING) {
                y += 5;
            }
            if (block.kind() == Kind.CALLOUT) {
                y += 10;
            }
        }
        return new Flow(List.copyOf(runs), List.copyOf(pills), y + 5);
    }

    public static List<String> wrap(String text, int width, ToDoubleFunction<String> measure) {
        ArrayList<String> lines = new ArrayList<>();
        // The −1 limit keeps trailing empty paragraphs, though an empty paragraph adds no line.
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.strip().split("\\s+")) {
                if (word.isBlank()) {
                    continue;
                }
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (measure.applyAsDouble(candidate) <= width) {
                    line = candidate;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                    line = "";
                }
                // split words wider than the line at code point boundaries
                while (measure.applyAsDouble(word) > width && word.codePointCount(0, word.length()) > 1) {
                    int cut = word.offsetByCodePoints(0, 1);
                    for (int next = cut; next < word.length(); next = word.offsetByCodePoints(next, 1)) {
                        int after = word.offsetByCodePoints(next, 1);
                        if (measure.applyAsDouble(word.substring(0, after)) > width) {
                            break;
                        }
                        cut = after;
                    }
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                // The fitting remainder of the word starts the next line.
                line = word;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
