/*
 * Draws a race's forms as a star chart hung at depth in front of a camera, with a scrollable
 * lineage list on the left and a details panel for the selected form on the right. setRace picks
 * the graph, which is a graph of that single form when no data exists. build turns the layout's
 * stars and lines into Node and Edge objects. layout runs lazily from render whenever the screen
 * size or pillar angle changes: it fits the figure to the sky, hangs every point in space, chooses
 * label sides and sets the reveal timetable. Each render projects, eases zoom and pan, updates
 * hover and focus, then draws. The input handlers read hover indices and sizes left by the last
 * render.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.GraphStore;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.NodeInfo;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.Ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * The awakening constellation: a race's forms as stars hung in front of the
 * camera, joined by their ways, with the lineage panel on the left and the
 * analysis panel on the right.
 */
public final class AwakeningConstellation {

    /** One star of the figure. */
    public static final class Node {
        /**
         * id keys nodeMap and is passed to the icon and form lookups; name is the text shown on
         * the chart, in the lineage list and in the panel header.
         */
        public final String id, name;
        /**
         * Taken from the layout's ring index; it orders label claims, gives unreached stars their
         * light time, picks the ring that fades in for this star and feeds the "steps from" panel
         * line.
         */
        public final int tier;
        public final double baseEp;
        public float x, y, z;     // hung in space
        public float sx, sy;      // then on screen
        public float depth;       // projected depth
        public float fx, fy;      // the tree's flat screen position
        public float far;         // this star's share of the depth relief
        public float mag = 1f;    // size multiplier for this star
        /**
         * Set in layout from the id's hash as a value in [0, 1], so the same form gets the same
         * depth, twinkle rate and pulse phase after every rebuild.
         */
        public float seed;
        /**
         * Side codes as read by sideX, sideY and nameAt: 0 below, 2 above, 1 right, -1 left, 3
         * up-right, 4 down-right, 5 up-left, 6 down-left.
         */
        public int side;          // which side of the medal its name sits on
        /**
         * Rebuilt by label() whenever the requested cap sizes differ, and cleared by nameSides so
         * the EP line is recomputed after figuresShown changes.
         */
        Label label;              // cached by current label size
        public boolean shy;       // live zoom decides whether it gets labelled
        /**
         * Result of the last cam.project call; a star that is not visible is neither drawn,
         * hovered nor named, and lines touching it are skipped.
         */
        public boolean visible;
        /**
         * exit switches the panel's depth line to the other-race wording instead of a step count.
         */
        public boolean unlocked, exit, self;
        /**
         * Each eases toward 0 or 1 every frame in render, so medal size, glow and name strength
         * change smoothly instead of switching.
         */
        public float chosen, pointed, pathLit = 1f;   // animated focus levels
        /**
         * MAX_VALUE means not yet scheduled; schedule replaces it, and render compares it with the
         * drawing clock to decide pop-in, hover and naming.
         */
        public float lit = Float.MAX_VALUE;           // when the star lights, in seconds
        public final List<String> skills = new ArrayList<>();
        /**
         * Kept index for index with skills so the panel can look up the tooltip reference for a
         * hovered skill row.
         */
        public final List<com.chad.tensuragui.client.rebirth.data.SkillRef> skillRefs = new ArrayList<>();
        public final List<String> reqs = new ArrayList<>();  // requirement text
        public net.minecraft.network.chat.Component description;
        public String alignment = "Mortal";
        public double hp, atk;
        /** The forms this one is reached from by road. */
        public final List<Node> parents = new ArrayList<>();
        /**
         * Only road lines fill parents and children; a star with no children counts as a branch
         * tip, which gets a larger medal, is always named and claims its label early.
         */
        public final List<Node> children = new ArrayList<>();
        /** Every posted way into this form, regardless of progression kind. */
        public final List<Edge> ways = new ArrayList<>();
        /**
         * The remaining fields start empty or at their defaults and are filled by build and
         * layout.
         */
        public Node(String id, String name, int tier, double baseEp) {
            this.id = id; this.name = name; this.tier = tier; this.baseEp = baseEp;
        }
    }

    /** A drawn route, hung in space once and projected to the screen every frame. */
    public static final class Edge {
        public final Node from, to;
        public final String reqText;
        public final Double ep;
        /**
         * Copied from the layout line; roads are drawn solid and on top, set light times and
         * define road chains, while the other lines are dashed and wait for both ends to light.
         */
        public final boolean road;
        public final ConstellationLayout.Line line;
        /**
         * Seconds from drawnFrom, written by schedule; a line grows from start to start plus span.
         */
        public float start, span;       // survey schedule
        /**
         * hung holds one x, y, z triple per path point and is built in layout; shown and run hold
         * the same number of points and are refilled every frame.
         */
        float[] hung = new float[0];    // space samples
        float[] shown = new float[0];   // screen-space samples for drawing
        /**
         * run[0] is 0 and each entry adds the screen length of the previous segment, so along and
         * stroke can address positions in pixels travelled from the source medal.
         */
        float[] run = new float[0];     // cumulative screen run-lengths
        float lead, near;               // focus relevance for this frame
        float pathLit = 1f;             // traced-path relevance for this frame
        public Edge(Node from, Node to, ConstellationLayout.Line line) {
            // Both ends are resolved by build through nodeMap from the layout line's star ids.
            this.from = from; this.to = to; this.line = line; this.road = line.road;
            // The first posted route stands for the whole line.
            var e = line.edges.get(0);
            // Empty when the first posted edge lists no requirements.
            this.reqText = e.reqs.isEmpty() ? "" : e.reqs.get(0).text();
            this.ep = e.ep;
        }
    }

    /**
     * Kept in the layout's star order, so nodes.get(i) and figure.stars.get(i) describe the same
     * form; layout depends on this pairing.
     */
    private final List<Node> nodes = new ArrayList<>();
    /**
     * After build the roads come first, in layout order, followed by the other lines.
     */
    private final List<Edge> edges = new ArrayList<>();
    private final Map<String, Node> nodeMap = new HashMap<>();
    /**
     * Written by hang, cam.project and along; each caller reads it straight away because the next
     * such call overwrites it.
     */
    private final float[] point = new float[3];   // projection scratch, never re-allocated

    // ---- race context ----
    private RaceFacts rootRace;
    private RebirthSession session;
    private GraphStore store;
    private GraphData graph;
    private ConstellationLayout figure;
    /** Width divided by height used for laying out {@link #figure}. The figure is
     *  rebuilt only when the sky's aspect moves away from it by more than 0.12. */
    private float figureShape = 1.13f;
    /**
     * The graph's root form, or the first star when the root id is absent; it anchors the spark,
     * the orbits, the first light time and the label direction.
     */
    private Node rootNode;
    private Node selectedNode;
    /**
     * Index into nodes of the star under the cursor on the last frame, -1 for none; mouseReleased
     * selects from it and the lineage list highlights its row.
     */
    private int hoveredNode = -1;
    /**
     * Row index set by renderLineageSlate; a click selects it and render treats it as a hover on
     * the chart.
     */
    private int hoveredLineage = -1;
    private float pillarAngle = 0f;
    private long startedAt;
    private boolean chimePlayed;
    /**
     * Size of the last layout, -1 before one has run; setRace resets it to force a fresh layout,
     * and the scroll and click handlers return false while it is -1.
     */
    private int laidWidth = -1, laidHeight = -1;

    // ---- projection ----
    private float laidAngle;                 // pillar angle when the layout was built
    private float midX, midY;                // sky centre on screen
    private float figureX, figureY;          // the figure's centre, for rebasing

    // ---- the survey line ----
    private long drawnFrom = -1;
    /**
     * Seconds at which the last star lights or the last line finishes, used to time the dial sweep
     * in orbits.
     */
    private float drawnBy;
    /**
     * Count of lit stars already announced by a chime; replay and setRace reset it to 0.
     */
    private int heard;

    // ---- EP figures only once they can be read ----
    private boolean figuresShown = true;
    private int lineageScroll = 0;

    // ---- EP extremes, for the telemetry bar ----
    private double leastEp, mostEp;

    // ---- Navigation & Pan/Zoom mapping ----
    private float zoom = 1.0f;
    private float targetZoom = 1.0f;
    private float fitZoom = 1.0f;
    private float panX = 0f, panY = 0f;
    private float targetPanX = 0f, targetPanY = 0f;
    /**
     * The figure's extent plus margins, set in layout and used by clampPan to limit panning.
     */
    private float treeWidth = 400f, treeHeight = 400f;
    private boolean resetViewOnNextLayout = true;
    /**
     * Millisecond time of the previous frame, -1 before the first, for the frame delta.
     */
    private long lastFrameTime = -1;
    /**
     * A press in the sky sets mouseDown; moving more than 3.5 px makes it a drag, which suppresses
     * hover picking and selection on release.
     */
    private boolean mouseDown = false;
    private boolean isDragging = false;
    private float dragStartX = 0, dragStartY = 0;
    private float dragPanStartX = 0, dragPanStartY = 0;
    // ---- camera framing ----
    private static final float BACK = 7.5f;
    /**
     * Inputs to shot; the aim point sits AIM_OUT out along the bearing and AIM_UP up.
     */
    private static final float EYE = 1.6f;
    private static final float AIM_OUT = 11f, AIM_UP = 13f;

    /** Depth at which the figure hangs. */
    private static final float SKY = 21f;
    private static final float SKY_DEPTH = 3f;// the tree's relief, in depth units

    /** Base cap height of the EP line under a name. */
    private static final float EP_CAP = 6.1f;
    /** Longest the figure takes to draw, in seconds. */
    private static final float LONGEST = 4.0f;
    /** Zoom beyond the fitted zoom at which shy names begin to show. */
    private static final float SHY_FROM = 1.25f;
    /** Names wider than this many cap heights wrap onto two lines. */
    private static final float WRAP_AT = 10.5f;

    public AwakeningConstellation() {
        // Overwritten by setRace when a race is set.
        startedAt = Motion.now();
    }

    public void setRace(RaceFacts facts, RebirthSession session) {
        // Uses pillar angle 0 and lets the store supply the graph.
        setRace(facts, session, 0f);
    }

    public void setRace(RaceFacts facts, RebirthSession session, float pillarAngle) {
        setRace(facts, session, pillarAngle, null);
    }

    /**
     * Replaces the figure only when something changed; the session and pillar angle are stored
     * first so they update even on the early return.
     */
    public void setRace(RaceFacts facts, RebirthSession session, float pillarAngle, GraphData selectedGraph) {
        this.session = session;
        this.pillarAngle = pillarAngle;
        // Same race, nodes already built, and either no explicit graph or the same instance: keep
        // the figure, scroll and view.
        if (Objects.equals(this.rootRace, facts) && !nodes.isEmpty()
                && (selectedGraph == null || graph == selectedGraph)) return;
        this.rootRace = facts;
        // Everything below resets the reveal, the chime count, the scroll and the view so the new
        // race draws in from scratch.
        resetViewOnNextLayout = true;
        startedAt = Motion.now();
        chimePlayed = false;
        drawnFrom = -1;
        heard = 0;
        lineageScroll = 0;
        nodes.clear(); edges.clear(); nodeMap.clear();
        graph = null; figure = null; rootNode = null; selectedNode = null;
        // Marks the layout stale so the next render lays out again.
        laidWidth = -1;
        // With no race or session the figure stays empty and render draws nothing.
        if (facts == null || session == null) return;

        // The store is looked up anew for each race; without a catalog there are no form facts and
        // no graph data.
        store = session.catalog() != null ? session.catalog().graphs() : null;
        GraphData g = selectedGraph != null ? selectedGraph
                : store != null ? store.data(facts.id()) : null;
        // An explicit graph wins; otherwise the store's graph for the race id is used if it has
        // nodes.
        if (g == null || g.nodes().isEmpty()) {
            // Without graph data the race still shows as a graph of one form.
            double be = facts.epBirth() != null ? facts.epBirth().lo() : 0;
            g = new GraphData(facts.id(), List.of(facts.id()), List.of(), java.util.Set.of(),
                    Map.of(facts.id(), new NodeInfo(facts.id(), facts.name(), be)));
        }
        graph = g;
        // Built with the last sky shape; layout rebuilds if the real sky differs by more than
        // 0.12.
        build(figureShape);
    }

