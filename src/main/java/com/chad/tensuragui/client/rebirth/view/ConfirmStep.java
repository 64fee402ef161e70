/*
 * Builds, places and draws the rebirth confirmation card, and sends its mouse and key input to the
 * session's hold machine. ensure() rebuilds one DisplayList whenever the race, layout, two-click
 * mode or screen size changes. build or buildGrand lays out the rows from lines(); if the result
 * is taller than maxHeight, foldPlan picks rows to shorten, clip or drop, and a second build
 * applies that plan. Each build also writes the commit-row geometry (seal centre and radius,
 * Return rect) into fields that render, drawCommitRow and the input handlers read, offset by the
 * window origin wx, wy. Hold progress advances through session.pollHold, called from render, tick
 * and after clicks or hold keys.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.AwakeningText;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.layout.ConfirmLayout;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.rebirth.state.HoldMachine;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Keycap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The confirmation card: the contract's consequences, the race's first roads, and the commit
 * row (hold the Seal, or the two-click button). The width is the layout's; the height is
 * measured from the one {@link DisplayList} built at that width.
 */
public final class ConfirmStep implements RebirthView {

    /**
     * Shared source of the selected race, catalog, hold machine, screen size, view state and
     * clock; every build and input handler reads through it.
     */
    private final RebirthSession session;
    /**
     * Hover regions, re-registered each frame between beginFrame and endFrame in render;
     * collectOverlays queries them for tooltips.
     */
    private final Hotspots hots = new Hotspots();
    private final TipLayer tips;

    /** The geometry this view builds from — {@link #setLayout} writes it, {@link #ensure} reads it. */
    @Nullable private ConfirmLayout layout;

    /**
     * The card as last built by ensure at width ww; its measured height becomes hh.
     */
    private DisplayList content = new DisplayList();
    /**
     * Used only as a dirty flag: empty means the next ensure must rebuild; ensure sets it to
     * "built", while setLayout and init clear it.
     */
    private String contentKey = "";
    /**
     * True for every variant except FULL; it selects tighter spacing, a smaller medallion, seal
     * and buttons.
     */
    private boolean small;
    /**
     * True for every variant except SMALL; it enables the roads section in the non-grand build.
     */
    private boolean roads;
    /**
     * GRAND tier routes building to buildGrand and makes sentences() drop rows that value tiles or
     * the callout already show.
     */
    private boolean grand;

    /**
     * Card size and its top-left corner in screen space; all other geometry fields are relative to
     * this corner.
     */
    private int ww, hh, wx, wy;
    /** Return, then the Seal (hold mode), below the last list row. */
    private int rowY, sr, sealX, sealY;
    /**
     * Card-relative, like the seal fields; drawing and hit-tests offset it by wx, wy. Rect.EMPTY
     * until the first build.
     */
    private Rect returnBtn = Rect.EMPTY;
    /**
     * Toggled by TAB; it only changes drawing (the focus ring or the two-click button's focus
     * flag), not what a click or key does.
     */
    private boolean sealFocus;
    /**
     * These built* fields snapshot the inputs of the last build; ensure compares them to skip
     * rebuilding.
     */
    private String builtFor = "";
    @Nullable private ConfirmLayout builtLayout;
    private boolean builtTwo;
    private int builtW, builtH;
    /**
     * Height of a grand-layout value tile; also the vertical step after the tile row.
     */
    private static final int TILE_H = 34;
    /**
     * Height of each road card and of the final-form card in roadCards.
     */
    private static final int CARD_H = 30;
    private static final int CELL_GAP = 6;

    public ConfirmStep(RebirthSession session) {
        this.session = session;
        this.tips = new TipLayer(session);
    }

    /** Sets the geometry and forces a rebuild. */
    public void setLayout(ConfirmLayout layout) {
        this.layout = layout;
        // Clearing the flag makes the next ensure rebuild even when the same layout object is
        // passed again.
        this.contentKey = "";
    }

    @Override
    public void init(RebirthSession session) {
        // Rebuilds on the next ensure, so re-entering the step picks up any catalog or race
        // change.
        contentKey = "";
    }

    /** The window's rect in screen space. */
    public Rect windowRect() {
        // ensure first, so the rect matches the current race and screen; with no layout yet the
        // fields stay at their last values (zero before any build).
        ensure();
        return new Rect(wx, wy, ww, hh);
    }

    /** The Seal in screen space: centre x, centre y, radius. */
    public float[] seal() {
        // ensure first, so the centre and radius come from the latest build; the centre is
        // converted from card space to screen space.
        ensure();
        return new float[] {wx + sealX, wy + sealY, sr};
    }

    /**
     * Rebuilds content and repositions the window only when an input changed; does nothing until a
     * layout is set.
     */
    private void ensure() {
        if (layout == null) return;
        RaceFacts selected = session.selected();
        boolean twoClick = session.hold().twoClick();
        // The content key names everything that changes the card: the race, the layout,
        // the two-click wording, and the screen size.
        String raceKey = session.randomSelected() ? "random" : (selected == null ? "-" : selected.id());
        // The layout is compared by identity, so a new but equal layout object still forces a
        // rebuild.
        if (!contentKey.isEmpty() && raceKey.equals(builtFor) && layout == builtLayout
            && twoClick == builtTwo && session.width() == builtW && session.height() == builtH) return;
        // The snapshot is stored before building, so a build that throws is not retried until an
        // input changes.
        builtFor = raceKey;
        builtLayout = layout;
        builtTwo = twoClick;
        builtW = session.width();
        builtH = session.height();
        contentKey = "built";

        small = layout.variant() != ConfirmLayout.Variant.FULL;
        roads = layout.variant() != ConfirmLayout.Variant.SMALL;
        grand = layout.tier() == Tier.GRAND;
        ww = layout.window().w();
        // First pass with no plan; build may itself retry with packed spacing before returning.
        content = build(selected, ww, null);
        // Fold only when even the packed card overshoots. Example: budget 300 and content.height
        // 342 gives need = 42 px for foldPlan.
        int budget = maxHeight();
        if (content.height > budget) {
            // sentences() is used so the plan's indices match the rows the builder walks:
            // unchanged lines() for the normal card, and the tile- and callout-filtered list for
            // the grand one. The removal depends only on rank, so planning with gold off still
            // lines up with buildGrand's gold rows.
            int[] plan = foldPlan(sentences(selected, false), ww, content.height - budget, small);
            // The folded card is not measured again; hh takes whatever height it reports, even if
            // still over budget.
            content = build(selected, ww, plan);
        }
        // Rounded up so a fractional list height never clips the last pixel row.
        hh = (int) Math.ceil(content.height);

        int sh = session.height();
        // Grand: centred, nudged down 8 px, never above y 50. Example: sh 480 and hh 300 give
        // max(50, 90 + 8) = 98.
        if (layout.tier() == Tier.GRAND) {
            wy = Math.max(50, Math.round((sh - hh) / 2f) + 8);
        } else if (!layout.modal()) {
            wy = Math.max(4, Math.round((sh - hh) / 2f));
        } else {
            // Modal: centred inside the layout's own window slot, at least 2 px below its top.
            wy = layout.window().y() + Math.max(2, Math.round((layout.window().h() - hh) / 2f));
        }
        wx = layout.window().x();
    }

    // ── the contract's sentences: ONE authored set ────────────────────────────────────────

    /** One contract clause: its display kind and its plain text. */
    public record Clause(int kind, Component text) {}

