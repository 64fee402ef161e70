/*
 * Static painting helpers for the inventory screens, each drawing one decorative element straight
 * into the given GuiGraphics, plus text helpers that keep labels within a pixel width by
 * ellipsizing or scaling. The round elements layer concentric filled discs from GuiShapes.sector,
 * outermost and darkest first, so each later disc paints over the earlier ones. Several shape
 * methods finish with Draw.endGeom; roundWellGeom does not, and roundWell shows the pairing a
 * caller must supply. Colours are ARGB ints, and the status block reads CodexData when it is given
 * and otherwise falls back to the player's own health.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.TextStyles;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Shared painted language for the inventory screen family: gradient veils, rim planes, silk wells,
 * etched rules, the tensura palette, and readable text helpers.
 */
public final class InvUiArt {
  /**
   * Only static members are used, so no instance is made.
   */
  private InvUiArt() {}

  // Full-screen vertical gradient veil in a dark navy tint.
  public static void veil(GuiGraphics g, int w, int h, float top, float bottom) {
    // top and bottom are opacity fractions applied to the same base colour at the upper and lower
    // screen edge.
    Draw.vGradient(
        g,
        0,
        0,
        w,
        h,
        Palette.withAlpha(0x050818, top),
        Palette.withAlpha(0x050818, bottom));
  }

  public static void veil(GuiGraphics g, int w, int h, InvUiStyle style, float top, float bottom) {
    // The astral map style raises the veil to at least 0.80 at the top and 0.91 at the bottom; for
    // example top 0.5 becomes 0.80 while 0.9 stays 0.9, and other styles pass their values through
    // unchanged.
    float artTop = style == InvUiStyle.ASTRAL_MAP ? Math.max(top, 0.80f) : top;
    float artBottom = style == InvUiStyle.ASTRAL_MAP ? Math.max(bottom, 0.91f) : bottom;
    veil(g, w, h, artTop, artBottom);
  }

  public static void panel(GuiGraphics g, float x, float y, float w, float h) {
    // Draws nothing unless component frames are enabled; the float bounds are rounded into an
    // integer Rect, so x 10.6 becomes 11.
    if (InventoryPresentation.componentFrames()) {
      InventoryWorkspaceSkin.panel(
          g,
          new Rect(
              Math.round(x), Math.round(y), Math.round(w), Math.round(h)),
          0.96f);
    }
  }

  // Sunken well: dark fill with an inner vertical gradient.
  public static void inset(GuiGraphics g, float x, float y, float w, float h) {
    Draw.fill(g, x, y, x + w, y + h, 0xFF03050E);
    Draw.vGradient(g, x + 1, y + 1, x + w - 1, y + h - 1, 0xFF060A1C, 0xFF0E1534);
  }

  public static void well(GuiGraphics g, int x, int y, boolean hover, boolean sel) {
    // The socket starts 2 pixels up and left of (x,y) and spans 20, so a 16-pixel slot at (x,y)
    // gets a 2-pixel margin on every side.
    InventoryChrome.socket(g, x - 2, y - 2, 20, hover, sel);
  }

  public static void roundWellGeom(
      GuiGraphics g, float cx, float cy, float r, boolean hover, boolean sel) {
    // Defaults to 24 segments per disc.
    roundWellGeom(g, cx, cy, r, 24, hover, sel);
  }

  public static void roundWellGeom(
      GuiGraphics g, float cx, float cy, float r, int seg, boolean hover, boolean sel) {
    // Four discs shrink inward: a dark rim 0.75 beyond r, the border at r (palest when selected,
    // teal on hover), a body inset a little further when active so the border reads thicker, and a
    // shadow disc nudged 0.35 down to suggest depth.
    GuiShapes.sector(g, cx, cy, r + 0.75f, 0, Math.PI * 2, seg, 0xFF05040C);
    GuiShapes.sector(g, cx, cy, r, 0, Math.PI * 2, seg, sel ? 0xFFD8F6FF : hover ? 0xFF1C6E8C : 0xFF31586E);
    GuiShapes.sector(g, cx, cy, r - (sel || hover ? 1.0f : 0.75f), 0, Math.PI * 2, seg,
        sel ? 0xFF16374B : 0xFF0D2638);
    GuiShapes.sector(g, cx, cy + 0.35f, r - 2f, 0, Math.PI * 2, seg, 0xFF061321);
    if (sel || hover) {
      // A short highlight arc from -0.35 to 0.50 radians straddles the rim only while hovered or
      // selected.
      GuiShapes.arc(g, cx, cy, r - 0.2f, r + 0.4f, -0.35, 0.50, 12, 0xFF63D8FF);
    }
  }

