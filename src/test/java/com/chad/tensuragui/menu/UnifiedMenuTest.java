/*
 * Drives the unified menu on a simulated client started with the quest mod loaded. It checks
 * results through the quest network's server-side state and through the texts drawn each frame.
 * Before every test a fresh quest book and progress snapshot are installed and the screen is
 * cleared, so pins, tracking and claims from one test do not carry into the next. Helpers open the
 * menu on a tab and paint one frame, read the menu's private per-tab view map by reflection to
 * reach the quests view's debug coordinates, and click a point or a rectangle's centre, each click
 * followed by one client tick.
 */
package com.chad.tensuragui.menu;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.InvUi;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.view.QuestsView;
import com.chad.tensuraquests.client.QuestScreen;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;

import io.github.manasmods.tensura.client.screen.TensuraPageScreen;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The unified menu with TensuraQuests loaded: its Quests tab, tray popovers and the inventory fallback. */
class UnifiedMenuTest {

    /**
     * UUID of the simulated local player, read once after start; quest state is installed and read
     * back under it.
     */
    private static UUID me;

    @BeforeAll
    static void start() {
        // The client starts once per class at a 960x540 GUI with scale 1, the size the
        // small-window test restores in its finally block.
        Client.start("""
            {"mods": ["tensura", "manascore", "architectury", "tensura_quests"],
             "gui": {"width": 960, "height": 540, "scale": 1},
             "races": [{"id": "tensura:slime", "name": "Slime"}],
             "player": {"name": "Rimuru", "race": "tensura:slime"}}""");
        // Set before any menu opens, so every screen in these tests runs with the reduced-motion
        // setting on.
        InterfaceClientConfig.UI_REDUCED_MOTION.set(true);
        me = Client.mc().player.getUUID();
    }

    /** The book the server sends: one quest under way, one completed with its reward waiting. */
    @BeforeEach
    void questBook() {
        // Two quests in one chapter: wood needs 10 logs and meet needs a single talk.
        QuestBook book = new QuestBook(List.of(new QuestBook.Chapter("start", "Beginnings")), List.of(
            new QuestBook.Quest("wood", "start", "Gather wood", "",
                List.of(new QuestBook.Objective("logs", "Logs", 10)), List.of(new QuestBook.Reward("", 0, "50 XP"))),
            new QuestBook.Quest("meet", "start", "Meet the slime", "",
                List.of(new QuestBook.Objective("talk", "Talk", 1)), List.of(new QuestBook.Reward("", 0, "A friend")))));
        // Progress is keyed by the quest ids above: wood stands at 4 of 10 logs and meet has its
        // one talk done.
        QuestNetwork.setState(me, new QuestSnapshot(book, Map.of(
            "wood", new QuestSnapshot.Progress(Map.of("logs", 4L), true, false, false, false, 0, 0),
            "meet", new QuestSnapshot.Progress(Map.of("talk", 1L), true, true, true, false, 1, 1)), "", ""));
        // Clears any screen left open by the previous test so each test opens the menu fresh.
        Client.mc().setScreen(null);
    }

    /** Opens the menu on {@code tab} the way the Codex routes a menu tab, and paints one frame. */
    private static UnifiedMenuScreen open(MenuTab tab) {
        // Goes through the inventory UI's screen factory rather than constructing the menu, so the
        // tab routing is part of what is tested.
        Client.mc().setScreen(InvUi.screen(Client.mc().player, tab));
        UnifiedMenuScreen menu = assertInstanceOf(UnifiedMenuScreen.class, Client.screen());
        // One painted frame lays out the views, so the debug coordinates and tray rectangles are
        // ready for clicks.
        Client.mc().renderFrame();
        return menu;
    }

    private static QuestsView quests(UnifiedMenuScreen menu) throws ReflectiveOperationException {
        // The views map is private, so it is read reflectively and the quests tab's entry is cast
        // to QuestsView.
        Field views = UnifiedMenuScreen.class.getDeclaredField("views");
        views.setAccessible(true);
        return (QuestsView) ((Map<?, ?>) views.get(menu)).get(MenuTab.QUESTS);
    }

    private static void click(double[] at, int button) {
        // The tick after the click lets any action the click queued run before the caller asserts.
        Client.mc().click(at[0], at[1], button);
        Client.mc().tick();
    }

    private static void click(Rect r) {
        // Left-clicks the centre: a rect at x 100 with w 21 is clicked at x 110.5, since dividing
        // by 2.0 keeps the half pixel.
        click(new double[]{r.x() + r.w() / 2.0, r.y() + r.h() / 2.0}, 0);
    }

