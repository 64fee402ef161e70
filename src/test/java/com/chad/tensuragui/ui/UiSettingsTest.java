/*
 * Opens the mod's settings screen before each test the way the mod list's Config button does:
 * through the tensura_gui container's IConfigScreenFactory, with a TitleScreen as parent. Widgets
 * are looked up by their translated text and clicked at their centre. Option-list rows are clicked
 * at positions computed from the list's geometry, all through Client.act. The tests cover hub
 * buttons for mods that are not loaded, the inventory page's layout editor, reset, frame toggle
 * and style choice, design paging and restyling, and the font picker. Some tests write config
 * values back at their end so the next test sees the expected state.
 */
package com.chad.tensuragui.ui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.frontend.ButtonDesign;
import com.chad.tensuragui.client.frontend.ButtonDesignScreen;
import com.chad.tensuragui.client.frontend.InventoryUiSettingsScreen;
import com.chad.tensuragui.client.frontend.UserInterfaceScreen;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.gallery.KitGalleryScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The User Interface hub from the mod list's Config button and the pages it opens. */
class UiSettingsTest {

    /**
     * Translation key prefix of the hub's buttons. Lookups match the translated string of this
     * prefix plus a suffix.
     */
    private static final String HUB = "tensura_gui.frontend.ui";
    private static final String INV = "tensura_gui.frontend.inv";

    @BeforeAll
    static void start() {
        Client.start("{\"mods\": [\"tensura\"], \"gui\": {\"width\": 640, \"height\": 360, \"scale\": 2}}");
    }

