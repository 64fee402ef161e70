/*
 * Draws and drives the rebirth confirm and done screen: a timed reveal over a lake showing the
 * chosen race's summary, contract clauses, first roads and stat changes, plus a seal control that
 * feeds the session's HoldMachine. All timing comes from a ReversibleTimeline kept in
 * RebirthState, so observe must run before the time is read; seconds and render do this every
 * frame. observe also starts the arc when the view opens and closes CONFIRM once a reversed arc
 * reaches zero. render turns each instant into per-layer alphas through RiteHandoff and draws in a
 * 960 by 540 design box that RiteLayout scales to the screen. prepare caches wrapped text by font
 * choice and the selected race's graph, while the input handlers move scroll offsets, focus and
 * the hold state.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.StatKey;
import com.chad.tensuragui.client.rebirth.graph.Conditions;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.layout.RiteLayout;
import com.chad.tensuragui.client.rebirth.state.HoldMachine;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.view.ConfirmStep;
import com.chad.tensuragui.client.rebirth.view.EntityPreview;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.LakeScene;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.ReversibleTimeline;
import com.chad.tensuragui.client.ui.RitualSkin;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.widget.SageLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** The sealing rite: the contract held over the lake, its roads and stats, and the seal control. */
public final class SealRiteView {
    /**
     * Callback from the caller that paints what sits behind the rite; render passes alpha 1 when
     * the rite is not showing and the handoff's browser alpha during the prelude, in both cases
     * with yaw 0.
     */
    @FunctionalInterface
    public interface Departure {
        /** Draws the browser behind the rite while it fades out. */
        void draw(GuiGraphics g, float yaw, float alpha);
    }

    private RebirthSession session;
    private ConfirmStep contract;
    private RiteLayout layout;
    /**
     * Whether showing() was true at the last observe; the change from false to true is what resets
     * the per-opening state.
     */
    private boolean wasOpen;
    /**
     * Copied from state.riteReduced when the rite opens and set true whenever reduced motion is
     * on; it chooses whole-screen fades instead of the timed arc.
     */
    private boolean reduced;
    /**
     * Set once the question line has been given to the sage voice during this opening.
     */
    private boolean announced;
    /**
     * Flipped by Tab once the rite is ready and passed to the progress ring; it is cleared on
     * opening and by back.
     */
    private boolean focus;
    /**
     * The contract box scrolls by 33 units per arrow key and 24 per wheel unit, while the roads
     * box scrolls only by wheel. Both stay between 0 and how far the content overflows its box.
     */
    private int contractScroll;
    private int roadsScroll;
    /**
     * Content heights built by prepare, used as the scroll limits and by scrollMark.
     */
    private int contractHeight;
    private int roadsHeight;
    /**
     * Contract clauses fetched again from ConfirmStep each time the rite opens.
     */
    private List<ConfirmStep.Clause> clauses = List.of();

    /**
     * One wrapped clause with its y offset inside the scrolling contract box; kind 2 is drawn with
     * a warning mark and every other kind with a bullet.
     */
    private static final class ContractRow {
        final int kind;
        final RunicSkin.Paragraph text;
        final int y;
        ContractRow(int kind, RunicSkin.Paragraph text, int y) { this.kind = kind; this.text = text; this.y = y; }
    }

    /**
     * One first step of the selected race's graph: the target node id for its portrait, its name,
     * its short requirement text and its y offset inside the roads box.
     */
    private static final class RoadRow {
        final String id;
        final Component name;
        final RunicSkin.Paragraph requirements;
        final int y;
        RoadRow(String id, Component name, RunicSkin.Paragraph requirements, int y) {
            this.id = id; this.name = name; this.requirements = requirements; this.y = y;
        }
    }

    private List<ContractRow> contractRows = List.of();
    private List<RoadRow> roadRows = List.of();
    /**
     * Closing paragraph under the road rows; it lists the graph's final races, or shows the random
     * or loading text when there is no graph.
     */
    private RunicSkin.Paragraph finals;
    private RunicSkin.Paragraph warning;
    /**
     * Graph the road rows were built for, compared by identity, so a different graph object or a
     * changed selection rebuilds them.
     */
    private RaceGraph roadsFor;
    /**
     * Cleared when the font changes so that the roads rebuild even for the same graph.
     */
    private boolean roadsBuilt;
    /**
     * Font choice used to wrap the cached paragraphs; null forces a full rewrap on the next
     * prepare.
     */
    private UiFonts.Choice preparedFont;
    private final SageLine voice = new SageLine();

