package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphData;
import com.chad.tensuragui.client.rebirth.graph.GraphModel;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.Roads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ring figure of a race's forms: the root at the centre, every form on the ring of its rank,
 * each branch in its own wedge of angle, and the ways between forms as lines. Roads (the tree
 * edge into each form) run out from their parent, along an arc just inside the child's ring and
 * out to the child; other ways run straight.
 */
public final class ConstellationLayout {

    /** Space between neighbouring rings, before scale. */
    private static final float RING_GAP = 64f;
    /** Least room between two stars on one ring, before scale. */
    private static final float STAR_GAP = 42f;
    /** Arc step of a sampled path, in radians. */
    private static final double ARC_STEP = 0.08;

    /** One form placed on its ring. */
    public static final class Star {
        public final GNode form;
        public final int ring;
        public final float x, y;

        Star(GNode form, int ring, float x, float y) {
            this.form = form;
            this.ring = ring;
            this.x = x;
            this.y = y;
        }
    }

    /** Every way between two forms, drawn as one line. */
    public static final class Line {
        public final Star from, to;
        /** The tree edge into {@link #to}; a line of the figure's skeleton. */
        public final boolean road;
        /** The ways this line stands for, the road first; either direction. */
        public final List<GEdge> edges;
        /** x, y pairs from {@link #from} to {@link #to}. */
        public final float[] path;
        /** The path's length, summed over its segments. */
        public final float length;

        Line(Star from, Star to, boolean road, List<GEdge> edges, float[] path) {
            this.from = from;
            this.to = to;
            this.road = road;
            this.edges = edges;
            this.path = path;
            float run = 0;
            for (int i = 2; i < path.length; i += 2) {
                // The path is x, y pairs, so the sum walks consecutive points; a path of one point
                // has length 0.
                run += (float) Math.hypot(path[i] - path[i - 2], path[i + 1] - path[i - 1]);
            }
            this.length = run;
        }

        /** The kind of the way that stands for the line. */
        public EdgeKind kind() {
            // Lines are built only from non-empty groups of ways, and the road or first way leads.
            return edges.get(0).kind;
        }
    }

    public final List<Star> stars;
    public final List<Line> lines;
    public final float minX, maxX, minY, maxY;
    /** Radius of each ring by rank; ring 0 is the root's. */
    public final double[] radius;

    private ConstellationLayout(List<Star> stars, List<Line> lines, double[] radius, float[] box) {
        this.stars = stars;
        this.lines = lines;
        this.radius = radius;
        this.minX = box[0];
        this.minY = box[1];
        this.maxX = box[2];
        this.maxY = box[3];
    }

