package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.graph.EdgeKind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One breadth-first search that answers both awakening questions at once:
 * where a {@code DEMON_LORD} awakening can happen, and where a {@code HERO}
 * awakening can happen.
 *
 * <p>The state is {@code (form, soul, awakened)}.
 */
public final class AwakeningPaths {

    /** The four souls a form can carry. {@link #MORTAL} is the default soul. */
    public enum Soul {
        MORTAL, MAJIN, HOLY, CHAOS;

        /** Whether this soul allows a demon lord awakening. */
        public boolean demonLord() { return this == MAJIN || this == CHAOS; }

        /** Whether this soul allows a hero awakening; MAJIN is the only one that does not. */
        public boolean hero() { return this != MAJIN; }

        /** Accepts DEFAULT as an alias for MORTAL; unknown names give null. */
        public static Soul parse(String s) {
            if (s == null) return null;
            return switch (s.trim().toUpperCase(Locale.ROOT)) {
                case "MORTAL", "DEFAULT" -> MORTAL;
                case "MAJIN" -> MAJIN;
                case "HOLY" -> HOLY;
                case "CHAOS" -> CHAOS;
                default -> null;
            };
        }
    }

    /** Which awakening, if any, a state has gone through. */
    public enum Awakened { NONE, DEMON_LORD, HERO }

    /** Whether an awakening is available from birth, only later, or never. */
    public enum Reach { BIRTH, LATER, NONE }

    /** The kinds of condition a step can be gated on. */
    public enum GateKind { AWAKENED, ALIGNMENT, DEMON_LORD, HERO }

    /** One gate on a transition. {@code soul} is used only for {@link GateKind#ALIGNMENT}; null means any. */
    public record Gate(GateKind kind, Soul soul) {
        boolean holds(Soul soul, Awakened awakened) {
            return switch (kind) {
                case AWAKENED -> awakened != Awakened.NONE;
                case ALIGNMENT -> this.soul == null || soul == this.soul;
                case DEMON_LORD -> awakened == Awakened.DEMON_LORD;
                case HERO -> awakened == Awakened.HERO;
            };
        }
    }

    /** One edge out of a node, with its gates and the soul it sets, if any. */
    public record Step(String to, EdgeKind kind, List<Gate> gates, Soul sets) {}

    /** What the search walks over. */
    public interface Source {
        /** The alignment of a form. */
        Soul alignment(String form);

        /** The soul a form sets when entered; {@code null} when it sets none. */
        Soul entering(String form);

        List<Step> out(String form);

        /** Called once per expanded state; cooperative cancellation point. */
        default void checkpoint() { }
    }

    /** Bounds both searches. */
    static final int MAX_STATES = 20_000;
    /**
     * At most this many forms are listed per awakening in a Result.
     */
    static final int MAX_FORMS = 8;

    public record State(String form, Soul soul, Awakened awakened) { }

    private AwakeningPaths() { }

    /**
     * The soul carried out of an edge. A FATE edge takes the target's alignment;
     * otherwise the soul the target sets on entering wins, then the soul set by
     * the step, then the current soul (a MORTAL soul takes the target's alignment).
     */
    public static Soul next(Soul current, EdgeKind kind, Soul alignment, Soul sets, Soul entering) {
        // A form with no alignment counts as MORTAL, so the FATE case never returns null.
        Soul align = alignment == null ? Soul.MORTAL : alignment;
        // FATE ignores the current soul, the step soul and the entering soul entirely.
        if (kind == EdgeKind.FATE) return align;
        // A step's own soul beats the current one; a MORTAL soul with no step soul adopts the
        // target's alignment, e.g. MORTAL into a HOLY form gives HOLY.
        Soul fallback = sets != null ? sets : (current == Soul.MORTAL ? align : current);
        return entering != null ? entering : fallback;
    }

    /** The awakenings offered to a soul at a form with the given alignment. */
    public static EnumSet<Awakened> awakenings(Soul soul, Soul formAlignment) {
        EnumSet<Awakened> out = EnumSet.noneOf(Awakened.class);
        if (soul.demonLord()) out.add(Awakened.DEMON_LORD);
        // The hero offer checks the form's alignment too, so a MAJIN soul at a HOLY form is still
        // offered HERO.
        if (formAlignment == null || formAlignment.hero() || soul.hero()) out.add(Awakened.HERO);
        return out;
    }

