/*
 * Drives one simulated client through the inventory screens' links with JEI, Curios, Sophisticated
 * Backpacks, FTB Chunks and FTB Library, and checks both the client screen and the integrated
 * server's player. start() registers test items once, then boots the client with those mods at a
 * 960x540 GUI at scale 2. reset() puts that state back before each test, because some tests shrink
 * the window or switch to the CLASSIC style. Input goes through Client.act command strings (clicks
 * in GUI pixels, keys, ticks), and widgets are found by their translated labels.
 */
package com.chad.tensuragui.invui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.compat.curios.InventoryAccessories;
import com.chad.tensuragui.client.compat.ftbchunks.InventoryMap;
import com.chad.tensuragui.client.compat.jei.ContainerJeiPlugin;
import com.chad.tensuragui.client.compat.jei.InventoryRecipes;
import com.chad.tensuragui.client.compat.jei.TempestJeiPlugin;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.InventoryPage;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import dev.ftb.mods.ftblibrary.api.client.FTBLibraryClientApi;
import mezz.jei.api.JeiStandIn;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.BackpacksStandIn;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.CuriosStandIn;
import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** JEI's plugins, Curios' Accessories page, the backpack tray, FTB Chunks' map and FTB Library's blacklist. */
class InventoryCompatTest {

    /**
     * Registered once in start() and compared against later; ore is the only test item whose id
     * contains "steel", so it is what the Recipes page shows after that search.
     */
    private static Item ore;
    private static BackpackItem pack;
    private static BackpackItem goldPack;

