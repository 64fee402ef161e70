package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.data.AwakeningText;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * What the Sage <em>says</em>, derived from the session state, and the typed banner and strip that
 * draw it. The lines are rebuilt only when the state they depend on changes.
 */
public final class VoiceModel {
    /** Translation key prefix of the sage's line prefixes. */
    private static final String P = "tensura_gui.sage.prefix.";

    /**
     * One thing the Sage says: a short prefix, the full message, and an optional compact message used
     * when the full message does not fit.
     */
    public record Line(Component prefix, Component message, @Nullable Component shortMessage) {
        public Line(Component prefix, Component message) {
            this(prefix, message, null);
        }
    }

    private final RebirthSession session;

    private List<Line> lines = List.of();
    private long changedAt;
    /**
     * MIN_VALUE and -1 serve as "never built" markers so the first lines() call always rebuilds.
     */
    private int lastKeyHash = Integer.MIN_VALUE;
    private int lastRev = -1;

    // The rendered (width-fitted, short-or-full) form of `lines`, computed lazily by layoutLines and
    // keyed by the same keyHash as build() plus the measured width.
    private final List<String> drawnPrefix = new ArrayList<>();
    private final List<String> drawnMsg = new ArrayList<>();
    /**
     * -1 never matches a real key hash set by lines(), forcing the first layout.
     */
    private int drawnFor = -1;
    private int drawnWidth = -1;
    /** Bitmask over {@link #drawnMsg}: which lines were CUT to fit. A tip shows only when its line is cut. */
    private int drawnCut;
    @Nullable
    private Component fullText;

    public VoiceModel(RebirthSession session) {
        this.session = session;
    }

    private static Component prefix(String key) {
        return Component.translatable(P + key);
    }

    public List<Line> lines() {
        RebirthState s = session.state();
        // The state revision is a cheap first check; only when it moves is the fuller key hash
        // computed.
        if (s.rev == lastRev) return lines;
        lastRev = s.rev;
        int h = keyHash(s);
        // A new revision with the same key hash keeps the old lines and changedAt, so unrelated
        // state changes do not retype the text.
        if (h != lastKeyHash) {
            lastKeyHash = h;
            lines = build(s);
            long now = session.now();
            // Opening types from shortly after openedAt; a live selection change retypes from here.
            changedAt = session.openingElapsed() != Long.MAX_VALUE ? session.openedAt() + 300L : now;
            // The line set changed, so the fitted form is stale. Recompute on next draw.
            drawnFor = -1;
            fullText = null;
            // Narration runs only on rebuild, so the same lines are never spoken twice.
            narrate();
        }
        return lines;
    }

    public long changedAt() {
        // Calling lines() first makes changedAt current with the latest state.
        lines();
        return changedAt;
    }

    /** Everything {@link #build} reads, folded into one int. */
    private int keyHash(RebirthState s) {
        RebirthCatalog c = session.catalog();
        boolean noMatch = session.searchHasNoMatch();
        String fin = cycledFinal(s);
        // Search text only counts when there is no match, and the paths fields only on the PATHS
        // view, so edits that build() ignores do not cause retyping.
        return Objects.hash(s.view, s.randomSelected, s.selectedId, s.touched, noMatch,
                noMatch ? s.search : null, c.mode(),
                // The paths lines read a race, a lineage, and a trace, which only matter on the PATHS screen.
                s.view == RebirthState.View.PATHS ? s.pathsRace : null,
                s.view == RebirthState.View.PATHS ? s.trace : null,
                s.view == RebirthState.View.PATHS ? s.lineage : null,
                // The node a cycle landed on, which the cycle line names.
                fin);
    }

    /**
     * The node the in-graph cycle settled on for {@code selectedId}, or null when not on the main view,
     * when another race is selected, or when random is selected.
     */
    @Nullable
    private String cycledFinal(RebirthState s) {
        if (s.view != RebirthState.View.MAIN || s.cycledFor == null) return null;
        // A cycle result counts only while its race is still the selection and random is not
        // chosen.
        if (!s.cycledFor.equals(s.selectedId) || s.randomSelected) return null;
        return s.focusMap.get(s.cycledFor);
    }

