package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthConfig;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RacePathFocus;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.view.EntityPreview;
import com.chad.tensuragui.client.rebirth.view.RebirthView;
import com.chad.tensuragui.client.title.TitleClient;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.FontFaces;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.SearchField;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * Race menu shown as a scene of pillars, one per race category, with a race list, a detail card and an
 * evolution constellation. Menu states this view does not draw itself are passed on to the legacy view.
 */
public final class AwakeningView implements RebirthView {

    /**
     * PILLARS shows the arc of category pillars, RACES the list and card for the chosen pillar,
     * and CONSTELLATION the evolution view reached from RACES.
     */
    public enum Stage { PILLARS, RACES, CONSTELLATION }

    /**
     * Seconds for a pillar to rise fully; advance divides a pillar's age by it before easing
     * through risen, so at an age of 0.725 s the rise input is 0.5.
     */
    private static final float RISE_TIME = 1.45F;
    /**
     * Milliseconds a pillar takes to sink once its downAt time passes; setting downAt to now minus
     * this value makes a pillar count as already fully sunk on the next frame.
     */
    private static final long SINK_MS = 950;
    /**
     * Duration in ms of the pick blend between the pillar stage and the race stage.
     */
    private static final long PICK_MS = 1250;
    private static final long CONSTELLATION_MS = 950;
    /**
     * Seconds over which a risen pillar's pour source fades, starting 0.9 s into its rise.
     */
    private static final float POUR_SECONDS = 3.2F;
    /**
     * Seconds over which a pillar's wetness fades, starting 2 s into its rise.
     */
    private static final float DRY_SECONDS = 8.5F;
    /**
     * Extra height a fully lit pillar gains: at glow 1 with no sink, up is the rise value plus
     * 0.045.
     */
    private static final float LIFT = 0.045F;

    /**
     * Navigation saved under a key built from the catalog mode: the chosen pillar's category name
     * (null when none is chosen), list and card scroll offsets and the card tab index; init reads
     * it back only on its first run.
     */
    private record Bookmark(String category, int list, int card, int section) {}

    /**
     * Font resource used for card body text both when wrapping in refresh and when drawing in
     * drawCard, so wrap widths match the drawn text.
     */
    private static final ResourceLocation BODY =
            ResourceLocation.fromNamespaceAndPath("tensura_gui", "baskerville_12");

    /**
     * Receives every call for menu states this view does not handle itself.
     */
    private final RebirthView legacy;
    private final AwakeningTimeline timeline;
    /**
     * Per-frame scene state written by census, arrange and advance and read by
     * AwakeningScene.render; the order of its pillars list defines the pillar indices used by
     * every per-pillar array here.
     */
    private final AwakeningScene.Frame frame = new AwakeningScene.Frame();
    private final AwakeningConstellation constellation = new AwakeningConstellation();
    private final RaceComparisonSidebar comparison = new RaceComparisonSidebar();
    private final SealRiteView rite = new SealRiteView();

    /**
     * Session set in init; most methods use it without a null check, so init must come first.
     */
    private RebirthSession s;
    private AwakeningLayout l;
    /**
     * True until the first init call; it guards the timeline start and bookmark restore so later
     * init calls keep the current stage.
     */
    private boolean first = true;

    /**
     * Race count per category from the last census; caption reads counts from it, and its key set
     * decides which pillars exist.
     */
    private final EnumMap<RaceCategory, Integer> census = new EnumMap<>(RaceCategory.class);
    /**
     * Pool size at the last census; -1 makes the next census recount.
     */
    private int censusSize = -1;
    /**
     * glow, angle, reriseAt and downAt run parallel to frame.pillars and are reallocated whenever
     * census rebuilds the pillars; reriseAt and downAt hold clock times in ms, with -1 meaning no
     * pending rise or sink.
     */
    private float[] glow = new float[0];
    private float[] angle = new float[0];
    private long[] reriseAt = new long[0];
    private long[] downAt = new long[0];
    /**
     * Resting camera shot for the pillar arc, replaced by arrange; advance hands it to
     * AwakeningTimeline.shot as the base shot.
     */
    private AbyssCamera.Shot last = new AbyssCamera.Shot(180, 10.5F, 4.4F, 0, 1.87F, 12);

    private Stage stage = Stage.PILLARS;
    /**
     * Pillar indices with -1 for none: chosen is the picked pillar, pointed the one hovered or
     * keyboard focused this frame, focused the keyboard selection that any mouse move clears.
     */
    private int chosen = -1;
    private int pointed = -1;
    private int focused = -1;
    /**
     * Clock times of the last stage change for each blend; -1 makes pick or constellationPick
     * return its target at once, without animation.
     */
    private long pickChangedAt = -1;
    private long constellationChangedAt = -1;
    /**
     * When pointed last changed; caption fades its text in over 160 ms from here.
     */
    private long pointedAt;
    /**
     * -1 before the first advance so the first frame's dt is 0.
     */
    private long lastFrame = -1;
    /**
     * Blend values captured at a stage change, so reversing mid-transition continues from the
     * current position instead of jumping.
     */
    private float pickFrom;
    private float constellationFrom;

    /**
     * Smoothed pointer offset from the screen centre, each kept in -1..1, used for camera
     * parallax.
     */
    private float lookX;
    private float lookY;
    /**
     * Each opening cue sound plays once per cinematic run; replay clears these flags.
     */
    private boolean heardWake;
    private boolean heardRise;
    private boolean heardSpawn;
    /**
     * shapedAs is the race id the body last showed (empty for random or none, null outside the
     * race view); shapedAt is when it changed and drives a 420 ms body flash.
     */
    private long shapedAt = -1;
    private String shapedAs;

    private SearchField search;
    /**
     * Index of the first visible list entry, where entry 0 is the random choice and entry k is
     * races.get(k - 1).
     */
    private int listScroll;
    /**
     * Card scroll in pixels; documentHeight below is the total height of the laid out rows.
     */
    private int cardScroll;
    private int documentHeight;
    /**
     * State rev that races and document were built for; -1 forces refresh to rebuild.
     */
    private int revision = -1;
    /**
     * Card tab index passed to RaceCardModel.page; the three tabs set values 0 to 2.
     */
    private int cardSection;
    /**
     * Race id the card was last laid out for; a different selection resets cardScroll to the top.
     */
    private String cardRace;
    private boolean searching;

    /**
     * Saves under the same key init reads; nothing is saved before init or once the session's
     * submitter reports a submission. Outside the race stage chosen() is null, so the bookmark
     * carries no category and init restores no pillar from it.
     */
    public void rememberNavigation() {
        if (s == null || s.submitter().submitted()) return;
        MenuMemory.save("race.scene." + s.catalog().mode().name(),
                new Bookmark(chosen() == null ? null : chosen().name(), listScroll, cardScroll, cardSection));
    }

    /**
     * Races of the chosen category shown in the list, built by refresh.
     */
    private List<RaceFacts> races = List.of();

    /**
     * A laid out card line: wrapped holds text lines for TEXT rows only, top is its offset from
     * the document start and height its fixed or wrapped height.
     */
    private record Row(RaceCardModel.Line data, List<FormattedCharSequence> wrapped, int top, int height) {}

    private final List<Row> document = new ArrayList<>();

    public AwakeningView(RebirthView legacy, AwakeningTimeline timeline) {
        this.legacy = legacy;
        this.timeline = timeline;
    }

    public AwakeningLayout layout() { return l; }
    public AwakeningTimeline timeline() { return timeline; }
    public Stage stage() { return stage; }
    public int cardSection() { return cardSection; }
    public List<AwakeningScene.Pillar> pillars() { return frame.pillars; }

    /**
     * Reports a category only in the RACES stage; in PILLARS and CONSTELLATION it is null even
     * though chosen keeps its index.
     */
    public RaceCategory chosen() {
        return stage == Stage.RACES && chosen >= 0 && chosen < frame.pillars.size()
                ? frame.pillars.get(chosen).category : null;
    }

    /**
     * False before init, since there is no session clock to ask.
     */
    public boolean cinematicActive() { return s != null && timeline.active(s.now()); }

    /** Skips the opening cinematic. */
    public void skipCinematic() { timeline.skip(); }

    /** Restarts the opening cinematic from the pillar stage. */
    public void replay() {
        // Clears stage, selection and per-pillar timing so every pillar rises again from the
        // restarted timeline; needs a prior init for s.now().
        stage = Stage.PILLARS;
        focused = -1;
        pointed = -1;
        chosen = -1;
        pickChangedAt = -1;
        Arrays.fill(reriseAt, -1);
        Arrays.fill(downAt, -1);
        Arrays.fill(glow, 0);
        heardSpawn = heardRise = heardWake = false;
        timeline.restart(s.now());
    }

    public void choosePillar(int index) { choose(index); }
    public void backToPillars() { back(); }

