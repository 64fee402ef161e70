/*
 * Exercises the UI kit's client wiring on a client started once for the class. It covers the
 * gallery command and key, the gallery's panning and paging, the /tempestui skin override against
 * the configured skin, themed tooltip colours, resource-reload handling and the sprite
 * verification report. Before each test, reset closes any screen, configures TEMPEST and clears
 * the command override, so each test starts from the same skin state. Many checks read what a
 * rendered frame actually drew, through renderFrame or texts, rather than widget fields. Stderr is
 * captured to count the kit's reload log lines.
 */
package com.chad.tensuragui.ui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.menu.view.MenuViews;
import com.chad.tensuragui.client.menu.view.PlaceholderSkin;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiClient;
import com.chad.tensuragui.client.ui.UiSkins;
import com.chad.tensuragui.client.ui.gallery.KitGalleryScreen;
import com.chad.tensuragui.client.ui.skin.TempestMenuSkin;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.metadata.gui.GuiSpriteScaling;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/** The UI kit's client wiring: gallery, skin command, themed tooltips, reload checks. */
class UiKitTest {

    /**
     * Captured right after setup, before any test runs a skin command, so one test can check that
     * client setup applied the configured skin.
     */
    private static Ui.Skin skinAtSetup;

    @BeforeAll
    static void start() {
        Client.start("{\"mods\": [\"tensura\"], \"gui\": {\"width\": 640, \"height\": 360, \"scale\": 2}}");
        skinAtSetup = UiSkins.applied();
    }

    @BeforeEach
    void reset() {
        Client.mc().setScreen(null);
        // The config value is set first, then the "none" command clears any override left by a
        // previous test; "none" is not an exact skin name.
        InterfaceClientConfig.UI_SKIN.set(Ui.Skin.TEMPEST);
        Client.act("chat /tempestui skin none");
    }

    private record Pos(int x, int y) {}

    /** Where the gallery's first text (its title) is drawn: follows the pan. */
    private static Pos title() {
        // A fresh frame is rendered, and its first drawn text is taken as the title, whose
        // position moves with the pan.
        GuiGraphics.Drawn first = Client.mc().renderFrame().drawnTexts().getFirst();
        return new Pos(first.x(), first.y());
    }

    @Test
    void galleryOpensAfterChatClosesAndItsKeysPageAndPan() {
        // The command is sent while a chat screen is open. The gallery must wait until chat is
        // closed and a tick has passed.
        Client.mc().setScreen(new ChatScreen("/tempestui gallery"));
        Client.mc().player.connection.sendCommand("tempestui gallery");
        Client.act("tick");
        assertInstanceOf(ChatScreen.class, Client.screen(), "waits while chat is open");
        Client.mc().setScreen(null);
        Client.act("tick");
        assertInstanceOf(KitGalleryScreen.class, Client.screen());

        var home = title();
        // RIGHT pans by 160, scrolling one notch down pans 30 vertically, and HOME returns the
        // title to its starting position.
        Client.act("press RIGHT");
        assertEquals(home.x() - 160, title().x(), "pans right up to the board's overflow (800 - 640)");
        Client.act("scroll 100 100 -1");
        assertEquals(home.y() - 30, title().y(), "one notch down pans 30");
        Client.act("press HOME");
        assertEquals(home, title());
        Client.act("press TAB");
        assertTrue(Client.texts().getFirst().startsWith("KIT GALLERY"), "page 2: the live widgets");
        // M toggles reduced motion. It is pressed a second time so later tests keep the original
        // setting.
        boolean reduced = Ui.reducedMotion();
        Client.act("press M");
        assertEquals(!reduced, Ui.reducedMotion());
        Client.act("press M");
        // Tabbing back to the first page shows the title at home again, so the pan does not
        // survive a page switch.
        Client.act("press TAB");
        assertEquals(home, title());
    }

