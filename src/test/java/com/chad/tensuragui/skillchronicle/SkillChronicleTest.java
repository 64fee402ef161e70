/*
 * Exercises the Skill Chronicle on a simulated 480x270 client at scale 2 with six skills, of which
 * the player owns only Great Sage. The client side is driven through the key binding, clicks at
 * fixed screen coordinates and typed text, and the screen's result list is read back. The server
 * side is driven by posting server, logout and datapack events and by sending request packets
 * straight to the server. Every reply is recorded in a shared list by wrapping the network's
 * receive hook, which still passes each reply on to the screen, so tests count replies and look up
 * the latest one for a skill. The tests share one server, so the throttle tests first post a
 * server-stopped event to clear the throttle.
 */
package com.chad.tensuragui.skillchronicle;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.skillchronicle.SkillChronicleScreen;
import com.chad.tensuragui.config.InterfaceCommonConfig;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig;
import io.github.manasmods.tensura.entity.merchant.profession.DwarfProfession;
import io.github.manasmods.tensura.entity.merchant.trade.OneForMagicTomeTrade;
import io.github.manasmods.tensura.item.misc.MagicTomeItem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** Skill Chronicle (issue 5): the K key, the screen's search/filters/tabs/bookmark, the request/reply channel, the rules. */
class SkillChronicleTest {

