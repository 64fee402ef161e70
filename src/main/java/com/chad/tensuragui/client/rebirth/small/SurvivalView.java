/*
 * Draws and drives the small survival canvas, which has two pages chosen by state.survivalPage: a
 * race list and a race page with four sub-tabs. layout() works out every rectangle from ox/oy and
 * SmallRects, rebuilds the translated labels and clears the per-race label caches. renderMain
 * draws the backdrop, then either a 140 ms slide between pages or the current page alone, adding
 * hit regions as it goes. Clicks come back through doAction as action codes, and keys through
 * mainKey. Every page change goes through setPage.
 */
package com.chad.tensuragui.client.rebirth.small;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.layout.SmallRects;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.view.AltarScene;
import com.chad.tensuragui.client.rebirth.view.Overlays;
import com.chad.tensuragui.client.rebirth.view.RebirthDraw;
import com.chad.tensuragui.client.rebirth.view.RebirthView;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.CrystalMenuSkin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** small survival canvas: list page + race page with about/skills/paths/body tabs. */
public final class SurvivalView extends SmallView implements RebirthView {

    /**
     * Passed to AltarScene.backdrop as the area to mask out; after layout() it holds only the
     * canvas.
     */
    private final List<Rect> exclusions = new ArrayList<>();   // backdrop mask: the canvas
    private final List<Rect> panels = new ArrayList<>();       // the canvas

    private Rect canvas;
    private Rect list;
    private Rect infoWell;
    private Rect rVoice;
    private Rect rSort;
    private Rect rWell;
    private Rect rRandom;
    private Rect rViewRace;
    private Rect rBack;
    private Rect rPathsBox;
    private Rect rPathsAll;
    private Rect rChoose;
    /**
     * Index i here, in TABS and in TAB_KEYS refers to the same tab, so the three arrays must stay
     * in the same order.
     */
    private final Rect[] rTabs = new Rect[4];

    private static final RebirthState.SubTab[] TABS = {
        RebirthState.SubTab.ABOUT, RebirthState.SubTab.SKILLS,
        RebirthState.SubTab.PATHS, RebirthState.SubTab.BODY,
    };
    private static final String[] TAB_KEYS = {"tab.about", "tab.skills", "tab.paths", "tab.body"};

    // ---- memoized labels (rebuilt in layout()) -----------------------------
    private Component sortChip = Component.empty();
    private final EnumMap<RebirthState.SortMode, Component> sortTip =
        new EnumMap<>(RebirthState.SortMode.class);
    private Component viewRace = Component.empty();
    private Component back = Component.empty();
    private String hint = "";
    private String epLabel = "";
    private String auraLabel = "";
    private String magLabel = "";
    private Component randomName = Component.empty();

    // cached labels, rebuilt only when the race they were made for changes.
    @Nullable
    private String footerFor;
    private Component footerName = Component.empty();
    /**
     * Race key that allPathsLabel was made for. Null forces the label to be rebuilt.
     */
    @Nullable
    private String allPathsFor;
    private Component allPathsLabel = Component.empty();

    // page transitions.
    @Nullable
    private RebirthState.SurvivalPage drawnPage;
    private long slideAt;
    private RebirthState.SurvivalPage slideFrom = RebirthState.SurvivalPage.LIST;

    private static final int NAME_GOLD = 0xFFF3CF6A;

