/*
 * Drives a tabbed character menu around the player's inventory container. The constructor
 * registers one view per tab, and each init lays out the panel, moves the slots, builds the frame
 * and tray widgets and initialises the current view. Tab switches and widget rebuilds are only
 * recorded when requested and are applied at the start of the next render, where rebuildWidgets
 * runs init again. containerTick refreshes the shared CodexData every ten ticks. Mouse input goes
 * to overlays first, then a capturing view, then frame widgets, then the content view, then the
 * container slots, and the press field makes release and drag follow whichever one took the press.
 */
package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.compat.elitetensura.EliteTitles;
import com.chad.tensuragui.client.compat.stextras.PrestigeCompat;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.menu.chrome.CodexBackpacks;
import com.chad.tensuragui.client.menu.chrome.CodexBadges;
import com.chad.tensuragui.client.menu.chrome.CodexButton;
import com.chad.tensuragui.client.menu.chrome.CodexChrome;
import com.chad.tensuragui.client.menu.chrome.CodexMenus;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.menu.chrome.CodexSage;
import com.chad.tensuragui.client.menu.chrome.CodexTabButton;
import com.chad.tensuragui.client.menu.chrome.OptionsPanel;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.layout.MenuLayoutProvider;
import com.chad.tensuragui.client.menu.view.CharacterView;
import com.chad.tensuragui.client.menu.view.EvolutionView;
import com.chad.tensuragui.client.menu.view.MenuSkin;
import com.chad.tensuragui.client.menu.view.MenuViews;
import com.chad.tensuragui.client.menu.view.PrestigeView;
import com.chad.tensuragui.client.menu.view.QuestsView;
import com.chad.tensuragui.client.menu.view.SkillsView;
import com.chad.tensuragui.client.menu.view.StatusView;
import com.chad.tensuragui.client.menu.view.TabExtras;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Badge;
import com.chad.tensuragui.client.ui.widget.IconButton;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.tensura.client.TensuraKeybinds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The unified character menu: the player inventory frame stays in place while tabs swap the
 * view beside it. Tray actions, popovers and slot positions are owned here, not by the views.
 */
public class UnifiedMenuScreen extends EffectRenderingInventoryScreen<InventoryMenu> implements MenuHost {

    private final Player player;
    /**
     * The tab whose view is drawn and fed input; after construction it changes only in
     * processPending.
     */
    private MenuTab tab;
    /**
     * Starts as a 960x540 layout so layout() is never null before init, which replaces it with
     * arrangeMenu for the real screen size.
     */
    private MenuLayout layout;
    /**
     * Moves the menu's slots to layout positions in applySlots and puts them back in removed().
     */
    private final SlotPositions slotPositions = new SlotPositions();
    private final MenuContext ctx = new MenuContext(this);
    /**
     * Holds one view per registered tab; PRESTIGE has an entry only when its tab was available at
     * construction, and every tab used as the current tab needs an entry.
     */
    private final EnumMap<MenuTab, MenuTabView> views = new EnumMap<>(MenuTab.class);
    private final MenuSkin skin = MenuViews.skin();
    private final SageLine sage = new SageLine();
    private final CodexBadges badges = new CodexBadges();

    private final OptionsPanel options = new OptionsPanel();
    @Nullable private Popover popover;
    @Nullable private Modal modal;
    /**
     * Records which receiver took the last mouse press, so mouseReleased and mouseDragged reach
     * that same receiver even if the pointer has moved.
     */
    private enum Press { NONE, WIDGET, VIEW, CONTAINER, OVERLAY }
    private Press press = Press.NONE;
    /**
     * True at construction and after each tab switch; init clears it after calling view.shown(),
     * so shown fires once per tab entry and not on every resize rebuild.
     */
    private boolean shownPending = true;
    /**
     * Guards the one-time setup in init, which rebuildWidgets otherwise repeats on every tab
     * switch or resize.
     */
    private boolean firstOpen = true;
    /**
     * Set by requestRebuild and by a race change; several requests before the next frame collapse
     * into one rebuild.
     */
    private boolean rebuildPending;
    /**
     * Target recorded by switchTab and applied by processPending at the next render, outside any
     * event handler that might still be iterating widgets.
     */
    private MenuTab pendingTab;
    /**
     * Last mouse position passed to renderFrame.
     */
    private float xMouse;
    private float yMouse;
    private CodexData data;
    private CodexChrome.Header header;
    /**
     * Tick counter for containerTick; each tenth tick refreshes data and badges.
     */
    private int age;
    /**
     * Stays Long.MIN_VALUE until the first init stamps it; the slide and backdrop animations
     * measure their progress from it.
     */
    private long openedAt = Long.MIN_VALUE;
    /**
     * Vertical offset of the sliding frame for the current render; renderBackground subtracts it
     * so the backdrop does not move.
     */
    private int slide;
    /**
     * The banner shown when the player's race changes. Null once its show completes.
     */
    @Nullable private Component banner;
    /**
     * Motion.now() when the banner was set; renderVoiceBanner measures elapsed milliseconds from
     * it.
     */
    private long bannerAt;
    /**
     * Race id seen at the previous refresh; it stays null until a non-null race is observed, so
     * the first race seen never counts as a change.
     */
    @Nullable private ResourceLocation lastRace;

