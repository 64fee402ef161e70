/*
 * Shared surface drawing for screens: rules, backdrops, panels, buttons, meters, toggles and text,
 * all in a fixed palette. Colour alphas pass through color, which clamps them to [0, 1] before
 * applying. Every text helper first tries SceneType with a face and height, and only when that
 * reports it did not draw does it fall back to RunicSkin or, for title, a scaled Component.
 * Several fills use fixed coordinates on the 960x540 layout.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/** Shared surface styling: rules, panels, buttons, toggles and title text. */
public final class AstralSkin {
  private AstralSkin() {}

  public static int color(int rgb, float alpha) {
    // Clamping means a fade overshooting to 1.3 draws fully opaque, not wrapped or over-bright.
    return Palette.alpha(rgb, Math.clamp(alpha, 0F, 1F));
  }

  /** A thin horizontal rule. */
  public static void rule(GuiGraphics g, float x, float y, float width, float alpha) {
    Draw.hline(g, x, y, width, .6F, color(0xFF536579, alpha));
  }

  /** Full-screen dark backdrop. */
  public static void backdrop(GuiGraphics g, int sw, int sh) {
    Draw.fill(g, 0F, 0F, sw, sh, 0xFF020A18);
  }

  /** Dark veil over the whole 960x540 layout. */
  public static void modalVeil(GuiGraphics g) {
    Draw.fill(g, 0F, 0F, 960F, 540F, 0xD9020A18);
  }

  public static void verticalRule(GuiGraphics g, float x, float y, float height, float alpha) {
    Draw.vline(g, x, y, height, .6F, color(0xFF536579, alpha));
  }

  /** Dark horizontal gradient behind the letter area. */
  public static void letterGround(GuiGraphics g, float alpha) {
    // Fixed letter-area rectangle from (224, 229) to (928, 453), darkening from 80% to 94% of
    // alpha, left to right.
    Draw.hGradient(
        g, 224F, 229F, 928F, 453F,
        color(0xFF020A18, alpha * .80F), color(0xFF020A18, alpha * .94F));
  }

  public static void label(GuiGraphics g, String text, float x, float y, float width, float height, int color) {
    // Only the SceneType path floors the height at 7; RunicSkin receives the raw height.
    if (SceneType.draw(g, text, SceneType.Face.DISPLAY, x, y, width, Math.max(7F, height), 0F, color, false))
      return;
    RunicSkin.displayText(g, Component.literal(text), x, y, width, height, color);
  }

  public static void title(GuiGraphics g, String text, float x, float y, float width, float height, int color) {
    if (SceneType.draw(g, text, SceneType.Face.TITLE, x, y, width, height * 0.70F, 0F, color, false))
      return;
    Font font = TextStyles.font();
    // Pixel mode uses the default font; otherwise Garamond nearest 44 is used, and the fit below
    // assumes that nominal size.
    ResourceLocation face = UiFonts.choice() == UiFonts.Choice.PIXEL
        ? Style.DEFAULT_FONT : UiFonts.Family.GARAMOND.nearest(44F);
    MutableComponent component = Component.literal(text).withStyle(Style.EMPTY.withFont(face));
    // Scale is the smaller of height over the nominal line height (10 pixel, 44 otherwise) and
    // width over the text width. Height 22 gives 0.5, but a 300-unit text in 120 pixels gives 0.4,
    // which wins. The max(1, ...) guards empty text.
    float fit = Math.min(
        height / (UiFonts.choice() == UiFonts.Choice.PIXEL ? 10 : 44),
        width / Math.max(1, font.width(component)));
    float[] band = TextStyles.inkBand(font, face, text);
    g.pose().pushPose();
    try {
      g.pose().translate(x, y, 0F);
      g.pose().scale(fit, fit, 1F);
      // Shifting up by the ink band's top puts the top of the actual letters at y.
      TextStyles.readable(g, component, 0F, -band[0], color);
    } finally {
      g.pose().popPose();
    }
  }

  public static void centerTitle(GuiGraphics g, String text, float cx, float y, float width, float height, int color) {
    if (SceneType.draw(g, text, SceneType.Face.TITLE, cx, y, width, height * 0.70F, 0F, color, true)) return;
    RunicSkin.title(g, Component.literal(text), cx, y, width, height, color);
  }

  public static void luminousTitle(GuiGraphics g, String text, float cx, float y, float width, float height,
      float fade) {
    // The glow is drawn first, then a dark copy one pixel lower as a shadow, then the bright ink
    // on top; reordering would hide the ink.
    SceneFx.light(g, cx, y + height * .35F, width * .45F, height * .55F, 0xFF168BFF, fade * .16F);
    centerTitle(g, text, cx, y + Ui.px(), width, height, color(0xFF020A18, fade * .9F));
    centerTitle(g, text, cx, y, width, height, color(0xFFD8F6FF, fade));
  }