    /**
     * Lays the graph out for a sky of the given width / height ({@code shape}): a full circle up
     * to 1, narrowing to a half circle opening downward at 2 and beyond, so the figure's box
     * follows the sky. {@code scale} multiplies every distance.
     */
    public static ConstellationLayout of(GraphData data, float shape, float scale) {
        RaceGraph g = GraphModel.graphOf(data, GraphOptions.DEFAULT);
        List<GNode> forms = new ArrayList<>(g.nodes.values());
        GNode root = g.rootNode();
        // With no forms at all the root stays null, and the figure comes out empty with a zero
        // box.
        if (root == null && !forms.isEmpty()) root = forms.get(0);

        // The tree: each form hangs under the origin of its primary way in, walked out from the
        // root so a loop can't hang a form twice. Forms the walk misses hang under the root.
        Map<String, List<GNode>> kids = new HashMap<>();
        Map<String, GEdge> treeIn = new HashMap<>();
        Set<String> placed = new HashSet<>();
        List<GNode> queue = new ArrayList<>();
        if (root != null) {
            placed.add(root.id);
            queue.add(root);
        }
        // The queue grows while it is walked, which gives a breadth-first walk; each pass scans
        // every form.
        for (int qi = 0; qi < queue.size(); qi++) {
            GNode u = queue.get(qi);
            for (GNode n : forms) {
                if (placed.contains(n.id)) continue;
                GEdge in = Roads.primaryIn(g, n);
                // A form joins only under the origin of its primary way in, so each form gets at
                // most one parent.
                if (in != null && in.u.equals(u.id)) {
                    placed.add(n.id);
                    treeIn.put(n.id, in);
                    kids.computeIfAbsent(u.id, k -> new ArrayList<>()).add(n);
                    queue.add(n);
                }
            }
        }
        for (GNode n : forms) {
            // placed.add is false for forms already hung, so only forms the walk missed go under
            // the root.
            if (root != null && placed.add(n.id)) {
                kids.computeIfAbsent(root.id, k -> new ArrayList<>()).add(n);
            }
        }

        // Each ring holds the forms of one rank; a stray form below its parent's ring moves out.
        Map<String, Integer> ring = new HashMap<>();
        if (root != null) ring.put(root.id, 0);
        for (GNode n : queueOrder(root, kids)) {
            if (n == root) continue;
            GEdge in = treeIn.get(n.id);
            int parentRing = in == null ? 0 : ring.getOrDefault(in.u, 0);
            // A form's ring is the largest of its parent's ring + 1, its rank and 1, so a child is
            // never on or inside its parent's ring.
            ring.put(n.id, Math.max(parentRing + 1, Math.max(1, n.rank)));
        }

        // The span of angle the figure fills, centred straight down (screen y grows downward).
        float s = Math.clamp(shape, 1f, 2f);
        // With s = 1, acos(-1) = π, so the span is 2π, a full circle. With s = 2, acos(0) = π/2,
        // so the span is π: from 0 to π, the lower half on screen.
        double span = 2 * Math.acos(1 - 2 / s);
        double from = Math.PI / 2 - span / 2;
        Map<String, Double> angle = new HashMap<>();
        Map<String, Integer> leaves = new HashMap<>();
        if (root != null) {
            leafCount(root, kids, leaves);
            wedge(root, from, from + span, kids, leaves, angle);
        }

        int rings = 1;
        for (int r : ring.values()) rings = Math.max(rings, r + 1);
        double[] radius = new double[rings];
        double gap = RING_GAP * scale;
        for (int r = 1; r < rings; r++) {
            List<Double> on = new ArrayList<>();
            for (var en : ring.entrySet()) {
                // A form without an angle is taken as straight down.
                if (en.getValue() == r) on.add(angle.getOrDefault(en.getKey(), Math.PI / 2));
            }
            double least = Double.MAX_VALUE;
            on.sort(null);
            for (int i = 1; i < on.size(); i++) least = Math.min(least, on.get(i) - on.get(i - 1));
            // On a full circle the first and last stars are neighbours across the seam.
            if (on.size() > 1 && span >= 2 * Math.PI - 1e-6) {
                least = Math.min(least, on.get(0) + 2 * Math.PI - on.get(on.size() - 1));
            }
            // Stars on ring r are r·Δθ apart along the arc; for 42 pixels at a least gap of 0.3
            // rad and scale 1, the radius needs to be 140. A ring with one star, or with stars at
            // the same angle, needs nothing.
            double need = least <= 1e-6 || least == Double.MAX_VALUE ? 0 : STAR_GAP * scale / least;
            // Each ring lies at least one gap and at most four gaps beyond the last; at scale 1,
            // ring 1 lies between 64 and 256.
            radius[r] = Math.max(radius[r - 1] + gap, Math.min(need, radius[r - 1] + gap * 4));
        }

        List<Star> stars = new ArrayList<>();
        Map<String, Star> byId = new LinkedHashMap<>();
        for (GNode n : forms) {
            int r = ring.getOrDefault(n.id, 0);
            double a = angle.getOrDefault(n.id, Math.PI / 2);
            // Ring 0 keeps radius 0, so the root and any form without a ring sit at the centre.
            Star st = new Star(n, r, (float) (radius[r] * Math.cos(a)), (float) (radius[r] * Math.sin(a)));
            stars.add(st);
            byId.put(n.id, st);
        }

        // One line per pair of forms, whatever the direction; the road of the pair leads.
        Map<String, List<GEdge>> pairs = new LinkedHashMap<>();
        for (GEdge e : g.edges) {
            if (!byId.containsKey(e.u) || !byId.containsKey(e.v)) continue;
            // The newline joins the two ids in sorted order, so both directions of a pair share
            // one key.
            String key = e.u.compareTo(e.v) < 0 ? e.u + "\n" + e.v : e.v + "\n" + e.u;
            pairs.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        List<Line> lines = new ArrayList<>();
        for (List<GEdge> ways : pairs.values()) {
            GEdge lead = ways.get(0);
            boolean road = false;
            for (GEdge e : ways) {
                // Identity compare: only the very edge recorded as the tree edge into e.v makes
                // the line a road.
                if (treeIn.get(e.v) == e) {
                    lead = e;
                    road = true;
                    break;
                }
            }
            List<GEdge> ordered = new ArrayList<>(ways);
            ordered.remove(lead);
            ordered.add(0, lead);
            Star a = byId.get(lead.u), b = byId.get(lead.v);
            // A line into an outer ring takes the elbow, along the arc halfway between the child's
            // ring and the one inside it. Lines between forms on the same ring, or from outer to
            // inner, run straight, sampled every 12 pixels at scale 1.
            float[] path = b.ring > a.ring
                    ? elbow(a, b, angle.getOrDefault(a.form.id, Math.PI / 2),
                            angle.getOrDefault(b.form.id, Math.PI / 2), (radius[b.ring - 1] + radius[b.ring]) / 2,
                            a.ring == 0)
                    : straight(a, b, 12f * scale);
            lines.add(new Line(a, b, road, List.copyOf(ordered), path));
        }

        // The first point replaces the zeros, so an empty figure keeps a zero box.
        float[] box = {0, 0, 0, 0};
        boolean first = true;
        for (Star st : stars) {
            first = grow(box, st.x, st.y, first);
        }
        for (Line l : lines) {
            for (int i = 0; i < l.path.length; i += 2) first = grow(box, l.path[i], l.path[i + 1], first);
        }
        return new ConstellationLayout(List.copyOf(stars), List.copyOf(lines), radius, box);
    }

    /** The tree's forms root first, each before its children. */
    private static List<GNode> queueOrder(GNode root, Map<String, List<GNode>> kids) {
        List<GNode> out = new ArrayList<>();
        if (root == null) return out;
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            out.addAll(kids.getOrDefault(out.get(i).id, List.of()));
        }
        return out;
    }

