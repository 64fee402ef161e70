package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.frontend.SageDialogueSkin;
import com.chad.tensuragui.client.frontend.SigilArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.VectorMask;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Drawing for Sage's popup panels: the backdrop, the tinted wash with its
 * cut-corner outline, the sigil and rule of the header, answer buttons, and
 * wrapped paragraphs.
 */
public final class SagePanelSkin {

    private SagePanelSkin() {
    }

    public static void backdrop(GuiGraphics graphics, int width, int height) {
        Draw.fill(graphics, 0.0F, 0.0F, width, height, Palette.alpha(0xFF020A18, 0.66F));
    }

    public static void panel(GuiGraphics graphics, Rect bounds, float alpha) {
        // One wash first, then the glow and stroke passes of the cut-corner outline.
        SageDialogueSkin.wash(graphics, bounds, 0xFF020A18, 0.98F * alpha);
        // The mask is built at MaskTextures.scale() times the resolution, with an 8-unit margin on
        // each side so the glow is not cut at the edge.
        int scale = MaskTextures.scale();
        int inset = 8 * scale;
        int width = bounds.w() * scale + inset * 2;
        int height = bounds.h() * scale + inset * 2;
        // The key encodes the pixel size and scale, so each distinct panel size gets its own
        // cached mask, built only when first requested.
        MaskTextures.Sprite sprite = MaskTextures.get("sage-prompt-" + width + "-" + height + "-" + scale,
                width, height, () -> {
                    float left = inset;
                    float top = inset;
                    float right = width - inset - 1F;
                    float bottom = height - inset - 1F;
                    // Each corner is cut 9 units diagonally; at scale 2 that is 18 mask pixels.
                    float step = 9 * scale;
                    VectorMask.Path path = new VectorMask.Path()
                            .moveTo(left + step, top).lineTo(right - step, top)
                            .lineTo(right, top + step).lineTo(right, bottom - step)
                            .lineTo(right - step, bottom).lineTo(left + step, bottom)
                            .lineTo(left, bottom - step).lineTo(left, top + step)
                            .close();
                    VectorMask pass = new VectorMask(width, height);
                    VectorMask bevel = new VectorMask(width, height);
                    pass.glow(path, 2 * scale, 0.5F);
                    bevel.stroke(path, Math.max(1F, scale * 0.5F), 0.8F);
                    // Layer 0 is the soft glow and layer 1 the bevel stroke; the two draw calls
                    // below tint them separately.
                    return new float[][]{pass.alpha(), bevel.alpha()};
                });
        // The offset of 8 undoes the mask's inset, so the outline lines up with bounds.
        MaskTextures.draw(graphics, sprite, 0, bounds.x() - 8, bounds.y() - 8,
                0xFF168BFF, 0.55F * alpha);
        MaskTextures.draw(graphics, sprite, 1, bounds.x() - 8, bounds.y() - 8,
                0xFF8FF3FF, 0.74F * alpha);
        // The header: the seal at its left, and one rule below it.
        SigilArt.sigil(graphics, bounds.x() + 26, bounds.y() + 29, 9.0F, 6, 0.6F * alpha);
        SageDialogueSkin.rule(graphics, bounds.x() + 28, bounds.y() + 55, bounds.w() - 56,
                0xFF1C6E8C, 0.65F * alpha);
    }

    /** One answer button: a keycap with its upper-case label above the reply text. */
    public static void choice(GuiGraphics graphics, Rect button, Component label, Component reply,
                              boolean primary, boolean emphasised, float alpha) {
        CrystalKeySkin.control(graphics, button, primary, emphasised ? 1.0F : 0.0F, alpha);
        // The label in the display face at 11pt.
        CrystalKeySkin.lettering(graphics, Component.literal(
                        label.getString().toUpperCase(Locale.ROOT)),
                button.x() + 7, button.y() + 12, button.w() - 14, 11.0F,
                UiFonts.Family.DISPLAY,
                Palette.alpha(0xFFD8F6FF, alpha), true, true);
        // The reply in Baskerville at 8.5pt along the button's bottom.
        CrystalKeySkin.lettering(graphics, reply,
                button.x() + 4, button.bottom() - 7, button.w() - 8, 8.5F,
                UiFonts.Family.BASKERVILLE,
                Palette.alpha(primary ? 0xFF8FF3FF : 0xFFA9B7CC, alpha), true, true);
    }

    /** Wrap text to the span's width and draw it in the given colour, stopping at the span's bottom. */
    public static void paragraph(GuiGraphics graphics, Component text, Rect span, float size, int colour) {
        // The Baskerville face nearest the requested size is used only when smooth text is on;
        // otherwise the text keeps its own font.
        Component fitted = TextStyles.smooth()
                ? text.copy().withStyle(style -> style.withFont(
                UiFonts.Family.BASKERVILLE.nearest(size)))
                : text;
        // The line height never drops below 11 px; at 12pt it is 14.64.
        float lineHeight = Math.max(11F, size * 1.22F);
        List<FormattedCharSequence> lines =
                TextStyles.font().split(fitted, Math.max(1, span.w()));
        SmoothText.run(() -> {
            float drawY = span.y();
            for (FormattedCharSequence line : lines) {
                // A line that would cross the span's bottom is not drawn, and neither are any
                // after it; the text is cut, not shrunk.
                if (drawY + lineHeight > span.bottom()) {
                    break;
                }
                graphics.drawString(TextStyles.font(), line, span.x(), Math.round(drawY), colour, false);
                drawY += lineHeight;
            }
        });
    }
}
