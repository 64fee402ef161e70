/*
 * Replaces the creative inventory with a catalogue screen. Its CatalogueMenu cells show
 * creative-tab items in up to CreativeLayout.MAX_PANES panes beside the player's hotbar. init
 * rebuilds the tab contents, collects the category tabs, restores a saved Bookmark once and builds
 * the search box. relayout then has the CreativeLayout arrange geometry into the shared View,
 * moves the slots through placeSlots, and refill stamps each pane's scroll window of paneItems
 * into the menu cells. Clicks copy catalogue items to the cursor and report hotbar changes through
 * handleCreativeModeItemAdd. Given an editParent, the same screen runs as a LayoutEditor over the
 * layout parts, and closing it returns to that parent.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.compat.rebalanced.RebalancedCompat;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.ItemSidebar;
import com.chad.tensuragui.compat.Mods;
import com.chad.tensuragui.mixin.client.SlotAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeInventoryListener;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * As ItemSidebar.Host it hands out its sidebar, which is blocked while the layout editor runs or
 * requests are open.
 */
public class CreativeUiScreen extends EffectRenderingInventoryScreen<CatalogueMenu> implements ItemSidebar.Host {

    /**
     * Static, so it outlives each screen instance. openTab and the jumping-strip wheel set it.
     * Pane 0 opens on it when nothing was restored, and search borrows it when its pane has no
     * category.
     */
    private static int lastTab;

    /** Persisted creative-browse state: what query is active and which categories the panes showed. */
    private record Bookmark(String query, int[] categories, int[] first, int active, int categoryFirst, int searchPane) {}

    /**
     * The player whose inventoryMenu gets the slot listener and whose containerMenu is swapped to
     * the catalogue.
     */
    private final Player player;
    private final InvUiStyle style;
    /**
     * Built from the style; its parts are bound in the constructor and edited by the LayoutEditor
     * in edit mode.
     */
    private final CreativeLayout layout;
    /**
     * Shared, mutable state: this screen writes paneTab, paneFirst, active, catFirst, searchPane
     * and the pointer fields, and the layout reads them in arrange, draw and hitAt. In paneTab, -1
     * marks an empty pane.
     */
    private final CreativeLayout.View view = new CreativeLayout.View();

    private final InventoryEffects effects = new InventoryEffects();
    private final InventoryRequests requests = new InventoryRequests();
    /**
     * The sidebar calls relayout back whenever its own geometry changes, so the catalogue
     * re-arranges around it.
     */
    private final ItemSidebar items = new ItemSidebar(this::relayout);

    /** What each pane displays: a tab's items, or the search results. */
    private final List<List<ItemStack>> paneItems = new ArrayList<>();

    private List<CreativeModeTab> tabs = List.of();
    @Nullable
    private List<ItemStack> all;
    /**
     * Parallel to all: entry i is the lowercase text that item i is matched against.
     */
    private List<String> allNames = List.of();
    @Nullable
    private EditBox search;
    @Nullable
    private CreativeInventoryListener listener;
    /**
     * Held trimmed and lowercase; empty means no search is active.
     */
    private String query = "";

    /**
     * False until init has finished. relayout, onQuery, renderBg and the bookmark save in removed
     * all check it, so a half-built or failed screen is neither arranged nor saved.
     */
    private boolean ready;

    /** The Rebalanced availability revision the tab contents were last built against. */
    private long availabilityRevision;

    /**
     * init runs again on every resize; this flag keeps the bookmark restore to the first run, so a
     * resize does not overwrite navigation the player has changed since.
     */
    private boolean restoredNavigation;

    @Nullable
    private final LayoutEditor editor;
    @Nullable
    private final Screen editParent;

    public CreativeUiScreen(Player player, InvUiStyle style) {
        this(player, style, null);
    }

    /**
     * The editor gets three callbacks: placeSlots to re-place slots, a switch to SurvivalUiScreen
     * that carries editParent along with whether the game mode has infinite items, and onClose.
     */
    public CreativeUiScreen(Player player, InvUiStyle style, @Nullable Screen editParent) {
        super(new CatalogueMenu(player, InvUi.CAPACITY), player.getInventory(), Component.empty());
        this.player = player;
        this.style = style;
        this.layout = InvUi.creative(style);
        this.layout.parts.bind(style, true);
        this.view.player = player;
        this.editParent = editParent;
        this.editor = editParent == null ? null : new LayoutEditor(this.layout.parts, this::placeSlots,
                () -> this.minecraft.setScreen(new SurvivalUiScreen(player, style,
                        this.minecraft.gameMode != null && this.minecraft.gameMode.hasInfiniteItems(), editParent)),
                this::onClose);
        // One empty list per pane up front, because refill and relayout index every pane up to
        // MAX_PANES.
        for (int pane = 0; pane < CreativeLayout.MAX_PANES; pane++) {
            this.paneItems.add(List.of());
        }
        // Makes the catalogue the client's open container; removed puts inventoryMenu back.
        player.containerMenu = this.menu;
        RefinedKit.opened();
    }

