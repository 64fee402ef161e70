/*
 * Lays out, draws and routes input for the wide rebirth menu, switching on the state's view
 * between the evolution paths view, the confirm step and the main altar scene with its side
 * panels. init builds the panels once per session, then ensureLayout rebuilds the WideRects only
 * when tier, screen size, column visibility or random selection change, and hands the new rects to
 * just the panels they affect. Main-view rendering records hit areas into one Hotspots set, which
 * clicks and overlay collection later query; panels that are sliding closed draw into a second set
 * that nothing queries. Every input handler except release, move and key release stamps the input
 * time, and tick uses it to delay idle prebuilding of neighbouring entries in the revelation
 * panel. init must run first; tourRect and tick return early if it has not.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthProfile;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.layout.ConfirmLayout;
import com.chad.tensuragui.client.rebirth.layout.SideRects;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.rebirth.layout.WideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.widget.CrystalMenuSkin;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The wide main menu. */
public final class WideView implements RebirthView {
    /**
     * The session all panels are built from; init rebuilds the panels only when a different
     * session object arrives.
     */
    private RebirthSession s;
    /**
     * Current geometry, replaced by ensureLayout when a column set or the size changes; the idle
     * prebuild compares it by identity to notice a relayout.
     */
    private WideRects r;
    /**
     * Hit areas recorded during renderMain and queried by collectOverlays and mouseClicked, so
     * lookups reflect the latest main-view frame.
     */
    private final Hotspots hots = new Hotspots();
    /** Hotspots for panels still sliding out; never hit-tested. */
    private final Hotspots gone = new Hotspots();
    private TipLayer tips;

    // Panels.
    private SearchBox search;
    /**
     * The panels are created together in init and kept across views; PathsView borrows registry,
     * search and rail as its side list.
     */
    private RegistryPanel registry;
    private AltarPanel altar;
    private EvolutionStrip evolution;
    private RevelationPanel revelation;
    private PathsView paths;
    private ConfirmStep confirm;
    private SideRail rail;

    /** Regions the main backdrop keeps clear around the altar and side panels. */
    private List<Rect> exclusions = List.of();

    /** Regions the confirm backdrop keeps clear around the confirm window and the moved altar. */
    private List<Rect> confirmExcl = List.of();
    /** What confirmExcl was last computed for -- it is recomputed only when either changes. */
    private Rect confirmExclFor = Rect.EMPTY;
    /**
     * Altar centre x that confirmExcl was built for; starting at Integer.MIN_VALUE makes the first
     * comparison differ for any real centre.
     */
    private int confirmExclAcx = Integer.MIN_VALUE;

    /** The narrow confirm strip, rebuilt only when the confirm window rect changes. */
    @Nullable
    private Rect confirmStrip;
    /**
     * Window rect that confirmStrip was built for; a different rect rebuilds the strip.
     */
    private Rect confirmStripFor = Rect.EMPTY;

    /**
     * Label drawn on the paths button inside the info panel, set in init.
     */
    @Nullable
    private Component pathsLabel;
    /** Info panel title, refreshed on each init. */
    private String revTitle = "";

    /** Confirm layout taken from the rects at init. */
    @Nullable
    private ConfirmLayout confirmLayout;

    /**
     * builtTier, the sizes, the packed column mask and the random flag record what the current
     * rects were built from; ensureLayout returns early when all of them match.
     */
    @Nullable
    private Tier builtTier;
    /**
     * -1 never equals a real size or a packed mask, whose values run from 0 to 15.
     */
    private int builtW = -1, builtH = -1, builtCols = -1;
    /**
     * A change in random selection alone keeps the rects and only recomputes the exclusion list,
     * which gains or loses the fog band.
     */
    private boolean builtRandom;