    @Override
    public void init(RebirthSession s) {
        // The flag is copied before being cleared so the bookmark step further down still sees
        // this as the first call.
        boolean first = this.first;
        this.s = s;
        l = AwakeningLayout.of(this.s.width(), this.s.height());
        legacy.init(this.s);
        rite.init(this.s);
        if (first) {
            this.first = false;
            // The opening animation flag is true only for a first life with the config option on
            // and reduced motion off.
            timeline.start(this.s.now(),
                    this.s.catalog().mode() == MenuMode.FIRST_LIFE
                            && RebirthConfig.openingAnimation() && !Ui.reducedMotion());
        }
        // The field is rebuilt when missing or no longer using the chosen font, taking its text
        // from session state and the old cursor, clamped to the text length.
        if (search == null || !search.usesChosenFont()) {
            int cursor = search == null ? this.s.state().search.length() : search.getCursorPosition();
            search = new SearchField(l.search(), RunicSkin.tr("search"));
            search.setValue(this.s.state().search);
            search.setCursorPosition(Math.min(cursor, this.s.state().search.length()));
            // Each edit updates the session search, returns the list to its top and forces refresh
            // to rebuild.
            search.setResponder(value -> {
                this.s.setSearch(value);
                listScroll = 0;
                revision = -1;
            });
        }
        // setRectangle takes width, height, x, y in that order, so the field follows the current
        // layout on every init.
        search.setRectangle(l.search().w(), l.search().h(), l.search().x(), l.search().y());
        search.setFocused(searching);
        comparison.init(this.s);
        // An open comparison sidebar takes keyboard focus from the search field and hands its own
        // focus state to the session.
        if (comparison.active()) {
            searching = false;
            search.setFocused(false);
            this.s.focusSearch(comparison.focused());
        }
        // Forces a rebuild, since the new layout can change row counts and wrap widths.
        revision = -1;
        census();
        arrange();
        // On the first init only, a saved category that still has a pillar reopens the race stage
        // directly: the cinematic is skipped, the other pillars start fully sunk, the chosen one
        // stays up, scroll offsets are floored at 0 and the section is clamped to 0..3.
        if (first) {
            Bookmark bookmark = MenuMemory.read(
                    "race.scene." + this.s.catalog().mode().name(), Bookmark.class);
            if (bookmark != null && bookmark.category != null) {
                for (int i = 0; i < frame.pillars.size(); i++) {
                    if (!frame.pillars.get(i).category.name().equals(bookmark.category)) continue;
                    timeline.skip();
                    stage = Stage.RACES;
                    chosen = i;
                    pickChangedAt = -1;
                    Arrays.fill(downAt, this.s.now() - SINK_MS);
                    downAt[chosen] = -1;
                    // Marks the card as already laid out for the current selection so refresh
                    // keeps the restored cardScroll instead of resetting it.
                    cardRace = this.s.selected() == null ? null : this.s.selected().id();
                    listScroll = Math.max(0, bookmark.list);
                    cardScroll = Math.max(0, bookmark.card);
                    cardSection = Math.clamp(bookmark.section, 0, 3);
                    revision = -1;
                    break;
                }
            }
        }
        // An active comparison forces the race stage on the pillar whose category matches the
        // comparison's left race; if that race is unknown, chosen keeps its earlier value and the
        // bounds check guards downAt.
        if (comparison.active()) {
            timeline.skip();
            stage = Stage.RACES;
            pickChangedAt = -1;
            RaceFacts left = this.s.catalog().byId(this.s.state().comparison.leftId);
            if (left != null) for (int i = 0; i < frame.pillars.size(); i++)
                if (frame.pillars.get(i).category == RaceCategory.of(left)) chosen = i;
            Arrays.fill(downAt, this.s.now() - SINK_MS);
            if (chosen >= 0 && chosen < downAt.length) downAt[chosen] = -1;
        }
        // When the seal rite shows with no pillar chosen, the race stage opens on the selected
        // race's category, falling back to pillar 0 when nothing is selected or no pillar matches.
        if (rite.showing() && chosen < 0 && !frame.pillars.isEmpty()) {
            timeline.skip();
            stage = Stage.RACES;
            pickChangedAt = -1;
            chosen = 0;
            RaceFacts picked = this.s.selected();
            if (picked != null) for (int i = 0; i < frame.pillars.size(); i++)
                if (frame.pillars.get(i).category == RaceCategory.of(picked)) chosen = i;
            Arrays.fill(downAt, this.s.now() - SINK_MS);
            downAt[chosen] = -1;
        }
    }

    /** Whether the current menu state is one this view draws itself. */
    private boolean main() {
        return s.state().view == RebirthState.View.MAIN
                || s.state().view == RebirthState.View.PATHS;
    }

    @Override
    public void collectOverlays(int mouseX, int mouseY) {
        // Overlays are collected only for states the legacy view draws.
        if (!main() && !rite.showing()) legacy.collectOverlays(mouseX, mouseY);
    }

    private void census() {
        // While a search is active the existing pillars are kept; otherwise they are rebuilt only when the
        // population of selectable races changes.
        if (!s.state().search.isEmpty() && !frame.pillars.isEmpty()) return;
        // The pool is the registry's selectable races plus, in read-only mode, the selected race
        // when it is missing, so a previewed player's race still gets a pillar.
        List<RaceFacts> pool = new ArrayList<>(s.registry().selectable());
        RaceFacts current = s.selected();
        if (s.readOnly() && current != null && pool.stream().noneMatch(race -> race.id().equals(current.id()))) pool.add(current);
        // An equal pool size is treated as no change and skips the recount.
        if (pool.size() == censusSize) return;
        censusSize = pool.size();
        EnumMap<RaceCategory, Integer> counts = new EnumMap<>(RaceCategory.class);
        for (RaceFacts race : pool) counts.merge(RaceCategory.of(race), 1, Integer::sum);
        // When the set of categories is unchanged, only the counts are updated and pillars, stage
        // and selection survive; one race added to an existing category changes a count but
        // rebuilds nothing.
        boolean unchanged = counts.keySet().equals(census.keySet()) && !frame.pillars.isEmpty();
        census.clear();
        census.putAll(counts);
        if (unchanged) return;

        // EnumMap iterates in enum declaration order, so pillar order and indices follow
        // RaceCategory's order.
        frame.pillars.clear();
        for (RaceCategory category : census.keySet()) frame.pillars.add(new AwakeningScene.Pillar(category, frame.pillars.size()));
        int n = frame.pillars.size();
        glow = new float[n];
        angle = new float[n];
        reriseAt = new long[n];
        downAt = new long[n];
        Arrays.fill(reriseAt, -1);
        Arrays.fill(downAt, -1);
        // A rebuild invalidates every stored index, so the stage returns to pillars and all
        // selections reset.
        stage = Stage.PILLARS;
        focused = pointed = chosen = -1;
        pickChangedAt = -1;
        // arrange needs the layout; before init it is skipped here, and init calls it itself.
        if (l != null) arrange();
    }

    /** Spreads the pillars on an arc, narrowing the arc or pulling the camera back until the outer pillar fits. */
    private void arrange() {
        int n = frame.pillars.size();
        // Gap in degrees between neighbours: 80 degrees shared over the gaps but at most 19, so 5
        // pillars get 19 (angles -38, -19, 0, 19, 38) and 7 pillars get about 13.3.
        float gap = n <= 1 ? 0 : Math.min(19, 80F / (n - 1));
        float distance = 10.5F;
        // Up to 120 fitting attempts; whatever layout the last attempt produced stands.
        for (int fit = 0; fit < 120; fit++) {
            for (int i = 0; i < n; i++) {
                // Angles are symmetric about 0 and pillars sit on a circle of radius 13.
                angle[i] = (i - (n - 1) / 2F) * gap;
                var pillar = frame.pillars.get(i);
                pillar.x = (float) Math.sin(Math.toRadians(angle[i])) * 13;
                pillar.z = (float) Math.cos(Math.toRadians(angle[i])) * 13;
            }
            last = new AbyssCamera.Shot(180, distance, 4.4F, 0, 1.87F, 12);
            // With one pillar or none there is nothing to fit, so the first shot is kept.
            if (n <= 1) return;
            AbyssCamera camera = new AbyssCamera(last, l.width(), l.height());
            float[] projected = new float[3];
            var outer = frame.pillars.get(n - 1);
            // The rightmost pillar is projected at its base and again at height 7.9419994; scale
            // is 1.4 times the camera's scale at the base depth.
            camera.project(outer.x, 0, outer.z, projected);
            float scale = 1.4F * camera.scaleAt(projected[2]);
            float rightSign = projected[0] - l.width() / 2F + scale * 1.3F;
            camera.project(outer.x, 7.9419994F, outer.z, projected);
            // right is true when the base plus 1.3 scale units comes within 6 pixels of the right
            // edge; title is true when the top minus 1.42 scale units rises above y = 30.
            boolean right = rightSign > l.width() / 2F - 6F;
            boolean title = projected[1] - scale * 1.42F < 30;
            if (!right && !title) return;
            // A right overflow narrows the gap by 0.5 down to a floor of 14.5; past that floor, or
            // for a title overlap, the camera moves back by 0.4 instead.
            if (right && gap > 14.5F) gap = Math.max(14.5F, gap - 0.5F);
            else distance += 0.4F;
        }
    }

    /**
     * Race stage shot: azimuth 180 plus the pillar angle, distance 12.6, height 2.6, aimed at
     * height 4.3 at radius 12.6 in the pillar's direction, just inside the pillar circle of radius
     * 13.
     */
    private AbyssCamera.Shot raceShot(int index) {
        double radians = Math.toRadians(angle[index]);
        return new AbyssCamera.Shot(180 + angle[index], 12.6F, 2.6F,
                (float) Math.sin(radians) * 12.6F, 4.3F, (float) Math.cos(radians) * 12.6F);
    }

    private AbyssCamera.Shot constellationShot(int index) {
        // Delegating to AwakeningConstellation places the constellation from the same pillar
        // angle.
        return AwakeningConstellation.shot(angle[index]);
    }

