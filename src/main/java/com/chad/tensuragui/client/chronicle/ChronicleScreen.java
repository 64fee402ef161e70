/*
 * Runs a book-styled menu over the STATUS, SKILLS, EVOLUTION and PRESTIGE views, with a four-phase
 * state machine that moves between an opening cover, the open spread, page turns and leaving. The
 * constructor picks the start page, and the first init call builds the controls and opens the
 * book. Both tick and render call advance, which moves a phase forward by clock time only after
 * prepare has captured, on the first frame of that phase, the layers the transition draws from.
 * Drawing happens inside canvas, which maps a 1260×727 book-pixel space onto the scaled viewport.
 * Input is converted into book pixels and offered to the modal, the popover, the widgets and the
 * current view in that order; outside OPEN most input is swallowed.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.compat.elitetensura.EliteTitles;
import com.chad.tensuragui.client.compat.stextras.PrestigeCompat;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuHost;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.chrome.CodexBadges;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.view.EvolutionView;
import com.chad.tensuragui.client.menu.view.MenuSkin;
import com.chad.tensuragui.client.menu.view.MenuViews;
import com.chad.tensuragui.client.menu.view.PrestigeView;
import com.chad.tensuragui.client.menu.view.SkillsView;
import com.chad.tensuragui.client.menu.view.TabExtras;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.ItemSidebar;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.tensura.client.TensuraKeybinds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * The Chronicle — a book-styled menu. It shares the codex's pages and data,
 * and differs in presentation: a veil, an opening cover, page turns and a
 * mote scatter on leaving.
 */
public final class ChronicleScreen extends Screen implements MenuHost, ItemSidebar.Host {

  /**
   * FORMING is the cover reveal, OPEN the only interactive state, CHANGING a page turn and LEAVING
   * the mote scatter before returning to the parent.
   */
  public enum Phase { FORMING, OPEN, CHANGING, LEAVING }

  // Only what this book can show.
  private static final MenuTab[] PAGES = {
          MenuTab.STATUS, MenuTab.SKILLS, MenuTab.EVOLUTION, MenuTab.PRESTIGE};
  /**
   * Parallel to PAGES by index: buildPage pairs ICONS[i] with PAGES[i], so both arrays must keep
   * the same length and order.
   */
  private static final Sprite[] ICONS = {
          Sprites.Icon.EYE, Sprites.Icon.STAR, Sprites.Icon.EVOLVE, Sprites.Icon.CROWN};

  /**
   * Leaving fades the captured book over 240 in the same units as elapsed(), which the turn check
   * compares against TURN * 1000, so milliseconds.
   */
  private static final float BOOK_OUT = 240f;
  /**
   * The veil starts fading 80 ms into leaving and takes 560 ms, so leaving lasts at least 640 ms
   * even with no motes.
   */
  private static final float VEIL_OUT_AT = 80f, VEIL_OUT = 560f;
  // Page turn timing, in seconds.
  private static final float TURN = 0.62f;
  /**
   * The leaf eases from 0.02 s over 0.54 s, so the swing reaches p = 1 at 0.56 s, which is LANDS;
   * the phase itself ends later, at TURN.
   */
  private static final float SWING_FROM = 0.02f, SWING = 0.54f;
  /**
   * Centre of the lock press: full at 0.56 s, falling to zero 0.09 s either side.
   */
  private static final float LANDS = 0.56f;
  /**
   * Caps passed to ChronicleMotes.lit when sampling the captured chrome layer (0) and page layer
   * (1) for the leaving scatter.
   */
  private static final int SHELL_MOTES = 420, PAGE_MOTES = 760;

  /**
   * Every exit path except the inventory key and a lost player or level returns here.
   */
  private final Screen parent;
  /**
   * The sidebar calls back into reflowItems so the book viewport follows its geometry.
   */
  private final ItemSidebar items = new ItemSidebar(this::reflowItems);
  private final MenuContext context = new MenuContext(this);
  /**
   * PRESTIGE gets a view only when available at construction, so page switching checks containsKey
   * before turning.
   */
  private final EnumMap<MenuTab, MenuTabView> views = new EnumMap<>(MenuTab.class);
  private final SageLine sage = new SageLine();
  private final CodexBadges badges = new CodexBadges();
  private final MenuLayout layout = ChronicleLayout.controllerLayout();

  /**
   * A placeholder until reflowItems runs in init and fits the book beside the sidebar.
   */
  private ChronicleLayout viewport = ChronicleLayout.fit(960, 540);
  private MenuTab tab;
  /**
   * Set by switchTab and consumed by changeNow; cleared when a turn settles.
   */
  private MenuTab turnTarget;
  /** Which way the current turn moves. */
  private int turnDirection = 1;
  private Phase phase = Phase.FORMING;
  /**
   * Reset by begin and again after prepare, so animations time from the capture frame rather than
   * from the request.
   */
  private long started;
  /**
   * Tick counter; every tenth tick refreshes the codex data and badges.
   */
  private int age;
  /**
   * Pointer in book pixels, or -10000 over the sidebar, handed to pageChrome.
   */
  private float lookX, lookY;
  /** Set once the book has been opened. */
  private boolean opened;
  /**
   * Whether prepare has captured layers for the current phase; advance moves no phase on until it
   * is true.
   */
  private boolean prepared;
  /**
   * A rebuild request held until advance finds the phase OPEN, so a running transition is not
   * disturbed.
   */
  private boolean rebuild;
  /**
   * True between the current view's shown() and its removed(), so each is called once per showing.
   */
  private boolean viewShown;
  private boolean paintingCanvas;
  /**
   * Remember which receiver took the press, so release and drag go back to the same one.
   */
  private boolean viewPress;
  private boolean widgetPress;
  private boolean sounded;