    @Test
    void questCardsPinTrackClaimAndOpenInTheBook() throws ReflectiveOperationException {
        UnifiedMenuScreen menu = open(MenuTab.QUESTS);
        assertEquals(MenuTab.QUESTS, menu.tab());
        QuestsView view = quests(menu);
        // The whole debug string is passed as the failure message, so a mismatch shows what the
        // view held.
        assertTrue(view.debugState().startsWith("available=true chapters=1 cards=2"), view.debugState());

        // The first card's pin gem makes wood the tracked quest on the server side.
        click(view.debugPinGem(0), 0);
        assertEquals("wood", QuestNetwork.serverState(me).tracked());
        // Ticks separate the two gem clicks; later in this test, two clicks with no ticks between
        // them are taken as a double click.
        Client.act("tick 10");
        click(view.debugPinGem(0), 0);                  // the tracked card's gem stops tracking
        assertEquals("", QuestNetwork.serverState(me).tracked());

        Client.act("tick 10");
        // A single left click shows the card's actions; the one whose drawn text begins with Track
        // selec is found in the next frame and clicked a few pixels inside its label.
        click(view.debugCardCenter(0), 0);
        GuiGraphics frame = Client.mc().renderFrame();
        GuiGraphics.Drawn track = frame.drawnTexts().stream()
            .filter(d -> d.text().startsWith("Track selec")).findFirst().orElseThrow();
        click(new double[]{track.x() + 4, track.y() + 3}, 0);
        assertEquals("wood", QuestNetwork.serverState(me).tracked());

        // A card's menu (right click): open in book, toggle pin, claim, claim all.
        click(view.debugCardCenter(1), 1);
        // Three Downs and Enter pick an entry in that card menu; the assertion checks that meet
        // ended up claimed.
        Client.act("press DOWN", "press DOWN", "press DOWN", "press ENTER");
        assertTrue(QuestNetwork.serverState(me).progress().get("meet").claimed());

        // The ticks and the fresh frame keep the earlier clicks from joining the double click and
        // lay the cards out again after the claim.
        Client.act("tick 10");
        Client.mc().renderFrame();
        click(view.debugCardCenter(0), 0);
        click(view.debugCardCenter(0), 0);              // a double click opens the quest
        Client.act("tick");
        // The quest screen must have opened on wood, the card that was double-clicked.
        assertEquals("wood", assertInstanceOf(QuestScreen.class, Client.screen()).openQuest().id());
    }

    @Test
    void aClosedQuestSheetLeavesNoCardTooltipsOverTheChapters() throws ReflectiveOperationException {
        Client.mc().getWindow().setGuiSize(400, 260, 1);  // small enough for the survival sheet
        try {
            QuestsView view = quests(open(MenuTab.QUESTS));
            click(view.debugChapterCenter(0), 0);            // the chapter opens the card sheet
            Client.mc().renderFrame();
            // The card's centre is read while the sheet is open, then the mouse moves there after
            // Escape, over the chapter list; the quest title must not be drawn as a leftover
            // tooltip.
            double[] card = view.debugCardCenter(0);
            Client.act("press ESCAPE");                      // back to the chapters
            Client.mc().moveMouse(card[0], card[1]);
            assertFalse(Client.texts().contains("Gather wood"));
        } finally {
            // Restored in finally so a failure doesn't leave the other tests on the small window.
            Client.mc().getWindow().setGuiSize(960, 540, 1);
        }
    }

    @Test
    void trayArchivesAndSettingsPopoversOpenTheirScreens() {
        UnifiedMenuScreen menu = open(MenuTab.QUESTS);
        // Indexes 3 and 4 are used below, so the tray must hold at least five rectangles.
        Rect[] tray = menu.layout().tray();             // archives and settings fill the tray's last two places
        click(tray[3]);
        // With the quests tab open the archives list the evolution tree, unlike the inventory
        // fallback test further down.
        assertTrue(Client.texts().contains(I18n.get("tensura_gui.honour.evolution_tree")));
        Client.act("press DOWN", "press ENTER", "tick");     // the quest book heads the archives
        assertInstanceOf(QuestScreen.class, Client.screen());

        // The quest book replaced the menu, so it is reopened; the tray rectangles from the first
        // layout are reused, which needs both openings to lay out the tray the same way.
        menu = open(MenuTab.QUESTS);
        click(tray[4]);
        Client.act("press DOWN", "press DOWN", "press ENTER");   // the interface settings
        // The interface settings open as an overlay on the same menu rather than replacing the
        // screen.
        assertSame(menu, Client.screen());
        assertTrue(menu.overlayOpen());
        // Escape closes the overlay before the settings popover is opened a second time.
        Client.act("press ESCAPE");
        click(tray[4]);
        Client.act("press DOWN", "press ENTER", "tick");         // Tensura's settings
        assertEquals(-1, assertInstanceOf(TensuraPageScreen.class, Client.screen()).getPage());
    }

    @Test
    void inventoryFallbackLeavesTheTabOnlyHonoursOutOfTheArchives() {
        // What the styled inventory falls back to when it fails.
        Client.mc().setScreen(new UnifiedMenuScreen(Client.mc().player, MenuTab.INVENTORY));
        // The menu is built directly and no frame is painted before the tray rectangle is read
        // from its layout.
        UnifiedMenuScreen menu = assertInstanceOf(UnifiedMenuScreen.class, Client.screen());
        click(menu.layout().tray()[3]);
        List<String> texts = Client.texts();
        // The quest book is matched by prefix, so extra text after its name still passes, while
        // the evolution tree's exact label must be absent.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith(I18n.get("tensura_gui.honour.quest_book"))), texts.toString());
        assertFalse(texts.contains(I18n.get("tensura_gui.honour.evolution_tree")), texts.toString());
    }
}