    @Override
    protected void init() {
        // The frame is always the whole screen: set the image size to it before anything places itself.
        this.imageWidth = this.width;
        this.imageHeight = this.height;
        // With imageWidth equal to width, the base init centres the frame at leftPos 0 and topPos
        // 0, so slot coordinates are plain screen coordinates.
        super.init();
        // Cleared while rebuilding so that relayout and rendering skip the screen until every
        // field is set again.
        this.ready = false;
        // When the style cannot fit this size, or there is no player or level, closing is deferred
        // to the next task. It still checks that this screen is current so it never closes a
        // screen opened in the meantime.
        if (!this.style.usable(this.width, this.height) || this.minecraft.player == null || this.minecraft.level == null) {
            this.minecraft.execute(() -> {
                if (this.minecraft.screen == this) {
                    this.onClose();
                }
            });
            return;
        }
        try {
            // Rebuild the tab contents against the player's current abilities before reading the tabs.
            boolean gmTabs = this.minecraft.options.operatorItemsTab().get()
                    && this.minecraft.player.canUseGameMasterBlocks();
            CreativeModeTabs.tryRebuildTabContents(this.minecraft.player.connection.enabledFeatures(), gmTabs,
                    this.minecraft.level.registryAccess());
            // Stored so that containerTick can spot a change and rebuild; it stays 0 when
            // Mods.tensuraRebalanced() is false.
            this.availabilityRevision = Mods.tensuraRebalanced()
                    ? RebalancedCompat.creativeAvailabilityRevision()
                    : 0L;
            this.tabs = categories();
            // Built in the same order as tabs, so sidebar entry i always names tab i.
            List<CreativeLayout.Category> sidebar = new ArrayList<>(this.tabs.size());
            for (CreativeModeTab tab : this.tabs) {
                sidebar.add(new CreativeLayout.Category(tab.getDisplayName(), tab.getIconItem()));
            }
            this.view.categories = sidebar;
            if (this.editor == null && !this.restoredNavigation) {
                this.restoredNavigation = true;
                // Restore the saved navigation once, clamped to the tabs that exist now.
                Bookmark bookmark = MenuMemory.read("creative_inventory", Bookmark.class);
                if (bookmark != null && !this.tabs.isEmpty()) {
                    // The saved query is cut to 50 characters, the search box's own limit.
                    this.query = bookmark.query == null ? "" : bookmark.query.substring(0, Math.min(50, bookmark.query.length()));
                    if (bookmark.categories != null) {
                        // Only as many panes as both arrays hold are read. Each category is
                        // clamped to -1..tabs-1, so a saved 12 with 10 tabs becomes 9, and -2
                        // becomes -1 (an empty pane).
                        for (int p = 0; p < Math.min(bookmark.categories.length, this.view.paneTab.length); p++) {
                            this.view.paneTab[p] = Math.clamp(bookmark.categories[p], -1, this.tabs.size() - 1);
                            if (this.view.paneTab[p] >= 0)
                                this.paneItems.set(p, itemsOf(this.view.paneTab[p]));
                        }
                    }
                    if (bookmark.first != null) {
                        for (int p = 0; p < Math.min(bookmark.first.length, this.view.paneFirst.length); p++) {
                            // Only floored here; refill clamps the top once the pane sizes are
                            // known.
                            this.view.paneFirst[p] = Math.max(0, bookmark.first[p]);
                        }
                    }
                    this.view.active = Math.clamp(bookmark.active, 0, Math.max(0, this.layout.maxPanes - 1));
                    this.view.catFirst = Math.max(0, bookmark.categoryFirst);
                    // A search pane is kept only with a non-empty query, and its results are
                    // computed afresh, not loaded from the bookmark.
                    this.view.searchPane = this.query.isEmpty() ? -1
                            : Math.clamp(bookmark.searchPane, 0, Math.max(0, this.layout.maxPanes - 1));
                    if (this.view.searchPane >= 0)
                        this.paneItems.set(this.view.searchPane, matches(this.query));
                }
            }
            // Pane 0 opens on the last used tab when nothing else was restored into it.
            if (this.view.paneTab[0] < 0 && !this.tabs.isEmpty()) {
                // lastTab clamped to the current tabs: with 6 tabs a lastTab of 9 opens tab 5.
                int tab = Math.max(0, Math.min(this.tabs.size() - 1, lastTab));
                this.view.paneTab[0] = tab;
                this.paneItems.set(0, itemsOf(tab));
                // The sidebar window starts three tabs above the open one: tab 5 gives catFirst 2.
                this.view.catFirst = Math.max(0, tab - 3);
                if (this.layout.stripPanes > 0) {
                    // On strips, a jumping strip starts the window at the tab itself with pane 0
                    // active. Otherwise the window starts two earlier and the active pane is the
                    // tab's offset in it: tab 5 gives catFirst 3 and active 2, while tab 1 gives
                    // catFirst 0 and active 1.
                    this.view.catFirst = this.layout.stripJump ? tab : Math.max(0, tab - 2);
                    this.view.active = this.layout.stripJump ? 0 : tab - this.view.catFirst;
                }
            }
            this.layout.measure = TextStyles::width;
            // A new box on every init; placeSlots sets its real position and width.
            this.search = new EditBox(TextStyles.font(), 0, 0, 80, 10, Component.translatable("tensura_gui.inv.search"));
            this.search.setBordered(false);
            this.search.setMaxLength(50);
            this.search.setTextColor(0xEFE6CF);
            this.search.setHint(Component.translatable("tensura_gui.inv.search").withStyle(style_ -> style_.withColor(0x9CA4CB)));
            this.search.setValue(this.query);
            // The responder is set after setValue, so restoring the query does not call onQuery.
            this.search.setResponder(this::onQuery);
            addRenderableWidget(this.search);
            if (this.editor == null) {
                // init runs again on resize, so the earlier listener is removed before a new one
                // is added; otherwise listeners would pile up on inventoryMenu.
                this.player.inventoryMenu.removeSlotListener(this.listener);
                this.listener = new CreativeInventoryListener(this.minecraft);
                this.player.inventoryMenu.addSlotListener(this.listener);
            }
            // Must be set before relayout, which returns early while ready is false.
            this.ready = true;
            // Refresh the effect list now that the pane exists.
            this.effects.tick(this.player);
            relayout();
            if (this.editor != null) {
                this.editor.init(this.width, InventoryEffects.contentHeight(this.height));
            }
        } catch (RuntimeException e) {
            // Any runtime failure while arranging closes the screen through bail.
            bail("arranging the " + this.style + " creative menu", e);
        }
    }

