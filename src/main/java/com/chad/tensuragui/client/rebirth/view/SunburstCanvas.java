/*
 * Draws a race graph as a zoomable sunburst: a breadth-first spanning tree from the graph root
 * becomes rings of annular segments around a middle disk, one ring per tree level below the
 * current centre. ensure must run before draw and the hit and box queries, since it rebuilds the
 * tree when the graph object changes and the segments when the graph, centre or area changes. A
 * cached Plan picks a ring thickness at which every label's angular need fits one turn, and place
 * then splits angles by need and leaf weight. Plates, the icon and text label of each segment, are
 * fitted lazily at draw time and cached per geometry and zoom. Clicks, pan and zoom change the
 * centre, offset and scale; all angles run clockwise from straight up, a point at angle a and
 * radius r lying at (sin a, -cos a) times r from the centre.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The sunburst: label-less annular segments with names on separate icon-and-text plates. */
final class SunburstCanvas {
    /**
     * Window in milliseconds in which a second click on the same segment counts as a double click
     * and re-centres on it.
     */
    static final long DOUBLE_MS = 350;
    /**
     * Upper bound of the zoom scale k; the lower bound comes from minK.
     */
    private static final float MAX_K = 4f;
    /** Smallest and largest ring thickness, in model units. */
    private static final float RING_MIN = 36f;
    private static final float RING_MAX = 160f;
    /**
     * PAD insets the usable band from each ring edge and CLEAR keeps plates a further distance in;
     * PAD plus CLEAR is also the clearance Box keeps from a segment's side edges, and RPAD is the
     * fill inset used when drawing.
     */
    private static final float PAD = 0.75f, CLEAR = 2f, RPAD = PAD;
    private static final double TURN = Math.PI * 2;

    /** Branch colours. Each child of the root takes one and passes it on to its descendants. */
    private static final int[] BRANCH = {
            0xFF7FD6FF, 0xFFF2B060, 0xFF9ED86F, 0xFFC48CFF,
            0xFFF07080, 0xFF5FD8B0, 0xFFFFD878, 0xFFF098E0,
            0xFFA8B8D8, 0xFF6EF0C8, 0xFFE6C38F, 0xFF5FB0F0};
    /**
     * Dark text ink for light fills, also used translucent as the disk behind segment icons.
     */
    private static final int INK = 0xFF04101D;
    private static final int FACE_BG = 0xF2071628;
    private static final int RIM_SEL = 0xFF9BF5FF;

    private final RebirthSession s;
    /**
     * One annular segment: angles a0 to a1 in radians and radii r0 to r1 in model units, which
     * drawing and hit testing scale by k; depth 1 is the ring next to the middle disk.
     */
    private record Seg(String id, int depth, double a0, double a1, float r0, float r1, int colour) {}
    /**
     * Layout for one centre: ring count, the common ring thickness, each node's angular need (the
     * larger of its own label's need and its children's summed needs) and each node's weight, the
     * count of leaves below it within the shown rings.
     */
    private record Plan(int rings, float ring,
                       Map<String, Double> need, Map<String, Integer> weight) {}
    /**
     * A fitted label: icon centre (ix, iy) and text centre (tx, ty) relative to the sunburst
     * centre in screen units, the wrapped lines and their widest width, icon size 0 for text only,
     * and a rotation in degrees where 0 means upright.
     */
    private record Plate(int font, List<String> lines, float textW, int icon,
                        float ix, float iy, float tx, float ty, float deg) {}

    /**
     * k scales model units to screen units; ox and oy shift the sunburst centre from the area
     * centre in screen pixels, kept in range by panTo.
     */
    private float k = 1f, ox, oy;
    /**
     * Node shown in the middle; null stands for the graph root.
     */
    private @Nullable String centre;
    private RebirthFamily family = RebirthFamily.CREST;
    private @Nullable RaceGraph graph;
    /**
     * Spanning tree from buildTree; every reached node has a kids entry even with no children,
     * which the centre check in ensure relies on.
     */
    private final Map<String, List<String>> kids = new HashMap<>();
    private final Map<String, String> parent = new HashMap<>();
    /**
     * Branch colour per node; the root itself has none.
     */
    private final Map<String, Integer> colour = new HashMap<>();
    /**
     * Plans per centre id, dropped when the area or graph changes because ring sizes depend on
     * both.
     */
    private final Map<String, Plan> plans = new HashMap<>();
    private final List<Seg> segs = new ArrayList<>();
    /**
     * Graph identity, centre and area that segs were built for; emptied to force a rebuild on the
     * next ensure.
     */
    private String geoKey = "";
    /**
     * Middle disk radius in model units; outerUnit is the outer edge of the last ring.
     */
    private float r0Unit;
    private float outerUnit;
    private Rect area = Rect.EMPTY;
    private final Map<String, Plate> plates = new HashMap<>();
    /**
     * geoKey plus zoom that the plates were fitted for.
     */
    private String plateKey = "";
    /**
     * Measured text widths keyed by font size and text.
     */
    private final Map<String, Integer> widths = new HashMap<>();
    /**
     * Breadcrumb hit areas from the last footer draw, each a Rect and a node id.
     */
    private final List<Object[]> crumbs = new ArrayList<>();
    /**
     * Time and id of the last race click, for double-click detection.
     */
    private long lastClickAt;
    private @Nullable String lastClickId;

    SunburstCanvas(RebirthSession s) { this.s = s; }