    /**
     * The Client.act command that presses the Skill Chronicle key.
     */
    private static final String KEY = "key key.tensura_gui.skill_chronicle";
    /**
     * Filled by the wrapped receive hook in arrival order and never cleared, so tests compare
     * against a count taken first.
     */
    private static final List<ChronicleNetwork.Snapshot> replies = new ArrayList<>();
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        Client.start("""
            {"mods": ["tensura", "manascore", "architectury"], "gui": {"width": 480, "height": 270, "scale": 2},
             "skills": [{"id": "tensura:great_sage", "name": "Great Sage", "type": "UNIQUE"},
                        {"id": "tensura:predator", "name": "Predator", "type": "UNIQUE"},
                        {"id": "tensura:fire_resistance", "name": "Fire Resistance", "type": "RESISTANCE"},
                        {"id": "tensura:summon_hound_dog", "name": "Summon Hound Dog", "type": "SUMMONING_MAGIC"},
                        {"id": "tensura:molecular_manipulation", "name": "Molecular Manipulation", "type": "EXTRA"},
                        {"id": "othermod:gale", "name": "Gale", "type": "EXTRA"}],
             "player": {"name": "Rimuru", "race": "tensura:slime", "skills": [{"id": "tensura:great_sage", "mastery": 40}]}}
            """);
        // The server player behind the single local player, used by the unlock rules and the
        // posted events.
        player = Client.mc().getSingleplayerServer().getPlayerList().getPlayers().getFirst();
        // The original hook is kept so the screen still receives every reply after it is recorded.
        var screenHook = ChronicleNetwork.receive;
        ChronicleNetwork.receive = snapshot -> { replies.add(snapshot); screenHook.accept(snapshot); };
    }

    private static SkillChronicleScreen open() throws InterruptedException {
        // Clears the screen first, since the key opens the Chronicle only when no screen is up.
        Client.mc().setScreen(null);
        Client.act(KEY);
        Thread.sleep(350); // the screen swallows clicks for its first 300 ms
        return assertInstanceOf(SkillChronicleScreen.class, Client.screen());
    }

    /** Reset link, then Ctrl+F and the text. */
    private static void search(String text) {
        // The reset runs before the search so filters left by earlier steps don't narrow the
        // results; an empty text then searches everything.
        Client.act("click 40 246", "press CTRL+F", "type " + text);
    }

    /** Clicks the last drawn occurrence of a text (a filter choice draws over its parent). */
    private static void clickText(String text) {
        // reduce keeps the last match, the copy drawn on top; a missing text fails with the text
        // itself as the message.
        GuiGraphics.Drawn drawn = Client.mc().renderFrame().drawnTexts().stream()
            .filter(d -> d.text().equals(text)).reduce((a, b) -> b).orElseThrow(() -> new AssertionError(text));
        Client.act("click " + (drawn.x() + 2) + " " + (drawn.y() + 2));
    }

    private static String tr(String key) {
        return I18n.get("tensura_gui.skill_chronicle." + key);
    }

    private static ChronicleNetwork.Snapshot last(String id) {
        // The newest reply for the id, found by searching the list reversed.
        return replies.reversed().stream().filter(s -> s.id().equals(id)).findFirst().orElseThrow();
    }

    private static List<String> ids(SkillChronicleScreen screen) {
        return screen.results().stream().map(e -> e.id().toString()).toList();
    }

    private static UnlockRules.Check inspect(String id) {
        // Runs the unlock rules directly on the server player, bypassing the network and its
        // throttle.
        return UnlockRules.inspect(player, SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id)));
    }

    private static void tome(int level, String tag, String skill) {
        ResourceLocation tagId = ResourceLocation.parse(tag);
        // Tags the skill under the given tag and adds a dwarf magic trainer trade at that level
        // selling a tome from the tag, which creates a tome route once the routes are rescanned.
        SkillAPI.getSkillRegistry().tag(tagId, ResourceLocation.parse(skill));
        DwarfProfession.addMagicTrainerTrade(level, new OneForMagicTomeTrade(TagKey.create(SkillAPI.getSkillRegistry().key(), tagId)));
    }

    @Test
    void keyOpensChronicleOnlyWhenEnabledAndNoScreenIsOpen() throws Exception {
        open();
        Client.mc().setScreen(null);
        InterfaceClientConfig.ENABLED.set(false);
        // With the client switch off, the key opens nothing.
        Client.act(KEY);
        assertNull(Client.screen());
        InterfaceClientConfig.ENABLED.set(true);
        // Pressed in game, but another screen opened before the tick: the press is dropped, not kept for later.
        Client.mc().pressKey('K', 0);
        TitleScreen other = new TitleScreen();
        Client.mc().setScreen(other);
        // The tick drops the K press made while another screen was up, and the key pressed again
        // leaves the title screen in place; after that screen closes, a tick still opens nothing.
        Client.act("tick", KEY);
        assertSame(other, Client.screen());
        Client.mc().setScreen(null);
        Client.act("tick");
        assertNull(Client.screen());
    }

    @Test
    void searchFiltersAndTabsNarrowTheListAndStateIsRestoredOnReopen() throws Exception {
        SkillChronicleScreen screen = open();
        Client.act("click 40 246");
        // After a reset the list holds every registered skill.
        assertEquals(SkillAPI.getSkillRegistry().values().size(), screen.results().size());
        // Typing reaches the search box only once it has focus (Ctrl+F or a click), as the footer's "Ctrl F" hint says.
        Client.act("type predator");
        // Six is the whole registry, so the unfocused typing changed nothing; the click at 60,84
        // focuses the box.
        assertEquals(6, screen.results().size());
        Client.act("click 60 84", "type predator");
        assertEquals(List.of("tensura:predator"), ids(screen));

        search("");
        Client.act("click 45 105"); // Category
        // Each choice is clicked by its drawn text: Resistance leaves only Fire Resistance,
        // othermod only Gale and Owned only Great Sage.
        clickText("Resistance");
        assertEquals(List.of("tensura:fire_resistance"), ids(screen));
        Client.act("click 40 246", "click 86 105"); // Source
        clickText("othermod");
        assertEquals(List.of("othermod:gale"), ids(screen));
        Client.act("click 40 246", "click 130 105"); // Ownership
        clickText(tr("owned_filter"));
        // Choosing a filter leaves the Chronicle open.
        assertSame(screen, Client.screen());
        assertEquals(List.of("tensura:great_sage"), ids(screen));

        // The tab buttons at y 110 switch to Unlocks and then Mastery, each confirmed by its
        // uppercase heading.
        Client.act("click 235 110"); // Unlocks
        assertTrue(Client.texts().contains(tr("obtain").toUpperCase(Locale.ROOT)));
        Client.act("click 280 110"); // Mastery
        assertTrue(Client.texts().contains(tr("full_reference").toUpperCase(Locale.ROOT)));

        Client.act("press ESCAPE");
        assertNull(Client.screen());
        // Escape closes the screen and saves its state to the menu-state file under config; it
        // holds the Owned filter and tab 2, the Mastery tab just chosen.
        String saved = Files.readString(Path.of("config", "tensura-menu-state.json"));
        assertTrue(saved.contains("|skill-chronicle\":{") && saved.contains("\"state\":\"Owned\"") && saved.contains("\"tab\":2"), saved);
        // Reopening restores both the Owned filter and the Mastery tab.
        SkillChronicleScreen again = open();
        assertEquals(List.of("tensura:great_sage"), ids(again));
        assertTrue(Client.texts().contains(tr("full_reference").toUpperCase(Locale.ROOT)));
    }

    @Test
    void openScreenAsksServerAndUnlocksTabShowsTheReply() throws Exception {
        open();
        search("great sage");
        // Opening the Unlocks tab for Great Sage makes the screen ask the server; ten ticks let
        // the reply arrive.
        Client.act("click 235 110", "tick 10");
        ChronicleNetwork.Snapshot reply = last("tensura:great_sage");
        assertTrue(reply.owned());
        assertFalse(reply.mastered() || reply.disabled());
        assertEquals(1, reply.requirements().state());
        List<String> texts = Client.texts();
        assertTrue(texts.contains(tr("unlocked")), texts.toString());
        // Drawn lines may be wrapped, so any drawn text longer than ten characters that begins the
        // requirement text counts as shown.
        assertTrue(texts.stream().anyMatch(t -> t.length() > 10 && reply.requirements().text().startsWith(t)), texts.toString());
    }

    @Test
    void unownedSkillWithoutRouteGetsFallbackAnswerShownAsNotOwned() throws Exception {
        open();
        search("fire resistance");
        Client.act("click 235 110", "tick 10");
        ChronicleNetwork.Snapshot reply = last("tensura:fire_resistance");
        assertFalse(reply.owned());
        UnlockRules.Check fallback = reply.requirements();
        // Fire Resistance has no route here, so the fallback has no children and counts one
        // unknown.
        assertTrue(fallback.children().isEmpty());
        assertEquals(1, fallback.unknown());
        String key = "tensura_gui.skill_chronicle.route.none";
        // Expects the translation when the key exists, otherwise the built-in English sentence.
        assertEquals(I18n.exists(key) ? I18n.get(key) : "No unlock route is known for this ability. It comes from "
            + "its own mod's events, rewards or commands.", fallback.text());
        List<String> texts = Client.texts();
        assertTrue(texts.contains(tr("not_owned")), texts.toString());
        assertTrue(texts.stream().anyMatch(t -> t.length() > 10 && fallback.text().startsWith(t)), texts.toString());
    }

    @Test
    void serverThrottlesEachPlayerAndLogoutStopAndReloadResetState() {
        Client.mc().setScreen(null);
        ResourceLocation fire = ResourceLocation.parse("tensura:fire_resistance");
        // A server stop first clears throttle entries left by other tests.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(player.server));
        int before = replies.size();
        PacketDistributor.sendToServer(new ChronicleNetwork.Request(fire));
        PacketDistributor.sendToServer(new ChronicleNetwork.Request(fire));
        // Each answered request adds to replies before sendToServer returns, so the counts can be
        // checked at once.
        assertEquals(before + 1, replies.size(), "second request within 10 ticks is dropped");
        Client.act("tick 10");
        PacketDistributor.sendToServer(new ChronicleNetwork.Request(fire));
        assertEquals(before + 2, replies.size());
        // Logging out removes this player's throttle entry, so a request in the same tick is
        // answered.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        PacketDistributor.sendToServer(new ChronicleNetwork.Request(fire));
        assertEquals(before + 3, replies.size(), "logout clears the player's throttle entry");

        // Tome routes are scanned once; only a reload for everyone, or a server stop, rescans them.
        String fallback = inspect("tensura:predator").text();
        // A datapack sync for one player doesn't rescan the tome routes; a sync with a null player
        // does.
        tome(2, "tensura:test_tomes", "tensura:predator");
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(player.server.getPlayerList(), player));
        assertEquals(fallback, inspect("tensura:predator").text());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(player.server.getPlayerList(), null));
        assertEquals("Dwarf Magic Trainer tome", inspect("tensura:predator").text());
        tome(3, "tensura:more_tomes", "othermod:gale");
        // Gale's new tome stays unseen until the server stop, which rescans the routes.
        assertEquals(fallback, inspect("othermod:gale").text());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(player.server));
        assertEquals("Dwarf Magic Trainer tome", inspect("othermod:gale").text());
        PacketDistributor.sendToServer(new ChronicleNetwork.Request(fire));
        // The same stop also cleared this player's throttle entry.
        assertEquals(before + 4, replies.size(), "a server stop clears every throttle entry");
    }

    @Test
    void serverHandlerSendsNoReplyWhileTheCommonSwitchIsOff() {
        // Clears the throttle so the switch is the only reason a reply could be missing.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(player.server));
        ResourceLocation sage = ResourceLocation.parse("tensura:great_sage");
        int before = replies.size();
        InterfaceCommonConfig.ENABLED.set(false);
        try {
            PacketDistributor.sendToServer(new ChronicleNetwork.Request(sage));
            assertEquals(before, replies.size());
        } finally {
            // Restored in finally; with the switch back on, the same request gets its reply.
            InterfaceCommonConfig.ENABLED.set(true);
        }
        PacketDistributor.sendToServer(new ChronicleNetwork.Request(sage));
        assertEquals(before + 1, replies.size());
    }

    @Test
    void checkCountsLeavesAndAnyGroupCountsOnlyItsBestRoute() {
        UnlockRules.Check halfRoute = new UnlockRules.Check("half", 0,
            List.of(new UnlockRules.Check("a", 1), new UnlockRules.Check("b", 0)), false);
        UnlockRules.Check unknownRoute = new UnlockRules.Check("unknown", -1,
            List.of(new UnlockRules.Check("c", 1), new UnlockRules.Check("d", 1), new UnlockRules.Check("e", -1)), false);
        UnlockRules.Check either = new UnlockRules.Check("either", 0, List.of(halfRoute, unknownRoute), true);
        // Either counts only its best route: unknownRoute has 2 of 3 leaves met (c and d, with e
        // unknown) against halfRoute's 1 of 2, giving met 2, total 3, unknown 1 and 67 percent,
        // 2/3 rounded.
        assertArrayEquals(new int[] {2, 3, 1, 67}, new int[] {either.met(), either.total(), either.unknown(), either.percent()});
        UnlockRules.Check all = new UnlockRules.Check("all", 0, List.of(halfRoute, unknownRoute), false);
        // All adds both routes: 1+2 met of 2+3 leaves with one unknown, and 3/5 gives 60 percent.
        assertArrayEquals(new int[] {3, 5, 1, 60}, new int[] {all.met(), all.total(), all.unknown(), all.percent()});
        // A group whose own state is 1 reports 100 percent even though its one route is only half
        // met.
        assertEquals(100, new UnlockRules.Check("met group", 1, List.of(halfRoute), false).percent());
    }

    @Test
    void inspectKeepsOneRouteAsIsJoinsSeveralAsEitherOfAndSkipsAThrowingRoute() {
        // Both skills get a level-1 tome route under one tag, and the sync with a null player
        // rescans the routes.
        tome(1, "tensura:route_tomes", "tensura:summon_hound_dog");
        tome(1, "tensura:route_tomes", "tensura:molecular_manipulation");
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(player.server.getPlayerList(), null));
        ManasSkill hound = SkillAPI.getSkillRegistry().get(ResourceLocation.parse("tensura:summon_hound_dog"));
        // With a Hound Dog tome in the first inventory slot, one of its two routes counts as met:
        // 1 of 2, 50 percent.
        player.getInventory().items.set(0, new ItemStack(new MagicTomeItem(new Item.Properties(), hound)));
        try {
            UnlockRules.Check either = inspect("tensura:summon_hound_dog");
            assertTrue(either.any());
            assertEquals(List.of("Tame an evolved Hound Dog", "Dwarf Magic Trainer tome"),
                either.children().stream().map(c -> c.text().substring(0, Math.min(25, c.text().length()))).toList());
            assertArrayEquals(new int[] {1, 2, 50}, new int[] {either.met(), either.total(), either.percent()});

            // With its Molecular Manipulation entry null, that skill's other route throws; inspect
            // skips it and returns the tome route as is, without an either-of group.
            ExtraSkillConfig broken = new ExtraSkillConfig();
            broken.MolecularManipulation = null;
            ConfigRegistry.register(broken);
            assertEquals("Dwarf Magic Trainer tome", inspect("tensura:molecular_manipulation").text());
        } finally {
            // A default config and an empty slot are restored so other tests see the normal
            // routes.
            ConfigRegistry.register(new ExtraSkillConfig());
            player.getInventory().items.set(0, ItemStack.EMPTY);
        }
    }
}