    @BeforeEach
    void openHub() {
        ModContainer container = ModList.get().getModContainerById("tensura_gui").orElseThrow();
        Client.mc().setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
            .createScreen(container, new TitleScreen()));
    }

    private static AbstractWidget widget(String key) {
        // Translates the key first, because the widgets carry the displayed string that lookups
        // compare against.
        return byText(Component.translatable(key).getString());
    }

    private static AbstractWidget byText(String text) {
        // Takes the first AbstractWidget whose displayed text matches exactly. When none matches,
        // it fails with an AssertionError naming the text.
        return Client.screen().children().stream().filter(c -> c instanceof AbstractWidget w
            && w.getMessage().getString().equals(text)).map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    private static void click(int x, int y) {
        Client.act("click " + x + " " + y);
    }

    private static void click(AbstractWidget w) {
        // Integer division puts the click at the widget's centre, rounded down.
        click(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
    }

    /** A row of the option list: rows are 25 high from 4 below its top; 0 = left/whole, 1 = right half. */
    private static void clickRow(int row, int half) {
        OptionsList list = (OptionsList) Client.screen().children().stream()
            .filter(c -> c instanceof OptionsList).findFirst().orElseThrow();
        // Example with a list 640 wide whose top is at y: row 1, half 1 clicks x = 320 - 80 + 160
        // = 400 and y = y + 4 + 25 + 10, i.e. 10 below that row's top.
        click(list.getWidth() / 2 - 80 + half * 160, list.getY() + 4 + row * 25 + 10);
    }

    @Test
    void hubButtonsOfAbsentModsAreInactive() {
        assertInstanceOf(UserInterfaceScreen.class, Client.screen());
        // Start loaded only the tensura mod, so the hud and status-menu buttons are inactive while
        // the inventory button is active. Clicking an inactive button leaves the hub open.
        assertFalse(widget(HUB + ".open.hud").active);
        assertFalse(widget(HUB + ".open.status_menus").active);
        assertTrue(widget(HUB + ".open.inv").active);
        click(widget(HUB + ".open.hud"));
        assertInstanceOf(UserInterfaceScreen.class, Client.screen());
    }

    @Test
    void inventoryPageCustomisesResetsAndTogglesFrames() {
        click(widget(HUB + ".open.inv"));
        assertInstanceOf(InventoryUiSettingsScreen.class, Client.screen());
        var settings = Client.screen();

        clickRow(1, 0); // Customise: the codex fits 640x360
        assertInstanceOf(SurvivalUiScreen.class, Client.screen(), "the layout editor");
        // Escape from the editor returns the same page instance, not a new one.
        Client.act("press ESCAPE");
        assertSame(settings, Client.screen(), "the editor returns to the page");

        ModConfig client = ModList.get().getModContainerById("tensura_gui").orElseThrow().getConfigs().stream()
            .filter(c -> c.getSpec() == InterfaceClientConfig.SPEC).findFirst().orElseThrow();
        // The offsets are set and a config reload is posted, then a frame is rendered so the page
        // sees them before Reset clears the list to empty.
        InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS.set(List.of("codex.survival.main=5,5"));
        Main.modBus().post(new ModConfigEvent.Reloading(client));
        Client.texts(); // a frame refreshes the buttons
        clickRow(1, 1); // Reset
        assertEquals(List.of(), InterfaceClientConfig.MENU_INVENTORY_UI_OFFSETS.get());

        // Row 2 is a toggle: one click flips the frames setting.
        boolean frames = InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES.get();
        clickRow(2, 0);
        assertEquals(!frames, InterfaceClientConfig.MENU_INVENTORY_COMPONENT_FRAMES.get());
    }

    @Test
    void inventoryStyleChoiceIsSavedAndATooLargeStyleCannotBeCustomised() {
        click(widget(HUB + ".open.inv"));
        // One click on the style row saves ORB_FAN to the config.
        clickRow(0, 0);
        assertEquals(InvUiStyle.ORB_FAN, InterfaceClientConfig.MENU_INVENTORY_UI.get());
        Client.texts();
        // Customise with ORB_FAN leaves the settings page open, because the layout needs more room
        // than 640x360. The style is then set back to CODEX.
        clickRow(1, 0); // Orb fan needs 620x400
        assertInstanceOf(InventoryUiSettingsScreen.class, Client.screen());
        InterfaceClientConfig.MENU_INVENTORY_UI.set(InvUiStyle.CODEX);
    }

    @Test
    void buttonDesignsPageSixAtATimeAndTheChoiceRestylesButtons() {
        click(widget("tensura_gui.frontend.buttons.open"));
        ButtonDesignScreen designs = assertInstanceOf(ButtonDesignScreen.class, Client.screen());
        assertEquals(13, ButtonDesign.values().length);
        // Thirteen designs at six per page make pages 0 to 2. The current design, OBSIDIAN_GLASS
        // as the 13th, is index 12, and 12 / 6 = 2, so only it shows.
        assertEquals(2, designs.pageIndex(), "opens on the page of the current design (the 13th)");
        assertEquals(List.of("obsidian_glass"), visibleCards());
        click(widget("tensura_gui.frontend.buttons.previous"));
        assertEquals(List.of("demon", "hero", "verdant", "dwarven", "storm", "abyss"), visibleCards());
        click(widget("tensura_gui.frontend.buttons.hero"));
        assertEquals(ButtonDesign.HERO, ButtonDesign.current());
        assertEquals(ButtonDesign.HERO, InterfaceClientConfig.UI_BUTTON_DESIGN.get());
        // Two more "previous" clicks from page 1 leave the page at 0 instead of going below it.
        click(widget("tensura_gui.frontend.buttons.previous"));
        click(widget("tensura_gui.frontend.buttons.previous"));
        assertEquals(0, designs.pageIndex(), "paging stops at the first page");
        click(widget("tensura_gui.frontend.buttons.classic"));
        // Classic buttons draw a different idle label colour from illustrated designs such as
        // HERO. The design ends as OBSIDIAN_GLASS, which the paging test expects as current.
        assertEquals(0xFFF4F1E8, trackLabelColour(), "classic idle label");
        InterfaceClientConfig.UI_BUTTON_DESIGN.set(ButtonDesign.HERO);
        assertEquals(0xFFE0F2FE, trackLabelColour(), "illustrated designs' idle label");
        InterfaceClientConfig.UI_BUTTON_DESIGN.set(ButtonDesign.OBSIDIAN_GLASS);
    }

    private static List<String> visibleCards() {
        // Cards are visible widgets whose key is under the buttons prefix. Only widgets wider than
        // 150 count, which leaves the narrower paging controls out.
        return Client.screen().children().stream().filter(c -> c instanceof AbstractWidget w && w.visible
                && w.getMessage().getContents() instanceof TranslatableContents t
                && t.getKey().startsWith("tensura_gui.frontend.buttons.") && w.getWidth() > 150)
            .map(c -> ((TranslatableContents) ((AbstractWidget) c).getMessage().getContents()).getKey()
                .substring("tensura_gui.frontend.buttons.".length()))
            .toList();
    }

    /** The gallery's live "Track" button, away from the cursor, takes the chosen design's label colour (last draw: over the shadow). */
    private static int trackLabelColour() {
        Client.mc().setScreen(new KitGalleryScreen());
        Client.act("press TAB");
        Client.mc().moveMouse(5, 340);
        GuiGraphics frame = Client.mc().renderFrame();
        // reduce((a, b) -> b) keeps the last text starting with "Tra" in draw order.
        return frame.drawnTexts().stream().filter(d -> d.text().startsWith("Tra")).reduce((a, b) -> b).orElseThrow().color();
    }

    @Test
    void fontPickerSavesItsChoiceAndReopensTheHub() {
        var hub = Client.screen();
        click(byText("Interface Font: Smooth")); // an option button reads "caption: value"
        // One click moves the font from Smooth to ENGRAVED, both in the config and live. The hub
        // is reopened as a new instance, and UiFonts.set then restores the live SMOOTH choice.
        assertEquals(UiFonts.Choice.ENGRAVED, InterfaceClientConfig.UI_FONT.get());
        assertEquals(UiFonts.Choice.ENGRAVED, UiFonts.choice());
        assertInstanceOf(UserInterfaceScreen.class, Client.screen());
        assertNotSame(hub, Client.screen());
        UiFonts.set(UiFonts.Choice.SMOOTH);
    }
}
