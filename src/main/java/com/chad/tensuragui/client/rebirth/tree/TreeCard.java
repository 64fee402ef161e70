package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.view.DisplayList;
import com.chad.tensuragui.client.rebirth.view.LangStrings;
import com.chad.tensuragui.client.rebirth.view.NodeCard;
import com.chad.tensuragui.client.rebirth.view.RaceTraitsView;
import com.chad.tensuragui.client.rebirth.view.RebirthDraw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.Sprites;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/** The tree's hover card for one form: its name and drawbacks, a state line,
 *  the way into it ({@code from <parent> [via <kind>]:} followed by the live
 *  step's progress, or the static requirement lines when no live step is
 *  known), its skills and stats, and a click hint.
 *
 *  <p>Exposed through a retained {@link com.chad.tensuragui.client.rebirth.view.NodeCard.Card}
 *  for placement. */
final class TreeCard {

    /** Card width. */
    static final int W = 214;

    /** A built card with measured height, the revisions it was built against,
     *  and the retained {@link NodeCard.Card} used for placement. */
    static final class Built {
        final String id;
        final int w;
        final int h;

        final DisplayList dl;

        final int rev;
        final int laterRev;
        private final NodeCard.Card handle;

        Built(String id, int w, int h, DisplayList dl, int rev, int laterRev) {
            this.id = id;
            this.w = w;
            this.h = h;
            this.dl = dl;
            this.rev = rev;
            this.laterRev = laterRev;
            this.handle = new NodeCard.Card(id, w, h);
        }

        NodeCard.Card handle() {
            return handle;
        }
    }

    private TreeCard() {
    }

    private static String tr(String key, Object... args) {
        return I18n.get("tensura_gui.tree." + key, args);
    }

