package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.chronicle.ChroniclePageLayouts;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.compat.stextras.PrestigeCompat;
import com.chad.tensuragui.client.compat.stextras.StExtrasCompat;
import com.chad.tensuragui.client.invui.StyleContentArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuHost;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.menu.data.QuestData;
import com.chad.tensuragui.client.menu.layout.PrestigeTabLayout;
import com.chad.tensuragui.client.menu.layout.TabFrame;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.menu.view.prestige.OverviewPane;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeFmt;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Quest;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Section;
import com.chad.tensuragui.client.menu.view.prestige.QuestCards;
import com.chad.tensuragui.client.menu.view.prestige.RacePane;
import com.chad.tensuragui.client.menu.view.prestige.SkillLockPane;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Badge;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.TButton;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Prestige tab: a section list beside a content pane (overview, quest lists, race
 * quests, skill locks), fed by the synced prestige snapshot. In survival the
 * selected section slides in as a sheet over the section list.
 */
public final class PrestigeView implements MenuTabView, TabExtras {

  /**
   * Minimum gap passed to the sync request each time the tab is shown.
   */
  private static final long SHOW_SYNC_GAP_MS = 3000;
  /**
   * The periodic tick re-sync passes this gap less one second, so the once-a-minute request is not
   * held back by a gap equal to its own period.
   */
  private static final long OPEN_SYNC_GAP_MS = 60_000;

  /** Re-sync gap while a completed repeatable's cooldown has run out. */
  private static final long REPEATABLE_SYNC_GAP_MS = 10_000;

  /**
   * Pixel width that long tooltip text and the lock list are wrapped to.
   */
  private static final int TOOLTIP_WRAP = 240;
  /** Body lines of the summary block. */
  private static final int SUMMARY_LINES = 3;

  /**
   * Static so the chosen section survives the view being rebuilt; init only replaces it when a
   * pending target was set.
   */
  private static Section section = Section.OVERVIEW;
  /** One-shot section target from {@link #open} and {@link #preselect}, consumed by the next {@link #init}. */
  @Nullable
  private static Section pending;
  /**
   * Scroll offsets are indexed by Section ordinal and are static, so each section keeps its
   * position across menu rebuilds and reopenings.
   */
  private static final int[] scroll = new int[Section.values().length];
  /**
   * The race id the race scroll was last reset for; refresh zeroes the race scroll and, on the
   * race section, collapses the card when the current race differs.
   */
  @Nullable
  private static ResourceLocation scrollRace;
  /** The expanded card (quest or race), toggled by clicks and arrow keys. */
  @Nullable
  private static ResourceLocation selectedQuest;
  /** Scroll the selected card into view on the next render only. */
  private static boolean revealSelected;

  private MenuContext ctx;
  private TabFrame frame;
  private PrestigeTabLayout L;
  /** The snapshot every renderer reads - re-taken on entry and every ten ticks. */
  private PrestigeModel.Snapshot snap = PrestigeModel.Snapshot.UNAVAILABLE;
  /** Availability the buttons were built for; a change triggers a rebuild. */
  private boolean builtAvailable;
  /**
   * Tick counter: refresh runs every 10 ticks and the re-sync every 1200 ticks, which is one
   * minute at 20 ticks a second.
   */
  private int age;
  /** Survival: the selected section's pane is slid in over the section list. */
  private boolean sheetOpen;
  /**
   * Animation start for the sheet slide-in, read by render.
   */
  private long sheetOpenedAt;
  /**
   * Keeps the prestige-ready sage message to one post per visit; shown resets it.
   */
  private boolean readyPosted;

  private final OverviewPane overview = new OverviewPane();
  private final QuestCards cards = new QuestCards();
  private final RacePane race = new RacePane();
  private final SkillLockPane locks = new SkillLockPane();

  /** Outcome toast shown through the sage line until it expires. */
  @Nullable
  private Component toast;
  private long toastUntil;
  /**
   * The lock and unlock button plates, set only while the skill locks buttons exist, so
   * mouseClicked can catch clicks on a disabled button and say why it is blocked.
   */
  private Rect lockRect = Rect.EMPTY;
  private Rect unlockRect = Rect.EMPTY;
  /** Each section's right-hand tag text, recomputed on refresh. */
  private final String[] tags = new String[Section.values().length];
  /** Each tag's color: green when the section is complete. */
  private final int[] tagColors = new int[Section.values().length];
  /** Each section's progress fill ({@code 0..1}). */
  private final double[] bars = new double[Section.values().length];
  /**
   * Header tag for the selected section, recomputed on refresh.
   */
  private String headerRight = "";
  /** The section well's header tag: the prestige level. */
  private String wellRight = "";
  /** The summary head line fitted to the rail, and its tooltip. */
  private FitText.Line summaryHead = FitText.Line.EMPTY;
  /**
   * Tooltip for the summary head; empty means the summary shows no tooltip.
   */
  private List<Component> summaryTip = List.of();
  /** The summary body: the desc wrapped to at most three lines, the last ellipsized when cut. */
  private List<String> summaryLines = List.of();
  /** Each section title pre-fitted to the row. */
  private FitText.Line[] sectionTitles = new FitText.Line[0];
  /** Lock button label cache: recomputed only when the selected row, its blocked
   * state or the button width change. */
  @Nullable
  private SkillLockPane.Row lockLabelRow;
  /**
   * Together with the row and width fields, the key of the lock label cache; a width of -1 forces
   * a recompute after init.
   */
  private boolean lockLabelBlocked;
  private int lockLabelW = -1;
  /**
   * The cached lock label, returned while its key is unchanged.
   */
  private Component lockLabelText = Component.empty();
  /** The race list's scroll offset, handed to the race pane's key scroll and read back. */
  private final int[] raceScroll = new int[1];
  /** Hover cache: tooltip lines are rebuilt only when their key changes. */
  private Object tipKey;
  /**
   * Cached tooltip lines for tipKey; clearing tipKey to null forces a rebuild on the next hover.
   */
  private List<Component> tipLines;

  /** Sets the section the next {@link #init} opens on. */
  public static void preselect(Section s) {
    // Only stores the target; the tab is neither rebuilt nor opened here.
    pending = s;
  }

  /**
   * Jumps to a section: rebuilds or switches the open menu, or opens the
   * chronicle screen on the prestige tab.
   */
  public static void open(Section s) {
    // Set before any rebuild or switch so that the following init consumes it.
    pending = s;
    Minecraft mc = Minecraft.getInstance();
    // With a menu already open, a rebuild on the prestige tab or a tab switch runs init, which
    // picks up the pending section.
    if (mc.screen instanceof MenuHost h) {
      if (h.tab() == MenuTab.PRESTIGE) h.requestRebuild();
      else h.switchTab(MenuTab.PRESTIGE);
    } else if (mc.player != null && MenuTab.PRESTIGE.available()) {
      // The chronicle screen opens only with a player and the tab available; otherwise pending
      // stays set for a later init.
      mc.setScreen(new ChronicleScreen(null, MenuTab.PRESTIGE));
    }
  }