    @Override
    protected void layout() {
        // Fixed 316x236 canvas. The slide in renderMain moves the race page by this same 316 px
        // width.
        canvas = new Rect(ox, oy, 316, 236);
        list = abs(SmallRects.Survival.LIST);
        infoWell = abs(SmallRects.Survival.INFO_WELL);
        rVoice = abs(SmallRects.Survival.VOICE);
        rSort = abs(SmallRects.Survival.SORT);
        rWell = abs(SmallRects.Survival.WELL);
        rRandom = abs(SmallRects.Survival.RANDOM);
        rViewRace = abs(SmallRects.Survival.VIEW_RACE);
        rBack = abs(SmallRects.Survival.BACK);
        rPathsBox = abs(SmallRects.Survival.PATHS_BOX);
        rPathsAll = abs(SmallRects.Survival.PATHS_ALL);
        rChoose = abs(SmallRects.Survival.CHOOSE);
        for (int i = 0; i < 4; i++) {
            // Tabs are 49 px wide on a 51 px pitch, leaving 2 px gaps: i = 3 sits at ox+269 to
            // ox+318.
            rTabs[i] = new Rect(ox + 116 + 51 * i, oy + 14, 49, 12);
        }
        search.setRect(abs(SmallRects.Survival.SEARCH), false);

        exclusions.clear();
        exclusions.add(canvas);
        panels.clear();
        panels.add(canvas);

        sortChip = RebirthText.tr("sort.chip");
        for (RebirthState.SortMode m : RebirthState.SortMode.values()) {
            // One tooltip per mode, all built up front; listPage picks the entry for the current
            // state.sort.
            sortTip.put(m, Component.literal(SmallText.sortCycle(m)));
        }
        viewRace = RebirthText.tr("survival.view");
        back = RebirthText.tr("paths.back");
        hint = RebirthText.str("survival.hint");
        epLabel = RebirthText.str("energy.ep");
        auraLabel = RebirthText.str("energy.aura");
        magLabel = RebirthText.str("energy.magicule");
        randomName = RebirthText.tr("random.short");

        // Clearing both keys makes the cached labels rebuild with freshly translated text on their
        // next draw.
        footerFor = null;
        allPathsFor = null;
        // A fresh layout opens on whatever page the state remembers,
        // with no transition running.
        drawnPage = state.survivalPage;
        slideAt = 0L;
    }

    @Override
    protected int rowH() {
        return 16;
    }

    @Override
    protected int headerH() {
        return 11;
    }

    @Override
    protected Rect listRect() {
        // The list has no area on the race page.
        return state.survivalPage == RebirthState.SurvivalPage.LIST ? list : Rect.EMPTY;
    }

    /** search only exists on the list page; on the race page it gathers no focus. */
    @Override
    protected boolean searchClickable() {
        return state.survivalPage == RebirthState.SurvivalPage.LIST;
    }

    /**
     * the info well counts as the about area only on the race page, on the
     * About tab or while no race is selected.
     */
    @Override
    @Nullable
    protected Rect aboutRect() {
        return state.survivalPage == RebirthState.SurvivalPage.RACE
            && (state.subTab == RebirthState.SubTab.ABOUT || session.selected() == null)
            ? infoWell : null;
    }

    @Override
    protected List<Rect> panelRects() {
        return panels;
    }

    /** switches page and drops the keyboard focus. */
    private void setPage(RebirthState.SurvivalPage p) {
        // Focus is cleared only on an actual change, so asking for the page already shown keeps
        // the focused control.
        if (state.survivalPage != p) {
            state.survivalPage = p;
            state.focusKey = null;
        }
    }

