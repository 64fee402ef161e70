package com.chad.tensuragui.client.menu.view.prestige;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Scrollbar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The scrollable quest-card list: variable-height cards under one scrollbar, a rarity gem per
 * card, and on the selected card a wrapped description plus a rewards (and details) strip.
 */
public final class QuestCards {

  /** Quest-card text cached per (card width, selection). Immutable. */
  private record CardText(
      int w,
      boolean selected,
      String title,
      int titleW,
      String rarity,
      int rarityW,
      FitText.Line right,
      String desc,
      FitText.Line rewardsLabel,
      FitText.Line rewards,
      FitText.Line details) {}

  /**
   * The cache is keyed by object identity, so a new snapshot with equal quests misses the cache
   * and computes the text again.
   */
  private static final java.util.Map<PrestigeModel.Quest, CardText> TEXTS =
      new java.util.IdentityHashMap<>();

  /** Wrapped descriptions cached per layout. Immutable once seated. */
  private record Wrapped(
      com.chad.tensuragui.client.menu.layout.PrestigeTabLayout layout,
      java.util.List<net.minecraft.util.FormattedCharSequence> lines) {}

  /**
   * Entries are only valid for the same layout instance; a new layout object wraps the text again.
   */
  private static final java.util.Map<PrestigeModel.Quest, Wrapped> WRAPPED =
      new java.util.IdentityHashMap<>();

  /** Cap for the selected quest&rsquo;s wrapped description: beyond it the last line ellipsizes. */
  private static final int DESC_MAX_LINES = 4;

  private final Scrollbar bar = new Scrollbar(Rect.EMPTY);
  private final List<Box> boxes = new ArrayList<>();
  private int[] heights = new int[16];
  private int[] gaps = new int[16];
  private int drawnCount;
  private int lastWhole = -1;

  /** One on-screen quest card; {@code rect} in the same frame as the frame&rsquo;s cursor. */
  public record Box(PrestigeModel.Quest quest, Rect rect) {}

  public List<Box> boxes() {
    return boxes;
  }

  public Scrollbar bar() {
    return bar;
  }

  /**
   * Card height; a selected card grows by one line per extra wrapped description line.
   */
  public static int height(
      com.chad.tensuragui.client.menu.layout.PrestigeTabLayout geo,
      PrestigeModel.Quest q,
      boolean selected) {
    // Every wrapped description line past the first adds a line of height.
    int growth = selected ? Math.max(0, wrappedDesc(geo, q).size() - 1) * geo.cardLineH : 0;
    return geo.cardHeight(selected, !q.details().isEmpty()) + growth;
  }

  private static java.util.List<net.minecraft.util.FormattedCharSequence> wrappedDesc(
      com.chad.tensuragui.client.menu.layout.PrestigeTabLayout geo, PrestigeModel.Quest q) {
    Wrapped hit = WRAPPED.get(q);
    if (hit != null && hit.layout() == geo) return hit.lines();
    // Past 128 entries the whole cache is dropped, not trimmed, which bounds memory across
    // snapshots.
    if (WRAPPED.size() > 128) WRAPPED.clear();
    // The text starts at cTitleDx and stops short of the progress bar and the scrollbar lane.
    int wrapW = Math.max(40, geo.cardW - 7 - 6 - geo.cBarW - 6 - geo.cTitleDx);
    java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
    if (!q.desc().isEmpty()) {
      java.util.List<net.minecraft.network.chat.FormattedText> wrapsOut =
          com.chad.tensuragui.client.ui.TextStyles.font()
              .getSplitter()
              .splitLines(q.desc(), wrapW, net.minecraft.network.chat.Style.EMPTY);
      for (int i = 0; i < wrapsOut.size() && i < DESC_MAX_LINES; i++) {
        String line = wrapsOut.get(i).getString();
        // Beyond the cap, fold the remainder into the last line and ellipsize it.
        if (i == DESC_MAX_LINES - 1 && wrapsOut.size() > DESC_MAX_LINES) {
          StringBuilder rest = new StringBuilder(line);
          for (int j = i + 1; j < wrapsOut.size(); j++) {
            rest.append(' ').append(wrapsOut.get(j).getString());
          }
          line = com.chad.tensuragui.client.ui.TextStyles.ellipsize(rest.toString(), wrapW);
        }
        lines.add(net.minecraft.network.chat.Component.literal(line).getVisualOrderText());
      }
    }
    // The cache keeps a copy, so changing the returned list on the first call can't corrupt later
    // hits.
    WRAPPED.put(q, new Wrapped(geo, java.util.List.copyOf(lines)));
    return lines;
  }

