/*
 * Plays the Chronicle book through a simulated client and checks the results on the integrated
 * server's player data: ability slots and modes, toggles, locks, presets, tracked evolution, race,
 * hero status and STExtras prestige data. start() boots once with a skill roster, two races and a
 * configured player, then turns on reduced motion, names Great Sage's three modes and makes
 * Predator toggleable. Each test opens a page with open(n), clicks in book pixels that click()
 * maps through the viewport, and reads back through the views' debug accessors. The client is
 * shared, so learned skills and an evolved race carry over between tests, while mode and config
 * changes are undone in finally blocks.
 */
package com.chad.tensuragui.menu;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.chronicle.ChronicleLayout;
import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.compat.stextras.SoulGradeSync;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.menu.view.EvolutionView;
import com.chad.tensuragui.client.menu.view.PrestigeView;
import com.chad.tensuragui.client.menu.view.SkillsView;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.TensuraWorld;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.client.screen.TensuraPageScreen;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.crypticdev.stextras.config.STPrestigeConfig;
import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;
import org.crypticdev.stextras.quest.registry.QuestRegistry;
import org.crypticdev.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Chronicle's Skills, Evolution and Prestige pages, played through the book as a player reaches them. */
class ChroniclePagesTest {

    /**
     * The two UNIQUE skills in the roster, used both to find list rows and as the expected content
     * of slots.
     */
    private static final ResourceLocation SAGE = ResourceLocation.parse("tensura:great_sage");
    private static final ResourceLocation PREDATOR = ResourceLocation.parse("tensura:predator");
    /** The right leaf's edges, for the controls the Chronicle places on it. */
    private static final int R0 = ChronicleLayout.RIGHT_PAGE.x(), R1 = ChronicleLayout.RIGHT_PAGE.right();
    /**
     * The left leaf's x, the base for controls that are clicked at fixed offsets on the left page.
     */
    private static final int L0 = ChronicleLayout.LEFT_PAGE.x();
    /**
     * Set in start(); identifies the same player in both the client and the server data.
     */
    private static UUID me;

    @BeforeAll
    static void start() {
        // The player starts with five of the six skills; sage_two is held back so a test can grant
        // it later and look for the NEW pill.
        Client.start("""
            {"mods": ["tensura", "manascore", "architectury", "stextras"],
             "gui": {"width": 960, "height": 540, "scale": 1},
             "skills": [{"id": "tensura:great_sage", "name": "Great Sage", "type": "UNIQUE"},
                        {"id": "tensura:predator", "name": "Predator", "type": "UNIQUE"},
                        {"id": "tensura:fire_resistance", "name": "Fire Resistance", "type": "RESISTANCE"},
                        {"id": "tensura:sage_two", "name": "Sage Two", "type": "EXTRA"},
                        {"id": "tensura:water_blade", "name": "Water Blade", "type": "MAGIC"},
                        {"id": "tensura:ogre_flame", "name": "Ogre Flame", "type": "BATTLEWILL"}],
             "races": [{"id": "tensura:slime", "name": "Slime", "evolutions": ["tensura:demon_slime"]},
                       {"id": "tensura:demon_slime", "name": "Demon Slime", "starting": false, "ep": 5000}],
             "player": {"name": "Rimuru", "race": "tensura:slime", "magicule": [800, 1000], "aura": [300, 500],
                        "skills": [{"id": "tensura:great_sage", "mastery": 40}, {"id": "tensura:predator", "mastery": 10},
                                   {"id": "tensura:fire_resistance", "mastery": 5}, {"id": "tensura:water_blade", "mastery": 1},
                                   {"id": "tensura:ogre_flame", "mastery": 2}]}}""");
        // The book opens and turns at once, so no frame timing is needed.
        InterfaceClientConfig.UI_REDUCED_MOTION.set(true);
        ((TensuraSkill) SkillAPI.getSkillRegistry().get(SAGE)).setModeNames("Analyze", "Predict", "Calculate");
        // Making Predator toggleable gives the Skills page's toggle control something to act on.
        SkillAPI.getSkillRegistry().get(PREDATOR).setToggleable(true);
        me = Client.mc().player.getUUID();
        TensuraStorages.getData(me).setBonusSkillLock(1);
    }

    /** Opens the Chronicle with Tensura's main key and turns to page {@code n} (Ctrl+n). */
    private static ChronicleScreen open(int n) {
        // Any open screen is closed first so the main key opens the book fresh; CTRL+n then turns
        // to page n, which in these tests is 2 Skills, 3 Evolution and 4 Prestige.
        Client.mc().setScreen(null);
        Client.act("key tensura.keybinding.main_gui", "press CTRL+" + n);
        return assertInstanceOf(ChronicleScreen.class, Client.screen());
    }