    /** Selects the form with the given id, if it is in the figure, and scrolls the
     *  lineage list near it. */
    public void focusForm(String race) {
        // Ids missing from the figure are ignored and leave the selection unchanged.
        Node n = nodeMap.get(race);
        if (n != null) {
            selectedNode = n;
            // Puts the form about third in the list: index 7 scrolls to 5; renderLineageSlate
            // clamps the value to the list later.
            lineageScroll = Math.max(0, nodes.indexOf(n) - 2);
        }
    }

    private void build(float shape) {
        // Remember the selection by id so it survives the rebuild, since the Node objects are
        // replaced.
        String selected = selectedNode == null ? null : selectedNode.id;
        nodes.clear(); edges.clear(); nodeMap.clear();
        figureShape = shape;
        // The layout is asked for the sky's width-to-height ratio, so the figure is shaped to fit
        // it.
        figure = ConstellationLayout.of(graph, figureShape, 1f);
        // Reset so only forms with positive EP set the extremes for the panel bar.
        leastEp = Double.MAX_VALUE;
        mostEp = 0;
        for (var cs : figure.stars) {
            Node n = new Node(cs.form.id, cs.form.name, cs.ring,
                    cs.form.info == null ? 0 : cs.form.info.baseEp());
            n.exit = cs.form.exit;
            n.self = cs.form.selfAw;
            n.unlocked = cs.form.root;
            // Provisional positions; layout replaces them with positions centred in the sky.
            n.fx = cs.x; n.fy = cs.y;
            nodes.add(n);
            nodeMap.put(n.id, n);
            // Skills, description, alignment and stats come from the store's form facts and keep
            // their defaults when the store or the form is missing.
            if (store != null) {
                FormFacts cf = store.form(n.id);
                if (cf != null) {
                    for (SkillRef sk : cf.fixedSkills()) {
                        n.skills.add(sk.plainName());
                        n.skillRefs.add(sk);
                    }
                    n.description = cf.description();
                    // An upper-case alignment name such as MORTAL becomes Mortal; a null alignment
                    // falls back to Mortal.
                    String al = cf.alignment() != null ? cf.alignment().name() : "MORTAL";
                    n.alignment = al.charAt(0) + al.substring(1).toLowerCase(Locale.ROOT);
                    n.hp = cf.hp(); n.atk = cf.atk();
                }
            }
            if (n.baseEp > 0) { leastEp = Math.min(leastEp, n.baseEp); mostEp = Math.max(mostEp, n.baseEp); }
        }
        for (var cl : figure.lines) {
            Edge e = new Edge(nodeMap.get(cl.from.form.id), nodeMap.get(cl.to.form.id), cl);
            edges.add(e);
            // Only roads build the parent and child links used for tips, road chains and light
            // times.
            if (e.road) {
                e.from.children.add(e.to);
                e.to.parents.add(e.from);
            }
        }
        // Roads first, so each form's ways list starts with its roads.
        edges.sort(java.util.Comparator.comparing(e -> !e.road));
        // Every line, road or not, is listed on its target as a way in, roads first.
        for (var e : edges) e.to.ways.add(e);
        rootNode = nodeMap.get(graph.root());
        if (rootNode == null && !nodes.isEmpty()) rootNode = nodes.get(0);
        // Falls back to the root when nothing was selected or the old form is gone.
        selectedNode = selected != null && nodeMap.containsKey(selected) ? nodeMap.get(selected) : rootNode;
    }

    // ---- the framing ----

    /** The camera shot facing the given pillar angle. */
    public static AbyssCamera.Shot shot(float pillarAngle) {
        // The shot faces 180 degrees plus the pillar angle; at angle 0 the aim offset is 0
        // sideways on x and 11 on z, at 90 it is 11 on x and 0 on z.
        double bearing = Math.toRadians(pillarAngle);
        return new AbyssCamera.Shot(180f + pillarAngle, BACK, EYE,
                (float) Math.sin(bearing) * AIM_OUT, AIM_UP,
                (float) Math.cos(bearing) * AIM_OUT);
    }

    /**
     * For a 1000 px screen the sky spans 192 to 708, so its centre is 450.
     */
    public static float centre(int w) { return (skyLeft(w) + skyRight(w)) / 2f; }

    // ---- Fixed floating-slate theatre ----

    private static int edge(int w) { return Math.max(12, w / 45); }

    /**
     * 17% of the width held between 140 and 185 px: 170 px on a 1000 px screen.
     */
    private static int lineageWidth(int w) {
        return Math.max(140, Math.min(185, Math.round(w * 0.17f)));
    }

    /**
     * 27% of the width held between 190 and 270 px: 270 px on a 1000 px screen.
     */
    private static int analysisWidth(int w) {
        return Math.max(190, Math.min(270, Math.round(w * 0.27f)));
    }

    /**
     * Both panels share this top and foot; the foot leaves 36 px for the control pill.
     */
    private static int slateTop(int h) { return Math.max(42, h / 10); }

    private static int slateFoot(int h) { return h - 36; }

    /**
     * The sky is the strip between the two panels; hover, clipping and label fitting all use these
     * bounds.
     */
    private static float skyLeft(int w) { return edge(w) + lineageWidth(w); }

    private static float skyRight(int w) { return w - edge(w) - analysisWidth(w); }

    /**
     * The sky is taller than the panels, reaching 42 px above the screen foot.
     */
    private static float skyTop(int h) { return Math.max(24f, h * 0.055f); }

    private static float skyFoot(int h) { return h - 42f; }

    /**
     * Restarts the reveal without rebuilding; render restarts the clock once alpha reaches 0.55
     * again.
     */
    public void replay() {
        drawnFrom = -1;
        heard = 0;
        chimePlayed = false;
        lineageScroll = 0;
    }

    // ---- layout: every star and every line hung in front of the camera ----

