/*
 * Draws the menu widgets (buttons, icon labels, sliders, text fields, checkboxes, section cards
 * and panels) for whichever button design is current. Most entry points check ObsidianButtonSkin
 * first, then SettingsControls, and otherwise fall back to ButtonDesignArt for the current
 * ButtonDesign or to pixel art drawn in this class. The same precedence applies to text colour,
 * labels and frames, so a label's colour always comes from the same design as its frame. Rectangle
 * drawing is wrapped in SpriteBatch.run, and the shared CYAN ties the hover, focus and fill states
 * together across controls.
 */
package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssType;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MenuImageArt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class MenuControls {

    /**
     * Opaque cyan used as the hover edge tint, slider fill, focused field border and check mark
     * colour in the fallback art.
     */
    public static final int CYAN = 0xFF69D5E8;

    private MenuControls() {
    }

    /**
     * Returns the translation key for translatable text, or an empty string for any other content,
     * such as literal text.
     */
    public static String key(Component text) {
        return text.getContents() instanceof TranslatableContents translatable ? translatable.getKey() : "";
    }

    /**
     * Only these four translation keys count as primary, so literal or untranslated labels never
     * get the primary look.
     */
    public static boolean primary(Component text) {
        return switch (key(text)) {
            case "gui.done", "selectWorld.select", "selectWorld.create", "selectServer.select" -> true;
            default -> false;
        };
    }

    /**
     * Checks obsidian first, then settings, then the current design. This is the same order label
     * and frame use, so text colour matches the frame it sits on.
     */
    public static int textColor(boolean enabled, boolean hovered, boolean focused) {
        if (ObsidianButtonSkin.active()) return ObsidianButtonSkin.text(enabled, hovered, focused);
        if (SettingsControls.active()) return SettingsControls.text(enabled, hovered, focused);
        return ButtonDesignArt.text(ButtonDesign.current(), enabled, hovered, focused);
    }

    public static void label(GuiGraphics graphics, Rect bounds, Component text, int color) {
        if (ObsidianButtonSkin.active()) {
            ObsidianButtonSkin.label(graphics, bounds, text, color);
            return;
        }
        if (SettingsControls.active()) {
            SettingsControls.label(graphics, bounds, text, color);
            return;
        }
        ButtonDesignArt.label(graphics, ButtonDesign.current(), bounds, text, color);
    }

    /**
     * Centres the icon, a 6-pixel gap and the uppercased label as one group inside the design's
     * text area. For a 24-pixel-tall button the icon is clamp(24-10, 10, 20) = 14 and the text
     * size is max(7, 24*0.29 = 6.96) = 7. This method does not branch on the active skin.
     */
    public static void iconLabel(GuiGraphics graphics, Rect bounds, Component text, Sprite icon, int color,
                                 boolean enabled, boolean hovered, boolean primary) {
        Rect area = IllustratedButtonFrames.textArea(ButtonDesign.current(), bounds);
        int iconSize = Math.min(20, Math.max(10, bounds.h() - 10));
        int gap = 6;
        int textWidth = Math.max(1, area.w() - iconSize - gap);
        float textSize = Math.min(10F, Math.max(7F, bounds.h() * 0.29F));
        // Primary buttons move their content down by one scaled pixel.
        float shift = primary ? Ui.px() : 0F;
        String label = text == null ? "" : text.getString().toUpperCase(Locale.ROOT);
        float labelWidth = AbyssType.width(graphics, label, textWidth, textSize, 0.12F);
        float startX = area.centerX() - (iconSize + gap + labelWidth) / 2F;
        // Takes the alpha from the colour's top byte and cuts it to 40% when disabled. For
        // example, 0xFF with disabled gives 0.4.
        float alpha = ((color >>> 24) / 255F) * (enabled ? 1F : 0.4F);
        // Book, quest and codex icons are drawn as vector runes positioned by their centre; every
        // other icon is drawn as a sprite positioned by its top-left corner.
        if (icon == Sprites.Icon.BOOK || icon == Sprites.Icon.QUEST || icon == Sprites.Icon.CODEX) {
            RunicIcons.book(graphics, startX + iconSize / 2F, area.centerY() + shift, iconSize, hovered, alpha);
        } else {
            Draw.sprite(graphics, icon, Math.round(startX), Math.round(area.centerY() - iconSize / 2F + shift),
                    iconSize, iconSize, alpha);
        }
        AbyssType.label(graphics, label, startX + iconSize + gap, area.centerY() - textSize / 2F + shift, textWidth, textSize, 0.12F, color);
    }

    /**
     * Hands the paint to the active skin; obsidian always receives selected as false here.
     */
    public static void frame(GuiGraphics graphics, int x, int y, int width, int height,
                             boolean enabled, float hover, boolean focused, boolean primary, float alpha) {
        if (ObsidianButtonSkin.active()) {
            ObsidianButtonSkin.paint(graphics, new Rect(x, y, width, height), enabled, hover, focused, primary, false, alpha);
            return;
        }
        if (SettingsControls.active()) {
            SettingsControls.button(graphics, new Rect(x, y, width, height), enabled, hover, focused, primary, alpha);
            return;
        }
        ButtonDesignArt.face(graphics, ButtonDesign.current(), new Rect(x, y, width, height), enabled, hover, focused, primary, alpha);
    }

    /**
     * Classic pixel frame: a shadow offset by (1,2), an edge colour, a glass gradient inset by one
     * pixel, and top and bottom shade lines. The MenuImageArt overlay is drawn after the batch, so
     * it sits on top.
     */
    static void classicFrame(GuiGraphics graphics, int x, int y, int width, int height,
                             boolean enabled, float hover, boolean focused, boolean primary, float alpha) {
        SpriteBatch.run(graphics, () -> {
            // The edge is grey when disabled, gold when primary, and otherwise blends from brown
            // to cyan as hover goes from 0 to 1.
            int edge = !enabled ? 0xFF3A4052 : (primary ? 0xFFE5BE5E : Palette.mix(0xFF6E5A34, CYAN, hover));
            Draw.fill(graphics, x + 1, y + 2, x + width + 1, y + height + 2, Palette.alpha(0xFF05040C, alpha * 0.80F));
            Draw.fill(graphics, x, y, x + width, y + height, Palette.alpha(edge, alpha));

            int topGlass = !enabled ? 0xFF171D2B
                    : primary ? 0xFFE5BE5E : Palette.mix(0xFF19253A, 0xFF204454, hover);
            int bottomGlass = !enabled ? 0xFF0D1220
                    : primary ? 0xFFB18A3D : 0xFF0B1425;
            Draw.vGradient(graphics, x + 1, y + 1, x + width - 1, y + height - 1,
                    Palette.alpha(topGlass, alpha), Palette.alpha(bottomGlass, alpha));
            Draw.fill(graphics, x + 2, y + 1, x + width - 2, y + 2,
                    Palette.alpha(primary ? 0xFFFFF1BF : 0xFF42546A, alpha * 0.75F));
            Draw.fill(graphics, x + 2, y + height - 2, x + width - 2, y + height - 1,
                    Palette.alpha(primary ? 0xFF7A5418 : 0xFF05040C, alpha));
            // Gold corner brackets at the top-left and bottom-right, only on enabled non-primary
            // buttons at least 35 wide.
            if (enabled && !primary && width >= 35) {
                Draw.fill(graphics, x, y, x + 5, y + 1, Palette.alpha(0xFFE5BE5E, alpha));
                Draw.fill(graphics, x, y, x + 1, y + 5, Palette.alpha(0xFFE5BE5E, alpha));
                Draw.fill(graphics, x + width - 5, y + height - 1, x + width, y + height, Palette.alpha(0xFFE5BE5E, alpha));
                Draw.fill(graphics, x + width - 1, y + height - 5, x + width, y + height, Palette.alpha(0xFFE5BE5E, alpha));
            }
            if (hover > 0.001F && enabled) {
                // The hover outline sits one pixel outside the button, with its opacity scaling
                // with hover up to half alpha.
                Draw.outline(graphics, x - 1, y - 1, width + 2, height + 2, Ui.px(),
                        Palette.alpha(CYAN, alpha * hover * 0.5F));
            }
            if (focused) {
                // Focus darkens the interior with a 25% overlay instead of changing the colours.
                Draw.fill(graphics, x + 1, y + 1, x + width - 1, y + height - 1,
                        Palette.alpha(0xFF05040C, alpha * 0.25F));
            }
        });
        MenuImageArt.buttonFrame(graphics, x, y, width, height, enabled, hover, focused, alpha);
    }

    static boolean chapter(int width, int height) {
        // Only the size matters, so the rectangle is placed at the origin.
        return IllustratedButtonFrames.chapter(ButtonDesign.current(), new Rect(0, 0, width, height));
    }

    /**
     * Rows reserved under a slider's track for the current button design.
     */
    public static int sliderTrackRows(int width, int height) {
        // Settings reserves 10 rows, chapter frames reserve none, and the classic slider below
        // reserves 5.
        if (SettingsControls.active()) return 10;
        return chapter(width, height) ? 0 : 5;
    }

    /**
     * Draws a chapter-frame card with an uppercased gold title, an optional trailing note aligned
     * to the right, and a diamond-tipped rule that fades out between them. Empty or negative sizes
     * draw nothing.
     */
    public static void card(GuiGraphics graphics, int x, int y, int width, int height, int titleBaseline,
                            Component title, @Nullable Component trailing) {
        if (width <= 0 || height <= 0) return;
        ChapterButtonFrame.card(graphics, x, y, width, height, 1F);
        String titleText = title.getString().toUpperCase(Locale.ROOT);
        Component displayTitle = TextStyles.display(titleText, 1F);
        float textY;
        // Uses the display-styled title and its font's centring when one is available; otherwise
        // it uses literal text with default centring.
        if (displayTitle != null) {
            textY = TextStyles.centerY(displayTitle.getStyle().getFont(), y + 1, titleBaseline);
        } else {
            displayTitle = Component.literal(titleText);
            textY = TextStyles.centerY(y + 1, titleBaseline);
        }
        int textX = x + 12;
        int rightEdge = x + width - 12;
        TextStyles.draw(graphics, displayTitle, textX, Ui.snap(textY), 0xFFCBA76D, false);
        // The rule sits at half the title baseline, and starts 9 pixels after the title's right
        // end.
        float rule = Ui.snap(y + 1 + titleBaseline / 2F);
        float ruleStart = textX + TextStyles.width(displayTitle) + 9;
        if (trailing != null) {
            MutableComponent trailingText = TextStyles.miniText(trailing.getString());
            int trailingWidth = TextStyles.width(trailingText);
            // The trailing text is shown only if at least 40 pixels of rule would remain. For
            // example, with x=0 and width 200 the right edge is 188; with ruleStart 71 and a
            // trailing width of 30, 71+40+30 = 141 < 188, so the text is drawn at 158 and the rule
            // then ends at 150.
            if (ruleStart + 40 + trailingWidth < rightEdge) {
                TextStyles.draw(graphics, trailingText, rightEdge - trailingWidth,
                        Ui.snap(TextStyles.centerY(y + 1, titleBaseline)), 0xFFA9B7CC, false);
                rightEdge -= trailingWidth + 8;
            }
        }
        // The rule is skipped when 12 pixels or less remain. Otherwise it runs from just past the
        // diamond to the right edge, fading from 80% to 0 alpha.
        if (ruleStart + 12 < rightEdge) {
            ChapterButtonFrame.diamond(graphics, ruleStart, rule, 2F, 0xFFCBA76D, 0.9F);
            float x1 = ruleStart + 6;
            float x2 = rightEdge;
            SpriteBatch.run(graphics, () -> Draw.hGradient(graphics, x1, rule - Ui.px() / 2F, x2, rule + Ui.px() / 2F,
                    Palette.withAlpha(0x536579, 0.8F), Palette.withAlpha(0x536579, 0F)));
        }
    }

    public static void iconButton(GuiGraphics graphics, int x, int y, int width, int height,
                                  Sprite icon, boolean enabled, float hover, float alpha) {
        frame(graphics, x, y, width, height, enabled, hover, false, false, alpha);
        // The icon is capped at 16 and kept 4 smaller than the short side, then centred with
        // integer division. A 20x20 button gives 16, and a 12x12 button gives 8.
        int iconSize = Math.min(16, Math.min(width, height) - 4);
        SpriteBatch.run(graphics, () -> Draw.sprite(graphics, icon,
                x + (width - iconSize) / 2, y + (height - iconSize) / 2, iconSize, iconSize));
    }

    public static void slider(GuiGraphics graphics, int x, int y, int width, int height, double value,
                              boolean enabled, float hover, float alpha) {
        if (SettingsControls.active()) {
            SettingsControls.slider(graphics, new Rect(x, y, width, height), value, enabled, hover, alpha);
            return;
        }
        // Chapter-sized sliders use the chapter frame's own slider art instead of the classic
        // track.
        if (chapter(width, height)) {
            ChapterButtonFrame.slider(graphics, new Rect(x, y, width, height), value, enabled, hover, alpha);
            return;
        }
        frame(graphics, x, y, width, height, enabled, hover, false, false, alpha);
        SpriteBatch.run(graphics, () -> {
            float fill = x + 4;
            float end = x + width - 4;
            // The value is clamped to 0..1 and the knob centre is kept 3 pixels inside each end of
            // the track. For a slider 100 wide at x=0, the track runs 4..96, the knob ranges over
            // 7..93, and a value of 0.5 puts it at 50.
            float knob = fill + 3 + (end - fill - 6) * (float) Math.clamp(value, 0D, 1D);
            Draw.fill(graphics, fill, y + height - 5, end, y + height - 3, Palette.alpha(0xFF05040C, alpha));
            Draw.fill(graphics, fill, y + height - 5, knob, y + height - 3,
                    Palette.alpha(enabled ? CYAN : 0xFF5D6386, alpha));
            Draw.fill(graphics, knob - 3, y + height - 7, knob + 3, y + height - 2,
                    Palette.alpha(enabled ? 0xFFFFF1BF : 0xFF5D6386, alpha));
        });
    }

    public static void field(GuiGraphics graphics, int x, int y, int width, int height, boolean focused, boolean hovered) {
        if (SettingsControls.active()) {
            SettingsControls.field(graphics, new Rect(x, y, width, height), focused, hovered);
            return;
        }
        SpriteBatch.run(graphics, () -> {
            // The border is cyan when focused and brown otherwise, with a dark interior and a
            // one-pixel inner shadow along the top.
            Draw.fill(graphics, x, y, x + width, y + height, focused ? CYAN : 0xFF6E5A34);
            Draw.fill(graphics, x + 1, y + 1, x + width - 1, y + height - 1, 0xFF091325);
            Draw.fill(graphics, x + 2, y + 2, x + width - 2, y + 3, 0xFF040A16);
        });
    }

    public static void checkbox(GuiGraphics graphics, int x, int y, int size, boolean checked, boolean enabled, boolean hovered) {
        if (SettingsControls.active()) {
            // Settings draws a switch 12 tall, centred vertically in the size-by-size cell.
            SettingsControls.switchControl(graphics, x, y + (size - 12) / 2F, size, 12F, checked, enabled, 1F);
            return;
        }
        // Hover is passed as fully on or off, and the frame is always drawn at full alpha.
        frame(graphics, x, y, size, size, enabled, hovered ? 1F : 0F, false, false, 1F);
        if (!checked) return;
        SpriteBatch.run(graphics, () -> {
            int mark = enabled ? CYAN : 0xFF5D6386;
            // The tick is two 2-pixel-wide strokes, and is greyed when disabled.
            Draw.line(graphics, x + 4, y + size / 2F, x + 7, y + size - 5, 2F, mark);
            Draw.line(graphics, x + 7, y + size - 5, x + size - 4, y + 4, 2F, mark);
        });
    }

    public static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        // Empty or negative sizes draw nothing. Otherwise it draws a translucent shadow offset by
        // (2,3), a dark gradient body, a brown outline and a one-pixel highlight inside the top
        // edge.
        if (width <= 0 || height <= 0) return;
        SpriteBatch.run(graphics, () -> {
            Draw.fill(graphics, x + 2, y + 3, x + width + 2, y + height + 3, 0x7803040C);
            Draw.vGradient(graphics, x, y, x + width, y + height, 0xF2111D31, 0xF20B1224);
            Draw.outline(graphics, x, y, width, height, Ui.px(), 0xFF4A3D22);
            Draw.hline(graphics, x + 1, y + 1, width - 2, Ui.px(), 0xFF29384B);
        });
    }
}