  public static void tile(GuiGraphics g, float x, float y, float s, boolean hover, boolean sel) {
    // Square of side s: gradient body, half-pixel outline, a faint top glint and 4-pixel corner
    // ticks at top-left and bottom-right, flushed with endGeom.
    Draw.vGradient(g, x, y, x + s, y + s, hover ? 0xFF17405A : 0xFF0B2335, 0xFF020A18);
    Draw.outline(g, x, y, s, s, 0.5f, (hover || sel) ? 0xFF63D8FF : Palette.alpha(0xFF31586E, 0.8f));
    GuiShapes.rect(g, x + 2, y + 0.5f, x + s - 2, y + 1.0f, Palette.alpha(0xFF8FF3FF, hover ? 0.65f : 0.22f));
    GuiShapes.rect(g, x, y, x + 4, y + 0.8f, hover ? 0xFFD8F6FF : 0xFF1C6E8C);
    GuiShapes.rect(g, x + s - 4, y + s - 0.8f, x + s, y + s, hover ? 0xFFD8F6FF : 0xFF1C6E8C);
    Draw.endGeom(g);
  }

  public static void ledge(GuiGraphics g, float x, float y, float w) {
    // Three stacked bands of 1.5, 1.5 and 2 pixels give a 5-pixel ledge below y.
    Draw.fill(g, x, y, x + w, y + 1.5f, 0xFF63D8FF);
    Draw.fill(g, x, y + 1.5f, x + w, y + 3.0f, 0xFF1C6E8C);
    Draw.fill(g, x, y + 3.0f, x + w, y + 5.0f, 0x55000000);
  }

  // Large item stamp at (cx,cy), scaled from the core's 16×16 coordinates.
  public static void bigItem(GuiGraphics g, ItemStack s, float cx, float cy, float scale) {
    g.pose().pushPose();
    // renderItem paints a 16x16 item, so the origin shifts back by 8*scale; with scale 2 and cx
    // 100 the item covers 84 to 116, and push/pop keeps the transform from leaking to later draws.
    g.pose().translate(cx - 8f * scale, cy - 8f * scale, 0);
    g.pose().scale(scale, scale, 1f);
    g.renderItem(s, 0, 0);
    g.pose().popPose();
  }

  // Framed panel with an optional header band and round corner studs.
  public static void window(GuiGraphics g, int x0, int y0, int x1, int y1, int headerH) {
    panel(g, x0, y0, x1 - x0, y1 - y0);
    if (headerH > 0) {
      // The header band sits one pixel inside the frame, with a divider line at headerH.
      Draw.fill(g, x0 + 1, y0 + 1, x1 - 1, y0 + headerH, 0xB3050818);
      Draw.hline(g, x0 + 1, y0 + headerH, x1 - x0 - 2, 0.5f, 0xFF1C6E8C);
    }
    // Studs are centred on the corners themselves, so each overhangs the frame by its 4-pixel
    // radius.
    for (int[] corner : new int[][] {{x0, y0}, {x1, y0}, {x0, y1}, {x1, y1}}) {
      GuiShapes.sector(g, corner[0], corner[1], 4, 0, Math.PI * 2, 16, 0xFF05040C);
      GuiShapes.sector(g, corner[0], corner[1], 3, 0, Math.PI * 2, 16, 0xFF63D8FF);
      GuiShapes.sector(g, corner[0], corner[1], 1.7f, 0, Math.PI * 2, 16, 0xFF3FB2FF);
    }
    Draw.endGeom(g);
  }

  // Round socket: bordered disc well with inner shadow.
  public static void roundWell(
      GuiGraphics g, float cx, float cy, float r, boolean hover, boolean sel) {
    roundWellGeom(g, cx, cy, r, hover, sel);
    // Call roundWellGeom directly to batch several wells before a single endGeom.
    Draw.endGeom(g);
  }