    /** The clauses in order, without markup. */
    public java.util.List<Clause> clauses() {
        // Reads lines(), not sentences(), so every clause is listed even in the grand layout, with
        // gold markup off.
        return lines(session.selected(), false).stream()
            .map(row -> new Clause((Integer) row[0], Component.literal((String) row[1])))
            .toList();
    }

    /**
     * The [gold] tags are parsed by RichText in buildGrand; with gold off the value passes through
     * plain.
     */
    private static String key(String text, boolean gold) {
        return gold ? "[gold]" + text + "[/]" : text;
    }

    /** A value tile of the grand layout; rank names the sentence the tile replaces. */
    private record Fact(String label, String value, int color, String tip, int rank) {}

    /**
     * Returns the grand layout's tiles, or an empty list when fewer than two would show. The count
     * is worked out first so the tile width tw can test whether skill names fit. Example: MAGIC
     * mode with a race gives 2 + 1 + 0 = 3 tiles; at w 400, tw = (400 - 24 - 12) / 3 ≈ 121.3.
     */
    private java.util.List<Fact> facts(@Nullable RaceFacts f, int w) {
        java.util.List<Fact> out = new java.util.ArrayList<>(3);
        RebirthCatalog c = session.catalog();
        boolean magic = c.mode() == MenuMode.MAGIC;
        boolean first = c.mode() == MenuMode.FIRST_LIFE;
        int tiles = (magic ? 2 : (f != null ? 1 : 0)) + (f != null ? 1 : 0) + (first ? 1 : 0);
        if (tiles < 2) return out; // the plain contract is one column — no grid
        // Same width formula as buildGrand's tile loop; the branches below add exactly `tiles`
        // facts, so both agree.
        float tw = (w - 24 - (tiles - 1) * 6f) / tiles;
        if (magic) {
            String aura = NumFmt.fmt(c.magicAura()), mag = NumFmt.fmt(c.magicMagicule());
            String tip = RebirthText.str("contract.magic", aura, mag);
            // Both energy tiles carry rank 1 and the same tip, so together they replace the single
            // energy sentence.
            out.add(new Fact(RebirthText.str("energy.aura"), aura, 0xFFFFC23D, tip, 1));
            out.add(new Fact(RebirthText.str("energy.magicule"), mag, 0xFF4FD2FF, tip, 1));
        } else if (f != null) {
            String lo = NumFmt.fmt(f.epBirth().lo()), hi = NumFmt.fmt(f.epBirth().hi());
            // A race's EP range replaces the rank 1 roll sentence.
            out.add(new Fact(RebirthText.str("energy.ep_birth"), lo + " - " + hi, 0xFFFB9D22,
                RebirthText.str("contract.roll", lo, hi), 1));
        }
        if (f != null) {
            String power = RebirthText.str("skills");
            // A birth roll shows the pool size and replaces the rank 2 pool sentence.
            if (f.birthRoll() != null) {
                int pool = f.birthRoll().pool().size();
                out.add(new Fact(power, RebirthText.str("skills.count.pool", 2, pool), 0xFFEFE6CF,
                    RebirthText.str("contract.pool", pool), 2));
            } else if (f.intrinsic().isEmpty()) {
                // With learnable skills the rank is -1, which matches no row, so the "unlocks"
                // sentence stays beside a "none" tile.
                out.add(new Fact(power, RebirthText.str("skills.none"), 0xFF9CA4CB,
                    RebirthText.str("contract.noskills"), f.learnable().isEmpty() ? 2 : -1));
            } else {
                java.util.List<String> names = new java.util.ArrayList<>();
                for (SkillRef s : f.intrinsic()) names.add(s.plainName());
                String joined = String.join(", ", names);
                // If the joined names overflow the tile, it shows only their count and keeps rank
                // -1, so the full skill sentence stays in the list.
                boolean readable = DisplayList.valueTileFits(joined, tw);
                out.add(new Fact(power, readable ? joined : String.valueOf(names.size()), 0xFFEFE6CF,
                    RebirthText.str("contract.skills", joined), readable ? 2 : -1));
            }
        }
        if (first) {
            // Clamped to at least 1 so a zero count still reads as one; rank 5 replaces the unique
            // sentence.
            int n = Math.max(1, c.uniqueCount());
            out.add(new Fact(RebirthText.pluralStr("contract.tile.unique", n), RebirthText.str("contract.tile.random", n), 0xFFFFAA00,
                RebirthText.pluralStr("contract.unique", n, n), 5));
        }
        return out;
    }

    /** In the grand layout, drops the final warning (drawn as a callout) and every sentence
     *  a value tile already shows. */
    private java.util.List<Object[]> sentences(@Nullable RaceFacts f, boolean gold) {
        // Outside the grand layout the rows pass through unchanged, which keeps foldPlan's indices
        // aligned with build.
        java.util.List<Object[]> rows = lines(f, gold);
        if (!grand) return rows;
        java.util.List<Fact> fs = facts(f, ww);
        // Rank 7 is the final warning, drawn as a callout instead; facts with rank -1 never match,
        // because row ranks run from 0 to 7.
        rows.removeIf(row -> {
            int rank = (Integer) row[2];
            if (rank == 7) return true;
            for (Fact fc : fs) if (fc.rank() == rank) return true;
            return false;
        });
        return rows;
    }

    /**
     * The contract's sentences, also the narration text. Each row is {kind, text, rank} with an
     * optional short text; kinds: 0 plain, 1 unique, 2 warning. With gold set, values carry
     * gold markup.
     */
    private java.util.List<Object[]> lines(@Nullable RaceFacts f, boolean gold) {
        // Ranks per row: 6 race or random, 1 energy, 2 skills, 0 awakening, 5 unique or keep, 3
        // low HP, 4 insect, 7 final. Only ranks 1, 0 and 3 carry a short form at index 3. The
        // final warning is always appended, so the list is never empty: with no race and no MAGIC
        // mode it holds three rows.
        java.util.List<Object[]> out = new java.util.ArrayList<>();
        RebirthCatalog c = session.catalog();
        if (f != null) {
            out.add(new Object[] {0, RebirthText.str("contract.race", key(f.name(), gold)), 6});
        } else {
            // With no race, the row names the random pool's size instead of a race.
            out.add(new Object[] {0, RebirthText.str("contract.random", key(String.valueOf(c.randomPoolSize()), gold)), 6});
        }
        if (c.mode() == MenuMode.MAGIC) {
            out.add(new Object[] {0, RebirthText.str("contract.magic", key(NumFmt.fmt(c.magicAura()), gold), key(NumFmt.fmt(c.magicMagicule()), gold)), 1,
                RebirthText.str("contract.magic.short", NumFmt.shortNum(c.magicAura()), NumFmt.shortNum(c.magicMagicule()))});
        } else if (f != null) {
            String lo = NumFmt.fmt(f.epBirth().lo()), hi = NumFmt.fmt(f.epBirth().hi());
            out.add(new Object[] {0, RebirthText.str("contract.roll", key(lo, gold), key(hi, gold)), 1,
                RebirthText.str("contract.roll.short", lo, hi)});
        }
        if (f != null) {
            if (f.birthRoll() != null) {
                out.add(new Object[] {0, RebirthText.str("contract.pool", key(String.valueOf(f.birthRoll().pool().size()), gold)), 2});
            } else if (!f.intrinsic().isEmpty()) {
                java.util.List<String> names = new java.util.ArrayList<>();
                for (SkillRef s : f.intrinsic()) names.add(s.plainName());
                out.add(new Object[] {0, RebirthText.str("contract.skills", key(String.join(", ", names), gold)), 2});
            } else if (!f.learnable().isEmpty()) {
                String u = String.join(", ", f.learnable().stream().map(SkillRef::plainName).toList());
                out.add(new Object[] {0, RebirthText.str("contract.unlocks", key(u, gold)), 2});
            } else {
                out.add(new Object[] {0, RebirthText.str("contract.noskills"), 2});
            }
            // The first string is the full awakening sentence and the second its short form, used
            // when the fold plan picks action 2 or 3.
            String[] aw = AwakeningText.contract(f);
            out.add(new Object[] {0, aw[0], 0, aw[1]});
        }
        // FIRST_LIFE gets the unique-skill row (kind 1, gold glyph); every other mode gets the
        // plain "keep" row, both at rank 5.
        if (c.mode() == MenuMode.FIRST_LIFE) {
            int n = Math.max(1, c.uniqueCount());
            out.add(new Object[] {1, RebirthText.pluralStr("contract.unique", n, n), 5});
        } else {
            out.add(new Object[] {0, RebirthText.str("contract.keep"), 5});
        }
        // Low-HP warning only for a known HP of 14 or less. Example: HP 10 adds a kind-2, rank-3
        // row whose short form names just the HP.
        if (f != null && !Double.isNaN(f.stats().hp()) && f.stats().hp() <= 14) {
            out.add(new Object[] {2, RebirthText.str("contract.lowhp", NumFmt.fmt(f.stats().hp()), c.poolSize()), 3,
                RebirthText.str("contract.lowhp.short", NumFmt.fmt(f.stats().hp()))});
        }
        // Insect races get a rank 4 warning; the fold ladder never shortens, drops or clips it.
        if (f != null && f.insect()) out.add(new Object[] {2, RebirthText.str("contract.insect"), 4});
        out.add(new Object[] {2, RebirthText.str("contract.final"), 7});
        return out;
    }