  private Rect[] tabRects = new Rect[0];
  private Component[] tabLabels = new Component[0];
  /**
   * Only built for LEAVING; cleared to null whenever a phase begins or settles.
   */
  private ChronicleMotes motes;
  private CodexData data;
  private Modal modal;
  private Popover popover;

  /** Awakening availability last seen, to spot the moment it flips. */
  private boolean canDl, canHero;

  /**
   * An explicit start page wins over the remembered one; anything not in the book or not available
   * falls back to STATUS.
   */
  public ChronicleScreen(Screen parent, MenuTab start) {
    super(Component.translatable("tensura_gui.chronicle.title"));
    this.parent = parent;
    var remembered = MenuMemory.read("chronicle", MenuTab.class);
    MenuTab chosen = start != null ? start : remembered;
    this.tab = chosen != null && index(chosen) >= 0 && chosen.available()
        ? chosen : MenuTab.STATUS;
    views.put(MenuTab.STATUS, new ChronicleStatusView());
    views.put(MenuTab.SKILLS, new SkillsView());
    views.put(MenuTab.EVOLUTION, new EvolutionView());
    if (MenuTab.PRESTIGE.available()) {
      views.put(MenuTab.PRESTIGE, new PrestigeView());
    }
  }

  /**
   * Position in PAGES, or -1 for a tab the book does not carry; also orders turns left and right.
   */
  public static int index(MenuTab tab) {
    for (int i = 0; i < PAGES.length; i++) {
      if (PAGES[i] == tab) return i;
    }
    return -1;
  }

  public Phase phase() { return phase; }

  public ChronicleLayout viewport() { return viewport; }

  public MenuTabView currentView() { return views.get(tab); }

  public boolean paintingCanvas() { return paintingCanvas; }

  @Override
  protected void init() {
    // Sizes the viewport before anything is built, since tab and content layout depend on it.
    reflowItems();
    // Data is fetched once here and refreshed by tick afterwards.
    if (data == null && minecraft.player != null) {
      data = CodexData.of(minecraft.player);
    }
    if (!opened) {
      opened = true;
      openBook();
      return;
    }
    buildPage();
    // Resize or reopen: captured layers no longer match the viewport, so
    // any running transition settles plainly.
    if (phase == Phase.LEAVING) {
      minecraft.setScreen(parent);
      return;
    }
    // If the turn was requested but not yet captured, the swap has not happened; once prepared,
    // prepare has already called changeNow.
    if (phase == Phase.CHANGING && !prepared) {
      changeNow();
    }
    // Whatever the phase was, the screen lands OPEN with no pending turn.
    phase = Phase.OPEN;
    motes = null;
    turnTarget = null;
  }

  private void reflowItems() {
    // Passes 700 to configure when the screen is at least 800 wide, else 320, then fits the book
    // into the sidebar's content width and shifts it by the sidebar's origin.
    items.configure(width, height, width >= 800 ? 700 : 320, true);
    ChronicleLayout fitted = ChronicleLayout.fit(items.contentWidth(), height);
    viewport = new ChronicleLayout(items.origin() + fitted.x(), fitted.y(), fitted.scale());
  }

  @Override
  public ItemSidebar itemSidebar() { return items; }

  @Override
  public boolean itemSidebarBlocked() {
    // The sidebar takes input only while the book is OPEN with no overlay and no capturing view.
    return phase != Phase.OPEN || overlayOpen() || captures();
  }

  private void buildPage() {
    // Clears view widgets too; the view's init below re-adds them through addViewWidget.
    clearWidgets();
    Component[] labels = new Component[PAGES.length];
    for (int i = 0; i < PAGES.length; i++) {
      labels[i] = Component.translatable("tensura_gui.menu.tab." + PAGES[i].name().toLowerCase(Locale.ROOT));
    }
    // The tabs are sized to their labels.
    Rect[] rects = ChronicleLayout.tabs(ChronicleSkin.tabContents(labels));
    tabRects = rects;
    tabLabels = labels;
    for (int i = 0; i < PAGES.length; i++) {
      MenuTab page = PAGES[i];
      // The selected check reads the live tab field, so the highlight follows turns without a
      // rebuild.
      ChronicleControl tabButton = new ChronicleControl(
              rects[i], labels[i], ICONS[i], () -> tab == page, () -> switchTab(page), false);
      // Unavailable pages still show a tab but it is inactive.
      tabButton.active = page.available();
      addRenderableWidget(tabButton);
    }
    addRenderableWidget(new ChronicleControl(
            ChronicleLayout.CLOSE, Component.translatable("tensura_gui.codex.close"),
            null, () -> false, this::onClose, true));
    // The view lays itself out under the book's body face.
    TextStyles.pushFace(ChronicleSkin.body());
    try {
      // The view gets the book's content rect in book pixels, matching the coordinates input is
      // later routed with.
      currentView().init(context, ChronicleLayout.CONTENT);
    } finally {
      TextStyles.popFace();
    }
    sage.setIdle(tab.idleHint());
    // A page plays its entrance once per showing; rebuilds on resize and
    // reopen do not repeat it.
    if (!viewShown) {
      viewShown = true;
      currentView().shown();
    }
  }