    /**
     * Must run with a session before any other method. It rebuilds the layout for the current
     * screen size and drops the cached text, but keeps an existing ConfirmStep.
     */
    public void init(RebirthSession session) {
        this.session = session;
        this.layout = RiteLayout.of(session.width(), session.height());
        if (this.contract == null) this.contract = new ConfirmStep(session);
        this.preparedFont = null;
    }

    /**
     * True for both CONFIRM and DONE, so the rite stays drawn after sealing.
     */
    public boolean showing() {
        return session != null && (session.state().view == RebirthState.View.CONFIRM
                || session.state().view == RebirthState.View.DONE);
    }

    /** Starts the rite's timeline when the view first shows, and closes the confirm view once the
     *  reverse arc is back at its start. */
    public void observe() {
        boolean open = showing();
        if (open && !wasOpen) {
            RebirthState state = session.state();
            long now = session.now();
            // DONE keeps the existing timeline; only a freshly opened CONFIRM restarts it.
            if (state.riteMotion == null || (state.view == RebirthState.View.CONFIRM && state.riteOpenedAt != state.viewChangedAt)) {
                // The arc lasts 2.4 seconds and is seeded with the time already spent since the
                // view changed. For example, a view that changed 0.5 s ago starts at 0.5, and a
                // negative gap clamps to 0.
                state.riteMotion = new ReversibleTimeline(2.4f);
                state.riteMotion.reset(Math.max(0.0f, (now - state.viewChangedAt) / 1000.0f), true, now);
                // Recording this view change marks the CONFIRM entry as having its timeline, so
                // reopening the same entry later keeps that timeline.
                state.riteOpenedAt = state.viewChangedAt;
                state.riteReduced = Ui.reducedMotion();
            }
            // Per-opening reset: scrolls, focus and the announcement go back to their start,
            // clauses are fetched again, and preparedFont becomes null so prepare rewraps them.
            this.reduced = state.riteReduced; announced = false; focus = false;
            roadsScroll = 0; contractScroll = 0;
            clauses = contract.clauses(); preparedFont = null; voice.clearContext();
        }
        wasOpen = open;
        // Reduced motion turned on while the rite is open takes effect at once and is stored in
        // the state; turning it off here does not undo it.
        if (open && Ui.reducedMotion()) {
            this.reduced = true;
            session.state().riteReduced = true;
        }
        // Once back() has reversed the arc and it has run down to zero, the confirm view closes;
        // clearing wasOpen makes a later reopening count as a fresh opening.
        if (open && session.state().view == RebirthState.View.CONFIRM
                && !session.state().riteMotion.forward() && session.state().riteMotion.atStart(session.now()))
            { session.closeConfirm(); wasOpen = false; }
    }

    /** Current rite time in seconds; observes first so the timeline exists before it is read. */
    public float seconds() { observe(); return session.state().riteMotion == null ? 0.0f : session.state().riteMotion.seconds(session.now()); }

    /**
     * True while the timeline runs backward, from back() until the view closes or resume() turns
     * it forward again.
     */
    public boolean returning() { return showing() && session.state().riteMotion != null && !session.state().riteMotion.forward(); }

    /**
     * Input is accepted only in CONFIRM after the full 2.4 second arc; DONE and a reversing arc
     * are never ready.
     */
    public boolean ready() { float t = seconds(); return showing() && !returning() && t >= 2.4f && session.state().view == RebirthState.View.CONFIRM; }

