/*
 * Tests the container features on one shared client. A chest holding four named, tagged items is
 * opened as the server would open a menu. The tests then check the search field, the slot overlays
 * drawn in the foreground event, label colours and the title plate, the item sidebar toggle, and
 * the fallback for unknown or repainted screen kinds. Config switches a test changes are put back
 * in finally blocks, and the sidebar is toggled twice.
 */
package com.chad.tensuragui.container;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.container.ChestSearch;
import com.chad.tensuragui.client.container.ContainerChrome;
import com.chad.tensuragui.client.container.ContainerTheme;
import com.chad.tensuragui.client.container.ThemePack;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.ui.widget.ContainerItemSidebar;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Containers: the chest search, the container theme and chrome, the item sidebar (issue 8). */
class ContainerTest {
    /**
     * Colours the theme is expected to produce: the label colour, the dim fill over non-matching
     * slots, and the frame edges around matching slots.
     */
    private static final int GOLD = 0xFFF0CC6E;
    private static final int DIM = 0xB0050A12;
    private static final int FRAME = 0xCC71DFC4;

    @BeforeAll
    static void start() {
        Client.start("""
            {"mods": ["tensura", "manascore", "architectury", "jei"],
             "races": [{"id": "tensura:slime", "name": "Slime"}],
             "player": {"name": "Rimuru", "race": "tensura:slime"}}""");
    }