  /**
   * Runs once, from the first init: syncs compat data, builds the page, posts the opening line and
   * starts the reveal.
   */
  private void openBook() {
    if (Mods.slimeThroneExtras()) {
      PrestigeCompat.requestSync(60_000L);
    }
    badges.update(minecraft.player, data);
    // Ask for EliteTensura title data when the book opens.
    if (Mods.eliteTensura()) {
      EliteTitles.request();
    }
    buildPage();
    // The greeting needs the player's name, so it is skipped when no data could be read.
    if (data != null) {
      sage.post(new SageLine.Message("chronicle.opening", SageLine.Priority.EVOLUTION_READY,
              SageLine.Prefix.NOTICE, Component.translatable("tensura_gui.chronicle.opening", data.name)));
    }
    sounded = false;
    // Under reduced motion the book is simply there.
    begin(Ui.reducedMotion() ? Phase.OPEN : Phase.FORMING);
    // With reduced motion there is no cover reveal, so the page-turn sound plays here instead.
    if (phase == Phase.OPEN) {
      turnPage();
    }
  }

  /** Plays the page-turn sound once per opening. */
  private void turnPage() {
    if (sounded) {
      return;
    }
    sounded = true;
    minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
  }

  /**
   * Clearing prepared makes the next render capture fresh layers for the new phase.
   */
  private void begin(Phase nextPhase) {
    phase = nextPhase;
    prepared = false;
    motes = null;
    started = Motion.now();
  }

  @Override
  public void switchTab(MenuTab target) {
    // Ignores pages outside the book, the current page, pages without a view, and any request
    // outside OPEN or while an overlay or capturing view holds input.
    if (index(target) < 0 || target == tab || !views.containsKey(target)
            || phase != Phase.OPEN || overlayOpen() || captures()) {
      return;
    }
    saveFocus();
    closeOverlays();
    turnTarget = target;
    // For example STATUS (0) to EVOLUTION (2) gives 1, a forward turn; EVOLUTION back to STATUS
    // gives -1.
    turnDirection = index(target) > index(tab) ? 1 : -1;
    minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
    // Under reduced motion the page changes at once.
    if (Ui.reducedMotion()) {
      // No animation: swap straight away and leave the phase OPEN.
      changeNow();
      turnTarget = null;
      return;
    }
    begin(Phase.CHANGING);
  }

  /** Swap the page itself, mid-flip, while the turning leaf hides the move. */
  private void changeNow() {
    // The outgoing view is told it is leaving before the tab changes; clearing viewShown lets
    // buildPage call shown() on the incoming one.
    currentView().removed();
    tab = turnTarget;
    MenuMemory.save("chronicle", tab);
    viewShown = false;
    buildPage();
  }

  private void saveFocus() {
    if (getFocused() instanceof EditBox box) {
      box.setFocused(false);
    }
    setFocused(null);
  }

  private float elapsed() {
    return Motion.now() - started;
  }

  private static float part(float value) {
    // Clamps to the 0..1 range the easing and the fades expect.
    return Math.clamp(value, 0, 1);
  }

  /** S-curve easing. */
  private static float ease(float value) {
    float t = part(value);
    // Smoothstep: 0.25 maps to 0.15625, 0.5 to 0.5 and 0.75 to 0.84375.
    return t * t * (3 - 2 * t);
  }

  /** Length of the current mote scatter, so leaving waits for it to finish. */
  private float flight() {
    return motes == null ? 0 : motes.duration();
  }

  /** Phases drive themselves off the clock. */
  private void advance() {
    // FORMING ends 1400 ms after capture, CHANGING 620 ms after, LEAVING after the longer of the
    // mote flight and 640 ms.
    if (prepared) {
      if (phase == Phase.FORMING && elapsed() >= 1400f) {
        phase = Phase.OPEN;
        motes = null;
        turnPage();
      }
      if (phase == Phase.CHANGING && elapsed() >= TURN * 1000) {
        phase = Phase.OPEN;
        motes = null;
        turnTarget = null;
      }
      if (phase == Phase.LEAVING && elapsed() >= Math.max(flight(), VEIL_OUT_AT + VEIL_OUT)) {
        minecraft.setScreen(parent);
        return;
      }
    }
    // Deferred rebuilds wait for OPEN so a capture in progress keeps matching the widgets it drew.
    if (rebuild && phase == Phase.OPEN) {
      rebuild = false;
      buildPage();
    }
  }

  @Override
  public void tick() {
    // Without a player or level the codex data cannot be read, so the screen closes outright.
    if (minecraft.player == null || minecraft.level == null) {
      minecraft.setScreen(null);
      return;
    }
    if (++age % 10 == 0) {
      data = CodexData.of(minecraft.player);
      badges.update(minecraft.player, data);
      if (phase == Phase.OPEN) {
        // Availability is compared only while OPEN; a flip during a transition is picked up on a
        // later refresh.
        rebuildAwakening();
      }
    }
    if (viewShown) {
      currentView().tick();
    }
    advance();
  }