    // ── fold ladder: savings are measured from real wrapped heights ──────────────────────

    /** Ranks in the order their rows shorten, then drop, when the card is too tall. */
    private static final int[] DROP_ORDER = {3, 0, 2, 1};

    /**
     * True if any digit appears. Rows with numbers are clipped only in the last pass, so values
     * stay readable longest.
     */
    private static boolean numeric(String s) {
        for (int i = 0; i < s.length(); i++) if (Character.isDigit(s.charAt(i))) return true;
        return false;
    }

    /**
     * Plans how each row folds until {@code need} pixels are saved. Actions per row: 0 full,
     * 1 clipped to one line, 2 short form, 3 short form clipped, 4 dropped.
     */
    private int[] foldPlan(java.util.List<Object[]> rows, int w, float need, boolean tight) {
        // The plan runs parallel to rows, and zero means drawn in full. Savings are counted at 10
        // px per wrapped line, the packed step every build uses once it gets a plan. Width w - 40
        // is the text column (x 26 with a 14 px right margin). Ranks are tried in the order 3, 0,
        // 2, 1.
        int[] plan = new int[rows.size()];
        float saved = 0;
        // Mirrors the per-row gap of the normal build: 1 px when small, otherwise 3.
        int gap = tight ? 1 : 3;
        // Short forms where they wrap to fewer lines.
        for (int rank : DROP_ORDER) {
            // Each loop stops as soon as saved reaches need. Example: a full text wrapping to 3
            // lines whose short form fits on 1 gets action 2 and saves 20 px.
            for (int li = 0; li < rows.size() && saved < need; li++) {
                Object[] row = rows.get(li);
                if ((Integer) row[2] == rank && row.length > 3 && row[3] instanceof String shortText) {
                    int full = RebirthDraw.wrap((String) row[1], w - 40).size();
                    int brief = RebirthDraw.wrap(shortText, w - 40).size();
                    if (brief < full) {
                        plan[li] = 2;
                        saved += (full - brief) * 10;
                    }
                }
            }
        }
        // Whole rows dropped, in rank order.
        for (int rank : DROP_ORDER) {
            // Drops every row of each rank in turn. The saving is the lines it currently uses (the
            // short form if chosen) times 10, plus the row gap.
            for (int li = 0; li < rows.size() && saved < need; li++) {
                Object[] row = rows.get(li);
                if ((Integer) row[2] == rank && plan[li] != 4) {
                    saved += RebirthDraw.wrap(plan[li] == 2 ? (String) row[3] : (String) row[1], w - 40).size() * 10 + gap;
                    plan[li] = 4;
                }
            }
        }
        // Past this point every row of ranks 3, 0, 2 and 1 is dropped, so the clipping passes can
        // only reach rows of ranks 4 to 7.
        if (saved >= need) return plan;
        // Prose rows clipped to one line (warnings never).
        for (int rank = 0; rank <= 7 && saved < need; rank++) {
            for (int li = 0; li < rows.size() && saved < need; li++) {
                Object[] row = rows.get(li);
                // Warnings (kind 2) are excluded, so of ranks 4 to 7 only the race row (6) and the
                // unique or keep row (5) can be clipped here, and only when they hold no digits.
                if ((Integer) row[2] == rank && plan[li] == 0 && !numeric((String) row[1]) && (Integer) row[0] != 2) {
                    int lines = RebirthDraw.wrap((String) row[1], w - 40).size();
                    if (lines > 1) {
                        plan[li] = 1;
                        saved += (lines - 1) * 10;
                    }
                }
            }
        }
        // Then rows with numbers.
        for (int rank = 0; rank <= 7 && saved < need; rank++) {
            for (int li = 0; li < rows.size() && saved < need; li++) {
                Object[] row = rows.get(li);
                // The same, for rows with digits, e.g. a random row naming the pool size; a
                // short-form row would become action 3.
                if ((Integer) row[2] == rank && plan[li] != 1 && plan[li] != 4 && numeric((String) row[1])
                    && (Integer) row[0] != 2) {
                    int lines = RebirthDraw.wrap(plan[li] == 2 ? (String) row[3] : (String) row[1], w - 40).size();
                    if (lines > 1) {
                        plan[li] = plan[li] == 2 ? 3 : 1;
                        saved += (lines - 1) * 10;
                    }
                }
            }
        }
        // The plan may save less than need; the card then stays taller than the budget.
        return plan;
    }

    /** The tallest the card may be: a modal slot's own height, otherwise the screen less a margin. */
    private int maxHeight() {
        // Example: a non-modal grand card on a 480 px screen may be 422 px tall, a non-grand one
        // 472.
        int sh = session.height();
        if (layout == null) return sh;
        if (layout.modal()) return layout.window().h();
        return layout.tier() == Tier.GRAND ? sh - 58 : sh - 8;
    }

