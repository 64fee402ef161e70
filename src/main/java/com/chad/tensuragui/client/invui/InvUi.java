package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.layout.ArmoryUi;
import com.chad.tensuragui.client.invui.layout.AstralUi;
import com.chad.tensuragui.client.invui.layout.BeltUi;
import com.chad.tensuragui.client.invui.layout.CatalogueUi;
import com.chad.tensuragui.client.invui.layout.CircleUi;
import com.chad.tensuragui.client.invui.layout.DockUi;
import com.chad.tensuragui.client.invui.layout.FanUi;
import com.chad.tensuragui.client.invui.layout.ShelvesUi;
import com.chad.tensuragui.client.invui.layout.SlashUi;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.ui.Sprites;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

//entry point of the styled inventory: picks the style, builds layouts and opens the matching screens
public final class InvUi {

    // catalogue capacity of every creative layout
    public static final int CAPACITY = 480;

    /**
     * Once set this flag is never cleared, so it lasts until the game restarts.
     */
    private static boolean broken;

    private InvUi() { }

    // the configured style, unless it isn't available or a failure has locked everything to the codex until the game restarts
    public static InvUiStyle chosen() {
        InvUiStyle style = InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI);
        // An unavailable style, or any earlier failure, falls back to the codex.
        return !broken && style.available() ? style : InvUiStyle.CODEX;
    }

    // what actually opens now: a style must fit the current window, otherwise the codex is used - the config's choice stays untouched
    public static InvUiStyle current() {
        InvUiStyle style = chosen();
        Window window = Minecraft.getInstance().getWindow();
        // The fit check is made against the GUI-scaled size, so changing the GUI scale can switch
        // the opened screen to the codex without touching the config.
        return style.usable(window.getGuiScaledWidth(), window.getGuiScaledHeight()) ? style : InvUiStyle.CODEX;
    }

    // whether the screen is one of the styled inventory screens
    public static boolean isOurs(Screen screen) {
        return screen instanceof SurvivalUiScreen || screen instanceof CreativeUiScreen;
    }

    // the inventory screen for the current game mode, returning to `hub` when closed
    public static Screen editor(Screen hub, Player player, InvUiStyle style) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no game mode yet, for example outside a world, survival is assumed.
        boolean creative = minecraft.gameMode != null && minecraft.gameMode.hasInfiniteItems();
        return creative ? new CreativeUiScreen(player, style, hub) : new SurvivalUiScreen(player, style, false, hub);
    }

    //after the first failure the styled screens are switched off and the failure is logged once
    public static void fail(String stage, Throwable throwable) {
        // Only the first failure is logged, which keeps repeated per-frame failures from flooding
        // the log.
        if (!broken) {
            broken = true;
            TensuraInterface.LOG.error("Inventory UI: {} failed - the Tempest Codex and the vanilla creative menu are used until the game restarts", stage, throwable);
        }
    }

    public static SurvivalLayout survival(InvUiStyle style) {
        return new InventoryWorkspaceLayout(style);
    }

    public static CreativeLayout refinedCreative(InvUiStyle style) {
        return RefinedCreative.create(style, CAPACITY);
    }

    public static CreativeLayout creative(InvUiStyle style) {
        // A refined layout for the style takes precedence, and the switch below applies only when
        // none exists.
        CreativeLayout refined = RefinedCreative.of(style, CAPACITY);
        if (refined != null) return refined;
        return switch (style) {
            case ORB_FAN -> new FanUi.Creative(CAPACITY);
            case SLASH -> new SlashUi.Creative(CAPACITY);
            case ASTRAL_MAP -> new AstralUi.Creative(CAPACITY);
            case BORDER_BELT -> new BeltUi.Creative(CAPACITY);
            case BUILDERS_DOCK -> new DockUi.Creative(CAPACITY);
            case MAGIC_CIRCLE -> new CircleUi.Creative(CAPACITY);
            case ARMORY -> new ArmoryUi.Creative(CAPACITY);
            case TREASURY_SHELVES -> new ShelvesUi.Creative(CAPACITY);
            case CATALOGUE -> new CatalogueUi.Creative(CAPACITY);
            case CLASSIC, CODEX -> new ArmoryUi.Creative(CAPACITY); // the codex and classic styles fall back to the armory layout
        };
    }

    /** The inventory page tabs in the current style, survival mode. */
    public static List<SurvivalLayout.Entry> tabs(Player player) {
        return tabs(player, current(), false);
    }

    /** The screen for the tab in the current style and game mode. */
    public static Screen screen(Player player, MenuTab tab) {
        boolean infinite = Minecraft.getInstance().gameMode != null && Minecraft.getInstance().gameMode.hasInfiniteItems();
        return screen(player, tab, current(), infinite);
    }

    /** The screen for the tab in the given style. */
    public static Screen screen(Player player, MenuTab tab, InvUiStyle style, boolean infinite) {
        // Tabs for Chronicle pages open their own screen in every style and game mode.
        if (tab != null && tab.chroniclePage()) return new ChronicleScreen(null, tab); // the Chronicle has its own screen whatever the style
        // the codex shows every page other than the inventory in the unified menu
        if (style == InvUiStyle.CODEX && tab != MenuTab.INVENTORY) return new UnifiedMenuScreen(player, tab);
        // the inventory tab opens the styled survival screen, other tabs the styled menu screen
        return tab == MenuTab.INVENTORY ? new SurvivalUiScreen(player, style, infinite)
                : new StyleMenuScreen(player, tab, style, infinite);
    }

    /** One entry per inventory page: selects the page in an open survival screen, or opens one. */
    public static List<SurvivalLayout.Entry> tabs(Player player, InvUiStyle style, boolean infinite) {
        List<SurvivalLayout.Entry> entries = new ArrayList<>();
        for (InventoryPage page : InventoryPage.values())
            entries.add(new SurvivalLayout.Entry(page.title(), page.icon, () -> {
                // An open survival screen keeps its state and only changes page. Otherwise a new
                // screen opens, which does not select the page.
                if (Minecraft.getInstance().screen instanceof SurvivalUiScreen open) open.selectPage(page);
                else Minecraft.getInstance().setScreen(new SurvivalUiScreen(player, style, infinite));
            }));
        return entries;
    }

    /** Extra action buttons: the item browser, only with infinite items. */
    public static List<SurvivalLayout.Entry> actions(Player player, InvUiStyle style, boolean infinite) {
        List<SurvivalLayout.Entry> entries = new ArrayList<>();
        // The item browser entry appears only in modes with infinite items.
        if (infinite) entries.add(new SurvivalLayout.Entry(Component.translatable("tensura_gui.inv.items"), Sprites.Icon.SEARCH, () ->
                Minecraft.getInstance().setScreen(new CreativeUiScreen(player, style))));
        return entries;
    }
}