  /** Awakening buttons track availability; rebuild once when it flips. */
  private void rebuildAwakening() {
    // Both flags start false, so if either ability is already available the first OPEN refresh
    // counts as a flip.
    if (canDl != data.demonLord.available() || canHero != data.hero.available()) {
      canDl = data.demonLord.available();
      canHero = data.hero.available();
      // Only a STATUS page is rebuilt, but the remembered flags update on every tab.
      if (tab == MenuTab.STATUS) {
        rebuild = true;
      }
    }
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    // Advancing here as well as in tick makes phase ends line up with frames rather than with the
    // 20-per-second tick.
    advance();
    // Advancing can close this screen; draw nothing once it has.
    if (minecraft.screen != this) {
      return;
    }
    // -10000 keeps the book's controls from seeing hover while the pointer is over the sidebar.
    int inner = items.consumes(mouseX, mouseY) ? -10000 : (int) viewport.localX(mouseX);
    int innerY = items.consumes(mouseX, mouseY) ? -10000 : (int) viewport.localY(mouseY);
    lookX = inner;
    lookY = innerY;

    // The first frame of any non-OPEN phase captures its layers before drawing from them.
    boolean fullCapture = phase != Phase.OPEN && !prepared;
    if (fullCapture) {
      prepare(graphics, delta);
    }
    float elapsed = elapsed();
    switch (phase) {
      case FORMING -> {
        // The cover timeline runs in seconds, hence elapsed / 1000.
        ChronicleCover c = new ChronicleCover(elapsed / 1000f);
        // sounded makes this fire once even though the check repeats every frame past 0.92.
        if (c.t >= 0.92f) {
          turnPage();
        }
        ChronicleSkin.veil(graphics, width, height, c.veil());
        float appear = c.appear();
        if (!c.landed()) {
          // Closed in flight: the right half of the shell, the page beneath,
          // then the cover's shadow and the cover leaf on top.
          float psi = c.psi();
          float dxT = c.dx();
          float dyT = c.dy();
          canvas(graphics, () -> {
            graphics.pose().translate(dxT, dyT, 0);
            // Clips to the right half of the 1260-wide book, from the 630 gutter outward.
            Draw.clip(graphics, 630f, 0f, 1260f, 727f);
            try {
              ChronicleSkin.shell(graphics, appear);
            } finally {
              Draw.unclip(graphics);
            }
          });
          float inkAlpha = appear * c.page();
          graphics.pose().pushPose();
          try {
            // This layer is drawn in screen pixels outside canvas, so the book-pixel offset is
            // scaled by hand.
            graphics.pose().translate(dxT * viewport.scale(), dyT * viewport.scale(), 0);
            layerHalf(graphics, 1, 1, inkAlpha);
          } finally {
            graphics.pose().popPose();
          }
          canvas(graphics, () -> {
            graphics.pose().translate(dxT, dyT, 0);
            ChronicleLeaf.shadow(graphics, psi, appear);
            // Before the leaf passes upright (π/2) its outer face shows the captured cover (layer
            // 3); past it the inside is drawn.
            if (psi < (float) (Math.PI / 2)) {
              ChronicleLeaf.leaf(graphics, viewport, width, height, ChronicleMotes.texture(3), psi, true, 0.8f, appear);
            } else {
              ChronicleLeaf.inside(graphics, psi, appear);
              ChronicleLeaf.leaf(graphics, viewport, width, height, 0, psi, false, 0.8f, appear);
            }
          });
        } else {
          // Settled: shell and lock, chrome, the right page, then the left
          // page fading in with the sage line.
          canvas(graphics, () -> {
            ChronicleSkin.shell(graphics);
            ChronicleLeaf.lock(graphics, c.lock());
          });
          layer(graphics, 0, c.chrome());
          layerHalf(graphics, 1, 1, 1f);
          layerHalf(graphics, 1, -1, c.leftPage());
          // Same 0.003 cutoff as layerHalf, so the sage line does not draw while the page is still
          // invisible.
          if (c.leftPage() > 0.003f) {
            canvas(graphics, () -> ChronicleSkin.sageLine(graphics, sage, c.leftPage()));
          }
        }
      }
      case OPEN -> {
        ChronicleSkin.veil(graphics, width, height, 1);
        boolean interactive = !overlayOpen();
        // With an overlay open, chrome and page get -10000 so nothing under it reacts to hover.
        int cx = interactive ? inner : -10000;
        int cy = interactive ? innerY : -10000;
        // An open overlay takes the pointer away from chrome and page.
        canvas(graphics, () -> {
          chromeLayer(graphics, cx, cy, delta);
          pageLayer(graphics, cx, cy, delta);
          // Overlays get the real pointer; overlays() decides what the view underneath may see.
          overlays(graphics, inner, innerY, delta);
        });
      }
      case CHANGING -> {
        ChronicleSkin.veil(graphics, width, height, 1);
        float u = elapsed / 1000f;
        // For example at u = 0.29 s the ease input is (0.29 - 0.02) / 0.54 = 0.5.
        float p = ChronicleLeaf.inOutCubic((u - SWING_FROM) / SWING);
        // Forward, the leaf swings from right to left; backward is the mirror.
        float theta = (float) Math.PI * (turnDirection > 0 ? p : 1 - p);
        // The lock presses briefly around the landing.
        float press = Math.max(0, 1 - Math.abs(u - LANDS) / 0.09f);
        boolean landed = p >= 1;
        // Shell first, then each half, then the turning leaf.
        canvas(graphics, () -> {
          ChronicleSkin.shell(graphics);
          ChronicleLeaf.lock(graphics, 0.50f * press);
        });
        // Layer 2 is the incoming page, shown on the half the leaf has already lifted from; the
        // other half keeps the outgoing layer 1 until the leaf lands.
        layerHalf(graphics, 2, turnDirection, 1f);
        layerHalf(graphics, landed ? 2 : 1, -turnDirection, 1f);
        if (!landed && p > 0) {
          // Which captured page shows on the leaf depends on its side and the
          // turn direction.
          int underside = (Math.cos(theta) >= 0) == (turnDirection > 0) ? 1 : 2;
          canvas(graphics, () -> {
            ChronicleLeaf.shadow(graphics, theta, 1f);
            ChronicleLeaf.leaf(graphics, viewport, width, height,
                    ChronicleMotes.texture(underside), theta, false, 1f, 1f);
          });
        }
      }
      case LEAVING -> {
        // Leaving at 360 ms: (360 - 80) / 560 = 0.5, eased to 0.5, so the veil is half gone.
        ChronicleSkin.veil(graphics, width, height, 1f - ease((elapsed - VEIL_OUT_AT) / VEIL_OUT));
        float fade = 1f - ease(elapsed / BOOK_OUT);
        layer(graphics, 0, fade);
        layer(graphics, 1, fade);
        if (motes != null) {
          motes.draw(graphics, elapsed, 1f);
        }
      }
    }
    // The sidebar is drawn last, above the book, in every phase.
    items.background(graphics);
    items.render(graphics, mouseX, mouseY, !itemSidebarBlocked());
  }

