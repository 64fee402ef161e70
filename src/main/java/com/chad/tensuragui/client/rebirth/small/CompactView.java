/*
 * Draws the compact rebirth screen: the registry column, the altar with the chosen race's portrait
 * and energy stats, the revelation column and the evolution strip. layout() resolves every
 * rectangle from SmallRects.Compact and caches translated strings, widths and sort labels, so it
 * must run before renderMain reads them. renderMain paints the areas in a fixed order, each in its
 * own try that reports to session.fail and ends the frame on the first failure. While painting,
 * each interactive area is recorded with hits.add (tooltip kind, action and focus key), and
 * clicks, tooltips and keyboard focus are later resolved from those records.
 */
package com.chad.tensuragui.client.rebirth.small;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.layout.SmallRects;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.view.AltarScene;
import com.chad.tensuragui.client.rebirth.view.Overlays;
import com.chad.tensuragui.client.rebirth.view.RebirthDraw;
import com.chad.tensuragui.client.rebirth.view.RebirthView;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.CrystalMenuSkin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The compact rebirth layout: the registry column, the altar, the revelation column and the
 * evolution strip.
 */
public final class CompactView extends SmallView implements RebirthView {
  /**
   * Areas AltarScene.backdrop keeps clear of; rebuilt by every layout() call.
   */
  private final List<Rect> exclusions = new ArrayList<>();
  /**
   * The rectangles SmallMotion.drawOpening covers with fading metal; cleared and refilled in
   * layout() so a second layout adds no duplicates.
   */
  private final List<Rect> panels = new ArrayList<>();
  /**
   * Absolute rectangles set by layout(); they stay null until it runs, which is why tipWellLeft
   * checks rInfo.
   */
  private Rect rList;
  private Rect rInfo;
  private Rect rWell;
  private Rect rSort;
  private Rect rRandom;
  private Rect rVoice;
  private Rect rChoose;
  private Rect rStrip;
  private Rect rStripBox;
  private Rect rStripHit;
  private Rect rTabAbout;
  private Rect rTabSkills;
  private Rect rTabBody;
  private String captionRace = "";
  private String fateCaptionText = "";
  private Component title = Component.empty();
  private String count = "";
  /**
   * Width of the title at font size 8; used to test whether an overlay hides the heading and to
   * place the pool count after it.
   */
  private int titleW;
  /**
   * Holds a label for every SortMode once layout() has run, so sortText.get(state.sort) never
   * misses during rendering.
   */
  private final EnumMap<RebirthState.SortMode, String> sortText =
      new EnumMap<>(RebirthState.SortMode.class);
  private final EnumMap<RebirthState.SortMode, Component> sortTip =
      new EnumMap<>(RebirthState.SortMode.class);
  private String evoTitle = "";
  private int evoTitleW;
  private String allPaths = "";
  /**
   * Replaced in layout() by the translated keycap text.
   */
  private String ctrlP = "CTRL+P";
  private Component allPathsTip = Component.empty();
  private String epBirth = "";
  private String aura = "";
  private String mag = "";
  private Component magicNote = Component.empty();
  private Component fateCaption = Component.empty();
  /**
   * Index-aligned with session.catalog().random().races(), so fogOfFates can take the tooltip for
   * portrait i from position i.
   */
  private final List<Component> fateNames = new ArrayList<>();

  /** The gold of a chosen race's name. */
  private static final int NAME_GOLD = 0xFFF3CF6A;

  /** The metal columns the opening fade covers. */
  @Override
  protected List<Rect> panelRects() {
    return panels;
  }

  @Override
  protected int rowH() {
    // The same value is passed literally as the row height to drawList in registry(); keep the two
    // in step.
    return 16;
  }

  @Override
  protected int headerH() {
    return 11;
  }

  /** The About well's own left metal edge — where the tooltip caps stand, never on the text. */
  @Override
  protected int tipWellLeft() {
    // Before layout() rInfo is null, so this falls back to W, the screen width.
    return rInfo == null ? W : rInfo.x();
  }

  @Override
  protected Rect listRect() {
    return rList;
  }

  @Override
  @Nullable
  protected Rect aboutRect() {
    // The About rect is exposed only while the About tab is active or nothing is selected;
    // otherwise null.
    return state.subTab == RebirthState.SubTab.ABOUT
            || session.selected() == null
        ? rInfo
        : null;
  }