  /**
   * Debug dump of the snapshot and the pane states as one line.
   */
  public String debugState() {
    StringBuilder s = new StringBuilder("section=" + section
        + " sheet=" + sheetOpen
        + " available=" + snap.available()
        + " synced=" + snap.synced()
        + " prestige=" + snap.prestige()
        + " progress=" + snap.progress()
        + " ready=" + snap.ready()
        + " soulGrade=" + snap.soulGrade()
        + " level=" + snap.soulLevel()
        + " next=" + snap.nextLevelAt()
        + " essence=" + snap.essence() + "/" + snap.essenceCost()
        + " bosses=" + snap.bossKills() + "/" + snap.bossesNeeded()
        + " locked=" + snap.locks().locked()
        + " admin=" + snap.locks().admin()
        + " maxLocks=" + snap.maxLocks());
    // Quest-list sections add their done/total counts.
    for (Section q : Section.values()) {
      if (q.questList()) {
        int[] ct = snap.count(q);
        s.append(' ').append(q.id).append('=').append(ct[0]).append('/').append(ct[1]);
      }
    }
    s.append(" race=").append(snap.race().id());
    s.append(" pack=").append(snap.race().hasPack());
    s.append(" races=").append(snap.races().size());
    s.append(" selectedQuest=").append(selectedQuest);
    s.append(" | cards: ").append(cards.debugState());
    s.append(" | raceList: ").append(race.debugState());
    s.append(" | locks: ").append(locks.debugState());
    return s.toString();
  }

  /** Debug hook: selects a section by id. */
  public void debugSection(String id) {
    for (Section q : Section.values()) {
      // Unknown ids select nothing.
      if (q.id.equals(id)) select(q);
    }
  }

  /** Debug hook: selects a skill in the locks pane. */
  public boolean debugSelectSkill(String query) {
    return locks.debugSelect(query);
  }

  /** Debug hook: types a search query into the locks search box. */
  public String debugSearch(String query) {
    locks.debugSearch(query);
    return locks.debugState();
  }

  /** Debug hook: dispatches wheel events at the content well center, so scroll
   *  follows the same hit test as the live menu (negative = down). */
  public String debugWheel(int clicks) {
    // Relies on init having built L; calling this earlier fails.
    Rect w = L.contentWell;
    // One wheel event per click; the sign of clicks sets the direction.
    for (int i = 0; i < Math.abs(clicks); i++) {
      mouseScrolled(w.x() + w.w() / 2.0, w.y() + w.h() / 2.0, 0, Math.signum(clicks));
    }
    return "scroll=" + scroll[section.ordinal()];
  }

  /** Debug hook: screen center of a section row. */
  public double[] debugSectionCenter(int index) {
    Rect s = L.section(index);
    return new double[]{s.x() + s.w() / 2.0, s.y() + s.h() / 2.0};
  }

  /** Debug hook: screen center of button 1, 2 or 3. */
  public double[] debugButton(int which) {
    // Any value other than 1 or 2 yields button 3.
    Rect b = which == 1 ? L.button1 : which == 2 ? L.button2 : L.button3;
    return new double[]{b.x() + b.w() / 2.0, b.y() + b.h() / 2.0};
  }

  /**
   * A click point inside the {@code i}-th quest card, or null when the list is shorter.
   */
  public double[] debugCardCenter(int i) {
    List<QuestCards.Box> boxes = cards.boxes();
    // Negative indices are not guarded and throw from the list lookup.
    if (i >= boxes.size()) return null;
    Rect r = boxes.get(i).rect();
    // Offset 60 px right and 6 px down from the card's corner, a point inside its header.
    return new double[]{r.x() + 60, r.y() + 6};
  }

  @Override
  public void init(MenuContext ctx, Rect stage) {
    this.ctx = ctx;
    frame = TabFrame.of(stage);
    L = new PrestigeTabLayout(frame, ctx.menuStyle());
    // The chronicle variant adjusts the same layout object.
    if (ctx.chronicle()) ChroniclePageLayouts.prestige(L);
    if (pending != null) {
      section = pending;
      pending = null;
      // A jump from open or preselect collapses any expanded card, and in survival it opens the
      // sheet at once.
      selectedQuest = null;
      if (frame.survival()) {
        sheetOpen = true;
        sheetOpenedAt = Motion.now();
      }
    }
    // Refresh comes first so the button set follows the current availability; builtAvailable
    // records it for tick to compare.
    refresh();
    builtAvailable = snap.available();
    // Cleared so lock hit tests only apply when the skill locks buttons are added below.
    lockRect = Rect.EMPTY;
    unlockRect = Rect.EMPTY;
    lockLabelW = -1;
    Section[] sections = Section.values();
    sectionTitles = new FitText.Line[sections.length];
    // Titles are fitted once per layout because their width depends on L.
    for (int i = 0; i < sections.length; i++) sectionTitles[i] = FitText.fit(sections[i].title(), L.secTitleW);
    // In survival with the sheet closed, the section list shows, so the general buttons are used
    // even on skill locks.
    boolean tray = frame.survival() && !sheetOpen;

    //without a snapshot, only the button to the classic prestige screen remains.
    if (!snap.available()) {
      // The classic screen is disabled while the cursor carries an item, and its tooltip then
      // warns about it.
      ctx.addWidget(new TButton(L.button2, Component.translatable("tensura_gui.prestige.classic"),
          () -> MenuActions.leaveMenuThen(StExtrasCompat::openPrestige))
          .enabled(this::notCarrying)
          .tooltip(() -> guard(List.of(
              Component.translatable("tensura_gui.prestige.classic"),
              Component.translatable("tensura_gui.prestige.classic.desc").withStyle(ChatFormatting.GRAY)))));
    } else if (section == Section.SKILL_LOCKS && !tray) {
      //skill locks: lock, unlock and back to the overview.
      locks.init(ctx, L, this::showToast);
      locks.refresh(ctx.player(), snap);
      locks.revealSelected(L);
      // Records the button plates for the blocked-click handling in mouseClicked.
      lockRect = L.button1;
      unlockRect = L.button2;
      ctx.addWidget(new TButton(L.button1, Component.translatable("tensura_gui.skill_lock.lock"),
          () -> locks.lock(ctx, snap))
          .primary()
          .label(this::lockLabel)
          .enabled(() -> locks.lockBlock(snap) == null)
          .tooltip(this::lockTooltip));
      ctx.addWidget(new TButton(L.button2, Component.translatable("tensura_gui.skill_lock.unlock"),
          () -> locks.unlock(ctx, snap))
          .icon(Sprites.Icon.UNLOCK)
          .label(this::unlockLabel)
          .enabled(() -> locks.unlockBlock(snap, ctx.player()) == null)
          .tooltip(this::unlockTooltip));
      Component backLabel = buttonLabel(L.button3, true, false,
          Component.translatable("tensura_gui.prestige.section.overview"));
      ctx.addWidget(new TButton(L.button3, backLabel, () -> select(Section.OVERVIEW))
          .icon(Sprites.Icon.BACK)
          .tooltip(() -> List.of(Component.translatable("tensura_gui.prestige.section.overview"))));
    } else {
      // The quest book button is added only when the quests mod is loaded; renderOverlay places
      // its claim badge on button 1.
      if (Mods.tensuraQuests()) {
        ctx.addWidget(new TButton(L.button1, buttonLabel(L.button1, true, false,
            Component.translatable("tensura_gui.prestige.quest_book")),
            QuestData::openBook)
            .icon(Sprites.Icon.BOOK)
            .enabled(() -> notCarrying() && QuestData.exists())
            .tooltip(this::questBookTooltip));
      }
      ctx.addWidget(new TButton(L.button2,
          buttonLabel(L.button2, true, false, Component.translatable("tensura_gui.prestige.section.skill_locks")),
          () -> select(Section.SKILL_LOCKS))
          .icon(Sprites.Icon.LOCK)
          .tooltip(() -> List.of(
              Component.translatable("tensura_gui.prestige.section.skill_locks"),
              Component.translatable("tensura_gui.prestige.section.skill_locks.desc")
                  .withStyle(ChatFormatting.GRAY))));
      // The map button is added only when a map can be opened; its label falls back to the short
      // form when the full one will not fit.
      if (MenuActions.mapAvailable()) {
        ctx.addWidget(new TButton(L.button3,
            buttonLabel(L.button3, true, false, Component.translatable("tensura_gui.quests.world_map"),
                Component.translatable("tensura_gui.prestige.map_short")),
            MenuActions::openWorldMap)
            .icon(Sprites.Icon.MAP)
            .enabled(this::notCarrying)
            .tooltip(() -> guard(List.of(Component.translatable("tensura_gui.quests.world_map")))));
      }
    }
    // The back button closes the sheet instead of changing section.
    if (frame.survival() && sheetOpen) {
      ctx.addWidget(new TButton(L.back, Component.translatable("tensura_gui.abilities.back"), this::closeSheet)
          .icon(Sprites.Icon.BACK));
    }
  }

