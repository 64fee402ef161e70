/*
 * Shows the player inventory in a styled layout by moving the vanilla menu slots to layout
 * positions, or parking them off-screen, while keeping their container behaviour. Pages
 * (character, accessories, recipes, map, settings) get content objects that are built on first
 * visit and cached per page. Input passes in a fixed order through the layout editor, item
 * sidebar, requests panel, effects panel, page content, layout tabs and actions, and finally the
 * container. The current page and each page's JSON bookmark are saved through MenuMemory on close
 * or style change and read back by the constructor. The accessories page needs a Curios menu:
 * selecting it asks Curios to open, and a static hand-off swaps Curios' own screen for a new
 * instance built on that menu.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.compat.chunks.InventoryClaimsMap;
import com.chad.tensuragui.client.compat.curios.CuriosCompat;
import com.chad.tensuragui.client.compat.curios.InventoryAccessories;
import com.chad.tensuragui.client.compat.ftbchunks.InventoryMap;
import com.chad.tensuragui.client.compat.jei.InventoryRecipes;
import com.chad.tensuragui.client.compat.jei.JeiRecipes;
import com.chad.tensuragui.client.container.ThemePack;
import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.SlotPositions;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.ScreenTransitions;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.ItemSidebar;
import com.chad.tensuragui.compat.Mods;
import com.google.gson.JsonObject;

import io.github.manasmods.tensura.client.TensuraKeybinds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The player inventory drawn in the TensuraGUI styles.
 *
 * <p>The real menu slots keep their vanilla meaning; they are only moved into
 * the chosen layout, or parked off-screen on pages that do not show them.
 * Tab and action clicks are only handled with an empty cursor and no slot
 * under the mouse, so they never reach the container code.</p>
 */