  private void layer(GuiGraphics graphics, int index, float alpha) {
    // Skips a zero texture handle and alpha at or below 0.003, and caps alpha at 1.
    int texture = ChronicleMotes.texture(index);
    if (texture != 0 && alpha > 0.003f) {
      SceneFx.image(graphics, texture, 0, 0, width, height, Math.min(1f, alpha));
    }
  }

  /** One spread half, clipped at the gutter. */
  private void layerHalf(GuiGraphics graphics, int index, int side, float alpha) {
    if (alpha <= 0.003f) {
      return;
    }
    // The gutter sits at book x 630 in screen pixels: viewport x 100 at scale 0.5 puts it at 415.
    float gutter = viewport.x() + 630 * viewport.scale();
    // side < 0 keeps the left of the gutter, anything else the right.
    Draw.clip(graphics, side < 0 ? 0 : gutter, 0, side < 0 ? gutter : width, height);
    try {
      layer(graphics, index, alpha);
    } finally {
      Draw.unclip(graphics);
    }
  }

  /**
   * Capture the layers a transition draws from. Forming captures the running
   * head, the page and the cover; a tab change captures the outgoing and the
   * incoming page; leaving captures chrome and page and scatters them as motes.
   */
  private void prepare(GuiGraphics graphics, float delta) {
    if (phase == Phase.FORMING) {
      // The forming capture draws the shell before capturing its layers, with 0 as the second
      // argument to shell.
      canvas(graphics, () -> ChronicleSkin.shell(graphics, 0f));
      ChronicleMotes.capture(graphics, 0, () -> canvas(graphics, () -> runningHead(graphics)));
      // The page is captured with fluct false, so pageChrome gets no sage line.
      ChronicleMotes.capture(graphics, 1, () -> canvas(graphics,
              () -> pageLayer(graphics, -10000, -10000, delta, false)));
      ChronicleMotes.capture(graphics, 3, () -> canvas(graphics, () -> ChronicleLeaf.cover(graphics)));
      prepared = true;
      // Timing restarts after capture so the reveal starts from this frame.
      started = Motion.now();
      return;
    }
    if (phase == Phase.CHANGING) {
      // The outgoing page as it was, then the incoming page.
      ChronicleMotes.capture(graphics, 1, () -> canvas(graphics, () -> {
        runningHead(graphics);
        pageLayer(graphics, -10000, -10000, delta);
      }));
      // The swap sits between the two captures, so layer 1 holds the outgoing page and layer 2 the
      // incoming one.
      changeNow();
      ChronicleMotes.capture(graphics, 2, () -> canvas(graphics, () -> {
        runningHead(graphics);
        pageLayer(graphics, -10000, -10000, delta);
      }));
      prepared = true;
      started = Motion.now();
      return;
    }
    // Book bounds in screen pixels, the region motes are sampled from.
    float x = viewport.x();
    float y = viewport.y();
    float right = x + 1260 * viewport.scale();
    float bottom = y + 727 * viewport.scale();
    ChronicleMotes.capture(graphics, 0, () -> canvas(graphics, () -> chromeLayer(graphics, -10000, -10000, delta)));
    ChronicleMotes.capture(graphics, 1, () -> canvas(graphics, () -> pageLayer(graphics, -10000, -10000, delta)));
    // Candidates come from layers 0 and 1 within those bounds, with the caps 420 and 760 passed.
    var candidates = new ArrayList<>(ChronicleMotes.lit(0, x, y, right, bottom, SHELL_MOTES));
    candidates.addAll(ChronicleMotes.lit(1, x, y, right, bottom, PAGE_MOTES));
    motes = ChronicleMotes.scatter(candidates, width, height);
    prepared = true;
    started = Motion.now();
  }

