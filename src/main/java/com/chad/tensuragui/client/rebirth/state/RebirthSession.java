package com.chad.tensuragui.client.rebirth.state;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.rebirth.RebirthConfig;
import com.chad.tensuragui.client.rebirth.RebirthGuard;
import com.chad.tensuragui.client.rebirth.RebirthProfile;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.GraphStore;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.LayoutStrings;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.TextMeasure;
import com.chad.tensuragui.client.rebirth.layout.SideRects;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.rebirth.view.FontMeasure;
import com.chad.tensuragui.client.rebirth.view.LangStrings;
import com.chad.tensuragui.client.rebirth.view.Narration;
import com.chad.tensuragui.client.rebirth.view.Overlays;
import com.chad.tensuragui.client.rebirth.view.VoiceModel;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.mojang.blaze3d.platform.InputConstants;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.lwjgl.glfw.GLFW;

/**
 * The whole screen's mutable state and the policy that connects the models. One
 * of these lives for the life of the screen; render, layout, hit-test and input
 * all read and write the same instance.
 */
public final class RebirthSession {

    /**
     * GLFW modifier bit for Shift.
     */
    public static final int MOD_SHIFT = 1;
    /**
     * GLFW modifier bit for Ctrl.
     */
    public static final int MOD_CTRL = 1 << 1;
    /**
     * GLFW modifier bit for Alt.
     */
    public static final int MOD_ALT = 1 << 2;
    /**
     * GLFW modifier bit for Super.
     */
    public static final int MOD_SUPER = 1 << 3;

    private final TempestReincarnationScreen screen;
    private final ReincarnationMenu menu;
    private final LocalPlayer player;
    private final RebirthCatalog catalog;

    private final RebirthState state = new RebirthState();
    private final RegistryModel registry;
    private final HoldMachine hold = new HoldMachine();
    private final Submitter submitter = new Submitter();
    private final Overlays overlays = new Overlays();
    private final VoiceModel voice;
    /**
     * The menu's race pool as it was when the screen opened.
     */
    private final List<ManasRace> poolSnapshot;
    private final boolean readOnly;
    private final long openedAt;
    private final boolean openingAnimation;

    private Tier tier = Tier.GRAND;
    private int width;
    private int height;
    /**
     * {@code true} while the key being handled was already held.
     */
    private boolean keyRepeat;
    /**
     * Last seen window-active state, to detect a focus loss.
     */
    private boolean windowWasActive = true;

    public RebirthSession(TempestReincarnationScreen screen, ReincarnationMenu menu, LocalPlayer player,
            RebirthCatalog catalog) {
        this.screen = screen;
        this.menu = menu;
        this.player = player;
        this.catalog = catalog;
        this.readOnly = screen.browse() || catalog.mode() == MenuMode.BROWSE;

        // Each lap records the time spent since the previous mark and returns the new mark that
        // the next lap measures from.
        long now = RebirthProfile.now();
        this.registry = new RegistryModel(this);
        now = RebirthProfile.lap("session: registry", now);
        this.voice = new VoiceModel(this);
        now = RebirthProfile.lap("session: voice", now);
        // Falls back to the catalog's order if the menu call fails, so the screen still opens.
        List<ManasRace> snap;
        try {
            // The pool is copied, so later changes to the menu's list do not reach the snapshot.
            snap = List.copyOf(menu.getRacePool());
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.error("Tempest Rebirth: menu.getRacePool() failed; falling back to the catalog order", e);
            List<ManasRace> fb = new ArrayList<>();
            for (RaceFacts r : catalog.pool()) {
                fb.add(r.race());
            }
            snap = List.copyOf(fb);
        }
        this.poolSnapshot = snap;

        this.openedAt = Util.getMillis();
        // Only a first life plays the opening animation.
        this.openingAnimation = catalog.mode() == MenuMode.FIRST_LIFE && RebirthConfig.openingAnimation();
        // Without the animation the opening counts as already skipped, so openingElapsed returns
        // its settled value straight away.
        state.openingSkipped = !openingAnimation;
        state.viewChangedAt = openedAt;
        state.selectedAt = openedAt;
        loadSidePrefs();
        now = RebirthProfile.lap("session: snapshot", now);

        pickInitialSelection();
        restoreNavigation();
        now = RebirthProfile.lap("session: selection", now);
        LangStrings.checkOnce();
        RebirthProfile.lap("session: langcheck", now);
    }

    // ------------------------------------------------------------- accessors

    public TempestReincarnationScreen screen() {
        return screen;
    }

    public ReincarnationMenu menu() {
        return menu;
    }

    public LocalPlayer player() {
        return player;
    }

    public RebirthCatalog catalog() {
        return catalog;
    }