  @Override
  public void shown() {
    // Each visit may post the ready notice again and begins with no cached tooltip.
    readyPosted = false;
    tipKey = null;
    // Asks for a sync, then refreshes at once from whatever snapshot is current.
    if (snap.available()) PrestigeCompat.requestSync(SHOW_SYNC_GAP_MS);
    refresh();
  }

  @Override
  public void tick() {
    // The locks pane ticks every tick; everything else runs on every tenth.
    locks.tick();
    if (++age % 10 != 0) return; //counters refresh every ten ticks
    refresh();
    //rebuild the buttons when availability changed since they were built.
    if (snap.available() != builtAvailable) ctx.requestRebuild();
    //periodic re-sync, once a minute.
    if (age % (20 * 60) == 0 && snap.available()) PrestigeCompat.requestSync(OPEN_SYNC_GAP_MS - 1000);
  }

  /**
   * Takes a new snapshot and recomputes every derived string and bar; does nothing while there is
   * no player.
   */
  private void refresh() {
    LocalPlayer player = ctx.player();
    if (player == null) return;
    snap = PrestigeCompat.snapshot(player);
    tipKey = null; //a refresh can move every tooltip's subject
    //a changed current race resets the race list's scroll.
    if (snap.available() && !Objects.equals(snap.race().id(), scrollRace)) {
      scrollRace = snap.race().id();
      scroll[Section.RACE.ordinal()] = 0;
      //and collapses its expanded card.
      if (section == Section.RACE) selectedQuest = null;
    }
    // The locks pane refreshes only while it is the section shown.
    if (section == Section.SKILL_LOCKS) locks.refresh(player, snap);
    computeTags();
    computeHeader();
    computeSummary();
    //pull a completed repeatable whose cooldown has run out.
    for (Quest q : snap.quests(Section.REPEATABLE)) {
      // A non-positive cooldown on a completed repeatable means it can be taken again; one sync
      // request covers all of them.
      if (q.completed() && q.cooldown() <= 0) {
        PrestigeCompat.requestSync(REPEATABLE_SYNC_GAP_MS);
        break;
      }
    }
  }

  /**
   * Fills tags, tagColors and bars for every section, indexed by ordinal.
   */
  private void computeTags() {
    for (Section q : Section.values()) {
      int i = q.ordinal();
      int color = Palette.muted();
      String tag;
      double barFill;
      switch (q) {
        case OVERVIEW -> {
          // For example, at 42 progress the tag reads "42%" and the bar is 0.42.
          tag = snap.ready() ? mini("prestige.tag.ready") : snap.progress() + "%";
          color = snap.ready() ? 0xFF6EF0A0 : Palette.muted();
          barFill = snap.progress() / 100.0;
        }
        case DAILY, WEEKLY -> {
          int[] ct = snap.count(q);
          // A total of 0 shows "-" with an empty bar, which also avoids dividing by zero.
          tag = ct[1] == 0 ? "-" : ct[0] == ct[1] ? mini("prestige.tag.done") : ct[0] + "/" + ct[1];
          color = ct[1] > 0 && ct[0] == ct[1] ? 0xFF6EF0A0 : Palette.muted();
          barFill = ct[1] == 0 ? 0 : (double) ct[0] / ct[1];
        }
        case REPEATABLE -> {
          int[] ct = snap.count(q);
          tag = ct[1] == 0 ? "-" : ct[0] + "/" + ct[1]; //no DONE tag for repeatables
          color = ct[1] > 0 && ct[0] == ct[1] ? 0xFF6EF0A0 : Palette.muted();
          barFill = ct[1] == 0 ? 0 : (double) ct[0] / ct[1];
        }
        case REQUIRED -> {
          int[] ct = snap.count(q);
          tag = ct[1] == 0 ? "-" : ct[0] == ct[1] ? mini("prestige.tag.done") : ct[0] + "/" + ct[1];
          color = ct[1] > 0 && ct[0] == ct[1] ? 0xFF6EF0A0 : Palette.muted();
          // Unlike the other lists, an empty required list counts as full once synced, since
          // nothing remains to do.
          barFill = ct[1] == 0 ? (snap.synced() ? 1 : 0) : (double) ct[0] / ct[1];
        }
        case RACE -> {
          PrestigeModel.RaceBlock block = snap.race();
          int total = block.quests().size();
          tag = !block.hasPack() ? "-"
              : block.completed() ? mini("prestige.tag.done") : block.done() + "/" + total;
          color = block.completed() ? 0xFF6EF0A0 : Palette.muted();
          // A completed race fills the bar even with no quests; otherwise for example 2 of 5 done
          // gives 0.4.
          barFill = block.completed() ? 1 : total == 0 ? 0 : (double) block.done() / total;
        }
        // Skill locks: locked count over the cap.
        default -> {
          int locked = snap.locks().locked().size();
          int cap = snap.maxLocks();
          tag = snap.levelKnown() ? locked + "/" + cap : locked + "/...";
          // Amber only when the count is above a known cap.
          color = snap.levelKnown() && locked > cap ? 0xFFFFC24D : Palette.muted();
          // With a zero cap, any lock fills the bar; otherwise the fill is capped at 1, so 5 locks
          // against a cap of 4 draws full.
          barFill = cap == 0 ? (locked > 0 ? 1 : 0) : Math.min(1.0, (double) locked / cap);
        }
      }
      // Before the sync finishes, quest and race tags read "..."; overview and skill locks still
      // show their own values.
      if (!snap.synced() && q != Section.OVERVIEW && q != Section.SKILL_LOCKS) tag = "...";
      tags[i] = tag;
      tagColors[i] = color;
      bars[i] = barFill;
    }
  }

