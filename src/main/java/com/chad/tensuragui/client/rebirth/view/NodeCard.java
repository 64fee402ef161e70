package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.FormFacts;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RollGroup;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.Label;
import com.chad.tensuragui.client.rebirth.graph.LayoutResult;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.PointD;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Palette;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The floating hover card for a graph node: title, role, incoming ways with
 * their requirements, skills and stage changes.
 *
 * <p>{@link #place} checks four placements around the node against the panel
 * bounds, avoiding the hovered node sprite and its label, and falls back to
 * right-of-node if every option fails.
 */
public final class NodeCard {

    private NodeCard() { }

    /** A rendered hover card for one node of one graph. */
    public static final class Card {
        public final String nodeId;
        public final int w;
        public final int h;

        @Nullable
        DisplayList dl;

        @Nullable
        RaceGraph graph;

        public Card(String nodeId, int w, int h) {
            this.nodeId = nodeId;
            this.w = w;
            this.h = h;
        }
    }

    /** The most recently built card, reused while graph and node stay the same. */
    private static Card last;

    /**
     * The cache is a single entry keyed by graph identity and node id; a new graph object rebuilds
     * even with the same node id.
     */
    public static Card build(final RebirthSession ctx, final RaceGraph rg, final String nodeId) {
        Card c = last;
        // Returned cards are shared, so callers must not mutate the display list.
        if (c != null && c.graph == rg && c.nodeId.equals(nodeId)) return c;
        c = buildNew(ctx, rg, nodeId);
        last = c;
        return c;
    }

    private static Card buildNew(final RebirthSession ctx, final RaceGraph rg, final String nodeId) {
        int cardW = 214;
        int innerW = cardW - 12;
        DisplayList dl = new DisplayList();

        GNode n = rg == null ? null : rg.node(nodeId);
        if (n == null) {
            // Unknown node id: return an empty placeholder card.
            var c = new Card(nodeId, cardW, 20);
            c.dl = dl;
            c.graph = rg;
            return c;
        }

        float y = 6;
        // Title: final and awakening-only nodes get their own tint.
        int nameTint = n.isFinal ? 0xFFF0CC6E : (n.awOnly ? 0xFFD9B8FF : 0xFFEFE6CF);
        dl.text(6, y, RebirthDraw.fit(n.name, innerW), nameTint, true); y += 10;
        // drawbacks returns the next y, so everything below shifts by however many lines it emits.
        y = RaceTraitsView.drawbacks(dl, n.id, 6, y, innerW);

        // Role of the node: root, fold, exit, final or plain form.
        String role = n.root ? RebirthText.tr("card.root").getString()
                : n.fold != null ? RebirthText.tr("card.fold", n.fold.size()).getString()
                : n.exit ? RebirthText.tr("card.exit").getString()
                : n.isFinal ? RebirthText.tr("card.final").getString()
                : RebirthText.tr("card.form").getString();
        for (String l : RebirthDraw.wrap(role, innerW)) { dl.text(6, y, l, 0xFF9CA4CB, true); y += 10; }
        y += 2;

        // Incoming ways and their requirements. Root has none.
        List<GEdge> inE = n.inE;
        // The root is skipped even when it has incoming edges.
        if (!inE.isEmpty() && !n.root) {
            dl.text(6, y, inE.size() > 1 ? RebirthText.tr("card.ways", inE.size())
                            : RebirthText.tr("card.how"),
                    0xFF8FF3FF, true);
            y += 10;
            // One way per entry, tagged with how it is taken; at most five.
            for (int i = 0; i < Math.min(5, inE.size()); i++) {
                GEdge e = inE.get(i);
                GNode a = rg.node(e.u);
                int tone = e.kind == EdgeKind.AWAKEN ? 0xFFC266FF
                        : e.kind == EdgeKind.FATE ? 0xFF8FF3FF
                        : (e.kind.special() ? 0xFF55FFFF : 0xFFEFE6CF);
                String tag = e.kind == EdgeKind.AWAKEN ? " " + RebirthText.str("card.via.awaken")
                        : e.kind == EdgeKind.ITEM ? " " + RebirthText.str("card.via.item")
                        : e.kind == EdgeKind.EVENT ? " " + RebirthText.str("card.via.event") : "";
                for (String l : RebirthDraw.wrap(RebirthText.str("card.from",
                        a != null ? a.name : e.u) + tag, innerW)) {
                    dl.text(6, y, l, tone, true); y += 10;
                }
                // The need rule ("every listed line" vs "N of") rides in as a header.
                String modeLbl = ctx.strings().needText(e.rule == null ? NeedRule.NONE : e.rule);
                if (modeLbl != null) { dl.text(12, y, modeLbl + ":", 0xFF8FF3FF, true); y += 10; }
                // Weight tags only show under an optional rule, since only then do the lines
                // contribute partially.
                boolean needForm = e.rule != null && e.rule.optional();
                for (ReqLine r : e.reqs) {
                    // Text wraps 30px narrower than the card so the right-pinned weight tag never
                    // covers it.
                    List<String> wrapped = RebirthDraw.wrap(r.text(), innerW - 30);
                    for (int j = 0; j < wrapped.size(); j++) {
                        dl.text(12, y, wrapped.get(j), 0xFF9CA4CB, true);
                        // Weight tag, pinned right on a line's first row.
                        if (j == 0 && needForm && r.weight() != null) {
                            dl.fill(cardW - 30, y, 24, 8, 0xFF1E2A5E);
                            dl.miniRight(cardW - 8, y + 1,
                                    Math.round(r.weight().doubleValue()) + "%", 0xFFFFF1BF);
                        }
                        y += 10;
                    }
                }
            }
            if (inE.size() > 5) {
                // The remainder collapses to a count.
                dl.text(6, y, RebirthText.tr("card.more", inE.size() - 5),
                        0xFF9CA4CB, true);
                y += 10;
            }
        }

        // Skills (skipped for fold nodes), then the unlocks this stage grants
        // and the passives the step changes.
        if (!n.root && n.fold == null) {
            FormFacts f = null;
            // A form lookup failure leaves f null, and the card then shows no skills instead of
            // failing.
            try { f = ctx.catalog().graphs().form(n.id); }
            catch (RuntimeException | LinkageError ignored) { }
            List<SkillRef> fixed = f == null ? List.of() : f.fixedSkills();
            List<RollGroup> groups = f == null ? List.of() : f.rolled();
            if (!fixed.isEmpty() || !groups.isEmpty()) {
                y += 2; dl.mini(6, y, RebirthText.str("card.skills").toUpperCase(Locale.ROOT), 0xFF9CA4CB); y += 8;
            }
            int cols = 11;
            if (!fixed.isEmpty()) {
                // At most 11 fixed icons fit on one 18px-pitch row; extras are not drawn.
                for (int k = 0; k < Math.min(cols, fixed.size()); k++) {
                    dl.icon(fixed.get(k).icon(), 6 + k * 18, y, 16, 1);
                }
                y += 19;
            }
            if (!groups.isEmpty()) y += rollGroups(dl, groups, 6, y, innerW, 12, false);
            y = RaceTraitsView.unlocks(dl, f, null, 6, y, innerW, false);
            // Passive changes compare against the source form of the first incoming way only; this
            // lookup is not guarded like the one above.
            if (!inE.isEmpty())
                y = RaceTraitsView.passiveChanges(dl,
                        ctx.catalog().graphs().form(inE.getFirst().u), f, 6, y, innerW);
        }

        // Footer hint: unfold a fold node, otherwise trace the path.
        if (!n.root) { dl.text(6, y, RebirthText.tr(n.fold != null ? "card.unfold" : "card.trace"),
                0xFF5D6386, true); y += 10; }
        // Height rounds up from the float cursor plus a 4px bottom pad, e.g. y 87.5 gives 92.
        int h = (int) Math.ceil(y + 4);
        dl.height = h;

        Card c = new Card(nodeId, cardW, h);
        c.dl = dl;
        c.graph = rg;
        return c;
    }

    /**
     * Emit rolled-grant groups: each a dashed box labelled with how many of the
     * pool are taken, with the pool's skill icons and an optional note. When
     * {@code hot} is set, the icons are hot regions.
     *
     * @return the height consumed.
     */
    public static float rollGroups(DisplayList dl, List<RollGroup> groups, float x, float y,
                                      float innerW, int icon, boolean hot) {
        float yy = y;
        // Icons per row at icon+2 pitch within innerW - 8, at least 1; innerW 202 with 12px icons
        // gives 13.
        int per = Math.max(1, (int) Math.floor((innerW - 8) / (icon + 2)));
        for (RollGroup g : groups) {
            int pool = g.pool().size();
            // Ceiling division, e.g. a pool of 14 at 13 per row takes 2 rows.
            int subRows = (pool + per - 1) / per;
            List<String> noteL = g.note() == null ? List.of()
                    : RebirthDraw.wrap(g.note().getString(), (int) innerW - 10);
            // 12 covers the header, 3 is bottom padding, and each wrapped note line takes 9.
            float boxH = 12 + subRows * (icon + 2) + noteL.size() * 9 + 3;
            dl.dashed(x, yy, innerW, boxH, 0.6f, 2, 1.5f,
                    Palette.withAlpha(0xFF3FB2FF, 0.85f));
            dl.mini(x + 4, yy + 3, RebirthText.str(g.upTo() ? "roll.upto" : "roll.k",
                    g.k(), pool).toUpperCase(Locale.ROOT), 0xFF8FF3FF);
            var prov = Provenance.formRoll(g.k(), pool);
            for (int i = 0; i < pool; i++) {
                SkillRef pe = g.pool().get(i);
                float ix = x + 4 + (i % per) * (icon + 2);
                float iy = yy + 11 + (i / per) * (icon + 2);
                dl.icon(pe.icon(), ix, iy, icon, 1);
                if (hot) dl.hot(ix, iy, icon, icon, 2, pe, prov, null);
            }
            for (int i = 0; i < noteL.size(); i++)
                dl.text(x + 4, yy + 12 + subRows * (icon + 2) + i * 9,
                        noteL.get(i), 0xFF9CA4CB, true);
            // Returns the total height including a 3px gap after each box.
            yy += boxH + 3;
        }
        return yy - y;
    }

    /**
     * Choose a card position that avoids overlapping the hovered node and its
     * label, within the panel bounds.
     */
    public static Rect place(final Card c, final LayoutResult lo, final Rect p, double camX) {
        return place(c, lo, p, camX, 0);
    }

    public static Rect place(final Card c, final LayoutResult lo,
                                final Rect p, double camX, double camY) {
        PointD an = lo == null ? null : lo.positions().get(c.nodeId);
        // A node without a layout position puts the card at the panel's top-left.
        if (an == null) return new Rect(p.x() + 2, p.y() + 2, c.w, c.h);
        Label a = lo.labels().get(c.nodeId);
        // Node and label positions shifted by the camera offset.
        double anx = an.x() - camX, any = an.y() - camY;
        int w = c.w, h = c.h;
        double alx = a == null ? 0 : a.x - camX, aly = a == null ? 0 : a.y - camY;
        // The label block is part of the hazard as well as the node itself.
        int labelLines = a == null ? 0
                : (a.lines == null ? 1 : a.lines.size()) + (a.condLines != null ? a.condLines.size()
                        : a.cond != null ? 1 : 0);
        double hazardLeft = a == null ? anx : Math.min(alx, anx);
        double hazardRight = a == null ? anx : Math.max(alx + a.w, anx);
        double hazardTop = a == null ? any - 6 : Math.min(aly - 1, any - 6);
        double hazardBottom = a == null ? any + 6 : Math.max(aly + labelLines * 9, any + 6);
        int px = p.x(), py = p.y(), pw = p.w(), ph = p.h();
        // Side placements aim 16px above the node, clamped to keep the card 2px inside the panel.
        double ty = Math.max(py + 2, Math.min(py + ph - h - 2, any - 16));
        double tx = Math.max(px + 2, Math.min(px + pw - w - 2, Math.round(anx - w / 2.0)));
        // Right, left, below, above.
        double[][] tries = { {hazardRight + 10, ty}, {hazardLeft - 8 - w, ty},
                {tx, hazardBottom + 4}, {tx, hazardTop - 4 - h} };
        for (double[] t : tries) {
            // A candidate must fit fully inside the panel with a 2px margin before overlap is
            // tested.
            boolean inside = t[0] >= px + 2 && t[0] + w <= px + pw - 2
                    && t[1] >= py + 2 && t[1] + h <= py + ph - 2;
            if (!inside) continue;
            // The node sprite is treated as a 12x12 box centred on its position.
            boolean hitsDot = t[0] < anx + 6 && t[0] + w > anx - 6
                    && t[1] < any + 6 && t[1] + h > any - 6;
            boolean hitsLabel = a != null && t[0] < alx - 1 + a.w + 3 && t[0] + w > alx - 1
                    && t[1] < aly - 1 + labelLines * 9 + 1 && t[1] + h > aly - 1;
            if (hitsDot || hitsLabel) continue;
            return new Rect((int) Math.round(t[0]), (int) Math.round(t[1]), w, h); // clear of node and label
        }
        // The fallback is clamped horizontally but may still cover the node or label.
        double tx3 = Math.max(px + 2, Math.min(px + pw - w - 2, hazardRight + 10));
        return new Rect((int) Math.round(tx3), (int) Math.round(ty), w, h); // fallback: right of the node, clamped
    }

    /** Draw the card frame and its display list above other content. */
    public static void draw(GuiGraphics g, final RebirthSession ctx,
                            final Card c, int x, int y) {
        g.pose().pushPose();
        try {
            // Z 400 lifts the card above graph content drawn at lower depth; the finally keeps the
            // pose stack balanced.
            g.pose().translate(0, 0, 400);
            RebirthDraw.overlayFrame(g, x, y, c.w, c.h);
            if (c.dl != null) c.dl.draw(g, null, x, y, 1f, null);
        } finally { g.pose().popPose(); }
    }
}