    public static Result of(String root, Source source) {
        // The birth soul is the root's alignment; a Source returning null here makes the later
        // demonLord() calls throw.
        Soul soul = source.alignment(root);
        State start = new State(root, soul, Awakened.NONE);
        var parent = new LinkedHashMap<State, State>();
        parent.put(start, null);
        ArrayDeque<State> queue = new ArrayDeque<>();
        queue.add(start);
        // Awakenings offered at each form reached while still unawakened.
        var awakenAt = new HashMap<String, EnumSet<Awakened>>();

        // The cap counts recorded states, not expanded ones, so the search can stop with queued
        // states left unexpanded and the result may be partial.
        while (!queue.isEmpty() && parent.size() < MAX_STATES) {
            source.checkpoint();
            State cur = queue.poll();
            var out = source.out(cur.form);
            // Awakening is tried only once per route: awakened states never awaken again.
            if (cur.awakened == Awakened.NONE) {
                var offered = awakenings(cur.soul, source.alignment(cur.form));
                awakenAt.computeIfAbsent(cur.form, f -> EnumSet.noneOf(Awakened.class)).addAll(offered);
                var trials = new ArrayList<Step>();
                for (var s : out) if (s.kind == EdgeKind.AWAKEN) trials.add(s);
                // Without awaken edges the awakening happens in place.
                for (Awakened a : new Awakened[] { Awakened.DEMON_LORD, Awakened.HERO }) {
                    if (!offered.contains(a)) continue;
                    // With no AWAKEN edge the state awakens where it stands; otherwise it awakens
                    // only by taking one of those edges, moving to its target.
                    if (trials.isEmpty()) {
                        push(parent, queue, new State(cur.form, cur.soul, a), cur);
                    } else {
                        for (var t : trials) {
                            // AWAKEN edges skip gate checks here, unlike the ordinary steps below.
                            push(parent, queue, new State(t.to, move(source, cur.soul, t), a), cur);
                        }
                    }
                }
            }
            for (var step : out) {
                // AWAKEN edges are handled only above, so an awakened state can never follow one.
                if (step.kind == EdgeKind.AWAKEN || !gatesHold(step, cur)) continue;
                push(parent, queue, new State(step.to, move(source, cur.soul, step), cur.awakened), cur);
            }
        }

        boolean heroMenu = false;
        var demonLordStates = new ArrayList<State>();
        var heroStates = new ArrayList<State>();
        for (var st : parent.keySet()) {
            // A HERO-awakened state is excluded from demon lord routes, and DEMON_LORD from hero
            // routes, so the two awakenings exclude each other.
            if (st.soul.demonLord() && st.awakened != Awakened.HERO) demonLordStates.add(st);
            Soul fa = source.alignment(st.form);
            if (st.awakened != Awakened.DEMON_LORD && awakenings(st.soul, fa).contains(Awakened.HERO)) {
                heroStates.add(st);
                if (fa != Soul.MAJIN) heroMenu = true;
            }
        }

        // BIRTH wins over LATER even when later states also qualify.
        Reach demonLord = soul.demonLord() ? Reach.BIRTH
            : demonLordStates.isEmpty() ? Reach.NONE : Reach.LATER;
        Reach hero = soul.hero() ? Reach.BIRTH
            : heroStates.isEmpty() ? Reach.NONE : Reach.LATER;

        // The test only checks the soul or alignment, so "first" is the earliest point on the BFS
        // path where that awakening became possible, not where it was taken.
        List<State> demonLordFirst = firstStates(parent, demonLordStates, st -> st.soul.demonLord());
        List<State> heroFirst = firstStates(parent, heroStates,
            st -> awakenings(st.soul, source.alignment(st.form)).contains(Awakened.HERO));

        return new Result(root, soul, demonLord, hero, demonLordFirst, heroFirst, heroMenu,
            parent.size(), Collections.unmodifiableMap(awakenAt), enterable(root, source));
    }

    /** Every form reachable without awakening, ignoring alignment gates. */
    private static Set<String> enterable(String root, Source source) {
        var found = new HashSet<String>();
        found.add(root);
        ArrayDeque<String> queue = new ArrayDeque<>();
        queue.add(root);
        // This bound reuses the state cap as a form count, since this walk tracks forms only.
        while (!queue.isEmpty() && found.size() < MAX_STATES) {
            source.checkpoint();
            for (var step : source.out(queue.poll())) {
                // Any non-alignment gate counts as needing an awakening, while alignment gates are
                // ignored, so a form can appear here that the state search never reaches.
                if (step.kind == EdgeKind.AWAKEN || needsAwakening(step)) continue;
                if (found.add(step.to)) queue.add(step.to);
            }
        }
        return Collections.unmodifiableSet(found);
    }