    /**
     * Build the card at width {@code w}. A plan from {@link #foldPlan} shortens, clips or drops
     * rows; a clipped row keeps its full sentence as a hover tip. When the roomy spacing does
     * not fit, the card is rebuilt packed. */
    private DisplayList build(@Nullable RaceFacts f, int w, @Nullable int[] plan) {
        // The grand tier has its own builder with tiles, rich text and road cards.
        if (grand) return buildGrand(f, w, plan);
        DisplayList d = new DisplayList();
        // Any plan, even an all-zero one, switches to packed 10 px steps, the step foldPlan
        // assumes.
        boolean roomy = !small && plan == null; // roomy spacing while nothing has to fold
        int step = roomy ? 12 : 10;
        int rowGap = small ? 1 : 3;

        // Header
        int topY = small ? 22 : (roomy ? 42 : 40);
        // The medallion: portrait in a ring; a random pick shows the dice.
        int med = small ? 28 : 56;
        // The medallion box d0 adds 4 px on each side of the portrait. Example small: med 28, d0
        // 36 and cx 10 put the disc centre at x 24, topY + 14.
        float cx = small ? 10 : 14;
        int d0 = med + 8;
        d.disc(cx - 4 + d0 / 2f, topY - 4 + d0 / 2f, d0 / 2f - 1, 0xFF0B1336);
        d.ring(cx - 4 + d0 / 2f, topY - 4 + d0 / 2f, d0 / 2f - 2.25f, d0 / 2f + 0.25f, 0xFFB88A36);
        d.ring(cx - 4 + d0 / 2f, topY - 4 + d0 / 2f, d0 / 2f - 3.8f, d0 / 2f - 3.2f, Palette.withAlpha(0xFFFFF0B8, 0.5f));
        // A random pick passes a null id with the DICE family, drawing the dice instead of a
        // portrait.
        d.racePortrait(f == null ? null : f.id(), f != null ? f.family() : RebirthFamily.DICE, cx, (float) topY, med, 1f);
        float x = cx + d0 + 8;
        String title = (f != null ? f.name() : RebirthText.str("world.decides")).toUpperCase(Locale.ROOT);
        // Shrinks the tracked title to fit between the medallion and a 10 px right margin,
        // starting at 16 px (12 when small).
        int cap = RebirthDraw.fitTracked(title, (int) (w - x - 10), small ? 12 : 16, 1f);
        d.heading(x, (float) (topY + (small ? 0 : 4)), title, cap, 0xFFF3CF6A, 1f);
        int sub = topY + (small ? 15 : 25);
        if (f != null) {
            // Difficulty pips, label and nature.
            float px = x;
            // Four pips 4.5 px apart; the first difficulty().pips are lit in the difficulty
            // colour, the rest dark.
            for (int i = 0; i < 4; i++)
                d.fill(px + i * 4.5f, sub + 2.5f, 3, 3, i < f.difficulty().pips ? f.difficulty().color : 0xFF2A3266);
            float lx = px + 20;
            // text() returns the drawn width, so the label, the separator and the nature follow
            // one another on the line.
            lx += d.text(lx, sub, f.difficulty().label(), f.difficulty().color, true) + 1;
            float ax = lx + d.text(lx, sub, " · ", 0xFF9CA4CB, true) + 1;
            // A race with no alignment reads as MORTAL.
            AlignmentInfo al = f.alignment() == null ? AlignmentInfo.MORTAL : f.alignment();
            d.text(ax, sub, RebirthText.tr("nature." + al.id), al.color, true);
            if (!small && f.epithet() != null)
                d.text(x, sub + 12, DisplayList.italic(Component.literal(RebirthDraw.fit(f.epithet().getString(), (int) (w - x - 10)))), 0xFFB9C2E8, true);
        } else {
            d.text(x, sub, RebirthText.tr("world.decides.sub", session.catalog().randomPoolSize()), 0xFF9CA4CB, true);
        }
        int whatSep = topY + (small ? 34 : (roomy ? 70 : 68));
        d.hsec(12, whatSep, RebirthText.str(small ? "contract.what.short" : "contract.what"), w - 24, null);
        float y = whatSep + (roomy ? 14 : 12);
        // Plain lines() matches the rows foldPlan measured, because sentences() returns lines()
        // unchanged outside the grand layout.
        java.util.List<Object[]> lines = lines(f, false);
        for (int li = 0; li < lines.size(); li++) {
            Object[] row = lines.get(li);
            int kind = (Integer) row[0];
            int action = plan == null ? 0 : plan[li];
            // Dropped by the fold plan.
            if (action == 4) continue;
            // The short text is used only when the row has one; a row without a short form falls
            // back to its full sentence.
            String text = (action == 2 || action == 3) && row.length > 3 && row[3] instanceof String
                ? (String) row[3] : (String) row[1];
            java.util.List<String> wrapped = RebirthDraw.wrap(text, w - 40);
            switch (kind) {
                case 0 -> d.sprite(RebirthArt.GLYPH_CHECK, 14, y, 7, 8, 0xFF6EF0A0);
                case 1 -> d.sprite(RebirthArt.GLYPH_UNIQUE, 14, y, 7, 8, -1);
                default -> d.sprite(RebirthArt.GLYPH_WARN, 13, y, 10, 8, 0xFFFFC24D);
            }
            int tint = kind == 1 ? 0xFFFFAA00 : kind == 2 ? 0xFFFFC24D : 0xFFEFE6CF;
            // Clipped only if it really wraps. The hover tip is the full row[1] sentence even when
            // the short form was shown.
            if ((action == 1 || action == 3) && wrapped.size() > 1) {
                // Clipped to one line; the full sentence on hover.
                String shown = RebirthDraw.fit(text, w - 40);
                int iw = d.text(26, y, shown, tint, true);
                d.hot(26, y - 1, Math.max(8, iw), 10, 1, Component.literal((String) row[1]), null, null);
                y += step + rowGap;
            } else {
                // Full rows draw every wrapped line; the next row starts below them plus the gap.
                for (int l = 0; l < wrapped.size(); l++) d.text(26, y + l * step, wrapped.get(l), tint, true);
                y += wrapped.size() * step + rowGap;
            }
        }

        int afterWhat = roomy ? 6 : 3;
        float y2 = y + afterWhat;
        if (f != null && roads) {
            RaceGraph g = null;
            // A failed or throwing graph lookup leaves g null, so the roads section is skipped
            // instead of breaking the card.
            try {
                if (!session.catalog().graphs().failed(f.id()))
                    g = session.catalog().graphs().graph(f.id(), GraphOptions.DEFAULT);
            } catch (RuntimeException | LinkageError ignored) {
                g = null;
            }
            if (g != null) {
                d.hsec(12, y2, RebirthText.str(small ? "contract.roads.short" : "contract.roads"), w - 24, null);
                y2 += roomy ? 14 : 12;
                int sstep = roomy ? 13 : 10;
                java.util.List<GEdge> next = Roads.firstSteps(g);
                // At most 2 first steps when small, otherwise 3; the rest are summed in the "more"
                // line.
                int shown = Math.min(next.size(), small ? 2 : 3);
                for (int si = 0; si < shown; si++) {
                    GEdge e = next.get(si);
                    GNode to = g.node(e.v);
                    String req;
                    // Awakening edges show the automatic text and a purple bullet; other edges
                    // join their requirement lines with " + ".
                    if (e.kind == EdgeKind.AWAKEN) {
                        req = RebirthText.str("contract.auto");
                    } else {
                        java.util.List<String> parts = new java.util.ArrayList<>();
                        for (ReqLine r : e.reqs) parts.add(r.text());
                        req = String.join(" + ", parts);
                    }
                    // A target node missing from the graph shows the edge's raw target id.
                    String line = RebirthText.str("contract.road", to == null ? e.v : to.name, req);
                    d.text(14, y2, "◆", e.kind == EdgeKind.AWAKEN ? 0xFFC266FF : 0xFFEFE6CF, true);
                    d.text(26, y2, RebirthDraw.fit(line, w - 40), 0xFFEFE6CF, true);
                    y2 += sstep;
                }
                if (next.size() > shown) {
                    int more = next.size() - shown;
                    d.text(26, y2, RebirthText.pluralStr("contract.more", more, more), 0xFF9CA4CB, true);
                    y2 += sstep;
                }
                // Lines are spaced by `step`, not `sstep`; when text is cut, the last shown line
                // gets an ellipsis fitted back into the width.
                if (!g.finals.isEmpty()) { // the final forms, wrapped, at most two lines
                    java.util.List<String> fn = new java.util.ArrayList<>();
                    for (GNode fno : g.finals) fn.add(fno.name);
                    java.util.List<String> fw = RebirthDraw.wrap(RebirthText.pluralStr("contract.finals", g.finals.size(), String.join(", ", fn)), w - 40);
                    int show = Math.min(fw.size(), small ? 1 : 2);
                    d.text(13, y2, "★", 0xFFF0CC6E, true);
                    for (int l = 0; l < show; l++) {
                        String t = fw.get(l);
                        if (l == show - 1 && show < fw.size()) t = RebirthDraw.fit(t + "…", w - 40);
                        d.text(26, y2 + l * step, t, 0xFFF0CC6E, true);
                    }
                    y2 += show * step;
                }
            }
        }
        float secY = y2 + (small ? 4 : (roomy ? 9 : 8));
        d.fill(12, secY, w - 24, 0.5f, 0xFF6E5A34);
        int sealTop = (int) (secY + (small ? 6 : (roomy ? 11 : 10)));
        // Commit geometry is written on every build, including a roomy pass that is then
        // discarded; the packed rebuild overwrites it.
        this.sr = small ? 18 : 30;
        this.rowY = sealTop;
        int sealBlock = sr * 2 + (small ? 10 : 16);
        int returnW = small ? 70 : 100;
        int returnH = small ? 16 : 20;
        // The Return button, bottom-left of the card.
        this.returnBtn = new Rect(12, rowY + sr - 9, returnW, returnH);
        // The seal sits right of centre. Example: w 400 in the full variant gives sealX 240.
        this.sealX = Math.round(w * (small ? 0.56f : 0.60f));
        this.sealY = rowY + sr + 2;
        boolean twoClick = session.hold().twoClick();
        if (!twoClick) {
            // The HOLD label appears only in hold mode; two-click mode draws its own cue in
            // drawCommitRow.
            d.miniCentered(sealX, sealY + sr + (roomy ? 6 : 4), RebirthText.str("contract.hold").toUpperCase(Locale.ROOT), 0xFFFFF1BF);
        }
        // Small cards show the three cue lines only when wider than 300 px.
        if (!twoClick && (!small || w > 300)) { // the cue lines (hold mode only), right-aligned
            int hx = w - 14;
            int hy = rowY + sr - 4;
            int ly = hy - step;
            String l1 = RebirthText.str("contract.hold.1");
            String l2 = RebirthText.str("contract.hold.2");
            String l3 = RebirthText.str("contract.hold.3");
            d.textRight(hx, ly, Component.literal(l1), 0xFF9CA4CB, true);
            // Line two ends flush at hx: its text, 4 px, then the Enter keycap.
            float rx2 = hx - Keycap.width(keyEnter()) - 4 - RebirthDraw.ink(l2);
            d.text(rx2, ly + step, l2, 0xFF9CA4CB, true);
            d.keycap(rx2 + RebirthDraw.ink(l2) + 4, ly + step, keyEnter());
            d.textRight(hx, ly + step * 2, Component.literal(l3), 0xFF9CA4CB, true);
        }
        // Example, full roomy: sr 30 gives sealBlock 76, so the card ends 11 + 76 + 12 = 99 px
        // below the rule.
        float totalH = secY + (small ? 6 : (roomy ? 11 : 10)) + (sealBlock + (roomy ? 12 : 6));
        // The seal hover tip is registered in both modes.
        d.hot(sealX - sr, sealY - sr, sr * 2, sr * 2, 1, RebirthText.tr("contract.seal.tip"), null, null);
        d.height = totalH;
        // A single packed retry: its plan is non-null, so roomy is false and it cannot recurse
        // again.
        if (roomy && totalH > maxHeight()) return build(f, w, new int[lines.size()]); // too tall: rebuild packed
        return d;
    }