  private void computeHeader() {
    String h = switch (section) {
      // The second argument is the next prestige level, one above the current.
      case OVERVIEW -> mini("prestige.header.overview", snap.prestige(), snap.prestige() + 1);
      case DAILY -> mini("prestige.header.resets", PrestigeFmt.countdown(snap.dailySeconds()));
      case WEEKLY -> mini("prestige.header.resets", PrestigeFmt.countdown(snap.weeklySeconds()));
      case REPEATABLE -> {
        int done = 0;
        for (Quest q : snap.quests(Section.REPEATABLE)) if (q.completed()) done++;
        // The arguments are open jobs first, then completed ones.
        yield mini("prestige.header.repeatable", snap.quests(Section.REPEATABLE).size() - done, done);
      }
      case REQUIRED -> mini("prestige.header.required", snap.prestige());
      case RACE -> {
        int done = 0;
        for (PrestigeModel.Race r : snap.races()) if (r.completed()) done++;
        yield mini("prestige.header.race", done, snap.races().size());
      }
      case SKILL_LOCKS -> {
        //while the level is still syncing the cap is unknown.
        var locks = snap.locks();
        // Until the level is known, the cap is unknown and only the count is shown.
        if (!snap.levelKnown()) yield mini("prestige.header.locks_syncing", locks.locked().size());
        if (locks.locked().size() > snap.maxLocks()) {
          yield mini("prestige.header.locks_over", locks.locked().size(), snap.soulLevel(), snap.maxLocks());
        }
        yield mini("prestige.header.locks", locks.locked().size(), snap.maxLocks(), snap.soulLevel());
      }
    };
    headerRight = h;
    wellRight = mini("prestige.header.level", snap.prestige());
  }

  /**
   * Builds the summary head, its tooltip and the wrapped body for the selected section; needs L,
   * since widths come from the layout.
   */
  private void computeSummary() {
    Component head;
    Component tip;
    // Set only for skill locks, as the shorter fallback head when the named list is too wide.
    MutableComponent count = null;
    List<Component> full = List.of();
    switch (section) {
      case OVERVIEW -> {
        head = Component.translatable("tensura_gui.prestige.summary.progress", snap.progress());
        tip = Component.translatable("tensura_gui.prestige.summary.overview");
      }
      case DAILY, WEEKLY, REPEATABLE, REQUIRED -> {
        int[] ct = snap.count(section);
        //repeatables count the open jobs.
        if (section == Section.REPEATABLE) {
          // Arguments are open count (total less done) and total.
          head = Component.translatable("tensura_gui.prestige.summary.repeatable", ct[1] - ct[0], ct[1]);
          tip = Component.translatable("tensura_gui.prestige.summary.repeatable.desc");
          // Leaves the switch early so the countdown description below is not built.
          break;
        }
        head = Component.translatable("tensura_gui.prestige.summary." + section.id, ct[0], ct[1]);
        Object time = section == Section.REQUIRED
            ? snap.prestige() //the Required list is not time-gated: its desc takes the prestige level
            : PrestigeFmt.countdown(section == Section.DAILY ? snap.dailySeconds() : snap.weeklySeconds());
        tip = Component.translatable("tensura_gui.prestige.summary." + section.id + ".desc", time);
      }
      case RACE -> {
        int done = 0;
        for (PrestigeModel.Race r : snap.races()) if (r.completed()) done++;
        head = Component.translatable("tensura_gui.prestige.summary.race", done, snap.races().size());
        tip = Component.translatable("tensura_gui.prestige.summary.race.desc");
      }
      default -> {
        var locks = snap.locks();
        if (locks.locked().isEmpty() && locks.admin().isEmpty()) {
          head = Component.translatable("tensura_gui.prestige.summary.locks.none");
        } else {
          //every locked skill by name: own locks first, then admin locks.
          MutableComponent list = Component.empty();
          int idx = 0;
          // The index puts a comma before every name except the first, across both loops.
          for (ResourceLocation id : locks.locked()) {
            list.append(idx++ > 0 ? ", " : "")
                .append(Component.translatable("tensura_gui.prestige.summary.locks.you", skillName(id)));
          }
          for (ResourceLocation id : locks.admin()) {
            list.append(idx++ > 0 ? ", " : "")
                .append(Component.translatable("tensura_gui.prestige.summary.locks.admin", skillName(id)));
          }
          head = Component.translatable("tensura_gui.prestige.summary.locks", list);
          //the counts stand in when the named list does not fit.
          count = locks.admin().isEmpty()
              ? Component.translatable("tensura_gui.prestige.summary.locks.count_you", locks.locked().size())
              : Component.translatable("tensura_gui.prestige.summary.locks.count",
                  locks.locked().size(), locks.admin().size());
          // Kept whole so the tooltip can show the entire list when the head falls back to the
          // counts.
          full = FitText.wrap(head, TOOLTIP_WRAP);
        }
        tip = Component.translatable(locks.fewerUniques()
            ? "tensura_gui.prestige.summary.locks.desc"
            : "tensura_gui.prestige.summary.locks.desc_keep");
      }
    }
    // 4 px less than the rail, matching the 2 px head inset drawn in renderSummary.
    int w = L.summary.w() - 4;
    //the overview head shares the rail with the progress strip.
    if (L.summaryBlock && section == Section.OVERVIEW) w = Math.min(200, w);
    // With a fallback, FitText.first chooses between the full head and the counts.
    summaryHead = count == null ? FitText.fit(head, w) : FitText.first(w, head, count);
    //the full lock list when the head fell back to the counts, else the cut head in full.
    summaryTip = !full.isEmpty() && summaryHead.width() < TextStyles.width(head) ? full
        : summaryHead.cut() ? FitText.wrap(summaryHead.full(), TOOLTIP_WRAP) : List.of();
    summaryLines = !L.summary.isEmpty() && L.summaryBlock
        ? wrap(tip.getString(), L.summary.w() - 4, SUMMARY_LINES)
        : List.of();
    //a cut body adds the whole desc to the head's tooltip.
    if (L.summaryBlock && !summaryLines.isEmpty()
        && summaryLines.get(summaryLines.size() - 1).endsWith("\u2026")) {
      // Copied before adding because summaryTip may be an immutable List.of.
      var more = new ArrayList<>(summaryTip);
      // Muted color with the alpha byte stripped, for use as a text color.
      more.addAll(FitText.wrap(tip.copy().withColor(Palette.muted() & 0xFFFFFF), TOOLTIP_WRAP));
      summaryTip = more;
    }
  }

  /**
   * Word-wrap into at most {@code maxLines} lines of at most {@code w} px,
   * the last line ellipsized when the text continues.
   */
  private static List<String> wrap(String text, int w, int maxLines) {
    List<String> lines = new ArrayList<>();
    for (FormattedText line : TextStyles.font().getSplitter()
        .splitLines(text, w, Style.EMPTY)) {
      lines.add(line.getString());
    }
    if (lines.size() > maxLines) {
      //the overflowing lines are joined onto the last one before it is cut.
      StringBuilder last = new StringBuilder();
      // For example, 5 lines with a limit of 3 keep lines 1 and 2 and ellipsize lines 3 to 5
      // joined by spaces.
      for (int i = maxLines - 1; i < lines.size(); i++) {
        last.append(i > maxLines - 1 ? " " : "").append(lines.get(i));
      }
      lines = new ArrayList<>(lines.subList(0, maxLines - 1));
      lines.add(TextStyles.ellipsize(last.toString(), w));
    }
    return lines;
  }

  /** The skill registry's display name, the raw path when the skill is unknown. */
  private static Component skillName(ResourceLocation id) {
    // Registry lookup failures, including linkage errors, fall back to the id path below.
    try {
      ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
      if (skill != null && skill.getName() != null) return TabPaint.plain(skill.getName());
    } catch (RuntimeException | LinkageError ignored) {
    }
    return Component.literal(id.getPath());
  }