    public UnifiedMenuScreen(Player player, MenuTab initial) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("tensura_gui.menu.title"));
        this.player = player;
        // A null or unavailable initial tab falls back to INVENTORY, which has a registered view.
        this.tab = initial != null && initial.available() ? initial : MenuTab.INVENTORY;
        views.put(MenuTab.INVENTORY, new CharacterView());
        views.put(MenuTab.STATUS, new StatusView());
        views.put(MenuTab.SKILLS, new SkillsView());
        views.put(MenuTab.EVOLUTION, new EvolutionView());
        views.put(MenuTab.QUESTS, new QuestsView());
        // The Prestige view is registered only when its tab is available.
        if (MenuTab.PRESTIGE.available()) views.put(MenuTab.PRESTIGE, new PrestigeView());
        layout = MenuLayoutProvider.INSTANCE.layoutFor(960, 540);
    }

    @Override
    public MenuTab tab() {
        return tab;
    }
    /**
     * Swaps the view registered for a tab; it neither removes nor initialises the old or new view,
     * so the new one is first initialised at the next init.
     */
    protected final void replaceView(MenuTab target, MenuTabView view) { views.put(target, view); }

    @Override
    public MenuLayout layout() {
        return layout;
    }

    @Override
    public MenuSkin skin() {
        return skin;
    }

    @Override
    public SageLine sage() {
        return sage;
    }

    @Override
    public CodexData data() {
        // Loads the data lazily, so views that ask before init still get a value.
        if (data == null) refreshData();
        return data;
    }

    @Override
    public void switchTab(MenuTab target) {
        // Chronicle pages leave this menu and open the Chronicle screen instead.
        if (target != null && target.chroniclePage() && target.available()) {
            // The screen change is deferred with minecraft.execute and rechecks that this menu is
            // still open, so a switch requested mid-event cannot replace a screen that has already
            // changed; nothing happens while an item is carried.
            if (!carrying()) minecraft.execute(() -> {
                if (minecraft.screen == this) MenuActions.leaveMenuThen(() ->
                        minecraft.setScreen(new ChronicleScreen(null, target)));
            });
            return;
        }
        // Null, unavailable and same-tab targets are ignored; otherwise the switch waits for
        // processPending.
        if (target != null && target != tab && target.available()) pendingTab = target;
    }

    @Override
    public void requestRebuild() { rebuildPending = true; }

    @Override
    public <T extends AbstractWidget> T addViewWidget(T widget) { return addRenderableWidget(widget); }

    public boolean inventoryVisible() {
        return layout.inventoryVisible(tab == MenuTab.INVENTORY);
    }

    @Override
    public boolean carrying() {
        // Compares against the stack held on the cursor in the menu, which tray actions and tab
        // changes refuse to leave behind.
        return !menu.getCarried().isEmpty();
    }

    @Override
    public void showVoiceBanner(Component race) {
        // Calling again while a banner shows replaces its text and restarts the three-second
        // timer.
        banner = Component.translatable("tensura_gui.codex.banner", race);
        bannerAt = Motion.now();
    }

    /**
     * Regions Just Enough Items must keep clear of.
     */
    public List<Rect> jeiExtraAreas() {
        // Empty rects are dropped, so with no overlay open the EMPTY rect from overlayBounds adds
        // nothing.
        List<Rect> out = new ArrayList<>();
        for (Rect r : new Rect[]{layout.keystone(), layout.portrait(), layout.tabStrip(),
                overlayBounds()}) if (!r.isEmpty()) out.add(r);
        // Views may declare their own extra regions.
        if (views.get(tab) instanceof TabExtras extras) out.addAll(extras.extraAreas());
        return out;
    }

    private boolean viewCaptures() { return views.get(tab) instanceof TabExtras e && e.capturesInput(); }

    /** The craft arrow region for JEI — null while an overlay or a capturing view takes input. */
    public Rect jeiCraftingArea() {
        // Outside the Inventory tab, or while an overlay or capturing view is active, null is
        // returned so JEI shows no craft arrow region.
        return tab == MenuTab.INVENTORY && !overlayOpen() && !viewCaptures() ? layout.craftArrow() : null;
    }

    public boolean jeiHidden() {
        // The all-tabs config keeps JEI visible everywhere; otherwise a TabExtras view decides,
        // and any other view hides JEI except on the Inventory tab.
        if (InterfaceClientConfig.get(InterfaceClientConfig.MENU_JEI_ALL_TABS)) return false;
        return views.get(tab) instanceof TabExtras e ? e.hidesJei() : tab != MenuTab.INVENTORY;
    }

    @Override
    public void openPopover(Popover pop, Rect anchor, boolean above) {
        // closeOverlays runs first so at most one of popover, modal and options panel is open at a
        // time.
        closeOverlays();
        popover = pop;
        pop.openBelow(anchor, above, width, height);
    }

    @Override
    public void openPopoverAt(Popover pop, int menuX, int menuY) {
        closeOverlays();
        popover = pop;
        pop.open(menuX, menuY, width, height);
    }

    @Override
    public void openModal(Modal m) {
        closeOverlays();
        modal = m;
        m.open(layout.panel());
    }

    @Override
    public void closeOverlays() {
        // Each overlay is closed before its field is cleared, and the options panel is closed too,
        // so callers can open any overlay afterwards.
        if (popover != null) popover.close();
        popover = null;
        if (modal != null) modal.close();
        modal = null;
        options.close();
    }

    @Override
    public boolean overlayOpen() {
        // Because && binds tighter than ||, this is true when any one of the three overlays
        // reports itself open.
        return popover != null && popover.isOpen() || modal != null && modal.isOpen() || options.isOpen();
    }

    /** While anything with its own input is open, JEI's sidebar stays out. */
    public boolean jeiSidebarBlocked() {
        return overlayOpen() || viewCaptures();
    }

    private Rect overlayBounds() {
        // Options are checked before modal and popover, so if several report open the options
        // panel's bounds win.
        if (options.isOpen()) return options.bounds();
        if (modal != null && modal.isOpen()) return modal.bounds();
        if (popover != null && popover.isOpen()) return popover.bounds();
        return Rect.EMPTY;
    }

    @Override
    protected void init() {
        // In creative the vanilla creative inventory replaces this screen, so no layout or widgets
        // are built.
        if (creativeRedirect()) return;
        // Make this menu the player's live container before anything below uses it.
        if (minecraft != null && minecraft.player != null && minecraft.player.containerMenu != menu) {
            minecraft.player.containerMenu = menu;
        }
        // imageWidth and imageHeight are set before super.init, which centres leftPos and topPos
        // from them; both are then overwritten with the layout's panel position.
        layout = arrangeMenu(width, height);
        imageWidth = layout.panel().w();
        imageHeight = layout.panel().h();
        super.init();
        leftPos = layout.panel().x();
        topPos = layout.panel().y();
        // Data must exist before badges.update and the header drawing below use it.
        if (data == null) refreshData();
        // Slots are placed before widgets and the view are built, so everything this init builds
        // sees the new slot positions.
        applySlots();
        buildFrameWidgets();
        MenuTabView view = views.get(tab);
        // The view gets the content rect of the current layout, which changes with screen size on
        // each rebuild.
        view.init(ctx, layout.content());
        sage.setIdle(tab.idleHint());
        if (firstOpen) {
            firstOpen = false;
            openedAt = Motion.now();
            badges.update(player, data);
            CodexSage.onOpen(sage, player, data,
                    badges.unclaimed());
            // Both compat requests run only on the first open of this screen instance, not on
            // rebuilds.
            if (Mods.slimeThroneExtras()) PrestigeCompat
                    .requestSync(60_000L);
            // Failures of the optional mod's call, including linkage errors from a missing or
            // mismatched class, are logged at debug level so init still completes.
            if (Mods.eliteTensura()) try {
                EliteTitles.request();
            } catch (RuntimeException | LinkageError e) {
                TensuraInterface.LOG.debug("EliteTensura title request failed", e);
            }
        }
        // Skills entry also marks abilities as seen before the view's shown callback.
        if (shownPending) {
            shownPending = false;
            if (tab == MenuTab.SKILLS) CodexBadges.abilitiesShown(player);
            view.shown();
        }
    }

    private void refreshData() {
        // The header record is rebuilt from the fresh data each time, so chrome drawing never
        // mixes old and new values.
        data = CodexData.of(player);
        header = new CodexChrome.Header(data.name, data.nameColor, data.raceName,
                data.epShort(), data.maxEP, data.trueDemonLord, data.trueHero);
        CodexBackpacks.refresh(player);
    }

    private void applySlots() {
        // The visibility flag lets the slot positions differ between layouts that show the
        // inventory and those that hide it.
        slotPositions.apply(menu.slots, layout.slotX(), layout.slotY(), inventoryVisible());
    }

    protected void buildFrameWidgets() {
        // Only the Inventory tab gets a strip button here, and only when its strip slot index fits
        // within layout.tabs().
        for (MenuTab t : MenuTab.values()) {
            int slot = t.stripSlot();
            if (t.available() && t == MenuTab.INVENTORY && slot < layout.tabs().length) addRenderableWidget(
                    new CodexTabButton(layout, t, slot, () -> tab == t, () -> badges.get(t),
                            () -> switchTab(t)));
        }
        buildTray();
        // The close button's tooltip also names the key that closes the menu.
        MenuLayout.Variant close = layout.variant();
        addRenderableWidget(new CodexButton(layout.close(), Component.translatable("tensura_gui.codex.close"),
                (graphics, x, y, w, h, hovered, focused, active) -> {
                    Sprite s = SpriteFamilies.closeButton(UnifiedMenuScreen.toKit(close), hovered);
                    // Full variants shift the close sprite one pixel up and left.
                    int d = close.full() ? -1 : 0;
                    Draw.sprite(graphics, s, x + d, y + d);
                }, button -> onClose())
                .tooltip(() -> List.of(Component.translatable("tensura_gui.codex.close"),
                        Component.translatable("tensura_gui.codex.close.key"))));
    }

    /** The layout for the given screen size; subclasses may arrange it differently. */
    protected MenuLayout arrangeMenu(int screenWidth, int screenHeight) {
        return MenuLayoutProvider.INSTANCE.layoutFor(screenWidth, screenHeight);
    }

    @Override
    public InvUiStyle menuStyle() {
        return InvUiStyle.CODEX;
    }

    protected final void renderCurrentView(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The view may update the sage line before it renders.
        if (views.get(tab) instanceof TabExtras extras) extras.sage(sage);
        views.get(tab).render(graphics, mouseX, mouseY, partialTick);
    }

    /** Maps a layout variant to its sprite kit layout. */
    static SpriteFamilies.Layout toKit(MenuLayout.Variant v) {
        return switch (v) {
            case REGULAR -> SpriteFamilies.Layout.REGULAR;
            case TALL -> SpriteFamilies.Layout.TALL;
            case COMPACT -> SpriteFamilies.Layout.COMPACT;
            case SURVIVAL -> SpriteFamilies.Layout.SURVIVAL;
        };
    }

    /**
     * One tray button: a glyph or texture icon, its action, enabled state and tooltip.
     * The survival layout shows the tray as rail tabs instead of icon buttons.
     */
    private record TrayEntry(Sprite glyph, @Nullable ResourceLocation texture, boolean chevron,
                             Component narration, CodexButton.Action action,
                             BooleanSupplier enabled, Supplier<List<Component>> tooltip) {}

    /**
     * Entries are appended in a fixed order: accessories, backpack, map, archives, settings; only
     * settings is added unconditionally.
     */
    private void buildTray() {
        // While a stack is carried, the tray actions that leave the menu are disabled, and the
        // archives and settings menus receive the same supplier.
        BooleanSupplier live = () -> !carrying();
        List<TrayEntry> entries = new ArrayList<>();
        if (MenuActions.curiosAvailable()) entries.add(new TrayEntry(Sprites.Icon.RING, null, false,
                Component.translatable("tensura_gui.menu.button.curios"),
                b -> MenuActions.openCurios(), live,
                () -> guarded(List.of(Component.translatable("tensura_gui.codex.tray.accessories",
                        keyName("key.curios.open.desc", "G"))))));
        if (Mods.sophisticatedBackpacks()) entries.add(new TrayEntry(Sprites.Icon.BACKPACK, null, false,
                Component.translatable("tensura_gui.menu.button.backpack"),
                CodexBackpacks::action, () -> live.getAsBoolean() && CodexBackpacks.any(),
                () -> guarded(CodexBackpacks.tooltip())));
        if (MenuActions.mapAvailable()) entries.add(new TrayEntry(Sprites.Icon.MAP, null, false,
                Component.translatable("tensura_gui.menu.button.map"),
                b -> MenuActions.openWorldMap(), live,
                () -> guarded(List.of(Component.translatable("tensura_gui.codex.tray.map")))));
        // Archives opens a popover anchored on kind 3, and its tooltip counts unclaimed rewards.
        if (!CodexMenus.honours(false).isEmpty()) entries.add(new TrayEntry(Sprites.Icon.CODEX, null, true,
                Component.translatable("tensura_gui.codex.tray.archives"),
                b -> openTrayPopover(CodexMenus.archives(live, unclaimedRewards()), 3),
                () -> true, () -> CodexMenus.archivesTooltip(unclaimedRewards())));
        entries.add(new TrayEntry(null, CodexMenus.SETTINGS_ICON, false,
                Component.translatable("tensura_gui.codex.tray.settings"),
                b -> openTrayPopover(CodexMenus.settings(live, () -> {
                    closeOverlays();
                    options.open(layout.panel());
                }), 4),
                () -> true, () -> List.of(Component.translatable("tensura_gui.codex.tray.settings"),
                Component.translatable("tensura_gui.codex.tray.settings.desc"))));

        // Example: with three entries the top tray uses slots 2, 3 and 4, right-aligned, while the
        // rail uses slots 0, 1 and 2; both need layout.tray() to hold five rects.
        int count = entries.size();
        boolean rail = layout.variant() == MenuLayout.Variant.SURVIVAL;
        // The rail fills from its first slot; the top tray fills from its right end.
        trayRects = new Rect[5];
        for (int idx = 0; idx < count; idx++) {
            int slot = rail ? idx : 5 - count + idx;
            Rect r = layout.tray()[slot];
            TrayEntry e = entries.get(idx);
            int kind = kindOf(e);
            trayRects[kind] = r;
            if (rail) {
                // Rail entries draw a rail tab with a 14x14 icon inset one pixel, faded when the
                // button is disabled.
                addRenderableWidget(new CodexButton(r, e.narration(), (g, x, y, w, h, hovered, focused, active) -> {
                    Draw.sprite(g, SpriteFamilies.railTab(hovered ? SpriteFamilies.State.HOVER
                            : SpriteFamilies.State.NORMAL, true), x, y);
                    if (e.glyph() != null) Draw.sprite(g, e.glyph(), x + 1, y + 1, 14, 14,
                            active ? 1f : 0.4f);
                    else if (e.texture() != null) Draw.texture(g, e.texture(), x + 1, y + 1,
                            14, 14, 16, 16, active ? 0xFFFFFFFF : 0x66FFFFFF);
                }, e.action()).enabled(e.enabled()).tooltip(e.tooltip()));
            } else if (e.glyph() != null) {
                // Icon buttons pass the shift state to the action at click time.
                addRenderableWidget(new IconButton(r, e.glyph(), e.narration(),
                        () -> e.action().run(hasShiftDown())).chevron(e.chevron())
                        .enabled(e.enabled()).tooltip(e.tooltip()));
            } else {
                addRenderableWidget(new IconButton(r, e.texture(), e.narration(),
                        () -> e.action().run(hasShiftDown())).chevron(e.chevron())
                        .enabled(e.enabled()).tooltip(e.tooltip()));
            }
        }
    }

    /** Tray rect per kind: 0 ring, 1 backpack, 2 map, 3 codex, 4 settings; null = hidden. */
    private Rect[] trayRects = new Rect[5];

    /**
     * Matches the glyph by identity; the settings entry has no glyph and falls through to 4, as
     * would any other glyph.
     */
    private static int kindOf(TrayEntry e) {
        if (e.glyph() == Sprites.Icon.RING) return 0;
        if (e.glyph() == Sprites.Icon.BACKPACK) return 1;
        if (e.glyph() == Sprites.Icon.MAP) return 2;
        if (e.glyph() == Sprites.Icon.CODEX) return 3;
        return 4;
    }

    private void openTrayPopover(Popover pop, int anchorKind) {
        // A hidden entry anchors on the close button.
        Rect a = trayRects[anchorKind] == null ? layout.close() : trayRects[anchorKind];
        // Full layouts open the archives popover at a fixed spot beside the identity header.
        if (layout.variant().full() && anchorKind == 3) {
            // Full layouts take the archives popover at a fixed offset from the layout origin,
            // ignoring the anchor.
            openPopoverAt(pop, layout.x0() + 312, layout.y0() + 28);
        } else if (layout.variant() == MenuLayout.Variant.SURVIVAL) {
            // On the survival rail the popover opens two pixels right of the entry, level with its
            // top.
            openPopoverAt(pop, a.right() + 2, a.y());
        } else openPopover(pop, a, true);
    }

    /**
     * Adds the carried-item warning to a tray tooltip while an item is held.
     */
    private List<Component> guarded(List<Component> tooltip) {
        // The original list is returned unchanged when nothing is carried; otherwise a copy gets
        // the extra line, so the input is never modified.
        if (!carrying()) return tooltip;
        List<Component> lines = new ArrayList<>(tooltip);
        lines.add(Component.translatable("tensura_gui.guard.carried").withColor(0xFFFFC24D));
        return lines;
    }

    /** The player's bound key label as Minecraft renders it — tooltips teach the shortcut. */
    private static Component keyName(String name, String fallback) {
        // Linear search by mapping name; when no mapping has that name, for example because the
        // mod is absent, the fallback text is shown.
        for (KeyMapping km : Minecraft.getInstance().options.keyMappings) {
            if (km.getName().equals(name)) return km.getTranslatedKeyMessage();
        }
        return Component.literal(fallback);
    }

    /**
     * Runs from init, containerTick and processPending; returning true tells each caller to stop
     * because this screen has been replaced.
     */
    private boolean creativeRedirect() {
        // Only the Inventory tab in a game mode with infinite items redirects; other tabs stay in
        // this menu.
        if (minecraft == null || minecraft.gameMode == null || minecraft.player == null
                || !minecraft.gameMode.hasInfiniteItems() || tab != MenuTab.INVENTORY) return false;
        minecraft.setScreen(new CreativeModeInventoryScreen(minecraft.player,
                minecraft.player.connection.enabledFeatures(), minecraft.options.operatorItemsTab().get()));
        return true;
    }

    @Override
    protected void containerTick() {
        if (creativeRedirect()) return;
        // Every tenth tick refreshes data and badges; ticks in between only tick the view.
        if (++age % 10 == 0) {
            refreshData();
            badges.update(player, data);
            // Announce a race change and rebuild the widgets.
            if (data.raceId != null && lastRace != null && !data.raceId.equals(lastRace)) {
                showVoiceBanner(data.raceName);
                requestRebuild();
            }
            if (data.raceId != null) lastRace = data.raceId;
        }
        views.get(tab).tick();
    }

    /**
     * Tears down the old view, overlays and sage context before the new tab's widgets are built.
     */
    private void processPending() {
        if (pendingTab != null) {
            MenuTab target = pendingTab;
            pendingTab = null;
            views.get(tab).removed();
            closeOverlays();
            sage.clearContext();
            tab = target;
            // Marks the new tab so the init run by rebuildWidgets fires its shown callback.
            shownPending = true;
            // Release and drag events of a press started on the old tab are not sent to the new
            // view.
            press = Press.NONE;
            if (creativeRedirect()) return;
            // rebuildWidgets reruns init, which initialises the new view and places slots for its
            // layout.
            rebuildWidgets();
        } else if (rebuildPending) {
            rebuildPending = false;
            rebuildWidgets();
        }
        // A tab switch already rebuilt the widgets, so a pending rebuild request is cleared too.
        rebuildPending = false;
    }

    @Override
    public void removed() {
        // The view is torn down and slots restored before the container's own removal runs.
        views.get(tab).removed();
        slotPositions.restore();
        super.removed();
    }

    // -- Rendering --------------------------------------------------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        if (pendingTab != null || rebuildPending) {
            processPending();
            // processPending may have replaced this screen through the creative redirect, in which
            // case nothing more is drawn.
            if (minecraft == null || minecraft.screen != this) return;
        }
        // Batch the sprite draws of the whole frame.
        SpriteBatch.run(guiGraphics, () -> renderFrame(guiGraphics, mouseX, mouseY, partialTicks));
    }

    private void renderFrame(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Eases from a 6-pixel drop to none: when Motion.out returns 0 the offset is 6, when it
        // returns 1 it is 0; reduced motion skips it.
        slide = Motion.reduced() ? 0 : Math.round(6f * (1f - Motion.out(Motion.progress(openedAt, 140))));
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, slide, 0);
        // The mouse Y is shifted by the same slide so slot hover and widget hit tests match what
        // is drawn.
        super.render(guiGraphics, mouseX, mouseY - slide, partialTicks);
        paintClaimPip(guiGraphics);
        MenuTabView view = views.get(tab);
        // A capturing view suppresses deferred tooltips.
        if (viewCaptures()) ThemedTooltip.defer(List.of(), 0, 0);
        view.renderOverlay(guiGraphics, mouseX, mouseY - slide, partialTicks);
        guiGraphics.pose().popPose();
        // Overlays and the banner are drawn after popPose, so they do not slide and use the raw
        // mouse position.
        boolean overlayOpen = overlayOpen();
        // Clears any deferred tooltip so frame tooltips do not show through an open overlay.
        if (overlayOpen) ThemedTooltip.defer(List.of(), 0, 0);
        if (popover != null) popover.render(guiGraphics, mouseX, mouseY);
        if (modal != null) modal.render(guiGraphics, mouseX, mouseY);
        options.render(guiGraphics, mouseX, mouseY, width, height);
        renderVoiceBanner(guiGraphics);
        // Container and codex tooltips appear only when no overlay is open.
        if (!overlayOpen) {
            renderTooltip(guiGraphics, mouseX, mouseY);
            // Own tooltips only when no item is carried or hovered.
            if (menu.getCarried().isEmpty() && (hoveredSlot == null || !hoveredSlot.hasItem())) {
                // The view's tooltip wins; otherwise the identity header's.
                List<Component> tip = view.tooltip(mouseX, mouseY);
                // The identity header is hit-tested with the slide-corrected mouse Y because it is
                // drawn inside the shifted pose.
                if (tip == null || tip.isEmpty()) tip = CodexChrome.identityTooltip(layout, header, mouseX, mouseY - slide);
                if (tip != null && !tip.isEmpty()) ThemedTooltip.defer(tip, mouseX, mouseY);
            }
        }
        xMouse = mouseX;
        yMouse = mouseY;
    }

    /** Unclaimed reward count, cached in badges. */
    @Override
    public int unclaimedRewards() {
        return badges.unclaimed();
    }

    /** The pip on the archives tray entry while unclaimed rewards wait and Quests is unavailable. */
    private void paintClaimPip(GuiGraphics g) {
        Rect a = trayRects[3];
        if (a == null || MenuTab.QUESTS.available() || badges.unclaimed() <= 0) return;
        Badge.claim(g, a.right() - 6, a.y() - 2);
    }

    /** Banner announcing a race change; it slides in and fades out within three seconds. */
    private void renderVoiceBanner(GuiGraphics guiGraphics) {
        if (banner == null) return;
        long dt = Motion.now() - bannerAt;
        // After three seconds the banner clears itself, which ends its drawing until
        // showVoiceBanner sets a new one.
        if (dt > 3000) { banner = null; return; }
        // 200ms rise, then a 300ms fade at the end.
        float rise = Motion.reduced() ? 1f : Motion.out(Math.min(1f, dt / 200f));
        // Example: at dt 2850 the fade is 1 - 150/300 = 0.5; before 2700 it stays at 1.
        float fade = dt < 2700 ? 1f : 1f - (dt - 2700) / 300f;
        // The banner widens to fit its text, at least 256px.
        int w = Math.max(256, TextStyles.width(banner) + 96);
        int cx = layout.x0() + layout.panel().w() / 2;
        // The banner starts 24 pixels above its rest position and rises as the eased value reaches
        // 1.
        int y = Math.round(layout.y0() + (layout.variant().full() ? 36 : 22) - 24 * (1 - rise));
        guiGraphics.pose().pushPose();
        // Z 360 puts the banner above the frame and slot contents.
        guiGraphics.pose().translate(0, 0, 360);
        // Alpha is clamped to at least 0.02 so the last frames are faint but drawn.
        float a = Math.max(0.02f, fade);
        guiGraphics.setColor(1f, 1f, 1f, a);
        Draw.sprite(guiGraphics, Sprites.Menu.VOICE_BANNER, cx - w / 2, y, w, Sprites.Menu.VOICE_BANNER.h());
        Draw.sprite(guiGraphics, Sprites.Menu.VOICE_BANNER_GEM, cx - 8, y - 3);
        guiGraphics.setColor(1f, 1f, 1f, 1f);
        // Prefix and race are drawn as two parts, centred together.
        MutableComponent label =
                Component.translatable("tensura_gui.sage.prefix.notice");
        // Three pixels separate the prefix from the race text.
        int labelW = TextStyles.width(label) + 3;
        // Starts so that prefix plus banner text are centred on the panel's midline.
        float tx = cx - (labelW + TextStyles.width(banner)) / 2f;
        TextStyles.draw(guiGraphics, label, tx, y + 10,
                Palette.alpha(0xFF8FF3FF, a), false);
        TextStyles.draw(guiGraphics, banner, tx + labelW, y + 10,
                Palette.alpha(0xFFEFE6CF, a), false);
        guiGraphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The backdrop fades in over the first part of opening, with opacity never below 0.05.
        float open = Motion.reduced() ? 1f : Motion.out(Motion.progress(openedAt, 150));
        guiGraphics.pose().pushPose();
        // Translating by -slide cancels the shift renderFrame applies, so the backdrop stays put
        // while the window slides.
        guiGraphics.pose().translate(0, -slide, 0);
        Panels.backdrop(guiGraphics, width, height, Math.max(0.05f, open));
        guiGraphics.pose().popPose();
        renderBg(guiGraphics, partialTicks, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // Draw order matters: window, keystone, sage or title, identity, portrait, divider, view,
        // then slot wells, each over the last.
        MenuLayout l = layout;
        // Tabs with page art draw their own window.
        if (CodexPageArt.enabled(tab))
            CodexPageArt.window(guiGraphics, l);
        else CodexChrome.window(guiGraphics, l);
        CodexChrome.keystone(guiGraphics, l, badges.evoReady());
        // The view sets the sage line before CodexChrome.sage reads it.
        if (views.get(tab) instanceof TabExtras extras) extras.sage(sage);
        // The tab title shows only when the sage line does not.
        if (!CodexChrome.sage(guiGraphics, l, sage, header)) CodexChrome.title(guiGraphics, l, tab);
        CodexChrome.identity(guiGraphics, l, header);
        if (!l.portrait().isEmpty()) CodexChrome.portrait(guiGraphics, l, header, false);
        CodexChrome.trayDivider(guiGraphics, l);
        views.get(tab).render(guiGraphics, mouseX, mouseY, partialTicks);
        // Slot wells are painted only while the inventory is visible in this layout.
        if (inventoryVisible()) paintSlotWells(guiGraphics, mouseX, mouseY);
    }

    /**
     * Slot wells: hovered, selected hotbar slot, or normal; the result slot gets a framed well.
     * Slots moved off-screen are skipped.
     */
    private void paintSlotWells(GuiGraphics g, int mouseX, int mouseY) {
        // Hotbar slots sit at menu indices 36 to 44, so 36 + selected is the held slot; example:
        // selected 2 marks slot 38.
        int selected = player.getInventory().selected;
        for (Slot slot : menu.slots) {
            // Slots at x <= -2000 are treated as off-screen and get no well.
            if (slot.x <= -2000) continue;
            int x = leftPos + slot.x, y = topPos + slot.y;
            // Slot 0 is the crafting result slot of the inventory menu and gets a frame five
            // pixels larger on each side.
            if (slot.index == 0) {
                Draw.sprite(g, Sprites.Menu.RESULT_FRAME, x - 5, y - 5);
                continue;
            }
            // Hover uses an 18x18 box starting one pixel before the slot, matching the well
            // sprite, and inactive slots never count as hovered.
            boolean hovered = mouseX >= x - 1 && mouseX < x + 17
                    && mouseY >= y - 1 && mouseY < y + 17 && slot.isActive();
            SpriteFamilies.SlotState state = hovered ? SpriteFamilies.SlotState.HOVER
                    : slot.index == 36 + selected ? SpriteFamilies.SlotState.SELECTED : SpriteFamilies.SlotState.NORMAL;
            Draw.sprite(g, SpriteFamilies.slot(state), x - 1, y - 1);
        }
    }

    @Override
    public int getSlotColor(int slotIndex) {
        // Translucent ARGB tint the container uses for the hovered slot highlight.
        return 0x30E5BE5E;
    }

    /** Empty equipment slots show a faint ghost of their piece. */
    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // Off-screen slots are skipped here too, so their items are not drawn.
        if (slot.x <= -2000) return;
        // An empty armour or offhand slot shows a faint ghost at z 100 and skips the default
        // rendering; slots being quick-crafted into are drawn normally.
        if (slot.getItem().isEmpty() && slot.isActive() && slot.getNoItemIcon() != null
                && (!this.isQuickCrafting || !this.quickCraftSlots.contains(slot))) {
            Sprite ghost = ghostFor(slot.index);
            if (ghost != null) {
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(0.0F, 0.0F, 100.0F);
                Draw.sprite(guiGraphics, ghost, slot.x, slot.y, 16, 16, 0.22F);
                guiGraphics.pose().popPose();
                return;
            }
        }
        super.renderSlot(guiGraphics, slot);
    }

    /** Ghost sprite per equipment slot index; null for other slots. */
    @Nullable
    private static Sprite ghostFor(int index) {
        // Indices 5 to 8 are the armour slots and 45 the offhand slot of the inventory menu.
        return switch (index) {
            case 5 -> Sprites.Menu.SLOT_GHOST_HELMET;
            case 6 -> Sprites.Menu.SLOT_GHOST_CHEST;
            case 7 -> Sprites.Menu.SLOT_GHOST_LEGS;
            case 8 -> Sprites.Menu.SLOT_GHOST_BOOTS;
            case 45 -> Sprites.Menu.SLOT_GHOST_OFFHAND;
            default -> null;
        };
    }

    /**
     * Empty so the container and inventory titles are not drawn over the codex chrome.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean canSeeEffects() {
        return true;
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // Clicks on a view's extra areas, the frame or an open overlay are not outside.
        if (views.get(tab) instanceof TabExtras extras)
            for (Rect r : extras.extraAreas()) if (r.contains(mouseX, mouseY)) return false;
        // The frame and the open overlay's bounds both count as inside.
        return !layout.onFrame(mouseX, mouseY) && !overlayBounds().contains(mouseX, mouseY);
    }

    /** The region where clicks and scrolls are routed to the view. */
    private Rect viewArea() {
        return layout.content();
    }

    /** {@code -Dtensura_gui.debugMenu=true} logs where each press is routed. */
    private static final boolean DEBUG = Boolean.getBoolean("tensura_gui.debugMenu");

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Overlays are tried options, then modal, then popover; one that closed while handling the
        // click is dropped from its field.
        if (options.mouseClicked(mouseX, mouseY, button) || modal != null && modal.mouseClicked(mouseX, mouseY, button)
                || popover != null && popover.mouseClicked(mouseX, mouseY, button)) {
            press = Press.OVERLAY;
            if (popover != null && !popover.isOpen()) popover = null;
            if (modal != null && !modal.isOpen()) modal = null;
            return true;
        }
        // A capturing view takes every press not taken by an overlay.
        if (viewCaptures()) {
            // A focused text box loses focus so typed keys do not reach it while the view captures
            // input.
            if (getFocused() instanceof EditBox) setFocused(null);
            views.get(tab).mouseClicked(mouseX, mouseY, button);
            press = Press.VIEW;
            return true;
        }
        // Frame widgets take presses before the view.
        GuiEventListener previousFocused = getFocused();
        // Iterates a copy because a widget's click may rebuild or change the children list.
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                // Only the left button starts a drag, matching the check in mouseDragged.
                if (button == 0) setDragging(true);
                press = Press.WIDGET;
                if (DEBUG) TensuraInterface.LOG.info("menu press ({}, {}) b{} -> widget {} '{}'", mouseX, mouseY, button,
                        child.getClass().getSimpleName(),
                        child instanceof AbstractWidget w ? w.getMessage().getString() : "");
                return true;
            }
        }
        // A click that missed every widget drops text box focus.
        if (previousFocused instanceof EditBox) setFocused(null);
        // The view is checked before the container slots.
        MenuTabView view = views.get(tab);
        // The view is asked only for clicks inside the content rect, and a click it ignores falls
        // through to the container slots.
        if (viewArea().contains(mouseX, mouseY) && view.mouseClicked(mouseX, mouseY, button)) {
            press = Press.VIEW;
            if (DEBUG) TensuraInterface.LOG.info("menu press ({}, {}) b{} -> view {}", mouseX, mouseY, button, tab);
            return true;
        }
        press = Press.CONTAINER;
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (DEBUG) TensuraInterface.LOG.info("menu press ({}, {}) b{} -> container (slot {})", mouseX, mouseY, button,
                hoveredSlot == null ? "none" : String.valueOf(hoveredSlot.index));
        return handled;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // press is reset before dispatch so a release is delivered at most once to its receiver.
        Press started = press;
        press = Press.NONE;
        switch (started) {
            case WIDGET:
                setDragging(false);
                GuiEventListener focused = getFocused();
                if (focused != null) focused.mouseReleased(mouseX, mouseY, button);
                return true;
            case VIEW: views.get(tab).mouseReleased(mouseX, mouseY, button); return true;
            case OVERLAY: return true;
            // Presses the container took, or none recorded, use the default release handling.
            default: return super.mouseReleased(mouseX, mouseY, button);
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags of overlay presses are swallowed; view presses go to the view regardless of
        // pointer position.
        if (press == Press.OVERLAY) return true;
        if (press == Press.VIEW) {
            views.get(tab).mouseDragged(mouseX, mouseY, button, dragX, dragY);
            return true;
        }
        if (press == Press.WIDGET) {
            GuiEventListener focused = getFocused();
            // A widget drag continues only with the left button and the dragging flag set by
            // mouseClicked.
            return focused != null && isDragging() && button == 0
                    && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Any open overlay swallows scrolling, so nothing beneath it scrolls.
        if (overlayOpen()) return true;
        // A capturing view takes every scroll.
        if (viewCaptures()) {
            views.get(tab).mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            return true;
        }
        // Scrolls outside the content rect, or ones the view ignores, go to the default handling.
        if (viewArea().contains(mouseX, mouseY)
                && views.get(tab).mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys go to overlays first, then a focused text box, then the view, and only then the menu.
        if (options.keyPressed(keyCode)) return true;
        if (modal != null && modal.keyPressed(keyCode)) return true;
        if (popover != null && popover.keyPressed(keyCode)) return true;
        if (getFocused() instanceof EditBox box && box.isVisible() && box.canConsumeInput()) {
            // Escape (256) only unfocuses the text box, so the first press does not close the
            // menu.
            if (keyCode == 256) {
                setFocused(null);
                return true;
            }
            // Enter and keypad Enter (257, 335) also end editing.
            if (keyCode == 257 || keyCode == 335) {
                setFocused(null);
                return true;
            }
            // Every other key is consumed while typing, so letters such as the inventory key or
            // hotbar digits do not act on the menu.
            box.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Escape still drops focus from a text box that is hidden or cannot take input.
        if (keyCode == 256 && getFocused() instanceof EditBox) {
            setFocused(null);
            return true;
        }
        if (views.get(tab).keyPressed(keyCode, scanCode, modifiers)) return true;
        // Control with digits 1-5 is swallowed; bare digits stay hotbar keys.
        if (((modifiers & 2) != 0 || hasControlDown()) && keyCode >= 49 && keyCode <= 53) return true;
        // The main GUI key opens the Chronicle unless an item is carried; it is consumed either way.
        if (TensuraKeybinds.MAIN_GUI.matches(keyCode, scanCode)) {
            if (!carrying()) MenuActions.leaveMenuThen(
                    () -> minecraft.setScreen(new ChronicleScreen(null, MenuTab.STATUS)));
            return true;
        }
        // Remaining keys, including escape to close and bare digits for hotbar swaps, go to the
        // container.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

}