    private static Object view() {
        // Casts the current screen, so it throws ClassCastException if the book is no longer
        // showing.
        return ((ChronicleScreen) Client.screen()).currentView();
    }

    /** Clicks a point given in book pixels. */
    private static void click(double bx, double by, int button) {
        ChronicleLayout book = ((ChronicleScreen) Client.screen()).viewport();
        // Book pixels are scaled and then offset by the viewport: with x at 100 and scale 0.5,
        // book x 400 becomes 100+400*0.5 = 300; the button goes in as the third argument, 0 for
        // left and 1 for right.
        Client.act("click " + (book.x() + bx * book.scale()) + " " + (book.y() + by * book.scale()) + " " + button);
    }

    private static void click(double[] at) {
        // Left-clicks a {x, y} book point as returned by the views' debug accessors.
        click(at[0], at[1], 0);
    }

    private static TensuraPlayerData server() {
        // The server copy of the player's data, found by UUID; assertions read this copy to show
        // that a click reached the server.
        return TensuraStorages.getData(Client.mc().getSingleplayerServer().getPlayerList().getPlayer(me));
    }

    private static String shown() {
        // The ids of the rows now listed, separated by spaces in list order; row() relies on that
        // order.
        return ((SkillsView) view()).debugShown();
    }

    /** The Skill sub-tab with the "All" category picked from the category dropdown (its first row). */
    private static SkillsView allSkills() {
        SkillsView skills = assertInstanceOf(SkillsView.class, view());
        // Sub-tab 0 is chosen before the category chip, so "All" applies to the Skill sub-tab.
        click(skills.debugSubtab(0));
        click(skills.debugChip(0));
        Client.act("press DOWN", "press ENTER");
        return skills;
    }

    private static int row(ResourceLocation id) {
        // The position of id in the listing, or -1 if it is not shown.
        return List.of(shown().split(" ")).indexOf(id.toString());
    }

    @Test
    void skillsPageBrowsesSubTabsCategoriesFiltersAndMarksNewSkills() {
        open(2);
        SkillsView skills = allSkills();
        // Sub-tabs 1 and 2 each hold one of the player's skills: the MAGIC Water Blade and the
        // BATTLEWILL Ogre Flame.
        click(skills.debugSubtab(1));
        assertEquals("tensura:water_blade", shown());
        click(skills.debugSubtab(2));
        assertEquals("tensura:ogre_flame", shown());
        click(skills.debugSubtab(0));
        // Category dropdown: All, Resistance, Intrinsic, Common, Extra, Unique...
        click(skills.debugChip(0));
        // One DOWN reaches All, so six reach Unique, the sixth entry, leaving only the two UNIQUE
        // skills.
        Client.act("press DOWN", "press DOWN", "press DOWN", "press DOWN", "press DOWN", "press DOWN", "press ENTER");
        assertEquals("tensura:great_sage tensura:predator", shown());
        // Any search text looks across every category of the kind; "f:" tokens filter by state.
        click(skills.debugSearchCenter(0));
        // ESCAPE leaves the search box but keeps the text; only Predator is toggleable, so Sage
        // drops out of the list.
        Client.act("type f:toggleable", "press ESCAPE");
        assertFalse(shown().contains(SAGE.toString()), shown());
        assertTrue(shown().contains(PREDATOR.toString()), shown());
        // The filters popover (beside the search) ends with "clear".
        click(L0 + 386, 264, 0);
        // UP then ENTER picks the popover's last entry, clear, which brings Sage back.
        Client.act("press UP", "press ENTER");
        assertTrue(shown().contains(SAGE.toString()), shown());

        // A skill learned after the page first listed the roster wears the NEW pill until it is selected.
        TensuraWorld.giveSkill(me, "tensura:sage_two", 3);
        // Picking All again lists the roster anew, and six ticks let the new row show before the
        // NEW pill is looked for.
        allSkills();
        Client.act("tick 6");
        assertTrue(Client.texts().contains("NEW"));
        // Selecting the new row removes its pill.
        click(skills.debugRowCenter(row(ResourceLocation.parse("tensura:sage_two"))));
        assertFalse(Client.texts().contains("NEW"));
    }

