package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Composite panel drawing helpers: windows, wells, section headers, boxes and backdrops.
 */
public final class Panels {
    private Panels() {}

    /**
     * A window: a drop shadow, the inset fill, then the window border sprite, in that order.
     */
    public static void window(GuiGraphics g, int x, int y, int w, int h) {
        // The drop shadow ...
        Draw.sprite(g, Sprites.Menu.WINDOW_SHADOW, x - 4, y - 3, w + 12, h + 12);
        // ... then the inset fill ...
        if (Ui.highContrast()) {
            // The fill is inset 3px on every side. The border drawn afterwards at 2px outside
            // covers the fill's edges, so the order matters.
            Draw.fill(g, x + 3, y + 3, x + w - 3, y + h - 3, Palette.LAC_PANEL_1);
        } else {
            // lacPanel takes width and height, whereas fill takes corners. Both cover the same
            // inset rectangle.
            Draw.lacPanel(g, x + 3, y + 3, w - 6, h - 6);
        }
        // ... and the border on top.
        Draw.sprite(g, Sprites.Menu.WINDOW, x - 2, y - 2, w + 4, h + 4);
    }

    /**
     * The header band behind a title, with an optional centred ornament below it.
     */
    public static void headerBand(GuiGraphics g, int x, int y, int w, boolean ornament) {
        // The band's height always comes from the sprite, whatever w is.
        Draw.sprite(g, Sprites.Menu.HEADER_BAND, x, y, w, Sprites.Menu.HEADER_BAND.h());
        if (ornament) {
            // The ornament sits a fixed 22px below the band's top.
            Draw.sprite(g, Sprites.Menu.HEADER_ORNAMENT, x + w / 2 - 6, y + 22);
        }
    }

    /**
     * A slot well sized to the rect; uses the codex page art when that is active.
     */
    public static void well(GuiGraphics g, Rect r) {
        if (CodexPageArt.active()) {
            CodexPageArt.well(g, r);
        } else {
            Draw.sprite(g, Sprites.Menu.WELL, r);
        }
    }

    /**
     * A well with a band of height {@code graveH} across its top and, when {@code label} is given,
     * a fleuron, the section label and a rule to the right edge.
     */
    public static void well(GuiGraphics g, Rect r, int graveH, Component label) {
        well(g, r);
        // With a band height of zero or less, only the plain well is drawn and any label is
        // ignored.
        if (graveH <= 0) {
            return;
        }
        if (CodexPageArt.active()) {
            CodexPageArt.band(g, r, graveH);
        } else {
            Sprite stamp = Sprites.Menu.WELL_BAND;
            // The band is capped at the sprite's own height, and is one pixel taller than graveH
            // when it fits.
            Draw.sprite(g, stamp, r.x(), r.y(), r.w(), Math.min(stamp.h(), graveH + 1));
        }
        if (label != null) {
            // Shorter bands pull the label up by one or two pixels.
            int ty = r.y() + 3 + (graveH >= 13 ? 0 : graveH >= 11 ? -1 : -2);
            Draw.sprite(g, Sprites.Menu.FLEURON, r.x() + 6, ty);
            float afterH = TextStyles.hSection(g, label, r.x() + 15, ty);
            float labelEnd = afterH + 4;
            // The rule is drawn only if room remains before the 6px right margin.
            if (labelEnd < r.right() - 6) {
                Draw.hline(g, labelEnd, ty + 4.5f, (r.right() - 6) - labelEnd, 0.5f,
                        Palette.alpha(Palette.GOLD_DIM, 0.9f));
            }
        }
    }

    /**
     * A section heading: the fleuron, the section label, and a rule to the right up to
     * {@code x + lineW} when {@code lineW > 0}.
     */
    public static void sectionHeader(GuiGraphics g, float x, float y, Component label, float lineW) {
        if (ChronicleSkin.active()) {
            // This skin takes integers, so positions are rounded. The fleuron and rule below are
            // not drawn on this path.
            ChronicleSkin.sectionLine(g, Math.round(x), Math.round(y), Math.round(lineW), label, null);
            return;
        }
        Draw.sprite(g, Sprites.Menu.FLEURON, x, y);
        float end = TextStyles.hSection(g, label, x + 9f, y);
        if (lineW > 0) {
            float guide = end + 4;
            // The rule is skipped when the label already reaches x + lineW.
            if (guide < x + lineW) {
                Draw.hline(g, guide, y + 4.0f, (x + lineW) - guide, 0.5f, Palette.alpha(Palette.GOLD_DIM, 0.9f));
            }
        }
    }