    /**
     * Blend from 0 (pillars) to 1 (race or constellation stage); with reduced motion or no
     * recorded change it snaps to the target, otherwise it eases from pickFrom over PICK_MS
     * through AwakeningTimeline.ease.
     */
    private float pick(long now) {
        float target = stage == Stage.RACES || stage == Stage.CONSTELLATION ? 1 : 0;
        if (pickChangedAt < 0 || Ui.reducedMotion()) return target;
        return pickFrom + (target - pickFrom) * AwakeningTimeline.ease((now - pickChangedAt) / (float) PICK_MS);
    }

    /**
     * Same scheme from 0 in the race stage to 1 in the constellation, with an explicit snap to the
     * target once CONSTELLATION_MS has passed.
     */
    private float constellationPick(long now) {
        float target = stage == Stage.CONSTELLATION ? 1 : 0;
        if (constellationChangedAt < 0 || Ui.reducedMotion()) return target;
        if (now >= constellationChangedAt + CONSTELLATION_MS) return target;
        return constellationFrom + (target - constellationFrom) * AwakeningTimeline.ease((now - constellationChangedAt)
                / (float) CONSTELLATION_MS);
    }

    /** Switches to the evolution constellation of the selected race. */
    public void openConstellation() {
        // Allowed from the race or constellation stage with a pillar chosen; calling it again
        // inside the constellation restarts from the current blend and replays the constellation.
        if (!(stage == Stage.RACES || stage == Stage.CONSTELLATION) || chosen < 0 || s == null) return;
        long now = s.now();
        constellationFrom = constellationPick(now);
        constellationChangedAt = now;
        stage = Stage.CONSTELLATION;
        // The pillar angle is passed so the constellation lines up with the chosen pillar; an
        // index outside angle falls back to 0.
        if (s.selected() != null) constellation.setRace(s.selected(), s,
                chosen >= 0 && chosen < angle.length ? angle[chosen] : 0);
        constellation.replay();
        play(SoundEvents.BEACON_ACTIVATE, 0.95F, 0.45F);
    }

    public void backToRace() {
        if (stage != Stage.CONSTELLATION || s == null) return;
        long now = s.now();
        constellationFrom = constellationPick(now);
        constellationChangedAt = now;
        stage = Stage.RACES;
        // The paths view is closed here because advance opens the constellation whenever the view
        // is PATHS, which would undo this step on the next frame.
        if (s.state().view == RebirthState.View.PATHS) s.closePaths();
        play(SoundEvents.PLAYER_SPLASH, 0.7F, 0.35F);
    }

    /** In read-only mode, opens the constellation focused on the given evolution of the previewed player. */
    public void openEvolutionPath(String raceId) {
        // Works only in read-only mode and for a form that resolves for the previewed player.
        // Search text and focus are cleared first and censusSize is set to -1 so census recounts
        // the pillars.
        if (s == null || !s.readOnly()) return;
        RacePathFocus focus = RacePathFocus.resolve(s.catalog(), s.player(), raceId);
        if (focus == null) return;
        searching = false;
        search.setFocused(false);
        s.focusSearch(false);
        search.setValue("");
        s.select(focus.race());
        censusSize = -1;
        census();
        arrange();
        int category = -1;
        for (int i = 0; i < frame.pillars.size(); i++)
            if (frame.pillars.get(i).category == RaceCategory.of(focus.race())) { category = i; break; }
        if (category < 0) return;
        timeline.skip();
        // The stage is set to PILLARS because choose refuses to act in the race stage; the pick
        // blend is then snapped and the other pillars marked sunk, so the view lands without
        // animation.
        stage = Stage.PILLARS;
        choose(category);
        pickChangedAt = -1;
        Arrays.fill(downAt, s.now() - SINK_MS);
        downAt[chosen] = -1;
        // openConstellation sets the race with its default arguments; the focus's graph and form
        // then replace that.
        openConstellation();
        constellation.setRace(focus.race(), s, angle[chosen], focus.graph());
        constellation.focusForm(focus.form());
    }

    private void choose(int index) {
        // Ignored for out of range indices, including -1 from a miss in pillarAt, and when a
        // pillar is already chosen.
        if (index < 0 || index >= frame.pillars.size() || stage == Stage.RACES) return;
        long now = s.now();
        pickFrom = pick(now);
        pickChangedAt = now;
        stage = Stage.RACES;
        chosen = index;
        // Pillars not already sinking sink in a ripple 70 ms apart per step of distance: choosing
        // pillar 2 of 5 sinks pillars 1 and 3 at +70 ms and 0 and 4 at +140 ms.
        for (int i = 0; i < downAt.length; i++)
            if (i != index && downAt[i] < 0) downAt[i] = now + 70L * Math.abs(i - index);
        listScroll = 0;
        cardScroll = 0;
        revision = -1;
        // refresh runs at once so races holds the new category's list for the auto-selection
        // below.
        refresh();
        RaceFacts current = s.selected();
        // Unless the random entry is selected, a selection from another category is replaced by
        // the category's first race, keeping the card inside the chosen pillar.
        if (!s.randomSelected() && (current == null || RaceCategory.of(current) != frame.pillars.get(index).category)
                && !races.isEmpty()) {
            s.select(races.get(0));
            revision = -1;
        }
        if (s.selected() != null) constellation.setRace(s.selected(), s,
                chosen >= 0 && chosen < angle.length ? angle[chosen] : 0);
        play(SoundEvents.BEACON_POWER_SELECT, 0.85F, 0.45F);
        play(SoundEvents.PLAYER_SPLASH, 0.6F, 0.25F);
    }

    private void back() {
        // From the constellation this only returns to the race stage; from the race stage it
        // reverses the pick, clears search and puts keyboard focus on the pillar that was chosen.
        if (stage == Stage.CONSTELLATION) {
            backToRace();
            return;
        }
        if (stage != Stage.RACES) return;
        long now = s.now();
        pickFrom = pick(now);
        pickChangedAt = now;
        stage = Stage.PILLARS;
        for (int i = 0; i < downAt.length; i++)
            if (i != chosen) {
                // Other pillars rise again after 250 ms plus 90 ms per step from the chosen one,
                // so with pillar 2 chosen pillar 1 rises at +340 ms and pillar 0 at +430 ms;
                // clearing downAt drops their sink to 0.
                reriseAt[i] = now + 250 + 90L * Math.abs(i - chosen);
                downAt[i] = -1;
            }
        searching = false;
        search.setFocused(false);
        s.focusSearch(false);
        if (!search.getValue().isEmpty()) search.setValue("");
        focused = chosen;
        pointed = -1;
        play(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.6F, 0.35F);
    }

    private void exit() {
        play(SoundEvents.UI_BUTTON_CLICK.value(), 0.8F, 1);
        // Read-only and browsing screens just close; otherwise the player returns to the title screen.
        if (s != null && (s.readOnly() || s.screen() != null && s.screen().browse())) {
            if (s.screen() != null) s.screen().onClose();
            return;
        }
        TitleClient.returnToTitle(Minecraft.getInstance());
    }

    /**
     * Returns the hit pillar with the smallest depth, or -1 when none is hit.
     */
    private int pillarAt(double ux, double uy) {
        int best = -1;
        float near = Float.MAX_VALUE;
        for (var pillar : frame.pillars) {
            if (pillar.hit(ux, uy) && pillar.depth < near) {
                near = pillar.depth;
                best = pillar.index;
            }
        }
        return best;
    }