  @Override
  protected void layout() {
    // registry() adds ox and oy to SmallRects.Compact.SEARCH by hand for its hit record, so that
    // record only matches the search box set here while abs offsets by the same origin.
    rList = abs(SmallRects.Compact.LIST);
    rInfo = abs(SmallRects.Compact.INFO_WELL);
    rWell = abs(SmallRects.Compact.WELL);
    rSort = abs(SmallRects.Compact.SORT_HIT);
    rRandom = abs(SmallRects.Compact.RANDOM);
    rVoice = abs(SmallRects.Compact.VOICE);
    rChoose = abs(SmallRects.Compact.CHOOSE);
    rStrip = abs(SmallRects.Compact.STRIP_WELL);
    rStripBox = abs(SmallRects.Compact.STRIP_BOX);
    rStripHit = abs(SmallRects.Compact.STRIP_HIT);
    rTabAbout = abs(SmallRects.Compact.TAB_ABOUT);
    rTabSkills = abs(SmallRects.Compact.TAB_SKILLS);
    rTabBody = abs(SmallRects.Compact.TAB_BODY);
    captionRace = RebirthText.str("caption.race");
    search.setRect(abs(SmallRects.Compact.SEARCH), true);
    // Areas the backdrop keeps clear of.
    exclusions.clear();
    exclusions.add(new Rect(ox + 140, oy + 12, 158, 180)); // the portrait well
    exclusions.add(new Rect(ox, oy, 140, 262)); // the registry column
    // The revelation exclusion spans the full height of 262, while its fade panel below starts at
    // oy + 14 and is 180 tall.
    exclusions.add(new Rect(ox + 298, oy, 174, 262)); // the revelation column
    exclusions.add(new Rect(ox + 144, oy + 146, 150, 116)); // the ledger band
    panels.clear();
    panels.add(new Rect(ox, oy, 140, 262)); // the registry column
    panels.add(new Rect(ox + 298, oy + 14, 174, 180)); // the revelation column
    title = RebirthText.tr("registry.title");
    titleW = RebirthFonts.width(title, 8);
    // The pool count is captured once here; a changed pool shows only after the next layout().
    count = String.valueOf(session.catalog().poolSize());
    for (RebirthState.SortMode s : RebirthState.SortMode.values()) {
      sortText.put(s, SmallText.sortCycle(s));
      sortTip.put(s, Component.literal(SmallText.sortCycle(s)));
    }
    evoTitle = RebirthText.str("sky.title");
    // Every miniWidth result in this class is reduced by 1 the same way before it is used for
    // placement.
    evoTitleW = TextStyles.miniWidth(evoTitle) - 1;
    allPaths = RebirthText.str("hint.paths");
    ctrlP = RebirthText.str("keycap.ctrlp");
    allPathsTip = RebirthText.tr("sky.all.tip");
    epBirth = RebirthText.str("energy.ep_birth");
    aura = RebirthText.str("energy.aura");
    mag = RebirthText.str("energy.mag.short");
    magicNote = RebirthText.tr("note.magic");
    // The caption is formatted with the size of the random pool, and its string form is kept for
    // the mini-text draw.
    fateCaption = RebirthText.tr("sky.fate", session.catalog().random().poolSize());
    fateCaptionText = fateCaption.getString();
    fateNames.clear();
    for (RaceFacts r : session.catalog().random().races())
      fateNames.add(Component.literal(r.name()));
  }

  @Override
  protected boolean mainKey(int code, int sc, int mods, boolean text) {
    // This layout has no extra key bindings, so every key is reported as unhandled.
    return false;
  }

  @Override
  protected void renderMain(
      GuiGraphics g, int mouseX, int mouseY, float partialTick, long now) {
    // There is no Paths tab panel in this layout, so a PATHS sub-tab is forced back to ABOUT on
    // every frame before drawing.
    if (state.subTab == RebirthState.SubTab.PATHS) state.subTab = RebirthState.SubTab.ABOUT;
    RaceCache cache = cache();

    // Each area draws inside its own try; after a failure the frame stops, so later areas never
    // draw over a half-painted one.
    try {
      // The backdrop is centred on ox + 219, the same x as the altar, and 10 px above the altar's
      // centre line at oy + 142.
      AltarScene.backdrop(g, W, H, ox + 219, oy + 142 - 10, exclusions, now);
    } catch (Throwable t) {
      session.fail("backdrop", t);
      return;
    }
    try {
      // The registry column's panel.
      CrystalMenuSkin.panel(g, ox - 2, oy - 2, 144f, 266f);
      registry(g, mouseX, mouseY);
    } catch (Throwable t) {
      session.fail("registry", t);
      return;
    }
    try {
      drawVoiceStrip(g, rVoice);
      altar(g, cache, mouseX, mouseY, now);
    } catch (Throwable t) {
      session.fail("altar", t);
      return;
    }
    try {
      info(g, cache, mouseX, mouseY);
    } catch (Throwable t) {
      session.fail("revelation", t);
      return;
    }
    try {
      evolution(g, cache, mouseX, mouseY, now);
      drawChoose(g, cache, rChoose, ox + 451, oy + 248, mouseX, mouseY);
    } catch (Throwable t) {
      session.fail("evolution", t);
    }
  }