    /**
     * The sage box, with an optional heading plate straddling its top-left border. A box without a
     * heading draws no plate.
     */
    public static void sageBox(GuiGraphics g, Rect r, Component heading) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.sageBox(g, r, heading);
            return;
        }
        if (CodexPageArt.active()) {
            CodexPageArt.card(g, r, 0xFF7DADB5);
        } else {
            Draw.sprite(g, Sprites.Menu.SAGE_BOX, r);
        }
        if (heading != null) {
            // The heading plate is sized to the text plus padding.
            int plateW = TextStyles.width(heading) + 18;
            Draw.sprite(g, Sprites.Menu.SAGE_HEADING, r.x() + 6, r.y() - 4, plateW,
                    Sprites.Menu.SAGE_HEADING.h());
            // The text is centred on the plate's midpoint, so it stays tied to plateW.
            TextStyles.centered(g, heading, r.x() + 6 + plateW / 2f, r.y() - 3, Palette.SAGE, false);
        }
    }

    /** The warning strip with its text centred on it. */
    public static void warnStrip(GuiGraphics g, Rect r, Component text) {
        Draw.sprite(g, Sprites.Menu.WARN_STRIP, r);
        // The text is treated as 7px tall for vertical centring.
        TextStyles.centered(g, text, r.x() + r.w() / 2f, r.y() + (r.h() - 7) / 2f, Palette.WARN, false);
    }

    /**
     * The screen backdrop: a vertical gradient with a vignette on top. {@code alpha} multiplies
     * both gradient ends and the vignette.
     */
    public static void backdrop(GuiGraphics g, int w, int h, float alpha) {
        if (Ui.highContrast()) {
            // High contrast: one flat dark fill, no translucent gradient, no vignette.
            Draw.fill(g, 0f, 0f, w, h, Palette.alpha(0xE6050818, alpha));
            return;
        }
        Draw.vGradient(g, 0f, 0f, w, h,
                Palette.alpha(Palette.BACKDROP_TOP, alpha), Palette.alpha(Palette.BACKDROP_BOTTOM, alpha));
        // The vignette is faded by the same alpha as the gradient.
        Draw.tex(g, Sprites.Smooth.VIGNETTE, 0f, 0f, w, h, alpha);
    }

    /**
     * The backdrop drawn over the live world; currently the same as {@link #backdrop}.
     */
    public static void worldBackdrop(GuiGraphics g, int w, int h, float alpha) {
        backdrop(g, w, h, alpha);
    }

    /**
     * The window title: the title sprite centred on {@code centerX} when one is given and the
     * selected language is English; otherwise the fallback text as a tracked upper-case gold heading.
     */
    public static void windowTitle(GuiGraphics g, Sprite title, Component fallback, int centerX, int y) {
        String code = Minecraft.getInstance().getLanguageManager().getSelected();
        // Any language code starting with "en" counts. A null title or code takes the text path.
        if (title != null && code != null && code.toLowerCase(java.util.Locale.ROOT).startsWith("en")) {
            // The title sprite only carries English text.
            Draw.sprite(g, title, centerX - title.w() / 2, y);
            return;
        }
        // The root locale keeps upper-casing independent of the selected language.
        String text = fallback.getString().toUpperCase(Locale.ROOT);
        // Width is measured with the same size 12 and tracking 0.5 used for drawing. If these
        // differ, the title drifts off centre.
        TextStyles.goldHeading(g, text, centerX - TextStyles.trackedWidth(text, 12, 0.5f) / 2f,
                y + 12, 12, 0.5f);
    }

    /**
     * A vertical hairline divider.
     */
    public static void vDivider(GuiGraphics g, float x, float y, float h) {
        // Full GOLD_DIM here, whereas the heading rules use it at 0.9 alpha.
        Draw.vline(g, x, y, h, 0.5f, Palette.GOLD_DIM);
    }

}