    // ── grand layout: value tiles, sentences, road cards, the final warning ───────────────

    private DisplayList buildGrand(@Nullable RaceFacts f, int w, @Nullable int[] plan) {
        // Height-fit ladder: roomy first, packed only when the measured height demands it.
        DisplayList d = new DisplayList();
        // No plan means roomy spacing; any plan, even an all-zero one, packs it.
        boolean roomy = plan == null;
        int step = roomy ? 12 : 10;
        int rowGap = 3;
        float y = roomy ? 44 : 40;
        d.hsec(12, y, RebirthText.str("contract.what"), w - 24, null);
        y += roomy ? 15 : 12;
        // An empty list (fewer than two tiles) skips the tile row entirely.
        java.util.List<Fact> tiles = facts(f, w);
        if (!tiles.isEmpty()) {
            float tw = (w - 24 - (tiles.size() - 1) * 6f) / tiles.size();
            for (int i = 0; i < tiles.size(); i++) {
                Fact fc = tiles.get(i);
                float tx = 12 + i * (tw + 6);
                d.valueTile(tx, y, tw, TILE_H, fc.label(), fc.value(), fc.color());
                d.hot(tx, y, tw, TILE_H, 1, Component.literal(fc.tip()), null, null);
            }
            y += TILE_H + (roomy ? 9 : 6);
        }
        // Gold markup on; indices still match the plan from ensure, since the same rank-based
        // filter was applied.
        java.util.List<Object[]> rows = sentences(f, true);
        for (int li = 0; li < rows.size(); li++) {
            Object[] row = rows.get(li);
            int kind = (Integer) row[0];
            int action = plan == null ? 0 : plan[li];
            if (action == 4) continue; // dropped by the fold plan
            String text = (action == 2 || action == 3) && row.length > 3 && row[3] instanceof String
                ? (String) row[3] : (String) row[1];
            switch (kind) {
                case 0 -> d.sprite(RebirthArt.GLYPH_CHECK, 14, y, 7, 8, 0xFF6EF0A0);
                case 1 -> d.sprite(RebirthArt.GLYPH_UNIQUE, 14, y, 7, 8, -1);
                default -> d.sprite(RebirthArt.GLYPH_WARN, 13, y, 10, 8, 0xFFFFC24D);
            }
            // Plain rows are tinted a cooler grey here than in the normal card.
            int tint = kind == 1 ? 0xFFFFAA00 : kind == 2 ? 0xFFFFC24D : 0xFFB9C2E8;
            // The gold tags become styled runs before wrapping, so the line breaks account for
            // them.
            java.util.List<?> wr = RichText.wrap(RebirthDraw.font(), RichText.parse(text, tint), w - 40);
            if ((action == 1 || action == 3) && wr.size() > 1) { // clipped; the full sentence on hover
                // Markup is stripped before fitting, so a clipped line and its tip show no tags.
                String shown = RebirthDraw.fit(RichText.plain(text), w - 40);
                int iw = d.text(26, y, shown, tint, true);
                d.hot(26, y - 1, Math.max(8, iw), 10, 1, Component.literal(RichText.plain((String) row[1])), null, null);
                y += step + rowGap;
            } else {
                for (int l = 0; l < wr.size(); l++) d.rich(26, y + l * step, (List) wr.get(l), true);
                y += wr.size() * step + rowGap;
            }
        }
        y += roomy ? 6 : 3;
        // Road cards only for a chosen race; a random pick goes straight to the callout.
        if (f != null) y = roadCards(d, f, w, y, roomy);
        float callTop = y;
        // The text width leaves 38 px for the callout's warning glyph and padding; callout returns
        // its own height.
        java.util.List<String> fw = RebirthDraw.wrap(RebirthText.str("contract.final"), w - 24 - 38);
        float after = callTop + d.callout(12, callTop, w - 24, RebirthArt.GLYPH_WARN,
            fw, step, 0xFFFFC24D) + (roomy ? 14 : 8);
        // The commit row: two-click mode puts its button at the seal; otherwise the hold seal
        // with its hint line below.
        boolean twoClick = session.hold().twoClick();
        this.rowY = (int) after;
        this.sealX = Math.round(w / 2f);
        int sTop;
        // Two-click: the button is centred at sealY (see twoClickRect) and sTop reserves its
        // height, the cue line and bottom padding. sr is kept at 30 for the submit burst.
        if (twoClick) {
            this.sr = 30;
            this.sealY = rowY + 13;
            int wb = 64, hb = 18;
            this.returnBtn = new Rect(12, sealY - hb / 2, wb, hb);
            sTop = sealY + 11 + 6 + 7 + (roomy ? 14 : 10);
        } else {
            // Hold mode uses a larger seal than the normal card, with the HOLD label 7 px below
            // its rim.
            this.sr = 34;
            this.sealY = rowY + sr + 2;
            int holdY2 = sealY + sr + 7;
            d.miniCentered(sealX, holdY2, RebirthText.str("contract.hold").toUpperCase(Locale.ROOT), 0xFFFFF1BF);
            int hy = Math.round(holdY2) + 12;
            int wb = 64, hb = 18;
            this.returnBtn = new Rect(12, hy - 5, wb, hb);
            String lead = RebirthText.str("contract.hold.1") + " " + RebirthText.str("contract.hold.2");
            String trail = RebirthText.str("contract.hold.3");
            int kw = RebirthDraw.keycapWidth(keyEnter());
            int hintW = RebirthDraw.ink(lead) + 4 + kw + 4 + RebirthDraw.ink(trail);
            // The hint centres under the seal but is pushed right of the Return button and its Esc
            // keycap; it is omitted when it would cross the 12 px right margin.
            int hintX = Math.max(Math.round(sealX - hintW / 2f), returnBtn.right() + 4 + RebirthDraw.keycapWidth(RebirthText.str("keycap.esc")) + 10);
            if (hintX + hintW <= w - 12) {
                d.text(hintX, hy, lead, 0xFF9CA4CB, true);
                d.keycap(hintX + RebirthDraw.ink(lead) + 4, hy, keyEnter());
                d.text(hintX + RebirthDraw.ink(lead) + 4 + kw + 4, hy, trail, 0xFF9CA4CB, true);
            }
            d.hot(sealX - sr, sealY - sr, sr * 2, sr * 2, 1, RebirthText.tr("contract.seal.tip"), null, null);
            sTop = hy + 9 + (roomy ? 17 : 12);
        }
        float desired = sTop;
        d.height = desired;
        // A single packed retry, as in build.
        if (roomy && desired > maxHeight()) return buildGrand(f, w, new int[rows.size()]);
        return d;
    }