    @Override
    protected void renderMain(GuiGraphics g, int mx, int my, float pt, long now) {
        SmallView.RaceCache rc = cache();
        try {
            // A backdrop failure is reported and ends the frame, so neither page is drawn on top
            // of a broken scene.
            AltarScene.backdrop(g, W, H, W / 2.0f, H * 0.6f, exclusions, now);
        } catch (Throwable t) {
            session.fail("backdrop", t);
            return;
        }

        RebirthState.SurvivalPage page = state.survivalPage;

        // The turning page. The list is drawn underneath and the race page,
        // clipped to the canvas, is carried over it on a translate. While it
        // is in flight no hit regions are kept.
        if (drawnPage != page) {
            // On the first frame drawnPage is null, so slideFrom becomes the current page and the
            // slide test below fails: no animation on open.
            slideFrom = drawnPage == null ? page : drawnPage;
            slideAt = drawnPage == null ? 0L : now;
            drawnPage = page;
        }
        float p = SmallMotion.slide(slideAt, now, 140L);
        if (p < 1.0f && slideFrom != page) {
            boolean forward = page == RebirthState.SurvivalPage.RACE;
            // Going to the race page it slides in from the right (shift 316 at p=0, 158 at p=0.5,
            // 0 at p=1). Going back it slides out to the right, so p=0.5 again gives 158.
            float shift = forward ? (1.0f - p) * 316.0f : p * 316.0f;
            try {
                // The -1000 mouse position keeps anything on either page from drawing as hovered
                // during the slide.
                listPage(g, rc, -1000, -1000);
                Draw.clip(g, canvas.x(), canvas.y(), canvas.right(), canvas.bottom());
                try {
                    g.pose().pushPose();
                    try {
                        g.pose().translate(shift, 0.0f, 0.0f);
                        // the race page is backed opaque so the list doesn't show through
                        Draw.fill(g, canvas.x(), canvas.y(), canvas.right(), canvas.bottom(), 0xFF050818);
                        // bodyPaused is set only for the in-flight race page and is reset in the
                        // finally block, even if racePage throws.
                        bodyPaused = true;
                        racePage(g, rc, -1000, -1000, now);
                    } finally {
                        bodyPaused = false;
                        g.pose().popPose();
                    }
                } finally {
                    Draw.unclip(g);
                }
            } catch (Throwable t) {
                session.fail("altar", t);
            }
            // Called after both pages have drawn, so the regions they added this frame are dropped
            // and clicks during the slide hit nothing.
            hits.begin();
            return;
        }

        try {
            if (page == RebirthState.SurvivalPage.RACE) {
                racePage(g, rc, mx, my, now);
            } else {
                listPage(g, rc, mx, my);
            }
        } catch (Throwable t) {
            // The failure label tells which page broke: "altar" for the race page, "registry" for
            // the list.
            session.fail(page == RebirthState.SurvivalPage.RACE ? "altar" : "registry", t);
        }
    }

    /**
     * the list page: voice strip, sort chip and the race list. The footer
     * shows the chosen race's name and, where one is chosen, the view-race button.
     */
    private void listPage(GuiGraphics g, SmallView.RaceCache rc, int mx, int my) {
        Overlays ov = session.overlays();
        CrystalMenuSkin.panel(g, canvas.x() - 2, canvas.y() - 2, canvas.w() + 4, canvas.h() + 4);
        drawVoiceStrip(g, rVoice);
        search.render(g, mx, my);
        // The search hit region takes its x from the voice strip but its y, width and height from
        // the search rect.
        hits.add(rVoice.x(), oy + SmallRects.Survival.SEARCH.y(),
            SmallRects.Survival.SEARCH.w(), SmallRects.Survival.SEARCH.h(),
            0, 0, null, null, "search");

        // The chip lights up both on mouse hover and when keyboard focus sits on "sort".
        Draw.sprite(g, SpriteFamilies.chip(rSort.contains(mx, my) || "sort".equals(state.focusKey), false), rSort);
        RebirthDraw.text(g, ov, sortChip, rSort.x() + 5, rSort.y() + 2, 0xFFEFE6CF, true);
        hits.add(rSort.x(), rSort.y(), rSort.w(), rSort.h(),
            2, 3, sortTip.get(state.sort), null, "sort");

        Draw.sprite(g, Sprites.Menu.WELL, rWell);
        drawRandomRow(g, rRandom, ox + 4, oy + 30, ox + 22, oy + 34, ox + 306, "random", mx, my);

        drawList(g, list, 16, 11, mx, my);

        // footer: the chosen race's display name and, once one is chosen,
        // the view-race button.
        String key = rc.race == null ? "*random" : rc.race.id();
        if (!key.equals(footerFor)) {
            footerFor = key;
            footerName = rc.race == null ? randomName
                : Component.literal(RebirthDraw.fit(rc.race.name(), 150));
        }
        RebirthDraw.text(g, ov, footerName, ox + 2, oy + 224, 0xFFFFF1BF, true);

        // With neither a race nor random chosen there is no view button, so action 7 cannot come
        // from this page.
        boolean showView = rc.race != null || state.randomSelected;
        if (showView) {
            drawButton(g, rViewRace, viewRace, true, 7, "viewrace", mx, my);
        }
    }