  /** Compact number for a cost line. */
  private static String cost(double v) {
    return PrestigeFmt.trim(Fmt.shortNum(v));
  }

  /**
   * The label width a button can really use: the plate minus the 2px inset
   * each side, minus the icon block when the button carries one, minus the
   * badge slot when it may paint one.
   */
  private static int labelRoom(Rect button, boolean hasIcon, boolean hasBadges) {
    // For example, a button 100 wide and 20 high with an icon and badges gives 100 - 4 - 19 - (3 +
    // 13) = 61 px.
    return button.w() - 4 - (hasIcon ? 19 : 0) - (hasBadges ? 3 + Math.min(13, button.h() - 4) : 0);
  }

  /**
   * The first label from {@code rungs} that fits {@link #labelRoom}, the last
   * one ellipsized when none do.
   */
  private static Component buttonLabel(Rect button, boolean hasIcon, boolean hasBadges, Component... rungs) {
    int room = labelRoom(button, hasIcon, hasBadges);
    // Rungs run from longest to shortest, so the first that fits is the most descriptive.
    for (var c : rungs) if (TextStyles.width(c) <= room) return c;
    // Expects at least one rung.
    return Component.literal(TextStyles.ellipsize(rungs[rungs.length - 1].getString(), room));
  }

  /** Quest rewards waiting to be claimed. */
  private int unclaimed() {
    return Mods.tensuraQuests() ? ctx.unclaimedRewards() : 0;
  }

  /** The quest book button's tooltip, plus the unclaimed rewards line. */
  private List<Component> questBookTooltip() {
    List<Component> tip = new ArrayList<>(List.of(
        Component.translatable("tensura_gui.honour.quest_book"),
        Component.translatable("tensura_gui.prestige.quest_book.desc").withStyle(ChatFormatting.GRAY)));
    int waiting = unclaimed();
    if (waiting > 0) {
      // A color with no alpha byte, as withColor takes an RGB value.
      tip.add(Component.translatable("tensura_gui.honour.quest_book.claim", waiting).withColor(0xF0CC6E));
    }
    return guard(tip);
  }

  /** Translates a {@code tensura_gui.} key into text safe for the mini font. */
  private static String mini(String key, Object... args) {
    return TextStyles.miniSafe(Component.translatable("tensura_gui." + key, args).getString());
  }

  /** Whether the player's cursor holds no item. */
  private boolean notCarrying() {
    LocalPlayer p = ctx.player();
    // With no player the view counts as carrying, which keeps the guarded buttons disabled.
    return p != null && p.containerMenu.getCarried().isEmpty();
  }

  /** Adds the carried-item warning to a tooltip while the cursor holds an item. */
  private List<Component> guard(List<Component> tip) {
    if (notCarrying()) return tip;
    var out = new ArrayList<>(tip);
    out.add(Component.translatable("tensura_gui.guard.carried").withColor(0xFFFFC24D));
    return out;
  }

  private void showToast(Component text) {
    toast = text;
    // The toast lasts 3000 ms; sage clears it once it has expired.
    toastUntil = Motion.now() + 3000;
  }