    public void render(GuiGraphics g, int mx, int my, Departure browser) {
        // The frame is computed before the showing check because seconds() may close the confirm
        // view, and then only the browser is drawn.
        float t = seconds(); RiteHandoff.Frame f = RiteHandoff.at(t, reduced);
        if (!showing()) { browser.draw(g, 0, 1); return; }
        prepare();
        RunicSkin.voidBackdrop(g, session.width(), session.height());
        // The prelude is the handoff from the browser: the first 0.4 s, or with reduced motion as
        // long as the browser alpha is above zero. During it the lake and the rising body are
        // skipped.
        boolean prelude = reduced ? f.browser() > 0 : t < 0.4f;
        if (prelude) {
            browser.draw(g, 0, f.browser());
            RitualSkin.fade(g, session.width(), session.height(), reduced ? 1.0f - f.browser() : f.darkness());
        }
        // Everything below is drawn in 960 by 540 design units; the layout offset and unit scale
        // map them to the screen, and bx and by map mouse positions back.
        g.pose().pushPose();
        try {
            g.pose().translate((float) layout.x(), (float) layout.y(), 0f);
            g.pose().scale((float) layout.unit(), (float) layout.unit(), 1f);
            Draw.clip(g, 0, 0, 960, 540);
            try {
                // Reduced motion freezes the scene clock at a fixed value, so the animated parts
                // hold still.
                float clock = reduced ? 12.0f : Motion.seconds();
                if (!prelude) LakeScene.draw(g, 960, 540, f.waterline() / 540.0f, 0, clock);
                if (!reduced && !prelude) RitualSkin.fade(g, 960, 540, f.darkness());

                // rise is the seal progress from 0 to 1, forced to 1 after sealing. It lifts the
                // medallion by up to 18 units along its square; for example, rise 0.5 moves it
                // 4.5.
                float rise = session.state().view == RebirthState.View.DONE ? 1.0f : session.hold().progress(session.now());
                RitualSkin.circle(g, 220, 404, 146, 34.0f,
                        f.circleAlpha() * (1.0f - f.darkness() * 0.80f), clock, rise * 0.5f, -1f);
                // body gets a fixed alpha of 1 here, so both its reflection and portrait checks
                // pass.
                if (!prelude && f.rise() > 0) body(g, f, 1f, mx, my);
                RitualSkin.medallion(g, session.selected(), 220, 192 + 18 * rise * rise, 26, f.medallionAlpha(), rise * 0.5f);
                // With reduced motion the whole room fades in at once.
                if (reduced && !prelude) RitualSkin.fade(g, 960, 540, 1.0f - f.rite());
                // The panel and the name are drawn after the reduced-motion fade, so that fade
                // does not cover them and they use their own rite alpha.
                rite(g, t, f, mx, my, rise, clock);
                identity(g, f);
            } finally { Draw.unclip(g); }
        } finally { g.pose().popPose(); }
    }

    /**
     * The reflection below the waterline at y 404 appears only once the rise is complete. The
     * upright portrait sits lower by the unrisen share of its height: at rise 0.25 and a height of
     * 148 it is 111 below its end spot, clipped at the waterline.
     */
    private void body(GuiGraphics g, RiteHandoff.Frame f, float a, int mx, int my) {
        float top = 404.0f, visible = 100.0f;
        int height = EntityPreview.heightPx(session.selected(), 148);
        if (f.rise() >= 1f && a > 0.9f) {
            Draw.clip(g, 120, top, 320, top + visible);
            try { EntityPreview.lakeReflection(g, session.player(), 220, top, height, 0.62f); RitualSkin.reflectionVeil(g, 220, top, 200, visible); }
            finally { Draw.unclip(g); }
        }
        Draw.clip(g, 75, 0, 365, top + 1); try {
            if (a > 0.34f) EntityPreview.portrait(g, session.player(), 220, top + (1f - f.rise()) * height, height,
                    (float) layout.bx(mx), (float) layout.by(my), 75, 0, 365, top + 1, false);
        } finally { Draw.unclip(g); }
    }

    /**
     * The name starts where the idle AwakeningLayout card shows it, a small title near the card's
     * top, and ends as the large title at 220, 62. The card position is changed from screen pixels
     * into design units with bx, by and the unit size.
     */
    private void identity(GuiGraphics g, RiteHandoff.Frame f) {
        AwakeningLayout idle = AwakeningLayout.of(session.width(), session.height());
        Rect cb = idle.card();
        float portraitEnd = cb.w() - 48 - idle.paths().w() - 8;
        float trailX = (float) layout.bx(cb.x() + 42 + portraitEnd / 2f), trailY = (float) layout.by(cb.y() + 3);
        float trailSize = 22f / (float) layout.unit(), trailRoom = portraitEnd / (float) layout.unit();
        Component name = session.selected() == null ? RunicSkin.tr("random") : session.selected().displayName();
        // With reduced motion the name does not travel: it sits on the card spot while the browser
        // is visible, then at the title spot, fading with the rite.
        if (f.reduced()) {
            boolean trail = f.browser() > 0;
            RunicSkin.title(g, name, trail ? trailX : 220, trail ? trailY : 62,
                    trail ? trailRoom : 405, trail ? trailSize : 40, Palette.alpha(-1444097, trail ? f.browser() : f.rite()));
        } else {
            RiteHandoff.Name p = RiteHandoff.name(f, trailX, trailY, trailSize, trailRoom);
            RunicSkin.title(g, name, p.x(), p.top(), p.room(), p.size(), -1444097);
            RitualSkin.inscription(g, 480, 264, 380, f.write(), f.inscription());
        }
    }