    /** The category tabs the way the creative screen lists them: the visible tabs, by their own names. */
    private static List<CreativeModeTab> categories() {
        List<CreativeModeTab> result = new ArrayList<>();
        for (CreativeModeTab tab : CreativeModeTabRegistry.getSortedCreativeModeTabs()) {
            // Only CATEGORY tabs that report shouldDisplay are kept, so the search and other
            // special tabs never show in the sidebar.
            if (tab.getType() == CreativeModeTab.Type.CATEGORY && tab.shouldDisplay()) result.add(tab);
        }
        // Sorted by display name, ignoring case, so every tab index in this screen and in the
        // bookmark is a position in this sorted list, not in the registry order.
        result.sort(Comparator.comparing(tab -> tab.getDisplayName().getString(), String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /** A category's items, copied. */
    private List<ItemStack> itemsOf(int index) {
        // Any index out of range, including -1, yields an empty list, so callers can pass paneTab
        // values unchecked.
        return index < 0 || index >= this.tabs.size() ? List.of() : new ArrayList<>(this.tabs.get(index).getDisplayItems());
    }

    /** Fail-safe: report the failure and close cleanly instead of leaving the player in a half-built menu. */
    private void bail(String action, Throwable cause) {
        // ready is cleared at once so drawing and relayout stop; the close itself waits for the
        // next task and only happens if this screen is still showing.
        InvUi.fail(action, cause);
        this.ready = false;
        if (this.minecraft != null) this.minecraft.execute(() -> {
            if (this.minecraft.screen == this) this.onClose();
        });
    }

    /** Recompute geometry against the current body width and re-place the slots. */
    private void relayout() {
        if (!this.ready) return;
        // Sidebar body width: at least the style's minWidth, and 760 on screens 800 or wider, else
        // 320. A 1000-wide screen gets max(minWidth, 760).
        this.items.configure(this.width, this.height,
                Math.max(this.style.minWidth, this.width >= 800 ? 760 : 320), false);
        // Keeps catFirst inside the tab list before the first arrange; the tighter clamp to a full
        // window follows once the layout has reported catVisible.
        this.view.catFirst = Math.max(0, Math.min(this.view.catFirst, Math.max(0, this.tabs.size() - 1)));
        // Strip styles place the cells against the one sidebar window: arrange, clamp the window,
        // arrange again and sync the panes to it.
        if (this.layout.stripPanes > 0) {
            this.layout.arrange(this.items.contentWidth(), InventoryEffects.contentHeight(this.height), this.view);
            // The window may start no later than tabs minus catSpan: 20 tabs with 8 visible allow
            // catFirst up to 12, and a jumping strip allows 19.
            this.view.catFirst = Math.max(0, Math.min(this.view.catFirst, Math.max(0, this.tabs.size() - catSpan())));
            this.layout.arrange(this.items.contentWidth(), InventoryEffects.contentHeight(this.height), this.view);
            syncStrip();
        }
        // The pane sizes go into the view before the final arrange, so the layout can size each
        // pane to its item count.
        for (int pane = 0; pane < CreativeLayout.MAX_PANES; pane++) {
            this.view.paneItems[pane] = this.paneItems.get(pane).size();
        }
        this.layout.arrange(this.items.contentWidth(), InventoryEffects.contentHeight(this.height), this.view);
        // Clamped again because this arrange may have changed catVisible.
        this.view.catFirst = Math.max(0, Math.min(this.view.catFirst, Math.max(0, this.tabs.size() - catSpan())));
        placeSlots();
        // The menu learns how many cells are live; refill runs last because it reads the
        // paneStart, paneCells and paneStep just arranged.
        this.menu.setVisible(this.layout.cells);
        refill();
    }

    private void placeSlots() {
        int capacity = this.menu.capacity();
        for (int slot = 0; slot < capacity; slot++) {
            // Cells past layout.cells move to CreativeLayout.PARKED. seats treats any slot at or
            // left of PARKED as not placed.
            boolean visible = slot < this.layout.cells;
            move(this.menu.slots.get(slot),
                    visible ? this.items.origin() + this.layout.cellX(slot) : CreativeLayout.PARKED, visible ? this.layout.cellY(slot) : CreativeLayout.PARKED);
        }
        for (int column = 0; column < 9; column++) {
            move(this.menu.hotbar(column),
                    this.items.origin() + this.layout.hotbarX(column), this.layout.hotbarY(column));
        }
        if (this.search != null) {
            // The box sits 17 pixels into the search field and is centred for 8-pixel text: a
            // searchH of 20 puts it 6 pixels down. Its width leaves 21 pixels of the field free,
            // but never drops below 20.
            this.search.setPosition(this.items.origin() + this.layout.searchX + this.layout.searchDx() + 17,
                    this.layout.searchY + this.layout.searchDy() + (this.layout.searchH - 8) / 2);
            this.search.setWidth(Math.max(20, this.layout.searchW - 21));
        }
    }

    /** How many categories the sidebar window pages over: one on jumping strips, else the visible tabs. */
    private int catSpan() {
        // Used as the window size when clamping catFirst.
        return this.layout.stripJump ? 1 : Math.max(1, this.layout.catVisible);
    }

    /** The strip styles lay panes over the sidebar window: pane k shows category catFirst+k,
     * the search pane keeps its results. */
    private void syncStrip() {
        for (int pane = 0; pane < CreativeLayout.MAX_PANES; pane++) {
            if (pane == this.view.searchPane) continue;
            // Pane k takes tab catFirst+k when k is below stripPanes and the tab exists, otherwise
            // -1. With catFirst 4 and 3 strip panes, panes 0-2 show tabs 4, 5 and 6.
            int tab = pane < this.layout.stripPanes && this.view.catFirst + pane < this.tabs.size()
                    ? this.view.catFirst + pane : -1;
            // Items are reloaded and the scroll reset only when a pane's tab changes, so each pane
            // keeps its scroll position across relayouts.
            if (this.view.paneTab[pane] != tab) {
                this.view.paneTab[pane] = tab;
                this.view.paneFirst[pane] = 0;
                this.paneItems.set(pane, itemsOf(tab));
            }
        }
        // An active index out of range, or one pointing at an empty pane, falls back to pane 0.
        if (this.view.active < 0 || this.view.active >= CreativeLayout.MAX_PANES
                || this.view.paneTab[this.view.active] < 0) {
            this.view.active = 0;
        }
    }

    /** Move a slot through the accessor. */
    private static void move(Slot slot, int x, int y) {
        // The slot's coordinates are written through the SlotAccessor interface the slot is cast
        // to.
        SlotAccessor access = (SlotAccessor) slot;
        access.tensuraInterface$setX(x);
        access.tensuraInterface$setY(y);
    }

    /** Stamp every slot from the layout: each pane shows its scroll window of its tab or results,
     * every other cell goes empty. */
    private void refill() {
        int capacity = this.menu.capacity();
        // Marks every slot some pane stamped, so the sweep below blanks only the cells no pane
        // covers.
        boolean[] seen = new boolean[capacity];
        for (int pane = 0; pane < CreativeLayout.MAX_PANES; pane++) {
            List<ItemStack> pool = this.paneItems.get(pane);
            int cells = this.layout.paneCells[pane];
            int step = Math.max(1, this.layout.paneStep[pane]);
            // The last scroll start, rounded up to a whole step: 50 items in 27 cells with step 9
            // gives (50-27+8)/9*9 = 27. With fewer items than cells the result is floored to 0.
            int lastFirst = Math.max(0, (pool.size() - cells + step - 1) / step * step);
            // This clamp is what brings oversized starts such as the wheel's 536870911 back to the
            // final window.
            this.view.paneFirst[pane] = Math.max(0, Math.min(this.view.paneFirst[pane], lastFirst));
            for (int cell = 0; cell < cells; cell++) {
                int slot = this.layout.paneStart[pane] + cell;
                // Pane ranges reaching past the menu capacity are skipped, not written.
                if (slot < 0 || slot >= capacity) continue;
                int index = this.view.paneFirst[pane] + cell;
                // Cells past the end of the pool are blanked, so a short last page shows empty
                // cells.
                this.menu.cells.setItem(slot, index < pool.size() ? pool.get(index) : ItemStack.EMPTY);
                seen[slot] = true;
            }
        }
        for (int slot = 0; slot < capacity; slot++) {
            // Leftover cells are cleared only when they hold something, which avoids needless
            // writes.
            if (!seen[slot] && !this.menu.cells.getItem(slot).isEmpty()) {
                this.menu.cells.setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /** Open a tab in a free or the next pane (multi-pane styles: reopening a displayed tab closes it). */
    private void openTab(int tab) {
        // Indexes outside the tab list are ignored.
        if (tab < 0 || tab >= this.tabs.size()) return;
        // Strip styles: jumping strips move the window to the tab; others activate the tab's pane
        // inside the window and ignore tabs outside it.
        if (this.layout.stripPanes > 0) {
            // Leaving search on a strip marks the former search pane with -2. That value matches
            // no tab and not -1, so syncStrip sees a change and reloads that pane's category.
            if (this.view.searchPane >= 0) {
                this.view.paneTab[this.view.searchPane] = -2;
                this.view.searchPane = -1;
                this.query = "";
                // query is cleared before setValue, so the responder call from setValue finds no
                // change and onQuery returns at once.
                if (this.search != null) this.search.setValue("");
            }
            if (this.layout.stripJump) {
                this.view.catFirst = tab;
                this.view.active = 0;
            } else if (tab - this.view.catFirst >= 0 && tab - this.view.catFirst < this.layout.stripPanes) {
                this.view.active = tab - this.view.catFirst;
            } else {
                return;
            }
            lastTab = tab;
            relayout();
            return;
        }
        // Single-pane styles always reuse pane 0.
        int pane = 0;
        if (this.layout.maxPanes > 1) {
            for (int p = 0; p < this.layout.maxPanes; p++) {
                // Clicking a tab that a non-search pane already shows closes that pane.
                if (this.view.paneTab[p] == tab && p != this.view.searchPane) {
                    closePane(p);
                    relayout();
                    return;
                }
            }
            pane = -1;
            for (int p = 0; p < this.layout.maxPanes; p++) {
                if (this.view.paneTab[p] < 0) { pane = p; break; }
            }
            // With no empty pane, the one after the active pane is replaced, wrapping around: 4
            // panes with active 3 reuse pane 0.
            if (pane < 0) pane = (this.view.active + 1) % this.layout.maxPanes;
        }
        // A tab opened into the search pane ends the search; query is cleared first so the
        // setValue callback does nothing.
        if (pane == this.view.searchPane) {
            this.view.searchPane = -1;
            this.query = "";
            if (this.search != null) this.search.setValue("");
        }
        this.view.paneTab[pane] = tab;
        this.view.paneFirst[pane] = 0;
        this.paneItems.set(pane, itemsOf(tab));
        this.view.active = pane;
        lastTab = tab;
        relayout();
    }

    /**
     * Empties the pane and ends its search if it held one.
     */
    private void closePane(int pane) {
        this.view.paneTab[pane] = -1;
        this.view.paneFirst[pane] = 0;
        this.paneItems.set(pane, List.of());
        if (this.view.searchPane == pane) this.view.searchPane = -1;
        if (this.view.active == pane) {
            // A closed active pane hands focus to the highest-numbered pane still showing a tab;
            // if none is left, active keeps its old value.
            for (int p = 0; p < CreativeLayout.MAX_PANES; p++) {
                if (this.view.paneTab[p] >= 0) this.view.active = p;
            }
        }
    }

    /** Step the sidebar window through the category list, clamped to it. */
    private void pageCategories(int direction) {
        // Clamped to the same window as relayout: with 20 tabs, a span of 8 and catFirst 10, a
        // step of +4 stops at 12. Nothing happens when the window does not move.
        int start = Math.max(0, Math.min(Math.max(0, this.tabs.size() - catSpan()),
                this.view.catFirst + direction));
        if (start != this.view.catFirst) {
            this.view.catFirst = start;
            relayout();
        }
    }

    private void onQuery(String text) {
        // The text is normalised the same way query is stored, so a change in case or spacing
        // alone does not search again.
        String next = text.trim().toLowerCase(Locale.ROOT);
        if (next.equals(this.query) || !this.ready) return;
        this.query = next;
        // Search lives in one pane: the one already searching, or else the active one.
        int pane = this.view.searchPane >= 0 ? this.view.searchPane
                : Math.max(0, Math.min(this.layout.maxPanes - 1, this.view.active));
        if (next.isEmpty()) {
            this.view.searchPane = -1;
            // Clearing the search returns the pane to its category, or to the clamped lastTab when
            // it had none. With no tabs this gives index 0, which itemsOf turns into an empty
            // list.
            if (this.view.paneTab[pane] < 0) {
                this.view.paneTab[pane] = Math.max(0, Math.min(this.tabs.size() - 1, lastTab));
            }
            this.paneItems.set(pane, itemsOf(this.view.paneTab[pane]));
        } else {
            this.view.searchPane = pane;
            // A pane without a category borrows the last used tab.
            if (this.view.paneTab[pane] < 0) {
                this.view.paneTab[pane] = Math.max(0, Math.min(this.tabs.size() - 1, lastTab));
            }
            // The borrowed tab keeps paneTab non-negative while the pane shows results, so
            // syncStrip and closePane treat it as an open pane.
            this.paneItems.set(pane, matches(next));
        }
        // Each change of query restarts the pane at its first row and makes it active.
        this.view.paneFirst[pane] = 0;
        this.view.active = pane;
        relayout();
    }

    private List<ItemStack> matches(String text) {
        if (this.all == null) {
            // Built once per pool from the search tab's display items; containerTick drops it when
            // availability changes.
            this.all = new ArrayList<>(CreativeModeTabs.searchTab().getDisplayItems());
            List<String> names = new ArrayList<>(this.all.size());
            for (ItemStack stack : this.all) {
                ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // Match against the display name, the item path and the @namespace.
                names.add(stack.getHoverName().getString().toLowerCase(Locale.ROOT) + "\n"
                        + key.getPath() + "\n@" + key.getNamespace());
            }
            this.allNames = names;
        }
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < this.all.size(); i++) {
            // A plain substring test in the pool's order; no ranking.
            if (this.allNames.get(i).contains(text)) result.add(this.all.get(i));
        }
        return result;
    }

    /* === state follows the player === */

    @Override
    protected void containerTick() {
        // refresh the effect list
        this.effects.tick(this.player);
        // Only with Mods.tensuraRebalanced() true does it watch the availability revision for
        // changes.
        if (this.ready && this.minecraft != null && this.minecraft.player != null
                && this.minecraft.level != null && Mods.tensuraRebalanced()) {
            long revision = RebalancedCompat.creativeAvailabilityRevision();
            if (revision != this.availabilityRevision) {
                this.availabilityRevision = revision;
                // Rebuilds against the current operator-tab option and permissions, the same way
                // init does.
                boolean gmTabs = this.minecraft.options.operatorItemsTab().get()
                        && this.minecraft.player.canUseGameMasterBlocks();
                CreativeModeTabs.tryRebuildTabContents(this.minecraft.player.connection.enabledFeatures(), gmTabs,
                        this.minecraft.level.registryAccess());
                // The search cache is dropped so matches rebuilds it from the rebuilt search tab.
                this.all = null;
                this.allNames = List.of();
                for (int pane = 0; pane < CreativeLayout.MAX_PANES; pane++) {
                    // Each pane reloads from its tab, and the search pane reruns its query; all
                    // scroll positions reset because the lists may have shrunk.
                    this.paneItems.set(pane, pane == this.view.searchPane && !this.query.isEmpty()
                            ? matches(this.query) : itemsOf(this.view.paneTab[pane]));
                    this.view.paneFirst[pane] = 0;
                }
                relayout();
            }
        }
        // The catalogue closes once the game mode no longer has infinite items; the layout editor
        // stays open.
        if (this.editor == null && this.minecraft != null && this.minecraft.gameMode != null
                && !this.minecraft.gameMode.hasInfiniteItems()) this.onClose();
    }

    @Override
    public void removed() {
        // Only a finished, non-editor screen saves, so a failed init cannot overwrite the
        // bookmark. The arrays are cloned so later changes to the view do not reach the saved
        // record.
        if (this.editor == null && this.ready) {
            MenuMemory.save("creative_inventory", new Bookmark(this.query, this.view.paneTab.clone(),
                    this.view.paneFirst.clone(), this.view.active, this.view.catFirst, this.view.searchPane));
        }
        super.removed();
        // Carried catalogue items must not stick to the cursor.
        this.menu.setCarried(ItemStack.EMPTY);
        // Detaches the listener added in init.
        if (this.listener != null) {
            this.player.inventoryMenu.removeSlotListener(this.listener);
            this.listener = null;
        }
        // containerMenu goes back to inventoryMenu only while it is still this catalogue.
        if (this.player.containerMenu == this.menu) this.player.containerMenu = this.player.inventoryMenu;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The style's veil covers the whole screen first, the editor grid draws over it, and then
        // the frame.
        InvUiArt.veil(graphics, this.width, this.height, this.style, 0.42f, 0.66f);
        if (this.editor != null) this.editor.renderGrid(graphics);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        if (!this.ready) return;
        if (this.editor != null) {
            // In edit mode the pointer is moved far off-screen, so no cell or control shows as
            // hovered.
            mouseX = -10000;
            mouseY = -10000;
        }
        // Made relative to the content origin, matching the translate applied before layout.draw.
        this.view.mouseX = mouseX - this.items.origin();
        this.view.mouseY = mouseY;
        this.view.hover = this.editor == null ? hitAt(mouseX, mouseY) : null;
        this.view.held = this.player.getInventory().selected;
        this.view.searchFocused = this.search != null && this.search.isFocused();
        try {
            graphics.pose().pushPose();
            try {
                graphics.pose().translate(this.items.origin(), 0, 0);
                this.layout.draw(graphics, this.view);
            } finally {
                graphics.pose().popPose();
            }
            // Layouts that draw their own seats skip this pass.
            if (!this.layout.ownSeats()) seats(graphics, mouseX, mouseY);
        } catch (RuntimeException e) {
            bail("drawing the " + this.style + " creative menu", e);
        }
    }

    /** Draw the style's seat under every filled catalogue cell and every placed hotbar slot:
     * round wells for round styles, the square well otherwise. */
    private void seats(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean round = this.layout.roundWells();
        for (int slot = 0; slot < this.layout.cells; slot++) {
            Slot real = this.menu.slots.get(slot);
            if (!real.hasItem()) continue;
            // The hover box spans 18 pixels, one outside each edge of the 16-pixel slot.
            boolean hover = mouseX >= real.x - 1 && mouseX < real.x + 17 && mouseY >= real.y - 1 && mouseY < real.y + 17;
            if (round) {
                int sides = this.layout.seatSides();
                InvUiArt.roundWellGeom(graphics, real.x + 8, real.y + 8,
                        sides == 6 ? 10.5f : 9.5f, sides, false, hover);
            } else {
                InvUiArt.well(graphics, real.x, real.y, hover, false);
            }
        }
        for (int column = 0; column < 9; column++) {
            Slot real = this.menu.hotbar(column);
            // Parked hotbar slots get no seat.
            if (real.x <= CreativeLayout.PARKED) continue;
            boolean hover = mouseX >= real.x - 1 && mouseX < real.x + 17 && mouseY >= real.y - 1 && mouseY < real.y + 17;
            // The held hotbar column draws its seat as selected.
            InvUiArt.well(graphics, real.x, real.y, hover, column == this.view.held);
        }
        // Flushes the geometry batched by the well calls.
        Draw.endGeom(graphics);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // No titles, no labels: only the item sidebar's background.
        this.items.background(graphics);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // While requests are open the menu sees no pointer.
        int menuMouseX = this.requests.open() ? -10000 : mouseX;
        int menuMouseY = this.requests.open() ? -10000 : mouseY;
        // The base render, which draws slots, items and labels, runs inside SmoothText.run.
        SmoothText.run(graphics, () -> super.render(graphics, menuMouseX, menuMouseY, partialTick));
        // The creative hint is offered only for RefinedCreative layouts outside the editor;
        // otherwise the hint is cleared.
        this.effects.hint(this.layout instanceof RefinedCreative && this.editor == null
                ? Component.translatable("tensura_gui.inv.hint.creative") : null);
        if (this.ready && !this.items.layout().drawer()) {
            // The effect list sits against the sidebar's right edge, leaving room for the request
            // queue and the sidebar controls; drawer layouts do not draw it.
            this.effects.render(graphics, this, this.items.right(), this.height,
                    this.editor == null ? menuMouseX : -10000, this.editor == null ? menuMouseY : -10000,
                    InventoryRequests.reservedWidth() + this.items.controlsWidth(), this.items.origin());
        }
        // Request queue rides the panel's right edge, left of the sidebar controls.
        if (this.ready && this.editor == null && !this.items.layout().drawer()) {
            this.requests.render(graphics, this.items.right() - this.items.controlsWidth(), this.height, mouseX, mouseY);
        }
        // The sidebar draws last among the panels and accepts interaction only when not blocked.
        this.items.render(graphics, mouseX, mouseY, !itemSidebarBlocked());
        // While requests are open, nothing else draws above them: no editor overlay and no
        // tooltips.
        if (this.requests.open()) return;

        if (this.editor != null) {
            this.editor.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        // The inspector shows the last catalogue item under the cursor.
        if (this.hoveredSlot != null && this.menu.isCell(this.hoveredSlot)) {
            // inspect keeps the last item shown even after the cursor leaves, so TAKE_ONE and
            // TAKE_STACK act on it.
            if (this.hoveredSlot.hasItem()) this.view.inspect = this.hoveredSlot.getItem();
        }
        Hit hit = this.view.hover;
        // Layout labels show only off slots and with an empty cursor, so they never cover item
        // tooltips.
        if (hit != null && this.hoveredSlot == null && this.menu.getCarried().isEmpty()) {
            Component label = label(hit);
            if (label != null) graphics.renderTooltip(this.font, label, mouseX, mouseY);
        }
        renderTooltip(graphics, mouseX, mouseY);
        if (!this.items.layout().drawer() && this.hoveredSlot == null
                && this.menu.getCarried().isEmpty()) {
            this.effects.tooltip(graphics, mouseX, mouseY);
        }
    }

    private @Nullable Component label(Hit hit) {
        return switch (hit.kind()) {
            case CATEGORY -> {
                // Category hits count from the top of the sidebar window, so catFirst is added;
                // hits past the list give no label.
                int tab = this.view.catFirst + hit.index();
                yield tab < this.view.categories.size() ? this.view.categories.get(tab).name() : null;
            }
            case INVENTORY -> Component.translatable("tensura_gui.inv.inventory");
            case SEARCH, CAT_PREV, CAT_NEXT -> null;
            default -> null;
        };
    }

    @Override
    public int getSlotColor(int index) {
        return 0x30E5BE5E;
    }

    private @Nullable Hit hitAt(double mouseX, double mouseY) {
        // Points over the sidebar never hit the layout; the rest are moved into content space.
        if (this.items.consumes(mouseX, mouseY)) return null;
        return this.layout.hitAt(mouseX - this.items.origin(), mouseY);
    }

    private void focusSearch(boolean focused) {
        if (this.search == null) return;
        this.search.setFocused(focused);
        // The screen's focus follows the box, so key and char events reach it only while it is
        // focused.
        this.setFocused(focused ? this.search : null);
    }

    /* === clicks === */

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In edit mode every click belongs to the editor.
        if (this.editor != null) return this.editor.mouseClicked(mouseX, mouseY, button);
        if (!this.ready) return super.mouseClicked(mouseX, mouseY, button);
        // With no request dialog open, the sidebar takes the click first, told whether the cursor
        // is empty; a click it takes unfocuses search.
        if (!this.requests.open() && this.items.mouseClicked(mouseX, mouseY, button, this.menu.getCarried().isEmpty())) {
            focusSearch(false);
            return true;
        }
        if (!this.items.layout().drawer() && this.requests.click(mouseX, mouseY, button)) return true;
        if (!this.items.layout().drawer() && this.effects.click(mouseX, mouseY, button)) return true;
        Slot hovered = this.getSlotUnderMouse();
        // A slot under the pointer takes precedence, so layout hits are looked for only off slots.
        Hit hit = hovered == null ? hitAt(mouseX, mouseY) : null;
        // Clicking anywhere except the search field unfocuses it.
        if (hit == null || hit.kind() != Hit.Kind.SEARCH) focusSearch(false);
        // Right clicks, and any clicks off a hit, go through the base handler, which reaches
        // slotClicked.
        if (hit == null || button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // Each left-click hit plays the click sound, even a kind that then does nothing.
        click();
        switch (hit.kind()) {
            case CATEGORY -> openTab(this.view.catFirst + hit.index());
            case INVENTORY -> this.minecraft.setScreen(new SurvivalUiScreen(this.player, this.style, true));
            case CAT_PREV -> pageCategories(-Math.max(1, this.layout.catStep));
            case CAT_NEXT -> pageCategories(Math.max(1, this.layout.catStep));
            case SEARCH -> focusSearch(true);
            case TAKE_ONE -> take(false);
            case TAKE_STACK -> take(true);
            case PAGE_PREV -> page(-1);
            case PAGE_NEXT -> page(1);
            default -> { }
        }
        return true;
    }

    /** The catalogue pager: arrows scroll the active pane by a screenful less one row. */
    private void page(int direction) {
        // The active pane is clamped to 0..7 before indexing the pane arrays.
        int pane = Math.max(0, Math.min(7, this.view.active));
        int cells = this.layout.paneCells[pane];
        int step = Math.max(1, this.layout.paneStep[pane]);
        // A page moves a screenful less one row: 45 cells with step 9 move 36, while a single row
        // of 9 still moves 9. refill clamps the result.
        this.view.paneFirst[pane] += direction * Math.max(step, (cells / step - 1) * step);
        refill();
        // Jumping strips relayout so the strip follows the new scroll position.
        if (this.layout.stripJump) relayout();
    }

    private void click() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    private void take(boolean wholeStack) {
        ItemStack inspected = this.view.inspect;
        if (inspected == null || inspected.isEmpty()) return;
        ItemStack carried = this.menu.getCarried();
        // A whole stack, an empty cursor or a different item replaces the cursor with a copy of
        // the inspected item; the same item grows by one up to its max stack size.
        if (wholeStack || carried.isEmpty() || !ItemStack.isSameItemSameComponents(carried, inspected)) {
            this.menu.setCarried(inspected.copyWithCount(wholeStack ? inspected.getMaxStackSize() : 1));
        } else if (carried.getCount() < carried.getMaxStackSize()) {
            carried.grow(1);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.editor != null) return true; // nothing scrolls while laying out
        // Over the sidebar the wheel is left to the sidebar, unless requests are open.
        if (this.items.consumes(mouseX, mouseY) && !this.requests.open()) return false;
        if (!this.ready || scrollY == 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (this.requests.scroll(mouseX, mouseY, scrollY)) return true;
        if (!this.items.layout().drawer() && this.effects.scroll(mouseX, mouseY, scrollY)) return true;
        // Wheel up (positive scrollY) scrolls backwards.
        int direction = scrollY > 0 ? -1 : 1;
        // Over the category sidebar the wheel pages the categories.
        if (this.layout.overCategories(mouseX - this.items.origin(), mouseY)) {
            pageCategories(direction * Math.max(1, this.layout.catStep));
            return true;
        }
        int pane = this.view.active;
        Slot hovered = this.getSlotUnderMouse();
        // The pane under the pointer, found from its slot range, scrolls instead of the active
        // pane.
        if (hovered != null && this.menu.isCell(hovered)) {
            int slot = hovered.getContainerSlot();
            for (int p = 0; p < CreativeLayout.MAX_PANES; p++) {
                if (slot >= this.layout.paneStart[p] && slot < this.layout.paneStart[p] + this.layout.paneCells[p]) pane = p;
            }
        }
        // Jumping strips scroll across tabs: past a tab's end the wheel opens the next tab, and
        // scrolling up from a tab's start opens the previous tab at its end.
        if (this.layout.stripJump && pane == 0 && this.view.searchPane < 0) {
            // At the end once the window reaches the last item: 27 cells from 27 on a 50-item tab.
            boolean atEnd = this.view.paneFirst[0] + this.layout.paneCells[0] >= this.paneItems.get(0).size();
            if (direction > 0 && atEnd && this.view.catFirst + 1 < this.tabs.size()) {
                this.view.catFirst++;
                lastTab = this.view.catFirst;
                relayout();
                return true;
            }
            if (direction < 0 && this.view.paneFirst[0] <= 0 && this.view.catFirst > 0) {
                // Moving back a tab first relayouts so syncStrip loads that tab with its scroll at
                // 0.
                this.view.catFirst--;
                lastTab = this.view.catFirst;
                relayout();
                this.view.paneFirst[0] = 536870911; // clamp to this tab's last window
                refill();
                relayout(); // re-sync the strip to the clamped window
                return true;
            }
        }
        // One step per notch: with step 9 the pane moves one row.
        this.view.paneFirst[pane] += direction * Math.max(1, this.layout.paneStep[pane]);
        refill();
        if (this.layout.stripJump) relayout();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // An open request dialog gets the first chance at every key outside the editor.
        if (this.editor == null && this.requests.key(keyCode)) return true;
        if (this.editor != null) {
            // In edit mode only Escape (key code 256) and the inventory key do anything, and both
            // close the editor.
            if (keyCode == 256 || (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode))) {
                this.onClose();
            }
            return true;
        }
        // A focused search box swallows every key, so typing the inventory key does not close the
        // screen; Escape only unfocuses it.
        if (this.search != null && this.search.isFocused()) {
            if (keyCode == 256) {
                focusSearch(false);
                return true;
            }
            this.search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        if (keyCode == 70 && hasControlDown()) { // ctrl+F -> search
            focusSearch(true);
            return true;
        }
        if (keyCode == 76 && hasControlDown() && this.menu.getCarried().isEmpty()) { // ctrl+L -> layout editor
            // Ctrl+L with an empty cursor opens a new instance as the editor with this screen as
            // its parent; the editor's onClose returns here, which runs init again.
            this.minecraft.setScreen(new CreativeUiScreen(this.player, this.style, this));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Typed characters are dropped while requests are open.
        if (this.requests.open()) return true;
        if (this.search != null && this.search.isFocused()) {
            return this.search.charTyped(c, modifiers);
        }
        return super.charTyped(c, modifiers);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // A click counts as outside only off the sidebar, the effect list, every layout hit and
        // every solid layout area. The base screen reports outside clicks to slotClicked as slot
        // id -999.
        return !this.items.consumes(mouseX, mouseY) && !this.effects.contains(mouseX, mouseY)
                && hitAt(mouseX, mouseY) == null && !this.layout.solidAt(mouseX - this.items.origin(), mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags over the sidebar are swallowed so they cannot reach slots.
        if (this.items.consumes(mouseX, mouseY)) return true;
        if (this.requests.open()) return true;
        if (this.editor != null) return this.editor.mouseDragged(mouseX, mouseY, button);
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.requests.open()) return true;
        return this.editor != null ? this.editor.mouseReleased(button) : super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        // No slot shows as hovered in edit mode or under the sidebar.
        return this.editor == null && !this.items.consumes(mouseX, mouseY) && super.isHovering(x, y, width, height, mouseX, mouseY);
    }

    @Override
    public ItemSidebar itemSidebar() {
        return this.items;
    }

    @Override
    public boolean itemSidebarBlocked() {
        return this.editor != null || this.requests.open();
    }

    @Override
    public void onClose() {
        // Closing the editor saves the layout and returns to the parent screen rather than leaving
        // the menu.
        if (this.editor != null && this.editParent != null && this.minecraft != null) {
            this.editor.save();
            this.minecraft.setScreen(this.editParent);
            return;
        }
        super.onClose();
    }


    @Override
    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
        if (this.minecraft == null || this.minecraft.player == null || this.minecraft.gameMode == null) return;
        Minecraft mc = this.minecraft;
        boolean quickMove = type == ClickType.QUICK_MOVE;
        // A PICKUP outside the frame (slot id -999) is treated as THROW.
        ClickType clickType = slotId == -999 && type == ClickType.PICKUP ? ClickType.THROW : type;
        if (slot == null && clickType != ClickType.QUICK_CRAFT) {
            // Clicking empty space: drop the carried stack in the world (vanilla creative behaviour).
            ItemStack carried = this.menu.getCarried();
            if (!carried.isEmpty()) {
                // A left click drops the whole carried stack and empties the cursor; a right click
                // splits one item off the carried stack and drops it.
                if (mouseButton == 0) {
                    drop(carried);
                    this.menu.setCarried(ItemStack.EMPTY);
                } else if (mouseButton == 1) {
                    drop(carried.split(1));
                }
            }
            return;
        }
        if (slot == null || slot.mayPickup(mc.player)) {
            // Catalogue cells are handled here and never passed to menu.clicked, so taking from
            // them leaves the catalogue unchanged.
            if (slot != null && clickType != ClickType.QUICK_CRAFT && this.menu.isCell(slot)) {
                ItemStack carried = this.menu.getCarried();
                ItemStack clicked = slot.getItem();
                if (clickType == ClickType.SWAP) {
                    // A number key puts a full stack of the item in that hotbar slot.
                    if (!clicked.isEmpty() && mouseButton >= 0 && mouseButton < 9) {
                        // The hotbar change is written to the player's inventory and broadcast
                        // through inventoryMenu.
                        mc.player.getInventory().setItem(mouseButton, clicked.copyWithCount(clicked.getMaxStackSize()));
                        mc.player.inventoryMenu.broadcastChanges();
                    }
                } else if (clickType == ClickType.CLONE) {
                    // Clone the stack at the maxsize to user's mouse.
                    if (carried.isEmpty() && !clicked.isEmpty()) {
                        this.menu.setCarried(clicked.copyWithCount(clicked.getMaxStackSize()));
                    }
                } else if (clickType == ClickType.THROW) {
                    // Throw one item, or a full stack when the button is not 0.
                    if (!clicked.isEmpty()) {
                        drop(clicked.copyWithCount(mouseButton == 0 ? 1 : clicked.getMaxStackSize()));
                    }
                } else if (!carried.isEmpty() && !clicked.isEmpty() && ItemStack.isSameItemSameComponents(carried, clicked)) {
                    if (mouseButton == 0) {
                        if (quickMove) carried.setCount(carried.getMaxStackSize());
                        else if (carried.getCount() < carried.getMaxStackSize()) carried.grow(1);
                    } else {
                        carried.shrink(1);
                    }
                } else if (!clicked.isEmpty() && carried.isEmpty()) {
                    // An empty cursor picks up a copy: the cell's count, or a full stack on shift.
                    this.menu.setCarried(clicked.copyWithCount(quickMove ? clicked.getMaxStackSize() : clicked.getCount()));
                } else if (mouseButton == 0) {
                    // A left click with a different item, or on an empty cell, clears the cursor
                    // and discards what it held.
                    this.menu.setCarried(ItemStack.EMPTY);
                } else if (!carried.isEmpty()) {
                    carried.shrink(1);
                }
                return;
            }

            int capacity = this.menu.capacity();
            // Copied before the click changes the slot, so a throw can still drop what the slot
            // held.
            ItemStack clicked = slot == null ? ItemStack.EMPTY : slot.getItem().copy();
            // Hotbar clicks run through the menu like normal container clicks; the results are
            // then sent on as creative item changes.
            this.menu.clicked(slot == null ? slotId : slot.index, mouseButton, clickType, mc.player);
            // A quick-craft header of 2 ends a drag, which may have touched any hotbar slot, so
            // all nine are sent. Inventory-menu ids 36-44 are the hotbar.
            if (AbstractContainerMenu.getQuickcraftHeader(mouseButton) == 2) {
                for (int column = 0; column < 9; column++) {
                    mc.gameMode.handleCreativeModeItemAdd(this.menu.hotbar(column).getItem(), 36 + column);
                }
            } else if (slot != null && slot.index >= capacity) {
                mc.gameMode.handleCreativeModeItemAdd(slot.getItem(), 36 + slot.index - capacity);
                // A number-key swap also changed the target hotbar slot, so that slot is sent as
                // well.
                if (clickType == ClickType.SWAP && mouseButton >= 0 && mouseButton < 9) {
                    mc.gameMode.handleCreativeModeItemAdd(this.menu.hotbar(mouseButton).getItem(), 36 + mouseButton);
                } else if (clickType == ClickType.THROW && !clicked.isEmpty()) {
                    drop(clicked.copyWithCount(mouseButton == 0 ? 1 : clicked.getMaxStackSize()));
                }
                mc.player.inventoryMenu.broadcastChanges();
            }
        }
    }

    private void drop(ItemStack stack) {
        if (!stack.isEmpty() && this.minecraft != null && this.minecraft.player != null && this.minecraft.gameMode != null) {
            // Drops the stack client-side and reports it through handleCreativeModeItemDrop.
            this.minecraft.player.drop(stack, true);
            this.minecraft.gameMode.handleCreativeModeItemDrop(stack);
        }
    }

}