    /** Registers an item with a name and the given tags. */
    private static ItemStack item(String id, String name, String... tags) {
        ResourceLocation key = ResourceLocation.parse(id);
        // Reuses the item registered by an earlier call with the same id, so several tests can
        // build the same stock.
        Item item = BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.get(key)
            : Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties()));
        for (String tag : tags) {
            ((MappedRegistry<Item>) BuiltInRegistries.ITEM).addToTag(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)), item);
        }
        ItemStack stack = new ItemStack(item);
        stack.setCustomName(Component.literal(name));
        return stack;
    }

    /** A chest opened as the game does when the server opens a menu: slots 0-3 hold the given items. */
    private static ContainerScreen chest(ItemStack... items) {
        Inventory inventory = Client.mc().player.getInventory();
        ChestMenu menu = ChestMenu.threeRows(1, inventory, new SimpleContainer(items));
        // The player's open menu is set before the screen, as when the server opens a chest, so
        // anything reading the player's menu sees this chest.
        Client.mc().player.containerMenu = menu;
        ContainerScreen screen = new ContainerScreen(menu, inventory, Component.literal("Chest"));
        Client.mc().setScreen(screen);
        return screen;
    }

    private static ContainerScreen stockedChest() {
        // Two items are in the tensura namespace and two in minecraft; the two ores carry the
        // c:ores tag; they fill slots 0 to 3.
        return chest(item("tensura:magic_ore", "Magic Ore", "c:ores"), item("minecraft:iron_ore", "Iron Ore", "c:ores"),
            item("tensura:magic_sword", "Magic Sword"), item("minecraft:apple", "Apple"));
    }

    private static String counter(int matches, int occupied) {
        return I18n.get("tensura_gui.container.search.count", matches, occupied);
    }

    /** The overlay fills the search's slot hook draws over one frame of the chest. */
    private static List<List<Integer>> slotOverlays(AbstractContainerScreen<?> screen) {
        List<List<Integer>> fills = new ArrayList<>();
        // Only the fill overload that takes a render type is overridden, so just those calls are
        // recorded, each as x1, y1, x2, y2, colour.
        GuiGraphics g = new GuiGraphics(Client.mc()) {
            @Override
            public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
                fills.add(List.of(x1, y1, x2, y2, color));
            }
        };
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(screen, g, 0, 0));
        return fills;
    }

    @Test
    void chestSearchFiltersDimsFramesCountsAndClears() {
        ContainerScreen screen = stockedChest();
        var field = ChestSearch.field(screen);
        assertNotNull(field);
        var area = ChestSearch.area(screen);
        // Clicking 20 right and 8 down inside the search area focuses the field, so the typed text
        // goes into it.
        Client.act("click " + (area.x() + 20) + " " + (area.y() + 8), "type @tensura");
        assertEquals("@tensura", field.getValue());
        // @tensura keeps Magic Ore and Magic Sword, so 2 of the 4 occupied slots match.
        assertTrue(Client.texts().contains(counter(2, 4)), Client.texts().toString());
        // Slot 0 (magic ore, x 8 y 18) is framed, slot 1 (iron ore, x 26) dimmed, the empty slot 4 untouched.
        List<List<Integer>> fills = slotOverlays(screen);
        // This is the top edge of slot 0's frame. The slot spans x 8 to 24 and y 18 to 34 in fill
        // coordinates. The frame runs one pixel wider on each side, x 7 to 25, on row 17 to 18.
        assertTrue(fills.contains(List.of(7, 17, 25, 18, FRAME)), fills.toString());
        assertTrue(fills.contains(List.of(26, 18, 42, 34, DIM)), fills.toString());
        // Each framed slot takes four edge fills and each dimmed slot one. Slots 0 and 2 are
        // framed and slots 1 and 3 are dimmed, which gives 2 * 4 + 2.
        assertEquals(2 * 4 + 2, fills.size(), fills.toString());

        var clear = ChestSearch.clearArea(screen);
        // Clicks the centre of the clear button; the field empties, the counter returns to 4 of 4,
        // and no overlays are drawn.
        Client.act("click " + clear.centerX() + " " + clear.centerY());
        assertEquals("", field.getValue());
        assertTrue(Client.texts().contains(counter(4, 4)));
        assertTrue(slotOverlays(screen).isEmpty());
    }

    @Test
    void searchTermsMatchNamesIdsModsTagsAndQuotedPhrases() {
        ContainerScreen screen = stockedChest();
        var field = ChestSearch.field(screen);
        // Plain words AND together over name or id; @ is the namespace, # a tag; quotes keep a phrase whole.
        String[][] cases = {{"magic", "2"}, {"MAGIC sword", "1"}, {"iron_ore", "1"}, {"@minecraft", "2"},
            {"#c:ores", "2"}, {"#c:ores @tensura", "1"}, {"sword magic", "1"}, {"\"sword magic\"", "0"},
            {"\"magic sword\"", "1"}, {"@magic", "0"}};
        for (String[] c : cases) {
            field.setValue(c[0]);
            assertTrue(Client.texts().contains(counter(Integer.parseInt(c[1]), 4)), c[0] + " " + Client.texts());
        }
        // While the field is focused, letters go to it and not to the inventory key that closes the screen.
        field.setValue("");
        var area = ChestSearch.area(screen);
        // E is the inventory key; with the field focused it goes into the field and the chest
        // stays open.
        Client.act("click " + (area.x() + 20) + " " + (area.y() + 8), "press E");
        assertEquals(screen, Client.screen());
    }

    @Test
    void themePackIsOfferedUnlessClassicAndGildsLabelsUnderTheTitlePlate() {
        ContainerScreen screen = chest();
        assertTrue(Client.mc().getResourcePackRepository().getSelectedIds().contains(ThemePack.PACK_ID));
        assertEquals(ContainerTheme.Kind.CHROME, ContainerTheme.kind(screen));
        // Both 0x404040 and 0xFF404040 are turned gold while 0xFFFFFF comes back unchanged, so
        // only matching label colours are replaced.
        assertEquals(GOLD, ContainerTheme.labelColor(screen, 0x404040));
        assertEquals(GOLD, ContainerTheme.labelColor(screen, 0xFF404040));
        assertEquals(0xFFFFFF, ContainerTheme.labelColor(screen, 0xFFFFFF));
        assertTrue(ContainerTheme.hideTitle(screen));
        var layout = ContainerChrome.layout(screen);
        // The centres of the plate and of the left piece count as over the chrome; a point near
        // the window corner does not.
        assertTrue(ContainerChrome.isOverChrome(screen, layout.plate().centerX(), layout.plate().centerY()));
        assertTrue(ContainerChrome.isOverChrome(screen, layout.left().centerX(), layout.left().centerY()));
        assertFalse(ContainerChrome.isOverChrome(screen, 2, 2));
        // The chrome draws the title on the plate, gold.
        assertTrue(Client.mc().renderFrame().drawnTexts().stream()
            .anyMatch(d -> d.text().equals("Chest") && d.color() == GOLD && d.y() < screen.getGuiTop()));

        // With the chrome switched off the labels stay gold but the title is no longer hidden.
        InterfaceClientConfig.CONTAINERS_CHROME.set(false);
        try {
            assertNull(ContainerChrome.layout(screen));
            assertFalse(ContainerTheme.hideTitle(screen));
            assertEquals(GOLD, ContainerTheme.labelColor(screen, 0x404040));
        } finally {
            InterfaceClientConfig.CONTAINERS_CHROME.set(true);
        }

        // Classic drops the pack on the next tick's reload; leaving Classic brings it back.
        InvUiStyle style = InterfaceClientConfig.get(InterfaceClientConfig.MENU_INVENTORY_UI);
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.CLASSIC);
        try {
            // The pack selection changes only on the next tick, so a tick runs before checking
            // that the pack was dropped and the kind fell back to NONE.
            Client.act("tick");
            assertFalse(Client.mc().getResourcePackRepository().getSelectedIds().contains(ThemePack.PACK_ID));
            assertEquals(ContainerTheme.Kind.NONE, ContainerTheme.kind(screen));
            assertEquals(0x404040, ContainerTheme.labelColor(screen, 0x404040));
        } finally {
            InterfaceClientConfig.MENU_INVENTORY_UI.set(style);
        }
        Client.act("tick");
        // Another tick after restoring the style is needed before the pack and the chrome kind
        // return.
        assertEquals(ContainerTheme.Kind.CHROME, ContainerTheme.kind(screen));
    }

    @Test
    void itemSidebarTabTogglesAndItsStateIsRemembered() {
        ContainerScreen screen = chest();
        var sidebar = ContainerItemSidebar.sidebar(screen);
        assertTrue(sidebar.available());
        // Starts from the current state rather than a fixed one, because the open state is
        // remembered between screens.
        boolean before = sidebar.layout().open();
        var tab = sidebar.layout().toggle();
        String click = "click " + tab.centerX() + " " + tab.centerY();
        Client.act(click);
        assertEquals(!before, sidebar.layout().open());
        assertEquals(!before, ContainerItemSidebar.sidebar(chest()).layout().open());
        // The tab is looked up again on the screen that is now open, because the earlier sidebar
        // belongs to the screen it replaced.
        tab = ContainerItemSidebar.sidebar(Client.screen()).layout().toggle();
        Client.act("click " + tab.centerX() + " " + tab.centerY());
        assertEquals(before, ContainerItemSidebar.sidebar(Client.screen()).layout().open());
        // Toggling twice leaves the remembered state as it was before the test.
        assertEquals(before, ContainerItemSidebar.sidebar(chest()).layout().open());
    }

    /** A chest screen of a class the theme does not know (a mod's subclass). */
    static final class ModdedChestScreen extends ContainerScreen {
        ModdedChestScreen(ChestMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
        }
    }

    @Test
    void unknownScreenKindKeepsVanillaAndRepaintedScreensGetNoChrome() {
        Inventory inventory = Client.mc().player.getInventory();
        ChestMenu menu = ChestMenu.threeRows(2, inventory, new SimpleContainer(27));
        var modded = new ModdedChestScreen(menu, inventory, Component.literal("Crate"));
        Client.mc().setScreen(modded);
        // The theme does not know this subclass of the chest screen, so it gets kind NONE and
        // every styling call falls back to what it was given.
        assertEquals(ContainerTheme.Kind.NONE, ContainerTheme.kind(modded));
        assertNull(ContainerChrome.layout(modded));
        assertEquals(0x404040, ContainerTheme.labelColor(modded, 0x404040));
        assertFalse(ContainerTheme.hideTitle(modded));
        // A point just above the panel's top is not counted as chrome on this screen.
        assertFalse(ContainerChrome.isOverChrome(modded, modded.getGuiLeft() + 88, modded.getGuiTop() - 4));
        assertNull(ChestSearch.field(modded));
        assertTrue(Client.mc().renderFrame().drawnTexts().stream()
            .filter(d -> d.text().equals("Crate")).allMatch(d -> d.color() == 0x404040));

        // A repainted kind gilds its labels but draws no chrome and keeps its title.
        var dispenser = new DispenserScreen(menu, inventory, Component.literal("Dispenser"));
        Client.mc().setScreen(dispenser);
        assertEquals(ContainerTheme.Kind.REPAINT, ContainerTheme.kind(dispenser));
        assertEquals(GOLD, ContainerTheme.labelColor(dispenser, 0x404040));
        assertNull(ContainerChrome.layout(dispenser));
        assertFalse(ContainerTheme.hideTitle(dispenser));
    }
}