    /**
     * Clears zoom, pan and centre and forces a segment rebuild; cached plans stay, since they
     * depend only on graph and area.
     */
    void reset() { k = 1f; ox = oy = 0; centre = null; geoKey = ""; }

    /**
     * An area change drops plans; a new graph object rebuilds the tree, drops plans and clears a
     * centre the new tree lacks; segments are then rebuilt only when the graph identity, centre or
     * area differ from the last build.
     */
    void ensure(RaceGraph g, Rect area, RebirthFamily family) {
        this.family = family;
        if (!area.equals(this.area)) {
            this.area = area;
            plans.clear();
        }
        if (g != this.graph) {
            this.graph = g;
            buildTree(g);
            plans.clear();
            geoKey = "";
            // A centre absent from the new tree would leave the rings empty, so the view falls
            // back to the root.
            if (centre != null && !kids.containsKey(centre)) centre = null;
        }
        String key = System.identityHashCode(g) + "|" + centre + "|" + area;
        if (key.equals(geoKey)) return;
        geoKey = key;
        buildSegs();
    }

    /**
     * Breadth-first walk that keeps the first edge reaching each node, so each node gets one
     * parent at its shallowest forward-edge depth; back edges, already reached targets and targets
     * missing from the graph are skipped, which also stops cycles.
     */
    private void buildTree(RaceGraph g) {
        kids.clear(); parent.clear(); colour.clear();
        ArrayDeque<String> queue = new ArrayDeque<>();
        queue.add(g.root);
        kids.put(g.root, new ArrayList<>());
        while (!queue.isEmpty()) {
            String id = queue.poll();
            GNode node = g.node(id);
            if (node == null) continue;
            for (GEdge e : node.outE) {
                if (e.back || kids.containsKey(e.v) || g.node(e.v) == null) continue;
                kids.put(e.v, new ArrayList<>());
                kids.get(id).add(e.v);
                parent.put(e.v, id);
                queue.add(e.v);
            }
        }
        // Colours go round BRANCH, so the thirteenth child of the root reuses the first colour.
        List<String> rootKids = kids.get(g.root);
        for (int i = 0; i < rootKids.size(); i++) {
            paint(rootKids.get(i), BRANCH[i % BRANCH.length]);
        }
    }

    /**
     * Recursion ends because buildTree adds each node to the tree once.
     */
    private void paint(String id, int rgb) {
        colour.put(id, rgb);
        for (String kid : kids(id)) paint(kid, rgb);
    }

    private List<String> kids(String id) {
        return kids.getOrDefault(id, List.of());
    }

    private String mid() {
        return centre != null ? centre : graph.root;
    }

    /**
     * Levels beneath id; 0 for a leaf, 2 for the head of a three-node chain.
     */
    private int depthBelow(String id) {
        int deepest = 0;
        for (String kid : kids(id)) deepest = Math.max(deepest, 1 + depthBelow(kid));
        return deepest;
    }

    /**
     * Sunburst radius in model units: half the smaller area side less 6, never below 40.
     */
    private float radius() {
        return Math.max(40f, Math.min(area.w() / 2f, area.h() / 2f) - 6f);
    }

    /**
     * A fifth of the sunburst radius, held between 30 and 52; radius 200 gives 40.
     */
    private static float middleRadius(float radius) {
        return Math.max(30f, Math.min(52f, radius * 0.20f));
    }

    /**
     * Finds the thinnest ring at which all label needs round the centre fit one turn, with icons
     * first and text only second. For radius 200 and 3 rings the first guess is max(36, 160 / 3) =
     * 53.3; if that fails but RING_MAX fits, bisection narrows to within 1 unit and adds 4 units
     * of slack.
     */
    private Plan plan(String id) {
        Plan cached = plans.get(id);
        if (cached != null) return cached;
        int rings = Math.max(1, depthBelow(id));
        float radius = radius();
        float r0 = middleRadius(radius);
        float ring = Math.max(RING_MIN, (radius - r0) / rings);
        Plan chosen = null;
        for (boolean richest : new boolean[]{true, false}) {
            chosen = rings(id, rings, r0, ring, richest);
            if (chosen != null) break;
            // If even the thickest ring fails in this mode, bisection cannot succeed, so the next
            // mode is tried.
            if (rings(id, rings, r0, RING_MAX, richest) == null) continue;
            float lo = ring, hi = RING_MAX;
            // lo always fails and hi always fits.
            while (hi - lo > 1f) {
                float mid = (lo + hi) / 2f;
                if (rings(id, rings, r0, mid, richest) != null) hi = mid; else lo = mid;
            }
            chosen = rings(id, rings, r0, Math.min(RING_MAX, hi + 4f), richest);
            break;
        }
        // Neither mode fits at any tried thickness, so the thickest rings and text-only needs are
        // kept although their total exceeds a turn.
        if (chosen == null) {
            Map<String, Double> need = new HashMap<>();
            Map<String, Integer> weight = new HashMap<>();
            require(id, 0, rings, r0, RING_MAX, false, need, weight);
            chosen = new Plan(rings, RING_MAX, need, weight);
        }
        plans.put(id, chosen);
        return chosen;
    }

    /**
     * Trial layout at one thickness; null when the total need exceeds a full turn.
     */
    private @Nullable Plan rings(String id, int rings, float r0, float ring, boolean richest) {
        Map<String, Double> need = new HashMap<>();
        Map<String, Integer> weight = new HashMap<>();
        return require(id, 0, rings, r0, ring, richest, need, weight) <= TURN
                ? new Plan(rings, ring, need, weight) : null;
    }