    /**
     * Gives a 0 to 1 alpha for the window from start to end seconds; with reduced motion every
     * element follows the single rite fade instead.
     */
    private float reveal(float t, float start, float end, RiteHandoff.Frame f) { return f.reduced() ? f.rite() : RiteHandoff.smooth(t, start, end); }

    /**
     * Nothing here shows before 1 second, or with reduced motion until the rite alpha is above
     * zero. After that each group fades in on its own staggered window between 1.15 and 2.2
     * seconds.
     */
    private void rite(GuiGraphics g, float t, RiteHandoff.Frame f, int mx, int my, float rise, float clock) {
        float allowed = f.reduced() ? f.rite() : 1f; if ((f.reduced() && allowed <= 0) || (!f.reduced() && t < 1f)) return;
        // The panel frame eases in over half a second from t 1; for example, t 1.25 passes 0.5 to
        // RiteHandoff.out.
        float frame = f.reduced() ? 1f : RiteHandoff.out((t - 1f) / 0.5f);
        RitualSkin.panel(g, RiteLayout.PANEL, frame, f.reduced() ? 1f : reveal(t, 1.15f, 1.5f, f), allowed);
        float content = reveal(t, 1.2f, 1.5f, f);
        label(g, RebirthText.tr("contract.title"), 694, 77, 430, 15, content, true); RunicSkin.rule(g, 614, 96, 160, content);
        RaceFacts p = session.selected();
        if (p != null) { label(g, Component.literal(p.difficulty().label().getString() + "  ·  " + RebirthText.str("nature." + p.alignment().id)), 220, 104, 400, 9, reveal(t, 1.3f, 1.6f, f), true); if (p.epithet() != null) label(g, p.epithet(), 220, 121, 400, 9, reveal(t, 1.4f, 1.7f, f), false); }
        float summary = reveal(t, 1.25f, 1.55f, f);
        RunicSkin.display(g, RebirthText.str("contract.what").toUpperCase(Locale.ROOT), RiteLayout.SUMMARY.centerX(), 115, 440, 8, Palette.alpha(-1444097, summary));
        // The EP tile shows the birth range, or a dash with no selection; in MAGIC mode the
        // catalog's aura plus magicule total replaces it.
        String ep = p == null ? "—" : NumFmt.fmt(p.epBirth().lo()) + " – " + NumFmt.fmt(p.epBirth().hi());
        if (session.catalog().mode() == MenuMode.MAGIC) ep = NumFmt.fmt(session.catalog().magicAura() + session.catalog().magicMagicule());
        // The intrinsic tile reads 2 over the roll pool size when the race has a birth roll,
        // otherwise the number of fixed intrinsic skills.
        String rolls = p == null ? "—" : p.birthRoll() != null ? ("2 / " + p.birthRoll().pool().size()) : String.valueOf(p.intrinsic().size());
        // FIRST_LIFE shows the unique count, at least 1; every other mode shows the retained text.
        String unique = session.catalog().mode() == MenuMode.FIRST_LIFE ? RebirthText.str("contract.tile.random", Math.max(1, session.catalog().uniqueCount())) : Component.translatable("tensura_gui.rebirth.rite.retained").getString();
        Component[] labels = { RebirthText.tr("energy.ep_birth"), Component.translatable("tensura_gui.rebirth.rite.intrinsic"), RebirthText.tr("contract.tile.unique.one") };
        String[] values = { ep, rolls, unique };
        // Each of the three fact columns gets an upper-case caption and a large value centred at
        // RiteLayout.factCenter(i).
        for (int i = 0; i < 3; i++) { float cx = RiteLayout.factCenter(i); RunicSkin.display(g, labels[i].getString().toUpperCase(Locale.ROOT), cx, 140.1f, 127, 6.2f, Palette.alpha(-1444097, summary)); RunicSkin.display(g, values[i], cx, 160, 127, 14, Palette.alpha(-1444097, summary)); }
        RunicSkin.rule(g, 474, 128, 440, summary);
        RunicSkin.rule(g, 474, 173, 440, summary);

        contract(g, reveal(t, 1.31f, 1.61f, f));
        float paths = reveal(t, 1.5f, 2.1f, f);
        heading(g, RebirthText.tr("contract.roads"), 474, 295, 440, 8, paths);
        roads(g, paths);
        float finalText = reveal(t, 1.7f, 2.05f, f);
        warning.draw(g, 484, 422, Palette.alpha(-7230785, finalText));
        if (finalText > 0) RunicSkin.hudConduit(g, 475.0f, 422.0f, 447.0f, Palette.alpha(-10233601, finalText * 0.65f));
        stats(g, p, t, f);
        float action = reveal(t, 1.85f, 2.2f, f);
        // The action row waits until its alpha passes a small threshold; the seal ring lights only
        // when the rite is ready and the mouse is over the seal.
        if (action > 0.003f) {
            boolean ok = ready() && layout.seal(mx, my);
            RitualSkin.button(g, RiteLayout.RETURN, RebirthText.tr("contract.return"), !returning() && session.state().view == RebirthState.View.CONFIRM, RiteLayout.RETURN.contains(layout.bx(mx), layout.by(my)), action);
            text(g, RebirthText.tr("keycap.esc"), 556, 484, 35, 8, action);
            // In two-click mode the heading and the hint change once the first click has armed the
            // seal.
            heading(g, RebirthText.tr(session.hold().twoClick() ? (session.hold().armed(session.now()) ? "contract.twoclick.arm" : "contract.twoclick") : "contract.hold"), 620, 478, 224, 8, action);
            text(g, session.hold().twoClick() ? RebirthText.tr(session.hold().armed(session.now()) ? "contract.twoclick.hint.armed" : "contract.twoclick.hint") : RebirthText.tr("contract.hold.1").copy().append(" / Enter · ").append(RebirthText.tr("contract.hold.3")), 620, 496, 224, 8, action);
            RitualSkin.progress(g, 884, 488, 21, rise, ok, focus, clock, action);
        }
        // The sage line starts at 1.7 s, or at the full 2.4 s with reduced motion. The question is
        // set once per opening and never while reversing, and DONE swaps in the sealed line.
        if (t >= (reduced ? 2.4f : 1.7f)) {
            if (!announced && !returning()) { voice.setContext(SageLine.Prefix.QUESTION, Component.translatable("tensura_gui.rebirth.rite.question")); announced = true; }
            if (session.state().view == RebirthState.View.DONE) voice.setContext(SageLine.Prefix.CONFIRMED, Component.translatable("tensura_gui.rebirth.rite.sealed"));
            if (announced) voice.renderSized(g, 270, 23, 660, UiFonts.choice() == UiFonts.Choice.PIXEL ? Style.DEFAULT_FONT : UiFonts.Family.BASKERVILLE.nearest(10), reveal(t, 1.7f, 2.05f, f));
        }
    }

