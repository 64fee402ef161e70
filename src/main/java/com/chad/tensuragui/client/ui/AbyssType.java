/*
 * Draws display captions, a layered wordmark and titles. Each public entry point first offers the
 * text to SceneType and stops if it handles it; otherwise it falls back to hand-placed glyphs. For
 * the fallback, lettering splits the text into one styled Component per code point and measures
 * each glyph's advance and the face's cap band. paint and width share the same scale-and-tracking
 * math, so a measured width matches what is drawn. Measurements are kept in an access-ordered
 * cache keyed by text and font face.
 */
package com.chad.tensuragui.client.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/** Screen-space Abyss display/label typography. */
public final class AbyssType {
  private AbyssType() {}

  /**
   * Cache key; record equality means the same string in a different face is measured separately.
   */
  private record Key(String text, ResourceLocation face) {}

  /**
   * Per-glyph components and advances in unscaled font units, their summed width, and the cap
   * band's top offset and height used to scale text to a requested pixel height.
   */
  private record Lettering(
      Component[] glyphs,
      float[] advances,
      float width,
      float top,
      float height) {}

  /**
   * Access order is true, so each lookup moves an entry to the tail; once a put pushes the size
   * past 256, the least recently used measurement is evicted.
   */
  private static final Map<Key, Lettering> CACHE =
      new LinkedHashMap<>(64, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Lettering> eldest) {
          return size() > 256;
        }
      };

  private static Lettering lettering(String text, ResourceLocation face) {
    return CACHE.computeIfAbsent(
        new Key(text, face),
        key -> {
          Font font = TextStyles.font();
          // Splitting by code point keeps surrogate pairs together, so a character outside the BMP
          // becomes one glyph with one advance.
          int[] codepoints = text.codePoints().toArray();
          Component[] glyphs = new Component[codepoints.length];
          float[] advances = new float[codepoints.length];
          float width = 0F;
          for (int i = 0; i < codepoints.length; i++) {
            glyphs[i] =
                Component.literal(new String(Character.toChars(codepoints[i])))
                    .withStyle(Style.EMPTY.withFont(face));
            advances[i] = font.width(glyphs[i]);
            width += advances[i];
          }
          float[] band = TextStyles.capBand(font, face);
          // The height is floored at 1, so the callers' height / lettering.height() never divides
          // by zero. For example, a band of {2, 9} gives top 2 and height 7.
          return new Lettering(glyphs, advances, width, band[0], Math.max(1F, band[1] - band[0]));
        });
  }

  /** Left-aligned spaced display caption. */
  public static void label(
      GuiGraphics g, String text, float x, float y, float width, float height, float tracking, int color) {
    paint(g, text, x, y, width, height, tracking, color, false);
  }

  /** Left-aligned display caption with tracking derived from the height. */
  public static void label(
      GuiGraphics g, String text, float x, float y, float width, float height, int color) {
    // Tracking scales with size; a 10-pixel caption gets 1.7 of extra space between glyphs.
    paint(g, text, x, y, width, height, height * 0.17F, color, false);
  }

  /** Centered spaced display caption. */
  public static void centered(
      GuiGraphics g, String text, float cx, float y, float width, float height, float tracking, int color) {
    paint(g, text, cx, y, width, height, tracking, color, true);
  }

  /** Measured fitted width for centered captions. */
  public static float width(
      GuiGraphics g, String text, float maxWidth, float height, float tracking) {
    if (text.isEmpty() || maxWidth <= 0F) return 0F;
    // Same 7-pixel floor as paint, so the measurement and the drawing use identical heights.
    height = Math.max(7F, height);
    // A negative result means SceneType did not handle the text and the fallback measurement below
    // applies.
    float d = SceneType.width(g, text, SceneType.Face.DISPLAY, maxWidth, height, tracking);
    if (d >= 0F) return d;
    Lettering lettering = lettering(
        text,
        UiFonts.choice() == UiFonts.Choice.PIXEL
            ? Style.DEFAULT_FONT
            : UiFonts.Family.DISPLAY.nearest(height / 0.70F));
    float scale = height / lettering.height();
    // Tracking is given in screen pixels; dividing by scale converts it to font units, so after
    // scaling each gap is exactly the requested tracking.
    float spacing = tracking / scale;
    return Math.min(
        maxWidth, (lettering.width() + Math.max(0, lettering.glyphs().length - 1) * spacing) * scale);
  }

  private static void paint(
      GuiGraphics g,
      String text,
      float x,
      float y,
      float width,
      float height,
      float tracking,
      int color,
      boolean centered) {
    // Skips empty text, degenerate boxes and colours whose alpha byte is below 4.
    if (text.isEmpty() || width <= 0F || height <= 0F || color >>> 24 < 4) return;
    height = Math.max(7F, height);
    if (SceneType.draw(g, text, SceneType.Face.DISPLAY, x, y, width, height, tracking, color, centered))
      return;
    Lettering lettering = lettering(
        text,
        UiFonts.choice() == UiFonts.Choice.PIXEL
            ? Style.DEFAULT_FONT
            : UiFonts.Family.DISPLAY.nearest(height / 0.70F));
    float scale = height / lettering.height();
    float spacing = tracking / scale;
    float total = lettering.width() + Math.max(0, lettering.glyphs().length - 1) * spacing;
    // Shrinks below the height-derived scale only when the tracked text would overflow. Total 43.4
    // in a 60-pixel box gives about 1.38 instead of 2, and the spacing shrinks with it.
    float fit = Math.min(scale, width / Math.max(1F, total));
    // The pose push and pop sit in try/finally, so a failure while drawing still leaves the matrix
    // stack balanced.
    g.pose().pushPose();
    try {
      // When centred, x is the midpoint, so the origin moves left by half the fitted width.
      g.pose().translate(centered ? x - total * fit / 2F : x, y, 0F);
      g.pose().scale(fit, fit, 1F);
      SpriteBatch.managed(
          g,
          () -> {
            float pen = 0F;
            for (int i = 0; i < lettering.glyphs().length; i++) {
              // Lifting by the cap-band top puts the top of the capitals, not the line box, at y.
              TextStyles.readable(g, lettering.glyphs()[i], pen, -lettering.top(), color);
              pen += lettering.advances()[i] + spacing;
            }
          });
    } finally {
      g.pose().popPose();
    }
  }

  /** Layered wordmark: offset shadow, side glow and a banded graded fill. */
  public static void wordmark(
      GuiGraphics g, String text, float cx, float y, float width, float height, float alpha) {
    if (text.isEmpty() || width <= 0F || alpha < 0.016F) return;
    if (SceneType.draw(
        g, text, SceneType.Face.TITLE, cx, y, width, height, 0.25F,
        Palette.alpha(0xFFF4F1E8, alpha), true)) {
      return;
    }
    // The fallback always uses the Garamond face nearest 44, whatever the height; the scale below
    // adapts it.
    Lettering lettering = lettering(
        text,
        UiFonts.choice() == UiFonts.Choice.PIXEL
            ? Style.DEFAULT_FONT
            : UiFonts.Family.GARAMOND.nearest(44F));
    // Here fit is the height-derived scale and scale is the final one, the reverse of paint's
    // naming; 0.45 pixels of tracking is converted to font units.
    float fit = height / lettering.height();
    float tracking = 0.45F / fit;
    float total = lettering.width() + Math.max(0, lettering.glyphs().length - 1) * tracking;
    float scale = Math.min(fit, width / Math.max(1F, total));
    g.pose().pushPose();
    try {
      g.pose().translate(cx - total * scale / 2F, y, 0F);
      g.pose().scale(scale, scale, 1F);
      // A dark shadow is drawn first, offset down-right, so every later layer covers it.
      glyphs(g, lettering, tracking, .7F, 1.1F, Palette.alpha(0xFF020A18, alpha));
      // Faint blue copies shifted left and right form the side glow beneath the fill.
      for (int side : new int[] {-1, 1})
        glyphs(g, lettering, tracking, side * .65F, .25F,
            Palette.alpha(0xFF168BFF, alpha * .19F));
      // The fill is drawn eight times, each clipped to one eighth of the cap height. The first
      // band starts 2 units above and the last extends to 1.45 × height, so overshoot and
      // descenders are not cut off.
      for (int layer = 0; layer < 8; layer++) {
        Draw.clip(
            g, -2F, layer == 0 ? -2F : lettering.height() * layer / 8F, total + 2F,
            layer == 7 ? lettering.height() * 1.45F : lettering.height() * (layer + 1) / 8F);
        try {
          // Quadratic depth keeps the upper bands nearly white: layer 3 gives (3/7)² ≈ 0.18, a 6%
          // mix toward cyan, while layer 7 reaches the full 32%.
          float depth = (float) Math.pow(layer / 7F, 2);
          int base = Palette.mix(0xFFF4F1E8, 0xFF63D8FF, depth * .32F);
          glyphs(g, lettering, tracking, 0F, 0F, Palette.alpha(base, alpha));
        } finally {
          // Unclip in finally keeps clip push and pop paired even if drawing throws.
          Draw.unclip(g);
        }
      }
    } finally {
      g.pose().popPose();
    }
  }

  /**
   * Draws every glyph without shadow, starting at (x, y) in font units, advancing by each glyph's
   * width plus tracking, and lifting by the cap-band top like paint.
   */
  private static void glyphs(
      GuiGraphics g, Lettering lettering, float tracking, float x, float y, int color) {
    Font font = TextStyles.font();
    SpriteBatch.managed(
        g,
        () -> {
          float pen = x;
          for (int i = 0; i < lettering.glyphs().length; i++) {
            g.drawString(
                font, lettering.glyphs()[i].getVisualOrderText(), pen,
                y - lettering.top(), color, false);
            pen += lettering.advances()[i] + tracking;
          }
        });
  }

  /** Title with a faint side glow under the main ink layer. */
  public static void title(
      GuiGraphics g,
      String text,
      float x,
      float y,
      float width,
      float height,
      float alpha,
      boolean centered) {
    if (alpha < 0.016F) return;
    if (SceneType.draw(
        g, text, SceneType.Face.TITLE, x, y, width, height * 0.70F, 0F,
        Palette.alpha(0xFFF4F1E8, alpha), centered)) {
      return;
    }
    // Two faint blue copies, 0.7 left and right and 0.5 down, are drawn before the ink, so the ink
    // covers their centre and only the edges read as glow.
    for (int side : new int[] {-1, 1}) {
      int color = Palette.alpha(0xFF168BFF, alpha * .12F);
      if (centered) {
        AstralSkin.centerTitle(g, text, x + side * .7F, y + .5F, width, height, color);
      } else {
        AstralSkin.title(g, text, x + side * .7F, y + .5F, width, height, color);
      }
    }
    int ink = Palette.alpha(0xFFF4F1E8, alpha);
    if (centered) AstralSkin.centerTitle(g, text, x, y, width, height, ink);
    else AstralSkin.title(g, text, x, y, width, height, ink);
  }
}