    /**
     * Fills need and weight for descendants of id down to max levels and returns the summed need
     * of id's children. A child's share is the larger of its own label's angle at its ring and
     * what its subtree needs, so a short name with many descendants still gets room for them. A
     * child on the last shown ring or without children weighs 1, and a parent sums its children.
     */
    private double require(String id, int depth, int max, float r0, float ring, boolean richest,
                           Map<String, Double> need, Map<String, Integer> weight) {
        double total = 0;
        int leaves = 0;
        for (String kid : kids(id)) {
            double here = need(name(kid), r0 + depth * ring, r0 + (depth + 1) * ring, richest);
            double below = depth + 1 < max
                    ? require(kid, depth + 1, max, r0, ring, richest, need, weight) : 0;
            // Children on the last ring get no recursive call, so their weight is set here.
            if (depth + 1 >= max) weight.put(kid, 1);
            double share = Math.max(here, below);
            need.put(kid, share);
            total += share;
            // Set for every kid by now, either just above or by the recursive call.
            leaves += weight.get(kid);
        }
        weight.put(id, Math.max(1, leaves));
        return total;
    }

    /** Angle a label needs in the ring between r0 and r1, or infinity when it never fits. */
    private double need(String text, float r0, float r1, boolean richest) {
        float inner = r0 + PAD + CLEAR;
        float outer = r1 - PAD - CLEAR;
        // Icon width plus gap, counted only in the richest mode.
        float icon = richest ? 26.699999f : 0;
        double need = Double.POSITIVE_INFINITY;
        for (int font : new int[]{9, 8}) {
            for (int lines = 1; lines <= 3; lines++) {
                List<String> wrapped = balanced(text, lines, font);
                // balanced can return fewer lines than asked; that shape was already tried with
                // fewer lines, so it is skipped.
                if (wrapped == null || lines > 1 && wrapped.size() < lines) continue;
                float textW = icon + widest(wrapped, font);
                if (textW > outer - inner) continue;
                float iconH = richest ? 24.699999f : 0;
                float h = Math.max(wrapped.size() * (float) lh(font), iconH) + 5.5f;
                need = Math.min(need, 2 * Math.atan2(h / 2f, outer - textW));
            }
            if (need < Double.POSITIVE_INFINITY) break;
        }
        return need;
    }

    /**
     * Rebuilds every segment for the current centre and invalidates plates through plateKey. The
     * outer edge can exceed the area radius when rings had to grow; k is raised to at least minK
     * but never lowered here.
     */
    private void buildSegs() {
        segs.clear();
        plateKey = "";
        if (graph == null) return;
        String centre = mid();
        Plan plan = plan(centre);
        r0Unit = middleRadius(radius());
        outerUnit = r0Unit + plan.rings() * plan.ring();
        place(centre, 0, TURN, 0, plan, plan.ring());
        k = Math.max(minK(), k);
    }

    /**
     * Scale at which the outer edge meets radius(), never above 1; radius 200 and outer edge 400
     * give 0.5.
     */
    private float minK() {
        return outerUnit <= 0 ? 1f : Math.min(1f, radius() / outerUnit);
    }

    /**
     * Splits a0 to a1 among id's children in child order, clockwise, adding one Seg each and
     * recursing. When needs exceed the span, angles scale by need over total need; otherwise
     * children whose weight-fair share falls short of their need are fixed at that need and the
     * rest share the remainder by weight.
     */
    private void place(String id, double a0, double a1, int depth, Plan plan, float ring) {
        List<String> kids = kids(id);
        if (kids.isEmpty() || depth >= plan.rings()) return;
        int count = kids.size();
        double[] angle = new double[count];
        double avail = a1 - a0;
        double needSum = 0;
        double weightSum = 0;
        for (String kid : kids) {
            needSum += plan.need().getOrDefault(kid, 0.0);
            weightSum += plan.weight().getOrDefault(kid, 1);
        }
        if (needSum > avail) {
            for (int i = 0; i < count; i++) {
                angle[i] = avail * plan.need().getOrDefault(kids.get(i), 0.0) / needSum;
            }
        } else {
            boolean[] rich = new boolean[count];
            double remain = avail;
            double remainWeight = weightSum;
            boolean stillOpen = true;
            // Example: span 6.283, weights 1, 1, 2, needs 0.5, 2.5, 1.0. The second child's fair
            // 1.571 is below 2.5, so it is fixed, leaving 3.783 over weight 3; the others get
            // 1.261 and 2.522, both above need.
            while (stillOpen) {
                stillOpen = false;
                for (int i = 0; i < count; i++) {
                    double weight = plan.weight().getOrDefault(kids.get(i), 1);
                    double fair = remain * weight / remainWeight;
                    double need = plan.need().getOrDefault(kids.get(i), 0.0);
                    if (!rich[i] && fair < need) {
                        rich[i] = true;
                        angle[i] = need;
                        remain -= need;
                        remainWeight -= weight;
                        stillOpen = true;
                    }
                }
            }
            for (int i = 0; i < count; i++) {
                double weight = plan.weight().getOrDefault(kids.get(i), 1);
                if (!rich[i]) angle[i] = remain * weight / remainWeight;
                else if (remainWeight <= 0 && remain > 0) angle[i] += remain * weight / weightSum;
            }
        }
        double cursor = a0;
        for (int i = 0; i < count; i++) {
            String kid = kids.get(i);
            // A child at tree depth d + 1 sits in ring d, counted out from the middle disk.
            float r0 = r0Unit + depth * ring;
            float r1 = r0 + ring;
            segs.add(new Seg(kid, depth + 1, cursor, cursor + angle[i], r0, r1,
                    colour.getOrDefault(kid, 0xFFA8B8D8)));
            place(kid, cursor, cursor + angle[i], depth + 1, plan, ring);
            cursor += angle[i];
        }
    }