    public RebirthState state() {
        return state;
    }

    public RegistryModel registry() {
        return registry;
    }

    public HoldMachine hold() {
        return hold;
    }

    public Submitter submitter() {
        return submitter;
    }

    public Overlays overlays() {
        return overlays;
    }

    public VoiceModel voice() {
        return voice;
    }

    public boolean readOnly() {
        return readOnly;
    }

    public Tier tier() {
        return tier;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void setSize(Tier tier, int width, int height) {
        // The list layout depends on the tier, so a tier change rebuilds it.
        if (tier != this.tier) {
            registry.invalidate();
        }
        this.tier = tier;
        this.width = width;
        this.height = height;
        // After any resize the next layout scrolls the selection back into view.
        state.scrollToSelection = true;
        touch();
    }

    public Font font() {
        return Minecraft.getInstance().font;
    }

    public TextMeasure measure() {
        return FontMeasure.INSTANCE;
    }

    public LayoutStrings strings() {
        return LangStrings.INSTANCE;
    }

    public long now() {
        return Util.getMillis();
    }

    public List<ManasRace> poolSnapshot() {
        return poolSnapshot;
    }

    public boolean inputLocked() {
        // Once submitted, the screen takes no more input.
        return submitter.submitted();
    }

    // --------------------------------------------------------------- dirty

    public void touch() {
        state.rev++;
    }

    // ------------------------------------------------------------- opening

    /**
     * Elapsed time driving the opening beat, or {@code Long.MAX_VALUE} once it is over (so every easing reads its settled end). Ends after 1600ms.
     */
    public long openingElapsed() {
        if (state.openingSkipped) {
            return Long.MAX_VALUE;
        }
        long e = now() - openedAt;
        // Once past the limit the skip flag is set, so every later call returns the settled value
        // straight away.
        if (e > 1600L) {
            state.openingSkipped = true;
            return Long.MAX_VALUE;
        }
        return e;
    }

    public void skipOpening() {
        if (!state.openingSkipped) {
            state.openingSkipped = true;
            touch();
        }
    }

    public long openedAt() {
        return openedAt;
    }

    // ----------------------------------------------------------- selection

    @Nullable
    public RaceFacts selected() {
        if (state.randomSelected || state.selectedId == null) {
            return null;
        }
        RaceFacts f = catalog.byId(state.selectedId);
        // A locked race never counts as selected, even when its id is stored.
        return f == null || f.locked() ? null : f;
    }

    public boolean randomSelected() {
        return state.randomSelected;
    }

    /**
     * The race behind the current selection, or {@code null} when there is none.
     */
    @Nullable
    public ManasRace selectedRace() {
        RaceFacts f = selected();
        return f == null ? null : f.race();
    }

    public void select(RaceFacts facts) {
        if (facts == null || facts.locked()) {
            return;
        }
        // Picking a real race after random always counts as a change, even when the id was left
        // over.
        boolean raceChanged = state.randomSelected || !facts.id().equals(state.selectedId);
        state.selectedId = facts.id();
        state.randomSelected = false;
        state.touched = true;
        if (raceChanged) {
            // Scroll offsets belong to the previous race; the new one starts at the top.
            state.revelationScroll = 0;
            state.aboutScroll = 0;
            state.selectedAt = now();
            state.cycledFor = null;
        }
        state.tipSkill = null;
        state.tipProv = null;
        state.scrollToSelection = true;
        // While the graph is open, a selection change moves the graph to the new race so the two
        // stay in step.
        if (state.view == RebirthState.View.PATHS && !facts.id().equals(state.pathsRace)) {
            retargetPaths(facts);
        }
        touch();
    }

    public void selectRandom() {
        // The graph needs a real race; random has none.
        if (state.view == RebirthState.View.PATHS) {
            return;
        }
        boolean raceChanged = !state.randomSelected;
        state.randomSelected = true;
        state.selectedId = null;
        state.touched = true;
        state.cycledFor = null;
        if (raceChanged) {
            state.revelationScroll = 0;
            state.aboutScroll = 0;
            state.selectedAt = now();
        }
        state.tipSkill = null;
        state.tipProv = null;
        touch();
    }

    /**
     * Moves the selection through the filtered, sorted list, wrapping at the ends;
     * {@code Integer.MIN_VALUE} jumps to the first row and {@code Integer.MAX_VALUE}
     * to the last.
     */
    public void moveSelection(int step) {
        List<RaceFacts> list = registry.selectable();
        if (list.isEmpty()) {
            return;
        }
        int cur = -1;
        if (!state.randomSelected && state.selectedId != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id().equals(state.selectedId)) {
                    cur = i;
                    break;
                }
            }
        }
        int next;
        // The two extremes are checked before any arithmetic, because adding them to cur could
        // overflow the int.
        if (step == Integer.MIN_VALUE) {
            next = 0;
        } else if (step == Integer.MAX_VALUE) {
            next = list.size() - 1;
        } else if (cur < 0) {
            next = 0;
        } else {
            // floorMod keeps a negative step in range, so Up on the first row wraps to the last;
            // with 5 rows, cur 0 and step -1 give 4.
            next = Math.floorMod(cur + step, list.size());
        }
        select(list.get(next));
    }

    /**
     * Only called from the constructor: prefers the slime, else the first
     * selectable race, else random when its pool is not empty.
     */
    private void pickInitialSelection() {
        RaceFacts slime = catalog.byId("tensura:slime");
        if (slime != null && !slime.locked()) {
            state.selectedId = slime.id();
        } else {
            List<RaceFacts> list = registry.selectable();
            if (!list.isEmpty()) {
                state.selectedId = list.get(0).id();
            } else if (catalog.randomPoolSize() > 0) {
                state.randomSelected = true;
            }
        }
        state.touched = false;
        state.scrollToSelection = true;
    }

    // ------------------------------------------------------ navigation memory

    /** The few pieces of navigation worth restoring. */
    private record Bookmark(String selected, boolean random, String search,
            RebirthState.SortMode sort, int list, int about, int revelation, RebirthState.SubTab subTab) {}

    /** One memory per menu mode. */
    private String navigationKey() {
        // The key carries the mode name, so each menu mode remembers its own navigation.
        return "race." + catalog.mode().name();
    }

    private void restoreNavigation() {
        Bookmark b = MenuMemory.read(navigationKey(), Bookmark.class);
        if (b == null) {
            return;
        }
        if (b.sort != null) {
            state.sort = b.sort;
        }
        // The search is restored before the selection, because it rebuilds the filtered list that
        // select and the bookmark's scroll values work against.
        setSearch(b.search); // re-derives the list, then the selection follows it
        RaceFacts race = b.selected == null ? null : catalog.byId(b.selected);
        if (race != null && !race.locked()) {
            select(race);
        } else if (b.random && catalog.randomPoolSize() > 0) {
            selectRandom();
        }
        // Stored scroll offsets are clamped to zero or more, because a bad saved value must not
        // produce a negative offset.
        state.listFirst = Math.max(0, b.list);
        state.aboutScroll = Math.max(0, b.about);
        state.revelationScroll = Math.max(0, b.revelation);
        if (b.subTab != null) {
            state.subTab = b.subTab;
        }
        // Coming back to a remembered screen does not replay the opening animation.
        state.openingSkipped = true;
    }

    /** Saves the current navigation unless the choice was already submitted. */
    public void rememberNavigation() {
        // Nothing is stored after a submit, so the next opening does not come back to a choice
        // already made.
        if (!submitter.submitted()) {
            MenuMemory.save(navigationKey(), new Bookmark(state.selectedId, state.randomSelected,
                    state.search, state.sort, state.listFirst, state.aboutScroll, state.revelationScroll, state.subTab));
        }
    }

    // ------------------------------------------------------------- search

    public void setSearch(String search) {
        String s = search == null ? "" : search;
        // An unchanged search, with null treated as empty, returns early so the list and scroll
        // are not reset.
        if (s.equals(state.search)) {
            return;
        }
        state.search = s;
        state.listFirst = 0;
        state.touched = true;
        registry.invalidate();
        syncSelectionToSearch(true);
        touch();
    }

    public void focusSearch(boolean focused) {
        // Searching a hidden list would show nothing, so focusing the search opens the list.
        if (focused && sidesCollapsible() && !listShown(state.view)) {
            setSide(state.view, true, true);
        }
        if (state.searchFocused == focused) {
            return;
        }
        state.searchFocused = focused;
        if (focused) {
            state.focusKey = "search";
        } else if ("search".equals(state.focusKey)) {
            state.focusKey = null;
        }
        touch();
    }

    // ------------------------------------------------------------ sort/filter

    public void cycleSort() {
        RebirthState.SortMode[] modes = RebirthState.SortMode.values();
        // Sorting wraps from the last mode back to the first.
        setSort(modes[(state.sort.ordinal() + 1) % modes.length]);
    }

    public void setSort(RebirthState.SortMode sort) {
        if (sort == null || sort == state.sort) {
            return;
        }
        state.sort = sort;
        state.listFirst = 0;
        state.scrollToSelection = true;
        registry.invalidate();
        touch();
    }

    /**
     * Keeps the selection inside the filtered list while a search is active.
     * {@code jump} is set when the search just changed, to move to the first result
     * when it matches by name and the current selection does not.
     */
    private void syncSelectionToSearch(boolean jump) {
        // A blank or whitespace-only search filters nothing, and random has no row to keep in
        // view, so both leave the selection alone.
        if (state.search.trim().isEmpty() || state.randomSelected) {
            return;
        }
        List<RaceFacts> list = registry.selectable();
        if (list.isEmpty()) {
            return;
        }
        boolean selectable = registry.isSelectable(state.selectedId);
        // On a fresh search, the selection jumps when it has been filtered out, or when the top
        // result matches by name and the current race does not.
        if (!selectable || (jump && registry.isNameMatch(list.get(0).id())
                && !registry.isNameMatch(state.selectedId))) {
            moveSelectionTo(list.get(0));
        }
    }

    private void moveSelectionTo(RaceFacts rowRace) {
        state.selectedId = rowRace.id();
        state.revelationScroll = 0;
        state.aboutScroll = 0;
        state.tipSkill = null;
        state.selectedAt = now();
        state.cycledFor = null;
        if (state.view == RebirthState.View.PATHS) {
            retargetPaths(rowRace);
        }
    }

    /**
     * Cycles the difficulty filter through All then every tier that still has an
     * unlocked race in the current family filter, skipping empty ones.
     */
    public void cycleDifficulty() {
        DifficultyInfo[] tiers = DifficultyInfo.values();
        DifficultyInfo next = null;
        // The search starts just after the current filter, so the sequence runs All, the first
        // non-empty tier and so on, and returns to All (null) once no later tier has an unlocked
        // race.
        int start = state.difficultyFilter == null ? 0 : state.difficultyFilter.ordinal() + 1;
        // The outer loop stops at the first tier that has a match; next stays null when none does,
        // which resets the filter to All.
        for (int i = start; i < tiers.length && next == null; i++) {
            for (RaceFacts f : catalog.pool()) {
                if (f != null && !f.locked() && f.difficulty() == tiers[i]
                        && (state.familyFilter == null || f.family() == state.familyFilter)) {
                    next = tiers[i];
                    break;
                }
            }
        }
        state.difficultyFilter = next;
        listChanged();
    }

    public void toggleNameOrder() {
        state.nameDescending = !state.nameDescending;
        listChanged();
    }

    public void setFamilyFilter(@Nullable RebirthFamily family) {
        if (family == state.familyFilter) {
            return;
        }
        state.familyFilter = family;
        listChanged();
    }

    private void listChanged() {
        state.listFirst = 0;
        state.scrollToSelection = true;
        registry.invalidate();
        List<RaceFacts> sel = registry.selectable();
        // A random selection survives any filter; a real race outside the new list gives way to
        // the first visible row, unless the list is empty.
        if (!state.randomSelected && !sel.isEmpty() && !registry.isSelectable(state.selectedId)) {
            moveSelectionTo(sel.get(0));
        }
        touch();
    }

    public boolean searchHasNoMatch() {
        return !state.search.trim().isEmpty() && registry.selectable().isEmpty();
    }

    // --------------------------------------------------------------- finals

    /**
     * The race's default graph, or {@code null} when there is no race or the graph
     * failed to load.
     */
    @Nullable
    public RaceGraph defaultGraphOf(RaceFacts fact) {
        if (fact == null) {
            return null;
        }
        try {
            GraphStore store = catalog.graphs();
            if (store.failed(fact.id())) {
                return null;
            }
            GraphOptions def = store.defaultOptions(fact.id(), false);
            return store.graph(fact.id(), def == null ? GraphOptions.DEFAULT : def);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** The focused final node of the race's graph, else the graph's headline. */
    @Nullable
    public String focusedFinal(RaceFacts fact) {
        RaceGraph g = defaultGraphOf(fact);
        if (g == null) {
            return null;
        }
        String focus = state.focusMap.get(fact.id());
        // A stored focus that is not a node of this graph, for example after the options changed,
        // gives way to the headline.
        return focus != null && g.nodes.containsKey(focus) ? focus : g.headline;
    }

    /** Moves focus to the neighbouring final of the selected race. */
    public void cycleFinal(int direction) {
        RaceFacts fact = selected();
        RaceGraph g = defaultGraphOf(fact);
        // With fewer than two finals there is nothing to cycle through.
        if (g == null || g.finals.size() < 2) {
            return;
        }
        List<GNode> fins = g.finals;
        String focus = focusedFinal(fact);
        // When the current focus is not among the finals, cycling counts from the first final.
        int at = 0;
        for (int i = 0; i < fins.size(); i++) {
            if (fins.get(i).id.equals(focus)) {
                at = i;
                break;
            }
        }
        int next = Math.floorMod(at + (direction < 0 ? -1 : 1), fins.size());
        state.focusMap.put(fact.id(), fins.get(next).id);
        state.cycledFor = fact.id();
        touch();
    }

    /**
     * 1-based position of the focused final among the finals and their count, or
     * {@code null} when there are fewer than two.
     */
    @Nullable
    public int[] finalPosition(RaceFacts fact) {
        RaceGraph g = defaultGraphOf(fact);
        if (g == null || g.finals.size() < 2) {
            return null;
        }
        String focus = focusedFinal(fact);
        for (int i = 0; i < g.finals.size(); i++) {
            if (g.finals.get(i).id.equals(focus)) {
                return new int[]{i + 1, g.finals.size()};
            }
        }
        // When the focus is not a final, the position reads as the first one.
        return new int[]{1, g.finals.size()};
    }

    public void focusFinal(RaceFacts fact, String finalId) {
        if (fact == null || finalId == null) {
            return;
        }
        state.focusMap.put(fact.id(), finalId);
        touch();
    }

    // ----------------------------------------------------------- navigation

    public void openPaths(@Nullable String focusNode) {
        RaceFacts fact = selected();
        // The graph needs a real race and cannot open over the confirm or done views.
        if (fact == null || state.view == RebirthState.View.CONFIRM || state.view == RebirthState.View.DONE) {
            return;
        }
        // The view the graph was opened from is kept in previousView.
        state.previousView = state.view;
        state.pathsRace = fact.id();
        state.view = RebirthState.View.PATHS;
        state.trace = focusNode != null ? focusNode : focusedFinal(fact);
        state.pan = 0.0;
        state.traceScroll = 0;
        state.hoverNode = null;
        state.lineage = "all";
        state.foldOverride = null;
        state.autoPanKey = null;
        state.panelFocus = false;
        state.tipSkill = null;
        state.viewChangedAt = now();
        touch();
    }

    public void closePaths() {
        if (state.view != RebirthState.View.PATHS) {
            return;
        }
        state.view = RebirthState.View.MAIN;
        state.hoverNode = null;
        state.panelFocus = false;
        state.tipSkill = null;
        state.viewChangedAt = now();
        state.scrollToSelection = true;
        touch();
    }

    /** Switches the open graph to the next or previous visible race in place. */
    public void switchPathsRace(int direction) {
        List<RaceFacts> sel = registry.selectable();
        if (sel.isEmpty()) {
            return;
        }
        int at = -1;
        for (int i = 0; i < sel.size(); i++) {
            if (sel.get(i).id().equals(state.pathsRace)) {
                at = i;
                break;
            }
        }
        // When the graph's race is not in the visible list, the step counts from the first row, so
        // the next race is row 1 or the last row.
        int next = Math.floorMod((at < 0 ? 0 : at) + (direction < 0 ? -1 : 1), sel.size());
        select(sel.get(next));
    }

    /** The visible-list neighbour in the direction of {@code step} from the open graph's race, or {@code null} when there is none. */
    @Nullable
    public RaceFacts neighbourRace(int step) {
        List<RaceFacts> sel = registry.selectable();
        // A list of one has no neighbour besides the race itself.
        if (sel.size() < 2) {
            return null;
        }
        int at = 0;
        for (int i = 0; i < sel.size(); i++) {
            if (sel.get(i).id().equals(state.pathsRace)) {
                at = i;
                break;
            }
        }
        return sel.get(Math.floorMod(at + (step < 0 ? -1 : 1), sel.size()));
    }

    /**
     * Selects a race and points the paths view at it, anchored to its default
     * final.
     */
    public void openPathsOf(RaceFacts fact) {
        if (fact == null || fact.locked()) {
            return;
        }
        select(fact);
        retargetPaths(fact);
        touch();
    }

    /**
     * Points every paths-view field at a race's own default final.
     */
    private void retargetPaths(RaceFacts fact) {
        state.pathsRace = fact.id();
        state.trace = focusedFinal(fact);
        state.pan = 0.0;
        state.lineage = "all";
        state.traceScroll = 0;
        state.hoverNode = null;
        state.foldOverride = null;
        state.autoPanKey = null;
    }

    /**
     * Whether the side columns can be collapsed: the tier is wide and the view is
     * MAIN or PATHS.
     */
    public boolean sidesCollapsible() {
        return tier.wide() && (state.view == RebirthState.View.MAIN || state.view == RebirthState.View.PATHS);
    }

    /**
     * Whether this view's list column is shown right now. On PATHS, when both
     * columns are open but do not fit, only the one switched on last is shown.
     */
    public boolean listShown(RebirthState.View view) {
        if (view == RebirthState.View.PATHS) {
            return state.pathsListOpen
                    && (!state.pathsInfoOpen || state.sideShown != 2 || SideRects.bothFit(tier, width));
        }
        return state.listOpen;
    }

    /** The parallel answer for the info column. */
    public boolean infoShown(RebirthState.View view) {
        if (view == RebirthState.View.PATHS) {
            // This mirrors listShown: the info column yields only when both columns are open, do
            // not fit, and sideShown is not 2.
            return state.pathsInfoOpen
                    && (!state.pathsListOpen || state.sideShown == 2 || SideRects.bothFit(tier, width));
        }
        return state.infoOpen;
    }

    /**
     * Flips the list column on the current view. MAIN and PATHS keep separate
     * states.
     */
    public void toggleList() {
        if (sidesCollapsible()) {
            setSide(state.view, true, !listShown(state.view));
        }
    }

    /** Flips the info column, as {@link #toggleList} flips the other. */
    public void toggleInfo() {
        if (sidesCollapsible()) {
            setSide(state.view, false, !infoShown(state.view));
        }
    }

    /**
     * Opens or closes one column on one view, stamping when each column's
     * visibility changed, and releasing focus and menus that lived in a column
     * that is no longer shown.
     */
    private void setSide(RebirthState.View view, boolean list, boolean open) {
        boolean paths = view == RebirthState.View.PATHS;
        boolean wasList = listShown(view);
        boolean wasInfo = infoShown(view);
        // Where both columns do not fit on PATHS, closing one also closes the other so it does not appear in its place.
        if (paths && !open && !SideRects.bothFit(tier, width)) {
            if (list) {
                state.pathsInfoOpen = false;
            } else {
                state.pathsListOpen = false;
            }
        }
        if (list) {
            if (paths) {
                state.pathsListOpen = open;
            } else {
                state.listOpen = open;
            }
        } else if (paths) {
            state.pathsInfoOpen = open;
        } else {
            state.infoOpen = open;
        }
        if (open && paths) {
            state.sideShown = list ? 1 : 2;
        }
        state.sideToggled = list ? 1 : 2;
        state.sideChangedAt = now();
        // Each column's stamp changes only when its visible state really flips, and that can
        // happen to the column not being toggled, through the bothFit rule.
        if (listShown(view) != wasList) {
            state.sideAt[1] = state.sideChangedAt;
        }
        if (infoShown(view) != wasInfo) {
            state.sideAt[2] = state.sideChangedAt;
        }
        // A hidden column gives up the focus it held.
        String focus = state.focusKey;
        // On MAIN a column's visibility is just its flag; on PATHS it also depends on whether both
        // columns fit, so listShown and infoShown decide.
        boolean shut = paths ? !listShown(view) : !state.listOpen;
        boolean shutInfo = paths ? !infoShown(view) : !state.infoOpen;
        if (shut) {
            state.listMenuOpen = false;
        }
        // Focus on the search field or the list lives in the list column, so it is released only
        // when that column shuts; a focus starting with "skill:" lives in the info column.
        if (shut && ("search".equals(focus) || "list".equals(focus) || state.searchFocused)) {
            state.searchFocused = false;
            state.focusKey = null;
        } else if (shutInfo && focus != null && focus.startsWith("skill:")) {
            state.focusKey = null;
        }
        if (Narration.active()) {
            Narration.say(RebirthText.str("col." + (list ? "list" : paths ? "road" : "info")
                    + (open ? ".shown" : ".hidden")));
        }
        touch();
    }

    /** Loads the side column states from the client config, including the paths pair. */
    private void loadSidePrefs() {
        state.listOpen = InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_LIST_OPEN);
        state.infoOpen = InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_INFO_OPEN);
        state.pathsListOpen = InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_PATHS_LIST_OPEN);
        state.pathsInfoOpen = InterfaceClientConfig.get(InterfaceClientConfig.REBIRTH_PATHS_INFO_OPEN);
    }

    /**
     * Writes the four side column states back to the client config, saving once
     * if any of them changed.
     */
    public void saveSidePrefs() {
        try {
            // Each putPref is joined with the non-short-circuit '|' so all four preferences are
            // written even after one reports a change; '||' would skip the rest.
            boolean dirty = putPref(InterfaceClientConfig.REBIRTH_LIST_OPEN, state.listOpen)
                    | putPref(InterfaceClientConfig.REBIRTH_INFO_OPEN, state.infoOpen)
                    | putPref(InterfaceClientConfig.REBIRTH_PATHS_LIST_OPEN, state.pathsListOpen)
                    | putPref(InterfaceClientConfig.REBIRTH_PATHS_INFO_OPEN, state.pathsInfoOpen);
            if (dirty) {
                // A single save on one value is enough to persist the changed preferences, so the
                // write happens once however many of the four changed.
                InterfaceClientConfig.REBIRTH_LIST_OPEN.save();
            }
        } catch (RuntimeException | LinkageError e) {
            // Not worth losing the session over the remembered column state.
            TensuraInterface.LOG.debug("Tempest Rebirth: the side column state could not be saved", e);
        }
    }

    private static boolean putPref(ModConfigSpec.BooleanValue pref, boolean open) {
        if (InterfaceClientConfig.get(pref) == open) {
            return false;
        }
        pref.set(open);
        return true;
    }

    // -------------------------------------------------------------- confirm

    /**
     * Opens the confirm/seal modal for the current selection. Guarded: does nothing
     * when read-only, already submitted, not on MAIN, no real race is selected, or
     * the selection is hidden by the active search.
     */
    public void openConfirm() {
        if (readOnly) {
            // The checks run from cheapest to most specific; any one of them leaves the view
            // unchanged.
            return;
        }
        if (submitter.submitted() || state.view != RebirthState.View.MAIN) {
            return;
        }
        if (state.randomSelected) {
            // Random needs a non-empty eligible pool.
            if (catalog.randomPoolSize() <= 0) {
                return;
            }
        } else {
            RaceFacts fact = selected();
            if (fact == null) {
                return;
            }
            // A race hidden by the active search cannot be confirmed.
            if (!state.search.trim().isEmpty() && !registry.isSelectable(fact.id())) {
                return;
            }
        }
        long now = now();
        state.previousView = state.view;
        state.view = RebirthState.View.CONFIRM;
        state.viewChangedAt = now;
        state.tipSkill = null;
        state.hoverNode = null;
        // The two-click option is read once, when the modal opens.
        hold.setTwoClick(RebirthConfig.sealTwoClicks());
        // Keys and the button already down when the modal opens form the hold's baseline.
        hold.open(now, keysDownNow(), leftMouseDownNow());
        touch();
    }

    public void closeConfirm() {
        if (state.view != RebirthState.View.CONFIRM) {
            return;
        }
        hold.close(now());
        state.view = RebirthState.View.MAIN;
        state.viewChangedAt = now();
        state.scrollToSelection = true;
        touch();
    }

    // --------------------------------------------------------------- submit

    /**
     * Runs the submit; on success the screen moves to the DONE view.
     */
    public void submit() {
        if (readOnly || submitter.submitted()) {
            return;
        }
        submitter.submit(this);
        // The submit may fail; the view moves to DONE only once the submitter reports success.
        if (submitter.submitted()) {
            // Keys still held are reseeded so they cannot act after the submit.
            hold.reseed(keysDownNow());
            state.view = RebirthState.View.DONE;
            state.viewChangedAt = now();
            touch();
        }
    }

    /** Turns a just-completed seal into a submit. Called from {@code tick}. */
    public void pollHold() {
        if (readOnly || state.view != RebirthState.View.CONFIRM) {
            return;
        }
        if (hold.consumeCompletion(now())) {
            submit();
        }
    }

    // ------------------------------------------------------------ pointer

    /**
     * Hold keys down right now, for {@link HoldMachine}'s baseline and reseed.
     */
    public int[] keysDownNow() {
        Minecraft mc = Minecraft.getInstance();
        // With no window there is nothing to poll, so no key or button counts as held.
        if (mc.getWindow() == null) {
            return new int[0];
        }
        long handle = mc.getWindow().getWindow();
        int n = 0;
        // buf is sized for the worst case in which every hold key is down, then trimmed to the n
        // keys found.
        int[] buf = new int[HoldMachine.HOLD_KEYS.length];
        for (int k : HoldMachine.HOLD_KEYS) {
            if (InputConstants.isKeyDown(handle, k)) {
                buf[n++] = k;
            }
        }
        int[] out = new int[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }

    /** Whether the left mouse button is physically held, for the hold's baseline. */
    public boolean leftMouseDownNow() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow() == null) {
            return false;
        }
        return GLFW.glfwGetMouseButton(mc.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    // ------------------------------------------------------------- ticking

    public void tick() {
        long now = now();
        // Let the search index build a little each tick.
        try {
            // The index is built two units per tick, so opening the screen does not stall on a
            // full index build.
            catalog.search().tick(2);
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.debug("Tempest Rebirth: search index tick failed", e);
        }
        // As results from the index arrive, the filtered list can change, so the selection is
        // checked again, though without jumping.
        if (registry.refreshIfIndexing()) {
            syncSelectionToSearch(false);
            touch();
        }
        // Tell the hold when the window loses focus.
        boolean active = Minecraft.getInstance().isWindowActive();
        // Only the change from active to inactive is reported, once for each focus loss.
        if (!active && windowWasActive) {
            hold.focusLost(now);
        }
        windowWasActive = active;
        pollHold();
        submitter.tickOutro(this, now);
    }

    // ------------------------------------------------------ keyboard events

    public void beginKey(int key) {
        // This is sampled before the hold records the key in endKey, so the first press reads
        // false and later repeats read true.
        keyRepeat = hold.isHeld(key);
    }

    public void endKey(int key) {
        hold.noteDown(key);
    }

    /**
     * Whether the key being handled was already held, so one-shot actions can skip
     * repeats.
     */
    public boolean keyRepeat() {
        return keyRepeat;
    }

    /** Whether Ctrl or Super is held in the given GLFW modifiers. */
    public static boolean ctrl(int mods) {
        // Super is treated like Ctrl, so the shortcuts also work with a Command-style modifier.
        return (mods & (MOD_CTRL | MOD_SUPER)) != 0;
    }

    /** The keyboard map for the screen. */
    public boolean keyPressed(int keyCode, int scancode, int mods) {
        if (inputLocked()) {
            // Returning true keeps these keys from going on to the parent screen.
            return true; // consume everything once submitted
        }
        RebirthState.View view = state.view;
        boolean ctrl = ctrl(mods);
        // Ctrl + P toggles the paths view; Ctrl + L / Ctrl + I toggle the list and info columns. These work on any view.
        if (ctrl && keyCode == GLFW.GLFW_KEY_P) {
            // The view and column toggles ignore auto-repeat, so a held chord does not flicker
            // back and forth.
            if (!keyRepeat) {
                if (view == RebirthState.View.PATHS) {
                    closePaths();
                } else if (view == RebirthState.View.MAIN) {
                    openPaths(null);
                }
            }
            return true;
        }
        if (ctrl && (keyCode == GLFW.GLFW_KEY_L || keyCode == GLFW.GLFW_KEY_I)) {
            if (!keyRepeat) {
                if (keyCode == GLFW.GLFW_KEY_L) {
                    toggleList();
                } else {
                    toggleInfo();
                }
            }
            return true;
        }
        if (view != RebirthState.View.MAIN) {
            if (view == RebirthState.View.PATHS && keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closePaths();
            }
            // Every other key is swallowed outside MAIN.
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_R) {
            selectRandom();
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_F) {
            focusSearch(true);
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_UP -> moveSelection(-1);
            case GLFW.GLFW_KEY_DOWN -> moveSelection(1);
            case GLFW.GLFW_KEY_PAGE_UP -> moveSelection(-10);
            case GLFW.GLFW_KEY_PAGE_DOWN -> moveSelection(10);
            case GLFW.GLFW_KEY_HOME -> moveSelection(Integer.MIN_VALUE);
            case GLFW.GLFW_KEY_END -> moveSelection(Integer.MAX_VALUE);
            case GLFW.GLFW_KEY_LEFT -> cycleFinal(-1);
            case GLFW.GLFW_KEY_RIGHT -> cycleFinal(1);
            case GLFW.GLFW_KEY_ESCAPE -> {
                // Escape first clears the search text, then on a second press drops the search
                // focus.
                if (!state.search.isEmpty()) {
                    setSearch("");
                } else if (state.searchFocused) {
                    focusSearch(false);
                }
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // A held Enter opens the confirm modal only once.
                if (!keyRepeat) {
                    openConfirm();
                }
            }
            default -> {
            }
        }
        return true;
    }

    public boolean keyReleased(int keyCode, int scancode, int mods) {
        // Key releases reach the hold on every view, even once input is locked, so the hold always
        // sees a key come up.
        hold.keyReleased(keyCode, now());
        return true;
    }

    /**
     * Consumes a typed character and, while the search field is focused, appends it
     * to the search (up to 64 characters).
     */
    public boolean charTyped(char codepoint, int mods) {
        if (inputLocked()) {
            return true;
        }
        if (state.view != RebirthState.View.MAIN) {
            return true;
        }
        // Characters below space, DEL, and any Ctrl, Super or Alt chord are swallowed, so a
        // shortcut never types into the search.
        if (codepoint < ' ' || codepoint == 127 || ctrl(mods) || (mods & MOD_ALT) != 0) {
            return true; // control characters and modified keys do not type
        }
        if (!Character.isDefined(codepoint) || Character.isISOControl(codepoint)) {
            return true;
        }
        // The search grows one character at a time and stops at 64; each accepted character
        // refilters through setSearch.
        if (state.searchFocused && state.search.length() < 64) {
            setSearch(state.search + codepoint);
        }
        return true;
    }

    /**
     * Whether Shift is held right now.
     */
    public boolean shiftDown() {
        return Screen.hasShiftDown();
    }

    // --------------------------------------------------------------- error

    public void fail(String stage, Throwable cause) {
        RebirthGuard.fail(stage, state.selectedId, cause, screen);
    }
}
