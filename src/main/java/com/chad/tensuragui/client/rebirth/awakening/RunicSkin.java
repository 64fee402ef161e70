package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.view.SkillTooltip;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.VectorMask;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * The awakening screen's visual language: vector-masked frames, runes and halos, corner
 * reticles, and labels fitted to the room they are given.
 */
public final class RunicSkin {
  // The HUD's inks.
  public static final int TEXT = 0xFFE9F6FF; // cool white, titles and legend
  public static final int DIM = 0xFF91AABF; // muted blue-grey, sublabels
  public static final int CYAN = 0xFF63D8FF; // signature, readouts
  public static final int BLUE = 0xFF168BFF;

  private RunicSkin() {
  }

  private record LabelKey(String text, int room, int size, UiFonts.Choice choice, int scale) {
  }

  private record Lettering(Component text, ResourceLocation face, int width, float top, float bottom) {
  }

  /**
   * Access-ordered map capped at 512 entries: each lookup moves its key to the young end, and
   * inserting the 513th entry evicts the least recently used label, so long sessions with changing
   * text cannot grow the cache without bound.
   */
  private static final Map<LabelKey, Lettering> LETTERS =
      new LinkedHashMap<>(128, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<LabelKey, Lettering> eldest) {
          return size() > 512;
        }
      };

  private static Lettering lettering(Component text, int room, int size) {
    // The key holds everything that changes the fitted result: the plain string, the room (at
    // least 1, so zero and negative room share one entry), the requested size, the font choice and
    // the mask scale. Switching fonts or GUI scale therefore misses the cache instead of reusing
    // stale widths.
    var key = new LabelKey(
        text.getString(), Math.max(1, room), size, UiFonts.choice(), MaskTextures.scale());
    return LETTERS.computeIfAbsent(key, request -> {
      var font = Minecraft.getInstance().font;
      int nominal = size;
      var face = face(nominal);
      var fitted = Component.literal(request.text()).withStyle(Style.EMPTY.withFont(face));
      // Step the nominal size down one pixel at a time until the label fits, but never below 8.
      // For example a 14px label in 60px of room that measures 72px retries at 13, 12 and so on,
      // stopping at the first size that fits or at 8.
      while (nominal > 8 && font.width(fitted) > request.room()) {
        nominal--;
        face = face(nominal);
        fitted = Component.literal(request.text()).withStyle(Style.EMPTY.withFont(face));
      }
      // Still too wide at the smallest size: cut the text by width and append an ellipsis. The
      // ellipsis width is reserved first, and the remaining room is floored at 0, so a room
      // narrower than the ellipsis leaves just the ellipsis.
      if (font.width(fitted) > request.room()) {
        var bodyFont = FontFaces.body(font, face);
        String ellipsis = "…";
        String clipped = bodyFont.plainSubstrByWidth(
                request.text(), Math.max(0, request.room() - bodyFont.width(ellipsis)))
            + ellipsis;
        fitted = Component.literal(clipped).withStyle(Style.EMPTY.withFont(face));
      }
      // Index 0 is the ink top and index 1 the ink bottom; callers subtract the top so that y
      // means the top of the visible ink, not the font's line box.
      var ink = TextStyles.inkBand(font, face, fitted.getString());
      // Keep the fitted Component alongside its width and vertical band so labels are
      // not re-fitted on every frame.
      return new Lettering(fitted, face, font.width(fitted), ink[0], ink[1]);
    });
  }

  public static Component tr(String key, Object... args) {
    return Component.translatable("tensura_gui.awakening." + key, args);
  }

  /**
   * The skill tooltip, placed beside the anchor rect while shift is held.
   */
  public static void skillTooltip(GuiGraphics g, RebirthSession s, SkillRef skill,
                                  Provenance tag, RaceFacts facts, Rect anchor) {
    // The tooltip appears only while shift is held; a null skill draws nothing.
    if (skill == null || !s.shiftDown()) {
      return;
    }
    // The tooltip body uses the Baskerville face unless the pixel font is chosen.
    TextStyles.pushFace(UiFonts.choice() == UiFonts.Choice.PIXEL
        ? null : UiFonts.Family.BASKERVILLE.nearest(11f));
    // The pushed face must be popped even if layout or drawing throws, or every later label would
    // keep the tooltip face.
    try {
      // Width is capped at 296 and leaves 8px of margin each side on narrow screens; on a screen
      // narrower than 16px this goes zero or negative.
      var laid = SkillTooltip.layout(s, skill, tag, facts, Math.min(296, s.width() - 16));
      int[] pos = SkillTooltip.placeBeside(
          anchor.x(), anchor.y(), anchor.w(), anchor.h(), laid, s.width(), s.height());
      SkillTooltip.draw(g, s, laid, pos[0], pos[1]);
    } finally {
      TextStyles.popFace();
    }
  }

  // ----------------------------------------------------------------------
  // Environment
  // ----------------------------------------------------------------------

  /** The rite's void: a dark vertical wash behind everything else. */
  public static void voidBackdrop(GuiGraphics g, int w, int h) {
    Draw.vGradient(g, 0f, 0f, w, h, 0xFF020714, 0xFF000206);
  }

  /**
   * An open corner reticle — four L marks, no enclosing rectangle. The primitive every readout in this language is built from.
   */
  public static void reticle(GuiGraphics g, float x0, float y0, float x1, float y1, int color) {
    float arm = 8;
    float t = 1.2f;
    Draw.line(g, x0, y0, x0 + arm, y0, t, color);
    Draw.line(g, x0, y0, x0, y0 + arm, t, color);
    Draw.line(g, x1 - arm, y0, x1, y0, t, color);
    Draw.line(g, x1, y0, x1, y0 + arm, t, color);
    Draw.line(g, x0, y1, x0 + arm, y1, t, color);
    Draw.line(g, x0, y1 - arm, x0, y1, t, color);
    Draw.line(g, x1 - arm, y1, x1, y1, t, color);
    Draw.line(g, x1, y1 - arm, x1, y1, t, color);
  }

  /**
   * Energy conduit: a vertical filament with a soft glow, a brighter core and bright end dots.
   */
  public static void hudConduit(GuiGraphics g, float x, float y0, float y1, int color) {
    int scale = MaskTextures.scale();
    // Conduits shorter than 12px are drawn at 12 so the end dots and glow still have room. The
    // mask adds 8px above and below for the glow, which is why it is drawn at y0 - 8 and x - 6,
    // half of the 12px width.
    int height = Math.max(12, Math.round(y1 - y0));
    int width = 12 * scale;
    int maskHeight = (height + 16) * scale;
    var mask =
        MaskTextures.get(
            "awakening/conduit/v3/" + width + "/" + maskHeight,
            width,
            maskHeight,
            () -> conduitMasks(width, maskHeight, scale));
    // Alpha comes from the colour's top byte, so 0x80xxxxxx draws both layers at about 50%.
    float alpha = (color >>> 24) / 255f;
    // The glow layer (0) is drawn before the core layer (1) so the brighter core sits on top.
    MaskTextures.draw(g, mask, 0, x - 6, y0 - 8, color, alpha);
    MaskTextures.draw(g, mask, 1, x - 6, y0 - 8, color, alpha);
  }

  /**
   * Vector source for the conduit: a glow layer and a core layer.
   */
  public static float[][] conduitMasks(int width, int height, int scale) {
    float x = width / 2f;
    // The filament stops 13 physical px short of each mask edge. Of that, 8 px is the padding
    // added in hudConduit and the rest leaves room for the glow and the 2.4-wide end dots.
    float top = 13f * scale;
    float bottom = height - 13f * scale;
    var path = new VectorMask.Path().moveTo(x, top).lineTo(x, bottom);
    var shell = new VectorMask(width, height);
    shell.glow(path, 1.6f * scale, 0.28f);
    var core = new VectorMask(width, height);
    core.stroke(path, 0.65f * scale, 0.50f);
    // Short, wide strokes mark both ends of the filament with a bright dot.
    core.stroke(new VectorMask.Path().moveTo(x, top).lineTo(x + 0.01f, top), 2.4f * scale, 1.0f);
    core.stroke(
        new VectorMask.Path().moveTo(x, bottom).lineTo(x + 0.01f, bottom), 2.4f * scale, 1.0f);
    return new float[][] {shell.alpha(), core.alpha()};
  }

  /**
   * A smooth ring between the inner and outer radius around (cx, cy).
   */
  public static void halo(GuiGraphics g, float cx, float cy, float inner, float outer, int color) {
    // Near-transparent colours (alpha below 4/255) and non-positive radii draw nothing.
    if (outer <= 0 || color >>> 24 < 0x04) {
      return;
    }
    int scale = MaskTextures.scale();
    // Very large halos are drawn as a ring of line segments instead of an oversized mask.
    if (outer * scale > 512f) {
      float radius = (inner + outer) / 2f;
      float width = outer - inner;
      int arcSegments =
          Math.min(2048, Math.max(64, (int) Math.ceil(Math.TAU * radius * scale / 6.0)));
      // Start at angle 0; the last step reaches angle TAU, so the loop closes the ring exactly.
      float px = cx + radius;
      float py = cy;
      for (int index = 1; index <= arcSegments; index++) {
        double angle = Math.TAU * index / arcSegments;
        float qx = cx + (float) Math.cos(angle) * radius;
        float qy = cy + (float) Math.sin(angle) * radius;
        Draw.smoothLineGeom(g, px, py, qx, qy, width, color);
        px = qx;
        py = qy;
      }
      // Flushes the geometry batched by the smoothLineGeom calls.
      Draw.endGeom(g);
      return;
    }
    int radius = Math.max(1, Math.round(outer * scale));
    int bandWidth = Math.max(1, Math.round((outer - inner) * scale));
    // The mask is the outer diameter plus 3px of padding each side, so the anti-aliased edge is
    // not clipped.
    int size = radius * 2 + 6;
    var mask =
        MaskTextures.get(
            "awakening/halo/" + radius + "/" + bandWidth,
            size,
            size,
            () -> {
              float[] alpha = new float[size * size];
              float center = size / 2f;
              // The band is centred midway between the radii. Alpha is 1 within half the band
              // width of that circle and falls off linearly over about one pixel, using pixel
              // centres (+.5) for the distance.
              float centreRadius = radius - bandWidth / 2f;
              for (int py = 0; py < size; py++) {
                for (int pxx = 0; pxx < size; pxx++) {
                  float distance = (float) Math.hypot(pxx + .5f - center, py + .5f - center);
                  alpha[py * size + pxx] =
                      Math.max(
                          0f,
                          Math.min(1f, bandWidth / 2f + .5f - Math.abs(distance - centreRadius)));
                }
              }
              return new float[][] {alpha};
            });
    // The mask is in physical pixels, so dividing its size by the scale gives GUI units. For
    // example size 106 at scale 2 is offset by 26.5 units from the centre.
    MaskTextures.draw(
        g,
        mask,
        0,
        cx - size / (2f * scale),
        cy - size / (2f * scale),
        color,
        (color >>> 24) / 255f);
  }

  // ----------------------------------------------------------------------
  // The HUD's own primitives
  // ----------------------------------------------------------------------

  /**
   * A top-rail tab: filled and underlined in cyan when active, a faint wash and underline on hover.
   */
  public static void hudTab(GuiGraphics g, Rect r, Component label, boolean active, boolean hover) {
    if (active) {
      Draw.fill(g, r.x(), r.y(), r.right(), r.bottom(), 0x33006090);
      Draw.hline(g, r.x() + 2, r.bottom() - 1, r.w() - 4, 1.5f, CYAN);
      centred(g, label, r.x() + r.w() / 2, r.y() + 5, r.w() - 10, 11, TEXT);
    } else {
      if (hover) {
        Draw.fill(g, r.x(), r.y(), r.right(), r.bottom(), 0x18004060);
        Draw.hline(g, r.x() + 4, r.bottom() - 1, r.w() - 8, 1.0f, 0x8832627D);
      }
      centred(g, label, r.x() + r.w() / 2, r.y() + 5, r.w() - 10, 11, hover ? TEXT : DIM);
    }
  }

  /**
   * Plate: a chamfered dark panel with a rim stroke and a glow that brightens when highlighted.
   */
  public static void frame(GuiGraphics g, Rect r, boolean hot, boolean feat) {
    frame(g, r, hot, feat, 1f);
  }

  public static void frame(GuiGraphics g, Rect r, boolean hot, boolean feat, float presence) {
    if (r.isEmpty()) {
      return;
    }
    int scale = MaskTextures.scale();
    // Mask dimensions include a 7 GUI-px outset on every side for the glow, matching the r.x() - 7
    // draw offsets, and never drop below 2 physical px.
    int width = Math.max(2, (r.w() + 14) * scale);
    int height = Math.max(2, (r.h() + 14) * scale);
    int outset = 7 * scale;
    var mask =
        MaskTextures.get(
            "awakening-frame-v3-" + width + "-" + height,
            width,
            height,
            () -> {
              // An octagonal plate with about 10px chamfered corners, inset half a physical pixel
              // so the stroke is not clipped at the outset edge. The top-left corner starts at 9
              // rather than 10.
              var plate =
                  new VectorMask.Path()
                      .moveTo(outset + 9 * scale, outset + 0.5f * scale)
                      .lineTo(width - outset - 10 * scale, outset + 0.5f * scale)
                      .lineTo(width - outset - 0.5f * scale, outset + 10 * scale)
                      .lineTo(width - outset - 0.5f * scale, height - outset - 10 * scale)
                      .lineTo(width - outset - 10 * scale, height - outset - 0.5f * scale)
                      .lineTo(outset + 10 * scale, height - outset - 0.5f * scale)
                      .lineTo(outset + 0.5f * scale, height - outset - 10 * scale)
                      .lineTo(outset + 0.5f * scale, outset + 10 * scale)
                      .close();
              var panel = new VectorMask(width, height);
              panel.fill(plate, 0.96f);
              var border = new VectorMask(width, height);
              border.stroke(plate, Math.max(1.0f, 0.65f * scale), 0.85f);
              var glow = new VectorMask(width, height);
              glow.glow(plate, 2 * scale, 0.30f);
              return new float[][] {panel.alpha(), glow.alpha(), border.alpha()};
            });
    // Layer order is panel, then glow, then border, so the rim draws over both. The panel and the
    // unhighlighted border use colours with zero alpha bytes; their opacity comes only from the
    // alpha argument, which is scaled by presence.
    MaskTextures.draw(g, mask, 0, r.x() - 7, r.y() - 7, 0x00050D1D, presence * (hot ? 0.94f : 0.88f));
    MaskTextures.draw(
        g, mask, 1, r.x() - 7, r.y() - 7, 0xFF63D8FF, presence * (hot ? 0.60f : (feat ? 0.35f : 0.05f)));
    MaskTextures.draw(
        g,
        mask,
        2,
        r.x() - 7,
        r.y() - 7,
        hot ? 0xFF63D8FF : 0x0032627D,
        presence * (feat ? 0.80f : 0.48f));
    // A cyan spine along the left edge marks the highlighted plate.
    if (hot) {
      // The spine skips 10px at each end to stay clear of the chamfers, and is at least 1px long
      // on short plates.
      Draw.vline(g, r.x() + 2, r.y() + 10, Math.max(1, r.h() - 20), 1.5f,
          Palette.alpha(0xFF63D8FF, presence));
    }
  }

  /** Draws a label fitted to {@code room}, with its ink top at {@code y}. */
  public static void text(GuiGraphics g, Component text, int x, int y, int room, int size, int color) {
    // Non-positive room, or alpha under 4/255, draws nothing and leaves the label cache untouched.
    if (room <= 0 || color >>> 24 < 0x04) {
      return;
    }
    var label = lettering(text, room, size);
    TextStyles.readable(g, label.text(), x, y - label.top(), color);
  }

  /** Draws a label fitted to {@code room}, centred on {@code centerX}. */
  public static void centred(GuiGraphics g, Component text, int centerX, int y, int room, int size, int color) {
    if (room <= 0) {
      return;
    }
    // Measure and draw the same fitted Component.
    var label = lettering(text, room, size);
    // Centring uses the cached width of the same fitted Component that is drawn. Measuring the
    // unfitted text instead would misplace shrunk or ellipsised labels.
    TextStyles.readable(g, label.text(), centerX - label.width() / 2f, y - label.top(), color);
  }

  /**
   * Draws the first {@code progress} of the text, placed and scaled as the whole line would be,
   * so the prefix does not shift while it grows.
   */
  public static void spoken(GuiGraphics g, Component text, int centerX, int y, int room, int size,
      int color, float progress) {
    if (color >>> 24 < 0x04) {
      return;
    }
    String whole = text.getString();
    // Progress is counted in code points, not chars, so a surrogate pair is never split
    // mid-reveal.
    int total = whole.codePointCount(0, whole.length());
    // Progress outside 0..1 is clamped. For example 11 code points at progress 0.5 reveals
    // floor(5.5) = 5.
    int shown = Math.clamp((int) Math.floor(total * progress), 0, total);
    if (shown == 0) {
      return;
    }
    // Position and scale both come from the whole line's width, capped at room. The growing prefix
    // therefore starts at the same left edge and size throughout the reveal.
    int width = Math.min(
        room,
        Minecraft.getInstance()
            .font
            .width(text.copy().withStyle(Style.EMPTY.withFont(face(size)))));
    String prefix = whole.substring(0, whole.offsetByCodePoints(0, shown));
    var font = Minecraft.getInstance().font;
    var face = face(size);
    // The shrink factor is never above 1, and its divisor is at least 1 so empty text cannot
    // divide by zero.
    float sx = Math.min(1f,
        (float) room / Math.max(1, font.width(text.copy().withStyle(Style.EMPTY.withFont(face)))));
    float centerY = TextStyles.centerY(face, 0, size * 0.8f);
    g.pose().pushPose();
    try {
      g.pose().translate(centerX - width / 2f, y, 0);
      g.pose().scale(sx, sx, 1);
      g.drawString(font, Component.literal(prefix)
          .withStyle(Style.EMPTY.withFont(face))
          .getVisualOrderText(), 0f, centerY, color, false);
    } finally {
      g.pose().popPose();
    }
  }

  /** A horizontal hair-rule. */
  public static void rule(GuiGraphics g, int x, int y, int w) {
    rule(g, x, y, w, 1f);
  }

  public static void rule(GuiGraphics g, int x, int y, int w, float presence) {
    // Presence this close to zero is skipped as invisible.
    if (presence < 0.003f) {
      return;
    }
    // A hairline with a cyan dot anchoring its middle.
    Draw.hline(g, x, y, w, 0.6f, Palette.alpha(0x804C92AF, presence));
    Draw.disc(g, x + w / 2f, y, 1.7f, Palette.alpha(0xFF63D8FF, presence));
  }

  /** Draws one of twelve vector runes, rotated by {@code spin} degrees about its centre. */
  public static void glyph(GuiGraphics g, int index, float x, float y, int size, float brightness, float spin) {
    int scale = MaskTextures.scale();
    int physical = size * scale;
    // floorMod keeps negative indices in 0..11, so index -1 draws variant 11. Variants 0-3 are
    // branched staves, 4-7 diamonds and 8-11 chevron pairs. Within each group, even variants and
    // the upper half add extra strokes.
    int variant = Math.floorMod(index, 12);
    var mask =
        MaskTextures.get(
            "awakening-rune-v2-" + variant + "-" + physical,
            physical,
            physical,
            () -> {
              var stroke = new VectorMask(physical, physical);
              var glow = new VectorMask(physical, physical);
              var path =
                  new VectorMask.Path()
                      .moveTo(physical * .50f, physical * .12f)
                      .lineTo(physical * .50f, physical * .88f);
              if (variant < 4) {
                path.moveTo(physical * .50f, physical * .15f)
                    .lineTo(physical * .80f, physical * .36f)
                    .lineTo(physical * .50f, physical * .52f);
                if (variant % 2 == 0) {
                  path.moveTo(physical * .50f, physical * .52f).lineTo(physical * .22f, physical * .32f);
                }
                if (variant > 1) {
                  path.moveTo(physical * .50f, physical * .66f)
                      .lineTo(physical * .80f, physical * .86f);
                }
              } else if (variant < 8) {
                path.moveTo(physical * .50f, physical * .18f)
                    .lineTo(physical * .78f, physical * .45f)
                    .lineTo(physical * .50f, physical * .72f)
                    .lineTo(physical * .22f, physical * .45f)
                    .close();
                if (variant % 2 == 0) {
                  path.moveTo(physical * .23f, physical * .69f).lineTo(physical * .77f, physical * .69f);
                }
                if (variant > 5) {
                  path.moveTo(physical * .24f, physical * .20f)
                      .lineTo(physical * .77f, physical * .80f);
                }
              } else {
                path.moveTo(physical * .20f, physical * .33f)
                    .lineTo(physical * .50f, physical * .55f)
                    .lineTo(physical * .80f, physical * .33f);
                path.moveTo(physical * .20f, physical * .68f)
                    .lineTo(physical * .50f, physical * .46f)
                    .lineTo(physical * .80f, physical * .68f);
                if (variant % 2 == 0) {
                  path.moveTo(physical * .20f, physical * .15f)
                      .lineTo(physical * .20f, physical * .85f);
                }
                if (variant > 9) {
                  path.moveTo(physical * .80f, physical * .15f)
                      .lineTo(physical * .80f, physical * .85f);
                }
              }
              // The stroke is at least 0.8 physical px wide so runes stay visible at scale 1.
              stroke.stroke(path, Math.max(0.8f, 0.7f * scale), 1.0f);
              glow.glow(path, 1.5f * scale, 0.45f);
              return new float[][] {glow.alpha(), stroke.alpha()};
            });
    g.pose().pushPose();
    try {
      // Translating to the rune's centre before rotating makes the spin pivot on its middle rather
      // than its corner.
      g.pose().translate(x + size / 2f, y + size / 2f, 0);
      g.pose().mulPose(Axis.ZP.rotationDegrees(spin));
      MaskTextures.draw(g, mask, 0, -size / 2f, -size / 2f, 0xFF63D8FF, brightness * .70f);
      // The core layer's colour has a zero alpha byte, so its opacity comes only from brightness;
      // the glow is drawn first at 70% of that.
      MaskTextures.draw(g, mask, 1, -size / 2f, -size / 2f, 0x00DDFBFF, brightness);
    } finally {
      g.pose().popPose();
    }
  }

  /**
   * The question's answer-button: a corner reticle over a whisper of fill, cyan when charged and hovered.
   */
  public static void button(GuiGraphics g, Rect r, Component label, boolean charged, boolean hover) {
    button(g, r, label, charged, hover, 1f);
  }

  public static void button(GuiGraphics g, Rect r, Component label, boolean charged, boolean hover,
                            float content) {
    // Content at or below 0.02 is treated as faded out and draws nothing.
    if (r.isEmpty() || content <= 0.02f) {
      return;
    }
    int reticle = charged ? (hover ? 0xFF63D8FF : 0x8832627D) : 0x33304858;
    int fill = hover ? 0x33004060 : 0x18020610;
    Draw.fill(g, r.x(), r.y(), r.right(), r.bottom(), Palette.alpha(fill, content));
    reticle(g, r.x(), r.y(), r.right(), r.bottom(), Palette.alpha(reticle, content));
    centred(
        g,
        label,
        r.x() + r.w() / 2,
        r.y() + 5,
        r.w() - 18,
        12,
        Palette.alpha(charged ? (hover ? 0xFFFFFFFF : TEXT) : DIM, content));
  }

  /**
   * Wrapped prose, left-aligned at ({@code topLeftX}, {@code topY}), at most {@code maxLines} lines.
   *
   * @return the height consumed, so callers can stack content beneath.
   */
  public static int multiline(GuiGraphics g, Component text, int topLeftX, int topY, int wrapWidth,
                              int size, int color, int maxLines) {
    // A null text, or alpha under 4/255, draws nothing and reports zero height, so stacked callers
    // add no gap.
    if (color >>> 24 < 0x04 || text == null) {
      return 0;
    }
    var font = Minecraft.getInstance().font;
    var face = face(size);
    var styled = Component.literal(text.getString()).withStyle(Style.EMPTY.withFont(face));
    var lines = font.split(styled, wrapWidth);
    // Lines beyond maxLines are dropped without an ellipsis. Each line advances size + 2, so 3
    // lines at size 10 return 36.
    int shown = Math.min(maxLines, lines.size());
    int step = size + 2;
    for (int i = 0; i < shown; i++) {
      float left = Ui.snap(topLeftX);
      float ink = Ui.snap(topY + i * step - TextStyles.capBand(font, face)[0]);
      // A dark shadow copy is drawn one device pixel down and right first, then the text over it,
      // with both snapped to the pixel grid.
      g.drawString(font, lines.get(i), Ui.snap(topLeftX + Ui.px()), ink + Ui.px(),
          Palette.alpha(0xFF020A18, (color >>> 24) / 255f), false);
      g.drawString(font, lines.get(i), left, ink, Palette.readableText(color), false);
    }
    return shown * step;
  }

  /**
   * Wrapped prose, split once and kept for repeated drawing.
   */
  public record Paragraph(List<FormattedCharSequence> lines, ResourceLocation face, int lineHeight) {
    public int height() {
      return lines.size() * lineHeight;
    }

    public void draw(GuiGraphics g, int left, int top, int color) {
      if (color >>> 24 < 0x04) {
        return;
      }
      var font = Minecraft.getInstance().font;
      float[] ink = TextStyles.capBand(font, face);
      for (int i = 0; i < lines.size(); i++) {
        float lineLeft = Ui.snap(left);
        float lineTop = Ui.snap(top + i * lineHeight - ink[0]);
        g.drawString(font, lines.get(i), Ui.snap(left + Ui.px()), lineTop + Ui.px(),
            Palette.alpha(0xFF020A18, (color >>> 24) / 255f), false);
        g.drawString(font, lines.get(i), lineLeft, lineTop, Palette.readableText(color), false);
      }
    }
  }

  /** Wraps text once at {@code wrapWidth} in the face for {@code size}. */
  public static Paragraph paragraph(Component text, int wrapWidth, int size) {
    var face = face(size);
    var styled = Component.literal(text.getString()).withStyle(Style.EMPTY.withFont(face));
    // The lines are copied into an immutable list so the Paragraph can be redrawn without
    // splitting again. The line height matches multiline's size + 2.
    return new Paragraph(List.copyOf(Minecraft.getInstance().font.split(styled, wrapWidth)), face, size + 2);
  }

  /** An action button: a filled box with a corner reticle and seams along top and bottom. */
  public static void action(GuiGraphics g, Rect r, Component label, boolean charged, boolean hover) {
    if (r.isEmpty()) {
      return;
    }
    int fill = charged ? (hover ? 0x66005588 : 0x44003355) : 0x22020610;
    int seam = charged ? (hover ? 0xFF63D8FF : 0xCC2585B5) : 0x44304858;
    Draw.fill(g, r.x(), r.y(), r.right(), r.bottom(), fill);
    reticle(g, r.x(), r.y(), r.right(), r.bottom(), seam);
    Draw.hline(g, r.x() + 6, r.y(), r.w() - 12, 1f, seam);
    Draw.hline(g, r.x() + 6, r.bottom() - 1, r.w() - 12, 1f, seam);
    if (charged && hover) {
      Glow.CYAN.draw(g, r.x() + r.w() / 2f, r.y() + r.h() / 2f, r.w(), 0.35f);
    }
    centred(g, label, r.x() + r.w() / 2, r.y() + 5, r.w() - 18, 12,
        charged ? (hover ? 0xFFFFFFFF : TEXT) : DIM);
  }

  /**
   * The quiet button: a soft caption, with a cyan reticle when charged.
   */
  public static void quietButton(GuiGraphics g, Rect r, Component label, boolean charged) {
    if (charged) {
      reticle(g, r.x(), r.y(), r.right(), r.bottom(), 0xFF63D8FF);
    }
    centred(g, label, r.x() + r.w() / 2, r.y() + 5, r.w() - 18, 11,
        charged ? TEXT : 0xFFA9B7CC);
  }

  /** A list row: cyan spine and band when selected, a fainter band and spine on hover, a hairline otherwise. */
  public static void row(GuiGraphics g, Rect r, boolean selected, boolean hover) {
    if (selected) {
      Draw.hGradient(g, r.x(), r.y(), r.right(), r.bottom(), 0x55005888, 0x05001830);
      Draw.vline(g, r.x(), r.y(), r.h(), 2f, CYAN);
      Draw.hline(g, r.x(), r.bottom() - 1, r.w(), 1f, 0x660098CC);
    } else if (hover) {
      Draw.hGradient(g, r.x(), r.y(), r.right(), r.bottom(), 0x25003355, 0);
      Draw.vline(g, r.x(), r.y(), r.h(), 1f, 0x8832627D);
      Draw.hline(g, r.x() + 4, r.bottom() - 1, r.w() - 8, 0.8f, 0x443F6076);
    } else {
      Draw.hline(g, r.x() + 4, r.bottom() - 1, r.w() - 8, 0.5f, 0x223F6076);
    }
  }

  // ----------------------------------------------------------------------
  // Display face
  // ----------------------------------------------------------------------

  /**
   * The display face's pixel width at a given size, for callers that need to budget text before drawing it.
   */
  public static float displayWidth(String text, float size) {
    return Minecraft.getInstance().font
        .width(Component.literal(text).withStyle(Style.EMPTY.withFont(displayFace(size))));
  }

  /** Vertical ink band of the display face, for centering its glyphs on a target height. */
  public static float displayHeight(float size) {
    float[] band = TextStyles.capBand(Minecraft.getInstance().font, displayFace(size));
    return band[1] - band[0];
  }

  /**
   * Draws one line of display-face text centred on ({@code cx}, {@code cy}). Text wider than
   * {@code maxWidth} first tries a smaller face, then scales down uniformly to fit.
   *
   * @param cx centering point in unscaled px (caller's unscaled frame)
   * @param cy vertical center of the face's cap band
   */
  public static void display(GuiGraphics g, String text, float cx, float cy, float maxWidth,
                             float size, int color) {
    if (color >>> 24 < 0x04 || size < 1.5f || text == null || text.isEmpty()) {
      return;
    }
    var font = Minecraft.getInstance().font;
    // Prefer a smaller face before scaling the drawn text.
    ResourceLocation face = displayFace(size);
    Component label = Component.literal(text).withStyle(Style.EMPTY.withFont(face));
    float natural = font.width(label);
    // First try the face nearest the size that would fit, e.g. size 30 with 200 of room and a
    // 300px width asks for the face at 20. Scaling is applied only if that face is unchanged or
    // still too wide.
    if (natural > maxWidth && maxWidth > 0) {
      ResourceLocation fitFace = displayFace(size * (maxWidth / natural));
      if (!fitFace.equals(face)) {
        face = fitFace;
        label = Component.literal(text).withStyle(Style.EMPTY.withFont(face));
        natural = font.width(label);
      }
    }
    float[] band = TextStyles.capBand(font, face);
    float midY = (band[0] + band[1]) / 2f;
    // A non-positive maxWidth disables fitting, so the text is drawn at its natural width.
    if (natural > maxWidth && maxWidth > 0) {
      float sx = maxWidth / natural;
      g.pose().pushPose();
      try {
        g.pose().translate(cx, cy, 0);
        g.pose().scale(sx, sx, 1);
        TextStyles.readable(g, label, -natural / 2f, -midY, color);
      } finally {
        g.pose().popPose();
      }
    } else {
      TextStyles.readable(g, label, cx - natural / 2f, cy - midY, color);
    }
  }

  /**
   * Pixel mode uses the game's bitmap face.
   */
  private static ResourceLocation displayFace(float size) {
    return UiFonts.choice() == UiFonts.Choice.PIXEL
        ? Style.DEFAULT_FONT
        : UiFonts.Family.DISPLAY.nearest(size / 0.7f);
  }

  /**
   * A title in the 44px Garamond face, scaled uniformly to fit {@code maxW} by {@code maxH},
   * centred horizontally on {@code cx} with its ink top at {@code cy}.
   */
  public static void title(GuiGraphics g, Component text, float cx, float cy, float maxW, float maxH, int color) {
    if (color >>> 24 < 0x04) {
      return;
    }
    boolean pixel = UiFonts.choice() == UiFonts.Choice.PIXEL;
    var face = pixel
        ? Style.DEFAULT_FONT // the default bitmap face (the game font)
        : UiFonts.Family.GARAMOND.nearest(44f);
    var font = Minecraft.getInstance().font;
    Component styled = text.copy().withStyle(s -> s.withFont(face));
    float natural = font.width(styled);
    // One uniform factor for both axes, set by whichever bound runs out first.
    float fitted = Math.min(maxH / (pixel ? 10f : 44f), maxW / Math.max(1f, natural));
    float[] band = TextStyles.inkBand(font, face, styled.getString());
    g.pose().pushPose();
    try {
      g.pose().translate(cx, cy, 0);
      g.pose().scale(fitted, fitted, 1);
      TextStyles.readable(g, styled, -natural / 2f, -band[0], color);
    } finally {
      g.pose().popPose();
    }
  }

  /** Engrave display-face text from the left edge; wide source text scales as a unit only when required. */
  public static void displayText(GuiGraphics g, Component text, float left, float cy, float maxW, float size, int color) {
    if (color >>> 24 < 0x04) {
      return;
    }
    var font = Minecraft.getInstance().font;
    ResourceLocation face = displayFace(size);
    Component styled = text.copy().withStyle(s -> s.withFont(face));
    float natural = font.width(styled);
    // Scales only down, never up; a non-positive maxW with any width makes the scale zero or
    // negative.
    float scale = natural > maxW ? maxW / natural : 1f;
    float[] band = TextStyles.capBand(font, face);
    g.pose().pushPose();
    try {
      g.pose().translate(left, cy, 0);
      g.pose().scale(scale, scale, 1);
      TextStyles.readable(g, styled, 0, -band[0], color);
    } finally {
      g.pose().popPose();
    }
  }

  /**
   * The face for a label size: the display face from 20px up, Baskerville below, and the game's
   * bitmap face in pixel mode.
   *
   * @param size pixel height; the chosen face is the nearest available size
   */
  private static ResourceLocation face(int size) {
    if (UiFonts.choice() == UiFonts.Choice.PIXEL) {
      return Style.DEFAULT_FONT;
    }
    // The switch happens at exactly 20px: 19 uses Baskerville and 20 the display face.
    return size >= 20 ? UiFonts.Family.DISPLAY.nearest(size) : UiFonts.Family.BASKERVILLE.nearest(size);
  }
}