    @Test
    void skillsPageBindsCyclesTogglesLocksAndManagesPresetsOnTheServer() {
        open(2);
        SkillsView skills = allSkills();
        // Preset 0, then Great Sage, then its second mode (index 1, Predict), then slot 0: the
        // server slot then holds Sage in mode 1.
        click(skills.debugPresetCenter(0));
        click(skills.debugRowCenter(row(SAGE)));
        click(skills.debugModeChip(1));
        click(skills.debugSlotCenter(0));
        assertEquals(SAGE, server().getAbilitySlots(0).get(0).getSkill().getRegistryName());
        assertEquals(1, server().getAbilitySlots(0).get(0).getMode());
        // The slot's menu (right click): Clear, Next mode, Prev mode, Inspect.
        click(skills.debugSlotCenter(0)[0], skills.debugSlotCenter(0)[1], 1);
        // One DOWN reaches Clear, so two reach Next mode, which moves the slot from mode 1 to 2.
        Client.act("press DOWN", "press DOWN", "press ENTER");
        assertEquals(2, server().getAbilitySlots(0).get(0).getMode());
        // The wheel up over a slot steps its mode back.
        ChronicleScreen book = (ChronicleScreen) Client.screen();
        // scroll takes screen coordinates, so the slot's book point is mapped through the
        // viewport; the wheel-up amount 1 takes the mode from 2 back to 1.
        Client.mc().scroll(book.viewport().screenX(skills.debugSlotCenter(0)[0]),
            book.viewport().screenY(skills.debugSlotCenter(0)[1]), 1);
        assertEquals(1, server().getAbilitySlots(0).get(0).getMode());

        click(skills.debugRowCenter(row(PREDATOR)));
        click(R1 - 27, 224, 0);                          // toggle
        assertTrue(SkillAPI.getSkillsFrom(me).getSkill(PREDATOR).orElseThrow().isToggled());
        click(R1 - 39, 252, 0);                          // lock
        assertEquals(List.of(PREDATOR), server().getLockedSkills());

        // Preset 2 is selected, made active, then renamed; CTRL+A selects the old name so the
        // typed text replaces it, and the tick comes before the server is checked.
        click(skills.debugPresetCenter(2));
        click(R0 + 250, 596, 0);                         // set active
        assertEquals(2, server().getActivePreset());
        click(R0 + 94, 596, 0);                          // the preset's name
        Client.act("press CTRL+A", "type Fire set", "press ESCAPE", "tick");
        assertEquals("Fire set", server().getPresetName(2));
    }

    @Test
    void arrowingToAnotherSkillBindsItInTheModeItShows() {
        // Predator gets two modes for this test only; the finally block clears them so other tests
        // see Predator without modes.
        TensuraWorld.setModes(PREDATOR.toString(), List.of("Eat", "Store"));
        try {
            open(2);
            SkillsView skills = allSkills();
            click(skills.debugPresetCenter(0));
            click(skills.debugRowCenter(row(SAGE)));
            click(skills.debugModeChip(2));              // Calculate, the third mode
            // Moves the selection one row toward Predator, whichever side of Sage it is listed on.
            Client.act(row(PREDATOR) > row(SAGE) ? "press DOWN" : "press UP");
            assertEquals(PREDATOR.toString(), skills.debugSelected());
            // The key binds the selected Predator to slot index 2 in mode 0, Eat, not in the
            // Calculate index 2 chosen for Sage.
            Client.act("key tensura.keybinding.activate_slot_3");
            assertEquals(PREDATOR, server().getAbilitySlots(0).get(2).getSkill().getRegistryName());
            assertEquals(0, server().getAbilitySlots(0).get(2).getMode());   // the strip shows Eat
        } finally {
            TensuraWorld.setModes(PREDATOR.toString(), List.of());
        }
    }

    @Test
    void evolutionPageTracksEvolvesAwakensAndOpensTheTree() {
        // The client data gets 6000 magicule and the hero egg, which the evolve and awakening
        // steps below then succeed with.
        TensuraPlayerData data = TensuraStorages.getData(me);
        data.setMagicule(6000, 6000);
        data.setHeroEgg(true);
        open(3);
        EvolutionView evolution = assertInstanceOf(EvolutionView.class, view());
        click(evolution.debugRowCenter(0));
        click(evolution.debugTrack(0));
        assertEquals(ResourceLocation.parse("tensura:demon_slime"), server().getTrackedEvolution().getRegistryName());
        Client.act("tick 41");                           // the buttons cool down after a request
        click(evolution.debugEvolve(0));
        Client.act("press ENTER");                       // confirms the modal
        assertEquals(ResourceLocation.parse("tensura:demon_slime"),
            RaceAPI.getRaceFrom(me).getRace().orElseThrow().getRaceId());
        click(L0 + 329, 338, 0);                         // the hero awakening row
        Client.act("press ENTER");
        assertTrue(server().isTrueHero());
        click(L0 + 218, 597, 0);                         // the tree button
        assertInstanceOf(TempestReincarnationScreen.class, Client.screen());
    }