    /** Road cards: up to three first steps plus a final-form card, painted into the list.
        Returns the bottom y. */
    private float roadCards(DisplayList d, RaceFacts f, int w, float y, boolean roomy) {
        // As in build, a failed or throwing lookup leaves g null.
        RaceGraph g = null;
        try {
            if (!session.catalog().graphs().failed(f.id()))
                g = session.catalog().graphs().graph(f.id(), GraphOptions.DEFAULT);
        } catch (RuntimeException | LinkageError ignored) { g = null; }
        java.util.List<GEdge> next = g == null ? java.util.List.of() : Roads.firstSteps(g);
        // With no first steps the whole section is skipped and y is returned unchanged.
        if (next.isEmpty()) return y;
        d.hsec(12, y, RebirthText.str("contract.roads"), w - 24, null);
        y += roomy ? 15 : 12;
        float cardY = y;
        // The first final form that no first step reaches directly gets its own card.
        GNode anchor = null;
        for (GNode fn : g.finals) {
            boolean reached = false;
            for (GEdge e : next) reached |= e.v.equals(fn.id);
            if (!reached) { anchor = fn; break; }
        }
        int visible = Math.min(next.size(), 3); // the rest is counted in the overflow line
        int anchorW = 18;
        // Shares the width between the visible cards and the anchor, after the gaps and the arrow
        // slot. Example: w 400 with 3 cards and an anchor gives (400 - 24 - 12 - 18) / 4 = 86.5.
        float cardW = (w - 24 - (visible - 1) * 6f - (anchor != null ? anchorW : 0))
            / (visible + (anchor != null ? 1 : 0));
        float cx0 = 12;
        for (int k = 0; k < visible; k++) {
            GEdge e = next.get(k);
            GNode to = g.node(e.v);
            String tn = to == null ? e.v : to.name;
            String req, cond;
            if (e.kind == EdgeKind.AWAKEN) {
                req = RebirthText.str("contract.auto");
                cond = RebirthText.str("cond.awaken");
            } else {
                java.util.List<String> parts = new java.util.ArrayList<>();
                java.util.List<String> short2 = new java.util.ArrayList<>();
                for (ReqLine r : e.reqs) {
                    parts.add(r.text());
                    // Each requirement uses its short text when present, otherwise its full text.
                    short2.add(r.shortText() != null && !r.shortText().isEmpty() ? r.shortText() : r.text());
                }
                req = String.join(" + ", parts);
                // A step with no requirements shows the "none" condition.
                cond = short2.isEmpty() ? RebirthText.str("cond.none") : String.join(" + ", short2);
            }
            // Final forms get a gold name; awakening steps get a purple condition.
            d.formCard(cx0, cardY, cardW, CARD_H, e.v, f.family(), tn,
                to != null && to.isFinal ? 0xFFF0CC6E : 0xFFEFE6CF, cond,
                e.kind == EdgeKind.AWAKEN ? 0xFFC266FF : 0xFF9CA4CB);
            d.hot(cx0, cardY, cardW, CARD_H, 1, Component.literal(RebirthText.str("contract.road", tn, req)), null, null);
            cx0 += cardW + 6;
        }
        if (anchor != null) { // an arrow, then the final-form card
            // cx0 already includes the 6 px gap after the last card, so the extra 12 px makes the
            // gap before the anchor anchorW (18) wide.
            float fx = cx0 + anchorW - 6;
            // The arrow is centred horizontally in that gap and vertically on the card row.
            d.text(Math.round(fx - anchorW / 2f - RebirthDraw.ink("›") / 2f), TextStyles.centerY(cardY, CARD_H), "›", 0xFFF0CC6E, false);
            java.util.List<String> fn = new java.util.ArrayList<>();
            for (GNode fno : g.finals) fn.add(fno.name);
            // The anchor card counts the other final forms; its tip lists them all.
            int more = g.finals.size() - 1;
            d.formCard(fx, cardY, cardW, CARD_H, anchor.id, f.family(), anchor.name, 0xFFF0CC6E,
                RebirthText.str("card.final") + (more > 0 ? " " + RebirthText.str("card.more", more) : ""), 0xFF9CA4CB);
            d.hot(fx, cardY, cardW, CARD_H, 1, Component.literal(RebirthText.pluralStr("contract.finals", g.finals.size(), String.join(", ", fn))), null, null);
        }
        y = cardY + CARD_H;
        // Steps beyond the three cards are summed on one line below.
        if (next.size() > visible) {
            int more = next.size() - visible;
            d.text(14, y + 4, RebirthText.pluralStr("contract.more", more, more), 0xFF9CA4CB, true);
            y += 4 + (roomy ? 12 : 10);
        }
        return y + (roomy ? 10 : 7);
    }