  /**
   * Draw in book pixels: translated and scaled to the viewport, with text
   * smoothed for the effective scale and set in the book's body face.
   */
  private void canvas(GuiGraphics graphics, Runnable drawing) {
    // Text is smoothed for the product of GUI scale and book scale, for example 2 × 0.75 = 1.5.
    SmoothText.run(graphics, (float) (minecraft.getWindow().getGuiScale() * viewport.scale()), () ->
    SpriteBatch.run(graphics, () -> {
      graphics.pose().pushPose();
      // Set only while the book transform is on the pose stack; cleared in finally so a failing
      // draw leaves it false.
      paintingCanvas = true;
      TextStyles.pushFace(ChronicleSkin.body());
      try {
        graphics.pose().translate(viewport.x(), viewport.y(), 0);
        graphics.pose().scale(viewport.scale(), viewport.scale(), viewport.scale());
        drawing.run();
      } finally {
        paintingCanvas = false;
        TextStyles.popFace();
        graphics.pose().popPose();
      }
    }));
  }

  /** Shell, chrome, and the tab and close controls. */
  private void chromeLayer(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    ChronicleSkin.shell(graphics);
    ChronicleSkin.chrome(graphics);
    // Only the book's own controls; view widgets are drawn in pageLayer.
    for (var c : children()) {
      if (c instanceof ChronicleControl control) {
        control.render(graphics, mouseX, mouseY, delta);
      }
    }
  }

  /** The running head alone: chrome and controls without hover. */
  private void runningHead(GuiGraphics graphics) {
    ChronicleSkin.chrome(graphics);
    for (var c : children()) {
      if (c instanceof ChronicleControl control) {
        // Off-screen pointer and zero delta give a hover-free, static image for capture.
        control.render(graphics, -10000, -10000, 0);
      }
    }
  }

  /** The open spread: paper, plate and the current page's own content. */
  private void pageLayer(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    pageLayer(graphics, mouseX, mouseY, delta, true);
  }

  private void pageLayer(GuiGraphics graphics, int mouseX, int mouseY, float delta, boolean fluct) {
    // The view may post to the sage line before the chrome draws it.
    if (currentView() instanceof TabExtras extras) {
      extras.sage(sage);
    }
    // With fluct false the sage line is passed as null, used by the forming capture.
    ChronicleSkin.pageChrome(graphics, data, tab, fluct ? sage : null, lookX, lookY);
    // The centred title is the view's own declared head.
    ChronicleSkin.heading(graphics, tab, currentView().spreadHead());
    currentView().render(graphics, mouseX, mouseY, delta);
    for (var c : children()) {
      // Every other renderable child belongs to the view and draws above its content.
      if (c instanceof Renderable renderable && !(c instanceof ChronicleControl)) {
        renderable.render(graphics, mouseX, mouseY, delta);
      }
    }
  }

  /** The view's overlay, the popover, the modal and the deferred tooltip. */
  private void overlays(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    // Here open means no overlay; a pending tooltip is cleared when an overlay is up or the view
    // captures input.
    boolean open = !overlayOpen();
    if (!open || captures()) {
      ThemedTooltip.defer(List.of(), 0, 0);
    }
    // The view's own overlay sees the pointer only when no popover or modal is open.
    currentView().renderOverlay(graphics, open ? mouseX : -10000, open ? mouseY : -10000, delta);
    if (popover != null) {
      popover.render(graphics, mouseX, mouseY);
    }
    if (modal != null) {
      modal.render(graphics, mouseX, mouseY);
    }
    if (open && !captures()) {
      var tip = currentView().tooltip(mouseX, mouseY);
      if (tip != null && !tip.isEmpty()) {
        ThemedTooltip.defer(tip, mouseX, mouseY);
      }
    }
  }