    /** Build (or reuse, while the id and both model revisions are unchanged) the
     *  card for one focused node. The model supplies every live truth. */
    static Built build(TreeModel model, String fid, @Nullable Built prev) {
        // The cached card is returned only when the focused id and both model revisions match. A
        // change to either revision forces a rebuild, even for the same node.
        if (prev != null && prev.id.equals(fid) && prev.rev == model.rev
            && prev.laterRev == model.laterRev) {
            return prev;
        }
        // Built cards always report this width, which equals W.
        final int TW = 214;
        // Six pixels of padding on each side, so the content width is 214 - 12 = 202.
        final int inner = W - 12;
        DisplayList dl = new DisplayList();
        RaceGraph g = model.graph;
        GNode n = g == null ? null : g.node(fid);
        float y;
        // An id missing from the graph, or a missing graph, still yields a card. It is an empty
        // 20-pixel-high card, so callers never receive null.
        if (n == null) {
            dl.height = 20;
            return new Built(fid, TW, 20, dl, model.rev, model.laterRev);
        }
        TreeModel.State state = model.stateOf(fid);
        // Colour precedence is the current form first, then exit, final and awaken-only, and
        // finally the default.
        final int col = state == TreeModel.State.YOU ? 0xFF8FF3FF
            : n.exit ? 0xFF9CA4CB
            : n.isFinal ? 0xFFF0CC6E
            : n.awOnly ? 0xFFD9B8FF
            : 0xFFEFE6CF;
        y = 6;
        dl.text(6, y, RebirthDraw.fit(n.name, inner), col, true);
        // Drawbacks sit 10 below the name line, and the call returns the y after them.
        y = RaceTraitsView.drawbacks(dl, fid, 6, y + 10, inner);
        Optional<EvoModel.Path> plan = model.path(fid);
        // The road from the current form, unfolded, for forms that lie ahead.
        List<GEdge> ahead = state == TreeModel.State.NEXT || state == TreeModel.State.AHEAD
            ? model.unfolded(TreeGraphs.roadFrom(g, model.cur, fid)) : null;
        String line2;
        int line2c;
        // A fold's count line replaces the state line whatever the state is.
        if (n.fold != null) {
            line2 = RebirthText.str("card.fold", n.fold.size());
            line2c = 0xFF9CA4CB;
        } else {
            switch (state) {
                case YOU -> {
                    line2 = tr("card.here");
                    line2c = 0xFF8FF3FF;
                }
                case NEXT -> {
                    // A next form whose requirements cannot be read gets its own line.
                    if (plan.isPresent() && model.unreadable(plan.get())) {
                        line2 = tr("card.next.unknown");
                        line2c = 0xFF9CA4CB;
                    } else if (plan.isPresent()) {
                        EvoModel.Path p = plan.get();
                        line2 = tr("card.next", Fmt.percent(p.progress(), p.ready()),
                            p.met(), p.reqs().size());
                        // A ready path is drawn in gold, and a path still in progress uses the
                        // evolve ramp's base colour.
                        line2c = p.ready() ? 0xFFE5BE5E : Ramp.EVO.base;
                    } else {
                        // Without a tracked path the line names the kind of way in.
                        GEdge ne = model.nextEdge(fid);
                        // With no known next edge, the line falls back to EVOLVE, which maps to
                        // the "closed" key.
                        EdgeKind k = ne == null ? EdgeKind.EVOLVE : ne.kind;
                        line2 = tr("card.next." + nextWay(k));
                        line2c = k == EdgeKind.EVOLVE ? 0xFF9CA4CB : kindColour(k);
                    }
                }
                case AHEAD -> {
                    // With a missing road, the step count reads as zero.
                    int n0 = ahead == null ? 0 : ahead.size();
                    String seg = RebirthText.pluralStr("road.steps", n0, n0).toLowerCase(Locale.ROOT);
                    line2 = tr("card.ahead", seg);
                    line2c = 0xFFEFE6CF;
                }
                case BEHIND -> {
                    line2 = tr("card.behind");
                    line2c = 0xFF9CA4CB;
                }
                default -> {
                    line2 = n.exit ? RebirthText.str("card.exit") : tr("card.out");
                    line2c = 0xFF5D6386;
                }
            }
        }
        for (String l : RebirthDraw.wrap(line2, inner)) {
            dl.text(6, y, l, line2c, true);
            y += 10;
        }
        // A 2-pixel gap separates the state line from the way-in block.
        y += 2;
        // Folds and the current form show no way-in lines.
        if (n.fold == null && state != TreeModel.State.YOU) {
            // The last step of the road ahead is the way into this form.
            GEdge first = ahead != null && !ahead.isEmpty() ? ahead.get(ahead.size() - 1) : null;
            // A next form reached by a non-evolve edge while the road runs longer
            // shows that edge first, then the road's last step as "or later".
            GEdge next = state == TreeModel.State.NEXT ? model.nextEdge(fid) : null;
            // The branch needs more than one step ahead. With a single step, the next edge and the
            // road's last step would be the same way in.
            if (next != null && next.kind != EdgeKind.EVOLVE
                && ahead != null && ahead.size() > 1) {
                // The non-evolve edge is drawn first, followed by the "or later" count and the
                // road's final step.
                y = liveIn(model, dl, next, y, inner) + 2;
                String seg = RebirthText.pluralStr("road.steps", ahead.size(),
                    ahead.size()).toLowerCase(Locale.ROOT);
                for (String l : RebirthDraw.wrap(tr("card.or_later", seg), inner)) {
                    dl.text(6, y, l, 0xFF9CA4CB, true);
                    y += 10;
                }
                y = liveIn(model, dl, first, y, inner);
            } else if (first != null) {
                y = liveIn(model, dl, first, y, inner);
            } else {
                // No road: list the inbound ways from the base graph's node when it has one.
                GNode nRef = model.node0(fid);
                // This falls back to the displayed node when the base graph has no entry for the
                // id.
                y = staticIns(model, dl, nRef != null ? nRef : n, y, inner);
            }
        }
        FormFacts fs = model.form(fid);
        if (fs != null) {
            List<SkillRef> fixedGlyphs = fs.fixedSkills();
            var groups = fs.rolled();
            if (!fixedGlyphs.isEmpty() || !groups.isEmpty()) {
                y += 2;
                dl.mini(6, y, RebirthText.str("card.skills").toUpperCase(Locale.ROOT), 0xFF9CA4CB);
                y += 8;
            }
            if (!fixedGlyphs.isEmpty()) {
                // At most 11 fixed skill icons are drawn, 18 pixels apart. 11 * 18 = 198 fits
                // within the 202 inner width.
                for (int i = 0; i < Math.min(11, fixedGlyphs.size()); i++) {
                    dl.icon(fixedGlyphs.get(i).icon(), 6 + i * 18, y, 16, 1f);
                }
                // 16-pixel icons plus a 3-pixel gap.
                y += 19;
            }
            if (!groups.isEmpty()) {
                y += NodeCard.rollGroups(dl, groups, 6f, y, inner, 12, false);
            }
            // Unlocks first, then the passive changes relative to the current form.
            float sd = RaceTraitsView.unlocks(dl, fs, null, 6f, y, inner, false);
            // Passive changes are compared against the current form's facts.
            y = RaceTraitsView.passiveChanges(dl, model.form(model.cur), fs, 6f, sd, inner);
            String stats = body(fs);
            if (!stats.isEmpty()) {
                dl.text(6, y, RebirthDraw.fit(stats, inner), 0xFFB9C2E8, true);
                y += 10;
            }
        }
        String hint = n.fold != null ? RebirthText.str("card.unfold")
            : state == TreeModel.State.YOU ? tr("card.click.you")
            : plan.isPresent() ? tr("card.click.track")
            : tr("card.click");
        for (String l : RebirthDraw.wrap(hint, inner)) {
            dl.text(6, y, l, 0xFF5D6386, true);
            y += 10;
        }
        // +4 bottom margin so the last hint line doesn't hug the frame.
        int H = (int) Math.ceil(y + 4);
        dl.height = H;
        return new Built(fid, TW, H, dl, model.rev, model.laterRev);
    }