    /**
     * Plays a UI sound; the two floats are passed to SimpleSoundInstance.forUI in the order given.
     */
    private static void play(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, volume, pitch));
    }

    /**
     * Turns timeline time and the two blends into scene values on frame; renderBrowser calls it
     * after census and before AwakeningScene.render.
     */
    private void advance(long now, int mouseX, int mouseY) {
        // The paths view is presented as the constellation.
        if (s != null && s.state().view == RebirthState.View.PATHS
                && stage != Stage.CONSTELLATION && chosen >= 0) openConstellation();
        float t = timeline.seconds(now);
        float pick = pick(now);
        boolean playing = timeline.active(now);
        boolean still = Ui.reducedMotion();
        // Frame time in seconds, 0 on the first frame and capped at 0.1 so a stall does not make
        // the easing jump.
        float dt = lastFrame < 0 ? 0 : Math.min(0.1F, (now - lastFrame) / 1000F);
        lastFrame = now;
        int w = l.width();
        int h = l.height();
        int n = frame.pillars.size();

        frame.blackout = t < AwakeningTimeline.BLACKOUT;
        float wakeAge = t - AwakeningTimeline.WAKE;
        frame.wakeSince = wakeAge;
        // The wake front grows faster than linearly: 2 s past WAKE it is 2 * WAKE_SPEED * 1.88;
        // once above 320 it is replaced by 1e6.
        float wake = wakeAge <= 0 ? 0 : wakeAge * AwakeningTimeline.WAKE_SPEED * (1 + wakeAge * wakeAge * 0.22F);
        frame.wake = wake > 320 ? 1e6F : wake;
        frame.light = 0.18F * AwakeningTimeline.ramp(t, 3, 0.8F) + 0.82F * AwakeningTimeline.ramp(t, AwakeningTimeline.WAKE, 2.6F);
        frame.seal = AwakeningTimeline.ramp(t, 4.4F, 1.6F) * (1 - 0.45F * pick);
        float bodyAge = t - AwakeningTimeline.SPAWN;
        frame.bodyLight = bodyAge <= 0 ? 0 : AwakeningTimeline.ramp(t, AwakeningTimeline.SPAWN, 1.2F);
        // Fraction of the way from DROP to WAKE, or -1 outside that span.
        float dropT = (t - AwakeningTimeline.DROP) / (AwakeningTimeline.WAKE - AwakeningTimeline.DROP);
        frame.drop = dropT >= 0 && dropT < 1 ? dropT : -1;
        // The flash is 1 at the wake moment and fades linearly to 0 over 0.55 s.
        frame.flash = wakeAge >= 0 ? Math.max(0, 1 - wakeAge / 0.55F) : 0;

        // Hover picks a pillar only in the pillar stage, after the cinematic and while pick is
        // below 0.25; without a hit the keyboard focus is used instead.
        int target = stage == Stage.PILLARS && !playing && pick < 0.25F ? pillarAt(mouseX, mouseY) : -1;
        int point = target >= 0 ? target : stage == Stage.PILLARS && !playing ? focused : -1;
        if (point != pointed) {
            pointed = point;
            pointedAt = now;
            // A newly pointed pillar chimes, the first sound value rising by 0.07 per pillar
            // index.
            if (pointed >= 0) play(SoundEvents.AMETHYST_BLOCK_CHIME, 1.1F + 0.07F * pointed, 0.22F);
        }

        float centre = (n - 1) / 2F;
        for (int i = 0; i < n; i++) {
            var pillar = frame.pillars.get(i);
            // Rise is staggered by distance from the centre: outer pillars start STAGGER seconds
            // after the centre one; with a single pillar centre is 0 and nothing is delayed.
            float order = centre <= 0 ? 0 : Math.abs(i - centre) / centre * AwakeningTimeline.STAGGER;
            // A pending re-rise measures age in real time from reriseAt; otherwise age follows the
            // timeline from RISE plus the stagger.
            float age = reriseAt[i] >= 0 ? (now - reriseAt[i]) / 1000F : t - (AwakeningTimeline.RISE + order);
            // Sink is 0 until downAt passes, then grows to 1 over SINK_MS (at once under reduced
            // motion) and is smoothstepped: 0.25 becomes about 0.156 and 0.5 stays 0.5.
            float sink = downAt[i] < 0 || now < downAt[i] ? 0
                    : still ? 1 : Math.min(1, (now - downAt[i]) / (float) SINK_MS);
            float smooth = sink * sink * (3 - 2 * sink);
            float rise = age <= 0 ? 0 : still ? 1 : risen(age / RISE_TIME);
            // Glow moves toward 1 for the pointed pillar, or the chosen one in the race stage, and
            // toward 0 otherwise, closing dt * 8 of the gap per frame: about 13% at 60 frames per
            // second.
            glow[i] += ((i == pointed || (stage == Stage.RACES && i == chosen) ? 1 : 0) - glow[i])
                    * (still ? 1 : Math.min(1, dt * 8));

            pillar.lit = glow[i];
            // Both rise and the glow lift are scaled by 1 - smooth, so a fully sunk pillar has up
            // 0.
            pillar.up = rise * (1 - smooth) + LIFT * glow[i] * (1 - smooth);
            pillar.since = age > 0 ? age : -1;
            // Pour builds over the first 0.12 s of age while its source fades over POUR_SECONDS
            // from 0.9 s; wetness fades over DRY_SECONDS from 2 s, shaped as settling to the power
            // 1.5.
            float source = 1 - Motion.clamp01((age - 0.9F) / POUR_SECONDS);
            pillar.pour = age <= 0 ? 0 : Motion.clamp01(age / 0.12F) * source * source * (1 - smooth);
            float settling = 1 - Motion.clamp01((age - 2) / DRY_SECONDS);
            pillar.wet = age <= 0 ? 0 : settling * (float) Math.sqrt(settling);
            // handoff peaks at 0.8 halfway through a sink and picked at 0.35 halfway through the
            // pick on the chosen pillar; stir sums these with pour and wetness, capped at 1.4, and
            // is 0 for pillars at or near the floor.
            float handoff = smooth > 0 && smooth < 1 ? 0.8F * (float) Math.sin(Math.PI * smooth) : 0;
            float picked = stage == Stage.RACES && i == chosen ? 0.35F * (float) Math.sin(Math.PI * pick) : 0;
            pillar.stir = pillar.up <= 0.004F ? 0
                    : Math.min(1.4F, pillar.pour * 0.85F + 0.3F * pillar.wet * pillar.wet + handoff + picked + 0.02F);
            pillar.label = AwakeningTimeline.ramp(age, 0.85F, 0.9F) * (1 - smooth);
            // The chosen pillar is drawn 8% nearer the centre at full pick, radius 13 becoming
            // 11.96, overriding the position arrange set.
            float dim = stage == Stage.RACES && i == chosen ? 1 - 0.08F * pick : 1;
            pillar.x = (float) Math.sin(Math.toRadians(angle[i])) * 13 * dim;
            pillar.z = (float) Math.cos(Math.toRadians(angle[i])) * 13 * dim;
        }

        // Each cue fires once, only while the cinematic plays, when its moment in the timeline is
        // reached.
        if (!heardWake && wakeAge >= 0 && playing) {
            heardWake = true;
            play(SoundEvents.POINTED_DRIPSTONE_DRIP_WATER, 0.7F, 1);
            play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.55F, 0.5F);
        }
        if (!heardSpawn && bodyAge >= 0 && playing) {
            heardSpawn = true;
            play(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.85F, 0.7F);
            play(SoundEvents.BEACON_ACTIVATE, 1.1F, 0.45F);
        }
        if (!heardRise && t >= AwakeningTimeline.RISE && playing && n > 0) {
            heardRise = true;
            play(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.55F, 0.7F);
            play(SoundEvents.BEACON_ACTIVATE, 0.6F, 0.5F);
        }

        // The camera starts from the timeline's shot, blends toward the race shot by pick and then
        // toward the constellation shot by constellationPick.
        var shot = AwakeningTimeline.shot(t, last);
        if (pick > 0 && chosen >= 0 && chosen < n) shot = shot.toward(raceShot(chosen), pick);
        float constellationPick = constellationPick(now);
        if (constellationPick > 0 && chosen >= 0 && chosen < n) {
            shot = shot.toward(constellationShot(chosen), constellationPick);
        }
        // Body rotation follows the chosen pillar's azimuth in proportion to pick.
        float rotation = pick > 0 && chosen >= 0 && chosen < n ? (180 + angle[chosen]) * pick : 0;
        // Screen focus moves from the centre toward the layout column with pick, then toward the
        // constellation centre.
        float focusX = w / 2F + (l.column() - w / 2F) * pick;
        if (constellationPick > 0) focusX += (AwakeningConstellation.centre(w) - focusX) * constellationPick;
        // Skipped under reduced motion. Look and idle drift are zeroed while the cinematic plays;
        // look eases toward the pointer offset at dt * 2.5 per frame, and parallax shrinks to 35%
        // at full pick and halves again in the constellation.
        if (!still) {
            float landing = t - AwakeningTimeline.RISE;
            // A damped wobble of at most 0.06 on the target height for 2.5 s after the pillars
            // rise.
            float jolt = landing > 0 && landing < 2.5F
                    ? (float) (Math.exp(-landing * 3.2) * Math.sin(landing * 37)) * 0.06F : 0;
            float alive = playing ? 0 : 1;
            lookX += (Math.clamp((mouseX - w / 2F) / (w / 2F), -1, 1) * alive - lookX) * Math.min(1, dt * 2.5F);
            lookY += (Math.clamp((mouseY - h / 2F) / (h / 2F), -1, 1) * alive - lookY) * Math.min(1, dt * 2.5F);
            float parallax = (1 - 0.65F * pick) * (1 - 0.5F * constellationPick);
            float drift = (float) Math.sin(Motion.seconds() * 0.23) * 0.3F * alive;
            shot = new AbyssCamera.Shot(shot.azimuth() + lookX * 1.7F * parallax + drift, shot.distance(),
                    shot.height() - lookY * 0.16F * parallax
                            + (float) Math.sin(Motion.seconds() * 0.31) * 0.03F * alive, shot.tx(),
                    shot.ty() + jolt, shot.tz());
        }
        // Scene and constellation both project through this camera, so they share the same view
        // and focus.
        frame.camera = new AbyssCamera(shot, w, h, focusX);
        // The body turns with the camera toward the chosen pillar.
        frame.bodyOrbit = shot.azimuth() - rotation;
        // The body takes a race form only once the pick blend has fully arrived (0.999).
        boolean raceView = (stage == Stage.RACES || stage == Stage.CONSTELLATION) && pick >= 0.999F;
        String answer = !raceView ? null : s.randomSelected() || s.selected() == null ? "" : s.selected().id();
        if (!Objects.equals(answer, shapedAs)) {
            shapedAs = answer;
            shapedAt = answer == null ? -1 : now;
        }
        frame.raceBody = raceView;
        // The spawn flash over its first 0.65 s takes priority; otherwise a new shape flashes and
        // fades over 420 ms.
        frame.bodyFlash = bodyAge >= 0 && bodyAge < 0.65F ? 1 - bodyAge / 0.65F
                : shapedAt >= 0 && !still ? Math.max(0, 1 - (now - shapedAt) / 420F) : 0;
        frame.mouseX = mouseX;
        frame.mouseY = mouseY;
    }

    /** Ease-out rise with a small overshoot bump towards the end. */
    private static float risen(float seconds) {
        float x = Motion.clamp01(seconds);
        float retro = 1 - x;
        double engines = Math.sin(Math.PI * Motion.clamp01((x - 0.58F) / 0.42F));
        // Cubic ease-out plus a sine-squared bump of height 0.028 over the last 42% of the input:
        // at 0.79 the result is about 1.019, at 1 exactly 1.
        return 1 - retro * retro * retro + 0.028F * (float) (engines * engines);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The rite is observed first each frame so showing() is current; while it shows, it draws
        // and calls back into renderDeparture to draw this browser beneath it.
        rite.observe();
        if (rite.showing()) {
            rite.render(graphics, mouseX, mouseY,
                    (drawn, offset, alpha) -> renderDeparture(drawn, offset, alpha, partialTick));
            return;
        }
        if (!main()) { legacy.render(graphics, mouseX, mouseY, partialTick); return; }
        renderBrowser(graphics, mouseX, mouseY, partialTick, 1, 0);
    }

    /** Draws the browser shifted and faded, without pointer input, while the seal rite plays. */
    private void renderDeparture(GuiGraphics graphics, float yOffset, float opacity, float partialTick) {
        // Passing -1, -1 keeps every hover test false.
        renderBrowser(graphics, -1, -1, partialTick, opacity, yOffset);
    }

    /**
     * opacity fades only the overlay buttons and panels, while yOffset moves only the 3D scene.
     */
    private void renderBrowser(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float opacity, float yOffset) {
        long now = s.now();
        // Reduced motion skips the opening cinematic.
        if (timeline.active(now) && Ui.reducedMotion()) timeline.skip();
        // Until the presentation is ready, draw a black frame, warm up the player preview and hold the timeline.
        if (!timeline.presentationReady()) {
            // Each black frame reports the time to timeline.presentationReady; census and advance
            // do not run until it reports ready.
            Draw.fill(graphics, 0, 0, l.width(), l.height(), 0xFF000000);
            EntityPreview.warm(graphics, s.player());
            timeline.presentationReady(now);
            return;
        }
        census();
        advance(now, mouseX, mouseY);
        // The vertical offset is applied only to the scene, inside a push and pop, so the text and
        // panels below are not shifted.
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(0, yOffset, 0);
            AwakeningScene.render(graphics, s, frame);
        } finally {
            graphics.pose().popPose();
        }

        float t = timeline.seconds(now);
        float pick = pick(now);
        float transform = constellationPick(now);
        int w = l.width();
        // During the cinematic the world voice lines show in their windows, 6.4 to 9.4 s and 9.6
        // to 11 s, along with a skip button.
        if (timeline.active(now) && !frame.blackout) {
            voice(graphics, "notice", t, 6.4F, 9.4F);
            voice(graphics, "recognising", t, 9.6F, 11);
            RunicSkin.quietButton(graphics, l.skip(), RunicSkin.tr("skip"), l.skip().contains(mouseX, mouseY));
        }

        // The invitation ramps in from 11.65 s and is gone once pick reaches 0.4, where pick * 2.5
        // reaches 1.
        float calling = AwakeningTimeline.ramp(t, 11.65F, 0.5F) * (1 - Motion.clamp01(pick * 2.5F));
        if (calling > 0.02F) {
            RunicSkin.spoken(graphics, RunicSkin.tr("invitation"), w / 2, 8, w - 60, 12,
                    Palette.alpha(0xFFE9F6FF, calling),
                    Motion.clamp01((t - AwakeningTimeline.RISE - 1.25F) / 1.2F));
        }
        Rect back = l.pillarBack();
        // At most one back button shows: exit in the pillar stage, back to race in the
        // constellation, back to pillars in the race stage; at pick 0.85 the last is half faded
        // in.
        if (opacity > 0.01F && stage == Stage.PILLARS && !timeline.active(now) && pick < 0.3F) {
            caption(graphics, now, 1 - pick / 0.3F);
            RunicSkin.button(graphics, back, Component.literal("‹ ").append(RunicSkin.tr("back_hint")), true,
                    back.contains(mouseX, mouseY), 1 - pick / 0.3F);
        } else if (opacity > 0.01F && stage == Stage.CONSTELLATION && transform > 0.01F) {
            RunicSkin.button(graphics, back, Component.literal("‹ ").append(RunicSkin.tr("back_race_hint")), true,
                    back.contains(mouseX, mouseY), transform);
        } else if (opacity > 0.01F && stage == Stage.RACES && pick > 0.7F && transform < 0.99F && !comparison.showing()) {
            RunicSkin.button(graphics, back, Component.literal("‹ ").append(RunicSkin.tr("back_pillars_hint")), true,
                    back.contains(mouseX, mouseY), ((pick - 0.7F) / 0.3F) * (1 - transform));
        }

        if (transform > 0.01F) {
            // The chosen pillar's screen position anchors the constellation's navigation; NaN when
            // no pillar is chosen.
            AwakeningScene.Pillar navigationOrigin = chosen >= 0 && chosen < frame.pillars.size()
                    ? frame.pillars.get(chosen) : null;
            constellation.render(graphics, frame.camera, mouseX, mouseY, transform,
                    navigationOrigin == null ? Float.NaN : navigationOrigin.sx,
                    navigationOrigin == null ? Float.NaN : navigationOrigin.top);
        }
        // Panels draw while the pick blend is under way and the constellation is not fully in.
        if (pick > 0.02F && transform < 0.99F) {
            // The panels slide in over the second part of the pick transition.
            panels(graphics, mouseX, mouseY, opacity * (1 - transform) * AwakeningTimeline.ease((pick - 0.35F) / 0.65F));
        }
    }

    private void voice(GuiGraphics graphics, String memory, float t, float from, float to) {
        // Alpha is a ramp starting at from times one minus a ramp starting 0.4 s before to; below
        // 0.02 nothing is drawn, and the line sits at 91% of the height under a small world voice
        // label.
        float alpha = AwakeningTimeline.ramp(t, from, 0.4F) * (1 - AwakeningTimeline.ramp(t, to - 0.4F, 0.4F));
        if (alpha <= 0.02F) {
            return;
        }
        int y = Math.round(l.height() * 0.91F);
        SceneFx.shade(graphics, l.width() / 2F, y, 210, 30, 0x00000208, 0.85F * alpha);
        RunicSkin.centred(graphics, RunicSkin.tr("world_voice"), l.width() / 2, y - 13, l.width() - 60, 11,
                Palette.alpha(0xFF63D8FF, alpha * 0.7F));
        RunicSkin.spoken(graphics, RunicSkin.tr(memory), l.width() / 2, y, l.width() - 60, 12,
                Palette.alpha(0xFFE9F6FF, alpha), Motion.clamp01((t - from - 0.1F) / 1.3F));
    }

    private void caption(GuiGraphics graphics, long now, float alpha) {
        // Shows lore and race count for the pointed pillar, or a pick hint when none is pointed; x
        // is at least 14 and the width at most 320, shrinking to fit the left half.
        int x = Math.max(14, l.width() / 40);
        int y = l.height() - 66;
        int width = Math.min(320, l.width() / 2 - x - 30);
        if (pointed >= 0 && pointed < frame.pillars.size()) {
            RaceCategory category = frame.pillars.get(pointed).category;
            // The text fades in over 160 ms after the pointer changes.
            float entered = Ui.reducedMotion() ? 1 : Motion.clamp01((now - pointedAt) / 160F);
            float show = alpha * entered;
            SceneFx.shade(graphics, x + width / 2F + 4, y + 26, width + 20, 54, 0x010816, 0.82F * show);
            RunicSkin.hudConduit(graphics, x, y, y + 56, Palette.alpha(0xFF63D8FF, show * 0.9F));
            String analysis = "« ANALYSIS // " + category.name() + " »";
            RunicSkin.display(graphics, analysis, x + 9 + analysis.length() * 4.2F, y + 5, width, 8.5F,
                    Palette.alpha(0xFF63D8FF, show));
            RunicSkin.text(graphics, category.lore(), x + 9, y + 17, width, 11, Palette.alpha(0xFFE9F6FF, show));
            RunicSkin.text(graphics, Component.literal(
                            RunicSkin.tr("category.count", census.getOrDefault(category, 0)).getString()
                                    + "  •  " + category.affinity()),
                    x + 9, y + 33, width, 10, Palette.alpha(Palette.withAlpha(0x8CE8FF, 0.85F), show));
        } else {
            RunicSkin.hudConduit(graphics, x, y + 10, y + 54, Palette.alpha(0xFF63D8FF, alpha * 0.8F));
            RunicSkin.text(graphics, RunicSkin.tr("pick_hint"), x + 9, y + 26, width, 12,
                    Palette.alpha(0xFF91AABF, alpha));
        }
    }

    private void refresh() {
        // Rebuilds only when the state's rev differs from revision; many actions set revision to
        // -1 to force it. The list holds the chosen category's selectable races, with the selected
        // race put first in read-only mode when it belongs there but is missing from both the pool
        // and the list.
        if (revision == s.state().rev) return;
        revision = s.state().rev;
        RaceCategory category = chosen >= 0 && chosen < frame.pillars.size() ? frame.pillars.get(chosen).category : null;
        List<RaceFacts> filtered = new ArrayList<>();
        for (RaceFacts race : s.registry().selectable()) {
            if (category != null && RaceCategory.of(race) != category) continue;
            filtered.add(race);
        }
        RaceFacts current = s.selected();
        if (s.readOnly() && current != null && (category == null || RaceCategory.of(current) == category)
                && !s.catalog().pool().contains(current)
                && filtered.stream().noneMatch(race -> race.id().equals(current.id()))) {
            filtered.add(0, current);
        }
        races = filtered;
        // The list has races.size() + 1 entries counting the random one, so with 12 races and 10
        // rows listScroll is at most 3.
        listScroll = Math.clamp(listScroll, 0, Math.max(0, races.size() + 1 - l.listRows()));

        String answer = s.selected() == null ? null : s.selected().id();
        // A new selection scrolls the card back to the top.
        if (!Objects.equals(answer, cardRace)) {
            cardRace = answer;
            cardScroll = 0;
        }
        document.clear();
        int y = 0;
        var font = FontFaces.body(s.font(), BODY);
        for (var line : RaceCardModel.page(s, cardSection)) {
            var wrapped = line.kind() == RaceCardModel.Kind.TEXT
                    ? font.split(line.label(), l.cardBody().w() - 12) : List.<FormattedCharSequence>of();
            // Heights in pixels: headings 27, text 13 per wrapped line plus 9 with at least one
            // line (three lines give 48), skills and forms 34, values 22; each top is the sum of
            // the heights above it.
            int height = switch (line.kind()) {
                case HEADING -> 27;
                case TEXT -> Math.max(1, wrapped.size()) * 13 + 9;
                case SKILL, FORM -> 34;
                case VALUE -> 22;
            };
            document.add(new Row(line, wrapped, y, height));
            y += height;
        }
        documentHeight = y;
        // Clamped so the last row can reach the bottom of the card body but not beyond.
        cardScroll = Math.clamp(cardScroll, 0, Math.max(0, documentHeight - l.cardBody().h()));
    }

    private void panels(GuiGraphics graphics, int mouseX, int mouseY, float slide) {
        // Slides the list in from the left and the card from the right by slide; until slide
        // reaches 0.999 the pointer is passed as -1, so nothing hovers during the slide.
        if (slide <= 0.004F) return;
        // The comparison sidebar takes the place of the panels while it is shown.
        if (comparison.showing()) {
            comparison.render(graphics, mouseX, mouseY);
            return;
        }
        refresh();
        boolean live = slide >= 0.999F;
        int cursorX = live ? mouseX : -1;
        int cursorY = live ? mouseY : -1;

        graphics.pose().pushPose();
        try {
            // At slide 0 the list is shifted left by its right edge plus 16, leaving its right
            // edge 16 pixels past the left of the screen.
            graphics.pose().translate(-(1 - slide) * (l.list().right() + 16), 0, 0);
            drawList(graphics, cursorX, cursorY);
            RunicSkin.button(graphics, l.back(), Component.literal("‹ ").append(RunicSkin.tr("back_pillars_hint")), true,
                    l.back().contains(cursorX, cursorY));
        } finally {
            graphics.pose().popPose();
        }
        graphics.pose().pushPose();
        try {
            graphics.pose().translate((1 - slide) * (l.width() - l.card().x() + 16), 0, 0);
            drawCard(graphics, cursorX, cursorY);
            RaceComparisonSkin.button(graphics, l.compare(), RaceComparisonModel.tr("open"),
                    s.selected() != null, l.compare().contains(cursorX, cursorY), false, slide);
            RunicSkin.button(graphics, l.paths(),
                    Component.literal("« ").append(RunicSkin.tr("constellation_button")).append(" »"),
                    s.selected() != null, l.paths().contains(cursorX, cursorY));
            RunicSkin.action(graphics, l.choose(),
                    Component.literal("« ").append(RunicSkin.tr(s.readOnly() ? "read_only" : "choose")).append(" »"),
                    !s.readOnly() && !s.inputLocked(), l.choose().contains(cursorX, cursorY));
        } finally {
            graphics.pose().popPose();
        }
        int hintWidth = l.card().x() - l.list().right() - 24;
        // The hint between the panels is drawn only when the gap is wider than 120.
        if (hintWidth > 120) RunicSkin.centred(graphics, RunicSkin.tr("choose_identity"), l.column(), l.height() - 26,
                hintWidth, 12, Palette.alpha(0xFFE9F6FF, slide));
        // Skill tooltips need a live panel, Shift held and the pointer in the card body; rows are
        // located with the same top minus cardScroll offset drawCard uses, and only the first hit
        // is shown.
        if (!live || !s.shiftDown() || !l.cardBody().contains(mouseX, mouseY)) return;
        for (Row row : document) {
            if (row.data().skill() == null) continue;
            Rect rect = new Rect(l.cardBody().x(), l.cardBody().y() + row.top() - cardScroll, l.cardBody().w(), row.height());
            if (rect.contains(mouseX, mouseY)) {
                RunicSkin.skillTooltip(graphics, s, row.data().skill(), row.data().provenance(), s.selected(), rect);
                break;
            }
        }
    }

    /**
     * Row 0 is the random entry with a star icon; the loop stops after the last race.
     */
    private void drawList(GuiGraphics graphics, int mouseX, int mouseY) {
        Rect rect = l.list();
        Draw.hGradient(graphics, 0, rect.y() - 16, rect.right() + 30, rect.bottom() + 4,
                0xD0000208, 0x00000208);
        RunicSkin.hudConduit(graphics, rect.x() - 4, rect.y(), rect.bottom(), 0xFF63D8FF);
        RaceCategory category = chosen();
        if (category != null) {
            RunicSkin.display(graphics, category.title().getString(), rect.x() + 4 + rect.w() / 2F - 4, rect.y() - 7,
                    rect.w() - 8, 7, Palette.alpha(0xFF63D8FF, 0.9F));
        }
        RunicSkin.text(graphics, RunicSkin.tr("races", races.size()), rect.x() + 4, rect.y() + 4, rect.w() - 8, 14,
                0xFFE9F6FF);
        Draw.hline(graphics, rect.x() + 4, rect.y() + 22, rect.w() - 8, 0.8F, 0x442080A0);
        Draw.disc(graphics, rect.x() + 4, rect.y() + 22, 1.5F, 0xFF63D8FF);

        search.render(graphics, mouseX, mouseY, 0);
        for (int row = 0; row < l.listRows(); row++) {
            int index = listScroll + row;
            if (index > races.size()) break;
            Rect area = rowRect(row);
            RaceFacts race = index == 0 ? null : races.get(index - 1);
            // The random row is highlighted when random is selected; a race row only when random
            // is not selected and its id matches the selection.
            boolean selected = race == null ? s.randomSelected() : !s.randomSelected()
                    && s.selected() != null && race.id().equals(s.selected().id());
            boolean hover = area.contains(mouseX, mouseY);
            RunicSkin.row(graphics, area, selected, hover);
            if (selected) RunicSkin.text(graphics, Component.literal("»"), area.x() + 2, area.y() + 5, 8, 11, 0xFF63D8FF);
            int icon = area.x() + (selected ? 11 : 6);
            if (race != null) RaceIcons.draw(graphics, race.rl(), icon, area.y() + 2, 17);
            else Draw.sprite(graphics, Sprites.Icon.STAR, icon, area.y() + 2, 17, 17);
            int textX = icon + 22;
            // A race with a tag shows the trimmed tag in parentheses after its name.
            RunicSkin.text(graphics, race == null ? RunicSkin.tr("random") : race.tag() != null
                            ? Component.literal(race.displayName().getString() + " ("
                            + race.tag().getString().trim() + ")")
                            : race.displayName(), textX, area.y() + 5,
                    area.w() - (textX - area.x()) - 8, 11,
                    selected ? 0xFFE9F6FF : hover ? 0xFFFFFFFF : 0xFF91AABF);
        }
        // The scrollbar shows only when entries exceed rows; the thumb is proportional with a
        // minimum of 14, so 40 entries in 10 rows over a 230 span give 57.5.
        if (races.size() + 1 > l.listRows()) {
            float span = l.rows().h();
            float size = Math.max(14, span * l.listRows() / (races.size() + 1F));
            float y = l.rows().y() + (span - size) * listScroll / Math.max(1, races.size() + 1 - l.listRows());
            Draw.vline(graphics, l.rows().right() + 4, l.rows().y(), span, 1, 0x33205070);
            Draw.vline(graphics, l.rows().right() + 4, y, size, 2, 0xFF63D8FF);
            Draw.disc(graphics, l.rows().right() + 4, y, 1.5F, 0xFFD8F6FF);
            Draw.disc(graphics, l.rows().right() + 4, y + size, 1.5F, 0xFFD8F6FF);
        }
    }

    /**
     * Rows are 21 high on a 23 pixel pitch; mouseClicked maps clicks back with the same pitch.
     */
    private Rect rowRect(int row) {
        return new Rect(l.rows().x(), l.rows().y() + 23 * row, l.rows().w(), 21);
    }

    /**
     * Three tabs share the card width less 16 with 6 pixel gaps: a 250 wide card gives 78 wide
     * tabs at offsets 2, 86 and 170.
     */
    private Rect sectionRect(int index) {
        int width = (l.card().w() - 16) / 3;
        return new Rect(l.card().x() + 2 + index * (width + 6), l.card().y() + 46, width, 20);
    }

    /**
     * Draws the header for the selected race, or the random entry when none is selected, then the
     * rows refresh laid out, clipped to the card body and shifted by cardScroll.
     */
    private void drawCard(GuiGraphics graphics, int mouseX, int mouseY) {
        RaceFacts race = s.selected();
        Rect card = l.card();
        Rect body = l.cardBody();
        Draw.hGradient(graphics, card.x() - 34, card.y() - 16, l.width(), card.bottom() + 4,
                0x00000208, 0xD8000208);
        RunicSkin.hudConduit(graphics, card.right() + 2, card.y(), card.bottom(), 0xFF63D8FF);
        RunicSkin.hudConduit(graphics, card.x() - 2, card.y(), card.bottom(), 0x663282A8);

        int faceX = card.x() + 6;
        if (race != null) RaceIcons.draw(graphics, race.rl(), faceX, card.y() + 4, 30);
        else Draw.sprite(graphics, Sprites.Icon.STAR, faceX, card.y() + 4, 30, 30);
        int textX = card.x() + 42;
        Component name = race == null ? RunicSkin.tr("random") : race.displayName();
        // The title leaves room for the paths button when the layout has one.
        int titleWidth = card.w() - 48 - (l.paths() != null ? l.paths().w() + 8 : 0);
        // The title is left out while the seal rite is showing.
        if (!rite.showing()) RunicSkin.title(graphics, name, textX + titleWidth / 2F, card.y() + 3, titleWidth,
                22, 0xFFE9F6FF);
        Component difficulty = race == null ? RunicSkin.tr("fate")
                : race.difficulty() == null ? Component.empty() : race.difficulty().label();
        String paren = "";
        if (race != null && race.stats() != null) {
            // sizeRaw is shown as a percentage of 1 + raw: 0.25 becomes Size: 125% and -0.1
            // becomes 90%; NaN adds nothing.
            double raw = race.stats().sizeRaw();
            if (!Double.isNaN(raw)) {
                int scale = (int) Math.round((1.0 + raw) * 100.0);
                paren = " \u00b7 Size: " + scale + "%";
            }
        }
        // Tag in brackets, then the difficulty (the fate label for random), then the size text.
        RunicSkin.text(graphics, race != null && race.tag() != null ? Component.literal("["
                        + race.tag().getString().trim() + "] ").append(difficulty).append(Component.literal(paren))
                        : Component.empty().append(difficulty).append(Component.literal(paren)),
                textX, card.y() + 27, card.w() - 48, 10, 0xFF63D8FF);
        Draw.hline(graphics, card.x(), card.y() + 42, card.w(), 0.8F, 0x442080A0);
        Draw.disc(graphics, card.x(), card.y() + 42, 1.6F, 0xFF63D8FF);
        Draw.disc(graphics, card.right(), card.y() + 42, 1.6F, 0xFF63D8FF);
        String[] sections = {"tab_skills", "tab_body", "tab_evolution"};
        for (int i = 0; i < sections.length; i++) {
            Rect tab = sectionRect(i);
            RunicSkin.hudTab(graphics, tab, RunicSkin.tr(sections[i]), cardSection == i,
                    tab.contains(mouseX, mouseY));
        }

        Draw.clip(graphics, body.x(), body.y(), body.right(), body.bottom());
        try {
            var font = FontFaces.body(s.font(), BODY);
            for (Row row : document) {
                int top = body.y() + row.top() - cardScroll;
                // Rows lying wholly above or below the body are skipped.
                if (top + row.height() < body.y() || top > body.bottom()) continue;
                var data = row.data();
                int left = body.x();
                int width = body.w();
                switch (data.kind()) {
                    case HEADING -> {
                        Draw.hline(graphics, left, top + 6, width, 0.8F, 0x442080A0);
                        Draw.disc(graphics, left, top + 6, 1.5F, 0xFF63D8FF);
                        RunicSkin.text(graphics, data.label(), left + 4, top + 10, width - 8, 12, 0xFF63D8FF);
                    }
                    case TEXT -> {
                        int y = top + 2;
                        for (var text : row.wrapped()) {
                            graphics.drawString(font, text, left + 4, y, 0xFFB4D0E4, false);
                            y += 13;
                        }
                    }
                    case SKILL, FORM -> {
                        boolean skill = data.kind() == RaceCardModel.Kind.SKILL;
                        int accent = skill ? 0xFF63D8FF : 0xFF168BFF;
                        Draw.fill(graphics, left, top + 1, left + width, top + row.height() - 3, 0x15002236);
                        Draw.vline(graphics, left, top + 2, row.height() - 5, 1.5F, accent);
                        Draw.hline(graphics, left + 4, top + row.height() - 4, width - 8, 0.5F, 0x22184060);
                        if (skill) Draw.texture(graphics, data.icon(), left + 6, top + 3, 18, 18, 16, 16);
                        else RaceIcons.draw(graphics, data.icon(), left + 6, top + 3, 18);

                        // Without detail text the label drops from 3 to 9 to sit centred in the
                        // row.
                        boolean detail = !data.detail().getString().isBlank();
                        RunicSkin.text(graphics, data.label(), left + 30, top + (detail ? 3 : 9),
                                width - 34, 11, skill ? data.skill().category().color : 0xFFE9F6FF);
                        if (detail) {
                            RunicSkin.text(graphics, data.detail(), left + 31, top + 19,
                                    width - 35, 9, Palette.alpha(skill ? 0xFF63D8FF : 0xFF168BFF, 0.85F));
                        }
                    }
                    case VALUE -> {
                        Draw.hline(graphics, left + 2, top + row.height() - 2, width - 4, 0.5F,
                                0x18204050);
                        // Values split the width three fifths to the label and two fifths to the
                        // value.
                        RunicSkin.text(graphics, data.label(), left + 4, top + 4, width * 3 / 5, 11,
                                0xFF91AABF);
                        RunicSkin.text(graphics, data.detail(), left + width * 3 / 5, top + 4,
                                width * 2 / 5 - 4, 11, 0xFFE0F4FF);
                    }
                }
            }
        } finally {
            Draw.unclip(graphics);
        }
        // Thumb height is viewport squared over document height with a minimum of 16, so a 200
        // pixel body over an 800 pixel document gives 50.
        if (documentHeight > body.h()) {
            float viewport = body.h();
            float thumb = Math.max(16, viewport * viewport / documentHeight);
            float y = body.y() + (viewport - thumb) * cardScroll / Math.max(1, documentHeight - viewport);
            Draw.vline(graphics, card.right() - 2, body.y(), viewport, 1, 0x33205070);
            Draw.vline(graphics, card.right() - 2, y, thumb, 2, 0xFF63D8FF);
            Draw.disc(graphics, card.right() - 2, y, 1.5F, 0xFFD8F6FF);
            Draw.disc(graphics, card.right() - 2, y + thumb, 1.5F, 0xFFD8F6FF);
        }
    }

    /**
     * Position 0 is random; the current race's position is found by id, moved by direction and
     * clamped to 0..races.size(), and listScroll follows to keep it visible: with 10 rows, moving
     * to position 12 sets listScroll to 3.
     */
    private void step(int direction) {
        int position = 0;
        if (!s.randomSelected() && s.selected() != null) {
            for (int i = 0; i < races.size(); i++)
                if (races.get(i).id().equals(s.selected().id())) { position = i + 1; break; }
        }
        position = Math.clamp(position + direction, 0, races.size());
        if (position == 0) s.selectRandom();
        else s.select(races.get(position - 1));
        if (position < listScroll) listScroll = position;
        if (position >= listScroll + l.listRows()) listScroll = position - l.listRows() + 1;
        revision = -1;
        if (s.selected() != null) constellation.setRace(s.selected(), s,
                chosen >= 0 && chosen < angle.length ? angle[chosen] : 0);
    }

    /**
     * Panel input is accepted only in the race stage once the pick blend reaches 0.9.
     */
    private boolean panelsLive() {
        return stage == Stage.RACES && pick(s.now()) >= 0.9F;
    }

    /**
     * The comparison is asked to return to the search field when the field was focused at opening.
     */
    private void openComparison() { openComparison(searching); }

    /**
     * Saves list scroll, card scroll and section in the comparison state so restoreComparisonFocus
     * can put them back, and takes focus from the search field.
     */
    private void openComparison(boolean returnToSearch) {
        if (s.selected() == null) return;
        var state = s.state().comparison;
        state.originalListScroll = listScroll;
        state.originalCardScroll = cardScroll;
        state.originalSection = cardSection;
        state.section = cardSection;
        searching = false;
        search.setFocused(false);
        comparison.open(s.selected(), returnToSearch);
    }

    /**
     * returnToSearch carries whether the comparison was active before the event; restoring happens
     * only when that event has just closed it, bringing back scrolls, section and the search focus
     * the comparison reports.
     */
    private void restoreComparisonFocus(boolean returnToSearch) {
        if (!returnToSearch || comparison.active()) return;
        listScroll = s.state().comparison.originalListScroll;
        cardScroll = s.state().comparison.originalCardScroll;
        cardSection = s.state().comparison.originalSection;
        revision = -1;
        cardRace = s.selected() == null ? null : s.selected().id();
        searching = comparison.restoreFocus();
        search.setFocused(searching);
        s.focusSearch(searching);
    }

    /**
     * Routed in order: seal rite, legacy view, cinematic (left click on skip or back skips it),
     * constellation, then pillar or race stage; past the legacy check every click is consumed.
     */
    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (rite.showing()) return rite.click(x, y, button);
        if (!main()) return legacy.mouseClicked(x, y, button);
        if (cinematicActive()) {
            if (button == 0 && (l.skip().contains(x, y) || l.pillarBack().contains(x, y))) timeline.skip();
            return true;
        }
        // In the constellation, a left click on either back button returns to the race stage and
        // other clicks go to the constellation.
        if (stage == Stage.CONSTELLATION) {
            if (button == 0 && (l.pillarBack().contains(x, y) || l.back().contains(x, y))) {
                backToRace();
                return true;
            }
            if (constellation.mouseClicked(x, y, button)) return true;
            return true;
        }
        if (button != 0) return true;
        if (stage == Stage.PILLARS) {
            if (l.pillarBack().contains(x, y) || l.back().contains(x, y)) exit();
            else if (pick(s.now()) < 0.25F) choose(pillarAt(x, y));
            return true;
        }
        // Clicks during the pick animation are swallowed.
        if (!panelsLive()) return true;
        if (comparison.showing()) {
            boolean returnToSearch = comparison.active();
            comparison.mouseClicked(x, y, button);
            restoreComparisonFocus(returnToSearch);
            return true;
        }
        // comparisonReturn keeps the focus state from before this click; any click outside the
        // search box unfocuses it, and a click inside goes to the field and ends handling.
        boolean comparisonReturn = searching; searching = l.search().contains(x, y); search.setFocused(searching); s.focusSearch(searching); if (searching) { search.mouseClicked(x, y, button); return true; }
        if (l.back().contains(x, y) || l.pillarBack().contains(x, y)) {
            back();
            return true;
        }
        // Changing tab resets the card scroll and forces a relayout.
        for (int i = 0; i < 3; i++) if (sectionRect(i).contains(x, y)) { cardSection = i; cardScroll = 0; revision = -1; return true; }
        if (l.choose().contains(x, y)) {
            s.openConfirm();
            return true;
        }
        // Compare and paths act only with a race selected.
        if (l.compare().contains(x, y) && s.selected() != null) {
            openComparison(comparisonReturn);
            return true;
        }
        if (l.paths().contains(x, y) && s.selected() != null) {
            openConstellation();
            return true;
        }
        if (l.rows().contains(x, y)) {
            // Row index from the click height on the 23 pixel pitch plus listScroll; 0 selects
            // random and indices past the last race select nothing.
            int row = listScroll + (int) ((y - l.rows().y()) / 23);
            if (row == 0) s.selectRandom();
            else if (row <= races.size()) s.select(races.get(row - 1));
            revision = -1;
            if (s.selected() != null) constellation.setRace(s.selected(), s);
        }
        return true;
    }

    /**
     * Routing matches mouseClicked: rite, legacy view, cinematic (Escape, Space or Enter skips),
     * then by stage; past the legacy check every key is consumed.
     */
    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (rite.showing()) return rite.key(key);
        // Auto-repeated Escape and Backspace presses are swallowed.
        if (s.keyRepeat() && (key == InputConstants.KEY_ESCAPE || key == InputConstants.KEY_BACKSPACE)) return true;
        if (!main()) return legacy.keyPressed(key, scanCode, modifiers);
        if (cinematicActive()) {
            if (key == InputConstants.KEY_ESCAPE || key == InputConstants.KEY_SPACE
                    || key == InputConstants.KEY_RETURN) timeline.skip();
            return true;
        }
        int n = frame.pillars.size();
        if (stage == Stage.PILLARS) {
            if (key == InputConstants.KEY_ESCAPE) {
                exit();
                return true;
            }
            // Keys other than Escape do nothing with no pillars or while pick is at 0.25 or more.
            if (pick(s.now()) >= 0.25F || n == 0) return true;
            // Left and right wrap with floorMod, starting from the last or first pillar when
            // nothing is focused; Enter or Space choose the pointed pillar, and number keys pick
            // directly, so with 4 pillars key 3 chooses index 2.
            if (key == InputConstants.KEY_LEFT || key == InputConstants.KEY_A)
                focused = focused < 0 ? n - 1 : Math.floorMod(focused - 1, n);
            else if (key == InputConstants.KEY_RIGHT || key == InputConstants.KEY_D)
                focused = focused < 0 ? 0 : Math.floorMod(focused + 1, n);
            else if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_KP_ENTER || key == InputConstants.KEY_SPACE)
                choose(pointed);
            else if (key >= InputConstants.KEY_1 && key < InputConstants.KEY_1 + n) choose(key - InputConstants.KEY_1);
            return true;
        }
        // In the constellation, Escape, Backspace or C return to the race stage and other keys go
        // to the constellation.
        if (stage == Stage.CONSTELLATION) {
            if (key == InputConstants.KEY_ESCAPE || key == InputConstants.KEY_BACKSPACE || key == InputConstants.KEY_C) {
                backToRace();
                return true;
            }
            if (constellation.keyPressed(key)) return true;
            return true;
        }
        if (!panelsLive()) return true;
        // An open comparison sidebar takes keys; restoreComparisonFocus then restores the list
        // state if the key closed it.
        if (comparison.showing()) {
            boolean returnToSearch = comparison.active();
            comparison.keyPressed(key, scanCode, modifiers);
            restoreComparisonFocus(returnToSearch);
            return true;
        }
        // While searching, Escape goes to the field's own handling and searching follows whatever
        // focus the field keeps; Enter leaves the field; other keys edit it.
        if (searching) {
            if (key == InputConstants.KEY_ESCAPE) {
                search.escape();
                searching = search.isFocused();
                s.focusSearch(searching);
            } else if (key == InputConstants.KEY_RETURN) {
                searching = false;
                search.setFocused(false);
                s.focusSearch(false);
            } else search.keyPressed(key, scanCode, modifiers);
            return true;
        }
        if (key == InputConstants.KEY_ESCAPE || key == InputConstants.KEY_BACKSPACE) {
            back();
            return true;
        }
        // Ctrl+C opens the comparison; plain C or Space opens the constellation.
        if (key == InputConstants.KEY_SPACE || key == InputConstants.KEY_C) {
            if (key == InputConstants.KEY_C && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0)
                openComparison();
            else openConstellation();
            return true;
        }
        if (key == InputConstants.KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            searching = true;
            search.setFocused(true);
            s.focusSearch(true);
            return true;
        }
        if (key == InputConstants.KEY_UP || key == InputConstants.KEY_DOWN) {
            step(key == InputConstants.KEY_UP ? -1 : 1);
            return true;
        }
        // Enter opens the confirmation, ignoring key repeats.
        if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_KP_ENTER) {
            if (!s.keyRepeat()) s.openConfirm();
        }
        return true;
    }

    /**
     * Typed characters reach the search field only when panels are live and it is focused; an open
     * comparison sidebar takes them first.
     */
    @Override
    public boolean charTyped(char character, int modifiers) {
        if (rite.showing()) return true;
        if (!main()) return legacy.charTyped(character, modifiers);
        if (panelsLive() && searching) {
            if (comparison.showing()) {
                comparison.charTyped(character, modifiers);
                return true;
            }
            search.charTyped(character, modifiers);
        } else if (panelsLive() && comparison.showing()) {
            comparison.charTyped(character, modifiers);
        }
        return true;
    }

    /**
     * One notch moves the card by 39 pixels or the list by 3 entries, clamped to the same limits
     * refresh uses; in the constellation stage the constellation gets the wheel first.
     */
    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (rite.showing()) return rite.scroll(x, y, vertical);
        if (!main()) return legacy.mouseScrolled(x, y, horizontal, vertical);
        if (stage == Stage.CONSTELLATION && constellation.mouseScrolled(x, y, horizontal, vertical)) return true;
        if (!panelsLive()) return true;
        if (comparison.showing()) {
            comparison.mouseScrolled(x, y, vertical);
            return true;
        }
        if (l.card().contains(x, y))
            cardScroll = Math.clamp(cardScroll - (int) (vertical * 39), 0, Math.max(0, documentHeight - l.cardBody().h()));
        else if (l.list().contains(x, y))
            listScroll = Math.clamp(listScroll - (int) (vertical * 3), 0, Math.max(0, races.size() + 1 - l.listRows()));
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // During the rite, a left release goes to the session's hold with the current time.
        if (rite.showing()) { if (button == 0) s.hold().mouseReleased(s.now()); return true; }
        if (!main()) return legacy.mouseReleased(x, y, button);
        if (stage == Stage.CONSTELLATION) return constellation.mouseReleased(x, y, button);
        if (comparison.showing()) {
            comparison.mouseReleased(x, y, button);
            return true;
        }
        return true;
    }

    /**
     * Outside the constellation and comparison, drags reach the search field only when panels are
     * live and it is focused.
     */
    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (rite.showing()) { rite.pointer(x, y); return true; }
        if (!main()) return legacy.mouseDragged(x, y, button, dx, dy);
        if (stage == Stage.CONSTELLATION) return constellation.mouseDragged(x, y, button, dx, dy);
        if (comparison.showing()) {
            comparison.mouseDragged(x, y, button, dx, dy);
            return true;
        }
        return panelsLive() && searching && search.mouseDragged(x, y, button, dx, dy);
    }

    /**
     * Any pointer move in this view clears keyboard focus, so hover decides pointed in advance.
     */
    @Override
    public void mouseMoved(double x, double y) {
        if (rite.showing()) { rite.pointer(x, y); return; }
        if (!main()) legacy.mouseMoved(x, y);
        else focused = -1;
    }

    /**
     * During the rite, key releases go to the session's hold; otherwise only the legacy view
     * handles releases.
     */
    @Override
    public boolean keyReleased(int key, int scanCode, int modifiers) {
        if (rite.showing()) { s.hold().keyReleased(key, s.now()); return true; }
        return !main() && legacy.keyReleased(key, scanCode, modifiers);
    }

    /**
     * The rite is observed on each tick as well as each render; the legacy view ticks only while
     * the rite is not showing.
     */
    @Override
    public void tick() {
        rite.observe();
        if (rite.showing()) return;
        legacy.tick();
    }
}