    /**
     * Rewraps in two stages: contract rows and the warning when the font choice differs from the
     * last one used, then road rows when the font changed or the selected race's graph is a
     * different object.
     */
    private void prepare() {
        if (preparedFont != UiFonts.choice()) {
            preparedFont = UiFonts.choice(); List<ContractRow> list = new ArrayList<>(); int y = 0;
            // Clauses wrap to 426 units and stack with 5 units between them; the running total
            // becomes the contract height.
            for (int i = 0; i < clauses.size() - 1; i++) { ConfirmStep.Clause clause = clauses.get(i); RunicSkin.Paragraph para = RunicSkin.paragraph(clause.text(), 426, 9); list.add(new ContractRow(clause.kind(), para, y)); y += para.height() + 5; }
            contractRows = List.copyOf(list); contractHeight = y; roadsBuilt = false;
            warning = RunicSkin.paragraph(RebirthText.tr("contract.final"), 420, 9);
        }
        RaceGraph g = session.selected() == null ? null : session.defaultGraphOf(session.selected());
        if (roadsBuilt && roadsFor == g) return; roadsBuilt = true; roadsFor = g;
        List<RoadRow> list = new ArrayList<>(); int y = 0;
        // Each first step becomes a row for its target node and is skipped if the graph lacks that
        // node. A row is at least 36 tall, or the requirement height plus 24 for the name line; a
        // requirement 30 high gives 54.
        if (g != null) for (GEdge e : Roads.firstSteps(g)) { GNode n = g.node(e.v); if (n == null) continue; RunicSkin.Paragraph para = RunicSkin.paragraph(Component.literal(Conditions.condShort(e, null, session.strings())), 395, 8); list.add(new RoadRow(n.id, Component.literal(n.name), para, y)); y += Math.max(36, para.height() + 24); }
        roadRows = List.copyOf(list);
        // No selection gives the random description, a selection whose graph is not there yet
        // gives the loading text, and a graph without finals gives empty text.
        finals = RunicSkin.paragraph(g == null ? RunicSkin.tr(session.selected() == null ? "random_description" : "paths_loading") : g.finals.isEmpty() ? Component.empty() : Component.literal(RebirthText.pluralStr("contract.finals", g.finals.size(), String.join(", ", g.finals.stream().map(n -> n.name).toList()))), 420, 9);
        // The finals paragraph plus 10 units of padding count toward the roads scroll limit.
        roadsHeight = y + finals.height() + 10;
    }