    /** The takeable step into {@code edge}: header + per-line own progress,
     *  falling back to the static lines when the live step isn't known.
     *  Returns y after.
     */
    private static float liveIn(TreeModel m, DisplayList dl, GEdge edge, float y, int inner) {
        for (String l : RebirthDraw.wrap(
                RebirthText.str("card.from", m.name(edge.u)) + via(edge) + ":", inner)) {
            dl.text(6, y, l, 0xFF8FF3FF, true);
            y += 10;
        }
        TreeReqs.Step ls = m.liveStep(edge);
        // With no live step, only the static requirement lines are drawn.
        if (ls == null) return reqLines(dl, edge, y, inner);
        int shown = 0;
        // At most six requirement lines; the rest are summed up in one "more" line.
        for (var r : ls.reqs()) {
            // The seventh requirement is replaced by a single "more" line counting everything
            // beyond six. For example, 9 requirements show 6 rows plus "3 more".
            if (shown++ >= 6) {
                dl.text(12, y, RebirthText.str("card.more", ls.reqs().size() - 6), 0xFF9CA4CB, true);
                y += 10;
                break;
            }
            // Check for met, lock for impossible, otherwise a progress ring.
            boolean impossible = r.impossible();
            if (r.met()) dl.sprite(RebirthArt.GLYPH_CHECK, 12, y, 7, 8, 0xFF6EF0A0);
            else if (impossible) dl.sprite(Sprites.Hud.GLYPH_LOCK, 12, y - 1, 7, 8, 0xFFFFFFFF);
            else dl.ring(15.5f, y + 3.5f, 2.6f, 3.7f,
                    r.progress() > 0 ? Ramp.EVO.deep : 0xFF1A2A22);
            // The name is trimmed to leave room for the right-aligned percent.
            String pct = Fmt.percent(r.progress() * 100f, r.met());
            // The percent's ink width plus 4 pixels is reserved so the name never runs into it.
            int cost = RebirthDraw.ink(pct) + 4;
            // Space for the name is the inner width less the 16-pixel icon column and the reserved
            // percent space.
            dl.text(22, y, RebirthDraw.fit(r.text().getString(), inner - 16 - cost),
                    r.met() ? 0xFF9CA4CB : 0xFFEFE6CF, true);
            dl.textRight(6 + inner, y, Component.literal(pct),
                    r.met() ? 0xFF6EF0A0 : !impossible ? Ramp.EVO.base : 0xFF5D6386, true);
            y += 10;
        }
        // An empty live step is either unreadable or truly free of requirements, and each case
        // gets its own line.
        if (ls.reqs().isEmpty() && m.unreadable(edge.u, edge.v)) {
            y = unknownLine(dl, y, inner);
        } else if (ls.reqs().isEmpty()) {
            dl.text(12, y, RebirthDraw.fit(tr("no_reqs"), inner - 6), 0xFF9CA4CB, true);
            y += 10;
        }
        return y;
    }

    private static float unknownLine(DisplayList dl, float y, int inner) {
        for (String l : RebirthDraw.wrap(tr("unknown"), inner - 6)) {
            dl.text(12, y, l, 0xFF9CA4CB, true);
            y += 10;
        }
        return y;
    }

