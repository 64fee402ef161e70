/*
 * Drives the Chronicle book through one shared client. The world has two skills, a slime race that
 * can evolve, and a player who owns one of the skills. Keys, clicks and screen changes go through
 * Client. The helpers below render and tick in real time until the book's opening, page turn or
 * closing has finished, because its motion follows the clock. closeScreens restores config
 * switches and closes any open screen after each test, so the tests do not depend on their order.
 */
package com.chad.tensuragui.chronicle;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.menu.MenuHost;
import com.chad.tensuragui.client.menu.MenuScreenSwap;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.view.PrestigeView;
import com.chad.tensuragui.client.menu.view.abilities.SeenSkills;
import com.chad.tensuragui.client.skills.CooldownTracker;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.crypticdev.stextras.client.screen.STSkillLockScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Chronicle book: how it is opened, its pages and keys, and the client hooks around it. */
class ChronicleBookTest {

    /**
     * Launcher action line for the key bound to the main-menu binding; it is sent alone or ahead
     * of other actions.
     */
    private static final String MAIN_KEY = "key tensura.keybinding.main_gui";
    private static final ResourceLocation SAGE = ResourceLocation.parse("tensura:great_sage");

    @BeforeAll
    static void start() {
        Client.start("""
            {"mods": ["tensura", "manascore", "architectury", "stextras"],
             "skills": [{"id": "tensura:great_sage", "name": "Great Sage", "type": "UNIQUE"},
                        {"id": "tensura:predator", "name": "Predator", "type": "UNIQUE"}],
             "races": [{"id": "tensura:slime", "name": "Slime", "evolutions": ["tensura:demon_slime"]},
                       {"id": "tensura:demon_slime", "name": "Demon Slime", "starting": false, "ep": 5000}],
             "player": {"name": "Rimuru", "race": "tensura:slime", "magicule": [800, 1000], "aura": [300, 500],
                        "skills": [{"id": "tensura:great_sage", "mastery": 40}]}}""");
    }

    @AfterEach
    void closeScreens() {
        // Two tests switch these replacements off. Restoring them here and closing the screen
        // means each test starts with no screen open and both replacements active.
        InterfaceClientConfig.MENU_REPLACE_TENSURA_MAIN.set(true);
        InterfaceClientConfig.MENU_REPLACE_STEXTRAS.set(true);
        Client.mc().setScreen(null);
    }

    /** Frames and ticks in real time (the book's motion runs on the clock) while the condition holds. */
    private static void waitWhile(BooleanSupplier condition) {
        // A six-second deadline with a 40 ms sleep per pass gives at most about 150 frame-and-tick
        // passes before the assertion below reports a timeout instead of hanging.
        long end = System.currentTimeMillis() + 6000;
        while (condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Client.mc().renderFrame();
            try { Thread.sleep(40); } catch (InterruptedException e) { throw new RuntimeException(e); }
            Client.mc().tick();
        }
        // Fails only when the deadline ran out with the condition still true; a condition that is
        // already false on entry passes at once.
        assertFalse(condition.getAsBoolean(), "timed out");
    }

    /** The open book, once it has settled open (after the cover or a page turn). */
    private static ChronicleScreen book() {
        // Fails fast if the open screen is not the book; the wait then covers a cover opening or a
        // page turn still in progress.
        ChronicleScreen book = assertInstanceOf(ChronicleScreen.class, Client.screen());
        waitWhile(() -> book.phase() != ChronicleScreen.Phase.OPEN);
        return book;
    }

    private static void turn(String press, MenuTab expected) {
        Client.act("press " + press);
        assertEquals(expected, book().tab(), press);
    }

    /** Closes the settled book with a key and waits out its leaving. */
    private static void close(String action) {
        ChronicleScreen book = book();
        Client.act(action);
        waitWhile(() -> Client.screen() == book);
    }

    @Test
    void pauseMenuButtonOpensTheBookAndClosingReturnsToThePauseMenu() {
        Client.act("pause");
        PauseScreen pause = assertInstanceOf(PauseScreen.class, Client.screen());
        // The click at 20,20 is expected to hit the book shortcut on the full pause menu, which
        // opens the book on the status page.
        Client.act("click 20 20");
        assertEquals(MenuTab.STATUS, book().tab());
        close("press ESCAPE");
        assertSame(pause, Client.screen());

        // The reduced pause screen (F3+Esc) gets no shortcut.
        Client.mc().setScreen(new PauseScreen(false));
        Client.act("click 20 20");
        assertInstanceOf(PauseScreen.class, Client.screen());
    }

    @Test
    void closingDuringTheOpeningOrAPageTurnStillCloses() {
        // Both actions run back to back, so escape arrives before the book has settled open.
        Client.act(MAIN_KEY, "press ESCAPE");               // still forming: leaves at once
        assertNull(Client.screen());

        Client.act(MAIN_KEY);
        ChronicleScreen book = book();
        Client.act("press CTRL+3", "press ESCAPE");         // mid-turn: settles on the new page, then leaves
        assertEquals(MenuTab.EVOLUTION, book.tab());
        waitWhile(() -> Client.screen() == book);
        assertNull(Client.screen());
    }