    /**
     * Rows are moved up by the scroll inside the clip of RiteLayout.CONTRACT, and the scroll mark
     * compares the full content height with the box.
     */
    private void contract(GuiGraphics g, float a) { Rect r = RiteLayout.CONTRACT; Draw.clip(g, r.x(), r.y(), r.right(), r.bottom()); try { for (ContractRow row : contractRows) { int y = r.y() + row.y - contractScroll; if (row.kind == 2) RitualSkin.warning(g, 478.0f, y + 5, a); else RitualSkin.bullet(g, 478.0f, y + 5, a); row.text.draw(g, 488, y, Palette.alpha(-1444097, a)); } } finally { Draw.unclip(g); } RitualSkin.scrollMark(g, r, contractHeight, contractScroll, a); }

    /**
     * Repeats the row spacing from prepare, so after the loop y is just below the last row, where
     * the finals paragraph goes; with no rows it sits at the box top minus the scroll.
     */
    private void roads(GuiGraphics g, float a) { Rect r = RiteLayout.ROADS; Draw.clip(g, r.x(), r.y(), r.right(), r.bottom()); int y = r.y() - roadsScroll; try { for (RoadRow row : roadRows) { y = r.y() + row.y - roadsScroll; RacePortraits.draw(g, row.id, null, 481.0f, y + 7, 16, a); text(g, row.name, 509, y + 2, 395, 11, a); row.requirements.draw(g, 509, y + 18, Palette.alpha(-7230785, a)); y += Math.max(36, row.requirements.height() + 24); } finals.draw(g, 484, y + 5, Palette.alpha(-1444097, a)); } finally { Draw.unclip(g); } RitualSkin.scrollMark(g, r, roadsHeight, roadsScroll, a); }

    /**
     * Five stat columns 82 units apart, each revealed 0.06 s after the one before. The delta
     * compares the value with the human base, so a value 20 above it shows +20; zero shows the
     * same text, and percent stats add a percent sign.
     */
    private void stats(GuiGraphics g, RaceFacts p, float t, RiteHandoff.Frame f) { if (p == null) return; StatKey[] keys = { StatKey.HEALTH, StatKey.SPIRIT, StatKey.ATTACK, StatKey.MOVE, StatKey.SIZE }; for (int k = 0; k < keys.length; k++) { StatKey key = keys[k]; float a = reveal(t, 1.45f + k * 0.06f, 1.75f + k * 0.06f, f); int x = 56 + k * 82; label(g, RebirthText.tr(key.shortKey), x, 466, 78, 8, a, true); label(g, Component.literal(p.statText(key)), x, 484, 78, 17, a, true); double d = p.stats().value(key) - key.human; label(g, Component.translatable(d == 0 ? "tensura_gui.rebirth.rite.same" : "tensura_gui.rebirth.rite.delta", (d > 0 ? "+" : "") + NumFmt.fmt(d) + (key.percent ? "%" : "")), x, 504, 80, 8, a, false); } label(g, Component.translatable("tensura_gui.rebirth.rite.comparison"), 220, 523, 410, 8, reveal(t, 1.85f, 2.2f, f), false); }