    @BeforeAll
    static void start() {
        // All four items are registered before Client.start boots the client, and both plain items
        // are added to JEI's ingredient list.
        Item gem = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magic_gem"), new Item(new Item.Properties()));
        ore = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magisteel_ore"), new Item(new Item.Properties()));
        pack = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("sophisticatedbackpacks:backpack"), new BackpackItem(27, 1));
        goldPack = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("sophisticatedbackpacks:gold_backpack"), new BackpackItem(81, 3));
        JeiStandIn.addItemStacks(List.of(new ItemStack(gem), new ItemStack(ore)));
        // The mods list turns on every integration tested here; the gui block is the baseline
        // window that reset() restores between tests.
        Client.start("""
            {"mods": ["tensura", "jei", "curios", "sophisticatedbackpacks", "sophisticatedcore", "ftblibrary", "ftbchunks"],
             "gui": {"width": 960, "height": 540, "scale": 2},
             "races": [{"id": "tensura:slime"}], "player": {"name": "Rimuru", "race": "tensura:slime"}}""");
    }

    @BeforeEach
    void reset() {
        // Each test starts with no screen, the 960x540 scale-2 GUI, and the CODEX style.
        Client.mc().setScreen(null);
        Client.mc().getWindow().setGuiSize(960, 540, 2);
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.CODEX);
    }

    /**
     * The server-side copy of the single configured player, used to check that an action reached
     * the server; getFirst throws if the server lists no players.
     */
    private static ServerPlayer serverPlayer() {
        return Client.mc().getSingleplayerServer().getPlayerList().getPlayers().getFirst();
    }

    /**
     * Matches the widget's message against the translated text of key, so the lookup follows the
     * language file rather than a fixed string; the first match wins, and NoSuchElementException
     * is thrown when no child widget has that label.
     */
    private static AbstractWidget button(String key) {
        String label = Component.translatable(key).getString();
        return Client.screen().children().stream().filter(w -> w instanceof AbstractWidget a
            && a.getMessage().getString().equals(label)).map(w -> (AbstractWidget) w).findFirst().orElseThrow();
    }

    @Test
    void jeiPluginsRegisterAndTheRecipesPageBrowsesShowsAndReturnsAfterATransfer() {
        // List equality means JEI must report exactly these two plugins, in this order.
        assertEquals(List.of(ContainerJeiPlugin.class, TempestJeiPlugin.class),
            JeiStandIn.plugins().stream().map(Object::getClass).toList());
        SurvivalUiScreen screen = InventoryUiTest.open(InventoryPage.RECIPES);
        IGuiProperties bounds = JeiStandIn.guiProperties(screen); // the item sidebar is closed: the whole screen
        assertEquals(List.of(0, 0, 960, 540), List.of(bounds.guiLeft(), bounds.guiTop(), bounds.guiXSize(), bounds.guiYSize()));
        assertInstanceOf(InventoryRecipes.class, screen.pageContent());

        Rect body = screen.contentBounds();
        // Clicking 20,10 into the content area focuses the search box, and the typed text ends up
        // as JEI's own ingredient filter text.
        Client.act("click " + (body.x() + 20) + " " + (body.y() + 10), "type steel");
        assertEquals("steel", JeiStandIn.runtime().getIngredientFilter().getFilterText());
        Client.act("click " + (body.x() + 300) + " " + (body.y() + 200)); // leaves the search box: JEI's keys act again
        // With the filter at "steel" only the ore matches, so the cell at 18,38 in the content
        // area holds it; that same point is clicked next.
        var ingredient = JeiStandIn.ingredientUnderMouse(screen, body.x() + 18, body.y() + 38).orElseThrow();
        assertEquals(ore, ((ItemStack) ingredient.getTypedIngredient().getIngredient()).getItem());
        Client.act("click " + (body.x() + 18) + " " + (body.y() + 38)); // JEI takes the click: the ore's recipes
        JeiStandIn.RecipesScreen recipes = assertInstanceOf(JeiStandIn.RecipesScreen.class, Client.screen());
        assertEquals(screen, recipes.getParentScreen().orElseThrow());
        // Clears the filter so "steel" is not left in JEI's shared runtime for later tests.
        JeiStandIn.runtime().getIngredientFilter().setFilterText("");

        // A crafting transfer from JEI's screen over the inventory brings the inventory back to Character.
        JeiStandIn.recipeTransferred(screen, RecipeTypes.CRAFTING, RecipeTransferResult.SUCCESS);
        Client.act("tick");
        assertEquals(InventoryPage.CHARACTER, screen.selectedPage());
        // Any other result leaves the page alone.
        Client.mc().setScreen(screen);
        // The inventory is reopened on Recipes so the FAILURE case starts away from Character;
        // otherwise the check could not tell a page switch from no switch.
        screen.selectPage(InventoryPage.RECIPES);
        JeiStandIn.recipeTransferred(screen, RecipeTypes.CRAFTING, RecipeTransferResult.FAILURE);
        Client.act("tick");
        assertEquals(InventoryPage.RECIPES, screen.selectedPage());
    }

    @Test
    void jeiClickAreaOnTheCodexCraftingArrowAndBoundsOfTheBackpackContainer() {
        // Half the default GUI size, so the layout and the bounds checks below run in a 480x270
        // window.
        Client.mc().getWindow().setGuiSize(480, 270, 2);
        // The pack goes in slot 9 on both the client and the server player, so both sides hold the
        // same inventory when the tray opens it.
        BackpacksStandIn.give(Client.mc().player, 9, pack);
        BackpacksStandIn.give(serverPlayer(), 9, pack);
        Client.act("key key.inventory", "tick");
        UnifiedMenuScreen codex = assertInstanceOf(UnifiedMenuScreen.class, Client.screen());
        Client.texts();
        // jeiCraftingArea is relative to the menu panel, so guiLeft and guiTop are added to turn
        // its centre into a screen point.
        Rect arrow = codex.jeiCraftingArea();
        Client.act("click " + (codex.getGuiLeft() + arrow.centerX()) + " " + (codex.getGuiTop() + arrow.centerY()));
        var recipes = assertInstanceOf(JeiStandIn.RecipesScreen.class, Client.screen());
        // The arrow's click area asks JEI for crafting recipes only.
        assertEquals(List.of(RecipeTypes.CRAFTING), recipes.types());

        // ESCAPE leaves JEI's screen and comes back to the Codex menu, where the tray button is
        // then looked up.
        Client.act("press ESCAPE", "tick");
        AbstractWidget tray = button("tensura_gui.menu.button.backpack");
        Client.act("click " + (tray.getX() + 4) + " " + (tray.getY() + 4));
        BackpackScreen backpack = assertInstanceOf(BackpackScreen.class, Client.screen());
        // A container screen: JEI's bounds run from the panel to the item sidebar, the strip left of it is excluded.
        IGuiProperties bounds = JeiStandIn.guiProperties(backpack);
        assertEquals(backpack.getGuiLeft(), bounds.guiLeft());
        assertTrue(bounds.guiXSize() > 0 && bounds.guiLeft() + bounds.guiXSize() <= 480);
        assertTrue(JeiStandIn.extraAreas(backpack).stream().anyMatch(r -> r.getX() == 0 && r.getWidth() == backpack.getGuiLeft()));
    }

    @Test
    void nativeBoundsClipANegativeOriginByShrinkingTheArea() {
        // Classic: the vanilla inventory, and JEI gets the container's own bounds.
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.CLASSIC);
        // At width 160 and scale 1 the 176-wide vanilla panel centres at (160-176)/2 = -8, and the
        // 166-high panel likewise sits at -8 vertically; the bounds are clipped to 0 and shrink by
        // those 8 pixels, giving 176-8 = 168 wide and 166-8 = 158 high.
        Client.mc().getWindow().setGuiSize(160, 150, 1);
        Client.act("key key.inventory");
        InventoryScreen screen = assertInstanceOf(InventoryScreen.class, Client.screen());
        assertEquals(-8, screen.getGuiLeft());
        IGuiProperties bounds = JeiStandIn.guiProperties(screen);
        assertEquals(List.of(0, 0, 168, 158), List.of(bounds.guiLeft(), bounds.guiTop(), bounds.guiXSize(), bounds.guiYSize()));
    }

    @Test
    void backpackTrayOpensThePlayersBackpackAndShiftCyclesBetweenBackpacks() {
        Client.mc().getWindow().setGuiSize(480, 270, 2);
        // Both sides get a basic pack in slot 9 and a gold pack in slot 12; a plain tray click
        // opens the slot-9 pack first.
        for (var player : List.of(Client.mc().player, serverPlayer())) {
            BackpacksStandIn.give(player, 9, pack);
            BackpacksStandIn.give(player, 12, goldPack);
        }
        Client.act("key key.inventory", "tick");
        Client.texts();
        AbstractWidget tray = button("tensura_gui.menu.button.backpack");
        Client.act("click " + (tray.getX() + 4) + " " + (tray.getY() + 4));
        assertEquals(9, assertInstanceOf(BackpackContainer.class, Client.mc().player.containerMenu).getBackpackSlot());

        // The inventory is reopened, which builds a new menu screen, so the tray widget is looked
        // up again instead of reusing the old reference.
        Client.act("press ESCAPE", "key key.inventory", "tick");
        Client.texts();
        tray = button("tensura_gui.menu.button.backpack");
        Client.mc().holdKey(340, 0); // left shift: steps to the next backpack, opens nothing
        Client.act("click " + (tray.getX() + 4) + " " + (tray.getY() + 4));
        Client.mc().releaseKey(340, 0);
        // A shift-click leaves the Codex menu in place; the next plain click opens the pack that
        // the step selected, in slot 12.
        assertInstanceOf(UnifiedMenuScreen.class, Client.screen());
        Client.act("click " + (tray.getX() + 4) + " " + (tray.getY() + 4));
        assertEquals(12, assertInstanceOf(BackpackContainer.class, Client.mc().player.containerMenu).getBackpackSlot());
        // The server player also has a BackpackContainer open, so the open reached the server and
        // was not only drawn on the client.
        assertInstanceOf(BackpackContainer.class, serverPlayer().containerMenu);
    }

    @Test
    void accessoriesPageShowsCuriosWithPagesAndTheCosmeticsToggle() {
        // Forty ring slots do not fit on one page, and the Curios container reports two pages.
        CuriosStandIn.setSlots(Client.mc().player.getUUID(), new LinkedHashMap<>(Map.of("ring", 40)), true);
        SurvivalUiScreen screen = InventoryUiTest.open(InventoryPage.ACCESSORIES);
        assertInstanceOf(InventoryAccessories.class, screen.pageContent());
        CuriosContainer menu = assertInstanceOf(CuriosContainer.class, screen.getMenu());
        assertEquals(2, menu.totalPages);
        Rect r = screen.contentBounds(); // 360 high: three pack rows, the footer 152 above the bottom
        // The footer is 152 above the bottom, and +10 aims inside it; with a 360-high area
        // starting at y, the row is y+360-152+10 = y+218.
        int footer = r.bottom() - 152 + 10;
        Client.act("click " + (r.right() - 50) + " " + footer); // cosmetics
        assertTrue(menu.isViewingCosmetics);
        assertTrue(((CuriosContainer) serverPlayer().containerMenu).isViewingCosmetics);
        // Clicks ">" until the page leaves 0, with at most eight tries, so the test does not
        // depend on how many clicks the first turn needs.
        for (int i = 0; i < 8 && menu.currentPage == 0; i++) Client.act("click " + (r.x() + 72) + " " + footer); // ">"
        assertEquals(1, menu.currentPage);
        // The server player's Curios container follows the page change too.
        assertEquals(1, ((CuriosContainer) serverPlayer().containerMenu).currentPage);

        // Leaving Accessories puts the player's own inventoryMenu back; the screen is read again
        // from Client.screen() rather than reusing the old reference.
        screen.selectPage(InventoryPage.CHARACTER); // back on the player's own menu
        SurvivalUiScreen character = assertInstanceOf(SurvivalUiScreen.class, Client.screen());
        assertEquals(Client.mc().player.inventoryMenu, character.getMenu());
    }

    @Test
    void mapPageReachesFtbChunksByReflectionAndFtbLibraryBlacklistsTheScreens() {
        SurvivalUiScreen screen = InventoryUiTest.open(InventoryPage.MAP);
        assertInstanceOf(InventoryMap.class, screen.pageContent());
        // Two ticks let the map page run its update and draw passes.
        Client.act("tick 2");
        assertEquals(screen, Client.screen()); // FTB Chunks' classes are absent: the map draws empty, nothing throws
        // Each of the four screens must be in FTB Library's sidebar blacklist by its fully
        // qualified class name, which also serves as the failure message.
        List<String> blacklist = FTBLibraryClientApi.get().getSidebarScreenBlacklist();
        for (Class<?> type : List.of(UnifiedMenuScreen.class, ChronicleScreen.class, SurvivalUiScreen.class, CreativeUiScreen.class)) {
            assertTrue(blacklist.contains(type.getName()), type.getName());
        }
    }
}