    @Test
    void tensuraMainScreenOpensTheStatusPageEvenAfterAnotherPageWasLastRead() {
        Client.act(MAIN_KEY);
        assertEquals(MenuTab.STATUS, book().tab());
        turn("CTRL+2", MenuTab.SKILLS);
        close(MAIN_KEY);                                   // Tensura's main key closes the book too
        assertNull(Client.screen());

        Client.act(MAIN_KEY);
        assertEquals(MenuTab.STATUS, book().tab());

        Client.mc().setScreen(null);
        // With replacement off, the same key shows Tensura's own main screen instead of the book.
        InterfaceClientConfig.MENU_REPLACE_TENSURA_MAIN.set(false);
        Client.act(MAIN_KEY);
        assertInstanceOf(MainScreen.class, Client.screen());
    }

    @Test
    void stExtrasSkillLockScreenOpensThePrestigePageOnItsLocks() {
        Client.act(MAIN_KEY);
        book();
        // The evolution page is read last, so the lock screen below shows that prestige is chosen
        // regardless of the last page read.
        turn("CTRL+3", MenuTab.EVOLUTION);
        Client.mc().setScreen(null);

        Client.mc().setScreen(new STSkillLockScreen());
        ChronicleScreen book = book();
        assertEquals(MenuTab.PRESTIGE, book.tab());
        assertTrue(((PrestigeView) book.currentView()).debugState().startsWith("section=SKILL_LOCKS"),
            ((PrestigeView) book.currentView()).debugState());

        // The classic button's one-time bypass, and the config switch, leave SlimeThroneExtras' own screen.
        Client.mc().setScreen(null);
        // The opening right after the bypass keeps the lock screen's own class; the later opening
        // keeps it because the switch is off.
        MenuScreenSwap.bypassStExtrasOnce();
        Client.mc().setScreen(new STSkillLockScreen());
        assertInstanceOf(STSkillLockScreen.class, Client.screen());
        Client.mc().setScreen(null);
        InterfaceClientConfig.MENU_REPLACE_STEXTRAS.set(false);
        Client.mc().setScreen(new STSkillLockScreen());
        assertInstanceOf(STSkillLockScreen.class, Client.screen());
    }

    @Test
    void statusPageAndPageKeys() {
        Client.act(MAIN_KEY);
        assertEquals(MenuTab.STATUS, book().tab());
        Client.act("tick");
        List<String> texts = Client.texts();
        // The expected strings trace to the world JSON. 800 / 1,000 and 300 / 500 are the player's
        // magicule and aura pairs. 1,500 is the two maxima added together, and 30% is 1,500 out of
        // the 5,000 ep set on the Demon Slime race, which is shown upper-cased.
        for (String shown : List.of("1,500", "1,000", "500", "800 / 1,000", "300 / 500", "DEMON SLIME", "30%",
                I18n.get("tensura_gui.chronicle.demon_lord"), I18n.get("tensura_gui.chronicle.hero"))) {
            assertTrue(texts.contains(shown), shown + " in " + texts);
        }

        turn("CTRL+2", MenuTab.SKILLS);
        // ] moves one page forward and [ one page back through status, skills, evolution and
        // prestige; CTRL plus a digit jumps straight to a page.
        turn("]", MenuTab.EVOLUTION);
        turn("]", MenuTab.PRESTIGE);
        turn("]", MenuTab.STATUS);                          // wraps round
        turn("[", MenuTab.PRESTIGE);
        turn("CTRL+1", MenuTab.STATUS);

        Client.act("press E");                              // the inventory key
        assertEquals(MenuTab.INVENTORY, assertInstanceOf(MenuHost.class, Client.screen()).tab());
    }

    @Test
    void hudIsHiddenOnlyWhileOneOfTheModsScreensIsOpen() {
        Client.act(MAIN_KEY);
        // The HUD is hidden with the book open, shown again once the book is closed, left alone
        // under the vanilla pause screen, and hidden again under the inventory menu.
        assertTrue(hudCancelled());
        Client.mc().setScreen(null);
        assertFalse(hudCancelled());
        Client.act("pause");
        assertFalse(hudCancelled());
        Client.mc().setScreen(null);
        Client.act("key key.inventory");                    // the mod's inventory menu
        assertTrue(hudCancelled(), String.valueOf(Client.screen()));
    }

    private static boolean hudCancelled() {
        // Posts a new pre-render HUD event with a zero delta and reports whether a listener
        // cancelled it; post returns the event it was given.
        return NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(new GuiGraphics(Client.mc()), DeltaTracker.ZERO))
            .isCanceled();
    }

    @Test
    void ticksTrackCooldownsAndLoggingOutResetsThemAndSavesSeenSkills() throws Exception {
        var player = Client.mc().player;
        // Slot 0 of the owned skill gets a cooldown of 30, so one tick lets the tracker record 30
        // as its peak.
        SkillAPI.getSkillsFrom(player).getSkill(SAGE).orElseThrow().setCoolDown(0, 30);
        Client.act("tick");
        assertEquals(30, CooldownTracker.peak(SAGE, 0));

        Path seen = Path.of("config", "tensura_gui-seen_skills.json");
        // Deleting the file first means the content read below can only come from the save done on
        // logout.
        Files.deleteIfExists(seen);
        SeenSkills.markSeen(player.getUUID(), ResourceLocation.parse("tensura:predator"));
        // Posting the logout event directly runs the logout handlers without leaving the world.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Client.mc().gameMode, player));
        assertEquals(0, CooldownTracker.peak(SAGE, 0));
        String saved = Files.readString(seen);
        assertTrue(saved.contains(player.getUUID().toString()) && saved.contains("tensura:predator"), saved);
        // Clears the cooldown so later tests on the shared player do not start with it running.
        SkillAPI.getSkillsFrom(player).getSkill(SAGE).orElseThrow().setCoolDown(0, 0);
    }
}