    private static boolean needsAwakening(Step step) {
        for (var g : step.gates) if (g.kind != GateKind.ALIGNMENT) return true;
        return false;
    }

    private static boolean gatesHold(Step step, State cur) {
        for (var g : step.gates) if (!g.holds(cur.soul, cur.awakened)) return false;
        return true;
    }

    private static Soul move(Source source, Soul soul, Step step) {
        Soul entering = step.kind == EdgeKind.FATE ? null : source.entering(step.to);
        return next(soul, step.kind, source.alignment(step.to), step.sets, entering);
    }

    private static void push(LinkedHashMap<State, State> parent, ArrayDeque<State> queue,
                             State next, State from) {
        // First arrival wins; since the queue is FIFO, each state's parent lies on a shortest
        // route from the root.
        if (parent.containsKey(next)) return;
        parent.put(next, from);
        queue.add(next);
    }

    /**
     * The first qualifying state on each route, one per form, ordered by its
     * distance from the root and capped at {@link #MAX_FORMS}.
     */
    private static List<State> firstStates(LinkedHashMap<State, State> parent, List<State> states, Test test) {
        var dist = new LinkedHashMap<String, Integer>();
        var firstOf = new HashMap<String, State>();
        for (var st : states) {
            var path = pathTo(parent, st);
            for (int i = 0; i < path.size(); i++) {
                State s = path.get(i);
                if (test.ok(s)) {
                    // Only the first route to reach a form sets its distance and state, even if a
                    // later route reaches it at the same index.
                    if (dist.putIfAbsent(s.form, i) == null) firstOf.put(s.form, s);
                    break;
                }
            }
        }
        var forms = new ArrayList<>(dist.entrySet());
        // The sort is stable, so equal distances keep first-seen order.
        forms.sort(Map.Entry.comparingByValue());
        var out = new ArrayList<State>();
        for (var e : forms) {
            if (out.size() >= MAX_FORMS) break;
            out.add(firstOf.get(e.getKey()));
        }
        return out;
    }

    private static List<State> pathTo(LinkedHashMap<State, State> parent, State target) {
        var path = new ArrayList<State>();
        // The root's parent is null, which ends the walk.
        for (State s = target; s != null; s = parent.get(s)) path.add(s);
        Collections.reverse(path);
        return path;
    }

    @FunctionalInterface
    private interface Test { boolean ok(State s); }

    /**
     * The outcome of one search: how each awakening can be reached, and the
     * nearest forms where it first becomes possible.
     */
    public static final class Result {
        public final String root;
        public final Soul birth;
        public final Reach demonLord;
        public final Reach hero;
        public final List<String> demonLordForms;
        public final List<Soul> demonLordSouls;
        public final List<String> heroForms;
        /** Whether some hero-eligible state sits on a form whose alignment is not MAJIN. */
        public final boolean heroMenu;
        public final int states;
        private final Map<String, EnumSet<Awakened>> awakenAt;
        private final Set<String> enterable;

        private Result(String root, Soul birth, Reach demonLord, Reach hero,
                       List<State> dlStates, List<State> heroStates, boolean heroMenu, int states,
                       Map<String, EnumSet<Awakened>> awakenAt, Set<String> enterable) {
            this.root = root;
            this.birth = birth;
            this.demonLord = demonLord;
            this.hero = hero;
            List<String> dlForms = new ArrayList<>();
            List<Soul> dlSouls = new ArrayList<>();
            for (State s : dlStates) { dlForms.add(s.form); dlSouls.add(s.soul); }
            List<String> heroForms = new ArrayList<>();
            for (State s : heroStates) heroForms.add(s.form);
            this.demonLordForms = List.copyOf(dlForms);
            this.demonLordSouls = List.copyOf(dlSouls);
            this.heroForms = List.copyOf(heroForms);
            this.heroMenu = heroMenu;
            this.states = states;
            this.awakenAt = awakenAt;
            this.enterable = enterable;
        }

        /** The awakenings offered at this form while unawakened; empty if none. */
        public Set<Awakened> awakeningsAt(String form) {
            EnumSet<Awakened> s = awakenAt.get(form);
            // A copy is returned so callers cannot change the stored set.
            return s == null ? EnumSet.noneOf(Awakened.class) : EnumSet.copyOf(s);
        }

        /** Whether the search reached this form while still unawakened. */
        public boolean reachesUnawakened(String form) { return awakenAt.containsKey(form); }

        /** Whether this form can be entered without any awakening. */
        public boolean enterableUnawakened(String form) { return enterable.contains(form); }
    }
}