    private void layout(int w, int h) {
        // A new screen size resets zoom and pan to the fitted view; a pillar angle change alone
        // keeps them.
        if (laidWidth != w || laidHeight != h) resetViewOnNextLayout = true;
        laidWidth = w;
        laidHeight = h;
        // Recording the angle stops render from laying out again every frame.
        laidAngle = pillarAngle;
        if (graph == null) return;

        float left = skyLeft(w);
        float right = skyRight(w);
        float top = skyTop(h);
        float foot = skyFoot(h);
        // Width over height of the sky, held to 0.6 to 2.2 so a very narrow or very wide sky does
        // not distort the figure.
        float shape = Math.clamp((right - left) / Math.max(1f, foot - top), 0.6f, 2.2f);
        // Also builds the first figure after setRace, which left figure null.
        if (figure == null || Math.abs(shape - figureShape) > 0.12f) build(shape);
        if (nodes.isEmpty()) return;

        // A camera for the current pillar angle and screen, used only to hang points; render
        // projects with the camera it is given.
        AbyssCamera cam = new AbyssCamera(shot(pillarAngle), w, h, centre(w));
        midX = centre(w);
        midY = (top + foot) / 2f;
        // The figure's centre is moved onto the sky centre so it hangs centred.
        figureX = (figure.minX + figure.maxX) / 2f;
        figureY = (figure.minY + figure.maxY) / 2f;
        float spanX = figure.maxX - figure.minX;
        float spanY = figure.maxY - figure.minY;
        // Fit the figure inside the sky, leaving room for names at the edges.
        float fitX = (right - left - 116f) / Math.max(1f, spanX);
        float fitY = (foot - top - 48f) / Math.max(1f, spanY);
        // A 516 px wide sky and a 600 px wide figure give (516 - 116) / 600 = 0.67, if the height
        // fits better; one form keeps zoom 1.
        fitZoom = nodes.size() < 2 ? 1f : Math.clamp(Math.min(fitX, fitY), 0.3f, 1.45f);
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            var s = figure.stars.get(i);
            // The star at the figure's centre lands at the sky centre, others keep their offsets.
            n.fx = midX + s.x - figureX;
            n.fy = midY + s.y - figureY;
            // Sixteen bits of the id hash reduced to one byte, then scaled into [0, 1].
            n.seed = ((n.id.hashCode() >>> 16) & 0xff) / 255f;
            // Root 1.25, branch tips 1.15, inner forms 1; the multiplier scales medal, glow and
            // clearance.
            n.mag = n == rootNode ? 1.25f : n.children.isEmpty() ? 1.15f : 1f;
            // Depth ranges from 19.5 to 22.5 around SKY, giving the figure relief.
            n.far = SKY + (n.seed - 0.5f) * SKY_DEPTH;
            // Hanging at the depth its flat position projects to keeps the star where the flat
            // layout placed it when seen from this camera.
            hang(cam, n.fx, n.fy, n.far);
            n.x = point[0]; n.y = point[1]; n.z = point[2];
        }
        // Each line's path is hung point by point so render can project it with the stars.
        for (var e : edges) {
            float[] p = e.line.path;
            int n = p.length / 2;
            e.hung = new float[n * 3];
            e.shown = new float[n * 2];
            e.run = new float[n];
            // Depth is interpolated along the run: a point halfway along the path hangs halfway
            // between its end stars' depths.
            float span = Math.max(0.001f, e.line.length), run = 0;
            for (int i = 0; i < n; i++) {
                if (i > 0) run += (float) Math.hypot(p[i * 2] - p[i * 2 - 2], p[i * 2 + 1] - p[i * 2 - 1]);
                hang(cam, midX + p[i * 2] - figureX, midY + p[i * 2 + 1] - figureY,
                        e.from.far + (e.to.far - e.from.far) * run / span);
                e.hung[i * 3] = point[0]; e.hung[i * 3 + 1] = point[1]; e.hung[i * 3 + 2] = point[2];
            }
        }
        // At least 120 px each way, with extra room for names at the sides.
        treeWidth = Math.max(120f, spanX + 160f);
        treeHeight = Math.max(120f, spanY + 80f);
        // Zoom and pan jump straight to the fit, without easing, after a new race or resize.
        if (resetViewOnNextLayout) {
            zoom = targetZoom = fitZoom;
            targetPanX = panX = 0f;
            targetPanY = panY = 0f;
            resetViewOnNextLayout = false;
        }
        figuresShown = fitZoom >= 0.88f;
        // Must run after figuresShown is set, because epText reads it when labels are measured;
        // schedule then uses the new fitZoom.
        nameSides(w, h);
        schedule();
    }

    /** Screen point → the point at the given depth along its view ray, written to
     *  {@link #point}. */
    private void hang(AbyssCamera c, float sx, float sy, float depth) {
        // The screen offset from the camera's cx and cy is scaled by depth over focal, so doubling
        // the depth doubles the sideways reach; y takes cy minus sy, the opposite order to x.
        float dx = (sx - c.cx) * depth / c.focal;
        float dy = (c.cy - sy) * depth / c.focal;
        point[0] = c.px + c.fx * depth + c.rx * dx + c.ux * dy;
        point[1] = c.py + c.fy * depth + c.ry * dx + c.uy * dy;
        point[2] = c.pz + c.fz * depth + c.rz * dx + c.uz * dy;
    }

    /**
     * Empty hides the EP line; the label height then shrinks to the name alone.
     */
    private String epText(Node n) {
        if (!figuresShown) return "";
        // The root shows its own base EP, written with the default locale's grouping.
        if (n == rootNode) return n.baseEp > 0 ? String.format("%,.0f EP", n.baseEp) : "";
        double least = 0;
        // Other forms show the smallest positive EP over their road ways: ways at 5000 and 3000
        // give "3,000 EP".
        for (var e : n.ways) if (e.road && e.ep != null && (least == 0 || e.ep < least)) least = e.ep;
        return least > 0 ? String.format("%,.0f EP", least) : "";
    }

    /** Medal radius before zoom: larger for the root and branch tips, growing
     *  with hover and selection. */
    private float medal(Node n) {
        // Inner forms start at 12 and the root and tips at 15; full hover grows either to 17 and
        // full selection to 20.
        float base = n == rootNode || n.children.isEmpty() ? 15f : 12f;
        float hovered = base + (17f - base) * n.pointed;
        return hovered + (20f - hovered) * n.chosen;
    }

    /** A name's wrapped lines and measured size, cached per label size. */
    private static final class Label {
        /**
         * a and b are the two name lines (b null when unwrapped), ep the EP line; the widths, tops
         * and tall are measured at the given cap sizes.
         */
        final String a, b, ep;
        final float cap, figures, aW, bW, eW, block, tall, aTop, bTop, eTop;
        Label(String name, String ep, float cap, float figures) {
            this.cap = cap;
            this.figures = figures;
            this.ep = ep;
            String bestA = name, bestB = null;
            float bestAW = RunicSkin.displayWidth(name, cap);
            float bestBW = 0f;
            // Only names wider than WRAP_AT cap heights try to wrap.
            if (bestAW > WRAP_AT * cap) {
                for (int at = name.indexOf(' '); at > 0; at = name.indexOf(' ', at + 1)) {
                    float first = RunicSkin.displayWidth(name.substring(0, at), cap);
                    float second = RunicSkin.displayWidth(name.substring(at + 1), cap);
                    // Each space is tried as the break, keeping the split whose longer half is
                    // narrowest; "Demon Lord Seed" compares "Demon" against "Lord Seed" and "Demon
                    // Lord" against "Seed".
                    if (Math.max(first, second) < Math.max(bestAW, bestBW)) {
                        bestA = name.substring(0, at);
                        bestB = name.substring(at + 1);
                        bestAW = first;
                        bestBW = second;
                    }
                }
            }
            a = bestA; b = bestB;
            // Line widths are capped at 140, the width later passed to display, so layout boxes
            // match drawn text.
            aW = Math.min(140f, bestAW); bW = Math.min(140f, bestBW);
            eW = ep.isEmpty() ? 0f : RunicSkin.displayWidth(ep, figures);
            block = Math.max(Math.max(aW, bW), eW);
            aTop = cap * 0.5f;
            // The second line sits 1.35 caps under the first, and the EP line under the last name
            // line.
            bTop = b == null ? aTop : aTop + cap * 1.35f;
            eTop = bTop + (cap + figures) * 0.95f;
            // Tall covers the last line plus half its cap, so the box holds the full text.
            tall = ep.isEmpty() ? bTop + cap * 0.5f : eTop + figures * 0.5f;
        }

        /** A row's x: aligned toward the medal for side labels, centred otherwise. */
        float lineX(float x, float w, int side) {
            // A name on the right of its medal has each row pushed to the block's left edge, so
            // short rows stay near the medal; on the left it goes to the right edge.
            float s = sideX(side);
            return s > 0 ? x - block / 2f + w / 2f : s < 0 ? x + block / 2f - w / 2f : x;
        }
    }

    private Label label(Node n, float cap, float figures) {
        // Reuses the cached label unless a cap size changed, so zoom changes that alter the caps
        // rebuild it.
        if (n.label == null || n.label.cap != cap || n.label.figures != figures) {
            n.label = new Label(n.name, epText(n), cap, figures);
        }
        return n.label;
    }

    /** Screen direction of each label side. */
    private static float sideX(int s) { return s == 1 ? 1 : s == -1 ? -1 : s == 3 || s == 4 ? 0.71f : s == 5 || s == 6 ? -0.71f : 0; }
    /**
     * Diagonal sides use 0.71 for both axes, close to a unit diagonal; positive y points down the
     * screen.
     */
    private static float sideY(int s) { return s == 0 ? 1 : s == 2 ? -1 : s == 4 || s == 6 ? 0.71f : s == 3 || s == 5 ? -0.71f : 0; }
    /** Label sides in the order they are tried. */
    private static final int[] SIDES = {0, 2, 1, -1, 3, 4, 5, 6};

    /** {@code {cx, top}} for a name placed at {@code side} off its medal. */
    private static float[] nameAt(int side, float sx, float sy, float block, float tall, float d) {
        // Side labels are centred on the medal's height; side 1 puts the block centre at sx + d +
        // block / 2.
        if (side == 1 || side == -1) return new float[]{sx + side * (d + block / 2f), sy - tall / 2f};
        // Above: the block ends d above the medal centre; below: it starts d under it.
        if (side == 2) return new float[]{sx, sy - d - tall};
        if (side == 0) return new float[]{sx, sy + d};
        // Diagonals step out 0.71 d each way and shift by half the block so it clears the medal
        // sideways.
        return new float[]{sx + sideX(side) * d + Math.signum(sideX(side)) * block / 2f,
                sideY(side) < 0 ? sy - d * 0.71f - tall : sy + d * 0.71f};
    }

    private float clearOf(Node other, float scale) {
        // The medal radius on screen, held to 8..112, plus 8 px, plus 6 more when selected: an
        // inner star at scale 1 needs 20 px.
        return Math.clamp(medal(other) * other.mag * scale, 8f, 112f) + 8f + 6f * other.chosen;
    }

    /** Picks a side for each name at the fitted zoom, avoiding lines, medals and
     *  earlier names. Names with no clear place are shy. */
    private void nameSides(int w, int h) {
        // Sides are chosen once per layout at the fitted zoom, without pan, so the result holds
        // for the resting view.
        float left = skyLeft(w) + 6f, right = skyRight(w) - 6f;
        // These clamps match the ones render uses for label size, so measured boxes agree with
        // drawn text at the fitted zoom.
        float labelScale = Math.clamp(fitZoom, 0.65f, 1.25f);
        float clearanceZoom = Math.clamp(fitZoom, 0.42f, 2.2f);
        float aCap = RunicSkin.displayHeight(Math.clamp(8.2f * labelScale, 6.5f, 11.5f));
        float bCap = RunicSkin.displayHeight(Math.clamp(6.1f * labelScale, 5.5f, 9.0f));
        // Lines are measured on their flat layout paths scaled by fitZoom, not on the projected
        // ones.
        List<float[]> strokes = new ArrayList<>();
        for (var e : edges) {
            float[] p = e.line.path;
            float[] s = new float[p.length];
            for (int i = 0; i < p.length; i += 2) {
                s[i] = midX + (p[i] - figureX) * fitZoom;
                s[i + 1] = midY + (p[i + 1] - figureY) * fitZoom;
            }
            strokes.add(s);
        }
        // Names prefer to sit on the side facing away from the root.
        float rootX = rootNode == null ? midX : midX + (rootNode.fx - midX) * fitZoom;
        float rootY = rootNode == null ? midY : midY + (rootNode.fy - midY) * fitZoom;
        // The root, then branch tips, then inner forms, each by tier, claim their rows.
        List<Node> order = new ArrayList<>(nodes);
        // Earlier stars claim rows first, so the root and tips get their best side before inner
        // forms.
        order.sort(java.util.Comparator
                .comparingInt((Node r) -> r == rootNode ? 0 : r.children.isEmpty() ? 1 : 2)
                .thenComparingInt(r -> r.tier));
        List<float[]> reserved = new ArrayList<>();
        float[] range = new float[2];
        for (Node n : order) {
            n.label = null;   // rebuild for the current fitZoom; no stale size can survive
            Label lb = label(n, aCap, bCap);
            // Half extents of the label box, padded 7 px across and 5 px down.
            float hw = lb.block / 2f + 7f, hh = lb.tall / 2f + 5f;   // half extents with clearance
            float sx = midX + (n.fx - midX) * fitZoom, sy = midY + (n.fy - midY) * fitZoom;
            float d = clearOf(n, clearanceZoom);
            // The unit direction away from the root; a star on the root points straight down.
            float px = sx - rootX, py = sy - rootY, pl = (float) Math.hypot(px, py);
            float ux = pl < 1f ? 0 : px / pl, uy = pl < 1f ? 1 : py / pl;
            float best = Float.MAX_VALUE;
            int bside = 0; boolean bestVisible = false; float[] brow = null;
            for (int s : SIDES) {
                float[] at = nameAt(s, sx, sy, lb.block, lb.tall, d);
                float cx = at[0], ty = at[1] + lb.tall / 2f;
                // A side facing away from the root costs 0, one facing it 3.4; below adds 0, above
                // 0.3, left or right 0.6 and diagonals 1.2.
                float cost = 1.7f * (1f - (sideX(s) * ux + sideY(s) * uy))
                        + (s == 0 ? 0f : s == 2 ? 0.3f : s == 1 || s == -1 ? 0.6f : 1.2f);
                boolean visibleCandidate = true;
                // Off the sky or off the screen costs 100 and cannot be a visible choice.
                if (cx - hw < left || cx + hw > right || ty - hh < 4f || ty + hh > h - 30f) {
                    cost += 100f; visibleCandidate = false;   // visible beats elegant
                }
                for (int i = 0; i < strokes.size(); i++) {
                    float[] line = strokes.get(i);
                    float cut = 0;
                    // Each crossing segment adds the length that passes through the box, from the
                    // clipped parameter range times the segment length.
                    for (int k = 2; k < line.length; k += 2) if (inside(line[k - 2], line[k - 1], line[k], line[k + 1],
                            cx, ty, hw, hh, range)) cut += (range[1] - range[0])
                            * (float) Math.hypot(line[k] - line[k - 2], line[k + 1] - line[k - 1]);
                    if (cut > 0) {
                        boolean road = edges.get(i).road;
                        // Crossing a road costs 9 plus a quarter of the cut; any other line costs
                        // 3 plus 0.08 per pixel.
                        cost += road ? 9f + 0.25f * cut : 3f + 0.08f * cut;
                        // A road crossing rules a place out when EP figures are hidden or when the
                        // cut exceeds 45% of the road's fitted length.
                        if (road && (!figuresShown || cut > 0.45f * edges.get(i).line.length * fitZoom))
                            visibleCandidate = false;
                    }
                }
                for (Node other : nodes) {
                    float mx = midX + (other.fx - midX) * fitZoom, my = midY + (other.fy - midY) * fitZoom;
                    float md = clearOf(other, clearanceZoom);
                    // Overlapping another medal's clearance costs 20 and rules the place out.
                    if (other != n && Math.abs(mx - cx) < hw + md && Math.abs(my - ty) < hh + md) {
                        cost += 20f; visibleCandidate = false;
                    }
                }
                // Overlapping a name already placed costs 15 and rules the place out.
                for (float[] r : reserved) if (Math.abs(r[0] - cx) < r[2] + hw &&
                        Math.abs(r[1] - ty) < r[3] + hh) { cost += 15f; visibleCandidate = false; }
                // Once a clear place is found, only a cheaper clear place replaces it; before
                // that, any clear place or any cheaper place wins.
                if (bestVisible ? visibleCandidate && cost < best
                                : visibleCandidate || cost < best) {
                    best = cost; bside = s; bestVisible = visibleCandidate;
                    brow = new float[]{cx, ty, hw, hh};
                }
            }
            // Only names that found a clear place reserve their row.
            if (bestVisible) {
                // Shy names keep their cheapest side and show only when zoomed in past the fit.
                n.side = bside; n.shy = false; reserved.add(brow);
            } else {
                n.side = bside; n.shy = true;
            }
        }
    }

    /** Clips a segment to a box; {@code r} receives the parameter range inside it. */
    private static boolean inside(float x0, float y0, float x1, float y1,
                                   float cx, float cy, float hw, float hh, float[] r) {
        // Clips the segment parametrically against the four box sides; t0 and t1 narrow to the
        // part inside.
        float t0 = 0, t1 = 1, dx = x1 - x0, dy = y1 - y0;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {x0 - (cx - hw), cx + hw - x0, y0 - (cy - hh), cy + hh - y0};
        for (int i = 0; i < 4; i++) {
            // A segment parallel to a side lies wholly outside when its start is outside that
            // side.
            if (p[i] == 0) { if (q[i] < 0) return false; }
            else if (p[i] < 0) t0 = Math.max(t0, q[i] / p[i]);
            else t1 = Math.min(t1, q[i] / p[i]);
        }
        // A segment meeting the box at a single point returns false.
        r[0] = t0; r[1] = t1; return t0 < t1;
    }

    /** How strongly a star's name shows: inner forms need zoom, shy names need
     *  extra zoom, and focus always shows it. */
    private float named(Node n, float now, boolean still) {
        // Names fade in from 0.2 to 0.6 seconds after the star lights; before that they are
        // hidden.
        float unfold = now - n.lit;
        if (!n.visible || unfold <= 0.2f) return 0;
        // The root and tips always qualify; inner forms ramp in between zoom 0.52 and 0.58.
        float fold = n == rootNode || n.children.isEmpty() ? 1f
                : Motion.clamp01((zoom - 0.52f) / 0.06f);
        // Shy names also need zoom over fitZoom to pass 1.25, fully shown at 1.37.
        if (n.shy) fold *= Motion.clamp01((zoom / fitZoom - SHY_FROM) / 0.12f);
        // Selection or hover shows a name whatever the zoom; reduced motion skips the fade.
        return Math.max(fold, Math.max(n.chosen, n.pointed)) * (still ? 1f : Motion.clamp01((unfold - 0.2f) / 0.4f));
    }

    // ---- the survey: the figure draws itself ----

    /** When each star lights and each line is drawn, in seconds from the start. */
    private void schedule() {
        // Stars start unlit so relaxation can lower them; the root lights at 0.8 seconds.
        for (var n : nodes) n.lit = Float.MAX_VALUE;
        if (rootNode != null) rootNode.lit = 0.8f;
        // A line's drawing time follows its fitted length: 100 px at fit zoom 1 takes 0.47 s, held
        // to 0.3..0.8 s.
        for (var e : edges) e.span = Math.clamp(e.line.length * fitZoom / 215f, 0.3f, 0.8f);
        // Each star lights once the road into it has been drawn.
        for (int relaxed = 0; relaxed <= nodes.size(); relaxed++) {
            boolean moved = false;
            for (var e : edges) {
                float needs = e.from.lit + e.span;
                if (e.road && e.from.lit < Float.MAX_VALUE && needs < e.to.lit) {
                    e.to.lit = needs;
                    moved = true;
                }
            }
            if (!moved) break;
        }
        // Stars no road reaches light by tier.
        float far = 0.8f;
        for (var n : nodes) {
            // A star at tier 3 that no road reaches lights at 2.0 seconds.
            if (n.lit == Float.MAX_VALUE) n.lit = 0.8f + 0.4f * n.tier;
            far = Math.max(far, n.lit);
        }
        // Compress the schedule so the figure is drawn within LONGEST seconds.
        float compress = far > LONGEST ? (LONGEST - 0.8f) / (far - 0.8f) : 1f;
        drawnBy = 0.8f;
        for (var n : nodes) {
            n.lit = 0.8f + (n.lit - 0.8f) * compress;
            drawnBy = Math.max(drawnBy, n.lit);
        }
        for (var e : edges) {
            e.span *= compress;
            // Non-road lines start only once both ends are lit.
            e.start = e.road ? e.from.lit : Math.max(e.from.lit, e.to.lit) + 0.12f;
            // Non-road lines are shortened to 0.25..0.6 s after scaling.
            if (!e.road) e.span = Math.clamp(e.span * 0.8f, 0.25f, 0.6f);
            drawnBy = Math.max(drawnBy, e.start + e.span);
        }
    }

    /** The road chain leading into a form, following the highest-tier road
     *  parent at each step. */
    private Set<Edge> road(Node n) {
        // Used to lead the focus along the root's own road chain when the root is selected.
        var set = new HashSet<Edge>();
        int steps = 0;
        // The walk stops after as many steps as there are stars, so a loop of roads cannot run
        // forever; a null start returns an empty set.
        for (Node cur = n; cur != null && steps < nodes.size(); steps++) {
            Edge best = null;
            // Among road ways in, the parent with the highest tier wins; ways is ordered roads
            // first, so ties keep the first road.
            for (var e : cur.ways) if (e.road && (best == null || e.from.tier > best.from.tier)) best = e;
            if (best == null) break;
            set.add(best); cur = best.from;
        }
        return set;
    }

    /** The form and every form upstream of it, by any way in. */
    private Set<Node> ancestryNodes(Node n) {
        // Breadth-first over every way in, road or not; the set stops forms being queued twice.
        var seen = new HashSet<Node>();
        if (n == null) return seen;
        seen.add(n);
        java.util.ArrayDeque<Node> queue = new java.util.ArrayDeque<>(List.of(n));
        while (!queue.isEmpty()) for (Edge e : queue.poll().ways)
            if (e.from != null && seen.add(e.from)) queue.add(e.from);
        return seen;
    }

    /** The edges with both ends inside the given ancestry. */
    private Set<Edge> ancestryEdges(Node n, Set<Node> nodes) {
        // Lines are included only when both ends lie in the ancestry, so side branches stay out.
        var out = new HashSet<Edge>();
        if (n == null || nodes.isEmpty()) return out;
        for (var e : edges) if (nodes.contains(e.from) && nodes.contains(e.to)) out.add(e);
        return out;
    }

    // ---- render ----

    public void render(GuiGraphics g, AbyssCamera cam, int mouseX, int mouseY, float a) {
        // Without a pick point no spark is drawn.
        render(g, cam, mouseX, mouseY, a, Float.NaN, Float.NaN);
    }

    /** Draws the figure and its panels; {@code pickX, pickY}, when given, are where
     *  the spark flies from toward the root. */
    public void render(GuiGraphics g, AbyssCamera cam, int mouseX, int mouseY, float a,
                       float pickX, float pickY) {
        // Nearly transparent or empty figures draw nothing, not even the panels.
        if (a <= 0.005f || nodes.isEmpty()) return;
        // A new size or pillar angle lays out again before anything is projected.
        if (laidWidth != cam.width || laidHeight != cam.height || laidAngle != pillarAngle) layout(cam.width, cam.height);
        long nowMs = Motion.now();
        if (lastFrameTime < 0) lastFrameTime = nowMs;
        // The frame delta is held between 1 ms and 100 ms, so a stall does not make the easing
        // jump.
        float dt = Math.min(0.1f, Math.max(0.001f, (nowMs - lastFrameTime) / 1000.0f));
        lastFrameTime = nowMs;
        // Reduced motion snaps easing and shows the finished figure.
        boolean still = Motion.reduced();

        // Frame-rate independent smoothing of zoom and pan.
        float lerpK = isDragging ? 26f : 14f;
        // At 60 fps, dt 0.0167 gives 1 - exp(-0.23), about 0.21 of the gap closed per frame;
        // dragging uses 26 so the view follows the cursor closer.
        float stepLerp = still ? 1.0f : 1.0f - (float) Math.exp(-lerpK * dt);
        zoom += (targetZoom - zoom) * stepLerp;
        panX += (targetPanX - panX) * stepLerp;
        panY += (targetPanY - panY) * stepLerp;

        float skyLeft = skyLeft(cam.width);
        float skyRight = skyRight(cam.width);

        // Project stars and lines, then zoom about the sky centre and pan.
        for (Node n : nodes) {
            // Zoom scales about the sky centre and pan is added after, matching the mapping used
            // by bringIntoView, centerOn and zoom input.
            n.visible = cam.project(n.x, n.y, n.z, point);
            n.sx = midX + (point[0] - midX) * zoom + panX;
            n.sy = midY + (point[1] - midY) * zoom + panY;
            n.depth = point[2];
        }
        for (Edge e : edges) {
            // Run lengths are remeasured on screen each frame so dashes and pulses keep even
            // spacing at any zoom.
            for (int i = 0; i < e.run.length; i++) {
                cam.project(e.hung[i * 3], e.hung[i * 3 + 1], e.hung[i * 3 + 2], point);
                e.shown[i * 2] = midX + (point[0] - midX) * zoom + panX;
                e.shown[i * 2 + 1] = midY + (point[1] - midY) * zoom + panY;
                e.run[i] = i == 0 ? 0 : e.run[i - 1] + (float) Math.hypot(
                        e.shown[i * 2] - e.shown[i * 2 - 2], e.shown[i * 2 + 1] - e.shown[i * 2 - 1]);
            }
        }

        // The reveal clock starts only once the screen is mostly faded in.
        if (drawnFrom < 0 && a >= 0.55f) drawnFrom = nowMs;
        // Seconds since the figure started drawing; negative before it starts.
        float now = still ? 1e6f : drawnFrom < 0 ? -1f : (nowMs - drawnFrom) / 1000f;
        float time = Motion.seconds();   // continuous clock for idle motion
        // The spark flies to the root.
        Node depth = rootNode;     // where the spark lands
        // Chimes for stars lit since the last frame.
        listen(now);

        // Hover picks stars only while the cursor is over the sky.
        hoveredNode = -1;
        // Hit radii and medal sizes use zoom held to 0.42..6.
        float pickZoom = Math.clamp(zoom, 0.42f, 6.0f);
        if (mouseX <= skyLeft || mouseX >= skyRight) {
            hoveredNode = -1;
        } else {
            float bestDistance = Float.MAX_VALUE;
            // Hover is not picked while dragging; among stars in reach, the nearest lit visible
            // one wins.
            if (!isDragging) for (int i = 0; i < nodes.size(); i++) {
                var n = nodes.get(i);
                // At least 16 px, so small medals stay easy to hit.
                float r = Math.max(16f, medal(n) * pickZoom + 6.0f);
                float d = (float) Math.hypot(mouseX - n.sx, mouseY - n.sy);
                if (n.visible && now > n.lit && d <= r && d < bestDistance) {
                    bestDistance = d;
                    hoveredNode = i;
                }
            }
        }
        // A lineage row hover counts as a chart hover when no star is under the cursor.
        Node displayHovered = hoveredNode >= 0 ? nodes.get(hoveredNode)
                : hoveredLineage >= 0 && hoveredLineage < nodes.size() ? nodes.get(hoveredLineage) : null;
        // Focus levels ease toward their targets.
        float state = still ? 1f : 1f - (float) Math.exp(-11f * dt);
        // Tracing dims everything outside the selected form's ancestry; selecting the root traces
        // nothing.
        boolean trace = selectedNode != null && selectedNode != rootNode;
        Set<Node> traceNodes = trace ? ancestryNodes(selectedNode) : java.util.Collections.emptySet();
        Set<Edge> traceEdges = trace ? ancestryEdges(selectedNode, traceNodes) : java.util.Collections.emptySet();
        for (Node n : nodes) {
            n.chosen += ((n == selectedNode ? 1f : 0f) - n.chosen) * state;
            n.pointed += ((n == displayHovered ? 1f : 0f) - n.pointed) * state;
            n.pathLit += ((!trace || traceNodes.contains(n) || n == displayHovered
                    ? 1f : 0f) - n.pathLit) * state;
        }
        Set<Edge> roadEdges = road(selectedNode);
        for (Edge e : edges) {
            boolean lit = !trace || traceEdges.contains(e) || e.from == displayHovered || e.to == displayHovered;
            e.pathLit += ((lit ? 1f : 0f) - e.pathLit) * state;
            // With the root selected the lead follows its road chain, otherwise the traced
            // ancestry lines.
            e.lead += (((selectedNode == rootNode ? roadEdges.contains(e)
                    : traceEdges.contains(e)) ? 1f : 0f) - e.lead) * state;
            e.near += ((e.from == selectedNode || e.to == selectedNode
                    || e.from == displayHovered || e.to == displayHovered ? 1f : 0f) - e.near) * state;
        }

        // The root's glow follows the root on screen, or sits at the sky centre when the root is
        // off view.
        float rx = rootNode != null && rootNode.visible ? rootNode.sx : midX;
        float ry = rootNode != null && rootNode.visible ? rootNode.sy : midY;
        SceneFx.light(g, midX, midY, cam.width * 0.26f, cam.height * 0.36f, 0x0A2E66, 0.30f * a);
        SceneFx.light(g, rx, ry, cam.width * 0.13f, cam.height * 0.20f, 0x0E4C9C, 0.16f * a);

        // Clip drawing to the sky between the slates.
        Draw.clip(g, skyLeft + 1f, 0, skyRight - 1f, cam.height);
        // finally restores the clip even if drawing throws.
        try {
        orbits(g, rx, ry, now, time, a, still);
        if (!Float.isNaN(pickX)) spark(g, depth, pickX, pickY, now, time, a, still);

        // 1. Reserve where names will sit, so lines pass beneath them.
        ArrayList<float[]> planned = new ArrayList<>();
        float labelSize = Math.clamp(zoom, 0.65f, 1.25f);
        float anameCap = RunicSkin.displayHeight(Math.clamp(8.2f * labelSize, 6.5f, 11.5f));
        float bnameCap = RunicSkin.displayHeight(Math.clamp(6.1f * labelSize, 5.5f, 9.0f));
        for (Node n : nodes) {
            float nm = named(n, now, still);
            if (nm <= 0) continue;
            Label lb = label(n, anameCap, bnameCap);
            float d = clearOf(n, pickZoom);
            float[] cand = nameAt(n.side, n.sx, n.sy, lb.block, lb.tall, d);
            planned.add(new float[]{cand[0], cand[1] + lb.tall / 2f,
                    (lb.block / 2f + 5f) * nm, (lb.tall / 2f + 3.5f) * nm});
        }

        // 2. Lines: non-road lines first, roads on top.
        float pathZoom = Math.clamp(zoom, 0.75f, 1.35f);
        // Pass 0 draws non-road lines and pass 1 roads, so roads sit on top.
        for (int pass = 0; pass < 2; pass++) for (Edge e : edges) {
            if (e.road != (pass == 1) || !e.from.visible || !e.to.visible || e.run.length < 2) continue;
            // Progress from 0 to 1 over the line's scheduled span.
            float live = Motion.clamp01((now - e.start) / Math.max(0.01f, e.span));
            if (live <= 0) continue;

            // Each line draws in from its source medal, then a pulse runs along
            // the lines in focus.
            float shown = live * live * (3f - 2f * live);
            float total = e.run[e.run.length - 1];
            float fromR = Math.clamp(medal(e.from) * e.from.mag * pickZoom, 8f, 112f) + 2;
            float toR = Math.clamp(medal(e.to) * e.to.mag * pickZoom, 8f, 112f) + 2;
            // Lines shorter than their two medal gaps have no visible part.
            if (total <= fromR + toR + 2f) continue;
            // The line grows from the source medal's edge to the target's edge.
            float endR = fromR + (total - fromR - toR) * shown;
            // Lines off the traced path fall to 16% strength.
            float relevance = 0.16f + 0.84f * e.pathLit;
            if (e.road) {
                // Roads brighten along the traced path; evolutions and other
                // kinds keep their own tint.
                float strength = a * (0.55f + 0.45f * e.lead) * relevance;
                int glow = Palette.alpha(blend(e.line.kind() == EdgeKind.EVOLVE ? 0xFF8CD2FF : 0xFFB9C4FF,
                        0xFFF0FAFF, e.lead), strength * 0.95f);
                stroke(g, e, fromR, endR, 0, 0, planned, 5.5f * pathZoom * relevance, Palette.alpha(0xFF1E6FE0, strength * 0.10f),
                        2.6f * pathZoom * relevance, Palette.alpha(0xFF3AA4FF, strength * 0.26f), Math.max(Ui.px(), 0.9f * pathZoom), glow);
            } else {
                // Non-road lines are dashed and brighten near the focus.
                float strength = a * (0.30f + 0.48f * e.near) * relevance;
                stroke(g, e, fromR, endR, 3.4f, 6.2f, planned, 0, 0, 2.2f * pathZoom * relevance,
                        Palette.alpha(0xFF3AA4FF, strength * 0.20f * e.near), Math.max(Ui.px(), 0.8f * pathZoom),
                        Palette.alpha(blend(0xFF6FB4F0, 0xFFBFE6FF, e.near), strength));
            }
            Draw.endGeom(g);

            // While growing, a spark of light marks the line's head.
            if (shown < 1f) {
                along(e, endR);
                SceneFx.light(g, point[0], point[1], e.road ? 10 : 6, e.road ? 10 : 6, 0x8FDFFF,
                        (e.road ? 0.9f : 0.6f) * a);
                SceneFx.light(g, point[0], point[1], 3.6f, 3.6f, 0xFFFFFF, (e.road ? 1f : 0.7f) * a);
            } else if (!still && (e.lead > 0.5f || !e.road && e.near > 0.5f)) {
                // A travelling pulse along focused lines.
                float t = e.road ? (time * 0.42f - e.from.tier * 0.24f) % 2.2f
                        : (time * 0.6f + e.to.seed) % 1.6f;
                if (t >= 0 && t <= 1) {
                    // Brightness rises and falls with sin, scaled by focus.
                    float w = (float) Math.sin(Math.PI * t) * (e.road ? e.lead : e.near);
                    along(e, fromR + (total - fromR - toR) * t);
                    SceneFx.light(g, point[0], point[1], 6f, 6f, 0xD6F5FF, 0.75f * a * w);
                }
            }
        }

        // 3. Stars: glow, sparkle, dark seal, icon, then rings.
        for (Node n : nodes) {
            float age = now - n.lit;
            if (!n.visible || age <= 0) continue;
            // Each star pops in with a slight overshoot.
            float pop = Motion.clamp01(age / 0.5f) - 1f;
            // Ease-out-back with the standard constant 1.70158: bloom is 0 at lighting, overshoots
            // past 1, then settles at 1.
            float bloom = still ? 1f : 1f + 2.70158f * pop * pop * pop + 1.70158f * pop * pop;
            // A flash fades over the first 0.7 s.
            float flash = still ? 0f : Math.max(0, 1f - age / 0.7f);
            // Each star breathes at its own rate between 86% and 100% brightness.
            float breathe = still ? 1f : 0.86f + 0.14f * (float) Math.sin(time * (1.2f + n.seed * 1.3f) + n.seed * 6.283f);
            // Stars off the traced path step back.
            float emphasis = 0.2f + 0.8f * n.pathLit;
            float scale = n.mag * (1f + 0.08f * n.pointed + 0.18f * n.chosen) * bloom
                    * (0.85f + 0.15f * emphasis);
            float lit = a * breathe * emphasis;

            if (n.pathLit > 0.15f) {
                SceneFx.light(g, n.sx, n.sy, 26f * scale * pickZoom, 26f * scale * pickZoom,
                        0x1C74EE, 0.45f * lit * n.pathLit);
                SceneFx.light(g, n.sx, n.sy, 13f * scale * pickZoom, 13f * scale * pickZoom,
                        0x8ADFFF, 0.8f * lit * n.pathLit);
            }
            // Radius is held to 8..112 px; the overshoot may grow it by at most 20%.
            float radius = Math.clamp(medal(n) * n.mag * pickZoom * (still ? 1f : Math.min(1.2f, bloom)), 8f, 112f);
            int px = Math.max(10, Math.round(radius * 2f));

            // Cross rays are only drawn for stars near the traced path.
            if (n.pathLit > 0.25f) {
                float len = (9f + 7f * flash) * scale * breathe * Math.min(1.3f, Math.max(0.6f, zoom));
                float half = Math.max(Ui.px(), 0.8f) / 2f;
                int core = Palette.alpha(0xFFFFFFFF, lit * 0.9f * n.pathLit);
                Draw.hGradient(g, n.sx - radius - len, n.sy - half, n.sx - radius, n.sy + half, 0xBFEFFF, core);
                Draw.hGradient(g, n.sx + radius, n.sy - half, n.sx + radius + len, n.sy + half, core, 0xBFEFFF);
                Draw.vGradient(g, n.sx - half, n.sy - radius - len, n.sx + half, n.sy - radius, 0xBFEFFF, core);
                Draw.vGradient(g, n.sx - half, n.sy + radius, n.sx + half, n.sy + radius + len, core, 0xBFEFFF);
            }
            // A dark disc behind the icon keeps it readable over lines and glow.
            Draw.disc(g, n.sx, n.sy, radius + 1.2f, Palette.alpha(0xFF030D1E, a * (0.45f + 0.5f * emphasis)));
            RaceIcons.draw(g, n.id, n.sx - radius, n.sy - radius, px,
                    a * emphasis * (0.85f + 0.10f * n.pointed + 0.15f * n.chosen) * Motion.clamp01(age / 0.35f));

            // Ring colour moves toward the hover tint, then toward white as selection rises.
            int ring = blend(blend(n == rootNode ? 0xFF7DD3FC : 0xFF38BDF8, 0xFF63D8FF, n.pointed), 0xFFFFFFFF, n.chosen);
            RunicSkin.halo(g, n.sx, n.sy, radius - 0.4f, radius + 0.8f, Palette.alpha(ring, a * emphasis * (0.75f + 0.2f * n.chosen)));
            if (n == rootNode) RunicSkin.halo(g, n.sx, n.sy, radius + 2.6f, radius + 3.2f, Palette.alpha(0xFF7DD3FC, a * emphasis * 0.55f * (1f - n.chosen)));
            // Hover alone gives at most 0.65 of the selection ring.
            float select = Math.max(n.chosen, n.pointed * 0.65f);
            if (select > 0.02f) {
                float r = radius + (2.5f + 3.0f * (1f - select)) * Math.min(1.3f, Math.max(0.7f, zoom));
                RunicSkin.halo(g, n.sx, n.sy, r - Math.max(Ui.px(), 0.8f), r, Palette.alpha(0xFF7DD3FC, a * 0.85f * select));
                if (n.chosen > 0.02f) {
                    // The four ticks turn slowly around a selected star.
                    double angle = still ? 0 : Math.toRadians(time * 16f);
                    float tick = Math.clamp(4.0f * pickZoom, 2.5f, 7.0f);
                    for (int i = 0; i < 4; i++) {
                        double qa = angle + i * Math.PI / 2.0;
                        float qx = (float) Math.cos(qa), qy = (float) Math.sin(qa);
                        Draw.line(g, n.sx + qx * (r + 1.5f), n.sy + qy * (r + 1.5f),
                                n.sx + qx * (r + 1.5f + tick), n.sy + qy * (r + 1.5f + tick),
                                1.2f, Palette.alpha(0xFFE6F8FF, a * 0.92f * n.chosen));
                    }
                }
            }

            // The ring expands 26 px outward as the flash fades.
            if (flash > 0.01f) {
                float r = radius + 26f * Math.min(1f, pickZoom) * (1f - flash * flash);
                RunicSkin.halo(g, n.sx, n.sy, r - 1.2f, r, Palette.alpha(0xFFDDF6FF, a * flash * 0.8f));
                SceneFx.light(g, n.sx, n.sy, 30f * n.mag * Math.min(1f, pickZoom), 30f * n.mag * Math.min(1f, pickZoom),
                        0xFFFFFF, 0.65f * a * flash);
            }
        }

        // 4. Names last.
        for (Node n : nodes) {
            float nm = named(n, now, still);
            if (nm <= 0) continue;
            // Names off the traced path keep a quarter of their strength.
            float aa = a * nm * (0.25f + 0.75f * n.pathLit);
            Label lb = label(n, anameCap, bnameCap);
            float d = clearOf(n, pickZoom);
            float[] at = nameAt(n.side, n.sx, n.sy, lb.block, lb.tall, d);
            // Names slide out from their medal as they appear.
            float slide = (1f - nm) * 4f;
            // A name at half strength sits 2 px closer to its medal.
            float cx = at[0] - sideX(n.side) * slide, ty = at[1] - sideY(n.side) * slide;
            // A soft shade behind the name keeps it readable over the lines.
            SceneFx.shade(g, cx, ty + lb.tall / 2f, lb.block / 2f + 12f * labelSize,
                    lb.tall / 2f + 8f * labelSize, 0x010816, 0.5f * aa);
            int name = Palette.alpha(blend(blend(0xFFE9F6FF, 0xFF63D8FF, n.pointed), 0xFFFFFFFF, n.chosen), aa);
            RunicSkin.display(g, lb.a, lb.lineX(cx, lb.aW, n.side), ty + lb.aTop, 140f, anameCap, name);
            if (lb.b != null) RunicSkin.display(g, lb.b, lb.lineX(cx, lb.bW, n.side), ty + lb.bTop, 140f, anameCap, name);
            if (!lb.ep.isEmpty()) RunicSkin.display(g, lb.ep, lb.lineX(cx, lb.eW, n.side), ty + lb.eTop, 140f, bnameCap,
                    Palette.alpha(0xFF63D8FF, aa * (0.72f + 0.23f * n.chosen)));
        }
        } finally { Draw.unclip(g); }

        // Controls and slates draw outside the clip.
        renderNavControls(g, cam, mouseX, mouseY, a);

        // Sets hoveredLineage for the next frame and for the click handler.
        renderLineageSlate(g, cam, mouseX, mouseY, a);
        renderTelemetrySlate(g, cam, mouseX, mouseY, a);
    }

    /**
     * Interpolates each byte, alpha included: halfway from 0x00 to 0xFF gives round(127.5), 128.
     */
    private static int blend(int a, int b, float t) {
        float k = Motion.clamp01(t);
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int av = (a >>> shift) & 0xff;
            out |= Math.round(av + (((b >>> shift) & 0xff) - av) * k) << shift;
        }
        return out;
    }

    /** Position along a line at {@code walk} px of its run — {@link #point}. */
    private void along(Edge e, float walk) {
        // Finds the first segment ending at or past walk and interpolates within it; walks beyond
        // the end extend along the last segment, clamped to its end.
        float[] sx = e.shown, run = e.run;
        int i = 1;
        while (i < run.length - 1 && run[i] < walk) i++;
        float seg = Math.max(1e-4f, run[i] - run[i - 1]);
        float k = Math.clamp((walk - run[i - 1]) / seg, 0, 1);
        point[0] = sx[i * 2 - 2] + (sx[i * 2] - sx[i * 2 - 2]) * k;
        point[1] = sx[i * 2 - 1] + (sx[i * 2 + 1] - sx[i * 2 - 1]) * k;
    }

    /**
     * Strokes a line between two px run offsets, optionally dashed, in up to three
     * layered widths, and skips every piece whose midpoint falls in a planned
     * name box.
     */
    private void stroke(GuiGraphics g, Edge e, float from, float until, float dash, float gap,
                        List<float[]> planned, float w0, int c0, float w1, int c1, float w2, int c2) {
        // Walks screen segments from from to until, emitting pieces of at most 5 px so each piece
        // can be hidden on its own.
        float[] sx = e.shown, run = e.run;
        for (int i = 1; i < run.length; i++) {
            float t0 = run[i - 1], t1 = run[i], seg = t1 - t0;
            // Segments before from are skipped; those after until end the loop.
            if (t1 <= from || seg < 1e-3f) continue;
            if (t0 >= until) break;
            float ux = (sx[i * 2] - sx[i * 2 - 2]) / seg;
            float uy = (sx[i * 2 + 1] - sx[i * 2 - 1]) / seg;
            float stop = Math.min(t1, until);
            float t = Math.max(t0, from);
            while (t < stop - 1e-3f) {
                float wv = Math.min(stop, t + 5f);
                if (gap > 0) {
                    // Dashes follow the run length: with dash 3.4 and gap 6.2, a piece at 4 px
                    // lies in a gap and jumps to 6.2 px.
                    float pa = t % gap;
                    if (pa >= dash) { t += Math.max(0.05f, gap - pa); continue; }
                    wv = Math.min(wv, t + dash - pa);
                }
                // Every piece advances at least 0.05 px, so the loop always ends.
                wv = Math.max(wv, t + 0.05f);
                float ax = sx[i * 2 - 2] + ux * (t - t0), ay = sx[i * 2 - 1] + uy * (t - t0);
                float bx = sx[i * 2 - 2] + ux * (wv - t0), by = sx[i * 2 - 1] + uy * (wv - t0);
                // Only the piece's midpoint is tested, so pieces half inside a name box may still
                // draw.
                float mx = (ax + bx) / 2, my = (ay + by) / 2;
                boolean occluded = false;
                for (float[] m : planned)
                    if (Math.abs(mx - m[0]) < m[2] && Math.abs(my - m[1]) < m[3]) { occluded = true; break; }
                if (!occluded) {
                    if (w0 > 0) Draw.smoothLineGeom(g, ax, ay, bx, by, w0, c0);
                    if (w1 > 0) Draw.smoothLineGeom(g, ax, ay, bx, by, w1, c1);
                    if (w2 > 0) Draw.smoothLineGeom(g, ax, ay, bx, by, w2, c2);
                }
                t = wv;
            }
        }
    }

    /** Tier rings around the root that fade in as their tier lights, and an outer
     *  ticked dial that sweeps round while the figure draws. */
    private void orbits(GuiGraphics g, float cx, float cy, float now, float time, float a, boolean still) {
        // Rings need at least two radii and a started reveal.
        if (figure == null || figure.radius.length < 2 || now < 0) return;
        float[] ringLit = new float[figure.radius.length];
        Arrays.fill(ringLit, Float.MAX_VALUE);
        // Each ring lights with the earliest star of its tier.
        for (Node n : nodes) if (n.tier < ringLit.length) ringLit[n.tier] = Math.min(ringLit[n.tier], n.lit);
        float thin = Math.max(Ui.px(), 0.6f);
        float last = -100f;
        float widest = 0f;
        int outer = figure.radius.length - 1;
        for (int i = 1; i <= outer; i++) {
            float r = (float) figure.radius[i];
            widest = Math.max(widest, r);
            // Rings too close to the previous one are skipped.
            if (r - last < (i == outer ? 14f : 38f)) continue;
            last = r;
            // A ring fades in from 0.25 s before its tier lights, over 0.7 s.
            float k = still ? 1f : Motion.out(Motion.clamp01((now - ringLit[i] + 0.25f) / 0.7f));
            if (k <= 0) continue;
            // Rings also grow slightly, from 94% to full, as they fade in.
            float rr = r * zoom * (0.94f + 0.06f * k);
            RunicSkin.halo(g, cx, cy, rr - thin, rr, Palette.alpha(0xFF2E7FC8, a * 0.2f * k));
        }
        // The dial sits 30 px beyond the widest ring, scaled by zoom.
        float rim = (widest + 30f) * zoom;
        // The sweep runs from 0.8 s to drawnBy, taking at least 0.8 s.
        float sweep = still ? 1f : Motion.io(Motion.clamp01((now - 0.8f) / Math.max(0.8f, drawnBy - 0.8f)));
        if (sweep <= 0) return;
        Draw.arc(g, cx, cy, rim - thin, rim, 0.0, Math.PI * 2.0 * sweep, Palette.alpha(0xFF3FA2E6, a * 0.3f));
        Draw.arc(g, cx, cy, rim + 4f - thin, rim + 4f, 0.0, Math.PI * 2.0 * sweep, Palette.alpha(0xFF2E7FC8, a * 0.14f));
        double spin = still ? 0 : Math.toRadians(time * 1.6f);
        // 72 ticks, every sixth longer, giving twelve major ticks.
        int ticks = 72;
        for (int i = 0; i < ticks; i++) {
            double at = Math.PI * 2.0 * i / ticks;
            // Ticks appear only within the swept part of the dial.
            if (at > Math.PI * 2.0 * sweep) break;
            boolean major = i % 6 == 0;
            float dx = (float) Math.sin(at + spin);
            float dy = (float) -Math.cos(at + spin);
            float inner = rim - (major ? 5f : 2.5f);
            float tip = rim - 0.5f;
            Draw.smoothLineGeom(g, cx + dx * inner, cy + dy * inner, cx + dx * tip, cy + dy * tip, thin,
                    Palette.alpha(0xFF7DD3FC, a * (major ? 0.42f : 0.2f)));
        }
        Draw.endGeom(g);
    }

    /** A dashed trail from the pick point to the root star during the first two
     *  seconds of drawing. */
    private void spark(GuiGraphics g, Node target, float fromX, float fromY, float now, float time, float a,
                       boolean still) {
        // The spark shows only in the first two seconds of a started reveal, without reduced
        // motion.
        if (still || Float.isNaN(fromX) || target == null || !target.visible || now < 0 || now > 2f) return;
        // Starts 5 px above the pick point.
        float ox = fromX, oy = fromY - 5f;
        float tx = target.sx, ty = target.sy;
        float dist = (float) Math.hypot(tx - ox, ty - oy);
        if (dist < 12f) return;
        float ux = (tx - ox) / dist, uy = (ty - oy) / dist;
        // The head reaches the root after 0.8 s.
        float travel = Motion.io(Motion.clamp01(now / 0.8f));
        float reach = dist * travel;
        // The trail fades out between 0.8 s and 2 s.
        float fade = now <= 0.8f ? 1f : Math.max(0f, 1f - (now - 0.8f) / 1.2f);
        // Dashes 3.6 px long, every 9 px, scroll along at 16 px per second.
        for (float t = time * 16f % 9f - 9f; t < reach; t += 9f) {
            float s0 = Math.max(t, 0f);
            float s1 = Math.min(t + 3.6f, reach);
            if (s1 > s0) {
                Draw.smoothLineGeom(g, ox + ux * s0, oy + uy * s0, ox + ux * s1, oy + uy * s1, 1f,
                        Palette.alpha(0xFF9ADFFF,
                                a * fade * (0.14f + 0.4f * Motion.clamp01(1f - (reach - s0) / 140f))));
            }
        }
        Draw.endGeom(g);
        // A glowing head is drawn while it travels.
        if (travel < 1f) {
            float hx = ox + ux * reach, hy = oy + uy * reach;
            SceneFx.light(g, hx, hy, 14f, 14f, 0x4FB4FF, 0.55f * a);
            SceneFx.light(g, hx, hy, 7f, 7f, 0x9FE6FF, 0.9f * a);
            SceneFx.light(g, hx, hy, 3f, 3f, 0xFFFFFF, a);
        }
    }

    /** Chimes whenever more stars have lit; the pitch rises with the count. */
    private void listen(float now) {
        if (now < 0 || now > 100_000) return;   // not started yet, or reduced motion
        int lit = 0;
        // Counts every lit star, so several stars lighting in the same frame give one chime.
        for (Node n : nodes) if (now >= n.lit) lit++;
        if (lit <= heard) return;
        // Any failure of the sound system is ignored so drawing continues.
        try {
            var sm = Minecraft.getInstance().getSoundManager();
            // Pitch climbs 0.11 per lit star from 0.75, capped at 1.9: five stars give 1.3.
            float pitch = Math.min(1.9f, 0.75f + 0.11f * lit);
            sm.play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, pitch,
                    heard == 0 ? 0.5f : 0.22f));
        } catch (Throwable ignored) {}
        // Remembered even if the sound failed, so it is not retried.
        heard = lit;
        chimePlayed = true;
    }

    /** The lineage panel on the left. */
    private static Rect lineageSlate(int w, int h) {
        // Both panels span the same top and foot; the sky lies between them.
        return new Rect(edge(w), slateTop(h), lineageWidth(w), slateFoot(h) - slateTop(h));
    }

    /** The analysis panel on the right. */
    private static Rect analysisSlate(int w, int h) {
        return new Rect(w - edge(w) - analysisWidth(w), slateTop(h), analysisWidth(w), slateFoot(h) - slateTop(h));
    }

    /**
     * Rows are 28 px tall at a 30 px pitch, starting 30 px below the panel top.
     */
    private void renderLineageSlate(GuiGraphics g, AbyssCamera cam, int mx, int my, float a) {
        Rect r = lineageSlate(cam.width, cam.height);
        int panelW = r.w(), px = r.x(), py = r.y();
        int ph = r.bottom();

        // 1. Panel Background
        Draw.fill(g, px, py, px + panelW, ph, Palette.alpha(0xD8020815, a));

        // 2. Reticle Border Corners
        RunicSkin.reticle(g, px, py, px + panelW, ph, Palette.alpha(0x882A709E, a));

        // 3. Panel Title
        RunicSkin.display(g, "« LINEAGE // DESCENT »", px + panelW / 2f, py + 12,
                panelW - 16, 7.2f, Palette.alpha(0xFF7DD3FC, a));

        Draw.hline(g, px + 8, py + 24, panelW - 16, 1f, Palette.alpha(0x4438BDF8, a));

        // 4. Scroll Rows
        int scrollY = py + 30;
        // Cleared each frame, so a row counts as hovered only while the cursor is over it.
        hoveredLineage = -1;
        // The same row count is computed in mouseScrolled, so scrolling and drawing agree.
        int visibleRows = Math.max(1, (ph - scrollY) / 30);
        int maxScroll = Math.max(0, nodes.size() - visibleRows);
        // Clamped here because focusForm and setRace may leave an index beyond the list.
        lineageScroll = Math.clamp(lineageScroll, 0, maxScroll);

        for (int i = lineageScroll; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            boolean isSelected = n == selectedNode;

            Rect row = new Rect(px + 8, scrollY, panelW - 16, 28);
            boolean isHovered = row.contains(mx, my);
            if (isHovered) {
                hoveredLineage = i;
            }

            // A row also lights when its star is hovered on the chart.
            RunicSkin.row(g, row, isSelected, isHovered || (i == hoveredNode));

            // Render Portrait Icon (with dark border)
            int ix = row.x() + 4, iy = row.y() + 6, isize = 16;
            Draw.disc(g, ix + isize / 2f, iy + isize / 2f, isize / 2f + 0.5f,
                    Palette.alpha(0xFF020914, a * 0.9f));
            RaceIcons.draw(g, n.id, ix, iy, isize, a * (isSelected ? 1f : isHovered ? 0.95f : 0.82f));
            RunicSkin.halo(g, ix + isize / 2f, iy + isize / 2f, isize / 2f - 0.5f, isize / 2f + 0.5f,
                    Palette.alpha(isSelected ? 0xFF38BDF8 : 0x5538BDF8, a));

            // Render Name Text
            int tx = row.x() + 24, tw = row.w() - 28;
            RunicSkin.multiline(g, Component.literal(n.name), tx, row.y() + 3,
                    tw, 9, isSelected ? Palette.alpha(0xFFFFFFFF, a) : isHovered ? Palette.alpha(0xFF63D8FF, a) : Palette.alpha(0xFFE9F6FF, a), 2);

            scrollY += 30;
            // Stops before a row would pass the panel foot.
            if (scrollY + 28 > ph) break;
        }
    }

    private void renderTelemetrySlate(GuiGraphics g, AbyssCamera cam, int mx, int my, float a) {
        // With nothing selected the panel is not drawn.
        if (selectedNode == null) return;
        Rect r = analysisSlate(cam.width, cam.height);
        int panelW = r.w(), px = r.x(), py = r.y();
        int ph = r.bottom();

        // 1. Panel Background
        Draw.fill(g, px, py, px + panelW, ph, Palette.alpha(0xD8020815, a));

        // 2. Holographic Corner Brackets
        RunicSkin.reticle(g, px, py, px + panelW, ph, Palette.alpha(0xCC38BDF8, a));

        // 3. Header
        RunicSkin.display(g, "« GREAT SAGE // ANALYSIS »", px + panelW / 2f, py + 12,
                panelW - 20, 8.0f, Palette.alpha(0xFF7DD3FC, a));

        Draw.hline(g, px + 8, py + 24, panelW - 16, 1f, Palette.alpha(0x6638BDF8, a));

        // 4. Focused Form Profile
        int imgSize = 38;
        int ix = px + 12, iy = py + 30;
        // Draw icon backdrop frame
        Draw.fill(g, ix - 1, iy - 1, ix + imgSize + 1, iy + imgSize + 1, Palette.alpha(0xFF030D1E, a));
        RaceIcons.draw(g, selectedNode.id, ix, iy, imgSize, a);

        int tx = ix + imgSize + 8;
        int tw = px + panelW - tx - 10;
        RunicSkin.display(g, selectedNode.name.toUpperCase(), tx + tw / 2f, iy + 5, tw, 9.0f,
                Palette.alpha(0xFFFFFFFF, a));
        
        // Align Factor subheading right under Form Name
        RunicSkin.centred(g, Component.literal("[ " + selectedNode.alignment + " Factor ]"), tx + tw / 2, iy + 14, tw, 9,
                Palette.alpha(0xFF63D8FF, a * 0.85f));

        // Tier 1 gives "1 step from", tier 3 "3 steps from", followed by the root's name.
        String depthDesc = selectedNode == rootNode ? "Starting Form"
                : selectedNode.exit ? "Leads into another race"
                : (selectedNode.tier == 1 ? "1 step" : selectedNode.tier + " steps") + " from "
                + (rootNode == null ? "the start" : rootNode.name);
        RunicSkin.centred(g, Component.literal(depthDesc), tx + tw / 2, iy + 27, tw, 8,
                Palette.alpha(0xFFA9B7CC, a * 0.75f));

        // 5. EP Bar Gauge
        int gaugeY = iy + imgSize + 9;
        RunicSkin.text(g, Component.literal("BASE EP"), px + 12, gaugeY, panelW - 24, 10, Palette.alpha(0xFF63D8FF, a));

        // Draw progress bar background
        Draw.fill(g, px + 12, gaugeY + 14, px + panelW - 12, gaugeY + 20, Palette.alpha(0xFF051830, a));

        // Draw filled progress (relative to extremes)
        float rel = 0f;
        // Forms without recorded EP show an empty bar.
        if (selectedNode.baseEp > 0) {
            // Log scale between the lightest and heaviest forms, with a small floor.
            float floor = 0.06f;
            // Least 1000, most 100000 and a form at 10000 give 0.5, filling 0.06 + 0.94 × 0.5 =
            // 0.53 of the bar.
            float l = mostEp > leastEp
                    ? (float) ((Math.log(selectedNode.baseEp) - Math.log(leastEp)) / (Math.log(mostEp) - Math.log(leastEp))) : 0;
            rel = floor + (1f - floor) * Motion.clamp01(l);
        }
        float filledW = (panelW - 24) * rel;
        if (filledW > 0) {
            Draw.vGradient(g, px + 12, gaugeY + 14, px + 12 + filledW, gaugeY + 20, Palette.alpha(0xFF38BDF8, a), Palette.alpha(0xFF0284C7, a));
            Draw.disc(g, px + 12 + filledW, gaugeY + 17, 2.5f, Palette.alpha(0xFFFFFFFF, a));
        }

        RunicSkin.text(g, Component.literal(selectedNode.baseEp > 0
                ? String.format("Born with %,.0f EP", selectedNode.baseEp) : "Not recorded"), px + 12, gaugeY + 25,
                panelW - 24, 9, Palette.alpha(0xFF91AABF, a));

        int pathY = gaugeY + 42;
        RunicSkin.text(g, Component.literal(selectedNode == rootNode ? "ORIGIN" : "HOW IT IS REACHED"), px + 12, pathY,
                panelW - 24, 10, Palette.alpha(0xFF63D8FF, a));
        int rowY = pathY + 13;
        // The ways section stops early enough to leave room for the skills: two skills reserve 13
        // + 34 + 10 px plus 12.
        int reqBottom = ph - (13 + (selectedNode.skills.isEmpty() ? 15
                : Math.min(3, selectedNode.skills.size()) * 17) + 10) - 12;

        if (selectedNode == rootNode) {
            RunicSkin.text(g, Component.literal("• The form this race is born as"), px + 14, rowY, panelW - 28, 9, Palette.alpha(0xFFE9F6FF, a));
            rowY += 12;
        } else {
            // Origins whose ways share the same kind and requirements are grouped.
            var parentTexts = new ArrayList<String>();
            var parentEdges = new ArrayList<GEdge>();
            var seenOrigins = new HashMap<String, Integer>();
            // Each way's posted edges into this form are grouped by kind and requirement text, so
            // identical ways read "From A, B".
            for (var e : selectedNode.ways)
                for (var ge : e.line.edges) {
                    // Only edges whose target is this form are listed.
                    if (!ge.v.equals(selectedNode.id)) continue;
                    StringBuilder signature = new StringBuilder(ge.kind.id);
                    for (var req : ge.reqs) signature.append('\n').append(req.text());
                    Node origin = nodeMap.get(ge.u);
                    // Origins missing from the figure are named by id.
                    String name = origin == null ? ge.u : origin.name;
                    Integer group = seenOrigins.get(signature.toString());
                    if (group == null) {
                        seenOrigins.put(signature.toString(), parentTexts.size());
                        parentTexts.add(name);
                        parentEdges.add(ge);
                    } else {
                        parentTexts.set(group, parentTexts.get(group) + ", " + name);
                    }
                }
            int hidden = 0;
            for (int i = 0; i < parentTexts.size(); i++) {
                GEdge first = parentEdges.get(i);
                // Ways that no longer fit above the skills are only counted.
                if (rowY + 22 > reqBottom) { hidden++; continue; }
                // Evolutions have no suffix, awakenings say "awakening" and other kinds show their
                // id.
                String kind = first.kind == EdgeKind.AWAKEN ? " · awakening"
                        : first.kind == EdgeKind.EVOLVE ? "" : " · " + first.kind.id;
                if (first.rule != null && first.rule.kind() == com.chad.tensuragui.client.rebirth.graph.NeedRule.Kind.ANY)
                    kind += " · any " + first.rule.k() + " of " + first.rule.n();
                else if (first.rule != null && first.rule.kind() == com.chad.tensuragui.client.rebirth.graph.NeedRule.Kind.MIX)
                    kind += " · any mix of these";
                // The helper returns the height it used, which moves the next row down.
                int h = RunicSkin.multiline(g, Component.literal("From " + parentTexts.get(i) + kind), px + 14,
                        rowY, panelW - 28, 9, Palette.alpha(first.kind == EdgeKind.AWAKEN ? 0xFFA9B7CC : 0xFF7DD3FC, a), 2);
                rowY += h;
                if (first.reqs.isEmpty()) {
                    h = RunicSkin.multiline(g, Component.literal("• No condition recorded"), px + 20,
                            rowY, panelW - 34, 9, Palette.alpha(0xFF91AABF, a), 1);
                    rowY += h;
                }
                for (ReqLine line : first.reqs) {
                    // Requirement lines that would cross the limit are dropped without a count.
                    if (rowY + 11 > reqBottom) break;
                    h = RunicSkin.multiline(g, Component.literal("• " + line.text()), px + 20,
                            rowY, panelW - 34, 9, Palette.alpha(0xFFE9F6FF, a), 2);
                    rowY += h;
                }
                rowY += 3;
            }
            // Hidden ways are summed into one closing line.
            if (hidden > 0) {
                RunicSkin.text(g, Component.literal("+ " + hidden + (hidden == 1 ? " more way" : " more ways")),
                        px + 14, rowY, panelW - 28, 9, Palette.alpha(0xFF91AABF, a));
                rowY += 12;
            }
        }

        int skillsY = rowY + 6;
        RunicSkin.text(g, Component.literal("INTRINSIC SKILLS"), px + 12, skillsY, panelW - 24, 10, Palette.alpha(0xFF63D8FF, a));
        int skRow = skillsY + 13;

        com.chad.tensuragui.client.rebirth.data.SkillRef hoveredSkill = null;
        Rect hoveredSkillRect = null;
        if (selectedNode.skills.isEmpty()) {
            RunicSkin.text(g, Component.literal("◆ None Manifested"), px + 18, skRow, panelW - 36, 9, Palette.alpha(0xFF91AABF, a));
            skRow += 15;
        } else {
            // At most three skills are shown.
            for (int i = 0; i < Math.min(3, selectedNode.skills.size()); i++) {
                String skl = selectedNode.skills.get(i);
                Draw.fill(g, px + 12, skRow, px + panelW - 12, skRow + 15, Palette.alpha(0x33004060, a));
                Draw.outline(g, px + 12, skRow, panelW - 24, 15, 1, Palette.alpha(0x5538BDF8, a));
                RunicSkin.text(g, Component.literal("◆ " + skl), px + 18, skRow + 3, panelW - 36, 9,
                        Palette.alpha(0xFFE9F6FF, a));
                Rect skillRect = new Rect(px + 12, skRow, panelW - 24, 15);
                // Only rows with a matching reference can open a tooltip.
                if (skillRect.contains(mx, my) && i < selectedNode.skillRefs.size()) {
                    hoveredSkill = selectedNode.skillRefs.get(i); hoveredSkillRect = skillRect;
                }
                skRow += 17;
            }
        }

        // 6. Lore Description
        if (selectedNode.description != null && skRow < ph - 24) {
            int loreY = skRow + 6;
            Draw.hline(g, px + 8, loreY - 4, panelW - 16, 0.8f, Palette.alpha(0x3338BDF8, a));
            int maxLoreLines = Math.max(1, (ph - loreY - 4) / 11);
            RunicSkin.multiline(g, selectedNode.description, px + 12, loreY, panelW - 24, 9,
                    Palette.alpha(0xFFA9B7CC, a * 0.9f), Math.min(4, maxLoreLines));
        }
        // Drawn last, so the tooltip sits over the panel text.
        if (session != null && hoveredSkill != null) {
            RunicSkin.skillTooltip(g, session, hoveredSkill, Provenance.FORM, rootRace, hoveredSkillRect);
        }
    }

    /** Zoom buttons, fit button and zoom readout on a pill at the foot of the sky. */
    private void renderNavControls(GuiGraphics g, AbyssCamera cam, int mx, int my, float a) {
        // The pill's geometry is repeated in mouseClicked and must stay in step with it.
        if (a <= 0.05f) return;
        float cx = centre(cam.width);

        float pillW = 210f;
        float pillH = 17f;
        float pillX = cx - pillW / 2f;
        float pillY = cam.height - 25f;

        Draw.fill(g, pillX, pillY, pillX + pillW, pillY + pillH, Palette.alpha(0xFF030D1E, a * 0.9f));
        Draw.outline(g, pillX, pillY, pillW, pillH, 1f, Palette.alpha(0xFF63D8FF, a * 0.65f));

        float btnSize = 14f;
        float btnH = 13f;
        float btnGap = 4f;
        float minusX = pillX + btnGap;
        float btnY = pillY + 2f;
        // Hover boxes use the same measurements as the click test.
        boolean minusHover = mx >= minusX && mx <= minusX + btnSize && my >= btnY && my <= btnY + btnH;
        Draw.disc(g, minusX + btnSize / 2f, btnY + btnH / 2f, 6.5f,
                Palette.alpha(minusHover ? 0x6038BDF8 : 0x20152D4A, a));
        RunicSkin.display(g, "\u2212", minusX + btnSize / 2f, btnY + btnH / 2f, btnSize, 6.5f,
                Palette.alpha(minusHover ? 0xFFFFFFFF : 0xFF63D8FF, a));

        float plusX = minusX + btnSize + btnGap;
        boolean plusHover = mx >= plusX && mx <= plusX + btnSize && my >= btnY && my <= btnY + btnH;
        Draw.disc(g, plusX + btnSize / 2f, btnY + btnH / 2f, 6.5f,
                Palette.alpha(plusHover ? 0x6038BDF8 : 0x20152D4A, a));
        RunicSkin.display(g, "+", plusX + btnSize / 2f, btnY + btnH / 2f, btnSize, 6.5f,
                Palette.alpha(plusHover ? 0xFFFFFFFF : 0xFF63D8FF, a));

        float rstSize = 24f;
        float rstX = plusX + btnSize + btnGap;
        boolean rstHover = mx >= rstX && mx <= rstX + rstSize && my >= btnY && my <= btnY + btnH;
        Draw.fill(g, rstX, btnY, rstX + rstSize, btnY + btnH, Palette.alpha(rstHover ? 0x6038BDF8 : 0x20152D4A, a));
        Draw.outline(g, rstX, btnY, rstSize, btnH, 0.8f, Palette.alpha(rstHover ? 0xFFFFFFFF : 0xFF63D8FF, a * 0.5f));
        RunicSkin.display(g, "FIT", rstX + rstSize / 2f, btnY + btnH / 2f, rstSize, 5.5f,
                Palette.alpha(rstHover ? 0xFFFFFFFF : 0xFF63D8FF, a));

        // The readout shows zoom as a percentage: zoom 1.15 reads 115%.
        String pctStr = String.format("%d%%  \u00b7  DRAG TO PAN", Math.round(zoom * 100f));
        RunicSkin.display(g, pctStr, pillX + 70f + (pillW - 74f) / 2f,
                pillY + pillH / 2f, pillW - 74f, 5.8f, Palette.alpha(0xFFA9B7CC, a * 0.9f));
    }

    // ---- input ----

    public boolean mouseScrolled(double mx, double my, double hx, double vy) {
        // Returns false before any layout, so the event can pass elsewhere.
        if (nodes.isEmpty()) return false;

        if (laidWidth < 0) return false;

        Rect lineageRect = lineageSlate(laidWidth, laidHeight);
        if (lineageRect.contains(mx, my)) {
            // Same row count as renderLineageSlate: rows begin 30 px below the panel top at a 30
            // px pitch.
            int visibleRows = Math.max(1, (lineageRect.bottom() - (lineageRect.y() + 30)) / 30);
            int maxScroll = Math.max(0, nodes.size() - visibleRows);
            // One row per wheel event whatever the scroll amount.
            lineageScroll = Math.clamp(lineageScroll - (int) Math.signum(vy), 0, maxScroll);
            return true;
        }

        Rect analysisRect = analysisSlate(laidWidth, laidHeight);
        if (analysisRect.contains(mx, my)) {
            return true; // Scrolling over the analysis panel does not zoom
        }

        if (vy == 0) return true;
        // Each notch scales by 1.15 or 0.87, held to 0.25..6.
        float factor = vy > 0 ? 1.15f : 0.87f;
        float newZoom = Math.clamp(targetZoom * factor, 0.25f, 6.0f);
        if (Math.abs(newZoom - targetZoom) > 0.001f) {
            // Pan is adjusted so the point under the cursor stays still: cursor 100 px right of
            // centre, pan 0, zoom 1 to 1.15 gives pan -15.
            float curPX = (float) mx - midX;
            float curPY = (float) my - midY;
            float ratio = newZoom / targetZoom;
            targetPanX = curPX - (curPX - targetPanX) * ratio;
            targetPanY = curPY - (curPY - targetPanY) * ratio;
            targetZoom = newZoom;
            clampPan(laidWidth, laidHeight);
        }
        return true;
    }

    public boolean mouseClicked(double mx, double my, int b) {
        // Clicks before the first layout pass through unhandled.
        if (laidWidth < 0) return false;

        // (1) Buttons on the bottom pill
        float pillW = 210f, pillH = 17f;
        float pillX = centre(laidWidth) - pillW / 2f;
        float pillY = laidHeight - 25f;
        // Clicks anywhere on the pill are swallowed so they cannot start a pan.
        if (mx >= pillX && mx <= pillX + pillW && my >= pillY && my <= pillY + pillH) {
            float btnSize = 14f, btnGap = 4f;
            float minusX = pillX + btnGap;
            if (mx >= minusX && mx <= minusX + btnSize) { zoomOut(); playKeyAudio(); return true; }
            float plusX = minusX + btnSize + btnGap;
            if (mx >= plusX && mx <= plusX + btnSize) { zoomIn(); playKeyAudio(); return true; }
            float rstSize = 24f, rstX = plusX + btnSize + btnGap;
            if (mx >= rstX && mx <= rstX + rstSize) { resetCamera(); playKeyAudio(); return true; }
            return true; // Block pans underneath the pill
        }

        // (2) Fixed side panels
        if (hoveredLineage >= 0 && hoveredLineage < nodes.size()) {
            selectedNode = nodes.get(hoveredLineage);
            bringIntoView(selectedNode);
            playKeyAudio();
            return true;
        }

        // Clicks on either panel never start a pan.
        if (lineageSlate(laidWidth, laidHeight).contains(mx, my)
                || analysisSlate(laidWidth, laidHeight).contains(mx, my)) {
            return true;
        }

        // (3) Start a possible drag
        mouseDown = true;
        dragStartX = (float) mx;
        dragStartY = (float) my;
        // Pan is measured from where it stood at the press.
        dragPanStartX = targetPanX;
        dragPanStartY = targetPanY;
        isDragging = false;
        return true;
    }

    public boolean mouseDragged(double mx, double my, int b, double dx, double dy) {
        // Drags that did not start in the sky are ignored.
        if (mouseDown) {
            float dragDist = (float) Math.hypot(mx - dragStartX, my - dragStartY);
            // Movement past 3.5 px from the press becomes a pan.
            if (dragDist > 3.5f) isDragging = true;
            if (isDragging) {
                targetPanX = dragPanStartX + (float) (mx - dragStartX);
                targetPanY = dragPanStartY + (float) (my - dragStartY);
                clampPan(laidWidth, laidHeight);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mx, double my, int b) {
        // A drag ends without selecting.
        boolean wasMouseDown = mouseDown;
        mouseDown = false;
        if (isDragging) {
            isDragging = false;
            return true;
        }
        // A click without a drag selects the star hovered on the last frame.
        if (wasMouseDown && hoveredNode >= 0 && hoveredNode < nodes.size()) {
            selectedNode = nodes.get(hoveredNode);
            playKeyAudio();
            bringIntoView(selectedNode);
            return true;
        }
        return false;
    }

    public boolean keyPressed(int key) {
        if (nodes.isEmpty()) return false;

        // The pan step is 60 px on screen divided by zoom: 30 px at zoom 2.
        float panDelta = 60.0f / Math.max(0.2f, targetZoom); // adjust step based on current zoom

        // W raises pan y, moving the figure down; S, A and D follow the same pattern.
        if (key == GLFW.GLFW_KEY_W) {
            targetPanY += panDelta;
            clampPan(laidWidth, laidHeight);
            return true;
        }
        if (key == GLFW.GLFW_KEY_S) {
            targetPanY -= panDelta;
            clampPan(laidWidth, laidHeight);
            return true;
        }
        if (key == GLFW.GLFW_KEY_A) {
            targetPanX += panDelta;
            clampPan(laidWidth, laidHeight);
            return true;
        }
        if (key == GLFW.GLFW_KEY_D) {
            targetPanX -= panDelta;
            clampPan(laidWidth, laidHeight);
            return true;
        }
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_R || key == GLFW.GLFW_KEY_F) {
            resetCamera();
            playKeyAudio();
            return true;
        }
        if (key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD) {
            zoomIn();
            playKeyAudio();
            return true;
        }
        if (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) {
            zoomOut();
            playKeyAudio();
            return true;
        }

        // Arrow keys move the selection to the nearest form in that direction.
        float dx = 0, dy = 0;
        // Directions use screen axes, y pointing down.
        if (key == GLFW.GLFW_KEY_RIGHT) dx = 1.0f;
        else if (key == GLFW.GLFW_KEY_LEFT) dx = -1.0f;
        else if (key == GLFW.GLFW_KEY_DOWN) dy = 1.0f;
        else if (key == GLFW.GLFW_KEY_UP) dy = -1.0f;

        if (selectedNode != null && (dx != 0.0f || dy != 0.0f)) {
            Node bestNode = null;
            float bestScore = Float.MAX_VALUE;

            for (Node n : nodes) {
                float vx = n.fx - selectedNode.fx;
                float vy = n.fy - selectedNode.fy;

                // forward is the distance along the arrow's direction, ortho the sideways
                // distance.
                float forward = vx * dx + vy * dy;
                float ortho = Math.abs(vx * dy - vy * dx);

                // Candidates lie at least 4 px ahead, within a cone where sideways is under 2.2
                // times forward; sideways distance weighs 2.2 times as much in the score.
                if (n != selectedNode && forward > 4.0f && ortho < forward * 2.2f) {
                    float score = forward + ortho * 2.2f;
                    if (score < bestScore) {
                        bestScore = score;
                        bestNode = n;
                    }
                }
            }

            if (bestNode != null) {
                selectedNode = bestNode;
                bringIntoView(bestNode);
                playKeyAudio();
            }
            // Arrow keys are consumed even when no form lies that way.
            return true;
        }

        return false;
    }

    private void clampPan(int w, int h) {
        // With tree width 400, zoom 1 and a 1000 px screen, pan x is held to ±630.
        float scaledW = treeWidth * targetZoom;
        float scaledH = treeHeight * targetZoom;
        float absMaxX = Math.max(120f, scaledW * 0.7f + w * 0.35f);
        float absMaxY = Math.max(120f, scaledH * 0.7f + h * 0.35f);
        targetPanX = Math.clamp(targetPanX, -absMaxX, absMaxX);
        targetPanY = Math.clamp(targetPanY, -absMaxY, absMaxY);
    }

    /**
     * Scaling pan by the zoom ratio keeps the sky centre fixed while zooming.
     */
    private void zoomBy(float factor) {
        float newZoom = Math.clamp(targetZoom * factor, 0.25f, 6.0f);
        float ratio = newZoom / targetZoom;
        targetPanX *= ratio;
        targetPanY *= ratio;
        targetZoom = newZoom;
        clampPan(laidWidth, laidHeight);
    }

    public void zoomIn() { zoomBy(1.18f); }
    public void zoomOut() { zoomBy(0.85f); }
    /**
     * Targets the fit; render eases there.
     */
    public void resetCamera() {
        targetZoom = fitZoom;
        targetPanX = 0;
        targetPanY = 0;
    }

    /**
     * Targets a pan that places the form's flat position at the sky centre at the target zoom.
     */
    public void centerOn(Node n) {
        if (n == null) return;
        targetPanX = -(n.fx - midX) * targetZoom;
        targetPanY = -(n.fy - midY) * targetZoom;
        clampPan(laidWidth, laidHeight);
    }

    /**
     * Recentres only when the form's predicted position lies within 30 px of the sky's sides or 10
     * px of its top or foot, or beyond them.
     */
    private void bringIntoView(Node n) {
        if (n == null || laidWidth < 0) return;
        float projX = midX + (n.fx - midX) * targetZoom + targetPanX;
        float projY = midY + (n.fy - midY) * targetZoom + targetPanY;
        float left = skyLeft(laidWidth), right = skyRight(laidWidth);
        float top = skyTop(laidHeight), foot = skyFoot(laidHeight);
        if (projX < left + 30 || projX > right - 30 || projY < top + 10 || projY > foot - 10) {
            centerOn(n);
        }
    }

    /**
     * Sound failures are ignored so input handling finishes.
     */
    private void playKeyAudio() {
        try {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.AMETHYST_BLOCK_CHIME, 1.3f, 0.35f));
        } catch (Throwable ignored) {}
    }

    /**
     * Null before a race is set.
     */
    public Node selectedNode() { return selectedNode; }
}