  public int render(
      GuiGraphics g,
      com.chad.tensuragui.client.menu.layout.PrestigeTabLayout geo,
      List<PrestigeModel.Quest> list,
      int scroll,
      @Nullable ResourceLocation selected,
      boolean revealSelection,
      int contentTop,
      int contentBottom,
      int mx,
      int my) {
    boxes.clear();
    int n = list.size();
    // The arrays only grow, so a shorter list reuses them and reads only the first n entries.
    if (heights.length < n) {
      heights = new int[n];
      gaps = new int[n];
    }
    int selectedIndex = -1;
    for (int i = 0; i < n; i++) {
      PrestigeModel.Quest q = list.get(i);
      // The selected index is set before this row's height, so the selected card is measured at
      // its grown height.
      if (q.id().equals(selected)) selectedIndex = i;
      heights[i] = height(geo, q, i == selectedIndex);
      gaps[i] = geo.cardGap;
    }

    int viewport = contentBottom - contentTop;
    if (revealSelection && selectedIndex >= 0) {
      // Reveal runs before the bar clamps the offset, so the clamp also bounds the revealed
      // scroll.
      scroll = PrestigeFmt.reveal(heights, gaps, selectedIndex, scroll, viewport);
    }

    bar.setTrack(new Rect(geo.cardX + geo.cardW - 5, contentTop, 5, viewport));
    // The visible count is n minus the last valid start, so the bar's range ends where the last
    // rows just fit.
    bar.setContent(n, n - PrestigeFmt.maxStart(heights, gaps, n, viewport));
    bar.setOffset(scroll);
    // The bar's clamped offset is the one used and returned, so the caller's scroll stays in
    // range.
    scroll = bar.offset();

    // Narrow the cards to leave room for the scrollbar only while it is active.
    int drawW = bar.active() ? geo.cardW - 7 : geo.cardW;
    Draw.clip(g, geo.cardX - 1, contentTop - 1, geo.cardX + geo.cardW + 1, contentBottom);
    int y = contentTop;
    drawnCount = n;
    lastWhole = -1;
    // The loop stops at the first card that starts at or below the bottom; the card partly below
    // is still drawn and clipped.
    for (int i = scroll; i < n && y < contentBottom; i++) {
      PrestigeModel.Quest q = list.get(i);
      Rect box = new Rect(geo.cardX, y, drawW, heights[i]);
      // The part of a card below the content bottom is clipped away, so it does not count as hovered.
      boolean hovered = box.contains(mx, my) && my < contentBottom;
      paint(g, geo, q, box, i == selectedIndex, hovered);
      boxes.add(new Box(q, box));
      if (box.bottom() <= contentBottom) {
        lastWhole = i;
      }

      y += heights[i] + gaps[i];
    }
    Draw.unclip(g);
    bar.paint(g, mx, my);
    return scroll;
  }

  /** The card&rsquo;s fitted text, cached per quest. */
  private static CardText texts(
      com.chad.tensuragui.client.menu.layout.PrestigeTabLayout geo,
      PrestigeModel.Quest q,
      Rect card,
      boolean selected) {
    CardText hit = TEXTS.get(q);
    // The cached entry is reused only at the same width and selection, since both change the
    // fitted strings.
    if (hit != null && hit.w() == card.w() && hit.selected() == selected) {
      return hit;
    }
    if (TEXTS.size() > 128) TEXTS.clear();
    int lead = card.x() + geo.cTitleDx;
    String right =
        q.cooling()
            ? PrestigeFmt.countdown(q.cooldown())
            : (q.completed()
                ? "✔"
                : (q.counted()
                    ? Fmt.shortNum(q.progress()) + "/" + Fmt.shortNum(q.amount())
                    : ""));
    int rightRail = card.right() - 6;
    int rightW = right.isEmpty() ? 0 : TextStyles.width(right);
    String rarity = q.rarity().name();
    int rarityW = TextStyles.miniWidth(rarity);
    // Budget the title so it stops short of the rarity tag that follows it and the right text.
    int titleW = Math.max(20, rightRail - rightW - 10 - rarityW - 5 - lead);
    String title = TextStyles.ellipsize(q.name(), titleW);
    String desc = TextStyles.ellipsize(q.desc(), rightRail - geo.cBarW - 6 - lead);
    // The rewards and details lines only show on the selected card.
    FitText.Line rv = FitText.Line.EMPTY;
    FitText.Line rw = FitText.Line.EMPTY;
    FitText.Line dt = FitText.Line.EMPTY;
    if (selected) {
      rv = FitText.fit(Component.translatable("tensura_gui.prestige.rewards"), rightRail - lead);
      // The rewards start 4 pixels after their label, the same offset paint uses.
      int rx = lead + rv.width() + 4;
      rw =
          FitText.fit(
              q.rewards().isEmpty()
                  ? Component.translatable("tensura_gui.prestige.rewards.none")
                  : Component.literal(String.join("  ·  ", q.rewards())),
              rightRail - rx);
      if (!q.details().isEmpty()) {
        dt = FitText.fit(Component.literal(String.join("  ·  ", q.details())), rightRail - lead);
      }
    }
    CardText cardText =
        new CardText(
            card.w(),
            selected,
            title,
            Math.min(titleW, TextStyles.width(title)),
            rarity,
            rarityW,
            FitText.fit(right, rightRail - lead),
            desc,
            rv,
            rw,
            dt);
    TEXTS.put(q, cardText);
    return cardText;
  }

