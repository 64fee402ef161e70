package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.GraphStore;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.layout.PathsRects;
import com.chad.tensuragui.client.rebirth.layout.SideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.tree.TreePanel;
import com.chad.tensuragui.client.rebirth.tree.TreeRects;
import com.chad.tensuragui.client.rebirth.tree.TreeView;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The paths view: the evolution map of the race the session points it at, with the road panel
 * beside it and, on the wide tiers, the shared race list and the side rails. The map and the
 * road panel are the evolution tree's ({@link TreeView} fixed on the race); this view seats them
 * in the rebirth window and keeps their choices in the session's state.
 */
public final class PathsView implements RebirthView {

    /** Quiet time after a view change before the neighbouring races' maps are built. */
    private static final long IDLE_MS = 150;

    private final RebirthSession s;
    @Nullable private PathsRects r;
    @Nullable private TreeView tree;
    /** The race {@link #tree} shows. */
    @Nullable private String treeFor;

    // The wide tiers' list column and rails, shared with the main view.
    @Nullable private RegistryPanel registry;
    @Nullable private SearchBox search;
    @Nullable private SideRail rail;
    private final Hotspots side = new Hotspots();
    @Nullable private Component tip;
    private Rect tipRect = Rect.EMPTY;
    private String roadTitle = "";
    /** The trace {@link #done} last looked at. */
    @Nullable private String lastTrace;

    /**
     * Adapter through which the tree reaches the window: it sizes itself to the session, its back
     * action closes the paths view, and its underlay draws the side columns beneath the map.
     */
    private final TreeView.Host host = new TreeView.Host() {
        @Override
        public int width() {
            return s.width();
        }

        @Override
        public int height() {
            return s.height();
        }

        @Override
        public boolean hasBack() {
            return true;
        }

        @Override
        public void goBack() {
            s.closePaths();
        }

        @Override
        public Overlays overlays() {
            return s.overlays();
        }

        @Override
        public void underlay(GuiGraphics g, int mx, int my) {
            drawSides(g, mx, my);
        }
    };

    public PathsView(RebirthSession session) {
        this.s = session;
    }

    /** The list, search box and rail of the main view, shown beside the map on the wide tiers. */
    public void setSideList(RegistryPanel registry, SearchBox search, SideRail rail) {
        this.registry = registry;
        this.search = search;
        this.rail = rail;
    }

    public void setRects(PathsRects rects) {
        this.r = rects;
        if (tree != null) {
            tree.setRects(treeRects(rects));
        }
    }

    @Override
    public void init(RebirthSession session) {
        roadTitle = RebirthText.str("col.road");
        if (tree != null && r != null) {
            tree.setRects(treeRects(r));
        }
    }

    /**
     * The tree's rects: no track or evolve button, the strip left to the voice, and no panel
     * while the road column is shut.
     */
    private static TreeRects treeRects(PathsRects p) {
        SideRects sd = p.sides();
        // With no side columns the panel always shows; with them, it is empty only while the right
        // column is shut.
        Rect panel = sd.present && !sd.rightOpen ? Rect.EMPTY : p.panel();
        return new TreeRects(p.tier(), p.back(), p.titleX(), p.titleY(), p.titleSize(), p.ofLine(),
                p.canvas(), Rect.EMPTY, panel, panel, Rect.EMPTY, Rect.EMPTY, p.drawer(), p.small());
    }

    /** The tree of the race the session shows, built anew when that race changes, and in step with the state. */
    @Nullable
    private TreeView tree() {
        String race = s.state().pathsRace;
        PathsRects p = r;
        if (race == null || p == null) {
            return null;
        }
        // The tree is rebuilt only when the race changes; otherwise the same object is kept across
        // frames and input.
        if (tree == null || !race.equals(treeFor)) {
            tree = TreeView.paths(host, s.catalog(), race, p.small());
            treeFor = race;
            // A new tree gets its rects here, since setRects only reached the tree that existed at
            // the time.
            tree.setRects(treeRects(p));
        }
        tree.sync(s.state());
        return tree;
    }

    /** After input: the state takes the tree's choices, and a traced final becomes the race's focus. */
    private boolean done(TreeView t, boolean consumed) {
        RebirthState st = s.state();
        t.sync(st);
        // Runs the focus logic only when the trace has changed since the last call, so an
        // unchanged trace never re-focuses. lastTrace starts null, so the first non-null trace
        // counts as a change.
        if (Objects.equals(st.trace, lastTrace)) {
            return consumed;
        }
        lastTrace = st.trace;
        RaceFacts race = st.pathsRace == null ? null : s.catalog().byId(st.pathsRace);
        RaceGraph g = race == null ? null : s.defaultGraphOf(race);
        GNode n = g == null || st.trace == null ? null : g.node(st.trace);
        // Only a final node that is not already the race's focus is focused. When n is non-null,
        // race and trace are non-null too.
        if (n != null && n.isFinal && !st.trace.equals(st.focusMap.get(race.id()))) {
            s.focusFinal(race, st.trace);
        }
        return consumed;
    }