    @Test
    void galleryKeyOpensTheGalleryOnceBound() {
        // Binds the gallery key to G, then fires it by its mapping name.
        UiClient.GALLERY_KEY.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G));
        Client.act("key " + UiClient.GALLERY_KEY.getName());
        assertInstanceOf(KitGalleryScreen.class, Client.screen());
    }

    @Test
    void skinCommandOverridesAnswersAndConfigReloadsReapply() {
        assertEquals(Ui.Skin.TEMPEST, skinAtSetup, "applied at client setup");
        // The override wins whichever way it points: "placeholder" beats the configured TEMPEST,
        // and "tempest" beats the configured PLACEHOLDER. Each change is answered in chat with the
        // skin's name.
        Client.act("chat /tempestui skin placeholder");
        assertInstanceOf(PlaceholderSkin.class, MenuViews.skin());
        assertTrue(lastChat().endsWith("PLACEHOLDER"), lastChat());
        InterfaceClientConfig.UI_SKIN.set(Ui.Skin.PLACEHOLDER);
        Client.act("chat /tempestui skin tempest");
        assertInstanceOf(TempestMenuSkin.class, MenuViews.skin());
        assertTrue(lastChat().endsWith("TEMPEST"), lastChat());
        // "Tempest" differs in case, so it clears the override, and the configured PLACEHOLDER
        // shows through.
        Client.act("chat /tempestui skin Tempest");
        assertInstanceOf(PlaceholderSkin.class, MenuViews.skin(), "names match exactly; others clear the override");
        assertTrue(lastChat().endsWith("PLACEHOLDER"), lastChat());

        InterfaceClientConfig.UI_SKIN.set(Ui.Skin.TEMPEST);
        // Finds the mod's config whose spec is InterfaceClientConfig.SPEC, so the reload event
        // names the client config.
        ModConfig client = ModList.get().getModContainerById("tensura_gui").orElseThrow().getConfigs().stream()
            .filter(c -> c.getSpec() == InterfaceClientConfig.SPEC).findFirst().orElseThrow();
        // After the config is set back to TEMPEST, the Reloading event leaves the skin unchanged
        // until the next tick applies it.
        Main.modBus().post(new ModConfigEvent.Reloading(client));
        assertInstanceOf(PlaceholderSkin.class, MenuViews.skin(), "a reload applies on the render thread, not at once");
        Client.act("tick");
        assertInstanceOf(TempestMenuSkin.class, MenuViews.skin());
    }

    private static String lastChat() {
        return Client.mc().gui.getChat().messages().getLast().getString();
    }

    /**
     * Posts a tooltip colour event seeded with fixed colours and returns it after all listeners
     * have run. A getter that still returns a seed value shows the theme left that colour alone.
     */
    private static RenderTooltipEvent.Color tooltipColour() {
        return NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(ItemStack.EMPTY, new GuiGraphics(Client.mc()),
            0, 0, Client.mc().font, 0xF0100010, 0x505000FF, 0x5028007F));
    }

    @Test
    void tooltipsAreThemedOnTheModsScreensWithTempestAndDeferredOnesDrawAfterTheScreen() {
        Client.mc().setScreen(new KitGalleryScreen());
        // On the gallery with the TEMPEST skin, both the background and the top border are
        // replaced by ThemedTooltip's colours.
        assertEquals(ThemedTooltip.ITEM_BG, tooltipColour().getBackgroundStart());
        assertEquals(ThemedTooltip.ITEM_BORDER_TOP, tooltipColour().getBorderStart());
        Client.act("press TAB");
        Client.mc().moveMouse(30, 40); // the Track button defers its tooltip
        assertTrue(Client.texts().contains("Follow this evolution path"));
        // Moving the mouse off the button removes the deferred tooltip from the very next frame.
        Client.mc().moveMouse(5, 300);
        assertFalse(Client.texts().contains("Follow this evolution path"), "one frame only");

        // Theming needs both the TEMPEST skin and one of the mod's screens. With PLACEHOLDER the
        // seeded background stays, and on the vanilla title screen the seeded border stays.
        Client.act("chat /tempestui skin placeholder");
        assertEquals(0xF0100010, tooltipColour().getBackgroundStart());
        Client.act("chat /tempestui skin tempest");
        Client.mc().setScreen(new TitleScreen());
        assertEquals(0x505000FF, tooltipColour().getBorderStart());
    }

    @Test
    void reloadRefreshesPortraitsAndCachesThenVerifiesOnceWithoutOverlay(@TempDir Path pack) throws Exception {
        Path assets = pack.resolve("assets/tensura_gui");
        Files.createDirectories(assets.resolve("rebirth"));
        // The portrait file maps one race to a 32x32 region of a 64x64 sheet.
        Files.writeString(assets.resolve("rebirth/race_portraits.json"), """
            {"sheets": [{"texture": "tensura_gui:textures/gui/test_sheet.png", "width": 64, "height": 64}],
             "faces": {"tensura:test_race": {"sheet": 0, "uv": [0, 0, 32, 32]}}}""");
        Files.createDirectories(assets.resolve("textures/gui"));
        // The sheet file holds a single byte. Its later existence check passes anyway, so that
        // check needs only the resource to be found.
        Files.write(assets.resolve("textures/gui/test_sheet.png"), new byte[] {1});
        ResourceLocation sheet = ResourceLocation.fromNamespaceAndPath("tensura_gui", "textures/gui/test_sheet.png");
        // These false results come first, so the later true results show the reload refreshed both
        // the portraits and any cached texture answer.
        assertFalse(Draw.textureExists(sheet));
        assertFalse(RaceIcons.hasFace("tensura:test_race"));
        // The pack goes on top, is not required and is not fixed in place.
        Pack testPack = new Pack(new PackLocationInfo("test", Component.literal("test"), PackSource.DEFAULT, Optional.empty()),
            new PathPackResources.PathResourcesSupplier(pack), new PackSelectionConfig(false, Pack.Position.TOP, false));
        PackRepository packs = Client.mc().getResourcePackRepository();
        // The finder offers the pack. The repository is reloaded so it knows the pack, and only
        // then can the pack be selected by id.
        packs.addPackFinder(found -> found.accept(testPack));
        packs.reload();
        packs.addPack("test");
        try {
            // An overlay that draws nothing, set while resources reload. The kit's "UI kit:"
            // verification lines must not appear while any overlay is set.
            Client.mc().setOverlay(new Overlay() {
                @Override
                public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
            });
            // The reload and two ticks run with stderr captured, so the check covers any
            // verification that would run during them.
            String log = captureErr(() -> {
                Client.mc().reloadResourcePacks();
                Client.act("tick 2");
            });
            assertFalse(log.contains("UI kit:"), "not while the loading overlay shows");
            assertTrue(RaceIcons.hasFace("tensura:test_race"), log);
            assertTrue(Draw.textureExists(sheet), "texture cache cleared");
            Client.mc().setOverlay(null);
            // With the overlay cleared, three ticks yield exactly one "UI kit:" line, so
            // verification runs once after a reload and not on every tick.
            log = captureErr(() -> Client.act("tick 3"));
            assertEquals(1, log.lines().filter(l -> l.contains("UI kit:")).count(), log);
        } finally {
            // Removes the pack and reloads, so later tests see the normal resources again.
            packs.removePack("test");
            Client.mc().reloadResourcePacks();
        }
    }

    @Test
    void verifySpritesChecksNineSliceBordersAndRepeats() {
        var atlas = Client.mc().getGuiSprites();
        // TOOLTIP 16x16, borders 4: any border at its own size, else 4-borders with 16 + 8n.
        atlas.register(Sprites.Menu.TOOLTIP.id(), 16, 16, nine(16, 16, 1));
        atlas.register(Sprites.Menu.BUTTON_NORMAL.id(), 64, 20, nine(122, 20, 3));   // 64 + 58
        atlas.register(Sprites.Menu.MODAL.id(), 48, 48, nine(60, 48, 12));          // 48 + 12: not a repeat
        atlas.register(Sprites.Menu.WINDOW.id(), 100, 100, nine(148, 100, 20)); // a repeat, but borders 20 not 26
        // A stretched sprite is not nine-sliced, and it is expected among the sprites reported
        // fine.
        atlas.register(Sprites.Menu.SLOT.id(), 18, 18, new GuiSpriteScaling.Stretch());
        List<String> problems = UiClient.verifySprites();
        for (String fine : List.of("menu/tooltip", "menu/button_normal", "menu/slot"))
            assertFalse(problems.stream().anyMatch(p -> p.split(" ")[1].equals("tensura_gui:" + fine)), fine);
        assertTrue(problems.stream().anyMatch(p -> p.startsWith("scaling tensura_gui:menu/modal ")), problems.toString());
        assertTrue(problems.stream().anyMatch(p -> p.startsWith("scaling tensura_gui:menu/window ")), "border differs");
        // The keycap sprite was never registered, and the vignette texture is absent from the
        // resources, so each is reported missing.
        assertTrue(problems.contains("missing tensura_gui:menu/keycap"));
        assertTrue(problems.contains("missing texture tensura_gui:textures/gui/vignette.png"));
    }

    /**
     * Builds a nine-slice with the same border width on all four sides.
     */
    private static GuiSpriteScaling.NineSlice nine(int w, int h, int border) {
        return new GuiSpriteScaling.NineSlice(w, h, new GuiSpriteScaling.NineSlice.Border(border, border, border, border));
    }

    /**
     * Swaps System.err for an autoflushing buffer and restores the real stream in finally, even
     * when the body throws.
     */
    private static String captureErr(Runnable body) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            body.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
