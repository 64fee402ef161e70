/*
 * Runs the rebirth rite end to end on a simulated client with a small world of nine races, three
 * of them starting races, and two skills. The tests run in a fixed order on one shared client, so
 * each depends on the screen and race the earlier ones left; several clear the race first with
 * setRace(null). The run helper spends real wall time rendering frames and ticking, because the
 * rite's animations and the seal's hold are timed by the clock. view() reads the rite's private
 * view by reflection to check its stage. Results are checked in the client session and on the
 * integrated server's player, through its container menu's selected index and the race read from
 * RaceAPI.
 */
package com.chad.tensuragui.rebirth;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.chrome.CodexMenus;
import com.chad.tensuragui.client.rebirth.RebirthWorldSkip;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.awakening.AwakeningView;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.data.RebirthResources;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.mojang.blaze3d.platform.InputConstants;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.TensuraWorld;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.client.screen.TensuraPageScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rebirth rite, its seal, the race compendium and evolution tree, the world skip and the data reload (issue 9). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RebirthTest {
    // Pool (starting races, registration order): slime 0, human 1, goblin 2; Random is 3.
    // Pillars: 1 mortal (human), 2 majin (slime, goblin).
    static final String WORLD = """
        {"mods": ["tensura", "manascore", "architectury"],
         "skills": [{"id": "tensura:predator", "name": "Predator", "type": "UNIQUE"},
                    {"id": "tensura:fire_resistance", "name": "Fire Resistance", "type": "RESISTANCE"}],
         "races": [
          {"id": "tensura:slime", "name": "Slime", "difficulty": "EASY", "evolutions": ["tensura:demon_slime"], "intrinsic": ["tensura:fire_resistance"]},
          {"id": "tensura:demon_slime", "name": "Demon Slime", "starting": false, "ep": 5000, "evolutions": ["tensura:god_slime"]},
          {"id": "tensura:god_slime", "name": "God Slime", "starting": false, "ep": 50000, "needs": ["tensura:predator"]},
          {"id": "tensura:metal_slime", "name": "Metal Slime", "starting": false},
          {"id": "tensura:human", "name": "Human", "difficulty": "EASY", "evolutions": ["tensura:enlightened_human"]},
          {"id": "tensura:enlightened_human", "name": "Enlightened Human", "starting": false, "ep": 10000},
          {"id": "tensura:goblin", "name": "Goblin", "difficulty": "EASY", "evolutions": ["tensura:hobgoblin"]},
          {"id": "tensura:hobgoblin", "name": "Hobgoblin", "starting": false, "ep": 2000},
          {"id": "tensura:kijin", "name": "Oni Lord", "starting": false}],
         "player": {"name": "Rimuru", "mode": "survival", "magicule": [800, 1000], "aura": [300, 500]}}""";

    /** The seal's centre on a 480x270 screen (the rite's 960x540 base at half scale). */
    static final int SEAL_X = 442, SEAL_Y = 244;

    @BeforeAll
    static void start() {
        // The first test expects the rite on screen right after this start, with no call that
        // opens it.
        Client.start(WORLD);
    }

    /** Frames and ticks for {@code ms} of wall time: the rite's motions and the seal's hold run on the clock. */
    static void run(long ms) {
        // Being a do-while, a call with ms 0 still paints one frame and runs one tick; with 30 ms
        // sleeps, run(1300) makes at most 44 frame-tick pairs, fewer when frames are slow.
        long end = System.currentTimeMillis() + ms;
        do {
            Client.mc().renderFrame();
            Client.mc().tick();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure instead of letting the test go on with
                // less time than it asked for.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    static TempestReincarnationScreen rite() {
        // Fails when the current screen isn't the rite, so session() and view() fail the same way.
        return assertInstanceOf(TempestReincarnationScreen.class, Client.screen());
    }

    static RebirthSession session() {
        return rite().session();
    }

    static AwakeningView view() {
        try {
            // view is a private field of the rite; any reflection error becomes an assertion
            // failure.
            var field = TempestReincarnationScreen.class.getDeclaredField("view");
            field.setAccessible(true);
            return (AwakeningView) field.get(rite());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ServerPlayer serverPlayer() {
        // The integrated server's copy of the local player, looked up by UUID; server-side results
        // such as the container menu and the race are read from it.
        return Client.mc().getSingleplayerServer().getPlayerList().getPlayer(Client.mc().player.getUUID());
    }

    static String race() {
        // Null when the player has no race, which the tests use to show that nothing was sealed.
        return RaceAPI.getRaceFrom(serverPlayer()).getRace().map(r -> r.getRaceId().toString()).orElse(null);
    }

    /** Opens the rite as the server does, leaves the opening (or a remembered category) and picks pillar {@code key}. */
    static void openRiteOn(String key) {
        TensuraWorld.openReincarnation(false);
        run(100);
        // When the opening cinematic is playing or the rite opened away from the pillars, Escape
        // leaves it; the 1100 ms that follow let that transition end before the pillar key is
        // pressed.
        if (view().cinematicActive() || view().stage() != AwakeningView.Stage.PILLARS) Client.act("press ESCAPE");
        run(1100);
        Client.act("press " + key);
        // 1300 ms covers the move into the race list, which the stage assertion then confirms.
        run(1300);
        assertEquals(AwakeningView.Stage.RACES, view().stage());
    }

    /** Enter opens the seal; the rite takes input once its 2.4 s arc has played. */
    static void openSeal() {
        Client.act("press ENTER");
        assertEquals(RebirthState.View.CONFIRM, session().state().view);
        // Waits out the 2.4 s arc with 100 ms to spare.
        run(2500);
    }

    @Test
    @Order(1)
    void tensurasReincarnationScreenIsSwappedForTheRite() {
        TempestReincarnationScreen rite = rite();
        // Opened as a real rebirth, the rite isn't browsing and drives the player's own container
        // menu.
        assertFalse(rite.browse());
        assertSame(Client.mc().player.containerMenu, rite.getMenu());
    }

    @Test
    @Order(2)
    void riteSkipsOpeningPicksCategoryListsSearchesComparesAndShowsConstellation() {
        // After 200 ms the opening cinematic is still running; Escape skips straight to the
        // pillars.
        run(200);
        assertTrue(view().cinematicActive());
        Client.act("press ESCAPE");
        assertFalse(view().cinematicActive());
        assertEquals(AwakeningView.Stage.PILLARS, view().stage());

        // Pillar 2 holds slime and goblin, and slime is the one selected first.
        Client.act("press 2");
        run(1300);
        assertEquals(AwakeningView.Stage.RACES, view().stage());
        assertEquals("tensura:slime", session().selected().id());
        assertTrue(Client.texts().containsAll(List.of("Goblin", "Slime")));
        // Two Ups from Slime reach Random and one Down from Random reaches Goblin.
        Client.act("press UP", "press UP");
        assertTrue(session().randomSelected());
        Client.act("press DOWN");
        assertEquals("tensura:goblin", session().selected().id());

        // The search keeps slim and reselects slime, the only match among this pillar's races.
        Client.act("press CTRL+F", "type slim", "press ENTER");
        assertEquals("slim", session().state().search);
        assertEquals("tensura:slime", session().selected().id());

        // Ctrl+C opens the comparison with the selected race on the left; Enter then fills the
        // right side.
        Client.act("press CTRL+C");
        run(800);
        assertTrue(session().state().comparison.open);
        assertEquals("tensura:slime", session().state().comparison.leftId);
        Client.act("press ENTER");
        assertNotNull(session().state().comparison.rightId);
        Client.act("press ESCAPE");
        assertFalse(session().state().comparison.open);
        run(800);
        // The rite remembers its search for the next open: clear it (Esc clears, then leaves the field).
        Client.act("press CTRL+F", "press ESCAPE", "press ESCAPE");
        // Cleared so that later tests reopening the rite see the full race list.
        assertEquals("", session().state().search);

        // Space switches to the constellation and C returns to the race list.
        Client.act("press SPACE");
        assertEquals(AwakeningView.Stage.CONSTELLATION, view().stage());
        Client.act("press C");
        assertEquals(AwakeningView.Stage.RACES, view().stage());
    }

    @Test
    @Order(3)
    void swapNeedsTheSettingAPlayerAndTheExactClass() {
        LocalPlayer player = Client.mc().player;
        // Container id 7 and zeroed extras make a menu used only for this check; the swap must be
        // skipped when the setting is off, when the screen is an anonymous subclass and when there
        // is no local player.
        ReincarnationMenu menu = new ReincarnationMenu(7, player.getInventory(), player, false, 0, 0, 0);
        InterfaceClientConfig.REBIRTH_SCREEN.set(false);
        try {
            Client.mc().setScreen(new ReincarnationScreen(menu, player.getInventory(), Component.empty()));
            assertEquals(ReincarnationScreen.class, Client.screen().getClass());
        } finally {
            InterfaceClientConfig.REBIRTH_SCREEN.set(true);
        }
        // An anonymous subclass has a different class from ReincarnationScreen, so the exact-class
        // check leaves it alone.
        Client.mc().setScreen(new ReincarnationScreen(menu, player.getInventory(), Component.empty()) {});
        assertFalse(Client.screen() instanceof TempestReincarnationScreen);
        // Restored in finally so later tests still have a local player.
        Client.mc().player = null;
        try {
            Client.mc().setScreen(new ReincarnationScreen(menu, player.getInventory(), Component.empty()));
            assertEquals(ReincarnationScreen.class, Client.screen().getClass());
        } finally {
            Client.mc().player = player;
        }
    }

    @Test
    @Order(4)
    void holdingEnterOnTheSealRebirthsThePlayerAsTheChosenRace() {
        // Pillar 1 holds only human, so it is selected at once.
        openRiteOn("1");
        assertEquals("tensura:human", session().selected().id());
        openSeal();
        // Holding Enter for 1300 ms completes the seal; the server menu then shows index 1,
        // human's place in the pool, and the player is human.
        Client.mc().holdKey(InputConstants.KEY_RETURN, 0);
        run(1300);
        Client.mc().releaseKey(InputConstants.KEY_RETURN, 0);
        ReincarnationMenu menu = assertInstanceOf(ReincarnationMenu.class, serverPlayer().containerMenu);
        assertEquals(1, menu.getSelectedIndex());
        assertEquals("tensura:human", race());
        // 400 ms later the rite has closed and no screen is left.
        run(400);
        assertNull(Client.screen());
    }

    @Test
    @Order(5)
    void anEarlyReleaseSealsNothingAndAFullMouseHoldOnRandomSendsThePoolSize() {
        // Clearing the race lets this test rebirth again after the previous test made the player
        // human.
        TensuraWorld.setRace(Client.mc().player.getUUID(), null);
        openRiteOn("2");
        Client.act("press UP", "press UP");
        assertTrue(session().randomSelected());
        openSeal();
        Client.mc().holdKey(InputConstants.KEY_SPACE, 0);
        // A 300 ms Space hold is released too early: a second later nothing has been submitted and
        // there is still no race.
        run(300);
        Client.mc().releaseKey(InputConstants.KEY_SPACE, 0);
        run(1000);
        assertFalse(session().submitter().submitted());
        assertNull(race());

        // A 1300 ms mouse hold on the seal's centre seals Random, which reaches the server as
        // index 3; the race it yields is only checked for being set.
        Client.mc().mouseDown(SEAL_X, SEAL_Y, 0);
        run(1300);
        Client.mc().mouseUp(SEAL_X, SEAL_Y, 0);
        assertEquals(3, ((ReincarnationMenu) serverPlayer().containerMenu).getSelectedIndex());
        assertNotNull(race());
    }

    @Test
    @Order(6)
    void withTheTwoClickSettingTwoClicksOnTheSealSeal() {
        TensuraWorld.setRace(Client.mc().player.getUUID(), null);
        // Two clicks take the place of the hold; the setting is reset in finally.
        InterfaceClientConfig.REBIRTH_SEAL_TWO_CLICKS.set(true);
        try {
            openRiteOn("2");
            assertEquals("tensura:slime", session().selected().id());
            openSeal();
            // The first click submits nothing, the second submits, and the player becomes a slime.
            Client.act("click " + SEAL_X + " " + SEAL_Y);
            assertFalse(session().submitter().submitted());
            Client.act("click " + SEAL_X + " " + SEAL_Y);
            assertTrue(session().submitter().submitted());
            assertEquals("tensura:slime", race());
        } finally {
            InterfaceClientConfig.REBIRTH_SEAL_TWO_CLICKS.set(false);
        }
    }

    @Test
    @Order(7)
    void worldIsSkippedOnlyWhileTheRiteCoversTheScreen() {
        // Right after opening, skip is false; it turns true only after 100 ms of frames and ticks,
        // and false again when the setting is off or no screen is shown.
        TensuraWorld.openReincarnation(false);
        assertFalse(RebirthWorldSkip.skip());
        run(100);
        assertTrue(RebirthWorldSkip.skip());
        InterfaceClientConfig.REBIRTH_SKIP_WORLD.set(false);
        assertFalse(RebirthWorldSkip.skip());
        InterfaceClientConfig.REBIRTH_SKIP_WORLD.set(true);
        Client.mc().setScreen(null);
        assertFalse(RebirthWorldSkip.skip());
    }

    @Test
    @Order(8)
    void compendiumIsReadOnlyAndTheTreeOpensOnThePlayersRaceOrFallsBackToTensura() {
        // With a race set, the Evolution page's Tree button opens the rite read-only in browse
        // mode on the constellation, with the player's slime selected.
        TensuraWorld.setRace(Client.mc().player.getUUID(), "tensura:slime");
        clickTreeOnEvolutionPage();
        assertTrue(rite().browse());
        assertTrue(session().readOnly());
        assertEquals(AwakeningView.Stage.CONSTELLATION, view().stage());
        assertEquals("tensura:slime", session().selected().id());

        Client.mc().setScreen(null);
        // The races honour opens a browsing rite on a detached menu with container id -1 rather
        // than the player's menu.
        honour("races").run();
        assertTrue(rite().browse());
        assertEquals(-1, rite().getMenu().containerId);
        assertNotSame(Client.mc().player.containerMenu, rite().getMenu());
        Client.act("press 2");
        run(1300);
        // Enter while browsing read-only leaves the state on MAIN instead of moving to the seal's
        // CONFIRM view.
        Client.act("press ENTER");
        assertEquals(RebirthState.View.MAIN, session().state().view);

        // With the rite turned off, the evolution tree honour opens Tensura's page screen on page
        // -2; the setting is restored in finally.
        InterfaceClientConfig.REBIRTH_SCREEN.set(false);
        try {
            Client.mc().setScreen(null);
            honour("evolution_tree").run();
            assertEquals(-2, assertInstanceOf(TensuraPageScreen.class, Client.screen()).getPage());
        } finally {
            InterfaceClientConfig.REBIRTH_SCREEN.set(true);
        }
    }

    /** Opens the Chronicle's Evolution page and clicks its Tree button where its label is drawn. */
    static void clickTreeOnEvolutionPage() {
        // The Chronicle is opened on its Evolution tab with null as the first argument, and 2600
        // ms of frames pass before the Tree label is looked up.
        Client.mc().setScreen(new ChronicleScreen(null, MenuTab.EVOLUTION));
        run(2600);
        var tree = Client.mc().renderFrame().drawnTexts().stream()
            .filter(d -> d.text().equalsIgnoreCase(I18n.get("tensura_gui.evolution.tree"))).findFirst().orElseThrow();
        Client.act("click " + (tree.x() + 4) + " " + (tree.y() + 3));
    }

    static Runnable honour(String id) {
        // Finds a Codex honour by id and returns its action without running it; a missing id fails
        // the test.
        return CodexMenus.honours(false).stream().filter(h -> h.id().equals(id)).findFirst().orElseThrow().action();
    }

    @Test
    @Order(9)
    void everyResourceReloadRereadsTheRebirthData() {
        // A resource reload raises the generation by exactly one, showing the rebirth data was
        // read again.
        long generation = RebirthResources.INSTANCE.generation();
        Client.mc().reloadResourcePacks();
        assertEquals(generation + 1, RebirthResources.INSTANCE.generation());
        LocalPlayer player = Client.mc().player;
        // After the reload a catalog names kijin Kijin although the world calls it Oni Lord, puts
        // it in the ogre family, links slime to metal slime by an item edge and gives slime a face
        // icon; none of these come from the world JSON.
        RebirthCatalog catalog = RebirthCatalog.build(
            new ReincarnationMenu(-1, player.getInventory(), player, false, 0, 0, 0), player, true);
        var kijin = catalog.browseForm("tensura:kijin", player);
        assertEquals("Kijin", kijin.name());
        assertEquals(RebirthFamily.OGRE, kijin.family());
        assertTrue(catalog.graphs().data("tensura:slime").edges().stream()
            .anyMatch(e -> e.to().equals("tensura:metal_slime") && e.kind() == EdgeKind.ITEM));
        assertTrue(RaceIcons.hasFace("tensura:slime"));
    }

    @Test
    @Order(10)
    void aSidewaysScrollOnTheConstellationLeavesItsZoom() {
        // The previous test left no rite open, so it is opened again on pillar 2; 1500 ms let the
        // constellation settle before its DRAG TO PAN lines are read.
        openRiteOn("2");
        Client.act("press SPACE");
        assertEquals(AwakeningView.Stage.CONSTELLATION, view().stage());
        run(1500);
        List<String> before = Client.texts().stream().filter(t -> t.contains("DRAG TO PAN")).toList();
        assertFalse(before.isEmpty());
        // A purely sideways scroll at the centre of the 480x270 screen must leave those hint lines
        // exactly as they were.
        Client.mc().scroll(240, 135, 1.0, 0.0);
        run(800);
        assertEquals(before, Client.texts().stream().filter(t -> t.contains("DRAG TO PAN")).toList());
        // Closes the rite so the class leaves no screen open.
        Client.mc().setScreen(null);
    }
}
