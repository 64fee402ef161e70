/*
 * Drives the mod's styled survival and creative inventory screens through a scripted client, using
 * key presses, clicks, mouse moves and ticks, and checks how slots, config values and screens
 * change. A one-time setup registers test items and two creative tabs, then starts the client as a
 * slime player. Before each test, reset restores the screen, window size, game mode and the two
 * inventory config values. The helpers chain together: open closes any screen, presses the
 * inventory key and hands off to tab, which clicks a page tab and renders a frame. press finds a
 * label through drawn, hovers it, renders a frame and then clicks it. All tests share the static
 * items and the global config, so each one relies on reset having run first.
 */
package com.chad.tensuragui.invui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.InvUi;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.InventoryPage;
import com.chad.tensuragui.client.invui.InventoryPresentation;
import com.chad.tensuragui.client.invui.InventorySettings;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.invui.layout.BeltUi;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The styled survival and creative inventories, their Settings page and layout editor; no optional mod loaded. */
class InventoryUiTest {

    /**
     * The tests compare slot contents and the carried stack against gem and ore, so those two are
     * kept in fields. Apple only needs to sit in a tab.
     */
    private static Item gem;
    private static Item ore;

    @BeforeAll
    static void start() {
        gem = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magic_gem"), new Item(new Item.Properties()));
        ore = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:magisteel_ore"), new Item(new Item.Properties()));
        Item apple = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:apple"), new Item(new Item.Properties()));
        // The Gems tab lists gem and then ore, which is why the creative tests expect gem in slot
        // 0 and ore in slot 1. The Food tab holds only apple.
        CreativeModeTabRegistry.setSortedCreativeModeTabs(List.of(
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ResourceLocation.parse("test:gems"), CreativeModeTab.builder()
                .title(Component.literal("Gems")).displayItems((p, out) -> { out.accept(gem); out.accept(ore); }).build()),
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ResourceLocation.parse("test:food"), CreativeModeTab.builder()
                .title(Component.literal("Food")).displayItems((p, out) -> out.accept(apple)).build())));
        // The GUI size of 960 by 540 at scale 2 is the same size that reset restores. The mods
        // list names only tensura, which is what the last test relies on when it expects the
        // optional pages to have no content.
        Client.start("""
            {"mods": ["tensura"], "gui": {"width": 960, "height": 540, "scale": 2},
             "races": [{"id": "tensura:slime"}], "player": {"name": "Rimuru", "race": "tensura:slime"}}""");
    }

    @BeforeEach
    void reset() {
        // Tests such as the settings and layout ones rewrite the style and the window size, so
        // both are put back here to keep each test independent of the order tests run in.
        Client.mc().setScreen(null);
        Client.mc().getWindow().setGuiSize(960, 540, 2);
        Client.mc().gameMode.setLocalMode(GameType.SURVIVAL);
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.CODEX);
        InterfaceClientConfig.MENU_REPLACE_INVENTORY.set(true);
    }

    /** Opens the inventory on a page (clicking its tab) and draws one frame, which places the slots. */
    static SurvivalUiScreen open(InventoryPage page) {
        // Clearing the screen first means the key press acts from the game, not on a screen left
        // open by an earlier step.
        Client.mc().setScreen(null);
        Client.act("key key.inventory");
        return tab(assertInstanceOf(SurvivalUiScreen.class, Client.screen()), page);
    }

    private static SurvivalUiScreen tab(SurvivalUiScreen screen, InventoryPage page) {
        // pageTabBounds is indexed by the page's ordinal, so the tabs' order must match the enum's
        // order.
        Rect tab = screen.pageTabBounds().get(page.ordinal());
        Client.act("click " + tab.centerX() + " " + tab.centerY(), "tick"); // Curios swaps its screen in on the tick
        // The screen is read again after the tick because it may have been replaced, and callers
        // go on with whichever screen is now shown.
        screen = assertInstanceOf(SurvivalUiScreen.class, Client.screen());
        Client.texts();
        assertEquals(page, screen.selectedPage());
        return screen;
    }

    private static void click(Slot slot, int button) {
        // A slot's x and y give its top-left corner and slots are 16 pixels wide, so adding 8
        // clicks the centre. Button 0 is a left click and 1 a right click.
        Client.act("click " + (slot.x + 8) + " " + (slot.y + 8) + " " + button);
    }

    /** Where a frame draws the text: whole, or letter by letter as the refined art spells its labels. */
    static GuiGraphics.Drawn drawn(String text) {
        // The texts come in draw order, so a label spelled letter by letter shows up as
        // consecutive entries on the same y.
        List<GuiGraphics.Drawn> all = Client.mc().renderFrame().drawnTexts();
        for (int i = 0; i < all.size(); i++) {
            StringBuilder run = new StringBuilder();
            // From each start index, entries are joined while they share the start's y and the run
            // is shorter than the target. For example, "G", "e", "m", "s" stop after four entries
            // and match "Gems". A run that overshoots simply fails, and the next start is tried.
            for (int j = i; j < all.size() && all.get(j).y() == all.get(i).y() && run.length() < text.length(); j++) {
                run.append(all.get(j).text());
            }
            // Case is ignored, so a label drawn in capitals still matches. The first entry is
            // returned, and press uses its x and y as the label's top-left corner.
            if (run.toString().equalsIgnoreCase(text)) return all.get(i);
        }
        throw new AssertionError("not drawn: " + text);
    }

    @Test
    void inventoryKeyOpensStyledScreenWhereItemsMoveAsInVanilla() {
        // Inventory index 9 is the first main-inventory slot, and menu slots 9 and 10 map onto
        // indexes 9 and 10, which the check on getItem(10) confirms.
        Client.mc().player.getInventory().setItem(9, new ItemStack(gem, 5));
        SurvivalUiScreen screen = open(InventoryPage.CHARACTER);
        assertEquals(InvUi.current(), screen.inventoryStyle());
        Slot from = screen.getMenu().slots.get(9);
        Slot to = screen.getMenu().slots.get(10);
        click(from, 0);
        assertEquals(5, screen.getMenu().getCarried().getCount());
        click(to, 0);
        assertTrue(screen.getMenu().getCarried().isEmpty());
        assertEquals(5, Client.mc().player.getInventory().getItem(10).getCount());
        click(to, 1); // right-click takes half
        // Right-clicking a stack of 5 picks up the larger half, 3, and leaves 2 in the slot.
        assertEquals(3, screen.getMenu().getCarried().getCount());
        assertEquals(2, to.getItem().getCount());
        // The 3 are put back so nothing is carried when the page changes.
        click(to, 0);
        // Pages other than Character park the player's slots off-screen.
        tab(screen, InventoryPage.SETTINGS);
        assertTrue(screen.getMenu().slots.stream().allMatch(s -> s.x == -2000));
    }

    @Test
    void vanillaInventoryStaysWhenReplacementIsOffOrForSpectators() {
        // With replacement off, the key opens the vanilla screen. With it back on, spectator mode
        // still gets the vanilla screen.
        InterfaceClientConfig.MENU_REPLACE_INVENTORY.set(false);
        Client.act("key key.inventory");
        assertEquals(InventoryScreen.class, Client.screen().getClass());
        Client.mc().setScreen(null);
        InterfaceClientConfig.MENU_REPLACE_INVENTORY.set(true);
        Client.mc().gameMode.setLocalMode(GameType.SPECTATOR);
        Client.act("key key.inventory");
        assertEquals(InventoryScreen.class, Client.screen().getClass());
    }

    @Test
    void settingsPageChangesStyleAndClassicGivesBackTheVanillaInventory() {
        SurvivalUiScreen screen = open(InventoryPage.SETTINGS);
        assertInstanceOf(InventorySettings.class, screen.pageContent());
        Rect v = screen.contentBounds();
        // Choosing a style rebuilds the screen, so the test reads the new screen and checks that
        // it stayed on Settings and that Orb Fan was saved.
        Client.act("click " + (v.x() + 309) + " " + (v.y() + 29)); // ">"
        SurvivalUiScreen next = assertInstanceOf(SurvivalUiScreen.class, Client.screen());
        assertEquals(InvUiStyle.ORB_FAN, next.inventoryStyle());
        assertEquals(InventoryPage.SETTINGS, next.selectedPage());
        assertEquals(InvUiStyle.ORB_FAN, InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI));
        // A chosen style the window can't fit opens as the Codex; the choice stays.
        Client.mc().getWindow().setGuiSize(600, 420, 2);
        assertEquals(InvUiStyle.CODEX, InvUi.current());
        // The size is restored before the style is reset and the inventory is reopened.
        Client.mc().getWindow().setGuiSize(960, 540, 2);

        Client.mc().setScreen(null);
        // The step above left Orb Fan saved, so the style is set back to Codex before the "<"
        // step.
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.CODEX);
        screen = open(InventoryPage.SETTINGS);
        v = screen.contentBounds();
        Client.act("click " + (v.x() + 11) + " " + (v.y() + 29)); // "<" from the Codex wraps to Classic
        // Classic swaps in the vanilla screen at once and is saved, so the next key press also
        // gives the vanilla screen.
        assertEquals(InventoryScreen.class, Client.screen().getClass());
        assertEquals(InvUiStyle.CLASSIC, InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI));
        Client.mc().setScreen(null);
        Client.act("key key.inventory");
        assertEquals(InventoryScreen.class, Client.screen().getClass());
    }

    @Test
    void layoutEditorDragsResetsTogglesFramesAndKeepsTheLayout() {
        SurvivalUiScreen screen = open(InventoryPage.SETTINGS);
        Rect v = screen.contentBounds();
        Client.act("click " + (v.x() + 30) + " " + (v.y() + 103)); // edit layout
        SurvivalUiScreen editor = assertInstanceOf(SurvivalUiScreen.class, Client.screen());
        Client.texts();
        // Menu slot 36 is the first hotbar slot, so its position shows where the hotbar part sits.
        Slot hotbar = editor.getMenu().slots.get(36);
        int x = hotbar.x, y = hotbar.y;
        // Press, two moves and a release drag the part 40 pixels right and 30 up from the slot's
        // centre.
        Client.mc().mouseDown(x + 8, y + 8, 0);
        Client.mc().moveMouse(x + 28, y - 2);
        Client.mc().moveMouse(x + 48, y - 22);
        Client.mc().mouseUp(x + 48, y - 22, 0);
        assertNotEquals(x, hotbar.x);
        int movedX = hotbar.x, movedY = hotbar.y;

        // The current value is read first, so the toggle check holds whatever the default is.
        boolean frames = InventoryPresentation.componentFrames();
        press(InventoryPresentation.framesLabel().getString());
        assertEquals(!frames, InventoryPresentation.componentFrames());

        Client.act("press ESCAPE"); // leaves the editor for the inventory it came from, saving the layout
        assertEquals(screen, Client.screen());
        // Saved offsets are strings keyed as style, screen and part, so a moved hotbar in the
        // Codex survival screen appears as an entry starting with this key.
        assertTrue(InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS).stream()
            .anyMatch(e -> e.startsWith("codex.survival.hotbar=")));
        Client.mc().setScreen(null);
        // Reopening the inventory proves that the moved position comes back from the saved layout,
        // not from the editor's state.
        screen = open(InventoryPage.CHARACTER);
        hotbar = screen.getMenu().slots.get(36);
        assertEquals(movedX, hotbar.x);
        assertEquals(movedY, hotbar.y);

        // The editor is entered directly here, not through the Settings button used above.
        screen.editLayout();
        editor = (SurvivalUiScreen) Client.screen();
        Client.texts();
        click(editor.getMenu().slots.get(36), 1); // right-click resets the part
        assertEquals(x, editor.getMenu().slots.get(36).x);
        assertEquals(y, editor.getMenu().slots.get(36).y);
        Client.act("press ESCAPE");
        // Once the only moved part is reset, no offset entry remains saved.
        assertTrue(InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS).isEmpty());
    }

    /** Points at a drawn label for a frame (the screens read the hovered slot from it), then clicks it. */
    private static void press(String label) {
        GuiGraphics.Drawn at = drawn(label);
        // Pointing 4 right and 3 down from the label's top-left lands inside its first letter.
        Client.mc().moveMouse(at.x() + 4, at.y() + 3);
        // A frame is rendered between the move and the click so that the hover is picked up first.
        Client.texts();
        Client.act("click " + (at.x() + 4) + " " + (at.y() + 3));
    }

    @Test
    void creativeInventoryBrowsesSearchesTakesAndSwitchesToSurvival() {
        Client.mc().gameMode.setLocalMode(GameType.CREATIVE);
        Client.act("key key.inventory");
        CreativeUiScreen screen = assertInstanceOf(CreativeUiScreen.class, Client.screen());
        press("Gems");
        Slot first = screen.getMenu().slots.get(0), second = screen.getMenu().slots.get(1);
        assertEquals(gem, first.getItem().getItem());
        assertEquals(ore, second.getItem().getItem());

        // Hovering a cell inspects it; Take one, again, then Take stack.
        Client.mc().moveMouse(second.x + 8, second.y + 8);
        // Hovering ore and rendering a frame makes it the inspected cell, so the take buttons act
        // on ore.
        Client.texts();
        String one = Component.translatable("tensura_gui.inv.take_one").getString();
        press(one);
        press(one);
        // Two presses of Take one leave 2 ore carried.
        assertEquals(2, screen.getMenu().getCarried().getCount());
        assertEquals(ore, screen.getMenu().getCarried().getItem());
        press(Component.translatable("tensura_gui.inv.take_stack").getString());
        // Take stack carries a full stack, 64 for an Item built with default properties.
        assertEquals(64, screen.getMenu().getCarried().getCount());
        // Clearing the carried stack directly keeps it from affecting the search.
        screen.getMenu().setCarried(ItemStack.EMPTY);

        press(Component.translatable("tensura_gui.inv.search").getString());
        Client.act("type steel");
        // Only ore matches "steel", so it moves to the first cell and the second cell empties.
        assertEquals(ore, first.getItem().getItem());
        assertTrue(second.getItem().isEmpty());

        press(Component.translatable("tensura_gui.inv.inventory").getString());
        assertInstanceOf(SurvivalUiScreen.class, Client.screen());
        // Three ticks give any screen swap time to happen before the screen is checked again.
        Client.act("tick 3");
        assertInstanceOf(SurvivalUiScreen.class, Client.screen()); // opened from creative: not swapped back
    }

    @Test
    void slashCreativeInventorySearchesFromItsSearchBar() {
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.SLASH);
        Client.mc().gameMode.setLocalMode(GameType.CREATIVE);
        Client.act("key key.inventory");
        CreativeUiScreen screen = assertInstanceOf(CreativeUiScreen.class, Client.screen());
        press("Gems");
        String search = Component.translatable("tensura_gui.inv.search").getString();
        // The search label must be drawn at y 0 or below it, inside the window.
        assertTrue(drawn(search).y() >= 0, "search field seated off the window's top edge");
        press(search);
        Client.act("type steel");
        assertEquals(ore, screen.getMenu().slots.get(0).getItem().getItem());
        assertTrue(screen.getMenu().slots.get(1).getItem().isEmpty());
    }

    @Test
    void beltSurvivalKeepsItsInventoryRowsOnANarrowWindow() {
        BeltUi.Survival belt = new BeltUi.Survival();
        // arrange lays the parts out for a 330 by 250 area.
        belt.arrange(330, 250);
        // Slots 9 to 44 are the main inventory and hotbar. Each is 16 wide, so it must lie between
        // 0 and 330.
        for (int slot = 9; slot <= 44; slot++)
            assertTrue(belt.slotX(slot) >= 0 && belt.slotX(slot) + 16 <= 330, "slot " + slot + " at x " + belt.slotX(slot));
    }

    @Test
    void withoutOptionalModsTheirPagesAndButtonsAreInactiveAndNothingThrows() {
        // These pages depend on optional mods, none of which is loaded.
        for (InventoryPage page : List.of(InventoryPage.ACCESSORIES, InventoryPage.MAP, InventoryPage.RECIPES)) {
            SurvivalUiScreen screen = open(page);
            assertNull(screen.pageContent());
            // Two ticks give any replacement of the screen time to happen.
            Client.act("tick 2");
            assertEquals(screen, Client.screen()); // a failure would have swapped in the fallback
        }
        // On a window too small for the styled workspace the inventory falls back to the Codex menu,
        // which then offers no Curios, backpack, map or JEI button.
        Client.mc().setScreen(null);
        Client.mc().getWindow().setGuiSize(480, 270, 2);
        // The tick lets the fallback to the Codex menu take place.
        Client.act("key key.inventory", "tick");
        UnifiedMenuScreen codex = assertInstanceOf(UnifiedMenuScreen.class, Client.screen());
        Client.texts();
        // Only widgets carry a message, so other children are skipped.
        List<String> buttons = codex.children().stream().filter(w -> w instanceof AbstractWidget)
            .map(w -> ((AbstractWidget) w).getMessage().getString()).toList();
        for (String key : List.of("tensura_gui.menu.button.curios", "tensura_gui.menu.button.backpack",
                "tensura_gui.menu.button.map", "tensura_gui.character.recipes", "tensura_gui.character.accessory")) {
            // Each key is turned into its displayed text and must not match any button label.
            assertTrue(!buttons.contains(Component.translatable(key).getString()), key + " in " + buttons);
        }
    }
}