  /** The veil is drawn in render. */
  @Override
  public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
  }

  @Override
  protected void setInitialFocus() {
    // Nothing takes focus on entry.
  }

  private boolean captures() {
    // A view that does not implement TabExtras never captures input.
    return currentView() instanceof TabExtras extras && extras.capturesInput();
  }

  /** The reveal happens once; a click during it settles, never repeats. */
  private boolean hurry() {
    // Only the opening can be hurried; the caller treats a true result as consumed input.
    if (phase != Phase.FORMING) {
      return false;
    }
    phase = Phase.OPEN;
    motes = null;
    turnPage();
    return true;
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // The sidebar sees screen coordinates first, and only while the book is not blocking it.
    if (!itemSidebarBlocked() && items.mouseClicked(mouseX, mouseY, button, !carrying())) {
      saveFocus();
      return true;
    }
    // The book keeps every click; what is clicked is decided in book pixels.
    double bx = viewport.localX(mouseX);
    double by = viewport.localY(mouseY);
    // The click that cuts the opening short does nothing else, and clicks in other non-OPEN phases
    // are swallowed.
    if (hurry() || phase != Phase.OPEN) {
      return true;
    }
    if (modal != null && modal.isOpen()) {
      // Overlays live in book pixels, so they get the converted point.
      return modal.mouseClicked(bx, by, button);
    }
    if (popover != null && popover.isOpen()) {
      return popover.mouseClicked(bx, by, button);
    }
    // Widgets get the book's point first; a miss routes to the view.
    if (captures()) {
      // A capturing view takes every click.
      viewPress = currentView().mouseClicked(bx, by, button);
      return true;
    }
    // Widgets were laid out in book pixels, so Screen's default routing works with the converted
    // point.
    if (super.mouseClicked(bx, by, button)) {
      widgetPress = true;
      return true;
    }
    // A miss on every widget leaves the result to the view.
    viewPress = currentView().mouseClicked(bx, by, button);
    return viewPress;
  }

  @Override
  public boolean mouseReleased(double mouseX, double mouseY, int button) {
    // A release over the sidebar passes through unless the press began in the book.
    if (items.consumes(mouseX, mouseY) && !viewPress && !widgetPress) {
      return false;
    }
    double bx = viewport.localX(mouseX);
    double by = viewport.localY(mouseY);
    // A transition can start between press and release; both press flags are dropped so nothing is
    // released later.
    if (phase != Phase.OPEN) {
      viewPress = false;
      widgetPress = false;
      return true;
    }
    if (viewPress) {
      viewPress = false;
      return currentView().mouseReleased(bx, by, button);
    }
    if (widgetPress) {
      widgetPress = false;
      // The widget release result is ignored; the press was the book's, so the release is too.
      super.mouseReleased(bx, by, button);
      return true;
    }
    return super.mouseReleased(bx, by, button);
  }

  @Override
  public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
    if (items.consumes(mouseX, mouseY) && !viewPress && !widgetPress) {
      return false;
    }
    if (phase != Phase.OPEN) {
      return true;
    }
    double bx = viewport.localX(mouseX);
    double by = viewport.localY(mouseY);
    // Drag deltas are divided by the scale into book pixels: 10 screen pixels at scale 0.5 become
    // 20.
    return viewPress
        ? currentView().mouseDragged(bx, by, button, dragX / viewport.scale(), dragY / viewport.scale())
        : super.mouseDragged(bx, by, button, dragX / viewport.scale(), dragY / viewport.scale());
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    // Scrolling over the sidebar passes through unless an overlay is open, which swallows it
    // below.
    if (items.consumes(mouseX, mouseY) && !overlayOpen()) {
      return false;
    }
    if (phase != Phase.OPEN) {
      return true;
    }
    double bx = viewport.localX(mouseX);
    double by = viewport.localY(mouseY);
    if (overlayOpen()) {
      return true;
    }
    return currentView().mouseScrolled(bx, by, scrollX, scrollY)
            || super.mouseScrolled(bx, by, scrollX, scrollY);
  }

  @Override
  public boolean keyPressed(int key, int scan, int modifiers) {
    // Escape and the mod's main GUI key both count as close.
    boolean isClose = key == GLFW.GLFW_KEY_ESCAPE || TensuraKeybinds.MAIN_GUI.matches(key, scan);
    if (phase == Phase.LEAVING) {
      if (isClose) {
        // A second close during leaving skips the rest of the animation.
        minecraft.setScreen(parent);
      }
      return true;
    }
    if (phase == Phase.FORMING && isClose) {
      // Closing during the opening leaves at once.
      minecraft.setScreen(parent);
      return true;
    }
    if (phase == Phase.CHANGING && isClose) {
      // Close cannot wait out the turn: settle the committed tab immediately,
      // then leave on that state.
      if (!prepared) {
        changeNow();
      }
      phase = Phase.OPEN;
      motes = null;
      turnTarget = null;
      // With the phase forced to OPEN, onClose starts the leaving animation from the new page.
      onClose();
      return true;
    }
    // Any other key during the opening just settles it.
    if (hurry() || phase != Phase.OPEN) {
      return true;
    }
    if (modal != null && modal.isOpen()) {
      return modal.keyPressed(key);
    }
    if (popover != null && popover.isOpen()) {
      return popover.keyPressed(key);
    }
    // A focused text box keeps typing keys; Escape only drops focus instead of closing the book.
    if (getFocused() instanceof EditBox box && box.canConsumeInput()) {
      if (key == GLFW.GLFW_KEY_ESCAPE) {
        saveFocus();
        return true;
      }
      return box.keyPressed(key, scan, modifiers);
    }
    // The view sees keys before close and navigation, so it can claim Escape or brackets itself.
    if (currentView().keyPressed(key, scan, modifiers)) {
      return true;
    }
    if (isClose) {
      onClose();
      return true;
    }
    if (minecraft.options.keyInventory.matches(key, scan)) {
      // The inventory key switches to the inventory.
      saveFocus();
      minecraft.setScreen(new InventoryScreen(minecraft.player));
      return true;
    }
    // Ctrl+1..4 jump straight to a page; brackets turn to the next available page.
    if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
      // Ctrl+1..4 map to PAGES[0..3]; switchTab ignores a page without a view.
      switchTab(PAGES[key - GLFW.GLFW_KEY_1]);
      return true;
    }
    if (key == GLFW.GLFW_KEY_LEFT_BRACKET || key == GLFW.GLFW_KEY_RIGHT_BRACKET) {
      int step = key == GLFW.GLFW_KEY_LEFT_BRACKET ? -1 : 1;
      for (int n = 1; n <= PAGES.length; n++) {
        // From STATUS with [, n = 1 gives floorMod(-1, 4) = 3, PRESTIGE; if it has no view, n = 2
        // tries EVOLUTION. n = 4 lands on the current page, which switchTab ignores.
        MenuTab next = PAGES[Math.floorMod(index(tab) + step * n, PAGES.length)];
        if (views.containsKey(next)) { switchTab(next); break; }
      }
      return true;
    }
    return super.keyPressed(key, scan, modifiers);
  }

  @Override
  public boolean charTyped(char character, int modifiers) {
    // Text entry is accepted only while OPEN.
    return phase == Phase.OPEN && super.charTyped(character, modifiers);
  }

  @Override
  public void onClose() {
    // During a turn a close request is ignored here; during the opening or leaving it exits at
    // once.
    if (phase != Phase.OPEN) {
      if (phase != Phase.CHANGING) {
        minecraft.setScreen(parent);
      }
      return;
    }
    saveFocus();
    closeOverlays();
    // Otherwise leaving plays, and advance returns to the parent when it ends.
    if (Ui.reducedMotion()) {
      minecraft.setScreen(parent);
    } else {
      begin(Phase.LEAVING);
    }
  }

  @Override
  public void removed() {
    // Only a shown view is told it is removed, matching its shown() call.
    if (viewShown) {
      currentView().removed();
    }
    viewShown = false;
    closeOverlays();
    // Captured layer textures are released when the screen goes away.
    ChronicleMotes.release();
    super.removed();
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public Component getNarrationMessage() {
    // Reads the title plus the current page's name.
    return title.copy().append(". ").append(Component.translatable(
        "tensura_gui.chronicle.page." + tab.name().toLowerCase(Locale.ROOT)));
  }

  // --- MenuHost -------------------------------------------------------------

  @Override
  public boolean chronicle() {
    return true;
  }

  @Override
  public int canvasWidth() {
    // Book pixel width; the 630 gutter and clip bounds are half and all of it.
    return 1260;
  }

  @Override
  public int canvasHeight() {
    return 727;
  }

  @Override
  public MenuTab tab() {
    return tab;
  }

  @Override
  public MenuLayout layout() {
    return layout;
  }

  @Override
  public MenuSkin skin() {
    // Views paint with the shared menu skin.
    return MenuViews.skin();
  }

  @Override
  public SageLine sage() {
    return sage;
  }

  @Override
  public CodexData data() {
    return data;
  }

  @Override
  public InvUiStyle menuStyle() {
    return InvUiStyle.CODEX;
  }

  @Override
  public boolean carrying() {
    // True when the player holds an item on the cursor; the sidebar is then told not to take
    // clicks as item picks.
    return minecraft.player != null && !minecraft.player.containerMenu.getCarried().isEmpty();
  }

  @Override
  public void requestRebuild() {
    // Only flags the request; advance performs it once the book is OPEN.
    rebuild = true;
  }

  @Override
  public <T extends AbstractWidget> T addViewWidget(T widget) {
    // View widgets join the screen's children, are drawn by pageLayer and are cleared by the next
    // buildPage.
    return addRenderableWidget(widget);
  }

  @Override
  public int unclaimedRewards() {
    return badges.unclaimed();
  }

  @Override
  public void showVoiceBanner(Component body) {
    // Posts under the same priority as the opening line and rebuilds so the page reflects the
    // evolution.
    sage.post(new SageLine.Message("chronicle.evolved", SageLine.Priority.EVOLUTION_READY,
            SageLine.Prefix.NOTICE, body));
    requestRebuild();
  }

  @Override
  public void openPopover(Popover popover, Rect anchor, boolean right) {
    // Any open overlay is closed first, so at most one popover or modal exists at a time;
    // placement is bounded by the book canvas.
    closeOverlays();
    this.popover = popover;
    popover.openBelow(anchor, right, canvasWidth(), canvasHeight());
  }

  @Override
  public void openPopoverAt(Popover popover, int x, int y) {
    closeOverlays();
    this.popover = popover;
    popover.open(x, y, canvasWidth(), canvasHeight());
  }

  @Override
  public void openModal(Modal modal) {
    // The modal is opened over the whole book canvas.
    closeOverlays();
    this.modal = modal;
    modal.open(new Rect(0, 0, canvasWidth(), canvasHeight()));
  }

  @Override
  public boolean overlayOpen() {
    // Only the open state counts, so a closed popover or modal still stored here does not block
    // input.
    return (modal != null && modal.isOpen()) || (popover != null && popover.isOpen());
  }

  @Override
  public void closeOverlays() {
    // Each overlay is closed before the references are dropped.
    if (modal != null) modal.close();
    if (popover != null) popover.close();
    modal = null;
    popover = null;
  }
}