    /** Display label, with a chevron for an exit node. */
    private String name(String id) {
        GNode node = graph.node(id);
        return node == null ? id : node.name + (node.exit ? " ›" : "");
    }

    /**
     * Width of text in a font size, cached because wrap trials measure the same strings
     * repeatedly.
     */
    private int tw(String text, int font) {
        return widths.computeIfAbsent(font + "|" + text,
                k -> RebirthDraw.ink(RebirthFonts.sans(Component.literal(text), font)));
    }

    private float widest(List<String> lines, int font) {
        int best = 0;
        for (String line : lines) best = Math.max(best, tw(line, font));
        return best;
    }

    /**
     * Line height is one unit more than the font size.
     */
    private static int lh(int font) {
        return font + 1;
    }

    /**
     * Greedy wrap at maxW on single spaces; null when one word alone is wider than maxW, an empty
     * list when there are no words.
     */
    private @Nullable List<String> wrap(String text, float maxW, int font) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (tw(word, font) > maxW) return null;
            String test = line.isEmpty() ? word : line + " " + word;
            if (tw(test, font) <= maxW) line = test;
            else {
                lines.add(line);
                line = word;
            }
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }

    /** The narrowest width that still needs no more than max lines, so it breaks evenly. */
    private @Nullable List<String> balanced(String text, int max, int font) {
        int lo = 0;
        int hi = tw(text, font);
        for (String word : text.split(" ")) lo = Math.max(lo, tw(word, font));
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            List<String> wrapped = wrap(text, mid, font);
            if (wrapped != null && wrapped.size() <= max) hi = mid;
            else lo = mid + 1;
        }
        return wrap(text, lo, font);
    }

    /**
     * Refits all plates when geometry or zoom changed; panning needs no refit because plates are
     * relative to the sunburst centre.
     */
    private void layoutPlates() {
        String key = geoKey + "|" + k;
        if (key.equals(plateKey)) return;
        plateKey = key;
        plates.clear();
        for (Seg seg : segs) {
            Plate plate = fit(seg);
            if (plate != null) plates.put(seg.id(), plate);
        }
    }

    /**
     * Tries shapes from large to small in screen units at the current zoom: an upright plate with
     * the icon over the text at mid-ring, then a plate along the radius with the icon beside the
     * text, then an icon alone when zoomed out, otherwise one truncated text line. Null when none
     * fits.
     */
    private @Nullable Plate fit(Seg seg) {
        String text = name(seg.id());
        float r0 = seg.r0() * k + PAD, r1 = seg.r1() * k - PAD;
        Box box = new Box(r0 + CLEAR, r1 - CLEAR, seg.a0(), seg.a1());
        double mid = (seg.a0() + seg.a1()) / 2.0;
        // Unit vector toward the middle angle in screen coordinates, where y grows downward.
        float sin = (float) Math.sin(mid), cos = (float) -Math.cos(mid);
        float rIn = box.rIn, rOut = box.rOut;
        float radial = (rIn + rOut) / 2f;

        for (int[] shape : new int[][]{{24, 10}, {20, 10}, {20, 9}, {16, 10}, {16, 9}}) {
            int icon = shape[0], font = shape[1];
            // The upright stack must fit the ring thickness: icon, 3-unit gap and one line.
            if (icon + 3 + lh(font) > rOut - rIn) continue;
            for (int lines = 1; lines <= 2; lines++) {
                List<String> wrapped = balanced(text, lines, font);
                if (wrapped == null || lines > 1 && wrapped.size() < lines) continue;
                float wide = widest(wrapped, font);
                float w = Math.max(icon + 3, wide);
                float h = icon + 3 + 1 + wrapped.size() * lh(font);
                float lx = sin * radial, ly = cos * radial;
                if (!box.holds(lx, ly, 1, 0, w / 2, h / 2)) continue;
                float top = ly - h / 2;
                // Icon centre is half the icon block below the top; the text centre lies below the
                // block and a 1-unit gap, half the text height further.
                return new Plate(font, wrapped, wide, icon, lx, top + (icon + 3) / 2f,
                        lx, top + icon + 4 + wrapped.size() * lh(font) / 2f, 0);
            }
        }

        // Angles up to pi lie on the right side. Text there reads outward and on the left reads
        // inward, never upside down: at pi / 2 deg is 0 and at 3 pi / 2 it is 360, both level.
        boolean rightHalf = mid <= Math.PI;
        double deg = Math.toDegrees(mid) + (rightHalf ? -90 : 90);
        // Radial length an upright square icon covers here: its side times |sin| + |cos|, from the
        // side itself on a vertical or horizontal radius to about 1.41 times it on a diagonal.
        float reach = Math.abs(sin) + Math.abs(cos);
        for (int[] shape : new int[][]{
                {20, 10}, {16, 10}, {20, 9}, {16, 9}, {16, 8}, {0, 10}, {0, 9}, {0, 8}}) {
            int icon = shape[0], font = shape[1];
            float ix = icon == 0 ? 0 : (icon + 3) * reach;
            float gap = icon == 0 ? 0 : 2;
            for (int lines = 1; lines <= 3; lines++) {
                List<String> wrapped = balanced(text, lines, font);
                if (wrapped == null || lines > 1 && wrapped.size() < lines) continue;
                float wide = widest(wrapped, font);
                float footprint = ix + gap + wide;
                if (footprint > rOut - rIn) continue;
                // Two radial placements: centred in the ring, then flush with its outer edge where
                // the arc is widest.
                for (float offset : new float[]{rIn + (rOut - rIn - footprint) / 2f, rOut - footprint}) {
                    // The icon sits at the inner end on the right half and the outer end on the
                    // left, so it precedes the text in reading direction on both.
                    float tr = rightHalf ? offset + ix / 2f : offset + footprint - ix / 2f;
                    float nr = rightHalf ? offset + ix + gap + wide / 2f : offset + wide / 2f;
                    float tx = sin * tr, ty = cos * tr;
                    float nx = sin * nr, ny = cos * nr;
                    // The text box is aligned with the radius: half its width along it and half
                    // the line stack across it.
                    if (!box.holds(nx, ny, sin, cos, wide / 2f, wrapped.size() * lh(font) / 2f)) {
                        continue;
                    }
                    if (icon > 0 && !box.holds(tx, ty, 1, 0, (icon + 3) / 2f, (icon + 3) / 2f)) {
                        continue;
                    }
                    return new Plate(font, wrapped, wide, icon, tx, ty, nx, ny, (float) deg);
                }
            }
        }

        // Zoomed out, a segment with no room for text shows only the largest icon that fits at
        // mid-ring, or nothing.
        if (k < 0.999f) {
            for (int icon : new int[]{20, 16, 12, 8}) {
                if (box.holds(sin * radial, cos * radial, 1, 0, (icon + 3) / 2f, (icon + 3) / 2f)) {
                    return new Plate(9, List.of(), 0, icon, sin * radial, cos * radial,
                            sin * radial, cos * radial, 0);
                }
            }
            return null;
        }
        // Last resort at full zoom: one font-8 line, unless the band is under 10 units thick or
        // the arc at mid-ring is shorter than one line.
        if (rOut - rIn < 10 || (seg.a1() - seg.a0()) * radial < lh(8)) return null;
        String line = text;
        // Drops trailing characters, and spaces they expose, until text plus ellipsis fits the
        // band, stopping at one character.
        while (line.length() > 1 && tw(line + "…", 8) > rOut - rIn) {
            line = line.substring(0, line.length() - 1).trim();
        }
        if (!line.equals(text)) line = line + "…";
        return new Plate(8, List.of(line), tw(line, 8), 0, 0, 0, sin * radial, cos * radial, (float) deg);
    }

    /** The annular sector a plate must stay inside, kept clear of its end edges. */
    private static final class Box {
        /**
         * Radial limits in screen units, angles in radians; full marks a whole-turn segment, which
         * has no side edges to keep clear of.
         */
        final float rIn, rOut;
        final double a0, a1;
        final boolean full;

        Box(float rIn, float rOut, double a0, double a1) {
            this.rIn = rIn;
            this.rOut = rOut;
            this.a0 = a0;
            this.a1 = a1;
            this.full = a1 - a0 >= TURN - 1e-6;
        }

        /**
         * Distance to a side edge is r times the sine of the angle gap, or r once the gap reaches
         * a right angle; at r 50 a gap of 0.05 radians gives 2.5, short of the required 2.75.
         */
        boolean inside(float x, float y) {
            double r = Math.hypot(x, y);
            if (r < rIn || r > rOut) return false;
            if (full) return true;
            double a = Math.atan2(x, -y);
            if (a < 0) a += TURN;
            if (a < a0 || a > a1) return false;
            double edge = Math.min(a - a0, a1 - a);
            return (edge >= Math.PI / 2 ? r : r * Math.sin(edge)) >= PAD + CLEAR;
        }

        /**
         * Tests a rectangle centred at (cx, cy) with half-length w along the unit axis (radialX,
         * radialY) and half-height h across it by sampling its outline at most 3 units apart: the
         * first loop walks both long sides with corners, the second the inner points of the short
         * sides. w 15 gives 10 steps of 3.
         */
        boolean holds(float cx, float cy, float radialX, float radialY, float w, float h) {
            float ux = -radialY, uy = radialX;
            int nu = Math.max(1, (int) Math.ceil(2f * w / 3f));
            int nv = Math.max(1, (int) Math.ceil(2f * h / 3f));
            for (int i = 0; i <= nu; i++) {
                float u = -w + 2f * w * i / nu;
                float x = cx + radialX * u;
                float y = cy + radialY * u;
                if (!inside(x - ux * h, y - uy * h) || !inside(x + ux * h, y + uy * h)) return false;
            }
            for (int i = 1; i < nv; i++) {
                float v = -h + 2f * h * i / nv;
                float x = cx + ux * v;
                float y = cy + uy * v;
                if (!inside(x - radialX * w, y - radialY * w)
                        || !inside(x + radialX * w, y + radialY * w)) return false;
            }
            return true;
        }
    }

    /**
     * Sunburst centre on screen: the area's middle shifted by the pan.
     */
    private float cx() {
        return area.x() + area.w() / 2f + ox;
    }

    private float cy() {
        return area.y() + area.h() / 2f + oy;
    }

    /**
     * Layers: segment fills with icon disks, the middle disk and rim, the selection outline; after
     * the geometry pass, portraits, the middle portrait, plate text, the middle label and the
     * footer. Records bar for footerBox.
     */
    void draw(GuiGraphics g, Set<String> lineage, @Nullable String selectedId,
              @Nullable String hoverId, Rect bar) {
        if (this.graph == null) return;
        layoutPlates();
        float cx = cx();
        float cy = cy();
        // Selecting any race but the root fades segments outside lineage.
        boolean dim = selectedId != null && !selectedId.equals(this.graph.root);

        int n = segs.size();
        int[] fill = new int[n];
        boolean[] faded = new boolean[n];
        for (int i = 0; i < n; i++) {
            Seg seg = segs.get(i);
            // Strength drops 0.12 per ring outward, 0.95 on ring 1 and 0.83 on ring 2, never below
            // 0.5; faded segments keep 40%.
            float strength = Math.max(0.5f, 0.95f - (seg.depth() - 1) * 0.12f);
            faded[i] = dim && !lineage.contains(seg.id());
            if (faded[i]) strength *= 0.4f;
            int rgb = seg.colour();
            if (seg.id().equals(hoverId)) {
                rgb = Palette.mix(rgb, 0xFFFFFFFF, 0.25f);
                strength = Math.max(strength, 0.95f);
            }
            fill[i] = Palette.withAlpha(rgb, strength);
            GuiShapes.arcAA(g, cx, cy, seg.r0() * k + RPAD, seg.r1() * k - RPAD,
                    seg.a0(), seg.a1(), 0.75f, fill[i]);
            Plate plate = plates.get(seg.id());
            // Dark disk slightly larger than the icon, so portraits stand out on any fill.
            if (plate != null && plate.icon() > 0) {
                GuiShapes.arcAA(g, cx + plate.ix(), cy + plate.iy(), 0, plate.icon() / 2f + 1.5f,
                        0, TURN, 0, Palette.withAlpha(INK, faded[i] ? 0.3f : 0.55f));
            }
        }

        // The middle disk ends 2 units inside the first ring's inner edge.
        float mid = r0Unit * k - 2f;
        GuiShapes.arcAA(g, cx, cy, 0, mid, 0, TURN, 0, FACE_BG);
        // Rim is gold at the graph root and cyan when re-centred, matching the caption colour.
        GuiShapes.arcAA(g, cx, cy, mid - 1.2f, mid, 0, TURN, 0,
                centre == null ? 0xFFFFDF76 : 0xFF54DBF4);
        if (selectedId != null) {
            for (Seg seg : segs) {
                if (seg.id().equals(selectedId)) {
                    outline(g, cx, cy, seg);
                    break;
                }
            }
        }

        // Ends the shape pass before the textured portraits and text drawn next.
        Draw.endGeom(g);

        for (int i = 0; i < n; i++) {
            Plate plate = plates.get(segs.get(i).id());
            if (plate != null && plate.icon() > 0) {
                RacePortraits.draw(g, segs.get(i).id(), family,
                        cx + plate.ix() - plate.icon() / 2f,
                        cy + plate.iy() - plate.icon() / 2f, plate.icon(),
                        faded[i] ? 0.45f : 1f);
            }
        }
        middleFace(g, cx, cy, mid);

        for (int i = 0; i < n; i++) {
            Plate plate = plates.get(segs.get(i).id());
            // Text ink is chosen from the segment's own fill.
            if (plate != null) plate(g, cx, cy, plate, ink(fill[i]));
        }
        middleLabel(g, cx, cy, mid);
        footer(g, bar);
        footerAt = bar;
    }

    /**
     * Blends the fill over the dark backdrop by its alpha and takes luminance with weights 0.2126,
     * 0.7152, 0.0722; above 0.42 the dark INK is used, otherwise the light one.
     */
    private static int ink(int fill) {
        int over = Palette.mix(0xFF071628, fill | 0xFF000000, ((fill >>> 24) & 0xFF) / 255f);
        float l = (0.2126f * ((over >> 16) & 0xFF) + 0.7152f * ((over >> 8) & 0xFF)
                + 0.0722f * (over & 0xFF)) / 255f;
        return l > 0.42f ? INK : 0xFFEFE6CF;
    }

    /**
     * Centres each line horizontally and the stack vertically on the text point; the pose is
     * popped even if drawing throws.
     */
    private void plate(GuiGraphics g, float cx, float cy, Plate plate, int ink) {
        ResourceLocation fontId = RebirthFonts.sansId(plate.font());
        int lh = lh(plate.font());
        float h = plate.lines().size() * lh;
        g.pose().pushPose();
        try {
            // Upright plates snap to whole pixels for crisp text; rotated ones keep fractional
            // positions.
            if (plate.deg() == 0) {
                g.pose().translate(Math.round(cx + plate.tx()), Math.round(cy + plate.ty()), 0);
            } else {
                g.pose().translate(cx + plate.tx(), cy + plate.ty(), 0);
                g.pose().mulPose(Axis.ZP.rotationDegrees(plate.deg()));
            }
            for (int i = 0; i < plate.lines().size(); i++) {
                String line = plate.lines().get(i);
                int width = tw(line, plate.font());
                TextStyles.draw(g, RebirthFonts.sans(Component.literal(line), plate.font()),
                        -width / 2f, TextStyles.centerY(fontId, -h / 2f + i * lh, lh), ink, false);
            }
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Rims the segment with 1.6-unit inner and outer arcs and, unless it covers the whole turn, a
     * line along each side edge.
     */
    private void outline(GuiGraphics g, float cx, float cy, Seg seg) {
        float r0 = seg.r0() * k + RPAD;
        float r1 = seg.r1() * k - RPAD;
        int rim = RIM_SEL;
        double a0 = seg.a0();
        double a1 = seg.a1();
        GuiShapes.arcAA(g, cx, cy, r1 - 1.6f, r1, a0, a1, 0.75f, rim);
        GuiShapes.arcAA(g, cx, cy, r0, r0 + 1.6f, a0, a1, 0.75f, rim);
        if (a1 - a0 >= TURN - 1e-6) return;
        for (int end = 0; end < 2; end++) {
            double a = end == 0 ? a0 : a1;
            float sin = (float) Math.sin(a), cos = (float) -Math.cos(a);
            // Each side line moves 1.55 units along the tangent into the segment, clockwise at a0
            // and counter-clockwise at a1.
            float inset = (end == 0 ? 1 : -1) * 1.55f;
            float px = -cos * inset, py = sin * inset;
            GuiShapes.lineAA(g, cx + sin * r0 + px, cy + cos * r0 + py,
                    cx + sin * r1 + px, cy + cos * r1 + py, 1.6f, rim);
        }
    }

    /** Portrait size for the middle circle, by its radius; 0 when none fits. */
    private int middleFaceSize(float mid) {
        return mid >= 36 ? 24 : mid >= 28 ? 20 : mid >= 20 ? 16 : 0;
    }

    /**
     * Wraps the name to 1.7 times the disk radius; past two lines, the rest after the first is
     * joined and fitted into one second line.
     */
    private List<String> middleLines(String name, float mid) {
        float width = mid * 1.7f;
        List<String> lines = RebirthDraw.wrap(name, (int) width);
        if (lines.size() > 2) {
            lines = List.of(lines.get(0),
                    RebirthDraw.fit(String.join(" ", lines.subList(1, lines.size())), (int) width));
        }
        return lines;
    }

    /**
     * Stack height: portrait plus 3-unit gap, a 9-unit caption and 11 per name line, centred on
     * cy; middleFace and middleLabel both use it so portrait and text line up.
     */
    private float middleTop(float cy, float mid, int nameLines) {
        int face = middleFaceSize(mid);
        float height = (face > 0 ? face + 3 : 0) + 9 + nameLines * 11;
        return cy - height / 2f;
    }

    private void middleFace(GuiGraphics g, float cx, float cy, float mid) {
        String centre = mid();
        GNode node = graph.node(centre);
        int face = middleFaceSize(mid);
        if (node == null || face == 0) return;
        float top = middleTop(cy, mid, middleLines(node.name, mid).size());
        RacePortraits.draw(g, centre, family, cx - face / 2f, top, face, 1f);
    }

    private void middleLabel(GuiGraphics g, float cx, float cy, float mid) {
        String centre = mid();
        GNode node = graph.node(centre);
        // Under a disk radius of 14 no caption or name is drawn.
        if (node == null || mid < 14) return;
        String label = RebirthText.str(this.centre == null
                ? "sun.start" : "sun.centre")
                .toUpperCase(Locale.ROOT);
        List<String> lines = middleLines(node.name, mid);
        int face = middleFaceSize(mid);
        float top = middleTop(cy, mid, lines.size()) + (face > 0 ? face + 3 : 0);

        int kw = TextStyles.miniWidth(label);
        TextStyles.mini(g, label, cx - kw / 2f, top + 1,
                this.centre == null ? 0xFFFFDF76 : 0xFF54DBF4);
        float y = top + 9;
        for (String line : lines) {
            int width = RebirthDraw.ink(line);
            TextStyles.draw(g, line, cx - width / 2f, TextStyles.centerY(y, 11), 0xFFEFE6CF, false);
            y += 11;
        }
    }

    /**
     * Trail from the root to the centre, split by chevrons; every entry but the last stores its
     * padded bounds in crumbs for click. The hint is drawn right-aligned only if 16 units remain
     * after the trail.
     */
    private void footer(GuiGraphics g, Rect bar) {
        crumbs.clear();
        if (bar.isEmpty() || graph == null) return;
        List<String> trail = new ArrayList<>();
        // Prepends up the parent links so the root ends first; with no centre the trail stays
        // empty.
        for (String at = centre; at != null; at = parent.get(at)) trail.add(0, at);
        // Puts the root at the head, which also covers the root-centred case.
        if (trail.isEmpty() || !trail.get(0).equals(graph.root)) trail.add(0, graph.root);

        int x = bar.x() + 6;
        float my = TextStyles.centerY(bar.y(), bar.h());
        for (int i = 0; i < trail.size(); i++) {
            if (i > 0) x = TextStyles.draw(g, "›", x, my, Palette.muted(), false) + 4;
            String id = trail.get(i);
            GNode node = graph.node(id);
            String name = node == null ? id : node.name;
            boolean current = i == trail.size() - 1;
            int end = TextStyles.draw(g, name, x, my,
                    current ? 0xFFEFE6CF : 0xFF54DBF4, false);
            if (!current) {
                crumbs.add(new Object[]{new Rect(Math.round(x) - 2, bar.y(),
                        Math.round(end - x) + 4, bar.h()), id});
            }
            x = end + 4;
        }
        String hint = RebirthText.str("sun.hint");
        int hw = RebirthDraw.ink(hint);
        if (x + 16 + hw < bar.right() - 6) {
            TextStyles.draw(g, hint, bar.right() - 6 - hw, my, Palette.muted(), false);
        }
    }

    /**
     * Bar passed to the last draw.
     */
    private Rect footerAt = Rect.EMPTY;

    /** Screen bounds of the widest first-ring segment, or empty when it lies outside the area. */
    Rect blockBox() {
        Seg tribe = null;
        for (Seg seg : segs) {
            if (seg.depth() == 1 && (tribe == null
                    || seg.a1() - seg.a0() > tribe.a1() - tribe.a0())) tribe = seg;
        }
        if (tribe == null) return Rect.EMPTY;
        float cx = cx(), cy = cy();
        float r0 = tribe.r0() * k, r1 = tribe.r1() * k;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // Bounds come from 25 evenly spaced angles at both the inner and outer radius.
        for (int i = 0; i <= 24; i++) {
            double a = tribe.a0() + (tribe.a1() - tribe.a0()) * i / 24.0;
            for (float r : new float[]{r0, r1}) {
                float x = cx + (float) Math.sin(a) * r;
                float y = cy - (float) Math.cos(a) * r;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        Rect box = new Rect(Math.round(minX), Math.round(minY),
                Math.round(maxX - minX), Math.round(maxY - minY));
        // Up to 8 units of overhang are tolerated; beyond that the box is empty.
        if (box.x() < area.x() - 8 || box.right() > area.right() + 8
                || box.y() < area.y() - 8 || box.bottom() > area.bottom() + 8) return Rect.EMPTY;
        return box;
    }

    /** Screen bounds of the middle circle. */
    Rect middleBox() {
        if (graph == null) return Rect.EMPTY;
        float r = r0Unit * k;
        return new Rect(Math.round(cx() - r), Math.round(cy() - r),
                Math.round(2 * r), Math.round(2 * r));
    }

    Rect footerBox() {
        return footerAt;
    }

    /** The hit region under a point: a segment id, the "#middle" tag, or null. */
    @Nullable String hit(double mx, double my) {
        if (graph == null || !area.contains(mx, my)) return null;
        double dx = mx - cx(), dy = my - cy();
        double r = Math.hypot(dx, dy);
        // Anything within the middle disk radius is the centre control.
        if (r <= r0Unit * k) return "#middle";
        // Same clockwise-from-up angle as the layout, in 0 to TURN.
        double a = Math.atan2(dx, -dy);
        if (a < 0) a += TURN;
        for (Seg seg : segs) {
            // Half-open bounds put a point on a shared edge in one segment only; the drawing
            // insets are ignored here.
            if (r >= seg.r0() * k && r < seg.r1() * k && a >= seg.a0() && a < seg.a1()) return seg.id();
        }
        return null;
    }

    /** An actual race under the point, never the "#middle" control. */
    @Nullable String hitForm(double mx, double my) {
        String id = hit(mx, my);
        return id == null || id.startsWith("#") ? null : id;
    }

    /**
     * Apply a click: navigate breadcrumbs, step the centre back, or select/re-centre a race.
     * Returns the clicked race id, or null.
     */
    @Nullable String click(double mx, double my) {
        // Breadcrumbs from the last footer draw take priority over the sunburst.
        for (Object[] crumb : crumbs) {
            if (((Rect) crumb[0]).contains(mx, my)) {
                String id = (String) crumb[1];
                // The root maps back to null; pan is reset and geoKey cleared so the next ensure
                // rebuilds.
                centre = graph != null && id.equals(graph.root) ? null : id;
                ox = oy = 0;
                geoKey = "";
                return null;
            }
        }
        String id = hit(mx, my);
        if (id == null) return null;
        if (id.equals("#middle")) {
            if (centre != null) {
                // The middle disk steps one level outward, keeping pan.
                String step = parent.get(centre);
                centre = step == null || graph != null && step.equals(graph.root) ? null : step;
                geoKey = "";
            }
            return null;
        }
        long now = s.now();
        // A double click is the same segment again within DOUBLE_MS.
        boolean repeat = id.equals(lastClickId) && now - lastClickAt <= DOUBLE_MS;
        lastClickAt = now;
        lastClickId = id;
        // Only a race with children becomes the centre; clearing lastClickId keeps a third click
        // from counting again. The id is returned either way.
        if (repeat && !kids(id).isEmpty()) {
            centre = id;
            ox = oy = 0;
            geoKey = "";
            lastClickId = null;
        }
        return id;
    }

    void pan(double dx, double dy) {
        panTo(ox + (float) dx, oy + (float) dy);
    }

    float panX() {
        return ox;
    }

    float panY() {
        return oy;
    }

    /**
     * Clamps each axis of the offset to the scaled outer radius.
     */
    void panTo(float dx, float dy) {
        float limit = Math.max(0, outerUnit * k);
        ox = Math.max(-limit, Math.min(limit, dx));
        oy = Math.max(-limit, Math.min(limit, dy));
    }

    /**
     * Scales k by exp(0.18 * scroll), about 1.197 per notch, within minK and MAX_K, and shifts the
     * pan so the point under the cursor stays put. With px 100, ox 0 and k going from 1 to 2, ox
     * becomes -100, so that point is at -100 + 100 * 2 = 100 as before.
     */
    void zoom(double mx, double my, double scroll) {
        float old = minK();
        float target = Math.max(old, Math.min(MAX_K, k * (float) Math.exp(scroll * 0.18)));
        if (target == k) return;
        float centreX = area.x() + area.w() / 2f;
        float centreY = area.y() + area.h() / 2f;
        float px = (float) mx - centreX, py = (float) my - centreY;
        ox = px - (px - ox) * target / k;
        oy = py - (py - oy) * target / k;
        k = target;
        // At the minimum zoom the view snaps back to centred.
        if (k == old) {
            ox = oy = 0;
        } else {
            panTo(ox, oy);
        }
    }
}