    private static String keyEnter() { return RebirthText.str("keycap.enter"); }

    /** The view change the contract was last narrated for; each new entry narrates again. */
    private long narratedFor = Long.MIN_VALUE;

    /**
     * Speaks the full contract once per entry into CONFIRM, keyed by viewChangedAt. When narration
     * is inactive the key is not recorded, so turning narration on later in the same view still
     * speaks it.
     */
    private void narrateOnce() {
        RebirthState st = session.state();
        if (st.view != RebirthState.View.CONFIRM || narratedFor == st.viewChangedAt) return;
        if (!Narration.active()) return;
        narratedFor = st.viewChangedAt;
        StringBuilder text = new StringBuilder(RebirthText.str("voice.contract"));
        // All lines() rows in plain text, so tile-replaced sentences and the final warning are
        // spoken too.
        for (Object[] row : lines(session.selected(), false)) text.append(' ').append((String) row[1]);
        text.append(' ').append(RebirthText.str(session.hold().twoClick() ? "contract.twoclick" : "contract.hold"));
        Narration.say(text.toString());
    }

    // ── rendering ──────────────────────────────────────────────────────────────────────────

    @Override
    public void collectOverlays(int mouseX, int mouseY) {
        // ensure first so the overlay rect matches this frame's card.
        ensure();
        if (layout == null) return;
        narrateOnce();
        // The region reaches 13 px above the card, covering the keystone drawn above it, and 2 px
        // past each other side.
        session.overlays().add(wx - 2, wy - 13, ww + 4, hh + 15);
        Hotspots.Spot hit = hots.at(mouseX, mouseY);
        // Tooltip content comes from the hover region under the pointer, registered during the
        // previous render.
        tips.collect(hit, null, null, session.selected(), null);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The null check comes first so nothing is drawn before a layout exists.
        if (layout == null) return;
        ensure();
        // Polled every frame so a hold completes even without a tick.
        session.pollHold();
        hots.beginFrame();
        long now = session.now();
        RebirthState st = session.state();
        // Fade in over the view change.
        float emerge = Motion.out(Motion.progress(st.viewChangedAt, 150L));
        // The dim is scaled by emerge, so the backdrop fades in with the card.
        int dimColor = Palette.withAlpha(0xFF02030A, layout.dim() * emerge);

        // Lifted to z 200 so the card draws over the views beneath; finally pops the pose even if
        // drawing throws.
        g.pose().pushPose();
        try {
            g.pose().translate(0, 0, 200);
            if (layout.dim() > 0f) Draw.fill(g, 0, 0, session.width(), session.height(), dimColor);
            drawChrome(g, emerge);
            content.draw(g, null, wx, wy, emerge, null);
            // Hover regions are registered at the card's screen origin every frame.
            content.registerHots(hots, wx, wy, null);
            drawCommitRow(g, mouseX, mouseY, now, emerge); // Return + commit
            // After submission the burst grows over 250 ms to 3.2 times the seal radius.
            if (st.view == RebirthState.View.DONE) {
                // The seal bursts once the contract is submitted.
                long since = session.submitter().submittedAt();
                float burst = Math.min(1f, (now - since) / 250f);
                AltarScene.burst(g, wx + sealX, wy + sealY, sr * 3.2f, burst);
            }
            // Tooltips draw last, above the card and the commit row.
            tips.draw(g);
        } finally {
            g.pose().popPose();
        }
        hots.endFrame();
    }

    /** Window chrome: the runic frame in the awakening presentation, otherwise shadow, panel,
     *  header band, title and keystone. */
    private void drawChrome(GuiGraphics g, float emerge) {
        int x = wx, y = wy, w = ww, h = hh;
        // The awakening presentation replaces all of the chrome below with the runic frame, title
        // and rule.
        if (session.screen().awakeningPresentation()) {
            RunicSkin.frame(g, new Rect(x, y, w, h), true, false);
            RunicSkin.centred(g, RebirthText.tr("contract.title"), x + w / 2, y + 6, w - 28, small ? 13 : 23, 0xFF63D8FF);
            RunicSkin.rule(g, x + 10, y + (small ? 27 : 34), w - 20);
            return;
        }
        if (!small) {
            int o = 6;
            // The drop shadow is drawn only for the full-size card.
            Draw.sprite(g, Sprites.Menu.WINDOW_SHADOW, x + 2 - o, y + 3 - o, w + 2 * o, h + 2 * o, 0.9f * emerge);
        }
        Draw.lacPanel(g, x, y, w, h);
        Draw.sprite(g, small ? Sprites.Menu.MODAL : Sprites.Menu.WINDOW, x - 2, y - 2, w + 4, h + 4);
        int hbH = small ? 16 : 28;
        Draw.sprite(g, Sprites.Menu.HEADER_BAND, x + 5, y + 5, w - 10, hbH);
        // English uses the baked title art; other languages draw the title text.
        if (english()) {
            // Small cards scale the title art to 12 px high; the width keeps its aspect ratio.
            float tsh = small ? 12 : RebirthArt.TITLE_SEAL_RITE.h();
            float tsw = RebirthArt.TITLE_SEAL_RITE.w() * tsh / RebirthArt.TITLE_SEAL_RITE.h();
            RebirthDraw.spriteAt(g, RebirthArt.TITLE_SEAL_RITE, Math.round(x + w / 2f - tsw / 2f), y + 5 + (hbH - tsh) / 2f, tsw, tsh, -1);
        } else {
            String title = RebirthText.str("contract.title").toUpperCase(Locale.ROOT);
            int fh = small ? 10 : 12;
            float ink = TextStyles.trackedWidth(title, fh, 1.6f);
            TextStyles.goldHeading(g, title, x + w / 2f - ink / 2f, y + 5 + hbH / 2f + fh * 0.36f, fh, 1.6f);
            // side runs -1 then +1: a diamond and a rule drawn on each side of the title text.
            if (!small) for (int side = -1; side <= 1; side += 2) {
                float lx = x + w / 2f + side * (ink / 2f + 10);
                RebirthDraw.diamond(g, lx - 4, y + 15, 8, 0xFFE0B24C);
                Draw.fill(g, side < 0 ? lx - 50 : lx + 6, y + 19, (side < 0 ? lx - 50 : lx + 6) + 44, y + 19.5f, 0xFF6E5A34);
            }
        }
        if (!small) Draw.sprite(g, Sprites.Menu.KEYSTONE, x + Math.round(w / 2f) - 40, y - 13, 80, 24);
    }