  /** The registry column: title, search, sort, random row and race list. */
  private void registry(GuiGraphics g, int mouseX, int mouseY) {
    Overlays ovl = session.overlays();
    Draw.sprite(
        g, Sprites.Menu.FLEURON, ox + SmallRects.Compact.FLEURON.x(), oy + SmallRects.Compact.FLEURON.y());
    {
      int wx = ox + 9, wy = oy + 0;
      // The heading is skipped while an overlay covers its titleW × 9 box.
      if (!ovl.hides(wx, wy, titleW, 9f))
        RebirthDraw.heading(g, RebirthFonts.text(title, 8), wx, wy + 6.416f, 0xFFF0CC6E, true);
    }
    // The pool count starts 3 px after the end of the title.
    RebirthDraw.mini(g, ovl, count, ox + 9 + titleW + 3, oy + 2, Palette.muted());
    // The mode badge is its own pill at the panel's corner.
    RebirthDraw.modePill(g, session.catalog().mode(), ox + 140, oy + 1);
    search.render(g, mouseX, mouseY);
    // With TIP_NONE and ACT_NONE this record is skipped by actionAt and tipAt; it exists only to
    // carry the "search" focus key.
    hits.add(
        ox + SmallRects.Compact.SEARCH.x(),
        oy + SmallRects.Compact.SEARCH.y(),
        SmallRects.Compact.SEARCH.w(),
        SmallRects.Compact.SEARCH.h(),
        SmallHits.TIP_NONE,
        SmallHits.ACT_NONE,
        null,
        null,
        "search");
    Draw.sprite(g, Sprites.Menu.WELL, rWell);
    RebirthDraw.mini(g, ovl, captionRace, ox + 4, oy + 28, Palette.muted());
    {
      String s = sortText.get(state.sort);
      // Highlighted on hover or while keyboard focus is on "sort".
      boolean hot = rSort.contains(mouseX, mouseY) || "sort".equals(state.focusKey);
      int sw = TextStyles.miniWidth(s) - 1;
      // Right-aligned to ox + 136: a label of width 30 gives sw 29 and starts at ox + 107.
      RebirthDraw.mini(g, ovl, s, ox + 136 - sw, oy + 28, hot ? 0xFFFFF1BF : 0xFFE5BE5E);
      hits.add(
          rSort.x(),
          rSort.y(),
          rSort.w(),
          rSort.h(),
          SmallHits.TIP_TEXT,
          SmallHits.ACT_SORT,
          sortTip.get(state.sort),
          null,
          "sort");
    }
    drawRandomRow(
        g, rRandom, ox + 4, oy + 35, ox + 22, oy + 39, ox + 132, "random.short", mouseX, mouseY);
    // The list (reconciled window, icons, scrollbar).
    drawList(g, rList, 16, 11, mouseX, mouseY);
  }