    private static int leafCount(GNode n, Map<String, List<GNode>> kids, Map<String, Integer> out) {
        List<GNode> ks = kids.getOrDefault(n.id, List.of());
        int c = 0;
        for (GNode k : ks) c += leafCount(k, kids, out);
        // A form without children counts as one leaf, so every child gets a non-zero share of its
        // parent's wedge.
        c = Math.max(1, c);
        out.put(n.id, c);
        return c;
    }

    /** Gives each child a share of its parent's wedge by its leaves, and the middle as its angle. */
    private static void wedge(GNode n, double a0, double a1, Map<String, List<GNode>> kids,
                              Map<String, Integer> leaves, Map<String, Double> angle) {
        angle.put(n.id, (a0 + a1) / 2);
        List<GNode> ks = kids.getOrDefault(n.id, List.of());
        int total = 0;
        for (GNode k : ks) total += leaves.get(k.id);
        double at = a0;
        for (GNode k : ks) {
            // Math.max guards a total of zero, though every child counts at least one leaf.
            double share = (a1 - a0) * leaves.get(k.id) / Math.max(1, total);
            wedge(k, at, at + share, kids, leaves, angle);
            at += share;
        }
    }

    /** Out from {@code a} to radius {@code mid}, round the arc to {@code b}'s angle, out to {@code b}. */
    private static float[] elbow(Star a, Star b, double aa, double ab, double mid, boolean fromCentre) {
        List<float[]> pts = new ArrayList<>();
        pts.add(new float[]{a.x, a.y});
        // From the centre there is no angle to leave along: the line runs straight out.
        double start = fromCentre ? ab : aa;
        double turn = ab - start;
        // The short way round.
        turn = Math.IEEEremainder(turn, 2 * Math.PI);
        // At a step of 0.08 rad, a turn of 1 rad takes ceil(12.5) = 13 steps; a turn of zero still
        // takes one.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(turn) / ARC_STEP));
        for (int i = 0; i <= steps; i++) {
            double t = start + turn * i / steps;
            pts.add(new float[]{(float) (mid * Math.cos(t)), (float) (mid * Math.sin(t))});
        }
        pts.add(new float[]{b.x, b.y});
        return flat(pts);
    }

    /** A straight line sampled about every {@code step}. */
    private static float[] straight(Star a, Star b, float step) {
        float len = (float) Math.hypot(b.x - a.x, b.y - a.y);
        // The step is at least 1 and n at least 1, so even two stars at the same point give a path
        // of two points.
        int n = Math.max(1, (int) Math.ceil(len / Math.max(1f, step)));
        List<float[]> pts = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            pts.add(new float[]{a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t});
        }
        return flat(pts);
    }

    private static float[] flat(List<float[]> pts) {
        float[] out = new float[pts.size() * 2];
        int n = 0;
        for (float[] p : pts) {
            // Repeated points add nothing and would give zero-length segments.
            if (n >= 2 && Math.abs(out[n - 2] - p[0]) < 1e-4f && Math.abs(out[n - 1] - p[1]) < 1e-4f) continue;
            out[n++] = p[0];
            out[n++] = p[1];
        }
        // The array is trimmed to the points kept once repeats are dropped.
        return Arrays.copyOf(out, n);
    }

    private static boolean grow(float[] box, float x, float y, boolean first) {
        if (first) {
            box[0] = box[2] = x;
            box[1] = box[3] = y;
            return false;
        }
        box[0] = Math.min(box[0], x);
        box[1] = Math.min(box[1], y);
        box[2] = Math.max(box[2], x);
        box[3] = Math.max(box[3], y);
        return false;
    }
}