    @Override
    public void init(RebirthSession s) {
        long t0 = RebirthProfile.now();
        // Comparing by identity means a re-init with the same session keeps the existing panel
        // objects and whatever state they hold.
        if (this.s != s) {
            this.s = s;
            tips = new TipLayer(s);
            search = new SearchBox(s);
            registry = new RegistryPanel(s, search);
            altar = new AltarPanel(s);
            evolution = new EvolutionStrip(s);
            revelation = new RevelationPanel(s);
            paths = new PathsView(s);
            confirm = new ConfirmStep(s);
            rail = new SideRail(s);
            // Called only after every panel exists, since it wires three of them into the paths
            // view.
            paths.setSideList(registry, search, rail);
        }
        long t1 = RebirthProfile.lap("view: panels", t0);
        builtTier = null;    // forces a full layout rebuild
        ensureLayout();
        long t2 = RebirthProfile.lap("view: rects", t1);
        // Runs after ensureLayout: with builtTier nulled the rebuild counts as a tier change, so
        // the paths view has been given its rects before it initialises.
        paths.init(s);
        long t3 = RebirthProfile.lap("view: paths init", t2);
        // The layout is handed to the confirm step before confirm.init, and kept here for
        // renderConfirm's altar movement.
        confirmLayout = r.confirm();
        confirm.setLayout(confirmLayout);
        confirm.init(s);
        long t4 = RebirthProfile.lap("view: confirm init", t3);
        // Resetting the cached window forces the first confirm frame to rebuild the confirm
        // exclusions against the new layout.
        confirmExclFor = Rect.EMPTY;
        pathsLabel = Component.literal("View all evolution paths");
        revTitle = RebirthText.str("col.info");
        // Warm the altar up front; a failure here is only logged.
        try {
            altar.ensure();
        } catch (RuntimeException | LinkageError e) {
            // Only RuntimeException and LinkageError are caught; the view still opens and
            // altar.ensure runs again during overlay collection.
            TensuraInterface.LOG.debug("Tempest Rebirth: altar warm-up failed", e);
        }
        RebirthProfile.lap("view: altar warmup", t4);
    }

    // ---------- layout (recomputed when the tier changes) ----------

    private void ensureLayout() {
        Tier t = s.tier().wide() ? s.tier() : Tier.GRAND; // non-wide tiers fall back to GRAND
        int w = s.width(), h = s.height();
        boolean lo = s.listShown(RebirthState.View.MAIN), io = s.infoShown(RebirthState.View.MAIN);
        boolean lp = s.listShown(RebirthState.View.PATHS), ip = s.infoShown(RebirthState.View.PATHS);
        // Column visibility packed into one int: bits 0-1 for MAIN, bits 2-3 for PATHS.
        int cols = (lo ? 1 : 0) | (io ? 2 : 0) | (lp ? 4 : 0) | (ip ? 8 : 0);
        boolean rnd = s.randomSelected();
        boolean tierChanged = t != builtTier || w != builtW || h != builtH;
        // Nothing that feeds the rects or the exclusions has changed, so the cached layout stands.
        if (!tierChanged && cols == builtCols && rnd == builtRandom) return;
        // Only the views whose columns changed need their rects re-seated.
        boolean mainCols = tierChanged || (cols & 3) != (builtCols & 3);
        boolean pathsCols = tierChanged || (cols & 12) != (builtCols & 12);
        builtTier = t; builtW = w; builtH = h; builtCols = cols; builtRandom = rnd;
        // A tier or size change sets both column flags, so a new WideRects is built whenever
        // anything but the random flag differs.
        if (mainCols || pathsCols) {
            r = new WideRects(t, w, h, lo, io, lp, ip);
        }
        // Registry, revelation and tip positions are re-seated only on a tier or size change, not
        // when columns open or close.
        if (tierChanged) {
            registry.setRects(r);
            revelation.setRects(r);
            tips.skillColumnX = r.rev.x();
            tips.skillWidth = SkillTooltip.width(t, w);
        }
        if (mainCols) {
            altar.setRects(r);
            evolution.setRects(r);
        }
        if (pathsCols) {
            paths.setRects(r.paths());
        }
        // Backdrop exclusions: both side columns, the band above the pillar, the fog band when
        // random is selected, and everything from the rule down.
        List<Rect> ex = new ArrayList<>();
        ex.add(r.main.leftExclusion());
        ex.add(r.main.rightExclusion());
        // Math.max keeps width and height at zero or more; a pillarTop of 1 gives a zero-height
        // band rather than a negative one.
        ex.add(new Rect(r.ax, 0, Math.max(0, r.aw), Math.max(0, r.pillarTop - 2)));
        if (rnd) ex.add(r.fogBand);
        // Runs from four pixels above the rule to the bottom: with h = 480 and ruleTop = 300.5,
        // the cast gives 300, so y = 296 and height = 184.
        ex.add(new Rect(r.ax, (int) r.ruleTop - 4, Math.max(0, r.aw), Math.max(0, r.h - (int) r.ruleTop + 4)));
        // The backdrop receives an unmodifiable copy that later rebuilds replace rather than
        // change.
        exclusions = List.copyOf(ex);
    }

    // ---------- per-frame ----------