  /** The altar: name, portrait, ledger and energy stats. */
  private void altar(
      GuiGraphics g, RaceCache cache, int mouseX, int mouseY, long clock) {
    Overlays ovl = session.overlays();
    int ax = ox + 219;
    // A negative nameSize means it has not been computed yet; it is cached on the RaceCache,
    // fitting the upper-case name into 148 px with a ceiling of 12 for a chosen race and 9 for the
    // placeholder.
    if (cache.nameSize < 0)
      cache.nameSize = RebirthFonts.fitSize(cache.nameUpper, 148, cache.race != null ? 12 : 9);
    int nameSize = cache.nameSize;
    if (cache.race != null) {
      RebirthDraw.headingFit(
          g,
          ovl,
          cache.nameUpper,
          ax,
          oy + 16 + 0.802f * nameSize,
          148,
          nameSize,
          NAME_GOLD);
      // The tagline is centred on ax: its measured width is halved and subtracted, then rounded to
      // a whole pixel.
      drawTagline(g, cache, Math.round(ax - taglineWidth(cache, true) / 2f), oy + 31, true);
    } else {
      RebirthDraw.headingFit(
          g,
          ovl,
          cache.nameUpper,
          ax,
          oy + 18 + 0.802f * nameSize,
          148,
          nameSize,
          0xFF8FF3FF);
    }
    drawAltar(
        g,
        cache,
        ax,
        oy + 142,
        64,
        66,
        oy + 40,
        mouseX,
        mouseY,
        clock);
    drawLedger(
        g,
        cache,
        ox + 144,
        150,
        oy + 150.5f,
        oy + 170.5f,
        oy + 153.5f,
        oy + 161.0f);
    int px = ox + 146;
    int right = ox + 292;
    boolean magic = session.catalog().mode() == MenuMode.MAGIC;
    // With no race outside magic mode only the EP row is drawn. With no race in magic mode, the
    // code falls through to the magic note and the aura and magic rows.
    if (cache.race == null && !magic) {
      statRow(g, epBirth, px, oy + 175, cache.epValue, right, 0xFFFB9D22, cache.epTip);
      return;
    }
    if (magic) {
      // The note is centred on ax using its font width minus 1.
      int nw = session.font().width(magicNote) - 1;
      RebirthDraw.text(
          g,
          ovl,
          magicNote,
          ax - nw / 2f,
          oy + 174,
          0xFF8FF3FF,
          true);
    } else {
      statRow(g, epBirth, px, oy + 175, cache.epValue, right, 0xFFFB9D22, cache.epTip);
    }
    RebirthDraw.mini(g, ovl, aura, px, oy + 185, Palette.muted());
    // The aura value starts 3 px after its label.
    int ax1 = px + TextStyles.miniWidth(aura) - 1 + 3;
    int aEnd = RebirthDraw.text(g, ovl, cache.auraValue, ax1, oy + 184, 0xFFFFC23D, true);
    // The hit covers the label through the returned end of the value; action 0 is ACT_NONE, so it
    // only serves the tooltip.
    hits.add(
        px,
        oy + 184 - 1,
        aEnd - px,
        10,
        SmallHits.TIP_TEXT,
        0,
        cache.auraTip,
        null,
        null);
    int valW = session.font().width(cache.magValue);
    // The magic value is right-aligned to right: a value 20 wide starts at right − 19, and its
    // label ends 3 px before that.
    int mx = right - (valW - 1);
    int labelW = TextStyles.miniWidth(mag) - 1;
    RebirthDraw.mini(g, ovl, mag, mx - 3 - labelW, oy + 185, Palette.muted());
    RebirthDraw.text(g, ovl, cache.magValue, mx, oy + 184, 0xFF4FD2FF, true);
    // This tooltip area runs from the label's left edge to right.
    hits.add(
        mx - 3 - labelW,
        oy + 184 - 1,
        right - (mx - 3 - labelW),
        10,
        SmallHits.TIP_TEXT,
        0,
        cache.magTip,
        null,
        null);
  }

  /** The revelation column. */
  private void info(GuiGraphics g, RaceCache cache, int mouseX, int mouseY) {
    drawSubTab(g, rTabAbout, RebirthState.SubTab.ABOUT, "tab.about", mouseX, mouseY);
    drawSubTab(g, rTabSkills, RebirthState.SubTab.SKILLS, "tab.skills", mouseX, mouseY);
    drawSubTab(g, rTabBody, RebirthState.SubTab.BODY, "tab.body", mouseX, mouseY);
    // The panel behind the tab content.
    CrystalMenuSkin.panel(
        g, rInfo.x() - 2, rInfo.y() - 2, rInfo.w() + 4, rInfo.h() + 4);
    {
      // Shared origin for every tab body in the revelation column.
      int ix = ox + 304, iy = oy + 33;
      // Without a race, About is drawn with a lower bottom limit (oy + 224) and without chips or
      // skill icons.
      if (cache.race == null)
        drawAbout(g, cache, ix, iy, 162, oy + 190 + 34, mouseX, mouseY);
      else
        switch (state.subTab) {
        case SKILLS:
          drawSkillRows(
              g,
              cache,
              ix,
              iy,
              162,
              156,
              mouseX,
              mouseY);
          break;
        case BODY:
          {
            // Chips start 6 px below the body rows, but never above oy + 80.
            int y2 =
                drawBodyRows(g, bodyRows(cache, false), ix, oy + 34, ox + 466);
            drawChipsWrapped(
                g,
                cache,
                ix,
                Math.max(oy + 80, y2 + 6),
                ox + 468,
                mouseX,
                mouseY);
            break;
          }
        default:
          {
            // drawAbout returns the y below its text; the chip row starts there and the skill
            // icons 15 px lower.
            int y2 =
                drawAbout(
                    g,
                    cache,
                    ix,
                    iy,
                    162,
                    oy + 190,
                    mouseX,
                    mouseY);
            drawChipRow(
                g, cache, ix, y2, ox + 468, 4, mouseX, mouseY);
            drawSkillIcons(g, cache, ix, y2 + 15, ox + 452);
            break;
          }
        }
    }
  }