    /** the race page: byline, altar, ledger, then about / skills / paths / body. */
    private void racePage(GuiGraphics g, SmallView.RaceCache rc, int mx, int my, long now) {
        Overlays ov = session.overlays();
        drawButton(g, rBack, back, false, 8, "back", mx, my);

        // byline: the race name
        headingLeft(g, rc.nameUpper, ox + 50, oy + 2, 264, 9,
            rc.race == null ? 0xFF8FF3FF : NAME_GOLD);
        drawTagline(g, rc, ox + 2, oy + 16, false);

        drawAltar(g, rc, ox + 56, oy + 128, 48, 48, -1, mx, my, now);

        // identity ledger and energy rows
        drawLedger(g, rc, ox + 0, 112, oy + 142.5f, oy + 162.5f, oy + 145.5f, oy + 153.0f);
        int lx = ox + 2;
        int vx = ox + 110;
        // For a race the energy rows always show. With no race they appear only when their text is
        // non-empty, and magicule shares the aura condition.
        if (rc.race != null || !rc.epText.isEmpty()) {
            statRow(g, epLabel, lx, oy + 167, rc.epValue, vx, 0xFFFB9D22, rc.epTip);
        }
        if (rc.race != null || !rc.auraText.isEmpty()) {
            statRow(g, auraLabel, lx, oy + 178, rc.auraValue, vx, 0xFFFFC23D, rc.auraTip);
            statRow(g, magLabel, lx, oy + 189, rc.magValue, vx, 0xFF4FD2FF, rc.magTip);
        }

        // 4 equal tabs
        for (int i = 0; i < 4; i++) {
            drawSubTab(g, rTabs[i], TABS[i], TAB_KEYS[i], mx, my);
        }

        // info well
        CrystalMenuSkin.panel(g, infoWell.x(), infoWell.y(), infoWell.w(), infoWell.h());
        int tx = ox + 122;
        int ty = oy + 33;
        // With no race the tabs are ignored, and About gets the deeper bottom edge oy+230 because
        // no chips or icons go under it.
        if (rc.race == null) {
            drawAbout(g, rc, tx, ty, 186, oy + 196 + 34, mx, my);
        } else {
            switch (state.subTab) {
                case ABOUT -> {
                    int y = drawAbout(g, rc, tx, ty, 186, oy + 196, mx, my);
                    // drawAbout returns the y where its text ended; the chip row starts there and
                    // the skill icons 15 px below.
                    drawChipRow(g, rc, tx, y, ox + 312, 4, mx, my);
                    drawSkillIcons(g, rc, tx, y + 15, ox + 296);
                }
                case SKILLS -> drawSkillRows(g, rc, tx, ty, 188, 162, mx, my);
                case PATHS -> pathsTab(g, rc, mx, my, now);
                case BODY -> {
                    // factual characteristics: numeric rows then the
                    // same tag chips, no lore, no icon row.
                    int y = drawBodyRows(g, bodyRows(rc, true), tx, oy + 34, ox + 310);
                    // Chips start at oy+90 at the earliest, or 6 px below the body rows when those
                    // run longer.
                    drawChipsWrapped(g, rc, tx, Math.max(oy + 90, y + 6), ox + 312, mx, my);
                }
                default -> { // any other tab falls back to About
                    int y = drawAbout(g, rc, tx, ty, 186, oy + 196, mx, my);
                    drawChipRow(g, rc, tx, y, ox + 312, 4, mx, my);
                    drawSkillIcons(g, rc, tx, y + 15, ox + 296);
                }
            }
        }

        // footer: CHOOSE, then the one-line hint unless an overlay covers it.
        drawChoose(g, rc, rChoose, ox + 290, oy + 208, mx, my);
        // The hint is skipped only when some overlay covers its box, which starts 1 px above the
        // text and is 7 px tall.
        if (ov.any()
            && ov.hides(ox + 2, oy + 226 - 1, TextStyles.miniWidth(hint), 7.0f)) {
            return;
        }
        TextStyles.mini(g, hint, ox + 2, oy + 226, 0xFF5D6386);
    }

