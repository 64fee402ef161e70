/*
 * Runs an evolution-tree screen: a pannable graph of a race's forms, a scrollable side panel about
 * the traced form, track and evolve buttons, a one-line sage hint, a timed "evolved" banner and a
 * confirm modal. ensure() rebuilds the layout, the column geometry, the chips, the auto-pan and
 * the out-of-reach veil, but only when the model's graph or road revision, the true-lord flags or
 * the canvas rect change. collectOverlays picks the hover card or tooltip and reserves its rect in
 * Overlays, so render can skip what those cover. Input handlers change pan, drag and focus here
 * and pass choices to TreeModel. sync copies this state to and from a RebirthState, and render
 * does nothing until setRects has been called.
 */
package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.graph.ColumnHead;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphLayout;
import com.chad.tensuragui.client.rebirth.graph.Label;
import com.chad.tensuragui.client.rebirth.graph.LayoutOptions;
import com.chad.tensuragui.client.rebirth.graph.LayoutResult;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.PathsBox;
import com.chad.tensuragui.client.rebirth.graph.PathsGeometry;
import com.chad.tensuragui.client.rebirth.graph.PointD;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.RectD;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.graph.RoutedEdge;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.view.AltarScene;
import com.chad.tensuragui.client.rebirth.view.DisplayList;
import com.chad.tensuragui.client.rebirth.view.FontMeasure;
import com.chad.tensuragui.client.rebirth.view.GraphPainter;
import com.chad.tensuragui.client.rebirth.view.Hotspots;
import com.chad.tensuragui.client.rebirth.view.LangStrings;
import com.chad.tensuragui.client.rebirth.view.Narration;
import com.chad.tensuragui.client.rebirth.view.NodeCard;
import com.chad.tensuragui.client.rebirth.view.Overlays;
import com.chad.tensuragui.client.rebirth.view.RebirthDraw;
import com.chad.tensuragui.client.rebirth.view.TextTooltip;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * The evolution tree view: graph canvas, side panel, buttons and banner. The reachability veil
 * is recomputed only when the layout is rebuilt. Owns presentation state (pan, drag, modal, row
 * clicks); the {@link TreeModel} owns truth. The rebirth window's paths view shows the same map
 * and panel on a fixed race ({@link #paths}).
 */
public final class TreeView {

    /** The screen the view sits on. */
    public interface Host {
        int width();

        int height();

        /** Whether 'back' leads to another screen. */
        boolean hasBack();

        void goBack();

        /**
         * Each call makes a new Overlays; the constructor calls it once and keeps that instance
         * for the whole life of the view.
         */
        default Overlays overlays() {
            return new Overlays();
        }

        /** Draws what the host keeps beside the tree, over the backdrop and under the tree. */
        default void underlay(GuiGraphics g, int mx, int my) {
        }
    }

    /**
     * Half-transparent fill laid over out-of-reach forms, their labels and their dimmed road
     * segments; overlapping rectangles would stack and look darker.
     */
    private static final int VEIL = Palette.withAlpha(0xFF070A1A, 0.5f);

    /**
     * Dash patterns for the legend's line samples, in pixels: dashLine draws the even-indexed
     * lengths and skips the odd ones, so {3, 2} is 3 px drawn then a 2 px gap.
     */
    private static final float[] DASH_AWAKEN = {3, 2};
    private static final float[] DASH_FATE = {1, 2};
    private static final float[] DASH_SPECIAL = {4, 2, 1, 2};
    /**
     * Banner padding per side and minimum width; bannerRect gives the text a budget of the width
     * less twice the padding.
     */
    private static final int BANNER_PAD = 32;
    private static final int BANNER_MIN_W = 160;

    /**
     * Resolves the key at call time to a plain string in the current language, so cached results
     * stay in the language that was active when cacheText or the builders ran.
     */
    private static String tr(String sub, Object... args) {
        return I18n.get("tensura_gui.tree." + sub, args);
    }

    /**
     * Unlike tr, returns a translatable component that is resolved when it is rendered.
     */
    private static Component trc(String sub, Object... args) {
        return Component.translatable("tensura_gui.tree." + sub, args);
    }

    /**
     * A clickable chip. drawHeader paints chips whose top is above the canvas top, and
     * drawControls paints the rest. mouseClicked runs the action of the first chip hit, and
     * collectOverlays shows the tip of the last chip hit.
     */
    private record Control(Rect r, Component label, boolean selected, Runnable action,
                           @Nullable Component tip) {
    }

    private final Host host;
    private final TreeModel model;
    /**
     * Rebuilt inside every render between beginFrame and endFrame; collectOverlays and
     * mouseClicked read the spots the latest render left behind.
     */
    private final Hotspots hots = new Hotspots();
    private final Overlays overlays;
    private final SageLine sage = new SageLine();

    @Nullable private TreeRects rects;
    /**
     * Geometry of the graph box, column-head line and legend rows; null until ensure runs with
     * both rects and a graph.
     */
    @Nullable private PathsBox pbox;
    @Nullable private LayoutResult layout;
    /**
     * Whether the canvas keeps a top row for chips and the legend; passed to pathsBox, so it
     * shifts where the graph box starts.
     */
    private boolean ctlRow;
    /**
     * These five fields are ensure()'s cache key: the layout is reused while the validity flag
     * holds and the revisions, lord flags and canvas all match.
     */
    private boolean layoutValid;
    private int layoutGraphRev;
    private int layoutRoadRev;
    @Nullable private Rect layoutCanvas;
    private int layoutFlags;
    /**
     * "target|graphRev|boxW|boxH" of the last auto-pan; null makes the next layout treat the
     * canvas as new and re-centre.
     */
    @Nullable private String autoPanKey;
    /**
     * Scroll offsets in layout pixels, clamped to 0..panMax and 0..panYMax; each max is 0 when the
     * graph fits that axis.
     */
    private double pan;
    private double panMax;
    private double panY;
    private double panYMax;
    /**
     * Flat rectangles as x0, y0, x1, y1 in layout coordinates; veilN counts the floats in use, so
     * there are veilN / 4 rectangles.
     */
    private float[] veil = new float[0];
    private int veilN;
    @Nullable private TreeLabels.RootTag rootTag;
    /**
     * Root id for which startLabelText was last truncated; the text is recomputed only when the
     * root id changes.
     */
    @Nullable private String startLabelFor;
    private String startLabelText = "";
    /**
     * Banner text fitted for the key "evolvedName|textBudget", rebuilt by bannerRect when that key
     * changes.
     */
    private String bannerText = "";
    private String bannerKey = "";

    /**
     * Title and family chips as a display list; an empty headerKey makes drawHeader rebuild it,
     * which also re-adds the family chips to controls.
     */
    private DisplayList header = new DisplayList();
    private String headerKey = "";
    private final List<Control> controls = new ArrayList<>();
    /** The lineage chips' span, for the paths tour. */
    private Rect bodiesRect = Rect.EMPTY;

    @Nullable private TreePanel.Built panel;
    /**
     * Model revision the panel was built for; MIN_VALUE forces a rebuild on the next drawPanel.
     */
    private int panelRev = Integer.MIN_VALUE;
    private float panelScroll;
    /**
     * Target whose panel the scroll belongs to; the scroll resets only when the target changes,
     * not on every rebuild.
     */
    @Nullable private String panelFor;
    /**
     * Whether the drawer panel holds keyboard focus. Tab toggles it, and while it is set the up
     * and down keys scroll the panel.
     */
    private boolean drawerFocus;

    /**
     * Hovered node id and its card, set by collectOverlays; the card object is passed back into
     * TreeCard.build on the next hover.
     */
    @Nullable private String hoverNode;
    @Nullable private TreeCard.Built card;
    private Rect cardRect = Rect.EMPTY;
    @Nullable private Component tip;
    private Rect tipRect = Rect.EMPTY;

    /**
     * State of a canvas drag: start mouse and pan values, and whether it has moved past the 4 px
     * dead zone.
     */
    private boolean dragging;
    private boolean dragMoved;
    private double dragX;
    private double dragY;
    private double dragPan;
    private double dragPanY;
    /**
     * Set while a scroll-bar thumb is being dragged, so drags move the bar and not the map.
     */
    private boolean barDrag;
    private boolean barDragY;
    /**
     * Last node click and its time, for double clicks on nodes.
     */
    private long lastClickAt;
    @Nullable private String lastClicked;
    /**
     * Path of the last panel row clicked, with its time and position, for double clicks on rows.
     */
    @Nullable private ResourceLocation rowPath;
    private long rowClickAt;
    private double rowClickX;
    private double rowClickY;

    @Nullable private Modal modal;
    /**
     * Model revision the sage line was filled for; MIN_VALUE forces a refill.
     */
    private int sageRev = Integer.MIN_VALUE;

    /**
     * Four upper-cased legend words filled by cacheText, in the order drawControls draws them:
     * you, next, tracked, out.
     */
    private String[] legendText = new String[4];
    private String youTag = "";
    private Component backLabel = Component.empty();
    private Component awakenTip = Component.empty();
    private Component trackLabel = Component.empty();
    private Component trackedLabel = Component.empty();
    private Component trackFirstLabel = Component.empty();
    private Component evolveLabel = Component.empty();

    /**
     * Package-private; from outside the package only paths() builds a view, on a fixed-race model.
     */
    TreeView(Host host, TreeModel model) {
        this.host = host;
        this.model = model;
        this.overlays = host.overlays();
    }

    /** The paths view's tree: the map of {@code race} from the rebirth catalog, nothing live. */
    public static TreeView paths(Host host, RebirthCatalog catalog, String race, boolean small) {
        // Sets up a catalog-only model for one race with no live player state, then wraps it in a
        // new view.
        TreeModel model = new TreeModel();
        model.initFixed(catalog, race, small);
        return new TreeView(host, model);
    }

    /**
     * Must be called before anything draws, and again whenever the screen geometry changes.
     */
    public void setRects(TreeRects rects) {
        this.rects = rects;
        // Marks layout, header, panel, sage and auto-pan as stale, so the next frame rebuilds all
        // of them for the new geometry.
        layoutValid = false;
        headerKey = "";
        panelRev = Integer.MIN_VALUE;
        sageRev = Integer.MIN_VALUE;
        autoPanKey = null;
        model.setSmall(rects.small());
        // On large layouts this box is computed as ensure computes it there, with a control row
        // and small false; small layouts get no fold box.
        PathsBox fb = rects.small() ? null : PathsGeometry.pathsBox(new RectD(rects.canvas().x(),
                rects.canvas().y(), rects.canvas().w(), rects.canvas().h()), true, false,
                FontMeasure.INSTANCE, LangStrings.INSTANCE);
        model.setFoldBox(fb == null ? null : fb.box());
        cacheText(rects);
        // An open modal is opened again over the whole screen, so its bounds follow the new size.
        if (modal != null && modal.isOpen()) {
            modal.open(new Rect(0, 0, host.width(), host.height()));
        }
    }

    private void cacheText(TreeRects rects) {
        // Key order sets legendText's indexes, which drawControls reads by position.
        String[] LEGEND = {"legend.you", "legend.next", "legend.tracked", "legend.out"};
        for (int i = 0; i < LEGEND.length; i++) {
            legendText[i] = tr(LEGEND[i]).toUpperCase(Locale.ROOT);
        }
        youTag = tr("you").toUpperCase(Locale.ROOT);
        // The back label is "close" when the host has nowhere to go back to, a short form on small
        // layouts, and the full one otherwise.
        backLabel = trc(!host.hasBack() ? "close" : rects.small() ? "back.short" : "back");
        awakenTip = RebirthText.tr("jargon.awaken");
        trackLabel = Component.translatable("tensura_gui.evolution.track");
        trackedLabel = Component.translatable("tensura_gui.evolution.tracked");
        trackFirstLabel = trc("track.first");
        evolveLabel = Component.translatable("tensura.evolution_menu.evolve");
    }

    @Nullable TreeRects rects() {
        return rects;
    }

    public boolean modalOpen() {
        return modal != null && modal.isOpen();
    }

    public void closeModal() {
        if (modal != null) {
            modal.close();
        }
    }

    /**
     * Rebuilds the layout and everything derived from it only when the cache key changed. A frame
     * that calls it repeatedly does the work once.
     */
    private void ensure() {
        TreeRects r = this.rects;
        RaceGraph g = model.graph;
        Rect canvas = r == null ? null : r.canvas();
        // Bit 0 is the true demon lord and bit 1 the true hero. A change in either rebuilds the
        // layout and the header, whose title colour depends on them.
        int flags = (model.trueDemonLord ? 1 : 0) | (model.trueHero ? 2 : 0);
        if (layoutValid && layoutGraphRev == model.graphRev && layoutRoadRev == model.roadRev
                && layoutFlags == flags && Objects.equals(layoutCanvas, canvas)) {
            return;
        }
        // Everything derived is cleared before the build, so an early return for a missing rect or
        // graph leaves no stale layout behind.
        layoutValid = true;
        layoutGraphRev = model.graphRev;
        layoutRoadRev = model.roadRev;
        layoutCanvas = canvas;
        layoutFlags = flags;
        headerKey = "";
        layout = null;
        pbox = null;
        veilN = 0;
        rootTag = null;
        // Chips are rebuilt even without a graph, so fold and lineage controls exist as soon as
        // rects are set.
        buildControls();
        if (r == null || g == null) {
            return;
        }
        // Large layouts always keep the control row; small ones keep it only when a fold chip or
        // insect lineage chips need room.
        ctlRow = !r.small() || model.canFold || model.insect;
        Rect c = r.canvas();
        pbox = PathsGeometry.pathsBox(new RectD(c.x(), c.y(), c.w(), c.h()), ctlRow, r.small(),
                FontMeasure.INSTANCE, LangStrings.INSTANCE);
        // Full layout mode with the model's route and road edges, so the layout can treat the
        // traced road specially.
        layout = GraphLayout.layout(g, pbox.box(), LayoutOptions.full(model.route, model.roadE,
                null), FontMeasure.INSTANCE, LangStrings.INSTANCE);
        // Must run after the layout exists, since it rewrites the layout's labels in place.
        unknownConditions(g);
        // Only next forms the model has a path for get their ring labels inset; the same test
        // decides which next forms get progress rings in drawMarks.
        List<String> nextVisible = new ArrayList<>();
        for (String id : model.next) {
            if (model.path(id).isPresent()) {
                nextVisible.add(id);
            }
        }
        TreeLabels.insetRingLabels(g, layout, pbox.box(), c.right() - 2, model.cur, nextVisible);
        placeRootTag(g);
        // How far the graph overflows the box on each axis. For example, a 900 px wide layout in a
        // 600 px box gives panMax 300, and 0 when it fits.
        panMax = Math.max(0, layout.width() - pbox.box().w());
        panYMax = Math.max(0, layout.height() - pbox.box().h());
        // autoPan can set values below 0 or past the maximum, so both pans are clamped right after
        // it.
        autoPan();
        pan = Math.max(0, Math.min(pan, panMax));
        panY = Math.max(0, Math.min(panY, panYMax));
        buildVeil();
        // Built a second time, after the layout. The family chips come back when drawHeader
        // rebuilds the header, since headerKey was cleared.
        buildControls();
    }

    /**
     * Scrolls so the target, or the current form when no target is positioned, is on screen. It
     * acts once per key, so manual panning is kept until the target, graph or box size changes.
     */
    private void autoPan() {
        RectD b = pbox.box();
        String target = model.target;
        String key = target + "|" + model.graphRev + "|" + b.w() + "|" + b.h();
        if (key.equals(autoPanKey)) {
            return;
        }
        // True when the graph revision or box size differs from the last auto-pan, or when none
        // has run yet; a change of target alone leaves it false.
        boolean canvasChanged = !(autoPanKey != null && autoPanKey.endsWith(
                "|" + model.graphRev + "|" + b.w() + "|" + b.h()));
        autoPanKey = key;
        PointD curP = model.cur == null ? null : layout.positions().get(model.cur);
        PointD targP = target == null ? null : layout.positions().get(target);
        if (targP == null) {
            targP = curP;
        }
        if (targP == null) {
            return;
        }
        Label lb = target == null ? null : layout.labels().get(target);
        // The span that must be visible: from 8 px left of the node to the label's right edge, or
        // 8 px right of the node when it has no label, plus 12 px.
        double needLo = targP.x() - 8;
        double needHi = (lb == null ? targP.x() + 8 : lb.x + lb.w) + 12;
        // On a new canvas with no target, or with the current form as target, the node is placed
        // 35% across the box. For example, box x 10, width 400 and node x 500 give pan 500 - 150 =
        // 350.
        if (canvasChanged && (target == null || target.equals(model.cur))) {
            pan = targP.x() - (b.x() + b.w() * 0.35);
        } else if (canvasChanged || needLo - pan < b.x() || needHi - pan > b.x() + b.w()) {
            pan = Math.max(0, needHi - (b.x() + b.w()));
            if (needLo - pan < b.x()) {
                pan = needLo - b.x();
            }
            // If the current form is off the left edge but fits in one box width together with the
            // target's span, the view shifts so the current form shows at the left edge too.
            if (curP != null && curP != targP && curP.x() - 8 - pan < b.x()
                    && needHi - (curP.x() - 8) <= b.w()) {
                pan = curP.x() - 8 - b.x();
            }
        }
        // Vertically the target is centred whenever it falls within 6 px of the box's top or
        // bottom, or outside it, or when the canvas is new.
        if (canvasChanged || targP.y() - panY < b.y() + 6 || targP.y() - panY > b.y() + b.h()
                - 6) {
            panY = targP.y() - (b.y() + b.h() / 2.0);
        }
    }

    /**
     * Replaces the no-requirement text with a short "unknown" when the model can't read the
     * requirement on the node's main incoming road. Only labels without condLines change, and the
     * new text is fitted to the old text's ink width.
     */
    private void unknownConditions(RaceGraph g) {
        String noReq = LangStrings.INSTANCE.noRequirement();
        for (var en : layout.labels().entrySet()) {
            Label lb = en.getValue();
            if (lb.cond == null || !lb.cond.equals(noReq) || lb.condLines != null) {
                continue;
            }
            GNode n = g.node(en.getKey());
            if (n == null || !model.unreadable(Roads.primaryIn(g, n))) {
                continue;
            }
            int w = RebirthDraw.ink(lb.cond);
            lb.cond = RebirthDraw.fit(tr("unknown.short"), w);
            int lines = nl(lb);
            // The last line's width is updated only when lineW has one entry per line, so label
            // boxes match the new ink.
            if (lb.lineW != null && lb.lineW.length == lines) {
                lb.lineW[lines - 1] = RebirthDraw.ink(lb.cond);
            }
        }
    }

    /**
     * Sets rootTag only when the current form is not the root. The root name is upper-cased and
     * fitted to 120 px; while rootTag is null, startLabel keeps the plain start word.
     */
    private void placeRootTag(RaceGraph g) {
        GNode root = g.rootNode();
        if (root == null || root.id.equals(model.cur)) {
            return;
        }
        String rootTxt = model.name(root.id).toUpperCase(Locale.ROOT);
        rootTag = TreeLabels.rootTag(g, layout, pbox.box(), model.cur, RebirthDraw.fit(rootTxt,
                120), RebirthDraw::miniInk);
    }

    /**
     * Collects veil rectangles over forms out of reach that are not on the traced route, over
     * their labels, and over road pieces leading to or from them.
     */
    private void buildVeil() {
        veilN = 0;
        RaceGraph g = model.graph;
        if (g == null || layout == null || model.cur == null || g.node(model.cur) == null) {
            return;
        }
        Set<String> out = model.outOfReach();
        // The route is taken out so a traced form stays bright even when out of reach; this
        // mutates the set outOfReach returned.
        out.removeAll(model.route);
        if (out.isEmpty()) {
            return;
        }
        for (String id : out) {
            PointD p = layout.positions().get(id);
            if (p != null) {
                // The node box runs from 6 px left or above the centre to 7 px right or below it;
                // veilTouchesHover uses the same box.
                addVeil((float) p.x() - 6, (float) p.y() - 6, (float) p.x() + 7, (float) p.y()
                        + 7);
            }
            Label lb = layout.labels().get(id);
            if (lb != null) {
                // The label box matches the label's padded frame: 1 px left and above, width plus
                // 3, and 9 px per line plus 1.
                addVeil((float) lb.x - 1, (float) lb.y - 1, (float) (lb.x - 1 + lb.w + 3),
                        (float) lb.y - 1 + nl(lb) * 9 + 1);
            }
        }
        // Edges not on the road that touch an out form are blocked; every other edge's segments
        // are collected as lit, meaning drawn bright.
        List<double[]> litSegs = new ArrayList<>();
        List<RoutedEdge> blocked = new ArrayList<>();
        for (RoutedEdge re : layout.edges()) {
            GEdge e = re.e();
            boolean dim = !model.roadE.contains(e) && (out.contains(e.u) || out.contains(e.v));
            if (dim) {
                blocked.add(re);
                continue;
            }
            segments(re.pts(), litSegs);
        }
        List<double[]> segs = new ArrayList<>();
        // Only the parts of a blocked segment not shared with a lit segment are veiled, so a trunk
        // that a lit road also uses stays bright.
        for (RoutedEdge re : blocked) {
            segs.clear();
            segments(re.pts(), segs);
            boolean fromOut = out.contains(re.e().u);
            for (int i = 0; i < segs.size(); i++) {
                double[] s = segs.get(i);
                boolean last = i == segs.size() - 1;
                List<double[]> gaps = new ArrayList<>();
                // Segments are read as {axis, fixed coordinate, start, end}, axis 1 being
                // horizontal, as the veil strips below show. The gap list starts as the whole
                // segment.
                gaps.add(new double[]{Math.min(s[2], s[3]), Math.max(s[2], s[3])});
                for (double[] o : litSegs) {
                    // A lit segment counts only on the same axis and within 0.6 px of the same
                    // line.
                    if (o[0] != s[0] || Math.abs(o[1] - s[1]) > 0.6) {
                        continue;
                    }
                    double lo = Math.min(o[2], o[3]), hi = Math.max(o[2], o[3]);
                    List<double[]> kept = new ArrayList<>();
                    // Subtracts the lit interval from every gap. For example, gap [0, 20] minus
                    // lit [5, 10] leaves [0, 5] and [10, 20], and a gap fully covered disappears.
                    for (double[] gap : gaps) {
                        if (hi <= gap[0] || lo >= gap[1]) {
                            kept.add(gap);
                            continue;
                        }
                        if (lo > gap[0]) {
                            kept.add(new double[]{gap[0], lo});
                        }
                        if (hi < gap[1]) {
                            kept.add(new double[]{hi, gap[1]});
                        }
                    }
                    gaps = kept;
                }
                double[] prev = i == 0 ? null : segs.get(i - 1);
                double[] next = last ? null : segs.get(i + 1);
                for (double[] gap : gaps) {
                    // Each end of a gap is moved by endInset: pulled in from lit roads, or pushed
                    // out at corners so the strips meet.
                    double s0 = gap[0] + endInset(gap[0], s, prev, next, fromOut, litSegs);
                    double s1 = gap[1] - endInset(gap[1], s, prev, next, fromOut, litSegs);
                    // Slivers under half a pixel are dropped.
                    if (s1 - s0 < 0.5) {
                        continue;
                    }
                    // Strips are 2.4 px thick, centred on the segment's fixed coordinate.
                    if (s[0] == 1) {
                        addVeil((float) s0, (float) s[1] - 1.2f, (float) s1, (float) s[1] + 1.2f);
                    } else {
                        addVeil((float) s[1] - 1.2f, (float) s0, (float) s[1] + 1.2f, (float) s1);
                    }
                }
            }
        }
    }

    /**
     * Decides how far to pull one gap end inward; a negative result extends the gap. The final end
     * of the last segment gets 0, so the veil runs right to the edge's end.
     */
    private static double endInset(double coord, double[] seg, @Nullable double[] prev,
                                   @Nullable double[] next, boolean fromOut,
                                   List<double[]> lit) {
        final double INSET = 2, EPS = 0.01;
        boolean atStart = Math.abs(coord - seg[2]) < EPS;
        boolean atEnd = Math.abs(coord - seg[3]) < EPS;
        if (atEnd && next == null) {
            return 0;
        }
        // An end cut by a lit overlap, not at the segment's own start or end, gets the 2 px inset,
        // which leaves the lit road visible at the join.
        if (!atStart && !atEnd) {
            return INSET;
        }
        double cx = seg[0] == 1 ? coord : seg[1];
        double cy = seg[0] == 1 ? seg[1] : coord;
        // A segment end lying on a lit segment is also inset, so the veil doesn't spill onto the
        // bright road.
        if (onLit(lit, cx, cy)) {
            return INSET;
        }
        // The very first end of the edge starts flush only when the edge leaves an out form, which
        // already has its own veil box.
        if (atStart && prev == null) {
            return fromOut ? 0 : INSET;
        }
        double[] adj = atStart ? prev : next;
        double aCoord = atStart ? adj[3] : adj[2];
        double ax = adj[0] == 1 ? aCoord : adj[1];
        double ay = adj[0] == 1 ? adj[1] : aCoord;
        // At a turn to a perpendicular neighbour, horizontal strips grow 1.2 px at that end and
        // vertical ones shrink 1.2 px, so the corner square is covered once and the half-alpha
        // veil doesn't double up.
        boolean corner = adj[0] != seg[0] && Math.abs(ax - cx) <= 0.6 && Math.abs(ay - cy) <= 0.6;
        if (corner) {
            return seg[0] == 1 ? -1.2 : 1.2;
        }
        return 0;
    }

    /**
     * Whether a point lies within 0.6 px of any lit segment, counting 0.6 px past each segment's
     * ends.
     */
    private static boolean onLit(List<double[]> lit, double cx, double cy) {
        for (double[] o : lit) {
            double lo = Math.min(o[2], o[3]) - 0.6, hi = Math.max(o[2], o[3]) + 0.6;
            if (o[0] == 1 ? Math.abs(o[1] - cy) <= 0.6 && cx >= lo && cx <= hi : Math.abs(o[1]
                    - cx) <= 0.6 && cy >= lo && cy <= hi) {
                return true;
            }
        }
        return false;
    }

    private static void segments(List<double[]> pts, List<double[]> out) {
        TreeLabels.segments(pts, out);
    }

    /**
     * Grows the array by doubling, to at least 64 floats (16 rectangles), before writing one
     * rectangle.
     */
    private void addVeil(float x0, float y0, float x1, float y1) {
        if (veilN + 4 > veil.length) {
            veil = Arrays.copyOf(veil, Math.max(64, veil.length * 2));
        }
        veil[veilN++] = x0;
        veil[veilN++] = y0;
        veil[veilN++] = x1;
        veil[veilN++] = y1;
    }

    /**
     * Line count of a label as TreeLabels reckons it; every 9 px label box here uses it.
     */
    private static int nl(Label lb) {
        return TreeLabels.nl(lb);
    }

    /**
     * Lays chips right to left along the canvas top, from 4 px inside the right edge, each 12 px
     * high. The fold chip comes first and so sits rightmost, with a 4 px gap after it.
     */
    private void buildControls() {
        controls.clear();
        bodiesRect = Rect.EMPTY;
        TreeRects r = this.rects;
        if (r == null) {
            return;
        }
        Rect c = r.canvas();
        int y = c.y() + 3;
        float rx = c.right() - 4;
        if (model.canFold) {
            Component lbl = RebirthText.tr(model.fold ? "paths.unfold" : "paths.fold");
            int w = RebirthDraw.chipWidth(lbl);
            float cx = rx - w;
            controls.add(new Control(new Rect((int) cx, y, w, 12), lbl, false, model::toggleFold,
                    RebirthText.tr("paths.fold.tip")));
            rx = cx - 4;
        }
        // For insect lineages "all" is placed first and so ends up rightmost, with the bodies to
        // its left, 2 px apart.
        if (model.insect && !model.bodies.isEmpty()) {
            // Insect lineage offers "all" and the bodies (the tree: the current one); the
            // selected one matches model.lineage.
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{"all", RebirthText.str("paths.all6")});
            for (String body : model.bodies) {
                rows.add(new String[]{body, model.name(body)});
            }
            for (String[] row : rows) {
                Component lbl = Component.literal(row[1]);
                int w = RebirthDraw.chipWidth(lbl);
                float cx = rx - w;
                String v = row[0];
                // Each lambda captures its own row value, so every chip sets its own lineage.
                controls.add(new Control(new Rect((int) cx, y, w, 12), lbl,
                        v.equals(model.lineage), () -> model.setLineage(v),
                        v.equals("all") ? trc("all.tip") : null));
                // bodiesRect keeps the right edge of the first chip and moves its left edge to
                // each new chip, ending as the span of all of them.
                bodiesRect = bodiesRect.isEmpty() ? new Rect((int) cx, y, w, 12)
                        : new Rect((int) cx, y, bodiesRect.right() - (int) cx, 12);
                rx = cx - 2;
            }
        }
    }

    /**
     * Calls ensure first, so hit tests use the current layout. Hover, card and tip are reset on
     * every call, and nothing is collected while the modal is open.
     */
    public void collectOverlays(int mx, int my) {
        ensure();
        overlays.beginFrame();
        hoverNode = null;
        cardRect = Rect.EMPTY;
        tip = null;
        tipRect = Rect.EMPTY;
        TreeRects r = this.rects;
        if (r == null || modalOpen()) {
            return;
        }
        // While the banner shows, its rect at rest position is reserved, so canvas items under it
        // can be hidden.
        if (model.evolvedAt != Long.MIN_VALUE) {
            overlays.add(bannerRect(r, 0));
        }
        RaceGraph g = model.graph;
        Rect c = r.canvas();
        // No hover while dragging, outside the canvas, or outside the graph strip when it scrolls;
        // hitNode gets the y shifted by panY and the horizontal pan.
        if (g != null && layout != null && !dragging && c.contains(mx, my) && inGraph(my)) {
            String n = GraphPainter.hitNode(g, layout, mx, my + panY, pan);
            if (n != null) {
                hoverNode = n;
                card = TreeCard.build(model, n, card);
                cardRect = NodeCard.place(card.handle(), layout, c, pan, panY);
                overlays.add(cardRect);
            }
        }
        // Tooltip sources in priority order: control chips (the last one hit wins), the back
        // button, track and evolve, then hotspots of kind 1 (text in a) or kind 20 (text in b).
        if (hoverNode == null) {
            Component tipText = null;
            Rect tipAnchor = null;
            for (Control ctl : controls) {
                if (ctl.tip() != null && ctl.r().contains(mx, my)) {
                    tipText = ctl.tip();
                    tipAnchor = ctl.r();
                }
            }
            if (tipText == null) {
                if (r.back().contains(mx, my)) {
                    if (backTipCache == null) {
                        backTipCache = trc(host.hasBack() ? "back.tip" : "close.tip");
                    }
                    tipText = backTipCache;
                    tipAnchor = r.back();
                } else if (r.track().contains(mx, my) || r.evolve().contains(mx, my)) {
                    // Track and evolve tips are rebuilt only when the model revision or the
                    // cooldown-active flag changes, because building them asks the model for the
                    // focus path.
                    if (tipRev != model.rev || tipCooldown != (model.cooldown > 0)) {
                        tipRev = model.rev;
                        tipCooldown = model.cooldown > 0;
                        trackTipCache = trackTip();
                        evolveTipCache = evolveTip();
                        backTipCache = trc(host.hasBack() ? "back.tip" : "close.tip");
                    }
                    boolean trk = r.track().contains(mx, my);
                    tipText = trk ? trackTipCache : evolveTipCache;
                    tipAnchor = trk ? r.track() : r.evolve();
                }
            }
            if (tipText == null) {
                Hotspots.Spot s = hots.at(mx, my);
                if (s != null && s.kind == 1 && s.a instanceof Component cmp) {
                    tipText = cmp;
                } else if (s != null && s.kind == 20 && s.b instanceof Component cmp) {
                    tipText = cmp;
                }
                if (tipText != null) {
                    // The anchor is the hotspot's rect, rounded and at least 1 × 1.
                    tipAnchor = new Rect(Math.round(s.x), Math.round(s.y), Math.max(1, Math.round(
                            s.w)), Math.max(1, Math.round(s.h)));
                }
            }
            if (tipText != null && tipAnchor != null) {
                tip = tipText;
                // TextTooltip places the box for the given screen size; the rect is reserved so
                // the canvas avoids drawing under it.
                tipRect = TextTooltip.rect(tip, tipAnchor, host.width(), host.height());
                overlays.add(tipRect);
            }
        }
    }

    private int tipRev = Integer.MIN_VALUE;
    private boolean tipCooldown;
    @Nullable private Component trackTipCache;
    @Nullable private Component evolveTipCache;
    @Nullable private Component backTipCache;

    /**
     * Without a focus path the tip says there is no live path when the target is next or ahead,
     * and that nothing is targeted otherwise. With one it names the form and says whether it is
     * tracked.
     */
    @Nullable
    private Component trackTip() {
        Optional<EvoModel.Path> f = model.focusPath();
        if (f.isEmpty()) {
            return trc(model.targetState == TreeModel.State.NEXT || model.targetState
                    == TreeModel.State.AHEAD ? "track.no_live" : "track.none");
        }
        String who = model.name(f.get().id().toString());
        return f.get().tracked() ? trc("tracked.tip", who) : trc("track.tip", who);
    }

    /**
     * A ready path gets the evolve tip with its name. Otherwise the "unlocks" line is shown with
     * the weighted progress floored to whole percent, so 72.9 shows 72.
     */
    @Nullable
    private Component evolveTip() {
        Optional<EvoModel.Path> f = model.focusPath();
        if (f.isEmpty()) {
            return trc("evolve.none");
        }
        if (f.get().ready()) {
            return trc("evolve.tip", model.name(f.get().id().toString()));
        }
        return Component.translatable("tensura_gui.evo.unlocks").append(" · ")
                .append(Component.translatable("tensura_gui.evo.weighted", (int) Math.floor(f.get()
                        .progress())));
    }

    /**
     * Draws back to front: backdrop, host underlay, header, canvas well, graph or notice, sage,
     * panel, buttons, hover card, tooltip, banner, modal. Hotspots are collected fresh between
     * beginFrame and endFrame.
     */
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        TreeRects r = this.rects;
        if (r == null) {
            return;
        }
        ensure();
        hots.beginFrame();
        long now = Motion.now();
        int w = host.width(), h = host.height();
        // The backdrop leaves out the canvas, the panel and the strip above the canvas.
        AltarScene.backdrop(g, w, h, w / 2f, h * 0.6f, exclusions(r, w), now, 1f, false);
        host.underlay(g, mx, my);
        drawHeader(g, r, mx, my);
        Rect c = r.canvas();
        Draw.sprite(g, Sprites.Menu.WELL, c.x(), c.y(), c.w(), c.h());
        RaceGraph gr = model.graph;
        if (gr == null || layout == null || pbox == null) {
            // The notice is a key under the tree namespace; with no notice the generic error key
            // is used.
            TextStyles.centered(g, Component.literal(tr(model.notice == null ? "error" : model
                    .notice)), c.x() + c.w() / 2f, c.y() + c.h() / 2f - 4, Palette.muted(),
                    true);
        } else {
            drawControls(g, r, mx, my);
            float px = (float) pan, py = (float) panY;
            // Clipped 1 px inside the canvas frame. The heads are drawn inside this clip but
            // before the graph clip, so they stay fixed while the graph scrolls vertically.
            Draw.clip(g, c.x() + 1, c.y() + 1, c.right() - 1, c.bottom() - 1);
            try {
                drawHeads(g, px, c);
                boolean vclip = panYMax > 0;
                if (vclip) {
                    Draw.clip(g, c.x() + 1, graphTop(), c.right() - 1, graphBottom());
                }
                try {
                    RebirthFamily fam = rootFamily();
                    // The target is passed for special drawing only when it differs from the
                    // current form.
                    String dim = model.target == null || model.target.equals(model.cur) ? null
                            : model.target;
                    GraphPainter.paint(g, gr, layout, new GraphPainter.PaintOptions(
                            LayoutOptions.Mode.FULL, model.route, model.roadE, dim, hoverNode,
                            false, fam, px, 1f, 1f, py), overlays, now);
                    // The veil goes over the painted graph at z 1, and the marks over it at z 2,
                    // so rings and tags stay bright.
                    drawVeil(g, px, py);
                    drawMarks(g, gr, px, py, now);
                } finally {
                    if (vclip) {
                        Draw.unclip(g);
                    }
                }
            } finally {
                Draw.unclip(g);
            }
            drawPanBar(g, c);
            drawPanBarY(g, c);
            // The full legend is drawn only on large layouts where nothing scrolls, since the pan
            // bars share the bottom of the canvas.
            if (!r.small() && panMax <= 0 && panYMax <= 0) {
                drawLegend(g, gr, c);
            }
        }
        if (!r.strip().isEmpty()) {
            updateSage();
            sage.render(g, r.strip().x(), r.strip().y(), r.strip().w());
        }
        // The paths view has no track or evolve button, and no panel while its column is shut.
        if (!r.panel().isEmpty()) {
            drawPanel(g, r, mx, my);
        }
        if (!r.track().isEmpty() || !r.evolve().isEmpty()) {
            drawButtons(g, r, mx, my);
        }
        if (card != null && hoverNode != null && !cardRect.isEmpty()) {
            TreeCard.draw(g, card, cardRect.x(), cardRect.y());
        }
        if (tip != null && !tipRect.isEmpty()) {
            TextTooltip.drawAt(g, tipRect.x(), tipRect.y());
        }
        drawBanner(g, r);
        if (modal != null) {
            // Batched sprites are flushed so they land beneath the modal, which draws immediately.
            SpriteBatch.flushForImmediate(g);
            modal.render(g, mx, my);
        }
        hots.endFrame();
    }

    private List<Rect> exclCache = List.of();
    @Nullable private TreeRects exclFor;

    /**
     * Cached per TreeRects instance, compared by identity; the screen width is read only when that
     * instance changes.
     */
    private List<Rect> exclusions(TreeRects r, int w) {
        if (exclFor != r) {
            exclFor = r;
            exclCache = List.of(r.canvas(), r.panel(), new Rect(0, 0, w, Math.max(0, r.canvas()
                    .y())));
        }
        return exclCache;
    }

    /**
     * Uses the root form's family for graph colours, or CREST when there is no graph or no facts
     * for the root.
     */
    private RebirthFamily rootFamily() {
        RaceGraph g = model.graph;
        FormFacts f = g == null ? null : model.form(g.root);
        return f != null ? f.family() : RebirthFamily.CREST;
    }

    /**
     * Paints the back button, an Esc keycap on large layouts, the cached header, and the chips
     * that sit above the canvas.
     */
    private void drawHeader(GuiGraphics g, TreeRects r, int mx, int my) {
        Rect bk = r.back();
        RebirthDraw.button(g, overlays, bk.x(), bk.y(), bk.w(), bk.h(), backLabel, false, bk
                .contains(mx, my), false, false);
        if (!r.small()) {
            RebirthDraw.keycap(g, RebirthText.str("keycap.esc"), bk.right() + 3, bk.y() + Math
                    .round((bk.h() - 7) / 2f));
        }
        // The header is rebuilt only after ensure or setRects clears headerKey; buildHeader also
        // appends the family chips to controls.
        if (headerKey.isEmpty()) {
            headerKey = "built";
            header = buildHeader(r);
        }
        header.draw(g, overlays, 0, 0, 1f, null);
        for (Control ctl : controls) {
            if (ctl.r().y() < r.canvas().y()) {
                RebirthDraw.chip(g, overlays, ctl.r().x(), ctl.r().y(), ctl.r().w(), ctl.label(),
                        0xFFEFE6CF, ctl.selected(), ctl.r().contains(mx, my));
            }
        }
    }

    /**
     * Builds the title, optionally the "of" line, and an "also in" chip for each other family. As
     * a side effect the chips are added to controls, so this must run after buildControls has
     * cleared them.
     */
    private DisplayList buildHeader(TreeRects r) {
        DisplayList d = new DisplayList();
        int px = r.titleX(), py = r.titleY();
        if (r.ofLine()) {
            d.mini(px, py - 8, tr("of").toUpperCase(Locale.ROOT), 0xFF9CA4CB);
        }
        String title = model.name(model.cur).toUpperCase(Locale.ROOT);
        if (title.isEmpty()) {
            title = tr("title").toUpperCase(Locale.ROOT);
        }
        List<String> others = model.otherFamilies();
        int chipsW = 0;
        List<Component> chips = new ArrayList<>();
        for (String ra : others) {
            Component t = trc("also_in", model.name(ra));
            chips.add(t);
            chipsW += RebirthDraw.chipWidth(t) + 4;
        }
        // Room for the title on large layouts is the screen width less the title x, a 12 px
        // margin, the panel width less 56, and the chip widths, but never under 40. For example,
        // 640 - 20 - 12 - 144 - 80 = 384.
        int room = Math.max(40, host.width() - px - 12 - (r.small() ? 0 : r.panel().w() - 56)
                - chipsW);
        if (r.small()) {
            room = Math.max(40, r.canvas().right() - px - chipsW);
        }
        // The title size shrinks until it fits the room.
        int ts = RebirthDraw.fitTracked(title, room, r.titleSize(), 1f);
        // True demon lord and true hero each get their own title colour, with the demon lord
        // taking precedence.
        int titleCol = model.trueDemonLord ? 0xFFC266FF : model.trueHero ? 0xFFFFD700 :
                0xFFF0CC6E;
        // Chips start 10 px after the drawn heading width, rounded up.
        float cx = px + (float) Math.ceil(d.heading(px, py + (r.titleSize() - ts) * 0.5f,
                title, ts, titleCol, 1f)) + 10;
        // On large layouts the 12 px chips are centred on the title height; on small ones they sit
        // 2 px above the title's y.
        int chipY = r.small() ? py - 2 : py + Math.max(0, (r.titleSize() - 12) / 2);
        for (int i = 0; i < others.size(); i++) {
            String ra = others.get(i);
            Component t = chips.get(i);
            int w = RebirthDraw.chipWidth(t);
            controls.add(new Control(new Rect((int) cx, chipY, w, 12), t, false, () ->
                    model.switchFamily(ra), trc("also_in.tip", model.name(ra))));
            cx += w + 4;
        }
        return d;
    }

    /**
     * Paints the chips at or below the canvas top, then the legend row, only on large layouts with
     * a control row. Each legend word's end x plus 10 is where the next swatch starts.
     */
    private void drawControls(GuiGraphics g, TreeRects r, int mx, int my) {
        Rect c = r.canvas();
        for (Control ctl : controls) {
            if (ctl.r().y() >= c.y()) {
                RebirthDraw.chip(g, overlays, ctl.r().x(), ctl.r().y(), ctl.r().w(), ctl.label(),
                        0xFFEFE6CF, ctl.selected(), ctl.r().contains(mx, my));
            }
        }
        if (r.small() || !ctlRow) {
            return;
        }
        float lx = c.x() + 8, ly = c.y() + 6;
        Draw.ring(g, lx + 3, ly + 2.5f, 2.6f, 3.6f, 0xFF8FF3FF);
        float x = RebirthDraw.mini(g, overlays, legendText[0], lx + 9, ly, Palette.muted()) + 10;
        Draw.ring(g, x + 3, ly + 2.5f, 2.6f, 3.6f, 0xFF1A2A22);
        // The "next" swatch is a ring with a progress arc over 0 to 1.2π, the look of a partly
        // filled next ring.
        Draw.annulus(g, x + 3, ly + 2.5f, 2.6f, 3.6f, 0, Math.PI * 1.2, Ramp.EVO.deep,
                Ramp.EVO.top);
        x = RebirthDraw.mini(g, overlays, legendText[1], x + 9, ly, Palette.muted()) + 10;
        RebirthDraw.spriteAt(g, RebirthArt.NODE_PIP, x + 1, ly, 5, 5, 0xFFE5BE5E);
        x = RebirthDraw.mini(g, overlays, legendText[2], x + 8, ly, Palette.muted()) + 10;
        RebirthDraw.spriteAt(g, RebirthArt.NODE_DIAMOND, x - 1, ly - 2, 9, 9,
                Palette.alpha(0xFFEFE6CF, 0.45f));
        RebirthDraw.mini(g, overlays, legendText[3], x + 10, ly, Palette.alpha(
                Palette.muted(), 0.6f));
    }

    /**
     * Column heads move with the horizontal pan only, never with panY. A head with its own y is
     * drawn there; the others share the head line.
     */
    private void drawHeads(GuiGraphics g, float px, Rect c) {
        float hy = (float) pbox.headY();
        FormFacts head = model.form(model.graph.root);
        for (ColumnHead ch : layout.heads()) {
            if (ch == null) {
                continue;
            }
            float hx = (float) ch.x - px;
            // The start column shows the root's name and, when its EP is known, an EP value or
            // range under it. The whole block is skipped if it would overlap another head.
            if (ch.label != null && ch.label.equals(LangStrings.INSTANCE.start())) {
                String startLabel = startLabel(ch.label);
                if (head != null && head.ep() != null && !Double.isNaN(head.ep().lo())) {
                    String epTxt = head.ep().single() ? LangStrings.INSTANCE.ep(NumFmt.shortNum(
                            head.ep().lo())) : LangStrings.INSTANCE.epRange(NumFmt.shortNum(head
                            .ep().lo()), NumFmt.shortNum(head.ep().hi()));
                    // The block is centred on the column but kept at least 5 px inside the
                    // canvas's left edge.
                    float ex = Math.max(c.x() + 5, hx - (float) Math.ceil(RebirthDraw.miniInk(
                            epTxt) / 2f));
                    float blockW = Math.max(RebirthDraw.miniInk(startLabel), RebirthDraw.miniInk(
                            epTxt));
                    if (startCollides(ex - 2, ex + blockW + 2, px, c)) {
                        continue;
                    }
                    RebirthDraw.mini(g, overlays, startLabel, ex, hy, Palette.muted());
                    RebirthDraw.mini(g, overlays, epTxt, ex, hy + 7, 0xFFFB9D22);
                    continue;
                }
                RebirthDraw.mini(g, overlays, startLabel, Math.max(c.x() + 5, hx - RebirthDraw
                        .miniInk(startLabel) / 2f), hy, Palette.muted());
                continue;
            }
            float y = ch.y != null ? ch.y.floatValue() : hy;
            if (ch.label != null) {
                RebirthDraw.mini(g, overlays, ch.label, Math.round(hx - RebirthDraw.miniInk(
                        ch.label) / 2f), y, Palette.muted());
            }
            if (ch.text != null) {
                float ex = Math.round(hx - RebirthDraw.miniInk(ch.text) / 2f);
                RebirthDraw.mini(g, overlays, ch.text, ex, y + 7, 0xFFFB9D22);
                // Only ranges get a hover hotspot, carrying the EP tooltip.
                if (!ch.single) {
                    hots.add(ex - 1, y + 6, RebirthDraw.miniInk(ch.text) + 2, 8, 1, epTip(),
                            null, null);
                }
            }
        }
    }

    /**
     * Returns the plain start word while a root tag is shown, when nothing is current, or when the
     * current form is the root. Otherwise it returns the upper-cased root name, truncated to 96 px
     * and cached per root id.
     */
    private String startLabel(String startWord) {
        RaceGraph gr = model.graph;
        if (rootTag != null || gr == null || model.cur == null || model.cur.equals(gr.root)) {
            return startWord;
        }
        if (!gr.root.equals(startLabelFor)) {
            startLabelFor = gr.root;
            String txt = model.name(gr.root).toUpperCase(Locale.ROOT);
            // Each pass drops two characters and adds an ellipsis, so after the first pass one
            // letter goes each time. For example, "ABCDEF" becomes "ABCD…" and then "ABC…".
            while (txt.length() > 1 && RebirthDraw.miniInk(txt) > 96) {
                txt = txt.substring(0, txt.length() - 2).stripTrailing() + '…';
            }
            startLabelText = txt;
        }
        return startLabelText;
    }

    /**
     * Tests the start block's x span against other heads on the shared line, each reaching half
     * the wider of its label and text, plus 1 px either side. Heads entirely off the canvas are
     * ignored.
     */
    private boolean startCollides(float x0, float x1, float px, Rect c) {
        for (ColumnHead other : layout.heads()) {
            if (other == null || other.y != null || other.label == null || other.label.equals(
                    LangStrings.INSTANCE.start())) {
                continue;
            }
            float cx = (float) other.x - px;
            float lw = RebirthDraw.miniInk(other.label);
            float tw = other.text == null ? 0 : RebirthDraw.miniInk(other.text);
            float a = cx - Math.max(lw, tw) / 2 - 1, b = cx + Math.max(lw, tw) / 2 + 1;
            if (b < c.x() || a > c.right()) {
                continue;
            }
            if (a < x1 && b > x0) {
                return true;
            }
        }
        return false;
    }

    @Nullable private Component epTipCache;

    private Component epTip() {
        if (epTipCache == null) {
            epTipCache = RebirthText.tr("paths.ep.tip");
        }
        return epTipCache;
    }

    private float graphTop() {
        return (float) pbox.box().y();
    }

    private float graphBottom() {
        // The graph strip's bottom gets 3 px of slack on small layouts and 2 px otherwise; the
        // vertical clip and hit tests use this edge.
        return (float) (pbox.box().y() + pbox.box().h()) + (rects != null && rects.small() ? 3 :
                2);
    }

    private boolean inGraph(double y) {
        // Without vertical scrolling, or before a layout exists, every y counts as inside the
        // graph.
        return panYMax <= 0 || pbox == null || y >= graphTop() && y < graphBottom();
    }

    /**
     * A 3 px vertical bar 5 px inside the right edge, with a thumb sized by box height over layout
     * height, at least 16 px. For example, track 200, box 100 and layout 400 give a 50 px thumb.
     */
    private void drawPanBarY(GuiGraphics g, Rect c) {
        if (panYMax <= 0) {
            return;
        }
        float x = c.right() - 5;
        float top = graphTop() + 4;
        float len = graphBottom() - 4 - top;
        float thumb = Math.max(16, (float) (len * pbox.box().h() / layout.height()));
        float ty = Math.round(top + (len - thumb) * panY / panYMax);
        Draw.fill(g, x, top, x + 3, top + len, 0xFF060918);
        Draw.fill(g, x, ty, x + 3, ty + Math.round(thumb), 0xFFB8862E);
    }

    /**
     * Inverse of the bar drawing: the thumb is centred on the mouse, and that fraction of the free
     * track becomes the fraction of panYMax.
     */
    private void panToBarY(double my) {
        float top = graphTop() + 4;
        float len = graphBottom() - 4 - top;
        float thumb = Math.max(16, (float) (len * pbox.box().h() / layout.height()));
        double frac = (my - top - thumb / 2) / Math.max(1, len - thumb);
        panY = Math.max(0, Math.min(panYMax, frac * panYMax));
    }

    /**
     * A horizontal bar 15 px above the canvas bottom, or 5 px on small layouts, 12 px narrower
     * than the canvas. The thumb ratio uses layout width plus 20, and its minimum is 20 px.
     */
    private void drawPanBar(GuiGraphics g, Rect c) {
        if (panMax <= 0) {
            return;
        }
        boolean small = rects != null && rects.small();
        float y = c.bottom() - (small ? 5 : 15);
        float w = c.w() - 12;
        float thumb = Math.max(20, (float) (w * pbox.box().w() / (layout.width() + 20)));
        float tx = Math.round(c.x() + 6 + (w - thumb) * pan / panMax);
        Draw.fill(g, c.x() + 6, y, c.x() + 6 + w, y + 3, 0xFF060918);
        Draw.fill(g, tx, y, tx + Math.round(thumb), y + 3, 0xFFB8862E);
        if (!small) {
            TextStyles.miniRight(g, RebirthText.str("paths.pan").toUpperCase(Locale.ROOT), c
                    .right() - 8, y - 7, 0xFF5D6386);
        }
    }

    /**
     * Inverse of drawPanBar: the thumb is centred on the mouse and the free-track fraction maps
     * onto panMax.
     */
    private void panToBar(double mx) {
        Rect c = rects.canvas();
        float w = c.w() - 12;
        float thumb = Math.max(20, (float) (w * pbox.box().w() / (layout.width() + 20)));
        double frac = (mx - (c.x() + 6) - thumb / 2) / Math.max(1, w - thumb);
        pan = Math.max(0, Math.min(panMax, frac * panMax));
    }

    /**
     * Rows come from pbox and stack upward from 9 px above the canvas bottom, 9 px apart. Each
     * item takes its sample width plus text, with 10 px between items.
     */
    private void drawLegend(GuiGraphics g, RaceGraph gr, Rect c) {
        List<int[]> rowsIdx = pbox.legendRows();
        String[] labels = LangStrings.INSTANCE.legend();
        float x = c.x() + 8, y = c.bottom() - 9;
        for (int r = 0; r < rowsIdx.size(); r++) {
            x = c.x() + 8;
            y = c.bottom() - 9 - (rowsIdx.size() - 1 - r) * 9;
            for (int idx : rowsIdx.get(r)) {
                String txt = labels[idx];
                int w = 15 + RebirthDraw.miniInk(txt);
                // An item under an overlay is skipped, but x still advances, so the items after it
                // keep their places.
                if (overlays.any() && overlays.hides(x - 1, y - 2, w + 2, 9)) {
                    x += w + 10;
                    continue;
                }
                switch (idx) {
                    case 0 -> dashLine(g, x, x + 12, y + 2.5f, null, Palette.withAlpha(0xFF6FD8FF,
                            1));
                    case 1 -> dashLine(g, x, x + 12, y + 2.5f, DASH_AWAKEN, 0xFFC266FF);
                    case 2 -> dashLine(g, x, x + 12, y + 2.5f, DASH_FATE, 0xFF8FF3FF);
                    case 3 -> dashLine(g, x, x + 12, y + 2.5f, DASH_SPECIAL, 0xFF55FFFF);
                    case 4 -> RebirthDraw.spriteAt(g, RebirthArt.NODE_STAR, x + 2, y - 2, 9, 9,
                            0xFFFFFFFF);
                    case 5 -> RebirthDraw.spriteAt(g, RebirthArt.NODE_HOLLOW, x + 2, y - 2, 9, 9,
                            0xFFC266FF);
                    case 6 -> RebirthDraw.spriteAt(g, RebirthArt.NODE_EXIT, x + 2, y - 2, 9, 9,
                            0xFF9CA4CB);
                }
                RebirthDraw.mini(g, overlays, txt, x + 15, y, Palette.muted());
                // The awaken line and the hollow-node items carry the awaken tooltip.
                if (idx == 1 || idx == 5) {
                    hots.add(x - 1, y - 2, w + 2, 9, 1, awakenTip, null, null);
                }
                x += w + 10;
            }
        }
        // The pip legend follows the last item of the last row, limited to 8 px inside the right
        // edge.
        int pipW = GraphPainter.legendPip(g, gr, layout, x, y, c.right() - 8, overlays);
        if (pipW > 0) {
            hots.add(x - 1, y - 2, pipW + 2, 9, 1, GraphPainter.pipTip(), null, null);
        }
    }

    /**
     * Draws a 1 px line: solid without a pattern, otherwise cycling through the pattern with even
     * entries drawn and odd ones skipped, cutting the last piece at x1.
     */
    private static void dashLine(GuiGraphics g, float x0, float x1, float y,
                                 @Nullable float[] dash, int col) {
        if (dash == null) {
            Draw.fill(g, x0, y - 0.5f, x1, y + 0.5f, col);
            return;
        }
        float x = x0;
        int i = 0;
        while (x < x1) {
            float seg = dash[i % dash.length];
            float e = Math.min(x1, x + seg);
            if (i % 2 == 0) {
                GuiShapes.rect(g, x, y - 0.5f, e, y + 0.5f, col);
            }
            x = e;
            i++;
        }
        Draw.endGeom(g);
    }

    /**
     * Draws the veil in layout coordinates shifted by the pan at z 1. Rectangles touching the
     * hovered node or label are left out, so the hovered form shows undimmed.
     */
    private void drawVeil(GuiGraphics g, float ox, float oy) {
        if (veilN == 0) {
            return;
        }
        g.pose().pushPose();
        try {
            g.pose().translate(-ox, -oy, 1);
            for (int i = 0; i < veilN; i += 4) {
                if (hoverNode != null && veilTouchesHover(i)) {
                    continue;
                }
                GuiShapes.rect(g, veil[i], veil[i + 1], veil[i + 2], veil[i + 3], VEIL);
            }
            Draw.endGeom(g);
            SpriteBatch.flushForImmediate(g);
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Overlap test against the same node and label boxes buildVeil used.
     */
    private boolean veilTouchesHover(int i) {
        PointD hp = layout.positions().get(hoverNode);
        Label hl = layout.labels().get(hoverNode);
        float x0 = veil[i], y0 = veil[i + 1], x1 = veil[i + 2], y1 = veil[i + 3];
        if (hp != null && x0 < hp.x() + 7 && x1 > hp.x() - 6 && y0 < hp.y() + 7 && y1 > hp.y() -
                6) {
            return true;
        }
        return hl != null && x0 < hl.x - 1 + hl.w + 3 && x1 > hl.x - 1 &&
                y0 < hl.y - 1 + nl(hl) * 9 + 1 && y1 > hl.y - 1;
    }

    /**
     * Draws at z 2 over the veil: progress rings on next forms, the tracked pip, the root tag, and
     * the current form's glow, ring and "you" tag.
     */
    private void drawMarks(GuiGraphics g, RaceGraph gr, float px, float py, long now) {
        String cur = model.cur;
        if (cur == null || gr.node(cur) == null) {
            return;
        }
        String trackedId = model.snap.trackedId() == null ? null : model.snap.trackedId()
                .toString();
        g.pose().pushPose();
        try {
            g.pose().translate(0, 0, 2);
            for (String id : model.next) {
                PointD p = layout.positions().get(id);
                GNode gn = gr.node(id);
                if (p == null || gn == null) {
                    continue;
                }
                // Non-final, non-root nodes are offset half a pixel to centre on their sprite;
                // final nodes aren't.
                float x = (float) p.x() - px + (gn.isFinal ? 0 : 0.5f);
                float y = (float) p.y() - py + (gn.isFinal ? 0 : 0.5f);
                Optional<EvoModel.Path> pn = model.path(id);
                if (pn.isEmpty()) {
                    continue;
                }
                // Final forms get a larger ring. Its outer radius, 1.4 px past the inner, is also
                // the radius the label gap is computed for.
                float r0 = gn.isFinal ? 7.4f : 6.4f, r1 = r0 + 1.4f;
                double[] gap = ringGap(id, x, r1, px);
                // A ready path gets a pulsing gold glow and a full gold ring. Otherwise a dark
                // track is drawn with an arc for progress, capped at 100%, so 25 fills a quarter.
                if (pn.get().ready()) {
                    Glow.GOLD.draw(g, x, y, 12, 0.7f * Motion.pulse(1500, 0.6f, 1));
                    annulus(g, x, y, r0, r1, Math.PI * 2, gap, Ramp.GOLD.deep, Ramp.GOLD.top);
                } else {
                    ring(g, x, y, r0, r1, gap, 0xFF1A2A22);
                    float frac = Math.min(1, pn.get().progress() / 100f);
                    if (frac > 0) {
                        annulus(g, x, y, r0, r1, frac * 2 * Math.PI, gap, Ramp.EVO.deep, Ramp.EVO
                                .top);
                    }
                    // An impossible path gets a dark disc and a lock glyph over the ring.
                    if (pn.get().impossible()) {
                        Draw.disc(g, x, y, gn.isFinal ? 6.2f : 5.2f, 0xFF070A1A);
                        Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, Math.round(x - 3.5f), Math.round(y
                                - 4));
                    }
                }
            }
            if (trackedId != null) {
                PointD p = layout.positions().get(trackedId);
                GNode gn = gr.node(trackedId);
                if (p != null && gn != null) {
                    // The pip sits up and to the left of the tracked node's centre, offset by the
                    // node's centre offset.
                    float off = TreeLabels.centreOffset(gn);
                    RebirthDraw.spriteAt(g, RebirthArt.NODE_PIP, (float) p.x() - px + off - 8.5f,
                            (float) p.y() - py + off - 8.5f, 5, 5, 0xFFE5BE5E);
                }
            }
            if (rootTag != null) {
                float tx = (float) rootTag.x() - px, ty = (float) rootTag.y() - py;
                float tw = (float) rootTag.w(), th = (float) rootTag.h();
                // The root tag is drawn only when no overlay covers it, with its text colour
                // depending on whether the root is on the route.
                if (!overlays.hides(tx, ty, tw, th)) {
                    boolean fu = model.route.contains(gr.root);
                    Draw.fill(g, tx, ty, tx + tw, ty + th, Palette.withAlpha(0xFF070A1A, 0.9f));
                    for (int k = 0; k < rootTag.lines().size(); k++) {
                        String ln = rootTag.lines().get(k);
                        TextStyles.mini(g, ln, Math.round(tx + (tw - RebirthDraw.miniInk(ln)) /
                                2), ty + 1 + 7 * k, fu ? 0xFFE5BE5E : 0xFF9CA4CB);
                    }
                }
            }
            PointD cp = layout.positions().get(cur);
            GNode cn = gr.node(cur);
            if (cp != null && cn != null) {
                // The root is drawn bigger, with a wider glow and no label gap, and gets its pip
                // drawn over the ring.
                boolean root = cn.root;
                float x = (float) cp.x() - px + (root || cn.isFinal ? 0 : 0.5f), y = (float) cp.y()
                        - py + (root || cn.isFinal ? 0 : 0.5f);
                float pulse = Motion.pulse(1500, 0.6f, 1);
                float base = root ? 15 : cn.isFinal ? 7.8f : 7f;
                float glow = root ? 24 : 14;
                Glow.CYAN.draw(g, x, y, glow, 0.55f * pulse);
                ring(g, x, y, base, base + 1.2f, root ? null : ringGap(cur, x, base + 1.2f, px),
                        0xFF8FF3FF);
                if (root) {
                    GraphPainter.rootPipOver(g, gr, layout, cn, x, y);
                }
                String tag = youTag;
                int tw = RebirthDraw.miniInk(tag) + 4;
                float tagX = Math.round(x - tw / 2f), tagY0 = y - base - 11, tagY1 = y + base +
                        3;
                // The tag is tried above the node, then below, in layout coordinates (pan added
                // back). If both touch a label, tagY is -1 and nothing is drawn.
                float tagY = !tagTouchesLabel(tagX + px, tagY0 + py, tw, 8, cur) ? tagY0 :
                        !tagTouchesLabel(tagX + px, tagY1 + py, tw, 8, cur) ? tagY1 : -1;
                if (tagY >= 0 && !overlays.hides(tagX, tagY, tw, 8)) {
                    Draw.fill(g, tagX, tagY, tagX + tw, tagY + 8, Palette.withAlpha(0xFF070A1A,
                            0.9f));
                    TextStyles.mini(g, tag, tagX + 2, tagY + 1, 0xFF8FF3FF);
                }
            }
            SpriteBatch.flushForImmediate(g);
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * When the label's left edge, less 1, lies closer than r to the right of the centre, returns
     * an angle gap from asin(delta / r) to π minus that. For example, delta 0 gives 0 to π, half
     * the ring.
     */
    @Nullable
    private double[] ringGap(String id, float x, float r, float px) {
        Label lb = layout.labels().get(id);
        if (lb == null) {
            return null;
        }
        float delta = (float) lb.x - px - 1 - x;
        if (delta >= r) {
            return null;
        }
        double half = Math.asin(Math.max(-1, Math.min(1, delta / r)));
        return new double[]{half, Math.PI - half};
    }

    /**
     * With a gap, draws the arc from 0 to gap[0] when that is positive, then from gap[1] round to
     * 2π.
     */
    private static void ring(GuiGraphics g, float cx, float cy, float r0, float r1,
                             @Nullable double[] gap, int col) {
        if (gap == null) {
            Draw.ring(g, cx, cy, r0, r1, col);
            return;
        }
        if (gap[0] > 0) {
            Draw.arc(g, cx, cy, r0, r1, 0, gap[0], col);
        }
        Draw.arc(g, cx, cy, r0, r1, gap[1], Math.PI * 2, col);
    }

    /**
     * Fills progress from 0 to frac, skipping the gap: first up to the lesser of frac and gap[0],
     * then from gap[1] to frac only when progress passes the gap.
     */
    private static void annulus(GuiGraphics g, float cx, float cy, float r0, float r1, double frac,
                                @Nullable double[] gap, int c0, int c1) {
        if (gap == null) {
            Draw.annulus(g, cx, cy, r0, r1, 0, frac, c0, c1);
            return;
        }
        Draw.annulus(g, cx, cy, r0, r1, 0, Math.min(frac, gap[0]), c0, c1);
        if (frac > gap[1]) {
            Draw.annulus(g, cx, cy, r0, r1, gap[1], frac, c0, c1);
        }
    }

    /**
     * Checks the tag box against every label's padded box, the same box buildVeil uses.
     */
    private boolean tagTouchesLabel(float x, float y, float w, float h, String cur) {
        for (var en : layout.labels().entrySet()) {
            Label lb = en.getValue();
            float lx = (float) lb.x - 1, ly = (float) lb.y - 1;
            if (x < lx + ((float) lb.w + 3) && x + w > lx && y < ly + nl(lb) * 9 + 1 && y + h > ly) {
                return true;
            }
        }
        return false;
    }

    /**
     * The panel is rebuilt whenever the model revision changes, but its scroll resets only when
     * the target changes. The scroll is clamped every frame, in case the new content is shorter.
     */
    private void drawPanel(GuiGraphics g, TreeRects r, int mx, int my) {
        Rect p = r.panel();
        Rect body = r.body();
        Draw.sprite(g, Sprites.Menu.WELL, p.x(), p.y(), p.w(), p.h());
        if (panel == null || panelRev != model.rev) {
            panelRev = model.rev;
            panel = TreePanel.build(model, body.w(), r.small());
            if (!Objects.equals(panelFor, model.target)) {
                panelFor = model.target;
                panelScroll = 0;
            }
        }
        TreePanel.Built b = panel;
        // The maximum scroll is the content height less the body height less 8. For example, 300
        // px of content in a 200 px body gives 108.
        float max = Math.max(0, b.height - (body.h() - 8));
        panelScroll = Math.max(0, Math.min(panelScroll, max));
        float clipTop = body.y() + 3, clipBot = body.bottom() - 3;
        float off = clipTop - panelScroll;
        float runTop = clipTop;
        if (max > 0) {
            // Only a scrollable panel moves its bottom clip to the value snapBottom returns.
            clipBot = b.dl.snapBottom(off, clipTop, clipBot);
        }
        if (max > 0 && panelScroll > 0) {
            // Only once scrolled does the top clip move, via snapTop.
            runTop = snapTop(b.dl, off, clipTop, clipBot, b.emblemY);
        }
        float[] clip = {body.x(), runTop, body.right(), clipBot};
        Draw.clip(g, clip[0], clip[1], clip[2], clip[3]);
        try {
            b.dl.draw(g, overlays, body.x(), off, 1, clip);
            // Progress arcs are drawn apart from the display list, skipped when fully outside the
            // clip or hidden by an overlay.
            for (TreePanel.Arc arc : b.arcs) {
                float y = off + arc.cy();
                if (y + arc.r1() < clip[1] || y - arc.r1() > clip[3]) {
                    continue;
                }
                if (overlays.hides(body.x() + arc.cx() - arc.r1(), y - arc.r1(), arc.r1() * 2,
                        arc.r1() * 2)) {
                    continue;
                }
                Draw.arc(g, body.x() + arc.cx(), y, arc.r0(), arc.r1(), 0, arc.frac() * 2 *
                        Math.PI, Ramp.EVO.base);
            }
        } finally {
            Draw.unclip(g);
        }
        // Row hotspots use the same offset and clip as the drawing, so clicks match what is
        // visible.
        b.dl.registerHots(hots, body.x(), off, clip);
        // Kind 20 spots are panel rows; a hovered row with data in a gets the hover box.
        Hotspots.Spot s = hots.at(mx, my, 20);
        if (s != null && s.a != null && body.contains(mx, my)) {
            TabHover.box(g, s.x, s.y, s.w, s.h);
        }
        if (max > 0) {
            float track = body.h() - 6;
            // The thumb length is track² / content height, at least 12 px, placed by the scroll
            // fraction.
            float th = Math.max(12, track * track / b.height);
            float ty = Math.round(body.y() + 3 + (track - th) * panelScroll / max);
            Draw.sprite(g, Sprites.Menu.SCROLL_THUMB, body.right() - 5, (int) ty, 3, Math.round(th));
        }
        if (r.drawer() && drawerFocus) {
            RebirthDraw.focusRing(g, p.x(), p.y(), p.w(), p.h());
        }
    }

    /**
     * Looks for a top from clipTop to 14 px below it, 1 px at a time, and returns the first for
     * which snapBottom over the 13 px band above it gives at least top. If the emblem lies in that
     * band, the band starts just below the emblem.
     */
    private static float snapTop(DisplayList d, float off, float clipTop, float clipBot,
                                 float emblemY) {
        final float GLYPH = 13, EMBLEM = 0.5f;
        float emblem = emblemY + off;
        for (float top = clipTop; top < Math.min(clipTop + 14, clipBot); top += 1) {
            float b = top;
            b -= GLYPH;
            if (emblem >= b && emblem < top) {
                b = emblem + EMBLEM;
            }
            if (d.snapBottom(off, b, top) >= top) {
                return top;
            }
        }
        return clipTop;
    }

    /**
     * Hover highlight for a panel row: a faint fill with a gold hairline frame.
     */
    private static final class TabHover {

        static void box(GuiGraphics g, float x, float y, float w, float h) {
            Draw.fill(g, x, y, x + w, y + h, 0x221C2656);
            TabPaint.hairline(g, x, y, w, h, Sprites.Menu.BOX_HAIRLINE_GOLD700);
        }
    }

    private void drawButtons(GuiGraphics g, TreeRects r, int mx, int my) {
        Optional<EvoModel.Path> f = model.focusPath();
        boolean track = f.map(EvoModel.Path::tracked).orElse(false);
        // Tracking needs a focus path and no cooldown; the button shows a pressed look while the
        // path is tracked.
        boolean canTrack = f.isPresent() && model.cooldown == 0;
        Rect tr = r.track();
        // On large layouts a target that is ahead gets the "track first" label; small layouts use
        // the plain one.
        Component label = track ? trackedLabel : model.targetState == TreeModel.State.AHEAD && !r
                .small() ? trackFirstLabel : trackLabel;
        TButton.paint(g, tr.x(), tr.y(), tr.w(), tr.h(), TButton.Style.NORMAL, SpriteFamilies
                .State.of(canTrack, tr.contains(mx, my), false, track), label, null, false);

        Rect er = r.evolve();
        boolean ready = f.map(EvoModel.Path::ready).orElse(false);
        // Evolve is enabled by the model's canEvolve and gets its extra highlight when the focus
        // path is ready.
        TButton.paint(g, er.x(), er.y(), er.w(), er.h(), TButton.Style.PRIMARY, SpriteFamilies
                .State.of(model.canEvolve(), er.contains(mx, my), false, false), evolveLabel,
                null, ready);
    }

    /**
     * Refills the sage line once per model revision. Priority: a ready path, then the next
     * requirement action when the target is not yourself, then an out-of-reach target, otherwise
     * no context.
     */
    private void updateSage() {
        if (sageRev == model.rev) {
            return;
        }
        sageRev = model.rev;
        int cap = sageRoom();
        Component idle = trc("sage.idle");
        // The long idle text is used when it fits; otherwise the short one, fitted to the room.
        sage.setIdle(RebirthDraw.ink(idle) <= cap ? idle : sageFit(trc("sage.idle.short"), cap));
        Optional<EvoModel.Path> f = model.focusPath();
        if (f.isPresent() && f.get().ready()) {
            sage.setContext(SageLine.Prefix.NOTICE, sageFit(trc("sage.ready", model.name(f.get()
                    .id().toString())), cap));
            return;
        }
        if (f.isPresent() && model.targetState != TreeModel.State.YOU) {
            Optional<EvoModel.Req> act = EvoModel.nextAction(f.get().reqs());
            if (act.isPresent()) {
                sage.setContext(SageLine.Prefix.NOTICE, sageFit(act.get().action(), cap));
                return;
            }
        }
        if (model.targetState == TreeModel.State.OUT && model.target != null) {
            sage.setContext(SageLine.Prefix.ANSWER, sageFit(trc("sage.out", model.name(model
                    .target)), cap));
            return;
        }
        sage.clearContext();
    }

    /**
     * Room for sage text: the strip width less 16, the wider prefix, and 15 px of spacing. Without
     * a strip nothing is trimmed.
     */
    private int sageRoom() {
        TreeRects r = this.rects;
        if (r == null || r.strip().isEmpty()) {
            return Integer.MAX_VALUE;
        }
        int pre = Math.max(RebirthDraw.font().width(SageLine.Prefix.NOTICE.text()), RebirthDraw
                .font().width(SageLine.Prefix.ANSWER.text()));
        return r.strip().w() - 16 - pre - 3 - 6 - 6;
    }

    /**
     * Lines that fit are kept as they are; longer ones become a literal fitted to the room, which
     * drops their styling.
     */
    private static Component sageFit(Component line, int room) {
        return RebirthDraw.ink(line) <= room ? line : Component.literal(RebirthDraw.fit(line
                .getString(), room));
    }

    /**
     * The banner fades over 2500 ms, fading in over 200 and out over 300. When the envelope
     * reaches 0, evolvedAt is cleared, so both drawing and the overlay reservation stop.
     */
    private void drawBanner(GuiGraphics g, TreeRects r) {
        if (model.evolvedAt == Long.MIN_VALUE) {
            return;
        }
        final int TOTAL = 2500, OUT = 300, SLIDE = 12, IN = 200;
        float env = Motion.envelope(model.evolvedAt, IN, TOTAL, OUT);
        if (env <= 0) {
            model.evolvedAt = Long.MIN_VALUE;
            return;
        }
        // The lift starts at 12 px and eases to 0 over the fade-in, so the banner slides down into
        // place.
        float slide = (1 - Motion.out(Motion.progress(model.evolvedAt, IN))) * Math.round(SLIDE);
        Rect box = bannerRect(r, Math.round(slide));
        g.pose().pushPose();
        try {
            // Drawn at z 320, above the graph, marks, cards and tooltips.
            g.pose().translate(0, 0, 320);
            Draw.sprite(g, Sprites.Menu.VOICE_BANNER, box.x(), box.y(), box.w(), box.h(), env);
            TextStyles.centered(g, Component.literal(bannerText), box.x() + box.w() / 2f, box
                    .y() + 11, Palette.alpha(0xFF8FF3FF, env), false);
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Caps the width at the canvas less 8 (at least 160) and gives the text that width less 64.
     * For example, a 300 px canvas gives max 292 and budget 228. The text is cached per name and
     * budget.
     */
    private Rect bannerRect(TreeRects r, int lift) {
        Rect c = r.canvas();
        int max = Math.max(BANNER_MIN_W, c.w() - 8);
        int textBudget = max - 2 * BANNER_PAD;
        String textKey = model.evolvedName + "|" + textBudget;
        if (!textKey.equals(bannerKey)) {
            bannerKey = textKey;
            String full = I18n.get("tensura_gui.banner.evolved", model.evolvedName);
            String shortTpl = I18n.get("tensura_gui.codex.banner", model.evolvedName);
            String chosen = full;
            // When the full sentence is too wide, the short template is used, and the name is cut
            // one character at a time with an ellipsis until it fits; at least one character is
            // always kept.
            if (RebirthDraw.ink(full) > textBudget) {
                chosen = shortTpl;
                int keep = model.evolvedName.length() - 1;
                while (RebirthDraw.ink(chosen) > textBudget && keep > 0) {
                    chosen = I18n.get("tensura_gui.codex.banner", model.evolvedName.substring(0,
                            keep).stripTrailing() + '…');
                    keep--;
                }
            }
            bannerText = chosen;
        }
        // The width is the text ink plus both paddings, clamped between 160 and the maximum; the
        // box is centred on the canvas.
        int w = Math.min(max, Math.max(BANNER_MIN_W, RebirthDraw.ink(bannerText) + 2 * BANNER_PAD));
        // The banner sits 16 px below the head line, or 4 px inside the canvas top before a layout
        // exists, lifted by the slide, but never above 0.
        int headY = pbox != null ? (int) Math.ceil(pbox.headY()) + 16 : c.y() + 4;
        return new Rect(c.x() + (c.w() - w) / 2, Math.max(0, headY - lift), w, 28);
    }

    /**
     * An open modal takes every click. Otherwise non-left buttons are swallowed, and left clicks
     * are tried in order: back, chips, track, evolve, panel rows, canvas, drawer.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        TreeRects r = this.rects;
        if (modalOpen()) {
            return modal.mouseClicked(mx, my, button);
        }
        if (r == null || button != 0) {
            return true;
        }
        // Any left click clears drawer focus; it is set again only when the click reaches the
        // drawer check at the end.
        drawerFocus = false;
        if (r.back().contains(mx, my)) {
            click();
            host.goBack();
            return true;
        }
        for (Control c : controls) {
            if (c.r().contains(mx, my)) {
                click();
                c.action().run();
                return true;
            }
        }
        if (r.track().contains(mx, my)) {
            if (model.track()) {
                click();
            }
            return true;
        }
        if (r.evolve().contains(mx, my)) {
            askEvolve();
            return true;
        }
        if (r.body().contains(mx, my)) {
            final long DBL = 300;
            final double SLOP = 3.0;
            // A second click on a row with a path within 300 ms and 3 px tracks that path; rowPath
            // is cleared so a third click doesn't fire again.
            if (rowPath != null && Motion.now() - rowClickAt < DBL && Math.abs(mx - rowClickX
                    ) <= SLOP && Math.abs(my - rowClickY) <= SLOP) {
                ResourceLocation act = rowPath;
                rowPath = null;
                if (model.track(act)) {
                    click();
                }
                return true;
            }
            Hotspots.Spot s = hots.at(mx, my, 20);
            if (s != null) {
                // Row spots carry the form id to trace in a and the path to track on a double
                // click in c.
                String next = s.a instanceof String id ? id : null;
                rowPath = s.c instanceof ResourceLocation id ? id : null;
                rowClickAt = Motion.now();
                rowClickX = mx;
                rowClickY = my;
                if (next != null) {
                    model.setTrace(next);
                }
                click();
                return true;
            }
        }
        Rect c = r.canvas();
        RaceGraph g0 = model.graph;
        if (g0 != null && layout != null && c.contains(mx, my)) {
            final int EDGE = 7;
            boolean small = r.small();
            // The horizontal bar's hit band runs from 18 to 11 px above the bottom on large
            // layouts and from 8 to 1 px on small ones, around where the bar is drawn.
            if (panMax > 0 && my >= c.bottom() - (small ? 8 : 18) && my <= c.bottom() - (small ?
                    1 : 11)) {
                barDrag = true;
                panToBar(mx);
                return true;
            }
            // The vertical bar takes a 7 px band at the right edge, inside the graph strip.
            if (panYMax > 0 && mx >= c.right() - EDGE && inGraph(my)) {
                barDragY = true;
                panToBarY(my);
                return true;
            }
            String hit = inGraph(my) ? GraphPainter.hitNode(g0, layout, mx, my + panY, pan) : null;
            if (hit != null) {
                onNodeClick(hit);
                return true;
            }
            // A drag starts only when something can scroll; otherwise the click on empty canvas is
            // just consumed.
            if (panMax > 0 || panYMax > 0) {
                dragging = true;
                dragMoved = false;
                dragX = mx;
                dragY = my;
                dragPan = pan;
                dragPanY = panY;
            }
            return true;
        }
        if (r.drawer() && r.panel().contains(mx, my)) {
            drawerFocus = true;
        }
        return true;
    }

    /**
     * Double click on the same id within 300 ms. Every call records the id and time, including
     * null ones.
     */
    private boolean doubleClick(@Nullable String id) {
        final long DBL = 300;
        long t = Motion.now();
        boolean isDbl = id != null && id.equals(lastClicked) && t - lastClickAt < DBL;
        lastClicked = id;
        lastClickAt = t;
        return isDbl;
    }

    /**
     * Every node click traces the node; a double click also tracks it when it is next or ahead.
     */
    private void onNodeClick(String id) {
        RaceGraph g = model.graph;
        if ((g == null ? null : g.node(id)) == null) {
            return;
        }
        boolean dbl = doubleClick(id);
        model.setTrace(id);
        if (dbl && (model.targetState == TreeModel.State.NEXT || model.targetState
                == TreeModel.State.AHEAD)) {
            model.track();
        }
        click();
    }

    /**
     * Opens a confirm modal. The path id is taken at open time, so confirming evolves into that
     * path even if focus changes meanwhile.
     */
    private void askEvolve() {
        if (!model.canEvolve()) {
            return;
        }
        Optional<EvoModel.Path> f = model.focusPath();
        if (f.isEmpty()) {
            return;
        }
        ResourceLocation id = f.get().id();
        modal = new Modal(Component.translatable("tensura_gui.modal.confirm").copy(), Component
                .translatable("tensura_gui.modal.evolve", model.name(id.toString())),
                Component.translatable("tensura_gui.modal.cancel"), Component.translatable(
                        "tensura.evolution_menu.evolve"), () -> model.evolve(id));
        modal.open(new Rect(0, 0, host.width(), host.height()));
        click();
    }

    private static void click() {
        LocalPlayer pl = Minecraft.getInstance().player;
        if (pl != null) {
            pl.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25f, 1.1f);
        }
    }

    /**
     * Bar drags come before map drags. A map drag moves nothing until the mouse has left a 4 px
     * box; after that the pan follows the mouse from its start offsets, clamped.
     */
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (modalOpen()) {
            return true;
        }
        if (barDrag) {
            panToBar(mx);
            return true;
        }
        if (barDragY) {
            panToBarY(my);
            return true;
        }
        if (dragging) {
            double ddx = mx - dragX, ddy = my - dragY;
            if (Math.abs(ddx) > 4 || Math.abs(ddy) > 4) {
                dragMoved = true;
            }
            if (dragMoved) {
                pan = Math.max(0, Math.min(panMax, dragPan - ddx));
                panY = Math.max(0, Math.min(panYMax, dragPanY - ddy));
            }
            return true;
        }
        return false;
    }

    /**
     * Ends all drags on any button release.
     */
    public boolean mouseReleased(double mx, double my, int button) {
        dragging = false;
        barDrag = false;
        barDragY = false;
        return true;
    }

    /**
     * Over the panel body the wheel scrolls 30 px a notch. Over the canvas a plain wheel pans
     * vertically by 20 when that axis scrolls; horizontal wheel, shift+wheel, or a plain wheel
     * with no vertical scroll pans sideways by 30.
     */
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        TreeRects r = this.rects;
        if (modalOpen()) {
            return true;
        }
        if (r != null && r.body().contains(mx, my) && panel != null) {
            panelScroll = (float) Math.max(0, Math.min(Math.max(0, panel.height - (r.body().h(
            ) - 8)), panelScroll - scrollY * 30.0));
            return true;
        }
        if (r != null && r.canvas().contains(mx, my) && panYMax > 0 && scrollX == 0 && scrollY
                != 0 && !Screen.hasShiftDown()) {
            panY = Math.max(0, Math.min(panYMax, panY - scrollY * 20.0));
            return true;
        }
        if (r != null && r.canvas().contains(mx, my) && panMax > 0) {
            double delta = scrollX != 0 ? -scrollX : (Screen.hasShiftDown() || panYMax <= 0)
                    ? -scrollY : 0;
            if (delta != 0) {
                pan = Math.max(0, Math.min(panMax, pan + delta * 30.0));
            }
        }
        return true;
    }

    /**
     * Keys use GLFW codes: Tab toggles drawer focus, up and down scroll a focused drawer, T
     * tracks, Home or C clears the trace, Enter traces the hovered node, and the arrows walk the
     * graph.
     */
    public boolean keyPressed(int key, int scan, int mods) {
        if (modalOpen()) {
            return modal.keyPressed(key);
        }
        TreeRects r = this.rects;
        if (r == null) {
            return false;
        }
        if (key == 258 && r.drawer()) {
            drawerFocus = !drawerFocus;
            return true;
        }
        if (drawerFocus && panel != null && (key == 265 || key == 264)) {
            panelScroll = Math.max(0, Math.min(Math.max(0, panel.height - (r.body().h() - 8)),
                    panelScroll + (key == 264 ? 10 : -10)));
            return true;
        }
        if (key == 84) {
            if (model.track()) {
                click();
            }
            return true;
        }
        // Clearing the trace also clears the auto-pan key and the layout, so the next frame
        // re-centres on the current form.
        if (key == 268 || key == 67) {
            model.setTrace(null);
            autoPanKey = null;
            layoutValid = false;
            return true;
        }
        RaceGraph g = model.graph;
        if (g == null || layout == null) {
            return false;
        }
        if (key == 257 || key == 335) {
            if (hoverNode != null) {
                model.setTrace(hoverNode);
            }
            return true;
        }
        // Arrow navigation starts from the target, or from the current form when there is no
        // target.
        String focus = model.target != null ? model.target : model.cur;
        GNode n = focus == null ? null : g.node(focus);
        if (n == null) {
            return false;
        }
        String to = null;
        switch (key) {
            case 263 -> {
                // Left moves to the source of the last edge on the road to this node.
                List<GEdge> path = Roads.roadTo(g, n.id);
                to = path == null || path.isEmpty() ? null : path.get(path.size() - 1).u;
            }
            case 262 -> {
                // Right picks the topmost forward child, ties within 0.5 px going to the leftmost.
                // Back edges and unpositioned children are ignored.
                double bestY = Double.POSITIVE_INFINITY, bestX = Double.POSITIVE_INFINITY;
                for (GEdge e : n.outE) {
                    PointD sp = e.back ? null : layout.positions().get(e.v);
                    if (sp != null && (sp.y() < bestY - 0.5 || Math.abs(sp.y() - bestY) <= 0.5 &&
                            sp.x() < bestX)) {
                        bestY = sp.y();
                        bestX = sp.x();
                        to = e.v;
                    }
                }
            }
            case 265, 264 -> {
                // Up and down move to the neighbour in the same layout column, ordered by y.
                if (n.rank >= 0 && n.rank < layout.cols().size()) {
                    List<GNode> col = new ArrayList<>(layout.cols().get(n.rank));
                    col.sort(Comparator.comparingDouble(this::y));
                    int at = col.indexOf(n);
                    int i = at + (key == 264 ? 1 : -1);
                    if (at >= 0 && i >= 0 && i < col.size()) {
                        to = col.get(i).id;
                    }
                }
            }
            default -> {
                return false;
            }
        }
        if (to != null) {
            GNode nt = g.node(to);
            // Landing on a folded node unfolds it instead of tracing it.
            if (nt != null && nt.fold != null) {
                model.unfold(to);
                return true;
            }
            model.setTrace(to);
            // With narration active, the new node's name and its state are spoken.
            if (nt != null && Narration.active()) {
                TreeModel.State st = model.stateOf(to);
                Narration.say(nt.name + ", " + tr("state." + st.name().toLowerCase(Locale.ROOT)));
            }
        }
        return true;
    }

    /**
     * Sort key for column order; unpositioned nodes count as y 0.
     */
    private double y(GNode n) {
        PointD p = layout.positions().get(n.id);
        return p == null ? 0 : p.y();
    }

    /**
     * '[' switches to the last other family and ']' to the first, so repeated presses cycle in
     * both directions.
     */
    public boolean charTyped(char c, int mods) {
        if (modalOpen()) {
            return true;
        }
        if (c != '[' && c != ']') {
            return false;
        }
        List<String> others = model.otherFamilies();
        if (!others.isEmpty()) {
            model.switchFamily(c == '[' ? others.get(others.size() - 1) : others.get(0));
        }
        return true;
    }

    public void tick() {
        model.tick();
    }

    /** What {@link #sync} last wrote to the rebirth state; null before the first sync. */
    @Nullable private Bound bound;

    /**
     * Snapshot of the values sync last wrote, used to tell the session's edits apart from the
     * view's own.
     */
    private record Bound(@Nullable String trace, String lineage, @Nullable Boolean fold,
                         Set<String> unfold, double pan, int scroll, boolean focus,
                         @Nullable String autoPan) {}

    /**
     * Paths view: takes what the session changed in its state since the last sync (a new trace,
     * a reset lineage, fold, pan or scroll), then writes the view's own back, so the session and
     * its voice read what is shown.
     */
    public void sync(RebirthState st) {
        Bound b = bound;
        // The model is restored only when a model-owned field differs from what sync last wrote.
        // Session changes are picked up, and the view's own changes are not replayed over newer
        // ones.
        if (b == null || !Objects.equals(st.trace, b.trace()) || !st.lineage.equals(b.lineage())
                || !Objects.equals(st.foldOverride, b.fold()) || !st.unfold.equals(b.unfold())) {
            model.restore(st.lineage, st.foldOverride, st.unfold, st.trace);
        }
        if (b == null || st.pan != b.pan()) {
            pan = st.pan;
        }
        if (b == null || st.traceScroll != b.scroll()) {
            panelScroll = st.traceScroll;
        }
        if (b == null || st.panelFocus != b.focus()) {
            drawerFocus = st.panelFocus;
        }
        // A cleared key re-centres the map on its target at the next layout.
        if (b == null || !Objects.equals(st.autoPanKey, b.autoPan())) {
            autoPanKey = st.autoPanKey;
            layoutValid = false;
        }
        // Writes the view's current state back, so the session reads exactly what is shown.
        st.trace = model.trace;
        st.lineage = model.lineage;
        st.foldOverride = model.foldOverride();
        st.unfold.clear();
        st.unfold.addAll(model.unfolded());
        st.pan = pan;
        // Panel scroll is stored as a rounded int and read back as float on a later sync.
        st.traceScroll = Math.round(panelScroll);
        st.panelFocus = drawerFocus;
        st.autoPanKey = autoPanKey;
        st.hoverNode = hoverNode;
        // Set.copyOf keeps the snapshot from changing when st.unfold is edited later.
        bound = new Bound(st.trace, st.lineage, st.foldOverride, Set.copyOf(st.unfold), st.pan,
                st.traceScroll, st.panelFocus, st.autoPanKey);
    }

    /**
     * Screen rect of a part of the map for the paths tour: "block" the start form, "middle" the
     * column heads, "trail" the traced road, "bodies" the lineage chips. EMPTY when not shown.
     */
    public Rect tourRect(String key) {
        // Screen rects are computed only once a layout exists; before that every key gives EMPTY.
        TreeRects r = rects;
        RaceGraph g = model.graph;
        if (r == null || g == null || layout == null || pbox == null) {
            return Rect.EMPTY;
        }
        Rect c = r.canvas();
        return switch (key) {
            case "block" -> onCanvas(c, List.of(g.root));
            // The head strip runs from 2 px above the head line to 16 px below it, across the
            // canvas.
            case "middle" -> clip(c, c.x() + 1, (int) pbox.headY() - 2, c.right() - 1,
                    (int) pbox.headY() + 16);
            // A road of one form is no trail.
            case "trail" -> model.route.size() < 2 ? Rect.EMPTY : onCanvas(c, model.route);
            case "bodies" -> bodiesRect;
            default -> Rect.EMPTY;
        };
    }

    /** The panned box round the given forms and their labels, cut to the canvas. */
    private Rect onCanvas(Rect c, java.util.Collection<String> ids) {
        // Unions each form's ±8 px node box with its label box, shifts by the pan and cuts to the
        // canvas. If no form is positioned, x0 stays above x1 and EMPTY is returned.
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (String id : ids) {
            PointD p = layout.positions().get(id);
            if (p == null) {
                continue;
            }
            x0 = Math.min(x0, p.x() - 8);
            y0 = Math.min(y0, p.y() - 8);
            x1 = Math.max(x1, p.x() + 8);
            y1 = Math.max(y1, p.y() + 8);
            Label lb = layout.labels().get(id);
            if (lb != null) {
                x0 = Math.min(x0, lb.x - 1);
                y0 = Math.min(y0, lb.y - 1);
                x1 = Math.max(x1, lb.x + lb.w + 2);
                y1 = Math.max(y1, lb.y + nl(lb) * 9);
            }
        }
        if (x0 > x1) {
            return Rect.EMPTY;
        }
        return clip(c, (int) Math.floor(x0 - pan), (int) Math.floor(y0 - panY),
                (int) Math.ceil(x1 - pan), (int) Math.ceil(y1 - panY));
    }

    /**
     * Intersection of the box with the canvas; EMPTY when no area remains.
     */
    private static Rect clip(Rect c, int x0, int y0, int x1, int y1) {
        int l = Math.max(c.x(), x0), t = Math.max(c.y(), y0);
        int rr = Math.min(c.right(), x1), bb = Math.min(c.bottom(), y1);
        return rr <= l || bb <= t ? Rect.EMPTY : new Rect(l, t, rr - l, bb - t);
    }

    /**
     * One-line text dump of the model's and view's state.
     */
    String debugState() {
        FamilyResolver.Resolution res = model.res;
        return "cur=" + model.cur + " kind=" + (res == null ? null : res.kind()) + " root=" + ( res == null ? null : res.root()) + " families=" + (res == null ? null : res.families()) + " chain=" + (res == null ? null : res.chain()) + " lineage=" + model.lineage + " fold=" + model.fold + " forms=" + (model.graph == null ? 0 : model.graph.forms) + " behind=" + model.behind.size() + " next=" + model.next + " ahead=" + model.ahead.size() + " out=" + model.outOfReach().size() + " trace=" + model.trace + " target=" + model.target + "(" + model.targetState + ") road=" + model.road.size() + " steps=" + model.steps.size() + " tracked=" + model.snap.trackedId() + " focus=" + model.focusId() + " canEvolve=" + model.canEvolve() + " veil=" + veilN / 4 + " pan=" + Math.round(pan) + "/" + Math.round(panMax) + " panY=" + Math.round(panY) + "/" + Math.round(panYMax) + " tier=" + (rects == null ? null : rects.tier()) + " notice=" + model.notice + " panelNext=" + (model.snap.paths().size() + model.otherNext().size()) + " live=" + model.snap.paths().size() + " others=" + model.otherNext().stream().map(e -> e.v + ":" + e.kind.id).toList();
    }

    @Nullable
    double[] debugNodeCenter(String id) {
        // The node's layout position with the current pan removed, or null without a layout or
        // position.
        PointD p = layout == null ? null : layout.positions().get(id);
        return p == null ? null : new double[]{p.x() - pan, p.y() - panY};
    }

    @Nullable
    double[] debugControl(String labelPattern) {
        // Centre of the first chip whose label text contains a match for the regex.
        Pattern p = Pattern.compile(labelPattern);
        for (Control c : controls) {
            if (p.matcher(c.label().getString()).find()) {
                return new double[]{c.r().x() + c.r().w() / 2.0, c.r().y() + c.r().h() / 2.0};
            }
        }
        return null;
    }

    @Nullable
    Rect debugModal() {
        // The modal's bounds while it is open, otherwise null.
        return modalOpen() ? modal.bounds() : null;
    }
}