  /**
   * The evolution strip: the random fates while no race is chosen, otherwise the race's finals,
   * the path prompt and its first steps.
   */
  private void evolution(
      GuiGraphics g, RaceCache cache, int mouseX, int mouseY, long clock) {
    Overlays ovl = session.overlays();
    Rect sw = rStrip, sb = rStripBox;
    // A half-transparent dark fill with a thin gold outline frames the whole strip.
    Draw.fill(g, sw.x(), sw.y(), sw.right(), sw.bottom(), Palette.alpha(0xFF070A1A, 0.5f));
    Draw.outline(g, sw.x(), sw.y(), sw.w(), sw.h(), 0.5f, 0xFF6E5A34);
    int tx = ox + 146, y = oy + 199;
    if (cache.race == null) {
      fogOfFates(g, sb, mouseX, mouseY);
      RebirthDraw.mini(
          g,
          ovl,
          fateCaptionText,
          tx,
          y,
          0xFFE5BE5E);
    } else {
      // Called before evoCaptionTail and the finals are read from the cache.
      ensureGraph(cache);
      RebirthDraw.mini(g, ovl, evoTitle, tx, y, 0xFFF0CC6E);
      // The tail follows the title with 1 px of space, using the width cached in layout().
      if (!cache.evoCaptionTail.isEmpty())
        RebirthDraw.mini(
            g,
            ovl,
            cache.evoCaptionTail,
            tx + evoTitleW + 1,
            y,
            Palette.muted());
      drawFinals(g, cache, sb, 3);
      // The path prompt: a keycap, then the hint.
      int kx = ox + 146, ky = oy + 252;
      // keycap returns its drawn width, and the hint starts 3 px after it.
      int kw = RebirthDraw.keycap(g, ctrlP, kx, ky);
      boolean ph = rStripHit.contains(mouseX, mouseY);
      RebirthDraw.mini(
          g,
          ovl,
          allPaths,
          kx + kw + 3,
          ky + 1,
          ph ? 0xFFFFF1BF : 0xFFE5BE5E);
      // Keyboard focus on "paths" draws a 1 px outline just outside the strip.
      if ("paths".equals(state.focusKey))
        Draw.outline(
            g,
            sw.x() - 1,
            sw.y() - 1,
            sw.w() + 2,
            sw.h() + 2,
            1.0f,
            0xFFFFF1BF);
      // This record gives the strip's hit area both the all-paths tooltip and the ACT_PATHS action
      // under the focus key "paths".
      hits.add(
          rStripHit.x(),
          rStripHit.y(),
          rStripHit.w(),
          rStripHit.h(),
          SmallHits.TIP_TEXT,
          SmallHits.ACT_PATHS,
          allPathsTip,
          null,
          "paths");
      drawFirstSteps(
          g,
          cache,
          ox + 298,
          oy + 199,
          oy + 207,
          164,
          174,
          3,
          true,
          mouseX,
          mouseY);
    }
  }

  /** The random pool as dimmed portrait wells, each naming its race in a tooltip. */
  private void fogOfFates(GuiGraphics g, Rect b, int mouseX, int mouseY) {
    List<RaceFacts> fates = session.catalog().random().races();
    // Each cell is 18 px: a 16 px portrait plus spacing. A box 150 × 34 gives perRow 150 / 18 = 8
    // and (34 + 2) / 18 = 2 rows, so at most 16 fates; the Math.max calls keep at least one row
    // and one column.
    final int CELL = 18, GAP = 1;
    int perRow = Math.max(1, b.w() / CELL);
    int cap = perRow * Math.max(1, (b.h() + 2) / CELL);
    int shown = Math.min(fates.size(), cap);
    for (int i = 0; i < shown; i++) {
      int x = b.x() + (i % perRow) * CELL + GAP, y = b.y() + (i / perRow) * CELL + GAP;
      // The hover test uses the 16 px portrait square, not the full cell, and picks between full
      // and dimmed alpha.
      boolean hot = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
      RacePortraits.draw(g, fates.get(i), x, y, 16, hot ? 1f : 0.55f);
      // fateNames is filled in layout(), so the bound check keeps a pool that has grown since then
      // from indexing past it.
      if (i < fateNames.size())
        hits.add(x, y, 16, 16, SmallHits.TIP_TEXT, SmallHits.ACT_NONE, fateNames.get(i), null, null);
    }
  }
}