    /** One block per inbound non-{@code back} way — its origin and its static
     *  condition lines. Bounded to 3 ways; the rest are counted. Returns y after
     *  (unchanged when there are no ways or the node is the root).
     */
    private static float staticIns(TreeModel m, DisplayList dl, GNode n, float y, int inner) {
        List<GEdge> ins = new ArrayList<>();
        // Back edges never count as ways in.
        for (GEdge e : n.inE) if (!e.back) ins.add(e);
        // The root never lists ways in, even if edges point to it.
        if (ins.isEmpty() || n.root) return y;
        // Each way names its origin before its condition so sibling ways stay distinguishable.
        dl.text(6, y, ins.size() > 1
                ? RebirthText.tr("card.ways", ins.size())
                : RebirthText.tr("card.how"),
            0xFF8FF3FF, true);
        y += 10;
        for (int i = 0; i < Math.min(3, ins.size()); i++) {
            GEdge e = ins.get(i);
            int col = kindColour(e.kind);
            for (String l : RebirthDraw.wrap(RebirthText.str("card.from", m.name(e.u)) + via(e), inner)) {
                dl.text(6, y, l, col, true);
                y += 10;
            }
            y = reqLines(dl, e, y, inner);
            // An unreadable notice is shown only for evolve ways that carry no requirement lines.
            if (e.kind == EdgeKind.EVOLVE && e.reqs.isEmpty() && m.unreadable(e.u, e.v)) {
                y = unknownLine(dl, y, inner);
            }
        }
        // At most 3 ways are detailed. Five ways, for example, show 3 blocks and a "2 more" line.
        if (ins.size() > 3) {
            dl.text(6, y, RebirthText.tr("card.more", ins.size() - 3), 0xFF9CA4CB, true);
            y += 10;
        }
        return y;
    }

    private static float reqLines(DisplayList dl, GEdge e, float y, int inner) {
        // The need rule's heading, when it has one, then each requirement line.
        String head = LangStrings.INSTANCE.needText(e.rule == null ? NeedRule.NONE : e.rule);
        if (head != null) {
            dl.text(12, y, head + ":", 0xFF8FF3FF, true);
            y += 10;
        }
        for (ReqLine rq : e.reqs) {
            for (String l : RebirthDraw.wrap(rq.text(), inner - 6)) {
                dl.text(12, y, l, 0xFF9CA4CB, true);
                y += 10;
            }
        }
        return y;
    }

    /** The key suffix naming how the next step is taken for an edge kind. */
    static String nextWay(EdgeKind k) {
        // Exhaustive over EdgeKind, so adding a kind breaks this switch until it is handled.
        return switch (k) {
            case AWAKEN -> "awaken";
            case ITEM -> "item";
            case EVENT -> "event";
            case FATE -> "fate";
            case EVOLVE -> "closed";
        };
    }

    static int kindColour(EdgeKind k) {
        // Awaken and fate are tested before special(), so those two keep their own colours even if
        // special() covers them.
        return k == EdgeKind.AWAKEN ? 0xFFC266FF
            : k == EdgeKind.FATE ? 0xFF8FF3FF
            : k.special() ? 0xFF55FFFF
            : 0xFFEFE6CF;
    }

    /** " via <kind>" suffix for an edge's sub-header for awaken, item and event
     *  ways; other kinds carry no suffix.
     */
    private static String via(GEdge e) {
        return e.kind == EdgeKind.AWAKEN ? " " + RebirthText.str("card.via.awaken")
            : e.kind == EdgeKind.ITEM ? " " + RebirthText.str("card.via.item")
            : e.kind == EdgeKind.EVENT ? " " + RebirthText.str("card.via.event") : "";
    }

    private static String body(FormFacts f) {
        List<String> parts = new ArrayList<>();
        // NaN marks an unknown stat, and any stat that is NaN is left out of the summary.
        if (f.ep() != null && !Double.isNaN(f.ep().lo())) parts.add(tr("card.ep", NumFmt.shortNum(f.ep().lo())));
        if (!Double.isNaN(f.hp())) parts.add(tr("card.hp", NumFmt.fmt(f.hp())));
        if (!Double.isNaN(f.atk())) parts.add(tr("card.atk", NumFmt.fmt(f.atk())));
        return String.join(" · ", parts);
    }

    /** Paint the card's frame and contents at the given position, above the graph (z 400). */
    static void draw(GuiGraphics g, Built b, int mx, int my) {
        // The pose is always restored, even if drawing throws, so later rendering is not left
        // translated.
        g.pose().pushPose();
        try {
            // A z of 400 lifts the card above the graph it hovers over.
            g.pose().translate(0, 0, 400);
            RebirthDraw.overlayFrame(g, mx, my, b.w, b.h);
            b.dl.draw(g, null, mx, my, 1f, null);
        } finally {
            g.pose().popPose();
        }
    }
}