    /**
     * Paths tab: the finals block on top, first milestones below, and
     * the ALL PATHS button.
     */
    private void pathsTab(GuiGraphics g, SmallView.RaceCache rc, int mx, int my, long now) {
        ensureGraph(rc);
        drawFinals(g, rc, rPathsBox, 7);
        hits.add(rPathsBox.x(), rPathsBox.y(), rPathsBox.w(), rPathsBox.h(),
            0, 5, null, null, null);
        drawFirstSteps(g, rc, ox + 122, oy + 120, oy + 128, 188, 190, 5, false, mx, my);

        // The label is rebuilt once per race key, with a count of 0 when no graph is loaded. The
        // button still shows only when the graph has forms.
        if (rc.race != null && !rc.key.equals(allPathsFor)) {
            allPathsFor = rc.key;
            int n = rc.graph == null ? 0 : rc.graph.allForms;
            allPathsLabel = RebirthText.tr("survival.allpaths", n);
        }
        if (rc.graph != null && rc.graph.forms > 0) {
            drawButton(g, rPathsAll, allPathsLabel, false, 5, "paths", mx, my);
        }
    }

    @Override
    protected boolean doAction(int action, Object payload, Object payload2, boolean shift, double w, double h, int mods) {
        switch (action) {
            case 1 -> {
                boolean r = super.doAction(action, payload, payload2, shift, w, h, mods);
                // a click on the race's name opens its page.
                if (!shift && payload instanceof RaceFacts f
                    && state.survivalPage == RebirthState.SurvivalPage.LIST) {
                    // The name span starts 18 px right of the region x from hits.x(mods) and is as
                    // wide as the name: region x 40 with a 60 px name opens the page for a click x
                    // in [58, 118).
                    float nx = hits.x(mods) + 18.0f;
                    int wName = session.font().width(f.name());
                    if (w >= nx && w < nx + wName) {
                        setPage(RebirthState.SurvivalPage.RACE);
                    }
                }
                // Returns the list's own result, so the page switch does not change whether the
                // click counted as handled.
                return r;
            }
            case 7 -> {
                setPage(RebirthState.SurvivalPage.RACE);
                return true;
            }
            case 8 -> {
                setPage(RebirthState.SurvivalPage.LIST);
                return true;
            }
            default -> {
            }
        }
        // Cases 1, 7 and 8 return before this point; every other action goes straight to
        // SmallView.
        return super.doAction(action, payload, payload2, shift, w, h, mods);
    }

    @Override
    protected boolean mainKey(int key, int scan, int mods, boolean rep) {
        RebirthState.SurvivalPage page = state.survivalPage;
        boolean enter = key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER;
        // Enter on the list page is always consumed. It opens the race page only on a fresh press
        // with a race or random chosen, so holding the key does not repeat.
        if (page == RebirthState.SurvivalPage.LIST && enter) {
            if (!rep
                && (session.selected() != null || state.randomSelected)) {
                setPage(RebirthState.SurvivalPage.RACE);
            }
            return true;
        }
        // Escape leaves the race page only when search is empty and unfocused. Otherwise false is
        // returned and the caller handles the key.
        if (page == RebirthState.SurvivalPage.RACE
            && key == GLFW.GLFW_KEY_ESCAPE
            && state.search.isEmpty()
            && !state.searchFocused) {
            setPage(RebirthState.SurvivalPage.LIST);
            return true;
        }
        return false;
    }
}