    private static boolean english() {
        try {
            String code = Minecraft.getInstance().getLanguageManager().getSelected();
            // A null language code counts as English; so does any exception while reading it.
            return code == null || code.startsWith("en_");
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The commit row: Return, then either the two-click button or the hold seal with its
     *  charge arc, 12 rune ticks and glow. */
    private void drawCommitRow(GuiGraphics g, int mouseX, int mouseY, long now, float emerge) {
        HoldMachine hold = session.hold();
        boolean done = session.state().view == RebirthState.View.DONE;
        // Return
        Rect ret = returnBtn.offset(wx, wy);
        // Hover is disabled once the contract is submitted.
        boolean retHover = !done && ret.contains(mouseX, mouseY);
        RebirthDraw.button(g, ret.x(), ret.y(), ret.w(), ret.h(), RebirthText.tr("contract.return"), false, retHover, done, false);
        RebirthDraw.keycap(g, RebirthText.str("keycap.esc"), ret.right() + 4, ret.y() + ret.h() / 2 - (small ? 2 : 3));

        float sx = wx + sealX, sy = wy + sealY;
        if (hold.twoClick()) {
            // Two-click mode: one button that arms on the first click and commits on the second.
            boolean armed = hold.armed(now);
            // Uses the same rect as mouseClicked, so what is drawn and what is clickable agree.
            Rect btn = twoClickRect(armed);
            RebirthDraw.button(g, btn.x(), btn.y(), btn.w(), btn.h(),
                RebirthText.tr(armed ? "contract.twoclick.arm" : "contract.twoclick"),
                true, btn.contains(mouseX, mouseY), done, sealFocus);
            String cue = RebirthText.str(armed ? "contract.twoclick.hint.armed" : "contract.twoclick.hint").toUpperCase(Locale.ROOT);
            RebirthDraw.mini(g, null, cue, Math.round(sx - RebirthDraw.miniInk(cue) / 2f),
                btn.bottom() + 6, armed ? 0xFFFFF1BF : Palette.muted());
            return;
        }
        float progress = hold.progress(now);
        // After submission the seal shows full.
        if (done) progress = 1f;
        // Reduced motion snaps progress down to the last whole tick. Example: 0.3 becomes
        // floor(3.6) / 12 = 0.25.
        if (Motion.reduced()) progress = (float) Math.floor(progress * 12) / 12f; // snap to ticks
        boolean awakening = session.screen().awakeningPresentation();
        (awakening ? Glow.CYAN : Glow.GOLD).draw(g, sx, sy, sr * 2, 0.25f + 0.6f * progress);
        if (awakening) Draw.annulus(g, sx, sy, sr, sr + 1.2f, 0, Math.PI * 2, 0xFF168BFF, 0xFFD8F6FF);
        else RebirthDraw.spriteAt(g, RebirthArt.HOLD_RING, sx - sr - 2, sy - sr - 2, sr * 2 + 4, sr * 2 + 4, -1);
        float pr = sr - 4.5f;
        // The charge arc sweeps with progress over a dark track.
        Draw.arc(g, sx, sy, pr - 2, pr + 2, 0, Math.PI * 2, 0xFF101838);
        // Skips a near-zero sweep, leaving only the dark track.
        if (progress > 0.001f)
            Draw.arc(g, sx, sy, pr - 2, pr + 2, 0, progress * 2f * Math.PI, awakening ? 0xFF63D8FF : 0xFFFFE9A0);
        // 12 rune ticks
        float tr = sr * 0.6f;
        // Ticks start at the top (-π/2) and step 30° apart; tick i lights once progress reaches (i
        // + 1) / 12, so the first lights at 1/12.
        for (int i = 0; i < 12; i++) {
            double ang = i / 12.0 * Math.PI * 2 - Math.PI / 2;
            boolean lit = progress >= (i + 1) / 12f;
            float ix = sx + (float) (tr * Math.cos(ang)), iy = sy + (float) (tr * Math.sin(ang));
            RebirthDraw.spriteAt(g, lit ? RebirthArt.HOLD_RUNE_ON : RebirthArt.HOLD_RUNE_OFF, ix - 1.5f, iy - 1.5f, 3, 3, -1);
        }
        // Scales the seal drop art to the radius, with 30 px as 1: the grand seal of 34 gives
        // about 1.13.
        float lsc = sr / 30f;
        RebirthDraw.spriteAt(g, RebirthArt.SEAL_DROP, sx - 11 * lsc, sy - 13 * lsc, 22 * lsc, 26 * lsc, -1);
        if (sealFocus) RebirthDraw.focusRing(g, sx - sr, sy - sr, sr * 2, sr * 2);
    }

    /** Two-click button rect (hit-testing mirrors the render). */
    private Rect twoClickRect(boolean armed) {
        MutableComponent label = RebirthText.tr(armed ? "contract.twoclick.arm" : "contract.twoclick");
        // At least 90 px wide (120 when not small), or the label plus padding, but capped at ww -
        // 24. The armed label can change the width, so the rect is recomputed from the armed
        // state.
        int bw = Math.min(Math.max(small ? 90 : 120, RebirthDraw.ink(label) + (small ? 12 : 20)), ww - 24);
        int bh = small ? 16 : 22;
        return new Rect(Math.round(wx + sealX - bw / 2f), Math.round(wy + sealY - bh / 2f), bw, bh);
    }

    public float holdProgress() {
        // Reports full once submitted, otherwise the hold machine's progress.
        return session.state().view == RebirthState.View.DONE ? 1f : session.hold().progress(session.now());
    }

    /** Circle hit-test — the Seal is a circle, not its square. */
    private boolean insideSeal(double mx, double my) {
        // A 1 px tolerance around the circle's rim.
        return Math.hypot(mx - (wx + sealX), my - (wy + sealY)) <= sr + 1;
    }

    // ── input ──────────────────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Locked input is swallowed, not passed to the views beneath.
        if (session.inputLocked()) return true;
        if (button != 0) return true; // only the left button acts
        long now = session.now();
        // Rect hit-tests use the same origin-corrected rects as the renderer.
        if (returnBtn.offset(wx, wy).contains(mx, my)) {
            session.closeConfirm();
            return true;
        }
        HoldMachine hold = session.hold();
        if (hold.twoClick()) {
            // Only a click inside the button counts; if the hold machine reports the click, it is
            // polled at once so a commit happens on this click.
            if (twoClickRect(hold.armed(now)).contains(mx, my) && hold.click(now)) session.pollHold();
            return true;
        }
        // Presses outside the seal are still reported (as false) so the hold machine sees every
        // press.
        hold.mousePressed(insideSeal(mx, my), now);
        return true; // the card is modal: nothing beneath takes the press
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // The release is reported wherever the pointer is, so a hold always ends.
        if (button == 0) session.hold().mouseReleased(session.now());
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Leaving the circle during a drag is reported so the hold machine can react to it.
        session.hold().pointerMoved(insideSeal(mx, my), session.now());
        return true;
    }

    @Override
    public void mouseMoved(double mx, double my) {
        session.hold().pointerMoved(insideSeal(mx, my), session.now());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (session.inputLocked()) return true;
        long now = session.now();
        // 256 is GLFW's Escape key.
        if (keyCode == 256) { // ESC: back to the selection
            session.closeConfirm();
            return true;
        }
        // 258 is GLFW's Tab key.
        if (keyCode == 258) { // TAB toggles focus on the seal
            sealFocus = !sealFocus;
            return true;
        }
        if (HoldMachine.isHoldKey(keyCode)) {
            session.hold().keyPressed(keyCode, now);
            // Polled right away so a key hold takes effect without waiting for the next frame.
            session.pollHold();
            return true;
        }
        return true; // the card is modal
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Every release is forwarded; the hold machine decides which keys matter.
        session.hold().keyReleased(keyCode, session.now());
        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Typed characters are consumed so nothing beneath the card gets them.
        return true;
    }

    @Override
    public void tick() {
        // Keeps hold progress moving on ticks as well as in render.
        session.pollHold();
    }
}