  /** Body text, falling back to the runic renderer. */
  public static void body(GuiGraphics g, String text, int x, int y, int width, int height, int color) {
    // SceneType gets 70% of the height with an 8-pixel floor, while RunicSkin gets the full height
    // floored at 10.
    if (SceneType.draw(
        g, text, SceneType.Face.BODY, x, y, width, Math.max(8F, height * .70F), 0F, color, false))
      return;
    RunicSkin.text(g, Component.literal(text), x, y, width, Math.max(10, height), color);
  }

  public static int paragraph(GuiGraphics g, String text, int x, int y, int width, int maxHeight,
      int lineHeight, int color) {
    // A negative result means SceneType declined; the method then returns RunicSkin.multiline's
    // result, otherwise SceneType's.
    int modern = SceneType.paragraph(
        g, text, x, y, width, maxHeight, lineHeight, color);
    return modern >= 0
        ? modern
        : RunicSkin.multiline(g, Component.literal(text), x, y, width, maxHeight, lineHeight, color);
  }

  /** A vertical gradient panel with one outer frame. */
  public static void panel(GuiGraphics g, Rect r, float alpha) {
    Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(), color(0xFF102C48, .55F * alpha),
        color(0xFF020A18, .9F * alpha));
    RunicSkin.frame(g, r, false, false, alpha * .6F);
  }

  /** Button chrome drawn within the given widget bounds. */
  public static void button(
      GuiGraphics g, Rect r, String text, boolean active, boolean hovered, boolean focused,
      boolean outlineOnly, float alpha) {
    // The bright accent appears only when the button is active and hovered or focused.
    int accent = active && (hovered || focused) ? 0xFF63D8FF : 0xFF536579;
    if (!outlineOnly) {
      Draw.vGradient(g, r.x(), r.y(), r.right(), r.bottom(),
          color(0xFF102C48, (focused ? .75F : .35F) * alpha), color(0xFF020A18, .6F * alpha));
    }
    // Outline alpha is 0.9 when active and hovered, 0.6 when active otherwise, and 0.25 when
    // inactive, all times alpha.
    Draw.outline(g, r.x(), r.y(), r.w(), r.h(), .65F, color(accent, (active ? (hovered ? .9F : .6F) : .25F) * alpha));
    // Locale.ROOT upper-casing keeps captions independent of the player's locale. Buttons under 20
    // pixels tall get 5.5-pixel text, and 12 pixels of width are left for padding.
    RunicSkin.display(g, text.toUpperCase(Locale.ROOT), r.centerX(), r.centerY(), r.w() - 12,
        r.h() < 20 ? 5.5F : 6.5F, color(active ? 0xFFA9B7CC : 0xFF788398, alpha));
  }

  public static void meter(
      GuiGraphics g, float x, float y, float width, double value, double max, int color,
      float subtle, float alpha) {
    Draw.fill(g, x, y, x + width, y + 2, color(0xFF536579, .22F * alpha));
    // Zero, negative or non-finite inputs draw an empty track instead of NaN geometry. Value 30 of
    // max 120 gives 0.25; on an 80-pixel track with subtle 1, that fills 20 pixels.
    float fill = (max <= 0 || !Double.isFinite(value) || !Double.isFinite(max))
        ? 0F : (float) Math.clamp(value / max, 0.0, 1.0);
    Draw.fill(g, x, y, x + width * fill * subtle, y + 2, color(color, .7F * alpha));
  }

  public static void toggle(
      GuiGraphics g, Rect r, String label, boolean on, boolean active, boolean emphasized,
      float alpha) {
    // The label leaves 36 pixels on the right for the switch.
    body(g, label, r.x(), r.y() + 7, r.w() - 36, 8,
        color(active && emphasized ? 0xFFF4F1E8 : 0xFFA9B7CC, alpha));
    int accent = on ? 0xFF63D8FF : 0xFF536579;
    float x = r.right() - 23, y = r.centerY() - 4;
    Draw.outline(g, x, y, 22F, 8F, .65F, color(accent, .7F * alpha));
    // The 4x4 knob sits 3 pixels in when off and 15 pixels in when on, inside the 22x8 outline
    // drawn 23 pixels from the right edge.
    Draw.fill(g, x + (on ? 15 : 3), y + 2, x + (on ? 19 : 7), y + 6, color(accent, .9F * alpha));
    rule(g, r.x(), r.bottom(), r.w(), .35F * alpha);
  }
}