    /**
     * Shared helpers drawing in the common text colour; text and label skip anything at alpha
     * 0.003 or below, while heading always draws, in upper case.
     */
    private static void text(GuiGraphics g, Component s, int x, int y, int width, int size, float a) { if (a > 0.003f) RunicSkin.text(g, s, x, y, width, size, Palette.alpha(-1444097, a)); }
    private static void heading(GuiGraphics g, Component s, int x, int y, int w, float size, float a) { RunicSkin.displayText(g, Component.literal(s.getString().toUpperCase(Locale.ROOT)), x, y, w, size, Palette.alpha(-1444097, a)); }
    /**
     * Display mode centres the text on its line by adding half the size to y.
     */
    private static void label(GuiGraphics g, Component s, int x, int y, int w, int size, float a, boolean display) { if (a <= 0.003f) return; if (display) RunicSkin.display(g, s.getString(), x, y + size / 2f, w, size, Palette.alpha(-1444097, a)); else RunicSkin.centred(g, s, x, y, w, size, Palette.alpha(-1444097, a)); }

    /**
     * Every click is consumed, but only the left button acts. The return button works from 1.85 s
     * even before ready, while the seal needs ready.
     */
    public boolean click(double mx, double my, int button) {
        if (button != 0) return true;
        if (session.state().view == RebirthState.View.CONFIRM && seconds() > 1.85f
                && RiteLayout.RETURN.contains(layout.bx(mx), layout.by(my))) { back(); return true; }
        if (!ready()) return true;
        if (layout.seal(mx, my)) {
            // Two-click mode moves the hold machine forward and polls the session's hold at once;
            // hold mode only records the press.
            if (session.hold().twoClick()) { session.hold().click(session.now()); session.pollHold(); }
            else session.hold().mousePressed(true, session.now());
        }
        return true;
    }

    /**
     * Ignores DONE and locked input. observe runs first so the timeline exists before it is
     * reversed; the arc then plays back to its start, where observe closes the view.
     */
    private void back() { if (session.state().view != RebirthState.View.CONFIRM || session.inputLocked()) return; observe(); session.hold().close(session.now()); session.state().riteMotion.to(false, session.now()); focus = false; }

    /**
     * Turns a reversing rite forward from its current point and reopens the hold with the current
     * key and mouse state, seeded with the key that resumed it.
     */
    private void resume(int key) { session.state().riteMotion.to(true, session.now()); session.hold().open(session.now(), session.keysDownNow(), session.leftMouseDownNow()); session.hold().reseed(new int[]{key}); }

    /**
     * Every key is consumed. Escape and Backspace always go back, and a hold key during reversing
     * resumes unless it is a repeat; everything else needs ready.
     */
    public boolean key(int k) {
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE || k == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) { back(); return true; }
        if (returning() && HoldMachine.isHoldKey(k)) { if (!session.keyRepeat()) resume(k); return true; }
        if (!ready()) return true;
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB) { focus = !focus; return true; }
        if (HoldMachine.isHoldKey(k)) { session.hold().keyPressed(k, session.now()); session.pollHold(); }
        // Down and up move the contract by 33 units, between 0 and the amount the content
        // overflows its box.
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN || k == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN) contractScroll = Math.min(Math.max(0, contractHeight - RiteLayout.CONTRACT.h()), contractScroll + 33);
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_UP || k == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP) contractScroll = Math.max(0, contractScroll - 33);
        return true;
    }

    /**
     * Tells the hold on every move whether the pointer is over the seal.
     */
    public void pointer(double mx, double my) { session.hold().pointerMoved(layout.seal(mx, my), session.now()); }

    /**
     * The wheel scrolls whichever box is under the pointer, 24 units per amount unit, with a
     * positive amount moving the content up. For example, 300 units of content in a 200 unit box
     * allow offsets from 0 to 100.
     */
    public boolean scroll(double mx, double my, double amount) {
        if (!ready()) return true;
        if (RiteLayout.CONTRACT.contains(layout.bx(mx), layout.by(my))) contractScroll = Math.clamp(contractScroll - (int) (amount * 24), 0, Math.max(0, contractHeight - RiteLayout.CONTRACT.h()));
        if (RiteLayout.ROADS.contains(layout.bx(mx), layout.by(my))) roadsScroll = Math.clamp(roadsScroll - (int) (amount * 24), 0, Math.max(0, roadsHeight - RiteLayout.ROADS.h()));
        return true;
    }
}
