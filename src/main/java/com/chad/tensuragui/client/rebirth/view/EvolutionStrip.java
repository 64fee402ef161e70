/*
 * Draws a strip of cards for the selected race's evolution path, from the current form toward the
 * focused final form, with hover highlights. The static part is recorded into a display list and a
 * set of card rectangles. These are rebuilt only when the session revision changes or new rects
 * are set. render replays them every frame with a fade-in after each selection, and draws the
 * hover glow separately so it follows the mouse without a rebuild.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.layout.WideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.HoverFx;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.AstralSkin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

final class EvolutionStrip {
  private final RebirthSession session;
  private WideRects rects;
  /**
   * Integer.MIN_VALUE forces a build on the next render.
   */
  private int revision = Integer.MIN_VALUE;
  private DisplayList list = new DisplayList();
  /**
   * Card rectangles as x, y, w, h relative to the strip area, used for hover tests.
   */
  private final List<float[]> cards = new ArrayList<>();

  EvolutionStrip(RebirthSession session) {
    this.session = session;
  }

  void setRects(WideRects rects) {
    this.rects = rects;
    // Resetting the revision makes the next render rebuild with the new layout.
    this.revision = Integer.MIN_VALUE;
  }

  private void build() {
    this.revision = session.state().rev;
    cards.clear();
    Rect area = rects.evolution();
    DisplayList list = new DisplayList();
    list.frame(0, 0, area.w(), area.h(), false, true);
    list.sprite(Sprites.Menu.FLEURON, 13, 7, 13, 13, 0xFFFFDF76);
    list.heading(
        36, 8, RebirthText.str("evo").toUpperCase(Locale.ROOT) + " PATH", 14, 0xFFFFDF76, 0.30f);
    list.fill(12, 25, area.w() - 24, 0.5f, 0xFF24617D);

    RaceFacts sel = session.selected();
    // Without a selection or a graph, only a "none" message is shown.
    RaceGraph graph = sel == null ? null : session.defaultGraphOf(sel);
    if (graph == null) {
      list.text(18, 39, RebirthText.tr("paths.random.none"), 0xFF9CA4CB, false);
      this.list = list;
      return;
    }
    // Stages are the root plus the target of each road edge whose node exists in the graph.
    List<GEdge> road = Roads.roadTo(graph, session.focusedFinal(sel));
    List<GNode> stages = new ArrayList<>();
    stages.add(graph.rootNode());
    if (road != null) {
      for (GEdge edge : road) {
        if (graph.node(edge.v) != null) {
          stages.add(graph.node(edge.v));
        }
      }
    }
    // Up to four cards share the width left after 28 px of margins and 23 px gaps: width 400 with
    // four cards gives (400 - 28 - 69) / 4 = 75 px each, at x 14, 112, 210 and 308.
    int tiles = Math.min(4, stages.size());
    int gap = 23;
    int cw = (area.w() - 28 - gap * (tiles - 1)) / Math.max(1, tiles);
    int ch = 31;
    int portrait = 36;
    int cardH = area.h() - 40;
    int portraitSize = Math.min(portrait, cardH - 5);

    // Title and subtitle are centred as one block on the portrait's middle. slack between them is
    // the spare card height clamped to 4..7, and lineH is the block's ink top. Subtracting each
    // band's first value turns an ink top into a draw position.
    float[] titleBand = TextStyles.capBand(TextStyles.font(), Style.DEFAULT_FONT);
    float[] subBand = TextStyles.capBand(TextStyles.font(), RebirthFonts.sansId(10));
    float titleInk = titleBand[1] - titleBand[0];
    float subInk = subBand[1] - subBand[0];
    float slack = Math.max(4f, Math.min(7f, cardH - 8 - titleInk - subInk));
    float lineH = ch + 3 + portraitSize / 2f - (titleInk + slack + subInk) / 2f;
    float ty = lineH - titleBand[0];
    float sy = lineH + titleInk + slack - subBand[0];

    for (int i = 0; i < tiles; i++) {
      // With more than four stages the last card shows the final form.
      int slot = stages.size() > 4 && i == 3 ? stages.size() - 1 : i;
      GNode node = stages.get(slot);
      int cardX = 14 + i * (cw + gap);
      list.frame(cardX, ch, cw, cardH, i == 0, false);
      list.racePortrait(node.id, sel.family(), cardX + 6, ch + 3, portraitSize, 1f);
      // Text starts 49 px into the card, so names wider than cw - 61 are cut to fit and keep their
      // style.
      Component nameComp = i == 0 ? Component.literal(node.name) : RebirthFonts.sans(Component.literal(node.name), 10);
      if (RebirthDraw.ink(nameComp) > cw - 61) {
        nameComp = Component.literal(RebirthDraw.fit(node.name, cw - 61)).withStyle(nameComp.getStyle());
      }
      list.text(cardX + 49, ty, nameComp, i == 0 ? 0xFF4CF0E8 : node.isFinal ? 0xFFFFD765 : 0xFFEFE6CF, false);
      Component subLabel = RebirthFonts.sans(Component.literal(i == 0 ? "Current form"
          : node.isFinal ? "Ultimate form"
              : i == 1 ? "Evolved form" : "Advanced form"), 10);
      list.text(cardX + 49, sy, subLabel, i == 0 ? 0xFF44DAD8 : 0xFF9CA4CB, false);
      MutableComponent tip = Component.literal(node.name);
      // The tooltip lists the requirements of the road edge that leads into this stage.
      if (slot > 0 && road != null && slot - 1 < road.size()) {
        for (ReqLine line : road.get(slot - 1).reqs) {
          tip.append("\n").append(line.text());
        }
      }
      if (stages.size() > 4 && i == 3) {
        tip.append("\n").append("Open all paths to see the intermediate forms.");
      }
      list.hot(cardX, ch, cw, cardH, 4, "trace:" + node.id, tip, null);
      cards.add(new float[] {cardX, ch, cw, cardH});
      if (i > 0) {
        // The arrow sits in the gap before each card after the first.
        list.text(cardX - 17, ch + 12, "›", 0xFFFFDA73, false);
      }
    }
    this.list = list;
  }

  void render(GuiGraphics g, Overlays overlays, Hotspots hotspots, int mouseX, int mouseY) {
    if (revision != session.state().rev) {
      build();
    }
    Rect area = rects.evolution();
    // The list fades from 0.25 to full alpha as eased progress from the selection time over 180
    // reaches 1, or shows fully when motion is reduced.
    float t = Motion.reduced() ? 1f : Motion.out(Motion.progress(session.state().selectedAt, 180));
    list.draw(g, overlays, area.x(), area.y(), 0.25f + 0.75f * t, null);
    list.registerHots(hotspots, area.x(), area.y(), null);
    for (float[] card : cards) {
      float cx = area.x() + card[0];
      float cy = area.y() + card[1];
      boolean hot = mouseX >= cx && mouseX < cx + card[2] && mouseY >= cy && mouseY < cy + card[3];
      float v = HoverFx.of(cx, cy, card[2], card[3], hot);
      // The glow is skipped when it has nearly faded out or when an overlay covers the card.
      if (v > 0.01f && (overlays == null || !overlays.hides(cx, cy, card[2], card[3]))) {
        Draw.fill(g, cx + 1, cy + 1, cx + card[2] - 1, cy + card[3] - 1, Palette.alpha(0x1A6FD9EE, v));
        AstralSkin.rim(g, cx, cy, card[2], card[3], 3, 0.6f + 0.6f * v, Palette.alpha(0xFF6FD9EE, v));
        Draw.endGeom(g);
      }
    }
  }
}