    private List<Line> build(RebirthState s) {
        List<Line> out = new ArrayList<>(2);
        RebirthCatalog c = session.catalog();
        RaceFacts inspected = session.selected();
        switch (s.view) {
            case DONE -> {
                if (inspected != null) {
                    out.add(new Line(prefix("confirmed"), RebirthText.tr("voice.sealed", inspected.name()),
                            RebirthText.tr("voice.sealed.short", inspected.name())));
                } else {
                    out.add(new Line(prefix("confirmed"), RebirthText.tr("voice.sealed.random")));
                }
            }
            case CONFIRM -> out.add(new Line(prefix("question"), RebirthText.tr("voice.contract")));
            case PATHS -> {
                RaceFacts route = s.pathsRace == null ? null : c.byId(s.pathsRace);
                if (route == null) break;
                RaceGraph rt = null;
                try {
                    // A race whose graph already failed is not rebuilt; a throw while building is
                    // swallowed and shown as the paths error line.
                    if (!c.graphs().failed(route.id()))
                        rt = c.graphs().graph(route.id(),
                                new GraphOptions(route.insect() ? s.lineage : "all", false, Set.of()));
                } catch (RuntimeException | LinkageError ignored) {}
                if (rt == null) {
                    // The race's graph could not be built; say so.
                    out.add(new Line(prefix("notice"), RebirthText.tr("voice.paths_error")));
                    break;
                }
                // rt.forms appears twice: once to pick the plural form and once as the number
                // shown.
                out.add(new Line(prefix("answer"), RebirthText.plural("voice.paths.count",
                        rt.forms, rt.forms, route.name())));
                if (route.insect()) {
                    out.add(new Line(prefix("notice"),
                            RebirthText.tr("voice.paths.fate",
                                    fateCount(rt))));
                    // Insect routes stop after the fate line and never show the trace or awaken
                    // hint.
                    break;
                }
                GNode t = s.trace == null ? null : rt.node(s.trace);
                List<GEdge> road = t == null ? null : Roads.roadTo(rt, t.id);
                GEdge awaken = null;
                // Only the first AWAKEN edge along the road to the traced node is used.
                if (road != null) {
                    for (GEdge e : road)
                        if (e.kind == EdgeKind.AWAKEN) {
                            awaken = e;
                            break;
                        }
                }
                if (t != null && awaken != null) {
                    out.add(new Line(prefix("answer"),
                            AwakeningText.voiceAwaken(c, route, rt, road, awaken, t.name)));
                } else {
                    out.add(new Line(prefix("answer"), RebirthText.tr("voice.paths.hint")));
                }
            }
            default -> {
                if (session.searchHasNoMatch()) {
                    String q = s.search.trim();
                    out.add(new Line(prefix("notice"), RebirthText.tr("voice.search_none", q),
                            RebirthText.tr("voice.search_none.short", q)));
                } else if (s.randomSelected) {
                    // Random is selected: the pool size, plus what can be done with it.
                    if (session.readOnly()) {
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.browse.random",
                                c.randomPoolSize())));
                        out.add(new Line(prefix("notice"), RebirthText.tr("voice.browse.readonly"),
                                RebirthText.tr("voice.browse.readonly.short")));
                    } else {
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.random.1",
                                c.randomPoolSize())));
                        out.add(new Line(prefix("question"), RebirthText.tr("voice.random.2")));
                    }
                } else if (!s.touched) {
                    MenuMode mode = c.mode();
                    if (mode == MenuMode.BROWSE) {
                        out.add(new Line(prefix("notice"), RebirthText.tr("voice.browse.1"),
                                RebirthText.tr("voice.browse.1.short")));
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.browse.2"),
                                RebirthText.tr("voice.browse.2.short")));
                    } else if (mode == MenuMode.RACE_RESET) {
                        out.add(new Line(prefix("notice"), RebirthText.tr("voice.reset.1")));
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.reset.2"),
                                RebirthText.tr("voice.reset.2.short")));
                    } else if (mode == MenuMode.MAGIC) {
                        out.add(new Line(prefix("notice"), RebirthText.tr("voice.magic.1")));
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.magic.2",
                                NumFmt.fmt(c.magicAura()), NumFmt.fmt(c.magicMagicule()))));
                    } else {
                        out.add(new Line(prefix("notice"), RebirthText.tr("voice.first.1")));
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.first.2"),
                                RebirthText.tr("voice.first.2.short")));
                    }
                } else if (inspected != null) {
                    out.add(new Line(prefix("confirmed"), RebirthText.tr("voice.selected",
                            inspected.name())));
                    // An in-graph cycle names the node it landed on and that node's final position.
                    String fin = cycledFinal(s);
                    // The final position is looked up only when a cycle has landed; a null
                    // position falls through to the read-only or ask line.
                    int[] pos = fin == null ? null : session.finalPosition(inspected);
                    if (pos != null) {
                        RaceGraph g = session.defaultGraphOf(inspected);
                        GNode node = g == null ? null : g.node(fin);
                        // If the graph or node cannot be found, the raw node id is shown as the
                        // name.
                        String name = node == null ? fin : node.name;
                        out.add(new Line(prefix("answer"), RebirthText.tr("voice.cycle", name, pos[0], pos[1]),
                                RebirthText.tr("voice.cycle.short", name, pos[0], pos[1])));
                    } else if (session.readOnly()) {
                        // Read-only screen: there is nothing to ask for.
                        out.add(new Line(prefix("notice"), RebirthText.tr("voice.browse.readonly"),
                                RebirthText.tr("voice.browse.readonly.short")));
                    } else {
                        out.add(new Line(prefix("question"), RebirthText.tr("voice.ask")));
                    }
                }
            }
        }
        return out;
    }

    /** The number of FATE edges leaving the root, or 6 when there are none. */
    private static int fateCount(RaceGraph rt) {
        int n = 0;
        for (GEdge e : rt.rootNode().outE) if (e.kind == EdgeKind.FATE) n++;
        // An empty count is shown as 6, never 0.
        return n == 0 ? 6 : n;
    }

    /**
     * Speak what the Sage just said, if a narrator is active. Runs only when the lines are rebuilt.
     * The confirm view stays silent, a touched main-view selection is narrated as its row, and a
     * cycled final speaks only its answer line.
     */
    private void narrate() {
        try {
            Minecraft m = Minecraft.getInstance();
            if (m.getNarrator() == null || !m.getNarrator().isActive() || lines.isEmpty()) return;
            RebirthState s = session.state();
            if (s.view == RebirthState.View.CONFIRM) return;
            RaceFacts cur = session.selected();
            // A touched main-view selection is narrated as its row instead, but only when the
            // search matches and no cycle result is named.
            if (s.view == RebirthState.View.MAIN && s.touched && cur != null
                    && !session.searchHasNoMatch() && cycledFinal(s) == null) {
                Narration.row(cur);
                return;
            }
            // In-graph cycle: only the answer line, naming where the cycle landed, is spoken.
            if (cycledFinal(s) != null && lines.size() > 1) {
                m.getNarrator().sayNow(lines.get(1).message().getString());
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (Line l : lines) {
                sb.append(l.prefix().getString()).append(' ').append(l.message().getString());
                sb.append(' ');
            }
            m.getNarrator().sayNow(sb.toString().trim());
        } catch (RuntimeException ignored) {
            // Narration failures must not break the menu.
        }
    }

    /**
     * (Re)fit {@link #lines} to the measuring width, only when the lines or the width have actually
     * changed. A line that does not fit falls back to its short message, then is cut to fit.
     */
    private void layoutLines(int pw) {
        List<Line> ls = lines();
        // Both the key hash and the width must match to reuse the fitted text; a width change
        // alone refits.
        if (drawnFor == lastKeyHash && drawnWidth == pw) return;
        drawnFor = lastKeyHash;
        drawnWidth = pw;
        drawnPrefix.clear();
        drawnMsg.clear();
        drawnCut = 0;
        for (Line ln : ls) {
            String pre = ln.prefix().getString();
            String msg = ln.message().getString();
            // The message gets what is left after the prefix and one space.
            int max = pw - RebirthDraw.font().width(pre + " ");
            String m = msg;
            // The short message is tried only when the full one overflows, and is still fitted
            // afterwards.
            if (RebirthDraw.ink(m) > max && ln.shortMessage() != null) m = ln.shortMessage().getString();
            String fit = RebirthDraw.fit(m, max);
            // The cut bit is set whenever the drawn text differs from the full message, so
            // switching to the short message also counts as cut; bit i matches index i in
            // drawnMsg.
            if (!fit.equals(msg)) drawnCut |= 1 << drawnMsg.size();
            drawnPrefix.add(pre);
            drawnMsg.add(fit);
        }
    }

    /**
     * The full sage text for the banner's hover tip. Present only when one of the banner's lines is
     * cut.
     */
    @Nullable
    public Component bannerTip() {
        int n = Math.min(2, drawnMsg.size());
        // Mask of the last n lines, the ones the banner shows; with 3 lines and n = 2 this is 0b11
        // << 1 = 0b110.
        int keep = n == 0 ? 0 : ((1 << n) - 1) << (drawnMsg.size() - n);
        return (drawnCut & keep) != 0 ? fullText() : null;
    }

    /** The sage strip's tip, same shape as {@link #bannerTip}: only a cut line explains itself. */
    @Nullable
    public Component stripTip() {
        if (drawnMsg.isEmpty()) return null;
        // Only the last line's bit matters, since the strip draws only that line.
        return (drawnCut & (1 << (drawnMsg.size() - 1))) != 0 ? fullText() : null;
    }

    private Component fullText() {
        // Cached until the lines are rebuilt, where it is reset to null.
        if (fullText == null) {
            StringBuilder sb = new StringBuilder();
            for (Line ln : lines) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(ln.prefix().getString()).append(' ').append(ln.message().getString());
            }
            fullText = Component.literal(sb.toString());
        }
        return fullText;
    }

    /**
     * How many of {@code total} characters may be drawn now. Nothing before {@link #changedAt}, then
     * typed on from it; the done view always shows everything.
     */
    private int typedChars(int total) {
        if (session.state().view == RebirthState.View.DONE) return total;
        if (session.now() < changedAt) return 0;
        // Typing starts from changedAt across the total characters; 30 and 1200 are passed to
        // Motion.typed as given.
        return Motion.typed(changedAt, total, 30, 1200);
    }

    /**
     * The banner: up to the last two lines, each a {@code prefix message} pair centred on {@code cx},
     * typed in with a blinking caret. {@code wrap} is the banner width.
     */
    public void drawBanner(GuiGraphics g, int cx, int py, int wrap) {
        if (wrap <= 0) return;
        // The wide banner frame, behind the prefix/message pair.
        Draw.sprite(g, RebirthArt.VOICE_BANNER_TALL, cx - wrap / 2, py, wrap, 32);
        Draw.sprite(g, Sprites.Menu.VOICE_BANNER_GEM, cx - 6, py - 5, 12, 10);

        // 60 px of the banner width is kept free for the frame around the text.
        layoutLines(wrap - 60);
        int n = Math.min(2, drawnPrefix.size());
        if (n == 0) return;
        // With more than two lines, only the last two are drawn.
        int base = drawnPrefix.size() - n;
        int bannerW = 0;
        for (int i = base; i < drawnPrefix.size(); i++) {
            bannerW += drawnMsg.get(i).length();
        }
        // One character budget covers both lines: the first line uses its part and the rest goes
        // to the second.
        int budget = typedChars(bannerW);
        // With two lines, the block starts 12 px down and eases up to 8 px once the first line is typed.
        int shift = budget - drawnMsg.get(base).length();
        // shift counts characters typed beyond the first line, so the block eases up over the
        // first 3 of them; with one line it sits at py + 12.
        float roomT = n == 1 ? 1f : Motion.clamp01(shift / 3.0F);
        float line1Y = n == 1 ? py + 12 : Math.round(Motion.lerp(py + 12, py + 8, roomT));
        Overlays ov = session.overlays();
        // The caret rides the line being typed, or the last line once everything is typed.
        for (int i = 0; i < n; i++) {
            String pre = drawnPrefix.get(base + i);
            String msg = drawnMsg.get(base + i);
            // Prefix + message measured as one run and centred under cx.
            String whole = pre + " " + msg;
            int x = Math.round(cx - RebirthDraw.ink(whole) / 2f);
            int y = Math.round(line1Y) + i * 9;

            // The budget can already be negative or exhausted here; clamping to 0 shows nothing on
            // that line.
            int shown = Math.max(0, Math.min(msg.length(), budget));
            budget -= shown;
            String head = shown >= msg.length() ? msg : msg.substring(0, shown);
            boolean typing = shown < msg.length();

            // A line covered by an overlay, such as a placed tip, is skipped along with its caret,
            // but still uses up its share of the budget.
            boolean hidden = ov.hides(x, y, RebirthDraw.font().width(whole), 9);
            int px = x + RebirthDraw.font().width(pre + " ");
            if (!hidden) {
                TextStyles.draw(g, pre, x, y, 0xFF8FF3FF, false);
                TextStyles.draw(g, head, px, y, 0xFFEFE6CF, false);
            }
            if ((typing || i == n - 1) && !hidden && Motion.blink(530L)) {
                float caretX = px + RebirthDraw.ink(head) + 2;
                Draw.fill(g, caretX, y, caretX + 4, y + 8, Palette.alpha(0xFF8FF3FF, 0.85f));
            }
            // Stop after the line being typed so later lines stay hidden; a fully typed line moves
            // on unless it is the last.
            if (!typing && i != n - 1) continue;
            break;
        }
    }

    /** The single-line sage strip in the given box: the last line, typed in with a blinking caret. */
    public void drawStrip(GuiGraphics g, Rect r) {
        if (r == null || r.isEmpty()) return;
        Draw.sprite(g, Sprites.Menu.SAGE_STRIP, r.x(), r.y(), r.w(), 12);
        Draw.sprite(g, Sprites.Menu.SAGE_GEM, r.x() + 3, r.y() + 2, 8, 8);

        // Width left after the gem, the text inset and a right margin.
        layoutLines(r.w() - 16 - 10 - 6);
        if (drawnPrefix.isEmpty()) return;
        int last = drawnPrefix.size() - 1;
        String pre = drawnPrefix.get(last);
        String msg = drawnMsg.get(last);
        int budget = typedChars(msg.length());
        String head = budget >= msg.length() ? msg : msg.substring(0, Math.max(0, budget));
        int x = r.x() + 15;
        int y = r.y() + 2;
        // Hidden entirely when an overlay covers the text.
        if (session.overlays().hides(x, y, r.w() - 20, 9)) return;
        TextStyles.draw(g, pre, x, y, 0xFF8FF3FF, false);
        int px = x + RebirthDraw.font().width(pre + " ");
        TextStyles.draw(g, head, px, y, 0xFFEFE6CF, false);
        if (Motion.blink(530L)) {
            float caretX = px + RebirthDraw.ink(head) + 2;
            Draw.fill(g, caretX, y, caretX + 4, y + 8, Palette.alpha(0xFF8FF3FF, 0.85f));
        }
    }
}
