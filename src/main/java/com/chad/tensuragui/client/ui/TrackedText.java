package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * Letter-spaced text. Inside the inventory screens the outline renderer ({@link SceneType}) is
 * tried first; otherwise the text is drawn glyph by glyph through ordinary text rendering.
 */
public final class TrackedText {

  /** Left edge at {@code x}. */
  public static final int LEFT = -1;
  /** Centred on {@code x}. */
  public static final int CENTRE = 0;
  /** Right edge at {@code x}. */
  public static final int RIGHT = 1;

  private TrackedText() {
  }

  private static boolean inventory() {
    Minecraft mc = Minecraft.getInstance();
    if (mc == null) {
      return false;
    }
    Screen screen = mc.screen;
    return screen instanceof SurvivalUiScreen
        || screen instanceof CreativeUiScreen;
  }

  private static SceneType.Face outlineFace(UiFonts.Family family) {
    return switch (family) {
      case SERIF -> SceneType.Face.DISPLAY;
      case DISPLAY -> SceneType.Face.LABEL;
      case GARAMOND -> SceneType.Face.TITLE;
      case BASKERVILLE -> SceneType.Face.BODY;
      case SANS -> SceneType.Face.UI;
    };
  }

  private static float inventorySize(float size) {
    // Inventory text is never drawn below 8.5 px, so size 6 becomes 8.5.
    return Math.max(8.5F, size);
  }

  private static float inventoryTracking(float size, float tracking) {
    // Below 12 px tracking is capped at 1 px; larger sizes keep the requested tracking.
    return size < 12.0F ? Math.min(tracking, 1.0F) : tracking;
  }

  /** Width in pixels of {@code text} with per-glyph tracking, matching what {@link #draw} draws. */
  public static float width(String text, UiFonts.Family family, float size, float tracking) {
    if (text.isEmpty()) {
      return 0.0F;
    }
    // This guard must match the one in draw, or measured width and drawn width disagree and
    // centred or right-aligned text drifts.
    if (inventory() && UiFonts.choice() != UiFonts.Choice.PIXEL && TextStyles.smooth()) {
      tracking = inventoryTracking(size, tracking);
      size = inventorySize(size);
      // The outline renderer works at 70% of the nominal size; a negative advance means it could
      // not measure, so plain measurement follows.
      float outline = SceneType.advance(text, outlineFace(family), size * 0.70F, tracking);
      if (outline >= 0.0F) {
        return outline;
      }
    }
    Font font = TextStyles.font();
    if (!TextStyles.smooth()) {
      // Without smooth text the vanilla font is treated as 10 px nominal, so size 20 doubles it;
      // tracking adds only between glyphs, i.e. length minus one gaps.
      return font.width(text) * size / 10.0F + tracking * (text.length() - 1);
    }
    ResourceLocation id = family.nearest(size);
    float scale = size / nominal(id);
    return font.width(Component.literal(text).withStyle(Style.EMPTY.withFont(id)))
        * scale + tracking * (text.length() - 1);
  }

  /**
   * Draws {@code text} with {@code tracking} pixels between glyphs.
   *
   * @param x      the anchor; see {@code align}
   * @param y      centre of the text line
   * @param family the face to draw with
   * @param size   nominal text size in pixels
   * @param align  {@link #LEFT}, {@link #CENTRE} or {@link #RIGHT}
   */
  public static void draw(GuiGraphics gfx, String text, float x, float y,
      UiFonts.Family family, float size, float tracking, int argb, int align) {
    // Text with an alpha byte under 6 is treated as invisible and skipped, as is a non-positive
    // size; empty text draws nothing.
    if (text.isEmpty() || (argb >>> 24) < 6 || size <= 0.0F) {
      return;
    }
    if (inventory() && UiFonts.choice() != UiFonts.Choice.PIXEL && TextStyles.smooth()) {
      tracking = inventoryTracking(size, tracking);
      size = inventorySize(size);
      // Colour is adjusted only for the outline path; the fallback below keeps the adjusted value
      // too, since argb was reassigned.
      argb = Palette.readableText(argb);
      if (SceneType.tracked(gfx, text, outlineFace(family), x, y,
          size * 0.70F, tracking, argb, align)) {
        return;
      }
    }
    Font font = TextStyles.font();
    boolean outline = TextStyles.smooth();
    ResourceLocation id = outline ? family.nearest(size) : Style.DEFAULT_FONT;
    float scale = outline ? size / nominal(id) : size / 10.0F;
    // Width is measured with the already-adjusted size and tracking so the anchor offset matches
    // what is drawn.
    float left = align == LEFT ? x : x - width(text, family, size, tracking) * (align == CENTRE ? 0.5F : 1.0F);
    float[] band = outline ? TextStyles.capBand(font, id) : new float[] { 0.0F, 7.0F };
    // Shifts the glyphs so the middle of the cap band sits on y; the vanilla band 0..7 gives a
    // baseline of -3.5.
    float baseline = -(band[0] + band[1]) / 2.0F;

    Style style = outline ? Style.EMPTY.withFont(id) : Style.EMPTY;
    gfx.pose().pushPose();
    gfx.pose().translate(left, y, 0.0F);
    gfx.pose().scale(scale, scale, 1.0F);
    try {
      // Lambdas need effectively final copies because tracking and argb are reassigned above.
      final float finalTracking = tracking;
      final int finalArgb = argb;
      SmoothText.run(gfx, () -> {
        if (finalTracking == 0.0F) {
          gfx.drawString(font, Component.literal(text).withStyle(style).getVisualOrderText(),
              0.0F, baseline, finalArgb, false);
          return;
        }
        float advance = 0.0F;
        for (int i = 0; i < text.length(); i++) {
          Component glyph = Component.literal(String.valueOf(text.charAt(i))).withStyle(style);
          gfx.drawString(font, glyph.getVisualOrderText(), advance, baseline, finalArgb, false);
          // Tracking is in screen pixels but the pose is scaled, so it is divided by scale to stay
          // constant on screen.
          advance += font.width(glyph) + finalTracking / scale;
        }
      });
    } finally {
      gfx.pose().popPose();
    }
  }

  private static float nominal(ResourceLocation id) {
    String path = id.getPath();
    try {
      // The nominal size is the number after the last underscore in the font path, e.g. "serif_14"
      // gives 14, floored at 1; any unparsable suffix means 10.
      return Math.max(1, Integer.parseInt(path.substring(path.lastIndexOf('_') + 1)));
    } catch (NumberFormatException e) {
      return 10.0F;
    }
  }
}