  // Circular node: halo on hover + border + body, for nav/focal slots.
  public static void node(GuiGraphics g, float cx, float cy, float r, boolean hover, boolean sel) {
    // The two translucent halo rings, out to r+5, appear only on hover.
    if (hover) {
      GuiShapes.sector(g, cx, cy, r + 5, 0, Math.PI * 2, 32, Palette.withAlpha(0xFF63D8FF, 0.22f));
      GuiShapes.sector(g, cx, cy, r + 3, 0, Math.PI * 2, 32, Palette.withAlpha(0xFF63D8FF, 0.30f));
    }
    GuiShapes.sector(g, cx, cy, r + 1, 0, Math.PI * 2, 32, 0xFF05040C);
    GuiShapes.sector(g, cx, cy, r, 0, Math.PI * 2, 32, (hover || sel) ? 0xFFD8F6FF : 0xFF1C6E8C);
    // Hover takes precedence over selection for both the body inset and its colour.
    GuiShapes.sector(
        g,
        cx,
        cy,
        r - (hover ? 1.5f : 1f),
        0,
        Math.PI * 2,
        32,
        hover ? 0xFF153E55 : sel ? 0xFF122F45 : 0xFF08182A);
    Draw.endGeom(g);
  }

  // Plaque: gradient body, border, and an underline strip on hover.
  public static void plaque(
      GuiGraphics g, int x, int y, int w, int h, boolean hover, boolean accent) {
    // Body colour precedence is hover, then accent, then plain; the high byte below 0xFF keeps the
    // plaque translucent.
    Draw.vGradient(
        g, x, y, x + w, y + h,
        hover ? 0xD0184052 : accent ? 0xB0143045 : 0xA0071524,
        0xB0030B16);
    Draw.outline(g, x, y, w, h, 0.5f, (hover || accent) ? 0xFF63D8FF : 0xFF1C6E8C);
    if (hover) Draw.hline(g, x + 2, y + h - 1, w - 4, 1f, 0xFF8FF3FF);
  }

  // Plaque with an optional leading icon + fitted text.
  public static void plaque(
      GuiGraphics g,
      Hit r,
      @Nullable Sprite icon,
      Component text,
      boolean hover,
      boolean accent) {
    plaque(g, r.x(), r.y(), r.w(), r.h(), hover, accent);
    int tx = r.x() + 5;
    // The icon is drawn only when the plaque is at least 22 wide; text then moves to x+21,
    // clearing the 16-pixel icon and its 3-pixel margin.
    if (icon != null && r.w() >= 22) {
      Draw.sprite(g, icon, r.x() + 3, r.y() + (r.h() - 16) / 2);
      tx = r.x() + 21;
    }
    // Text gets the remaining width less a 4-pixel right margin and is skipped at 12 or less; a
    // 30-wide plaque with an icon leaves 30-4-21 = 5, so only the icon shows.
    int tw = r.x() + r.w() - 4 - tx;
    if (tw > 12) {
      fitted(g, text, tx, r.y() + (r.h() - 8) / 2f, tw, hover ? 0xFFD8F6FF : accent ? 0xFFF4F1E8 : 0xFFA9B7CC, !hover);
    }
  }

  // Text that never overflows its box: ellipsizes if needed.
  public static void fitted(
      GuiGraphics g, Component text, float x, float y, int maxW, int col, boolean shadow) {
    // A null text or non-positive width draws nothing.
    if (maxW <= 0 || text == null) return;
    text = fit(text, maxW);
    TextStyles.readable(g, text, x, y, col);
  }

  public static void fittedCentered(
      GuiGraphics g, Component text, float cx, float y, int maxW, int col, boolean shadow) {
    if (maxW <= 0 || text == null) return;
    text = fit(text, maxW);
    // Centring measures the already fitted text, so an ellipsized label stays centred.
    TextStyles.readable(g, text, cx - (float) TextStyles.width(text) / 2f, y, col);
  }

  /**
   * Shrinks the text instead of cutting it: scale = min(1, maxW/width), so 200-pixel text in 100
   * pixels draws at 0.5, and Math.max(1, width) avoids dividing by zero on empty text.
   */
  public static void containedCentered(
      GuiGraphics g, Component text, float cx, float y, int maxW, int col) {
    if (maxW <= 0 || text == null) return;
    int width = TextStyles.width(text);
    float scale = Math.min(1.0f, (float) maxW / Math.max(1, width));
    g.pose().pushPose();
    try {
      // Translating to (cx,y) before scaling keeps the centre fixed while the text shrinks around
      // it; the finally block pops the pose even if drawing throws.
      g.pose().translate(cx, y, 0);
      g.pose().scale(scale, scale, 1f);
      TextStyles.readable(g, text, -width / 2f, 0, col);
    } finally {
      g.pose().popPose();
    }
  }