public class SurvivalUiScreen extends EffectRenderingInventoryScreen<AbstractContainerMenu>
        implements ItemSidebar.Host {

    /**
     * Persisted under the "inventory" key: the last page plus each page's state, keyed by the page
     * enum's name.
     */
    private record Bookmark(InventoryPage page, Map<String, JsonObject> pages) {}

    private final Player player;
    private final InvUiStyle style;
    private final SurvivalLayout layout;
    /**
     * Passed on to tabs, actions and every replacement screen; when false, containerTick may
     * switch to the vanilla creative inventory.
     */
    private final boolean fromCreative;
    /**
     * Records original slot positions as it moves them; removed() calls restore() to put the slots
     * back before the menu is used elsewhere.
     */
    private final SlotPositions positions = new SlotPositions();
    private final SurvivalLayout.View view = new SurvivalLayout.View();
    private final InventoryEffects effects = new InventoryEffects();
    private final InventoryRequests requests = new InventoryRequests();
    /**
     * Filled from the bookmark in the constructor, updated by remember(), and applied to a page's
     * content when that content is first created.
     */
    private final Map<String, JsonObject> savedPages = new HashMap<>();
    private final ItemSidebar items = new ItemSidebar(this::reflowItems);
    /**
     * Non-null only when an edit parent is given; in that mode most input goes to the editor and
     * nothing is remembered.
     */
    @Nullable private final LayoutEditor editor;
    @Nullable private final Screen editParent;
    private int age;
    /**
     * Raw pointer captured in render() before any masking, so the player model follows the real
     * mouse even while hover is suppressed.
     */
    private int pointerX;
    private int pointerY;
    private InventoryPage page = InventoryPage.CHARACTER;
    /**
     * Current page's content; stays null on the character page and on pages whose mod or menu is
     * unavailable.
     */
    private InventoryContent content;
    private final EnumMap<InventoryPage, InventoryContent> pages = new EnumMap<>(InventoryPage.class);
    /**
     * The screen waiting for Curios to deliver its menu; cleared once acceptNativeScreen takes it
     * or the screen is removed.
     */
    private static SurvivalUiScreen awaitingAccessories;
    private static long awaitingUntil;

    public SurvivalUiScreen(Player player, InvUiStyle style, boolean fromCreative) {
        this(player, style, fromCreative, null);
    }

    /**
     * Edit-mode entry point when editParent is non-null; always starts on the player's own
     * inventory menu with no requested page.
     */
    public SurvivalUiScreen(Player player, InvUiStyle style, boolean fromCreative,
            @Nullable Screen editParent) {
        this(player, style, fromCreative, editParent, player.inventoryMenu, null);
    }

    /**
     * The menu may be a Curios menu handed over by acceptNativeScreen; a requested page overrides
     * the bookmark.
     */
    private SurvivalUiScreen(Player player, InvUiStyle style, boolean fromCreative,
            @Nullable Screen editParent, AbstractContainerMenu menu, @Nullable InventoryPage requested) {
        super(menu, player.getInventory(), Component.translatable("tensura_gui.menu.title"));
        Bookmark bookmark = MenuMemory.read("inventory", Bookmark.class);
        // Page choice: the requested page, else the bookmarked page unless editing, else
        // CHARACTER; an edit session therefore always opens on CHARACTER.
        page = requested != null ? requested
                : editParent == null && bookmark != null && bookmark.page != null ? bookmark.page
                : InventoryPage.CHARACTER;
        // Page bookmarks are loaded even in edit mode, but remember() never writes them back
        // there.
        if (bookmark != null && bookmark.pages != null) savedPages.putAll(bookmark.pages);
        this.player = player;
        this.style = style;
        this.fromCreative = fromCreative;
        this.layout = InvUi.survival(style);
        layout.parts.bind(style, false);
        view.player = player;
        this.editParent = editParent;
        // The editor calls placeSlots after edits so slots follow moved parts, can switch to the
        // creative editor with the same parent, and finishes through onClose.
        this.editor = editParent == null ? null : new LayoutEditor(layout.parts, this::placeSlots,
                () -> minecraft.setScreen(new CreativeUiScreen(player, style, editParent)),
                this::onClose);
        RefinedKit.opened();
    }

    @Override
    protected void init() {
        // Making the image cover the whole screen lets super.init centre it at leftPos = topPos =
        // 0, so slot coordinates are plain screen coordinates.
        imageWidth = width;
        imageHeight = height;
        super.init();
        // Too small a window swaps to the fallback; the swap is deferred and only happens if this
        // screen is still showing, so a screen opened meanwhile is not replaced.
        if (!style.usable(width, InventoryEffects.contentHeight(height))) {
            minecraft.execute(() -> { if (minecraft.screen == this) minecraft.setScreen(fallback()); });
            return;
        }
        try {
            // Tabs and actions are rebuilt on every init, so a resize picks up the current player
            // state.
            layout.tabs = InvUi.tabs(player, style, fromCreative);
            layout.actions = InvUi.actions(player, style, fromCreative);
            layout.measure = TextStyles::width;
            effects.tick(player);
            configureItems();
            // Arrange must run before setContent and placeSlots, which read the layout's content
            // rectangle and slot positions.
            layout.arrange(items.contentWidth(), InventoryEffects.contentHeight(height));
            setContent();
            // A bookmarked ACCESSORIES page on the player's own menu has no content yet, so after
            // init it re-requests the Curios menu.
            if (editor == null && page == InventoryPage.ACCESSORIES
                    && content == null && Mods.curios()) {
                minecraft.execute(() -> { if (minecraft.screen == this)
                        selectPage(InventoryPage.ACCESSORIES); });
            }
            placeSlots();
            if (editor != null) editor.init(width, InventoryEffects.contentHeight(height));
        } catch (RuntimeException exception) {
            // On failure the deferred fallback takes over; refreshData still runs so the data view
            // is set either way.
            bail("arranging the " + style + " inventory", exception);
        }
        refreshData();
    }

    /**
     * Sidebar width is at least style.minWidth, and 760 on windows 800 wide or more, else 320; a
     * 1000-wide window gives max(minWidth, 760).
     */
    private void configureItems() {
        items.configure(width, height, Math.max(style.minWidth, width >= 800 ? 760 : 320), false);
        // Wide windows place the item sidebar beside the workspace instead of over it.
        ((InventoryWorkspaceLayout) layout).sidebar = items.contentWidth() < width && width >= 800;
    }

    /**
     * Called by the item sidebar whenever its size changes; re-runs the same sizing, arrangement
     * and slot placement as init.
     */
    private void reflowItems() {
        configureItems();
        layout.arrange(items.contentWidth(), InventoryEffects.contentHeight(height));
        placeSlots();
    }
    @Override public ItemSidebar itemSidebar() { return items; }

    @Override
    public boolean itemSidebarBlocked() { return editor != null || requests.open(); }

    /**
     * Accessories placement is left entirely to the Curios content. Otherwise only menu indices 0
     * up to SurvivalLayout.SLOTS get layout positions, shifted right by the sidebar origin, and
     * all other slots are parked.
     */
    private void placeSlots() {
        if (page == InventoryPage.ACCESSORIES && Mods.curios() && content instanceof InventoryAccessories accessories) {
            accessories.place(contentBounds());
            return;
        }
        // Only the character page shows the player slots; everything else is parked off-screen.
        for (Slot slot : menu.slots) {
            if (page != InventoryPage.CHARACTER) {
                positions.move(slot, SurvivalLayout.PARKED, SurvivalLayout.PARKED);
                continue;
            }
            int i = slot.index;
            if (i < 0 || i >= SurvivalLayout.SLOTS) positions.move(slot, SurvivalLayout.PARKED, SurvivalLayout.PARKED);
            else positions.move(slot, items.origin() + layout.slotX(i), layout.slotY(i));
        }
    }
    public InventoryPage selectedPage() { return page; }
    public InventoryContent pageContent() { return content; }
    public InvUiStyle inventoryStyle() { return style; }
    /**
     * The workspace content rectangle moved by the sidebar origin and the MAIN part's offset; page
     * content draws and takes clicks inside it.
     */
    public Rect contentBounds() {
        var workspace = (InventoryWorkspaceLayout) layout;
        return workspace.content.offset(items.origin() + layout.parts.ox(LayoutParts.Part.MAIN),
                layout.parts.oy(LayoutParts.Part.MAIN));
    }
    /**
     * Screen-space rectangles of the layout's TAB hits, shifted by the sidebar origin exactly like
     * the drawn tabs.
     */
    public List<Rect> pageTabBounds() {
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < layout.hits.size(); i++) {
            Hit hit = layout.screenHit(i);
            if (hit.kind() == Hit.Kind.TAB) bounds.add(new Rect(
                    items.origin() + hit.x(), hit.y(), hit.w(), hit.h()));
        }
        return bounds;
    }
    /**
     * Content is reused from the cache when present. On first visit it is built only if its
     * prerequisite holds: accessories need a non-player (Curios) menu, recipes need JEI, and the
     * map prefers tensura_chunks over FTB Chunks.
     */
    private void setContent() {
        view.page = page;
        content = pages.get(page);
        if (content != null) return;
        switch (page) {
            case CHARACTER -> {}
            case ACCESSORIES -> { if (menu != player.inventoryMenu && Mods.curios()) content = new InventoryAccessories(menu, positions); }
            case RECIPES -> { if (Mods.jei() && JeiRecipes.available()) content = new InventoryRecipes(); }
            case MAP -> { if (Mods.isLoaded("tensura_chunks")) content = new InventoryClaimsMap();
                else if (Mods.ftbChunks()) content = new InventoryMap(); }
            case SETTINGS -> content = new InventorySettings(this::changeStyle, this::editLayout);
        }
        if (content != null) {
            pages.put(page, content);
            JsonObject bookmark = savedPages.get(page.name());
            // A bookmark that fails to restore is dropped silently, leaving the content in its
            // fresh state.
            if (bookmark != null) try { content.restore(bookmark); }
            catch (RuntimeException ignored) {}
        }
    }

    /**
     * Remembering first means the replacement screen reads up-to-date page bookmarks. CLASSIC
     * closes the container and opens the vanilla inventory; any other style reopens on the same
     * menu and page.
     */
    private void changeStyle(InvUiStyle requested) {
        remember();
        if (requested == InvUiStyle.CLASSIC) { player.closeContainer(); minecraft.setScreen(new InventoryScreen(player));
            ThemePack.refreshClassic(); return; }
        minecraft.setScreen(new SurvivalUiScreen(player, requested, fromCreative, null, menu, page));
    }

    /**
     * Opens an edit-mode copy with this screen as parent; refused while editing or holding a
     * stack.
     */
    public void editLayout() {
        if (editor == null && menu.getCarried().isEmpty())
            minecraft.setScreen(new SurvivalUiScreen(player, style, fromCreative, this));
    }

    /**
     * Ignored while editing or carrying, and a no-op if the page is already shown with content.
     */
    public void selectPage(InventoryPage requested) {
        if (editor != null || !menu.getCarried().isEmpty()) return;
        if (page == requested && content != null) return;
        // Leaving accessories while on a Curios menu needs the player's own menu, so the container
        // is closed and a new screen opens on the requested page with the cursor kept.
        if (menu != player.inventoryMenu && requested != InventoryPage.ACCESSORIES) {
            ScreenTransitions.keepCursor(() -> {
                minecraft.player.closeContainer();
                minecraft.setScreen(new SurvivalUiScreen(player, style, fromCreative, null,
                        player.inventoryMenu, requested));
            });
            return;
        }
        page = requested;
        setContent();
        placeSlots();
        // With Curios present but no menu yet, this screen registers as the waiting owner and asks
        // Curios to open; the page shows a loading message until acceptNativeScreen swaps screens.
        if (requested == InventoryPage.ACCESSORIES && content == null && Mods.curios()) {
            awaitingAccessories = this;
            awaitingUntil = System.currentTimeMillis() + 5000;
            CuriosCompat.open(player);
        }
    }

    /** Replaces Curios' own screen with this one once its menu has arrived. */
    public static Screen acceptNativeScreen(Screen incoming) {
        // Returns null, letting the incoming screen open unchanged, unless the waiting owner is
        // still the current screen and a menu can be taken from the incoming screen. Clearing the
        // owner makes the hand-off happen once, and the new screen keeps the owner's page.
        SurvivalUiScreen owner = awaitingAccessories;
        if (owner == null || Minecraft.getInstance().screen != owner || !Mods.curios()) return null;
        AbstractContainerMenu native_ = InventoryAccessories.menu(incoming);
        if (native_ == null) return null;
        awaitingAccessories = null;
        return new SurvivalUiScreen(owner.player, owner.style, owner.fromCreative,
                null, native_, owner.page);
    }

    /**
     * Fallback order: the edit parent, else this screen in CODEX style, else the unified menu; a
     * failing CODEX layout therefore ends at UnifiedMenuScreen rather than reopening CODEX.
     */
    private Screen fallback() {
        return editParent != null ? editParent
                : style != InvUiStyle.CODEX ? new SurvivalUiScreen(player, InvUiStyle.CODEX, fromCreative)
                : new UnifiedMenuScreen(player, MenuTab.INVENTORY);
    }

    private void refreshData() {
        // LinkageError is caught too, so missing classes behind CodexData leave the view with no
        // data instead of crashing.
        try { view.data = CodexData.of(player); } catch (RuntimeException | LinkageError e) { view.data = null; }
    }

    private void bail(String phase, Throwable t) {
        InvUi.fail(phase, t);
        // minecraft is still null if a failure happens before init, so only the log entry is made.
        if (minecraft == null) return;
        minecraft.execute(() -> { if (minecraft.screen == this) minecraft.setScreen(fallback()); });
    }

    @Override
    protected void containerTick() {
        // Outside the editor, a screen not opened from creative gives way to the vanilla creative
        // inventory once the game mode has infinite items.
        if (editor == null && !fromCreative && minecraft != null && minecraft.gameMode != null
                && minecraft.player != null && minecraft.gameMode.hasInfiniteItems()) {
            minecraft.setScreen(new CreativeModeInventoryScreen(minecraft.player,
                    minecraft.player.connection.enabledFeatures(),
                    minecraft.options.operatorItemsTab().get()));
            return;
        }
        if (content != null) content.tick();
        effects.tick(player);
        // age counts ticks, so data refreshes at ticks 10, 20, 30 and so on.
        if (++age % 10 == 0) refreshData();
    }

    @Override
    public void removed() {
        // Bookmarks are saved, the static hand-off released if it points here, and slots returned
        // to their original positions before the superclass cleans up.
        remember();
        if (awaitingAccessories == this) awaitingAccessories = null;
        positions.restore();
        super.removed();
    }

    private void remember() {
        // Edit sessions never overwrite the bookmark. A page whose bookmark() throws keeps its
        // previous saved entry.
        if (editor != null) return;
        for (var entry : pages.entrySet()) try {
            savedPages.put(entry.getKey().name(), entry.getValue().bookmark()); }
        catch (RuntimeException ignored) {}
        MenuMemory.save("inventory", new Bookmark(page, savedPages));
    }
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Reference mode dims the world behind the screen more strongly.
        boolean reference = layout instanceof InventoryWorkspaceLayout wl && wl.reference;
        // Reference mode uses the stronger dim (0.64 and 0.80 instead of 0.42 and 0.66).
        InvUiArt.veil(g, width, height, style, reference ? 0.64F : 0.42F, reference ? 0.80F : 0.66F);
        if (editor != null) editor.renderGrid(g);
        renderBg(g, partialTicks, mouseX, mouseY);
    }
    @Override protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
        // Taken before the editor masks the mouse, so the model keeps following the real pointer.
        int actorX = pointerX;
        int actorY = pointerY;
        // Moving the mouse far off-screen in the editor removes every hover effect.
        if (editor != null) { mouseX = -10000; mouseY = -10000; }
        // Layout hit tests and drawing work in sidebar-relative x, so the sidebar origin is
        // subtracted here and added back by the pose translation below.
        view.mouseX = mouseX - items.origin();
        view.mouseY = mouseY;
        // Tab and action hover only shows with an empty cursor and outside the editor.
        view.hover = editor == null && menu.getCarried().isEmpty() ? hitAt(mouseX, mouseY) : null;
        view.held = player.getInventory().selected;
        try {
            g.pose().pushPose();
            try {
                // Shift the layout by the item sidebar's origin.
                g.pose().translate(items.origin(), 0, 0);
                layout.draw(g, view);
            } finally { g.pose().popPose(); }
            // Non-character pages draw their content, or a message: "loading" while Curios is
            // present but its menu has not arrived, "unavailable" otherwise.
            if (page != InventoryPage.CHARACTER) {
                if (content != null) content.render(g, contentBounds(), mouseX, mouseY, partialTicks);
                else InventoryWorkspaceSkin.message(g, contentBounds(),
                        page == InventoryPage.ACCESSORIES
                                ? (Mods.curios() ? "tensura_gui.inventory.loading_accessories"
                                        : "tensura_gui.inventory.accessories_unavailable")
                                : "tensura_gui.inventory.page_unavailable");
            }
            // Slot seats are drawn here only for layouts that do not draw their own.
            if (!layout.ownSeats()) seats(g, mouseX, mouseY);
            // The workspace layout decides per page whether the player model is shown.
            boolean showModel = !(layout instanceof InventoryWorkspaceLayout wl) || wl.showModel(page);
            if (showModel && layout.modelScale > 0
                    && minecraft != null && minecraft.player != null) {
                int mx1 = items.origin() + layout.modelDx();
                int my1 = layout.modelDy();
                // The model's box grows by a radius of at least 18 pixels; a model scale of 40
                // gives round(26.0) = 26.
                int radius = Math.max(18, Math.round(layout.modelScale * 0.65F));
                SceneFx.depthLayer(g, () -> InventoryScreen.renderEntityInInventoryFollowsMouse(g,
                        layout.modelX0 + mx1 - radius, layout.modelY0 + my1 - radius,
                        layout.modelX1 + mx1 + radius, layout.modelY1 + my1 + radius, layout.modelScale, 0.0625F, actorX, actorY, minecraft.player));
            }
        } catch (RuntimeException exception) { bail("drawing the " + style + " inventory", exception); }
    }

    /**
     * Draws a seat behind each visible slot; parked slots, at x at or below PARKED, are skipped.
     */
    private void seats(GuiGraphics g, int mouseX, int mouseY) {
        boolean round = layout.roundWells();
        for (Slot slot : menu.slots) {
            if (slot.x <= SurvivalLayout.PARKED) continue;
            boolean hover = slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
            // Curios is a separate container, so its selected column must
            // be read from that container rather than from the player menu.
            boolean selected = page == InventoryPage.ACCESSORIES
                    ? slot.container == player.getInventory()
                            && slot.getContainerSlot() == view.held
                    : slot.index == 36 + view.held;
            // Reference mode draws every character-page slot as a socket shaped by the layout and
            // skips the other styles.
            if (page == InventoryPage.CHARACTER && layout instanceof InventoryWorkspaceLayout wl
                    && wl.reference) {
                InventoryReferenceArt.socket(g, wl, slot.index, slot.x + 8, slot.y + 8,
                        hover, selected, slot.hasItem());
                continue;
            }
            if (round) {
                // Slots outside the main grid (9-35) always get the filled well.
                boolean filled = !(slot.index >= 9 && slot.index < 36);
                int seatSides = layout.seatSides();
                if (layout instanceof InventoryWorkspaceLayout)
                    InventoryChrome.orbitSocket(g, slot.x + 8, slot.y + 8,
                            (!selected && seatSides != 6) ? 9.5F : 10.5F, seatSides,
                            selected, hover, false);
                else InvUiArt.roundWellGeom(g, slot.x + 8, slot.y + 8,
                        (!selected && seatSides != 6) ? 9.5F : 10.5F, seatSides, filled || selected, hover);
            }
            else {
                InvUiArt.well(g, slot.x, slot.y, hover, selected);
                // Index 0 of the player inventory menu is the crafting result, which gets an extra
                // outline.
                if (page == InventoryPage.CHARACTER && slot.index == 0)
                    GuiShapes.outline(g, slot.x - 2, slot.y - 2,
                            slot.x + 18, slot.y + 18, 0xFF63D8FF);
            }
        }
        Draw.endGeom(g);
    }

    @Override
    protected boolean isHovering(int originX, int originY, int width, int height,
                                 double mouseX, double mouseY) {
        // No slot hovers in the editor or under the sidebar, which also keeps vanilla clicks and
        // tooltips off those slots.
        if (editor != null) return false;
        // The item sidebar owns its own pixels.
        if (items.consumes(mouseX, mouseY)) return false;
        // Reference mode uses the layout's own slot shapes for hit testing.
        if (page == InventoryPage.CHARACTER && width == 16 && height == 16
                && layout instanceof InventoryWorkspaceLayout wl && wl.reference) {
            // For a standard 16x16 slot test, the slot at that origin is found and tested against
            // its layout shape in sidebar-relative coordinates instead of the square.
            for (Slot slot : menu.slots) {
                if (slot.index < SurvivalLayout.SLOTS && slot.x == originX && slot.y == originY)
                    return wl.slotContains(slot.index,
                            mouseX - leftPos - items.origin(), mouseY - topPos);
            }
        }
        return super.isHovering(originX, originY, width, height, mouseX, mouseY);
    }

    @Override
    protected void renderSlotContents(GuiGraphics g, ItemStack stack, Slot slot, String count) {
        // Reference sockets may scale their item; every other slot keeps scale 1.
        float scale = page == InventoryPage.CHARACTER && layout instanceof InventoryWorkspaceLayout wl
                && wl.reference && slot.index < SurvivalLayout.SLOTS ? wl.itemScale(slot.index) : 1F;
        g.pose().pushPose();
        try {
            // Scale the item around the slot centre.
            float centerX = slot.x + 8F;
            float centerY = slot.y + 8F;
            // Translate, scale, translate back keeps the slot centre fixed; at scale 1.25 a
            // 16-pixel item grows 2 pixels on each side.
            g.pose().translate(centerX, centerY, 0F);
            g.pose().scale(scale, scale, 1F);
            g.pose().translate(-centerX, -centerY, 0F);
            super.renderSlotContents(g, stack, slot, count);
        } finally { g.pose().popPose(); }
    }

    @Override
    protected void renderSlotHighlight(GuiGraphics g, Slot slot, int mouseX, int mouseY,
                                       float partialTicks) {
        // Reference sockets show hover themselves, so the vanilla highlight square is skipped.
        if (page == InventoryPage.CHARACTER && layout instanceof InventoryWorkspaceLayout wl
                && wl.reference) return;
        super.renderSlotHighlight(g, slot, mouseX, mouseY, partialTicks);
    }
    @Override protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // No vanilla labels; the item sidebar draws its background here instead.
        items.background(g);
    }
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        pointerX = mouseX;
        pointerY = mouseY;
        // With the requests panel open, the pointer passed to the screen is moved off-screen so
        // nothing underneath hovers.
        int p = requests.open() ? -10000 : mouseX, q = requests.open() ? -10000 : mouseY;
        SmoothText.run(g, () -> super.render(g, p, q, delta));
        boolean reference = layout instanceof InventoryWorkspaceLayout wl && wl.reference;
        // The footer hint is keyed by page, with a separate key for the map when tensura_chunks
        // supplies it.
        String key = page == InventoryPage.MAP && Mods.isLoaded("tensura_chunks")
                ? "tensura_gui.inventory.footer.native_map"
                : "tensura_gui.inventory.footer." + page.key;
        effects.hint(reference && editor == null ? Component.translatable(key) : null);
        // When the sidebar is not a drawer, effects and requests sit beside its controls; effects
        // lose hover in the editor.
        if (!items.layout().drawer()) effects.render(g, this, items.right(),
                height, editor == null ? p : -10000, editor == null ? q : -10000,
                InventoryRequests.reservedWidth() + items.controlsWidth(), items.origin());
        if (editor == null && !items.layout().drawer())
            requests.render(g, items.right() - items.controlsWidth(), height, mouseX, mouseY);
        items.render(g, mouseX, mouseY, !itemSidebarBlocked());
        // An open requests panel suppresses every tooltip, and the editor draws last and
        // suppresses them too.
        if (requests.open()) return;
        if (editor != null) { editor.render(g, mouseX, mouseY, delta); return; }
        Hit hit = view.hover;
        // Tab and action tips only appear when no slot is hovered, so item tooltips take priority.
        if (hit != null && hoveredSlot == null) {
            Component tip = label(hit);
            if (tip != null) g.renderTooltip(font, tip, mouseX, mouseY);
        }
        renderTooltip(g, mouseX, mouseY);
        if (content != null && menu.getCarried().isEmpty())
            content.tooltip(g, contentBounds(), mouseX, mouseY);
        if (!items.layout().drawer() && hoveredSlot == null && menu.getCarried().isEmpty())
            effects.tooltip(g, mouseX, mouseY);
    }

    /**
     * Indices are checked against the current lists, so a hit left over from an older arrangement
     * yields no tip.
     */
    @Nullable private Component label(Hit hit) {
        if (hit.kind() == Hit.Kind.TAB && hit.index() < layout.tabs.size())
            return layout.tabs.get(hit.index()).tip();
        if (hit.kind() == Hit.Kind.ACTION && hit.index() < layout.actions.size())
            return layout.actions.get(hit.index()).tip();
        return null;
    }
    public int getSlotColor(int slot) { return 0x3063D8FF; }

    /**
     * Null over the sidebar; otherwise the layout is queried in sidebar-relative x.
     */
    @Nullable private Hit hitAt(double sx, double sy) {
        return items.consumes(sx, sy) ? null : layout.hitAt(sx - items.origin(), sy);
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The editor takes every click; the sidebar then goes first unless requests are open and
        // is told whether the cursor is empty.
        if (editor != null) return editor.mouseClicked(mouseX, mouseY, button);
        if (!requests.open() && items.mouseClicked(mouseX, mouseY, button,
                menu.getCarried().isEmpty())) return true;
        if (!items.layout().drawer() && requests.click(mouseX, mouseY, button)) return true;
        if (!items.layout().drawer() && effects.click(mouseX, mouseY, button)) return true;
        // Page content only gets clicks while the cursor is empty, so a carried stack still
        // reaches the slots.
        if (content != null && menu.getCarried().isEmpty()
                && content.click(contentBounds(), mouseX, mouseY, button)) return true;
        Hit hit = hitAt(mouseX, mouseY);
        // Tabs and actions only react with an empty cursor and no slot under
        // the mouse; otherwise the click goes to the container as usual.
        if (hit != null && button == 0 && menu.getCarried().isEmpty() && getSlotUnderMouse() == null) {
            // The same bounds checks as label(); a stale index falls through to the container.
            SurvivalLayout.Entry entry = hit.kind() == Hit.Kind.TAB && hit.index() < layout.tabs.size()
                    ? layout.tabs.get(hit.index())
                    : hit.kind() == Hit.Kind.ACTION && hit.index() < layout.actions.size()
                    ? layout.actions.get(hit.index()) : null;
            if (entry != null) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1F));
                entry.run().run();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override protected boolean hasClickedOutside(double mouseX, double mouseY, int leftPos,
                                                  int topPos, int button) {
        // Only clicks outside the sidebar, effects, every hit area and every solid part of the
        // layout count as outside the window, which vanilla uses to drop a carried stack.
        return !items.consumes(mouseX, mouseY)
                && !effects.contains(mouseX, mouseY)
                && hitAt(mouseX, mouseY) == null
                && !layout.solidAt(mouseX - items.origin(), mouseY);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Scrolling over the sidebar is reported as unhandled unless requests are open; the editor
        // consumes every scroll.
        if (items.consumes(mouseX, mouseY) && !requests.open()) return false;
        return editor != null || requests.scroll(mouseX, mouseY, deltaY)
                || (!items.layout().drawer() && effects.scroll(mouseX, mouseY, deltaY))
                || (content != null && content.scroll(contentBounds(), mouseX, mouseY, deltaY))
                || super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        if (editor != null) {
            // In the editor every key is consumed, and only Escape (GLFW 256) or the inventory key
            // closes it.
            if (key == 256 || minecraft != null && minecraft.options.keyInventory.matches(key, scan)) onClose();
            return true;
        }
        if (requests.key(key)) return true;
        if (content != null && content.key(key, scan, modifiers)) return true;
        // Modifier bit 2 is GLFW's Control flag, so Ctrl+L opens the layout editor.
        if ((modifiers & 2) != 0 && key == 76) { editLayout(); return true; }
        if (TensuraKeybinds.MAIN_GUI.matches(key, scan)) {
            // The main GUI key opens the chronicle only with an empty cursor, yet is consumed
            // either way so vanilla never sees it.
            if (menu.getCarried().isEmpty())
                MenuActions.leaveMenuThen(() -> minecraft.setScreen(new ChronicleScreen(null, MenuTab.STATUS)));
            return true;
        }
        // Ctrl with 1 to 5 is swallowed so it never reaches the superclass's handling.
        if ((modifiers & 2) != 0 && key >= 49 && key <= 53) return true;
        return super.keyPressed(key, scan, modifiers);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button,
                                          double deltaX, double deltaY) {
        if (editor != null) return editor.mouseDragged(mouseX, mouseY, button);
        // Drags over the sidebar or under an open requests panel are consumed and never reach
        // slots.
        if (items.consumes(mouseX, mouseY)) return true;
        if (requests.open()) return true;
        if (content != null && content.drag(contentBounds(), mouseX, mouseY, button,
                deltaX, deltaY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (requests.open()) return true;
        // An open requests panel swallows releases; the editor needs only the button to end its
        // drag.
        return editor != null ? editor.mouseReleased(button)
                : super.mouseReleased(mouseX, mouseY, button);
    }
    @Override public boolean charTyped(char typed, int modifiers) {
        if (requests.open()) return true;
        // Typed characters go to page content first, so text fields there are not mistaken for
        // container shortcuts.
        return content != null && content.character(typed, modifiers)
                || super.charTyped(typed, modifiers);
    }
    @Override public void onClose() {
        // In edit mode, closing saves the layout and returns to the parent screen instead of
        // closing the inventory.
        if (editor != null && editParent != null && minecraft != null) {
            editor.save(); minecraft.setScreen(editParent); return; }
        super.onClose();
    }
}