  public static void paint(
      GuiGraphics g,
      com.chad.tensuragui.client.menu.layout.PrestigeTabLayout geo,
      PrestigeModel.Quest q,
      Rect card,
      boolean selected,
      boolean hovered) {
    int x = card.x();
    int y = card.y();

    if (com.chad.tensuragui.client.chronicle.ChronicleSkin.active()) {
      com.chad.tensuragui.client.chronicle.ChronicleSkin.card(g, card, selected, hovered);
    } else {
      Draw.fill(g, x - 0.5f, y - 0.5f, card.right() + 0.5f, card.bottom() + 0.5f, 0xff05040c);

      Draw.fill(g, card, selected ? 0xff141c45 : 0xff0e1435);
      // The hairline brightens with the selection or the hover.
      TabPaint.hairline(
          g,
          x,
          y,
          card.w(),
          card.h(),
          (selected || hovered)
              ? Sprites.Menu.BOX_HAIRLINE_GOLD300
              : Sprites.Menu.BOX_HAIRLINE_GOLD700);
    }

    // The gem shows lit while the quest is still open.
    q.rarity()
        .gem
        .drawSeated(g, x + geo.cGemDx, y + geo.cGemDy, geo.cGemSize, !q.completed());

    CardText texts = texts(geo, q, card, selected);
    int rightColor =
        q.cooling()
            ? 0xffff6f61
            : (q.completed() ? 0xff6ef0a0 : 0xffe5be5e);
    int rightRail = card.right() - 6;
    int tx = x + geo.cTitleDx;

    TextStyles.draw(
        g, texts.title(), tx, y + geo.cTitleDy, q.completed() ? Palette.muted() : 0xfff0cc6e, true);

    TextStyles.mini(
        g, texts.rarity(), tx + texts.titleW() + 5, y + geo.cTitleDy + 1, q.rarity().color());

    texts.right().drawRight(g, rightRail, y + geo.cTitleDy, rightColor, true);

    int bw = geo.cBarW;
    int bh = geo.cBarH;
    int bx = rightRail - bw;
    int descColor = q.completed() ? 0xff5d6386 : 0xffefe6cf;
    java.util.List<net.minecraft.util.FormattedCharSequence> wrapped =
        selected ? wrappedDesc(geo, q) : java.util.List.of();
    // A single wrapped line uses the one-line, ellipsized description, so the cached short text
    // covers it.
    if (wrapped.size() > 1) {
      // The selected card shows the description wrapped over several lines.
      for (int i = 0; i < wrapped.size(); i++) {
        g.drawString(
            com.chad.tensuragui.client.ui.TextStyles.font(),
            wrapped.get(i),
            tx,
            y + geo.cDescDy + i * geo.cardLineH,
            com.chad.tensuragui.client.ui.TextStyles.opaqueEnough(descColor),
            false);
      }
    } else {
      TextStyles.draw(g, texts.desc(), tx, y + geo.cDescDy, descColor, false);
    }

    TabPaint.strip(
        g,
        bx,
        y + geo.cBarDy,
        bw,
        bh,
        q.fraction(),
        q.completed()
            ? com.chad.tensuragui.client.ui.Ramp.EVO.fill
            : com.chad.tensuragui.client.ui.Ramp.AP.fill,
        0xff05060f);

    if (selected) {
      // The rewards line sits below the extra wrapped description lines.
      int rt = y + geo.cardH + Math.max(0, wrapped.size() - 1) * geo.cardLineH;
      texts.rewardsLabel().draw(g, tx, rt, Palette.muted(), false);
      texts.rewards()
          .draw(g, tx + texts.rewardsLabel().width() + 4, rt, 0xfffb9d22, false);
      // Details sit on the line under the rewards when present.
      texts.details().draw(g, tx, rt + geo.cardLineH, Palette.muted(), false);
    }
  }

  /** Read-only scroll state for debugging. */
  public String debugState() {
    return "cards=" + drawnCount + " scroll=" + bar.offset() + "/" + bar.maxOffset()
        + " lastWhole=" + lastWhole;
  }

  /** The quest under a point, ignoring points at or below {@code contentBottom}. */
  public @Nullable PrestigeModel.Quest at(double mx, double my, int contentBottom) {
    // Points at or below the content bottom fall on clipped card parts, so they hit nothing, as in
    // render's hover check.
    if (my >= contentBottom) {
      return null;
    }
    for (Box b : boxes) {
      if (b.rect().contains(mx, my)) {
        return b.quest();
      }
    }
    return null;
  }
}