    // ---------- per frame ----------

    @Override
    public void collectOverlays(int mx, int my) {
        TreeView t = tree();
        // Cleared every frame so a tip from an earlier frame is never drawn once the tree is gone
        // or the pointer leaves the spot.
        tip = null;
        tipRect = Rect.EMPTY;
        if (t == null) {
            return;
        }
        t.collectOverlays(mx, my);
        t.sync(s.state());
        // The rails' tips; the tree's own never reach the side columns.
        PathsRects p = r;
        // The rail tips are skipped while the tree has a modal open.
        if (p != null && p.sides().present && !t.modalOpen()) {
            Hotspots.Spot spot = side.at(mx, my);
            // Text spots carry their tip first, the others second.
            Object text = spot == null ? null : spot.kind == Hotspots.TEXT ? spot.a : spot.b;
            if (text instanceof Component c) {
                tip = c;
                // Each side is at least 1 pixel, so a spot with zero width or height still yields
                // a box for the tooltip.
                Rect at = new Rect(Math.round(spot.x), Math.round(spot.y), Math.max(1, Math.round(spot.w)),
                        Math.max(1, Math.round(spot.h)));
                tipRect = TextTooltip.rect(c, at, s.width(), s.height());
                s.overlays().add(tipRect);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        TreeView t = tree();
        if (t == null) {
            return;
        }
        // The side spots are registered during the tree's render, because drawSides runs there
        // through host.underlay. That is why they are bracketed here, not in drawSides.
        side.beginFrame();
        t.render(g, mx, my, pt);
        side.endFrame();
        if (tip != null && !tipRect.isEmpty()) {
            TextTooltip.drawAt(g, tipRect.x(), tipRect.y());
        }
    }

    /** Over the backdrop, under the map: the list column or its rail, the road column's header or its rail, the voice. */
    private void drawSides(GuiGraphics g, int mx, int my) {
        PathsRects p = r;
        if (p == null) {
            return;
        }
        // The voice strip is drawn even on tiers without side columns.
        if (!p.strip().isEmpty()) {
            s.voice().drawStrip(g, p.strip());
        }
        SideRects sd = p.sides();
        // Without a rail, neither the list column nor the road column header is drawn.
        if (!sd.present || rail == null) {
            return;
        }
        RebirthState st = s.state();
        if (sd.leftOpen && registry != null) {
            registry.renderWell(g);
            registry.render(g, s.overlays(), side, mx, my, 1f, 0);
            rail.chevron(g, side, sd.leftToggle, true, false, mx, my, 0);
        } else {
            rail.leftRail(g, side, sd, mx, my, SideRail.railIn(st, 1),
                    registry == null ? null : registry.railTip());
        }
        if (sd.rightOpen) {
            rail.rightHeader(g, s.overlays(), side, sd, roadTitle, null, false, mx, my, 0);
        } else {
            rail.rightRail(g, side, sd, false, mx, my, SideRail.railIn(st, 2));
        }
    }

    // ---------- input ----------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        TreeView t = tree();
        if (t == null) {
            // With no tree the click is still reported as taken; keyPressed and charTyped report
            // false instead.
            return true;
        }
        PathsRects p = r;
        SideRects sd = p == null ? SideRects.NONE : p.sides();
        // While a modal is open, the side columns are passed over and the click goes to the tree.
        if (!t.modalOpen() && sd.present && rail != null) {
            // An open list menu takes the click first.
            if (sd.leftOpen && registry != null && registry.menuClicked(mx, my, button)) {
                return done(t, true);
            }
            if (button == 0 && rail.mouseClicked(sd, false, mx, my)) {
                return done(t, true);
            }
            if (sd.leftOpen && registry != null && search != null) {
                // A row picks the race, and the map follows it.
                if (registry.mouseClicked(mx, my, button)) {
                    return done(t, true);
                }
                // The search box's result is ignored: any click inside the open list column is
                // taken and never reaches the map.
                search.mouseClicked(mx, my, button);
                if (sd.left.contains(mx, my)) {
                    return done(t, true);
                }
            }
        }
        return done(t, t.mouseClicked(mx, my, button));
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        TreeView t = tree();
        // The list is released even when there is no tree, so a drag in it always ends.
        if (registry != null) {
            registry.mouseReleased();
        }
        return t == null || done(t, t.mouseReleased(mx, my, button));
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        TreeView t = tree();
        if (t == null) {
            return true;
        }
        // The map gets the drag first; the list only gets it when the map declines.
        if (t.mouseDragged(mx, my, button, dx, dy)) {
            return done(t, true);
        }
        // listOpen() already ensures registry is non-null.
        return done(t, listOpen() && registry.mouseDragged(mx, my));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        TreeView t = tree();
        if (t == null) {
            return true;
        }
        if (!t.modalOpen() && listOpen() && registry.mouseScrolled(mx, my, dy)) {
            return done(t, true);
        }
        return done(t, t.mouseScrolled(mx, my, dx, dy));
    }

    private boolean listOpen() {
        PathsRects p = r;
        return p != null && p.sides().present && p.sides().leftOpen && registry != null;
    }

    /**
     * Keys the session keeps (Esc to leave, the Ctrl chords) are left to it; the search field
     * takes its keys while focused; Page Up / Down step to the neighbouring race; the rest move
     * through the map.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        TreeView t = tree();
        if (t == null) {
            return false;
        }
        RebirthState st = s.state();
        // An open modal takes every key, and Esc closes it rather than leaving the view.
        if (t.modalOpen()) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                t.closeModal();
                return done(t, true);
            }
            return done(t, t.keyPressed(key, scan, mods));
        }
        if (listOpen() && registry.menuKey(key)) {
            return done(t, true);
        }
        boolean ctrl = RebirthSession.ctrl(mods);
        // Ctrl+F only focuses the search on tiers that show the side columns.
        if (ctrl && key == GLFW.GLFW_KEY_F && r != null && r.sides().present) {
            s.focusSearch(true);
            return done(t, true);
        }
        // Every other Ctrl chord is declined, so the session can handle it.
        if (ctrl) {
            return false;
        }
        if (st.searchFocused && search != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // Esc clears the search first, then leaves the field.
                if (!st.search.isEmpty()) {
                    s.setSearch("");
                } else {
                    s.focusSearch(false);
                }
                return done(t, true);
            }
            // While the search is focused, the arrow keys move the list selection instead of
            // moving through the map.
            if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
                s.moveSelection(key == GLFW.GLFW_KEY_DOWN ? 1 : -1);
                return done(t, true);
            }
            if (search.keyPressed(key, scan, mods)) {
                return done(t, true);
            }
        }
        // Outside the search, Esc is declined so the session can leave the view.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            return false;
        }
        // Page Down steps +1 and Page Up steps -1 through the neighbouring races.
        if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN) {
            s.switchPathsRace(key == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1);
            return done(t, true);
        }
        return done(t, t.keyPressed(key, scan, mods));
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        return false;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        TreeView t = tree();
        if (t == null) {
            return false;
        }
        if (s.state().searchFocused && search != null && !t.modalOpen()) {
            if (search.charTyped(c, mods)) {
                s.state().focusKey = "search";
                return done(t, true);
            }
        }
        return done(t, t.charTyped(c, mods));
    }

    @Override
    public void tick() {
        // The tree only ticks while the paths view is the one showing.
        if (tree != null && s.state().view == RebirthState.View.PATHS) {
            tree.tick();
        }
    }

    /**
     * While the view rests, builds the map of one neighbouring race in the list so stepping to it
     * is quick. True when it built one.
     */
    public boolean idleTick() {
        RebirthState st = s.state();
        // Waits out the quiet time: with viewChangedAt 1000 and IDLE_MS 150, building starts at
        // now 1150.
        if (st.view != RebirthState.View.PATHS || tree == null || s.now() - st.viewChangedAt < IDLE_MS) {
            return false;
        }
        GraphStore store = s.catalog().graphs();
        // The next race is tried before the previous one, and at most one map is built per call.
        for (int step : new int[]{1, -1}) {
            RaceFacts next = s.neighbourRace(step);
            // Skips the race on screen, maps already built, and maps that failed before.
            if (next != null && !next.id().equals(st.pathsRace) && !store.isBuilt(next.id())
                    && !store.failed(next.id())) {
                s.defaultGraphOf(next);
                // A race whose map can't be built now (no player yet) is left for a later tick.
                if (store.isBuilt(next.id())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------- narration tour targets ----------

    @Override
    public Rect tourRect(String region) {
        PathsRects p = r;
        if (p == null) {
            return Rect.EMPTY;
        }
        SideRects sd = p.sides();
        return switch (region) {
            case "paths.map" -> p.canvas();
            // While the road column is shut, the road target is its rail.
            case "paths.road" -> sd.present && !sd.rightOpen ? sd.rightRail : p.panel();
            case "paths.races" -> !sd.present ? Rect.EMPTY : sd.leftOpen ? sd.left : sd.leftRail;
            case "paths.back" -> p.back();
            case "help" -> sd.present ? WideView.helpRect(sd.cR, sd.g ? 6 : 4, sd.g) : Rect.EMPTY;
            // Other regions with the prefix go to the tree with it stripped, so "paths.x" becomes
            // "x"; anything else is empty.
            default -> tree == null || !region.startsWith("paths.") ? Rect.EMPTY
                    : tree.tourRect(region.substring("paths.".length()));
        };
    }

    /**
     * Combined requirements of a road: the highest EP, summed consume counts, the largest count
     * per defeat or kill target, then the other lines once each.
     */
    public static List<String> sumReqs(List<GEdge> road) {
        return TreePanel.sumReqs(road);
    }
}