    @Test
    void prestigePageShowsQuestsAndRaceQuestsAndLocksAndUnlocksSkills() {
        // Soul grade 15 lies between the 10 and 20 thresholds, and after the sync the view reports
        // level 1.
        STExtarsStorage.Data ste = STExtarsStorage.of(me);
        ste.setSoulGrade(15);
        STExtarsStorage.Player.CONFIG_PRESTIGE.soulGradeLevelThresholds = List.of(10, 20, 30);
        // Predator is the only lockable skill, so it is the first row of the skill-lock list.
        STExtarsStorage.Player.CONFIG_SKILL_LOCK.validSkillsTOLock = List.of(PREDATOR.toString());
        // A DAILY quest needing 5 with progress 2, shown as "2/5", and a RACE_PRESTIGE quest tied
        // to whatever race the player has now, which an earlier evolution test may have changed.
        QuestDefinition wolves = new QuestDefinition(ResourceLocation.parse("stextras:wolves"), QuestCategory.DAILY);
        wolves.name = "Slay wolves";
        wolves.amount = 5;
        QuestDefinition trial = new QuestDefinition(ResourceLocation.parse("stextras:trial"), QuestCategory.RACE_PRESTIGE);
        trial.raceId = RaceAPI.getRaceFrom(me).getRace().orElseThrow().getRaceId();
        trial.name = "Race trial";
        for (QuestDefinition quest : List.of(wolves, trial)) {
            QuestRegistry.INSTANCE.register(quest);
            ste.startQuest(quest);
        }
        ste.setProgress(wolves.id, 2);
        TensuraStorages.getData(me).setMagicule(20_000_000, 20_000_000);   // what unlocking costs

        open(4);
        PrestigeView prestige = assertInstanceOf(PrestigeView.class, view());
        SoulGradeSync.accept(List.of(10, 20, 30));      // the sync hook's capture, as its mixin calls it
        Client.act("tick 10");
        assertTrue(prestige.debugState().contains("synced=true") && prestige.debugState().contains("level=1"),
            prestige.debugState());
        click(prestige.debugSectionCenter(1));          // daily
        assertTrue(Client.texts().containsAll(List.of("Slay wolves", "2/5")));
        click(prestige.debugCardCenter(0));
        assertTrue(prestige.debugState().contains("selectedQuest=stextras:wolves"), prestige.debugState());
        click(prestige.debugSectionCenter(5));          // race quests
        assertTrue(Client.texts().contains("Race trial"));

        click(prestige.debugSectionCenter(6));          // skill locks
        Client.act("tick 10");
        click(R0 + 111, 264, 0);                        // the first lockable skill
        // Button 1 locks the selected skill and button 2 unlocks it, each confirmed by ENTER, with
        // ten ticks between them.
        click(prestige.debugButton(1));
        Client.act("press ENTER");
        STExtarsStorage.Data onServer = STExtarsStorage.of(Client.mc().getSingleplayerServer().getPlayerList().getPlayer(me));
        assertEquals(List.of(PREDATOR), onServer.getLockedSkills());
        Client.act("tick 10");
        click(prestige.debugButton(2));
        Client.act("press ENTER");
        assertEquals(List.of(), onServer.getLockedSkills());
        // Unlocking took the soul grade from 15 to 12.
        assertEquals(12, onServer.getSoulGrade());
    }

    @Test
    void prestigeOffersTheClassicScreenWhenTheAddonDataCannotBeRead() {
        STPrestigeConfig config = STExtarsStorage.Player.CONFIG_PRESTIGE;
        // Nulling the prestige config leaves the view without its addon data; the saved config is
        // put back in finally so later tests still have it.
        STExtarsStorage.Player.CONFIG_PRESTIGE = null;
        try {
            open(4);
            PrestigeView prestige = assertInstanceOf(PrestigeView.class, view());
            assertTrue(prestige.debugState().contains("available=false"), prestige.debugState());
            // In that state button 2 opens Tensura's classic page screen, and the assertion checks
            // the page it opens on.
            click(prestige.debugButton(2));
            assertEquals(-5, assertInstanceOf(TensuraPageScreen.class, Client.screen()).getPage());
        } finally {
            STExtarsStorage.Player.CONFIG_PRESTIGE = config;
        }
    }
}