  private static Component fit(Component text, int maxW) {
    // The ellipsized result is one literal carrying only the root style, so per-part styling of a
    // compound component does not carry over.
    return TextStyles.width(text) <= maxW
        ? text
        : Component.literal(TextStyles.ellipsize(text.getString(), maxW)).withStyle(text.getStyle());
  }

  // Thin scroll-progress arc around a point: track + proportional thumb.
  public static void scrollArc(
      GuiGraphics g,
      float cx,
      float cy,
      float r,
      double a0,
      double a1,
      float offFrac,
      float vis) {
    // vis is the visible fraction of the content; at 1 or more everything fits and no arc is
    // drawn.
    if (vis >= 1f) return;
    double span = a1 - a0;
    // The thumb is never shorter than 4% of the span, and offFrac slides it across the free span;
    // for a0 0, a1 pi, vis 0.25 and offFrac 0.5 the thumb is pi/4 long and starts at 3pi/8.
    double thumb = span * Math.max(0.04f, vis);
    double ta0 = a0 + (span - thumb) * offFrac;
    GuiShapes.arc(g, cx, cy, r + 3.5f, r + 4.5f, a0, a1, 120, Palette.alpha(0xFF1C6E8C, 0.70f));
    // The thumb band (r+3 to r+5) is wider than the track (r+3.5 to r+4.5), so it overlaps both of
    // the track's edges.
    GuiShapes.arc(g, cx, cy, r + 3f, r + 5f, ta0, ta0 + thumb, 120, 0xFF63D8FF);
  }

  // Resource bar drawn through the vital-bar kit; the track colour is not used.
  public static void bar(
      GuiGraphics g, float x, float y, float w, float h, double frac, int track, int fill) {
    RefinedKit.vitalBar(g, x, y, w, h, frac, fill, 1f);
    RefinedKit.end(g);
  }

  // Chevron (dir 0=L 1=R 2=U other=D), as two line strokes.
  public static void chevron(GuiGraphics g, float cx, float cy, int dir, float s, int col) {
    // For left and right s is the half-height and the tip sits s/2 from the centre; up and down
    // swap the axes.
    switch (dir) {
      case 0 -> { // left
        Draw.line(g, cx + s / 2, cy - s, cx - s / 2, cy, 1.5f, col);
        Draw.line(g, cx - s / 2, cy, cx + s / 2, cy + s, 1.5f, col);
      }
      case 1 -> { // right
        Draw.line(g, cx - s / 2, cy - s, cx + s / 2, cy, 1.5f, col);
        Draw.line(g, cx + s / 2, cy, cx - s / 2, cy + s, 1.5f, col);
      }
      case 2 -> { // up
        Draw.line(g, cx - s, cy + s / 2, cx, cy - s / 2, 1.5f, col);
        Draw.line(g, cx, cy - s / 2, cx + s, cy + s / 2, 1.5f, col);
      }
      default -> { // down
        Draw.line(g, cx - s, cy - s / 2, cx, cy + s / 2, 1.5f, col);
        Draw.line(g, cx, cy + s / 2, cx + s, cy - s / 2, 1.5f, col);
      }
    }
  }

  // Search field plate with a magnifier glyph and a focus underline.
  public static void searchField(
      GuiGraphics g, int x, int y, int w, int h, boolean focused) {
    InventoryChrome.plate(g, new Rect(x, y, w, h), 1f, true);
    if (focused) Draw.hline(g, x + 4, y + h - 1, w - 8, 1f, 0xFF8FF3FF);
    // magnifier glyph
    float mx = x + 8, my = y + h / 2f - 0.5f;
    Draw.ring(g, mx, my, 2.2f, 3.2f, 0xFF63D8FF);
    Draw.line(g, mx + 2.2f, my + 2.2f, mx + 5f, my + 5f, 1.2f, 0xFF63D8FF);
  }