  /**
   * Picks a section, opens the sheet in survival, plays a click and rebuilds, even when the
   * section is already current.
   */
  private void select(Section next) {
    if (next != section) {
      section = next;
      selectedQuest = null; //an expansion never leaks into another list
      tipKey = null;
    }
    if (frame.survival()) {
      sheetOpen = true;
      sheetOpenedAt = Motion.now();
    }
    if (ctx.player() != null) {
      ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25f, 1.1f);
    }
    ctx.requestRebuild();
  }

  private void closeSheet() {
    sheetOpen = false;
    ctx.requestRebuild();
  }

  /** Whether the content pane is showing (in survival only while the sheet is open). */
  private boolean contentShown() {
    return !frame.survival() || sheetOpen;
  }

  /** The lock button names its target, recomputed only when the row, the blocked
   * state or the button width change. */
  private Component lockLabel() {
    if (locks.pending() && locks.pendingLock()) return Component.translatable("tensura_gui.skill_lock.locking");
    SkillLockPane.Row row = locks.selectedRow();
    boolean blocked = locks.lockBlock(snap) != null;
    // Checks by identity on the row: a new row object recomputes the label even when it holds the
    // same skill.
    if (row == lockLabelRow && blocked == lockLabelBlocked && L.button1.w() == lockLabelW) return lockLabelText;
    lockLabelRow = row;
    lockLabelBlocked = blocked;
    lockLabelW = L.button1.w();
    Component fallback = Component.translatable("tensura_gui.skill_lock.lock");
    if (row == null || row.state() != SkillLockPane.State.LOCKABLE) {
      lockLabelText = fallback;
      return lockLabelText;
    }
    // Badge room is reserved only while the button is blocked.
    int room = labelRoom(L.button1, false, blocked);
    MutableComponent named = Component.translatable("tensura_gui.skill_lock.lock_named", TabPaint.plain(row.name()));
    if (TextStyles.width(named) <= room) {
      lockLabelText = named;
    } else {
      // The room left for the name after the template's own text.
      int nameRoom = room - TextStyles.width(Component.translatable("tensura_gui.skill_lock.lock_named", ""));
      //too little room for a useful name: plain label.
      lockLabelText = nameRoom < 30 ? fallback
          : Component.translatable("tensura_gui.skill_lock.lock_named",
              TextStyles.ellipsize(row.name().getString(), nameRoom));
    }
    return lockLabelText;
  }

  private Component unlockLabel() {
    if (locks.pending() && !locks.pendingLock()) {
      // Falls back to the plain label when the pending wording will not fit.
      return buttonLabel(L.button2, true, false, Component.translatable("tensura_gui.skill_lock.unlocking"),
          Component.translatable("tensura_gui.skill_lock.unlock"));
    }
    return Component.translatable("tensura_gui.skill_lock.unlock");
  }

  private List<Component> lockTooltip() {
    Component block = locks.lockBlock(snap);
    var s = locks.selectedRow();
    MutableComponent head = s != null && s.state() == SkillLockPane.State.LOCKABLE
        ? Component.translatable("tensura_gui.skill_lock.lock_named", TabPaint.plain(s.name()))
        : Component.translatable("tensura_gui.skill_lock.lock");
    return block == null
        ? List.of(head, Component.translatable("tensura_gui.skill_lock.lock.desc").withStyle(ChatFormatting.GRAY))
        : List.of(head, block.copy().withColor(0xFFC24D)); //the reason replaces the description
  }

  private List<Component> unlockTooltip() {
    Component block = locks.unlockBlock(snap, ctx.player());
    var lk = snap.locks();
    var desc = Component.translatable("tensura_gui.skill_lock.unlock.desc",
            lk.sgCost(), cost(lk.mpCost()), cost(lk.epNeeded()))
        .withStyle(ChatFormatting.GRAY);
    return block == null
        ? List.of(Component.translatable("tensura_gui.skill_lock.unlock"), desc)
        : List.of(Component.translatable("tensura_gui.skill_lock.unlock"), desc,
            block.copy().withColor(0xFFC24D));
  }

  // -- rendering ----------------------------------------------------------

  @Override
  public void render(GuiGraphics g, int mx, int my, float pt) {
    if (ctx.player() == null) return;
    // The section list is hidden only while the survival sheet covers it.
    if (!frame.survival() || !sheetOpen) renderSections(g, mx, my);
    if (!frame.survival()) {
      renderContent(g, mx, my);
    } else if (sheetOpen) {
      // The sheet slides in over 140 ms, starting one sheet width to the right and easing to 0.
      float t = Motion.out(Motion.progress(sheetOpenedAt, 140));
      g.pose().pushPose();
      g.pose().translate(Math.round((1f - t) * L.sheet.w()), 0, 0);
      renderContent(g, mx, my);
      g.pose().popPose();
    }
  }

  @Override
  public Component[] spreadHead() {
    //Overview has no spread head; the other sections show their title and description.
    if (section == Section.OVERVIEW) return null;
    String desc = Component.translatable("tensura_gui.prestige.section." + section.id + ".desc").getString();
    return new Component[] {section.title(),
        Component.literal(desc.endsWith(".") ? desc : desc + ".")};
  }

  private void renderSections(GuiGraphics g, int mx, int my) {
    if (L.styled()) {
      renderStyleSections(g, mx, my);
      return;
    }
    TabPaint.wellWithHeader(g, L.sectionWell, L.band, MenuTab.PRESTIGE.codexTitle(), snap.available() ? wellRight : null);
    Section[] sections = Section.values();
    // Rows past the layout's secRows are not drawn, and tooltip and click handling skip them as
    // well.
    for (int i = 0; i < sections.length && i < L.secRows; i++) {
      Section q = sections[i];
      Rect r = L.section(i);
      // In survival, a row is highlighted only while its sheet is open.
      boolean selected = q == section && (!frame.survival() || sheetOpen);
      boolean hot = r.contains(mx, my);
      ListRow.paint(g, r, ListRow.state(i, hot, selected), false);
      if (ctx.chronicle()) {
        ChronicleSkin.icon(g, q.icon, r.x() + L.secIconDx + 10, r.centerY(), 20f,
            selected || hot, selected || hot ? 1f : 0.80f);
      } else {
        Draw.sprite(g, q.icon, r.x() + L.secIconDx, r.y() + L.secIconDy);
      }
      if (i < sectionTitles.length) {
        sectionTitles[i].draw(g, r.x() + L.secTitleDx, r.y() + L.secTitleDy, 0xFFEFE6CF, true);
      }
      if (snap.available()) {
        //complete sections and skill locks use the EVO fill, the rest the AP fill.
        var fillColor = q == Section.SKILL_LOCKS ? Ramp.EVO.fill : bars[i] >= 1 ? Ramp.EVO.fill : Ramp.AP.fill;
        TabPaint.strip(g, r.x() + L.secBarDx, r.y() + L.secBarDy, L.secBarW, L.secBarH, bars[i],
            fillColor, 0xFF05060F);
        if (tags[i] != null) {
          TextStyles.miniRight(g, tags[i], L.secTagRight, r.y() + L.secTagDy, tagColors[i]);
        }
      }
    }
  }

  private void renderStyleSections(GuiGraphics g, int mx, int my) {
    Section[] sections = Section.values();
    for (int i = 0; i < sections.length && i < L.secRows; i++) {
      Section q = sections[i];
      Rect r = L.section(i);
      StyleContentArt.card(g, r, q == section && (!frame.survival() || sheetOpen), r.contains(mx, my));
      if (r.h() >= 35) {
        // Centers the 16 px icon.
        int iconX = r.centerX() - 8;
        if (StyleContentArt.radial(L.style)) {
          StyleContentArt.orb(g, new Rect(iconX - 3, r.y() + 1, 22, 22),
              snap.available() ? bars[i] : 0, 0xFF38BDF8, Component.empty(), "");
        }
        Draw.sprite(g, q.icon, iconX, r.y() + 3, 16, 16, 1f);
        FitText.Line t = i < sectionTitles.length ? sectionTitles[i] : FitText.Line.EMPTY;
        t.draw(g, r.centerX() - t.width() / 2f, r.bottom() - 15, 0xFFEFE6CF, true);
        // Tags only on rows at least 90 px wide.
        if (snap.available() && tags[i] != null && r.w() >= 90) {
          TextStyles.miniRight(g, tags[i], r.right() - 5, r.y() + 4, tagColors[i]);
        }
      } else {
        //short rows: icon and title side by side.
        Draw.sprite(g, q.icon, r.x() + 4, r.y() + (r.h() - 16) / 2, 16, 16, 1f);
        if (i < sectionTitles.length) {
          // Rows shorter than 23 px center the 7 px title vertically and leave out the tag.
          sectionTitles[i].draw(g, r.x() + 25, r.y() + (r.h() < 23 ? (r.h() - 7) / 2f : 3f),
              0xFFEFE6CF, true);
        }
        if (snap.available() && tags[i] != null && r.h() >= 23) {
          TextStyles.miniRight(g, tags[i], r.right() - 5, r.bottom() - 11, tagColors[i]);
        }
      }
      if (snap.available()) {
        int fill = q == Section.SKILL_LOCKS ? Ramp.EVO.base
            : bars[i] >= 1 ? 0xFF6EF0A0 : 0xFF38BDF8;
        StyleContentArt.bar(g, new Rect(r.x() + 5, r.bottom() - 4, r.w() - 10, 2), bars[i], fill);
      }
    }
  }

  private void renderContent(GuiGraphics g, int mx, int my) {
    Rect well = L.contentWell;
    Component head = section == Section.OVERVIEW
        ? Component.translatable("tensura_gui.prestige.requirements")
        : section.title();
    // The skill locks sheet in survival has a search box, so its title gets less room and no
    // header tag.
    boolean survBudget = section == Section.SKILL_LOCKS && frame.survival();
    if (L.styled()) {
      StyleContentArt.panel(g, well);
      StyleContentArt.header(g, new Rect(well.x() + 3, well.y() + 3, well.w() - 6, 16));
      if (!frame.survival()) {
        FitText.fit(head, Math.max(40, well.w() - 84))
            .draw(g, well.x() + 7, well.y() + 6, 0xFF7DD3FC, true);
        if (snap.available()) {
          TextStyles.miniRight(g, headerRight, well.right() - 7, well.y() + 7, Palette.muted());
        }
      }
    } else {
      TabPaint.wellWithHeader(g, well, L.band, frame.survival() ? null : head,
          !frame.survival() && snap.available() ? headerRight : null);
    }
    if (frame.survival()) {
      //the sheet's title sits beside the back button; on skill locks it stops short of the search box.
      Section sec = section;
      FitText.Line t = sec.ordinal() < sectionTitles.length ? sectionTitles[sec.ordinal()] : FitText.Line.EMPTY;
      // The title stops 10 px before the search box; elsewhere it may take 150 px.
      int budgetRoom = survBudget ? L.lockSearch.x() - L.back.right() - 10 : 150;
      if (t.width() > budgetRoom) t = FitText.fit(sec.title(), budgetRoom);
      t.draw(g, L.back.right() + 6, L.back.y() + 3, 0xFFF0CC6E, true);
      if (!survBudget && snap.available()) TextStyles.miniRight(g, headerRight, well.right() - 6, L.back.y() + 4, Palette.muted());
    }
    if (!snap.available()) {
      sageBox(g, Component.translatable("tensura_gui.prestige.unavailable"),
          Component.translatable("tensura_gui.prestige.unavailable2"));
      return;
    }

    int y0 = L.cardY0;
    int cardsBottom = L.cardsBottom;
    int s = section.ordinal();
    switch (section) {
      case OVERVIEW -> overview.render(g, L, snap, mx, my);
      case DAILY, WEEKLY, REPEATABLE, REQUIRED -> {
        List<Quest> quests = snap.quests(section);
        if (quests.isEmpty()) {
          //an empty list reads as empty once synced, as syncing before.
          if (snap.synced()) sageBox(g, Component.translatable("tensura_gui.prestige.empty." + section.id),
              Component.translatable("tensura_gui.prestige.empty." + section.id + ".2"));
          else sageBox(g, Component.translatable("tensura_gui.prestige.syncing"),
              Component.translatable("tensura_gui.prestige.syncing2"));
          break;
        }
        // The renderer returns the clamped scroll, which is stored back; the card reveal is
        // consumed by this one frame.
        scroll[s] = cards.render(g, L, quests, scroll[s], selectedQuest, revealSelected, y0, cardsBottom, mx, my);
        revealSelected = false;
      }
      case RACE -> {
        if (!snap.synced() && snap.races().isEmpty()) {
          sageBox(g, Component.translatable("tensura_gui.prestige.syncing"),
              Component.translatable("tensura_gui.prestige.syncing2"));
          break;
        }
        scroll[s] = race.render(g, L, snap, scroll[s], selectedQuest, revealSelected, y0, cardsBottom, mx, my);
        revealSelected = false;
      }
      case SKILL_LOCKS -> locks.render(g, L, snap, ctx.player(), mx, my);
    }
    renderSummary(g);
  }

  /** A sage line inside a bordered box: the empty and degraded-state notice. */
  private void sageBox(GuiGraphics g, Component a, Component b) {
    boolean chronicle = ctx.chronicle();
    // Height 62 in the chronicle, 40 in regular frames and 34 otherwise, with text offsets to
    // match.
    Rect box = new Rect(L.cardX, L.cardY0, L.cardW, chronicle ? 62 : frame.regular() ? 40 : 34);
    if (L.styled()) StyleContentArt.panel(g, box); else Panels.sageBox(g, box, null);
    TextStyles.sage(g, SageLine.Prefix.NOTICE.text(), a, box.x() + (chronicle ? 14 : 6),
        box.y() + (chronicle ? 15 : 6));
    FitText.fit(b, box.w() - (chronicle ? 28 : 12))
        .draw(g, box.x() + (chronicle ? 14 : 6), box.y() + (chronicle ? 36 : frame.regular() ? 18 : 17),
            0xFFEFE6CF, false);
  }

  /**
   * The summary rail under the cards: the fitted head line, and in block mode
   * the overview's progress strip plus the wrapped description.
   */
  private void renderSummary(GuiGraphics g) {
    Rect r = L.summary;
    if (r.isEmpty()) return;
    if (L.styled()) StyleContentArt.header(g, r);
    else TabPaint.rule(g, r.x(), r.y(), r.w(), TabPaint.RULE, 1f);
    //without the block only the head line is drawn.
    if (!L.summaryBlock) {
      summaryHead.draw(g, r.x() + 2, r.y() + 5, Palette.muted(), false);
      return;
    }
    int headY = r.y() + (ctx.chronicle() ? 16 : 5);
    summaryHead.draw(g, r.x() + 2, headY, 0xFFEFE6CF, true);
    if (section == Section.OVERVIEW) {
      //the progress strip follows the head line.
      int headEnd = Math.min(200, summaryHead.width());
      TabPaint.strip(g, r.x() + headEnd + 10, headY + 2, 140, 4,
          snap.progress() / 100.0, snap.ready() ? Ramp.EVO.fill : Ramp.AP.fill, 0xFF05060F);
      if (snap.ready()) TextStyles.miniRight(g, mini("prestige.tag.ready_long"), r.right() - 2, headY + 1, 0xFF6EF0A0);
    }
    if (L.summaryBlock) {
      int bodyDy = ctx.chronicle() ? 18 : 9;
      int line = r.y() + (ctx.chronicle() ? 22 : 11);
      // A line is drawn only while it fits entirely above the rail's bottom.
      for (int i = 0; i < summaryLines.size() && line + (ctx.chronicle() ? 14 : 8) <= r.bottom(); i++, line += bodyDy) {
        TextStyles.draw(g, summaryLines.get(i), r.x() + 2, line, Palette.muted(), false);
      }
    }
  }

  @Override
  public void renderOverlay(GuiGraphics g, int mx, int my, float pt) {
    //claim badge on the quest book button, which the skill locks pane replaces.
    if (snap.available() && !(section == Section.SKILL_LOCKS && contentShown())
        && Mods.tensuraQuests() && unclaimed() > 0) {
      Badge.claim(g, L.button1.right() - 7, L.button1.y() - 2);
    }
  }

  @Override
  public List<Component> tooltip(int mx, int my) {
    //section rows first, while they are visible.
    if (!frame.survival() || !sheetOpen) {
      Section[] sections = Section.values();
      for (int i = 0; i < sections.length && i < L.secRows; i++) {
        if (L.section(i).contains(mx, my)) {
          var tip = new ArrayList<Component>(List.of(
              sections[i].title(),
              Component.translatable("tensura_gui.prestige.section." + sections[i].id + ".desc")
                  .withStyle(ChatFormatting.GRAY)));
          //daily and weekly show their reset countdown.
          if (snap.available() && (sections[i] == Section.DAILY || sections[i] == Section.WEEKLY)) {
            tip.add(Component.translatable("tensura_gui.prestige.header.resets",
                PrestigeFmt.countdown(sections[i] == Section.DAILY
                    ? snap.dailySeconds() : snap.weeklySeconds())).withColor(0xF0CC6E));
          }
          if (snap.available() && snap.synced() && sections[i] == Section.REPEATABLE
              && !snap.quests(Section.REPEATABLE).isEmpty()) {
            int[] ct = snap.count(Section.REPEATABLE);
            tip.add(Component.translatable("tensura_gui.prestige.row.repeatable", ct[1] - ct[0], ct[1], ct[0])
                .withColor(0xF0CC6E));
          }
          //over the lock limit: explain why.
          if (snap.available() && sections[i] == Section.SKILL_LOCKS && snap.levelKnown()
              && snap.locks().locked().size() > snap.maxLocks()) {
            tip.addAll(FitText.wrap(SkillLockPane.overLimitTip(snap).copy().withColor(0xFFC24D), TOOLTIP_WRAP));
          }
          return tip;
        }
      }
    }
    // No content tooltips while the sheet is closed or there is no snapshot.
    if (!contentShown() || !snap.available()) return null;
    if (!summaryTip.isEmpty() && !L.summary.isEmpty() && L.summary.contains(mx, my)) return summaryTip;
    boolean shift = Screen.hasShiftDown();
    return switch (section) {
      case OVERVIEW -> overview.tooltip(mx, my);
      case DAILY, WEEKLY, REPEATABLE, REQUIRED -> {
        Quest hit = cards.at(mx, my, L.cardsBottom);
        yield hit == null ? null : questTip(hit, shift);
      }
      case RACE -> {
        Quest q = race.questAt(mx, my, L.cardsBottom);
        if (q != null) yield questTip(q, shift);
        var mark = race.raceAt(mx, my, L.cardsBottom);
        if (mark != null) {
          ResourceLocation key = mark.id();
          // Race tooltips are cached by race id and rebuilt only when it changes or tipKey is
          // cleared.
          if (!key.equals(tipKey)) {
            tipKey = key;
            tipLines = PrestigeCompat.raceTooltip(mark, mark.current() && snap.race().started());
          }
          yield tipLines;
        }
        yield race.cardTooltip(mx, my, L.cardsBottom);
      }
      default -> locks.tooltip(L, mx, my);
    };
  }

  private List<Component> questTip(Quest q, boolean shift) {
    // The cooldown is counted in minutes, so the cached tooltip is rebuilt at most once per minute
    // of cooldown rather than every second.
    Object key = List.of(q.id(), shift, q.progress(), q.completed(), q.cooldown() / 60);
    if (!key.equals(tipKey)) {
      tipKey = key;
      tipLines = PrestigeCompat.questTooltip(q, snap.prestige(), shift, TOOLTIP_WRAP);
    }
    return tipLines;
  }

  @Override
  public boolean mouseClicked(double mx, double my, int button) {
    //a blocked lock/unlock button click tells the reason.
    if (section == Section.SKILL_LOCKS && contentShown() && button == 0 && snap.available()) {
      if (lockRect.contains(mx, my)) {
        Component block = locks.lockBlock(snap);
        if (block != null) {
          locks.deny(ctx, block);
          return true;
        }
      } else if (unlockRect.contains(mx, my)) {
        Component block = locks.unlockBlock(snap, ctx.player());
        if (block != null) {
          locks.deny(ctx, block);
          return true;
        }
      }
    }
    if (!frame.survival() || !sheetOpen) {
      Section[] sections = Section.values();
      for (int i = 0; i < sections.length && i < L.secRows; i++) {
        if (L.section(i).contains(mx, my) && button == 0) {
          select(sections[i]);
          return true;
        }
      }
    }
    if (contentShown() && snap.available()) {
      switch (section) {
        // Handling falls through to the final well check when nothing here takes the click.
        case DAILY, WEEKLY, REPEATABLE, REQUIRED -> {
          if (cards.bar().mouseClicked(mx, my, button)) {
            scroll[section.ordinal()] = cards.bar().offset();
            return true;
          }
          Quest hit = cards.at(mx, my, L.cardsBottom);
          if (hit != null && button == 0) {
            toggle(hit);
            return true;
          }
        }
        case RACE -> {
          if (race.bar().mouseClicked(mx, my, button)) {
            scroll[section.ordinal()] = race.bar().offset();
            return true;
          }
          Quest hit = race.questAt(mx, my, L.cardsBottom);
          if (hit != null && button == 0) {
            toggle(hit);
            return true;
          }
        }
        case SKILL_LOCKS -> {
          if (locks.mouseClicked(L, mx, my, button)) return true;
        }
        default -> {
        }
      }
    }
    //clicks inside the wells never pass through.
    return L.sectionWell.contains(mx, my) || L.contentWell.contains(mx, my);
  }

  /** Expands or collapses a quest card. */
  private void toggle(Quest q) {
    // Clicking the expanded card collapses it; clicking another card expands that one.
    selectedQuest = q.id().equals(selectedQuest) ? null : q.id();
    revealSelected = selectedQuest != null;
    if (ctx.player() != null) {
      ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.2f, 1.3f);
    }
  }

  @Override
  public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
    //the skill locks pane owns every drag in its section.
    if (section == Section.SKILL_LOCKS) return locks.mouseDragged(mx, my);
    if (section == Section.RACE && race.bar().mouseDragged(mx, my)) {
      scroll[section.ordinal()] = race.bar().offset();
      return true;
    }
    // Reached for every section except skill locks, including overview.
    if (cards.bar().mouseDragged(mx, my)) {
      scroll[section.ordinal()] = cards.bar().offset();
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseReleased(double mx, double my, int button) {
    cards.bar().mouseReleased();
    race.bar().mouseReleased();
    locks.mouseReleased();
    // Releases every scrollbar and always consumes the event.
    return true;
  }

  @Override
  public boolean mouseScrolled(double mx, double my, double step, double dir) {
    if (!contentShown() || !L.contentWell.contains(mx, my)) return false;
    if (!snap.available()) return false;
    int s = section.ordinal();
    switch (section) {
      case DAILY, WEEKLY, REPEATABLE, REQUIRED, RACE -> {
        int max = section == Section.RACE ? race.bar().maxOffset() : cards.bar().maxOffset();
        // Each wheel event moves one step, clamped to 0 through the bar's maximum; a positive dir
        // scrolls up.
        scroll[s] = Math.max(0, Math.min(max, scroll[s] - (int) Math.signum(dir)));
        return true;
      }
      case SKILL_LOCKS -> { return locks.mouseScrolled(L, mx, my, dir); }
      default -> { return false; }
    }
  }

  @Override
  public boolean keyPressed(int key, int scanCode, int mods) {
    //escape closes the survival sheet.
    if (key == GLFW.GLFW_KEY_ESCAPE && frame.survival() && sheetOpen) {
      closeSheet();
      return true;
    }
    if (!contentShown() || !snap.available()) return false;
    if (section == Section.SKILL_LOCKS) return locks.keyPressed(ctx, L, snap, key);
    //arrow keys move the selection through the race list and the quest lists.
    if (section == Section.RACE && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
      // The race pane scrolls through a one-element array, read back afterwards.
      raceScroll[0] = scroll[Section.RACE.ordinal()];
      ResourceLocation before = selectedQuest;
      selectedQuest = race.keyScroll(snap, selectedQuest, key == GLFW.GLFW_KEY_DOWN, raceScroll);
      scroll[Section.RACE.ordinal()] = raceScroll[0];
      // Only a newly selected card is scrolled into view.
      revealSelected = selectedQuest != null && !selectedQuest.equals(before);
      return true;
    }
    if (!section.questList() || (key != GLFW.GLFW_KEY_UP && key != GLFW.GLFW_KEY_DOWN)) return false;
    List<Quest> qs = snap.quests(section);
    if (qs.isEmpty()) return true;
    int idx = -1;
    for (int i = 0; i < qs.size(); i++) {
      if (qs.get(i).id().equals(selectedQuest)) idx = i;
    }
    // With nothing selected, idx is -1, so down picks the first quest and up picks the first one
    // too through the clamp; the ends stay put.
    selectedQuest = qs.get(Math.max(0, Math.min(qs.size() - 1, idx + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1)))).id();
    revealSelected = true;
    return true;
  }

  @Override
  public void sage(SageLine line) {
    //survival uses the short idle line.
    line.setIdle(Component.translatable("tensura_gui.sage.idle.prestige." + section.id
        + (frame != null && frame.survival() ? ".short" : "")));
    // An expired toast is dropped and the sage context cleared.
    if (toast != null && Motion.now() < toastUntil) line.setContext(SageLine.Prefix.NOTICE, toast);
    else {
      toast = null;
      line.clearContext();
    }
    //the prestige-ready notice is posted once per visit.
    if (snap.ready() && !readyPosted) {
      readyPosted = true;
      line.post(new SageLine.Message("prestige_ready", SageLine.Priority.EVOLUTION_READY,
          SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.sage.prestige_ready")));
    }
  }

  /** The current section id in lower case. */
  public static String currentSection() {
    // Static, so it reports the last section chosen even when no view is open.
    return section.id.toLowerCase(Locale.ROOT);
  }
}
