/*
 * Draws the parts of a two-column race comparison screen: a header for each side, paired cells for
 * each row, search-result entries, buttons, a pane backdrop and a scrollbar. All text passes
 * through lettering, which rebuilds it as a plain literal in the scaled body font. From there,
 * wrap and shortLines split it into lines, and text cuts a single line with an ellipsis. measure
 * wraps a row's two cells once and fixes its height, and cell later draws from that Measured
 * value, so the insets and line heights in cellText, measure and cell must stay in step. Each
 * painter takes an alpha that is applied to its text and line colours through Palette.alpha; race
 * icons are drawn without it.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.frontend.MenuControls;
import com.chad.tensuragui.client.frontend.ObsidianButtonSkin;
import com.chad.tensuragui.client.frontend.SageDialogueSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class RaceComparisonSkin {
    private RaceComparisonSkin() {}

    /**
     * Wrapped lines of one cell; both lists are empty when the cell is missing.
     */
    public record CellText(List<FormattedCharSequence> title,
                           List<FormattedCharSequence> detail) {}

    /**
     * One row with both sides already wrapped, plus its top y and its height, which measure never
     * lets fall below 30.
     */
    public record Measured(RaceComparisonModel.Row row,
                           CellText left,
                           CellText right,
                           int top,
                           int height) {}

    /**
     * Rebuilds the text as a literal of its visible string, so any style or colour on the input is
     * dropped. size is in tenths of the body font's scale, so 12 scales by 1.2. When
     * UiFonts.body() returns null the literal keeps the default font and size has no effect.
     */
    public static Component lettering(Component text, int size) {
        ResourceLocation font = UiFonts.body();
        if (font == null) return Component.literal(text.getString());
        return Component.literal(text.getString())
                .withStyle(Style.EMPTY.withFont(
                        UiFonts.Family.scaled(font, size / 10.0F)));
    }

    public static List<FormattedCharSequence> wrap(Component text,
                                                   int width,
                                                   int size) {
        // The width is clamped to at least 1 so a zero or negative column width still gives a
        // valid split width.
        return TextStyles.font().split(lettering(text, size),
                Math.max(1, width));
    }

    /**
     * Wraps like wrap but keeps at most lines lines and ends the last kept one with an ellipsis.
     * For example, a name that wraps to 5 lines with lines = 3 keeps the first three and trims the
     * third. When wrapping overflows, lines must be at least 1, because index lines - 1 is read.
     */
    public static List<FormattedCharSequence> shortLines(Component text,
                                                         int width,
                                                         int size,
                                                         int lines) {
        List<FormattedCharSequence> wrapped = wrap(text, width, size);
        // The short path returns the wrapped list unchanged; only the overflow path builds an
        // unmodifiable copy.
        if (wrapped.size() <= lines) return wrapped;
        List<FormattedCharSequence> result =
                new ArrayList<>(wrapped.subList(0, lines));
        // The kept line is a FormattedCharSequence, so its code points are gathered back into a
        // string before it can be measured and cut.
        StringBuilder visible = new StringBuilder();
        result.get(lines - 1).accept((index, style, code) -> {
            visible.appendCodePoint(code);
            return true;
        });
        Component visibleText = lettering(
                Component.literal(visible.toString()), size);
        // The ellipsis is lettered at the same size so that its width matches the line it ends.
        Component ellipsis = lettering(Component.literal("…"), size);
        // Trim the last kept line so the ellipsis still fits the width.
        Component shortened = lettering(Component.literal(
                TextStyles.font().substrByWidth(visibleText,
                        Math.max(1, width - TextStyles.width(ellipsis)))
                        .getString() + "…"), size);
        result.set(lines - 1, shortened.getVisualOrderText());
        return List.copyOf(result);
    }

    /**
     * Draws a single line inside rect; it never wraps, and anything wider than rect.w() is cut and
     * ends with an ellipsis that keeps the text's style.
     */
    public static void text(GuiGraphics graphics,
                            Component text,
                            Rect rect,
                            int size,
                            int color,
                            float alpha) {
        Component lettered = lettering(text, size);
        Font font = TextStyles.font();
        if (font.width(lettered) > rect.w()) {
            MutableComponent ellipsis =
                    Component.literal("…").withStyle(lettered.getStyle());
            FormattedText cut = font.substrByWidth(lettered,
                    Math.max(1, rect.w() - font.width(ellipsis)));
            lettered = Component.literal(cut.getString())
                    .withStyle(lettered.getStyle()).append(ellipsis);
        }
        // The y passed to drawing is rect.y() minus band[0], the first value of the ink band
        // measured for this exact string and font.
        float[] band = TextStyles.inkBand(font,
                lettered.getStyle().getFont(), lettered.getString());
        TextStyles.readable(graphics, lettered, rect.x(),
                rect.y() - band[0], Palette.alpha(color, alpha));
    }

    /**
     * Draws pre-wrapped lines stacked height apart. Each line first gets a dark copy offset one
     * Ui.px() right and down as a shadow, then the coloured line is drawn over it.
     */
    private static void lines(GuiGraphics graphics,
                              List<FormattedCharSequence> lines,
                              int x,
                              int top,
                              int height,
                              int size,
                              int color,
                              float alpha) {
        // The literal "Hg" only serves to resolve the font resource for this size; the cap band
        // depends on the font, not on these characters.
        ResourceLocation family = lettering(Component.literal("Hg"),
                size).getStyle().getFont();
        float[] cap = TextStyles.capBand(TextStyles.font(), family);
        for (int index = 0; index < lines.size(); index++) {
            // cap[0] is the same for every line because the font is fixed, so it only shifts the
            // whole block; each line then sits exactly height below the previous one.
            float y = Ui.snap(top + index * height - cap[0]);
            graphics.drawString(TextStyles.font(), lines.get(index),
                    Ui.snap(x + Ui.px()), y + Ui.px(),
                    Palette.alpha(0xFF020A18, alpha), false);
            graphics.drawString(TextStyles.font(), lines.get(index),
                    Ui.snap(x), y, Palette.alpha(color, alpha), false);
        }
    }

    /**
     * A dark wash with two rules inset 6 px from each side, the top rule at 0.70 of alpha and the
     * bottom at 0.30.
     */
    public static void pane(GuiGraphics graphics, Rect rect, float alpha) {
        SageDialogueSkin.wash(graphics, rect, 0xFF080F18, 0.96F * alpha);
        Draw.hline(graphics, rect.x() + 6, rect.y(), rect.w() - 12,
                Ui.px(), Palette.alpha(0xFF697780, 0.70F * alpha));
        Draw.hline(graphics, rect.x() + 6, rect.bottom(),
                rect.w() - 12, Ui.px(),
                Palette.alpha(0xFF697780, 0.30F * alpha));
    }

    /**
     * Uses the obsidian skin when it is active and the MenuControls frame otherwise. The obsidian
     * fill follows active alone, while the frame fill also lights up for focus. The label colour
     * ignores focus in both cases.
     */
    public static void button(GuiGraphics graphics,
                              Rect rect,
                              Component label,
                              boolean hovered,
                              boolean active,
                              boolean focused,
                              float alpha) {
        if (ObsidianButtonSkin.active()) {
            ObsidianButtonSkin.paint(graphics, rect, hovered,
                    active ? 1.0F : 0.0F, false, false, focused, alpha);
        } else {
            MenuControls.frame(graphics, rect.x(), rect.y(), rect.w(),
                    rect.h(), hovered,
                    active || focused ? 1.0F : 0.0F,
                    false, false, alpha);
        }
        MenuControls.label(graphics, rect, label,
                Palette.alpha(MenuControls.textColor(
                        hovered, active, false), alpha));
    }

    /**
     * The left side is captioned "selected" and the right "candidate"; with null facts only that
     * caption is drawn. Below it come a 28 px icon, the name in up to three 13 px lines at x + 44
     * (width rect.w() - 54), and a meta line at y + 62.
     */
    public static void header(GuiGraphics graphics,
                              Rect rect,
                              RaceFacts facts,
                              boolean left,
                              float alpha) {
        RaceComparisonSkin.text(graphics,
                RaceComparisonModel.tr(left ? "selected" : "candidate"),
                new Rect(rect.x() + 8, rect.y() + 7,
                        rect.w() - 16, 12), 9, 0xFFA9B7CC, alpha);
        if (facts == null) return;
        RaceIcons.draw(graphics, facts.rl(),
                rect.x() + 8, rect.y() + 23, 28);
        RaceComparisonSkin.lines(graphics,
                RaceComparisonSkin.shortLines(facts.displayName(),
                        rect.w() - 54, 12, 3), rect.x() + 44, rect.y() + 22,
                13, 12, 0xFFF4F1E8, alpha);
        // The meta line shows the difficulty label, or the mod name when there is no difficulty,
        // prefixed by the trimmed tag and " · " when a tag exists, so tag "Demon " with difficulty
        // "Hard" reads "Demon · Hard".
        Component label = facts.difficulty() == null
                ? facts.modName() : facts.difficulty().label();
        if (facts.tag() != null) {
            label = Component.literal(facts.tag().getString().trim()
                    + " · ").append(label);
        }
        RaceComparisonSkin.text(graphics, label,
                new Rect(rect.x() + 8, rect.y() + 62,
                        rect.w() - 16, 12), 9, 0xFFA9B7CC, alpha);
    }

    /**
     * SKILL and FORM rows are inset 27 px to clear the 18 px icon drawn at x + 3; other kinds use
     * 6. Both leave a further 6 px right margin. Titles use size 11 and details size 10, and a
     * blank detail yields no lines. The inset must match the one in cell.
     */
    private static CellText cellText(RaceComparisonModel.Cell cell,
                                     RaceComparisonModel.Kind kind,
                                     int width) {
        if (cell == null) return new CellText(List.of(), List.of());
        int inset = kind == RaceComparisonModel.Kind.SKILL
                || kind == RaceComparisonModel.Kind.FORM ? 27 : 6;
        List<FormattedCharSequence> title = RaceComparisonSkin.wrap(cell.title(),
                width - inset - 6, 11);
        List<FormattedCharSequence> detail = cell.detail().getString().isBlank()
                ? List.of() : RaceComparisonSkin.wrap(cell.detail(), width - inset - 6, 10);
        return new CellText(title, detail);
    }

    /**
     * Both sides are wrapped at the same column width. The height is 26 for a HEADING; otherwise
     * it is 10 plus 13 per line of the taller title plus 12 per line of the taller detail. For
     * example, titles of 2 and 1 lines with details of 0 and 3 lines give 10 + 26 + 36 = 72. The
     * floor of 30 also lifts a heading to 30.
     */
    public static Measured measure(RaceComparisonModel.Row row,
                                   int width,
                                   int top) {
        CellText left = RaceComparisonSkin.cellText(row.left(), row.kind(), width);
        CellText right = RaceComparisonSkin.cellText(row.right(), row.kind(), width);
        int natural = row.kind() == RaceComparisonModel.Kind.HEADING ? 26
                : 10 + Math.max(left.title().size(), right.title().size()) * 13 + Math.max(left.detail().size(), right.detail().size()) * 12;
        return new Measured(row, left, right, top, Math.max(30, natural));
    }

    /**
     * Draws one side of a measured row: right selects the right cell and its wrapped text. A
     * HEADING draws only the row label, identically on both sides, and a missing cell draws a
     * dash. changed adds an accent bar on the left edge and tints the detail lines.
     */
    public static void cell(GuiGraphics graphics,
                            Measured measured,
                            Rect rect,
                            boolean right,
                            boolean changed,
                            float alpha) {
        RaceComparisonModel.Row row = measured.row();
        RaceComparisonModel.Cell cell = right ? row.right() : row.left();
        CellText copy = right ? measured.right() : measured.left();
        if (row.kind() == RaceComparisonModel.Kind.HEADING) {
            RaceComparisonSkin.text(graphics, row.label(),
                    new Rect(rect.x() + 3, rect.y() + 8,
                            rect.w() - 6, 13), 10, 0xFFB9D9D0, alpha);
            return;
        }
        Draw.hline(graphics, rect.x() + 2, rect.bottom() - 2,
                rect.w() - 4, Ui.px(), Palette.alpha(0xFF46535E, 0.25F * alpha));
        if (cell == null) {
            RaceComparisonSkin.text(graphics, Component.literal("—"),
                    new Rect(rect.centerX() - 4, rect.y() + 10, 12, 12),
                    11, 0xFFA9B7CC, alpha);
            return;
        }
        int inset = row.kind() == RaceComparisonModel.Kind.SKILL
                || row.kind() == RaceComparisonModel.Kind.FORM ? 27 : 6;
        if (cell.icon() != null) {
            // SKILL icons go through Draw.texture as a plain texture, while other kinds go through
            // RaceIcons at 18 px.
            if (row.kind() == RaceComparisonModel.Kind.SKILL) {
                Draw.texture(graphics, cell.icon(), rect.x() + 3, rect.y() + 7,
                        18, 18, 16, 16);
            } else {
                RaceIcons.draw(graphics, cell.icon(), rect.x() + 3,
                        rect.y() + 7, 18);
            }
        }
        if (changed) {
            Draw.vline(graphics, rect.x(), rect.y() + 5,
                    rect.h() - 10, Ui.px(),
                    Palette.alpha(0xFFB9D9D0, 0.60F * alpha));
        }
        // Titles start at y + 5 with 13 px steps, and details begin right under the title block
        // with 12 px steps. These are the same steps measure uses, so the text fits the measured
        // height.
        RaceComparisonSkin.lines(graphics, copy.title(), rect.x() + inset,
                rect.y() + 5, 13, 11, 0xFFF4F1E8, alpha);
        RaceComparisonSkin.lines(graphics, copy.detail(), rect.x()
                        + inset, rect.y() + 5 + copy.title().size() * 13, 12, 10,
                changed ? 0xFFB9D9D0 : 0xFFA9B7CC, alpha);
    }

    /**
     * Search-result entries are always painted in the hovered state; only selected changes the
     * fill. They show a 20 px icon, the name on one line and the group on a smaller line beneath
     * it.
     */
    public static void result(GuiGraphics graphics,
                              Rect rect,
                              RaceFacts facts,
                              Component group,
                              boolean selected,
                              float alpha) {
        if (ObsidianButtonSkin.active()) {
            ObsidianButtonSkin.paint(graphics, rect, true,
                    selected ? 1.0F : 0.0F, false, false, false, alpha);
        } else {
            MenuControls.frame(graphics, rect.x(), rect.y(), rect.w(), rect.h(),
                    true, selected ? 1.0F : 0.0F, false, false, alpha);
        }
        RaceIcons.draw(graphics, facts.rl(), rect.x() + 5, rect.y() + 6, 20);
        RaceComparisonSkin.text(graphics, facts.displayName(),
                new Rect(rect.x() + 31, rect.y() + 5, rect.w() - 38, 13), 11,
                0xFFF4F1E8, alpha);
        RaceComparisonSkin.text(graphics, group,
                new Rect(rect.x() + 31, rect.y() + 20, rect.w() - 38, 10), 9,
                0xFFA9B7CC, alpha);
    }

    public static void scrollbar(GuiGraphics graphics,
                                 Rect track,
                                 int offset,
                                 int max,
                                 float alpha) {
        // Nothing is drawn when the layout returns an empty thumb. Otherwise the faint track line
        // sits 3 px right of the track rect and the brighter thumb line sits at thumb.x().
        Rect thumb = RaceComparisonLayout.thumb(track, offset, max);
        if (thumb.isEmpty()) return;
        Draw.vline(graphics, track.right() + 3, track.y(), track.h(),
                Ui.px(), Palette.alpha(0xFF46535E, 0.45F * alpha));
        Draw.vline(graphics, thumb.x(), thumb.y(), thumb.h(),
                Ui.px(), Palette.alpha(0xFFB9D9D0, 0.80F * alpha));
    }
}