  // Status block: name heading, energy rows with bars, EP total.
  public static void vitals(
      GuiGraphics g, int x, int y, int w, @Nullable CodexData d, Player p) {
    // name
    TextStyles.heading(g, d != null ? d.name : p.getName(), x, y + 9, 0xFFF4F1E8, 12, true);
    // The race prefix appears only when the data reports a race, giving either "Lv 12" or the race
    // name, " · " and then "Lv 12".
    TextStyles.right(
        g,
        Component.literal(((d != null && d.hasRace) ? d.raceName.getString() + " · " : "")
            + "Lv " + p.experienceLevel),
        x + w, y + 2, Palette.muted(), true);
    Draw.hline(g, x, y + 14, w, 0.5f, Palette.alpha(0xFF1C6E8C, 0.60f));

    // Rows start 19 pixels down and sit 15 apart, with the EP line at +47.
    int by = y + 19;
    // Without codex data only the player's health row is drawn and the method returns, so the
    // magicule, aura and EP lines are absent.
    if (d == null) {
      energy(g, x, by, w, "tensura_gui.menu.status.health", p.getHealth(), p.getMaxHealth(), HP_0, HP_1);
      return;
    }
    energy(g, x, by, w, "tensura_gui.menu.status.health", d.cur(CodexData.Energy.HP), d.max(CodexData.Energy.HP), HP_0, HP_1);
    energy(g, x, by + 15, w, "tensura_gui.menu.status.magicule", d.cur(CodexData.Energy.MP), d.max(CodexData.Energy.MP), MP_0, MP_1);
    energy(g, x, by + 30, w, "tensura_gui.menu.status.aura", d.cur(CodexData.Energy.AP), d.max(CodexData.Energy.AP), AP_0, AP_1);
    TextStyles.draw(g, Component.translatable("tensura_gui.menu.status.ep"), x, by + 47, Palette.muted(), true);
    TextStyles.right(g, Component.literal(Fmt.shortNum(d.maxEP)), x + w, by + 47, 0xFFFB9D22, true);
  }

  private static void energy(
      GuiGraphics g,
      int x,
      int y,
      int w,
      String key,
      double cur,
      double max,
      int track,
      int fill) {
    TextStyles.draw(g, Component.translatable(key), x, y, Palette.muted(), true);
    TextStyles.right(g, Component.literal(Fmt.shortPair(cur, max)), x + w, y, 0xFFEFE6CF, true);
    // The fill fraction is cur/max, or 0 when max is zero or negative to avoid dividing by zero;
    // 30 of 120 gives 0.25.
    bar(g, x, y + 9, w, 3f, max > 0 ? cur / max : 0, track, fill);
  }

  // Orb: layered rings, inner core, highlight and centred value.
  public static void orb(GuiGraphics g, float cx, float cy, float r, int value) {
    // Rings run from two faint outer glows through a dark gap, a bright ring, a dark rim and a
    // deep blue body to a core raised by 0.18r and a 20% white highlight up and left.
    GuiShapes.sector(g, cx, cy, r + 9, 0, Math.PI * 2, 48, Palette.withAlpha(0xFF3FB2FF, 0.16f));
    GuiShapes.sector(g, cx, cy, r + 5, 0, Math.PI * 2, 48, Palette.withAlpha(0xFF3FB2FF, 0.22f));
    GuiShapes.sector(g, cx, cy, r + 3, 0, Math.PI * 2, 48, 0xFF05040C);
    GuiShapes.sector(g, cx, cy, r + 2, 0, Math.PI * 2, 48, 0xFF63D8FF);
    GuiShapes.sector(g, cx, cy, r - 1, 0, Math.PI * 2, 48, 0xFF05040C);
    GuiShapes.sector(g, cx, cy, r - 2, 0, Math.PI * 2, 48, 0xFF123A9C);
    GuiShapes.sector(g, cx, cy - r * .18f, r * .72f, 0, Math.PI * 2, 48, 0xFF2B6BE0);
    GuiShapes.sector(g, cx - r * .22f, cy - r * .38f, r * .34f, 0, Math.PI * 2, 32, Palette.withAlpha(0xFFFFFF, .20f));
    Draw.endGeom(g);
    TextStyles.headingCentered(g, Component.literal(Integer.toString(value)), cx, cy + 5, 0xFFFFFFFF, 14);
  }

  /**
   * One full turn in radians.
   */
  public static final double TAU = Math.PI * 2;
  public static final int VITALS_H = 76;
  /**
   * These pairs are the track and fill colours of the vitals rows.
   */
  public static final int HP_0 = 0xFF8E0E24;
  public static final int HP_1 = 0xFFFF5A6E;
  public static final int MP_0 = 0xFF0E3A8C;
  public static final int MP_1 = 0xFF6FC8FF;
  public static final int AP_0 = 0xFF195F66;
  public static final int AP_1 = 0xFF78E2D4;
  /**
   * SEAT and SEAT_RIM equal the shadow-disc and idle-border colours used in roundWellGeom.
   */
  public static final int SEAT = 0xFF061321;
  public static final int SEAT_RIM = 0xFF31586E;
  public static final int BAND = 0xFF0A1C2F;
}