    @Override
    public void collectOverlays(int mx, int my) {
        // Layout is checked first so this frame's hit tests and tips use rects that match the
        // current size and columns.
        ensureLayout();
        RebirthState st = s.state();
        // Cleared on every frame before any view collects its overlays.
        st.hoverNode = null;
        switch (st.view) {
            case PATHS -> paths.collectOverlays(mx, my);
            case CONFIRM, DONE -> confirm.collectOverlays(mx, my);
            default -> {
                altar.ensure();
                // Looked up among the spots recorded by the most recent renderMain.
                Hotspots.Spot spot = hots.at(mx, my);
                // A keyboard-focused skill gets its tip; otherwise the hovered spot does.
                int focus = r.infoOpen ? skillFocus() : -1;
                RaceFacts sel = s.selected();
                // The focus key can name an index the current skill list no longer has, so the
                // index is bounds-checked before use.
                if (focus >= 0 && focus < revelation.skillSpots().size()) {
                    RevelationPanel.SkillSpot fs = revelation.skillSpots().get(focus);
                    tips.collect(null, fs.skill(), fs.prov(), sel, revelation.spotRect(focus));
                } else {
                    tips.collect(spot, null, null, sel, null);
                }
            }
        }
    }

    /** Index of the keyboard-focused skill spot ({@code "skill:<i>"}), or -1. */
    private int skillFocus() {
        // "skill:" is six characters, so "skill:3" yields 3 and "skill:x" yields -1; a negative
        // suffix parses to a negative number, which every caller treats as no focus.
        String f = s.state().focusKey;
        if (f == null || !f.startsWith("skill:")) return -1;
        try {
            return Integer.parseInt(f.substring(6));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        ensureLayout();
        RebirthState st = s.state();
        // PATHS and CONFIRM/DONE delegate; every other view draws the main altar scene.
        switch (st.view) {
            case PATHS -> {
                paths.render(g, mx, my, pt);
                RebirthProfile.mark(11);
            }
            case CONFIRM, DONE -> {
                renderConfirm(g, mx, my, pt);
                RebirthProfile.mark(12);
            }
            default -> renderMain(g, mx, my);
        }
    }

    private void renderMain(GuiGraphics g, int mx, int my) {
        // Spots are rebuilt on each main frame, so a panel that stops drawing also stops being
        // clickable.
        hots.beginFrame();
        RebirthState st = s.state();
        long now = s.now();
        // Stamped on the first main frame; prebuildNeighbours does nothing until this is set.
        if (firstFrameAt == 0L) firstFrameAt = now;
        Overlays ov = s.overlays();
        // Long.MAX_VALUE is read as the opening being over, which makes every factor below 1.
        long open = s.openingElapsed();
        // Opening timeline: the backdrop veil first, then the altar, then the side panels.
        float veilK = open == Long.MAX_VALUE ? 1f : Math.min(1f, open / 300f);
        float altarK = open == Long.MAX_VALUE ? 1f : Motion.clamp01((open - 900L) / 400f);
        float chrome = open == Long.MAX_VALUE ? 1f : Motion.clamp01((open - 1200L) / 200f);

        AltarScene.backdrop(g, r.w, r.h, r.cx, r.feet - 20, exclusions, now, veilK, true);
        RebirthProfile.mark(1);

        // Side panels and rails are skipped entirely until their phase of the opening starts.
        if (chrome > 0f) {
            // Panels start six pixels out and settle as chrome reaches 1; at chrome 0.5 the slide
            // is 3.
            float slide = 6f * (1f - chrome);
            SideRects main = r.main;
            if (main.leftOpen) {
                // The left panel adds the opening slide to the rail's open/close offset; the right
                // panel below takes the larger of the two instead.
                drawRegistry(g, ov, hots, mx, my, slide + SideRail.offset(st, 1, true, leftSpan()));
            } else {
                // The rail fades in by whichever is smaller, the opening progress or the rail's
                // own entry.
                rail.leftRail(g, hots, main, mx, my, Math.min(chrome, SideRail.railIn(st, 1)), registry.railTip());
            }
            RebirthProfile.mark(2);
            if (main.rightOpen) {
                drawRevelation(g, ov, hots, mx, my,
                        Math.max(slide, SideRail.offset(st, 2, true, rightSpan())));
            } else {
                rail.rightRail(g, hots, main, true, mx, my, Math.min(chrome, SideRail.railIn(st, 2)));
            }
            // The veil over each open panel thins as chrome rises, and is gone once chrome reaches
            // 1.
            float lVeil = 1f - chrome;
            float rVeil = 1f - chrome;
            if (main.leftOpen && lVeil > 0) SideRail.veil(g, r.reg, lVeil);
            if (main.rightOpen && rVeil > 0) SideRail.veil(g, r.rev, rVeil);
            RebirthProfile.mark(3);
        }

        // Drawn after the side panels so the altar sits above them.
        altar.render(g, ov, hots, mx, my, altarK, SideRail.centreIn(st));
        RebirthProfile.mark(9);

        // The evolution strip is drawn only when r.g is set.
        if (r.g) evolution.render(g, ov, hots, mx, my);

        // Panels that were just closed keep drawing while they slide out.
        if (chrome >= 1f) {
            // Closing panels record into gone rather than hots and get mouse (-1, -1), so they
            // neither highlight nor take clicks.
            gone.beginFrame();
            float ls = goneSlide(1), rs = goneSlide(2);
            if (ls >= 0) drawRegistry(g, ov, gone, -1, -1, ls);
            if (rs >= 0) drawRevelation(g, ov, gone, -1, -1, rs);
        }

        // Tips are drawn last, above every panel.
        tips.draw(g);
        hots.endFrame();
        RebirthProfile.mark(10);
    }

    /** How far the list panel slides to clear the left edge. */
    private float leftSpan() { return Math.max(r.reg.right(), r.main.leftToggle.right()) + 6; }
    /**
     * Distance from the leftmost of the info panel and paths button to the right edge, plus 6:
     * with w = 640, rev.x = 460 and revButton.x = 470 the span is 186.
     */
    private float rightSpan() { return r.w - Math.min(r.rev.x(), r.revButton.x()) + 6; }

    /** Slide offset of a closed panel that is still leaving; -1 while the panel is open. */
    private float goneSlide(int side) {
        // -1 while the side is open, which renderMain reads as nothing leaving.
        boolean open = side == 1 ? r.main.leftOpen : r.main.rightOpen;
        return open ? -1 : SideRail.offset(s.state(), side, false, side == 1 ? leftSpan() : rightSpan());
    }

    private void drawRegistry(GuiGraphics g, Overlays ov, Hotspots h, int mx, int my, float sx) {
        // Push and pop sit in try/finally so the translation is undone even if a panel throws.
        g.pose().pushPose();
        try {
            // A negative x translation moves the list off to the left as sx grows.
            g.pose().translate(-sx, 0, 0);
            registry.renderWell(g);
            registry.render(g, ov, h, mx, my, 1f, 0);
        } finally {
            g.pose().popPose();
        }
        // The chevron rides the slide.
        rail.chevron(g, h, r.main.leftToggle, true, true, mx, my, sx);
    }

    private void drawRevelation(GuiGraphics g, Overlays ov, Hotspots h, int mx, int my, float sx) {
        RebirthState st = s.state();
        g.pose().pushPose();
        try {
            // A positive x translation moves the info panel off to the right as sx grows.
            g.pose().translate(sx, 0, 0);
            // Without r.g the panel gets a frame padded three pixels on each side, plus the header
            // row below.
            if (!r.g) CrystalMenuSkin.panel(g, r.rev.x() - 3, r.rev.y() - 3, r.rev.w() + 6, r.rev.h() + 6);
            if (!r.g) rail.rightHeader(g, ov, h, r.main, revTitle, null, true, mx, my, 0);
            else rail.chevron(g, h, r.main.rightToggle, false, true, mx, my, 0);
            revelation.render(g, ov, h, mx, my, tips.openSkill(), skillFocus(), 1f, 0);
            // The paths button inside the panel.
            Rect rb = r.revButton;
            // The paths button is disabled while random is selected or nothing is selected; it
            // then shows no hover and records no hotspot.
            boolean dis = st.randomSelected || s.selected() == null;
            RebirthDraw.button(g, ov, rb.x(), rb.y(), rb.w(), rb.h(), pathsLabel,
                    false, !dis && rb.contains(mx, my), dis, "pathsbtn".equals(st.focusKey));
            if (!dis) {
                if (!r.g) { // keycap hint
                    String cap = RebirthText.str("keycap.ctrlp");
                    // Keycap is right-aligned four pixels inside the button and centred vertically
                    // for a 7-pixel height: a 20-pixel button gives round(6.5) = 7.
                    RebirthDraw.keycap(g, cap, rb.right() - RebirthDraw.keycapWidth(cap) - 4, rb.y() + Math.round((rb.h() - 7) / 2f));
                }
                // The "paths" id is what mouseClicked matches to open the paths view.
                h.add(rb.x(), rb.y(), rb.w(), rb.h(), 4, "paths", null, null);
            }
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Zero until the first main frame has rendered.
     */
    private long firstFrameAt;
    /** Time of the latest mouse or keyboard input; any input delays the idle prebuild. */
    private long lastInputAt;

    /** Quiet time after the latest input before neighbours are prebuilt. */
    private static final long IDLE_MS = 150;

    /** While input is idle, warms the revelation panel for the selection's neighbours (or the first
     *  entry when nothing is selected). Once nothing is left to build, it stays quiet until the
     *  state revision or the rects change. */
    private int idleDoneRev = -1;
    /**
     * Compared by identity, so any new WideRects built by ensureLayout ends the quiet spell.
     */
    @Nullable
    private WideRects idleDoneRects;

    private boolean prebuildNeighbours() {
        RebirthState st = s.state();
        // No prebuilding while the info column is closed, input is locked, the opening is still
        // running, no main frame has drawn, or this revision and rects are already known to be
        // warm.
        if (r == null || !r.infoOpen || s.inputLocked()
                || s.openingElapsed() != Long.MAX_VALUE || firstFrameAt == 0
                || st.rev == idleDoneRev && r == idleDoneRects) {
            return false;
        }
        long now = s.now();
        // The quiet window runs from the latest of first frame, input, selection and view change.
        if (now - Math.max(firstFrameAt, Math.max(lastInputAt, Math.max(st.selectedAt, st.viewChangedAt)))
                < IDLE_MS) {
            return false;
        }
        var list = s.registry().selectable();
        int n = list.size();
        // With fewer than two selectable entries there is no neighbour to warm.
        if (n < 2) return false;
        int idx = -1;
        // A random or missing selection leaves idx at -1, which selects the first-entry case
        // below.
        if (!st.randomSelected && st.selectedId != null) {
            for (int i = 0; i < n; i++) {
                if (list.get(i).id().equals(st.selectedId)) { idx = i; break; }
            }
        }
        // Nothing selected: warm the first entry. Otherwise the next neighbour, then the previous.
        boolean placed = idx < 0
                ? revelation.prebuild(list.get(0))
                : revelation.prebuild(list.get(Math.floorMod(idx + 1, n)))
                        || revelation.prebuild(list.get(Math.floorMod(idx - 1, n)));
        if (!placed) {                // set warm: nothing left to build until the state moves
            idleDoneRev = st.rev;
            idleDoneRects = r;
        }
        // The result reaches tick, which reports to BuildLog whether work was done.
        return placed;
    }

    private void renderConfirm(GuiGraphics g, int mx, int my, float pt) {
        hots.beginFrame();
        RebirthState st = s.state();
        long now = s.now();
        Overlays ov = s.overlays();

        // The layout comes from init; it is used only when r.g is set.
        ConfirmLayout layout = confirmLayout;
        if (r.g) {
            // The altar moves from its main position to the confirm layout's centre.
            float vk = st.view == RebirthState.View.DONE ? 1f
                    : Motion.out(Motion.progress(st.viewChangedAt, 220L));
            // With r.cx = 320, altarCx = 200 and vk = 0.5 the altar centre is 260.
            int cx = Math.round(Motion.lerp(r.cx, layout.altarCx(), vk));
            // How far the registry extends below the rule, never negative; it lowers the backdrop
            // and the rule exclusion.
            float shift = Math.max(0, r.reg.bottom() - r.ruleBottom);
            Rect win = confirm.windowRect();
            int altarW = r.confirmAltarW(win.x(), layout.altarCx());
            // Recomputed only when the window moves or the altar centre changes.
            if (!win.equals(confirmExclFor) || cx != confirmExclAcx) {
                confirmExclFor = win;
                confirmExclAcx = cx;
                // The four clear regions: the window padded by 20 on each side, a 44-pixel band at
                // the top above the window, a 440-wide name band around the altar centre, and a
                // 400-wide band around the rule lowered by the shift.
                confirmExcl = List.of(
                new Rect(win.x() - 20, win.y() - 20, win.w() + 40, win.h() + 40),
                new Rect(win.x(), 0, win.w(), 44),
                new Rect(cx - 220, r.nameTop - 4, 440, Math.max(0, r.pillarTop - r.nameTop)),
                new Rect(cx - 200, Math.round(r.ruleTop + shift) - 4, 400,
                        (int) (r.ruleBottom - r.ruleTop) + 8)
                );
            }
            // The backdrop centre drops by a third of the shift as the move completes: shift 30 at
            // vk 1 adds 10.
            AltarScene.backdrop(g, r.w, r.h, cx, r.feet - 20 + Math.round(shift * vk / 3f),
                    confirmExcl, now, 1f, true);

            // Banner centred over the confirm window.
            s.voice().drawBanner(g, win.isEmpty() ? r.w / 2 : win.x() + win.w() / 2, 6,
                    Math.min(376, win.isEmpty() ? r.w - 32 : win.w()));

            // Side panels and rails fade out at the start of the transition.
            float chrome = 1f - Motion.progress(st.viewChangedAt, 150L);
            if (chrome > 0.01f) {
                SideRects rm = r.main;
                if (rm.leftOpen) {
                    registry.renderWell(g);
                    // Mouse (-1, -1) keeps the frozen panels from showing hover while they fade;
                    // the rails below get no hotspot set.
                    registry.render(g, ov, hots, -1, -1, 1f, 0);
                    SideRail.veil(g, r.reg, 1f - chrome);
                } else rail.leftRail(g, null, rm, -1, -1, chrome, null);
                if (rm.rightOpen) {
                    revelation.render(g, ov, hots, -1, -1, null, -1, 1f, 0);
                    SideRail.veil(g, r.rev, 1f - chrome);
                } else rail.rightRail(g, null, rm, true, -1, -1, chrome);
            }

            // Everything on the pillar follows it.
            altar.renderMoved(g, ov, mx, my, cx, altarW, confirm.holdProgress());
        } else {
            // The other layout keeps the altar in place with no exclusions and narrows the strip
            // instead.
            AltarScene.backdrop(g, r.w, r.h, r.cx, r.feet - 20, List.of(), now, 1f, true);
            // The strip is narrowed to the confirm window when there is one.
            Rect win = confirm.windowRect();
            // Rebuilt only when the window rect changes; an empty window uses the full strip.
            if (confirmStrip == null || !win.equals(confirmStripFor)) {
                confirmStripFor = win;
                confirmStrip = win.isEmpty() ? r.strip
                        : new Rect(win.x(), r.strip.y(), win.w(), r.strip.h());
            }
            s.voice().drawStrip(g, confirmStrip);
        }

        hots.endFrame();
        // The confirm step draws last, above the backdrop and the moved altar.
        confirm.render(g, mx, my, pt);
    }

    // ---------- input ----------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Every click stamps the input time, which holds off the idle prebuild for IDLE_MS.
        lastInputAt = s.now();
        RebirthState st = s.state();
        switch (st.view) {
            case PATHS -> {
                return paths.mouseClicked(mx, my, button);
            }
            case CONFIRM, DONE -> {
                return confirm.mouseClicked(mx, my, button);
            }
        }
        // An open panel menu takes the click first.
        if (registry.menuClicked(mx, my, button)) return true;
        // Non-left buttons are consumed without action on the main view.
        if (button != 0) return true;
        // A click clears keyboard focus except for the search box.
        if (st.focusKey != null && !st.focusKey.equals("search")) st.focusKey = null;
        if (rail.mouseClicked(r.main, true, mx, my)) return true;
        // The search box gets the click only if the registry did not take it, and its result does
        // not end the handling.
        if (r.listOpen) {
            if (registry.mouseClicked(mx, my, button)) return true;
            search.mouseClicked(mx, my, button);
        }
        if (altar.mouseClicked(mx, my, button)) return true;
        if (r.infoOpen && r.revButton.contains(mx, my) && s.selected() != null) {
            s.openPaths(null);
            return true;
        }
        Hotspots.Spot spot = hots.at(mx, my, 4);
        // Hotspot ids are plain strings; "trace:" is six characters, so "trace:abc" opens the
        // paths view at "abc".
        if (spot != null && spot.a instanceof String id) {
            if (id.equals("paths")) {
                s.openPaths(null);
            } else if (id.startsWith("trace:")) {
                s.openPaths(id.substring(6));
            } else if (id.equals("appraisal")) {
                revelation.toggleAppraisal();
            } else if (id.equals("prev") || id.equals("next")) {
                s.moveSelection(id.equals("prev") ? -1 : 1);
            } else if (id.equals("back")) {
                s.screen().onClose();
            }
            return true;
        }
        // On the main view every left click counts as handled, even one that hits nothing.
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any spin is ended on every release, whatever the view.
        altar.endSpin();
        RebirthState.View v = s.state().view;
        if (v == RebirthState.View.PATHS) return paths.mouseReleased(mx, my, button);
        if (v == RebirthState.View.CONFIRM || v == RebirthState.View.DONE) {
            return confirm.mouseReleased(mx, my, button);
        }
        // The registry is told about the release without coordinates or button.
        registry.mouseReleased();
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        lastInputAt = s.now();
        RebirthState.View v = s.state().view;
        if (v == RebirthState.View.PATHS) return paths.mouseDragged(mx, my, button, dx, dy);
        if (v == RebirthState.View.CONFIRM || v == RebirthState.View.DONE) {
            return confirm.mouseDragged(mx, my, button, dx, dy);
        }
        // An active altar spin takes the drag before the list can.
        if (altar.spin(dx)) return true;
        return r.listOpen && registry.mouseDragged(mx, my);
    }

    @Override
    public void mouseMoved(double mx, double my) {
        RebirthState.View v = s.state().view;
        // Only the confirm step tracks plain mouse movement.
        if (v == RebirthState.View.CONFIRM || v == RebirthState.View.DONE) confirm.mouseMoved(mx, my);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        lastInputAt = s.now();
        RebirthState.View v = s.state().view;
        if (v == RebirthState.View.PATHS) return paths.mouseScrolled(mx, my, dx, dy);
        // CONFIRM and DONE swallow the scroll.
        if (v != RebirthState.View.MAIN) return true;
        // The list gets the scroll first; the info panel gets it only when the list did not
        // consume it.
        if (r.listOpen && registry.mouseScrolled(mx, my, dy)) return true;
        if (r.infoOpen) revelation.mouseScrolled(mx, my, dy);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        lastInputAt = s.now();
        RebirthState st = s.state();
        switch (st.view) {
            case PATHS -> {
                return paths.keyPressed(key, scan, mods);
            }
            case CONFIRM, DONE -> {
                return confirm.keyPressed(key, scan, mods);
            }
        }
        // An open registry menu takes keys first.
        if (registry.menuKey(key)) return true;
        if (key == 258) { // tab cycles focus, shift+tab backwards
            // Bit 1 of mods selects the backward direction.
            cycleFocus((mods & 1) != 0 ? -1 : 1);
            return true;
        }
        // While the search box is focused it sees keys before skill and Enter handling.
        if (st.searchFocused && search.keyPressed(key, scan, mods)) return true;

        int sk = skillFocus();
        if (sk >= 0 && (key == 265 || key == 264)) { // up/down move between skills
            int n = revelation.skillSpots().size();
            if (n > 0) {
                // Wraps within the list: with three skills, down from 2 goes to 0 and up from 0
                // goes to 2.
                sk = Math.floorMod(sk + (key == 264 ? 1 : -1), n);
                st.focusKey = "skill:" + sk;
                revelation.reveal(sk);
                narrateSkill(sk);
            }
            // Up/down on a focused skill is consumed even when there are no skills to move to.
            return true;
        }

        if ((key == 257 || key == 335) && st.focusKey != null) {
            // An auto-repeating Enter never triggers an action.
            if (s.keyRepeat()) return true;
            switch (st.focusKey) {
                case "rail.list" -> {
                    s.toggleList();
                    st.focusKey = "list";           // focus moves into the opened list
                    return true;
                }
                case "pathsbtn" -> { s.openPaths(null); return true; }
                case "allpaths" -> { s.openPaths(null); return true; }
                case "choose" -> { s.openConfirm(); return true; }
                // Enter on a focused skill is consumed but triggers nothing.
                default -> { if (st.focusKey.startsWith("skill:")) return true; }
            }
        }
        return false; // unhandled keys go to the screen
    }

    /** Cycle keyboard focus: {@code step} is +1 for the forward (Tab) direction, -1 for Shift+Tab backward. */
    private void cycleFocus(int step) {
        RebirthState st = s.state();
        // The order is rebuilt on every call, so it follows which columns are open, the selection
        // and read-only mode; it holds at least one key because one of the list branches always
        // adds one.
        List<String> order = new ArrayList<>();
        if (r.listOpen) {
            order.add("search");
            order.add("list");
        } else {
            order.add("rail.list");       // the closed list's rail takes focus instead
        }
        if (r.infoOpen) for (int i = 0; i < revelation.skillSpots().size(); i++) order.add("skill:" + i);
        if (s.selected() != null) order.add("pathsbtn");
        if (!s.readOnly()) order.add("choose");
        // An unknown or null focus starts at the first entry going forward or the last going back;
        // otherwise the step wraps, so forward from "choose" in [search, list, pathsbtn, choose]
        // lands on "search".
        int at = st.focusKey == null ? -1 : order.indexOf(st.focusKey);
        String next = order.get(at < 0
                ? (step > 0 ? 0 : order.size() - 1)
                : Math.floorMod(at + step, order.size()));
        st.focusKey = next;
        s.focusSearch("search".equals(next));
        // Set again after focusSearch so the chosen key stands whatever that call does to it.
        st.focusKey = next;
        if (next.startsWith("skill:")) {
            // Parsing cannot fail here because the key was built above from an index.
            int i = Integer.parseInt(next.substring(6));
            revelation.reveal(i);
            narrateSkill(i);
        }
        // touch runs after the focus change.
        s.touch();
    }

    /** Speaks a focused skill's name and summary when narration is active. */
    private void narrateSkill(int i) {
        // Nothing is spoken unless narration is active and the index names an existing skill.
        if (!Narration.active() || i < 0 || i >= revelation.skillSpots().size()) return;
        RevelationPanel.SkillSpot hit = revelation.skillSpots().get(i);
        String desc = "";
        try {
            desc = s.catalog().tips().rowSummary(hit.skill());
        } catch (RuntimeException | LinkageError ignored) { }
        Narration.say(hit.skill().plainName() + (desc == null || desc.isEmpty() ? "" : ". " + desc));
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        RebirthState.View v = s.state().view;
        // Only the confirm step handles key releases; other views leave them to the screen.
        if (v == RebirthState.View.CONFIRM || v == RebirthState.View.DONE) return confirm.keyReleased(key, scan, mods);
        return false;
    }

    @Override
    public boolean charTyped(char ch, int mods) {
        lastInputAt = s.now();
        RebirthState.View v = s.state().view;
        if (v == RebirthState.View.PATHS) return paths.charTyped(ch, mods);
        // Views other than PATHS and MAIN swallow typed characters.
        if (v != RebirthState.View.MAIN) return true;
        // A character the search box accepts also moves keyboard focus onto the search box.
        if (s.state().searchFocused && search.charTyped(ch, mods)) s.state().focusKey = "search";
        return true;
    }

    // ---------- narration tour targets ----------

    @Override
    public Rect tourRect(String region) {
        if (r == null || s == null) return Rect.EMPTY;           // before first init
        RebirthState.View v = s.state().view;
        if (v == RebirthState.View.PATHS) return paths.tourRect(region);
        if (v != RebirthState.View.MAIN) return Rect.EMPTY;
        // Each region maps to a rect on the main view; a closed list or info column points at its
        // rail instead, and anything unknown is empty.
        return switch (region) {
                case "main.race" -> new Rect(r.ax + 6, r.nameTop - 4, Math.max(0, r.aw - 12),
                        Math.max(0, Math.round(r.ruleTop) - 8 - r.nameTop));
                case "main.stats" -> new Rect(Math.round(r.ledgerX) - 2, Math.round(r.ruleTop) - 2,
                        Math.round(r.ledgerW) + 4, Math.round(r.energyRuleBottom - r.ruleTop) + 4);
                // The search region reaches down to the bottom of the chip row.
                case "main.search" -> r.listOpen
                        ? new Rect(r.search.x(), r.search.y(), r.search.w(), r.chipsY + r.chipH - r.search.y())
                        : Rect.EMPTY;
                case "main.list" -> r.listOpen ? r.well : r.main.leftRail;
                case "main.info" -> r.infoOpen ? r.rev : r.main.rightRail;
                case "main.evolution" -> r.g ? r.evolution() : Rect.EMPTY;
                // Shown only under the same conditions that enable the paths button in
                // drawRevelation.
                case "main.paths" -> r.infoOpen && s.selected() != null && !s.state().randomSelected ? r.revButton : Rect.EMPTY;
                case "main.choose" -> s.readOnly() ? Rect.EMPTY : altar.chooseRect();
                case "help" -> helpRect(r.main.cR, r.g ? 6 : 4, r.g);
                default -> Rect.EMPTY;
            };
    }

    /** The help chip: a square ending at x = {@code gap}, larger on the grand tier. */
    static Rect helpRect(int gap, int y, boolean g) {
        // For gap = 600 with g set the chip is the 16-pixel square at x = 584.
        int k = g ? 16 : 12;
        return new Rect(gap - k, y, k, k);
    }

    @Override
    public void tick() {
        // Before the first init there is no session to tick.
        if (s == null) return;  // before the first init
        long t0 = RebirthProfile.now();
        boolean done = false;
        switch (s.state().view) {
            // Only PATHS and MAIN report whether work was done; a CONFIRM tick leaves done false.
            case PATHS -> done |= paths.idleTick();
            case CONFIRM -> confirm.tick();
            case MAIN -> done = prebuildNeighbours();
            default -> { }
        }
        // Receives the tick's start time and whether any build work ran.
        BuildLog.tick(t0, done);
    }
}
