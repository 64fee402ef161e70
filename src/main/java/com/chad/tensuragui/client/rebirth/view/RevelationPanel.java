/*
 * Builds and draws the panel that describes the selected form, or the odds and advice for a random
 * pick, and scrolls it inside its area. On each render, ensure() checks the state revision, the
 * layout rects and a text key; it either reuses the current build, takes one from a five-entry
 * most-recently-used cache, or builds one in the frame. buildBest picks the grand card layout
 * (r.g) or the flat layout and steps from roomiest to most compact until the content fits the
 * area's height. The builders share the buildSkills and buildLinks scratch lists, which are copied
 * into each cached Built. setRects must run before render, because nearly every method reads r.
 * render, spotRect, reveal and mouseScrolled all read and write the state's revelationScroll.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthProfile;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RaceStats;
import com.chad.tensuragui.client.rebirth.data.RandomFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.data.RollGroup;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.data.SkillTips;
import com.chad.tensuragui.client.rebirth.graph.Conditions;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.GraphOptions;
import com.chad.tensuragui.client.rebirth.graph.NeedRule;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;
import com.chad.tensuragui.client.rebirth.graph.Roads;
import com.chad.tensuragui.client.rebirth.layout.WideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.HoverFx;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.AstralSkin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The revelation panel: the appraisal, skills, body and evolution of the
 * selected form (or the odds of a random pick), built into cached display
 * lists and scrolled within its area.
 */
public final class RevelationPanel {
    /** Per-build layout variants; we walk from roomiest to most compact. */
    private record Variant(boolean sum2, int maxFirst, boolean finalsAll, int road) {
    }

    /** A skill's spot in the panel's own coordinates. */
    record SkillSpot(SkillRef skill, Provenance prov, float x, float y, float w, float h) {}

    /**
     * Source of the state, the selection, the catalog and the strings; the panel keeps no
     * selection of its own.
     */
    private final RebirthSession session;
    /**
     * Skill spots of the build now shown, in panel coordinates. It is cleared and refilled in
     * place, so the list returned by skillSpots stays the same object. Its indices are the ones
     * render's kbSkill, spotRect and reveal use.
     */
    private final List<SkillSpot> skills = new ArrayList<>();
    /**
     * Clickable link rectangles of the current build, each {x, y, w, h} in panel coordinates;
     * render gives them a hover rim or outline.
     */
    private List<float[]> links = List.of();
    /**
     * The current display list; its height decides whether the panel scrolls and how far.
     */
    private DisplayList content = new DisplayList();
    /** True while the appraisal card is folded open to show every line. */
    private boolean appraisalOpen;
    /**
     * Layout rects from setRects; null until then. prebuild returns false while it is null, and
     * the other methods read it without a check.
     */
    private WideRects r;
    /**
     * Key of the build held in content. Empty means nothing valid is held, which stops ensure's
     * first early return.
     */
    private String builtKey = "";
    /**
     * State revision seen at the last ensure. MIN_VALUE makes the first ensure, and the one after
     * toggleAppraisal, go past the revision check.
     */
    private int builtRev = Integer.MIN_VALUE;

    /**
     * The rects the current build was checked against, compared by identity and not by value.
     */
    private @Nullable WideRects builtRects;
    /**
     * Flat layout only: SEC_GAP is the space above a section and SEC_HEAD the height its heading
     * row takes.
     */
    private static final int SEC_GAP = 6;
    private static final int SEC_HEAD = 14;
    /** The appraisal card shows this many lines; the rest folds behind. */
    private static final int APPRAISAL_LINES = 2;
    /** How many builds the cache keeps. */
    private static final int BUILT_MAX = 5;

    /**
     * One finished build: the display list together with its own copies of the skill spots and
     * link rects.
     */
    private record Built(DisplayList content, List<SkillSpot> skills, List<float[]> links) {}

    /** Most recently used builds, keyed by {@link #key}. */
    private final LinkedHashMap<String, Built> cache = new LinkedHashMap<String, Built>(8, 0.75f, true) {
        // The map is built access-ordered (third constructor argument true), so get and put move
        // an entry to the end.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Built> eldest) {
            // Checked after each put: a sixth entry evicts the least recently used build, so at
            // most BUILT_MAX builds are held.
            return size() > BUILT_MAX;
        }
    };
    /**
     * Packed ARGB colors as signed ints: the hairline under grand headings and the divider between
     * stat rows and energy cells.
     */
    private static final int HAIRLINE = -13923419;
    private static final int DIVIDER = -2145099395;

    /**
     * Builds nothing yet; the first build waits for setRects and a render or prebuild.
     */
    RevelationPanel(RebirthSession session) {
        this.session = session;
    }

    /**
     * New rects invalidate every cached build. Emptying builtKey makes the next ensure rebuild or
     * look up the cache, even if the key text happens to come out the same.
     */
    void setRects(WideRects r) {
        this.r = r;
        builtKey = "";
        cache.clear();
    }

    /**
     * The live list, not a copy; its contents change whenever ensure swaps in another build.
     */
    List<SkillSpot> skillSpots() {
        return skills;
    }

    /**
     * Makes content, skills and links match the current selection at the lowest cost: an unchanged
     * revision and rects return at once, an unchanged key returns after the key is computed, a
     * cache hit swaps lists, and only a miss builds.
     */
    private void ensure() {
        RebirthState st = session.state();
        // Fast path: same state revision, the same rects object and a valid build, so there is
        // nothing to recompute.
        if (st.rev == builtRev && r == builtRects && !builtKey.isEmpty()) return;
        builtRev = st.rev;
        builtRects = r;
        RaceFacts selected = session.selected();
        String key = key(selected, st.randomSelected);
        // The revision moved but nothing the layout depends on did; for example, a state change
        // that leaves the selection, focused final and mode alone keeps the current build.
        if (key.equals(builtKey)) return;
        builtKey = key;
        // The cache get also marks this key as most recently used.
        Built hit = cache.get(key);
        if (hit != null) {
            BuildLog.note("revelation", selected == null ? "#random" : selected.id(), "kept", 0);
            content = hit.content();
            // The list is refilled, not replaced, so holders of skillSpots() keep seeing the
            // current spots.
            skills.clear();
            skills.addAll(hit.skills());
            links = hit.links();
            return;
        }
        // Start time for the build log entry; a build on this path costs frame time.
        long t = RebirthProfile.now();
        Built built = buildBest(selected);
        cache.put(key, built);
        BuildLog.note("revelation", selected == null ? "#random" : selected.id(), "built in the frame", t);
        content = built.content();
        skills.clear();
        skills.addAll(built.skills());
        links = built.links();
    }

    /** Cache key: the selection, its focused final, the area, the tips
     *  version, the menu mode and the appraisal fold. */
    private String key(@Nullable RaceFacts f, boolean randomSelected) {
        // The tips version is in the key so new tooltip text forces a rebuild. A failure to read
        // it counts as version 0, so a key can still be formed.
        long tipsVer;
        try {
            tipsVer = session.catalog().tips().version();
        } catch (RuntimeException | LinkageError t) {
            tipsVer = 0;
        }
        // The focused final changes the road section. A form with none gives "null" through
        // String.valueOf; no selection gives an empty field.
        String pin = f == null ? "" : String.valueOf(session.focusedFinal(f));
        // The random pick wins over any form: with randomSelected the first field is "#random",
        // with no form it is "-", otherwise the form id. The area rect, tips version, menu mode
        // and fold flag follow, separated by "|".
        return (randomSelected ? "#random" : f == null ? "-" : f.id()) + "|" + pin
                + "|" + r.revArea + "|" + tipsVer + "|" + session.catalog().mode()
                + "|" + (appraisalOpen ? "a" : "-");
    }

    /** The appraisal card folds or unfolds — a layout change the key carries. */
    void toggleAppraisal() {
        // Both the folded and unfolded builds can live in the cache at once, because the key's
        // last field is "a" or "-".
        appraisalOpen = !appraisalOpen;
        // Resetting both fields makes the next ensure recompute the key, even though the state
        // revision did not move.
        builtKey = "";
        builtRev = Integer.MIN_VALUE;
    }

    /**
     * Builds a form ahead of time, from a tick with budget to spare. Answers
     * whether it did any work; an already cached form is left alone.
     */
    boolean prebuild(@Nullable RaceFacts f) {
        // Without rects there is no width to build for; locked forms and a missing form are
        // skipped.
        if (r == null || f == null || f.locked()) return false;
        try {
            // The same key ensure computes for this form outside random mode, so selecting it
            // later is a cache hit.
            String key = key(f, false);
            if (cache.containsKey(key)) return false;
            long t = RebirthProfile.now();
            Built built = buildBest(f);
            cache.put(key, built);
            // Warms this build's textures during the tick, before any frame draws it.
            built.content().warmTextures();
            BuildLog.note("revelation", f.id(), "pre-built in a tick", t);
            return true;
        } catch (RuntimeException | LinkageError t) {
            return false;
        }
    }

    /** Builds the roomiest layout that fits the area's height. */
    private Built buildBest(@Nullable RaceFacts f) {
        // r.g selects the grand card layout and its density ladder; otherwise the flat layout and
        // its variant ladder are used.
        if (r.g) {
            // Grand layout: walk the densities until one fits; the last is
            // kept if none does.
            Built last = null;
            // For example, with an area 200 high: rung 0 measures 240, rung 1 210 and rung 2 195,
            // so rung 2 is kept. If every rung overflows, the last one (the icon grid) stands.
            for (Density d : DENSITIES) {
                // The scratch lists are cleared for each attempt, so only the spots of the kept
                // attempt are copied.
                buildSkills.clear();
                buildLinks.clear();
                DisplayList dl = buildGrand(f, r.revArea.w(), d);
                last = new Built(dl, List.copyOf(buildSkills), List.copyOf(buildLinks));
                if (dl.height <= r.revArea.h()) break;
            }
            return last;
        }
        // Rungs from roomiest to most compact: two-line summaries, then fewer first steps, then a
        // short finals list and no road, and finally one-line summaries. This branch runs only
        // when r.g is false, so the ternaries give 3 first steps.
        Variant[] ladder = {
                new Variant(true, 12, true, 2), new Variant(true, 12, true, 1),
                new Variant(true, 8, true, 0), new Variant(true, r.g ? 4 : 3, false, 0),
                new Variant(false, r.g ? 4 : 3, false, 0)};
        // A variant can still overflow (long appraisal, tall form sets). If
        // even the last one does, fall back to the last two-line-summary
        // variant that was built.
        DisplayList best = null;
        // best always holds the latest rung built; fallback holds the latest rung with two-line
        // summaries.
        List<SkillSpot> bestSkills = new ArrayList<>();
        List<float[]> bestLinks = new ArrayList<>();
        DisplayList fallback = null;
        List<SkillSpot> fSkills = null;
        List<float[]> fLinks = null;
        // Stops at the first rung that fits. Rungs 0 to 3 have sum2 set, so when they overflow
        // each one replaces the fallback in turn.
        for (Variant v : ladder) {
            buildSkills.clear();
            buildLinks.clear();
            DisplayList dl = build(f, r.revArea.w(), v);
            best = dl;
            bestSkills = new ArrayList<>(buildSkills);
            bestLinks = new ArrayList<>(buildLinks);
            if (dl.height <= r.revArea.h()) break;
            if (v.sum2()) {
                fallback = dl;
                fSkills = bestSkills;
                fLinks = bestLinks;
            }
        }
        // If even the last rung overflows, the two-line rung 3 replaces it. Example: rung 3 is 230
        // and rung 4 is 215 in a 200 area, so rung 3 is kept and the panel scrolls.
        if (best != null && best.height > r.revArea.h() && fallback != null) {
            best = fallback;
            bestSkills = fSkills;
            bestLinks = fLinks;
        }
        // Immutable copies, so a later build's scratch lists cannot change a cached Built.
        return new Built(best, List.copyOf(bestSkills), List.copyOf(bestLinks));
    }
    /**
     * Sizes for one rung of the grand layout. {@code buildBest} walks from
     * rung 0 (roomiest) and keeps the first that fits {@code revArea.h()};
     * if nothing fits, the last rung is kept.
     */
    private record Density(int font, int line, int head, int headSize, int pad,
                           int gap, int rowGap, int socket, int icon, int sumLines,
                           int apprLines, int apprIcon, int chipH,
                           int chipStep, int statRow,
                           int energyH, int portrait, boolean skillGrid) {}

    /**
     * Six rungs, with values in the record's field order. Sizes, summary lines and appraisal lines
     * shrink down the ladder; the last two rungs differ only in skillGrid, so the final fallback
     * swaps the roster for an icon grid.
     */
    private static final Density[] DENSITIES = {
            new Density(12, 13, 26, 14, 10, 5, 4, 28, 24, 2, 3, 36, 16, 20, 16, 28, 24, false),
            new Density(12, 13, 24, 14,  8, 4, 3,24, 20, 1, 3, 32, 16, 19, 15, 26, 22, false),
            new Density(11, 12, 22, 12,  7, 4, 3,22, 18, 1, 2, 28, 15, 18, 14, 24, 20, false),
            new Density(10, 11, 20, 12,  6, 3, 2,20, 16, 1, 2, 24, 14, 16, 13, 22, 18, false),
            new Density( 9, 10, 18, 10,  5, 3, 2,18, 16, 0, 2, 20, 13, 15, 12, 20, 16, false),
            new Density( 9, 10, 18, 10,  5, 3, 2,18, 16, 0, 2, 20, 13, 15, 12, 20, 16, true)};

    /** The largest birth-roll pool the grand layout still shows as rows. */
    private static final int POOL_ROWS_MAX = 4;
    /** How many finals are shown when a variant does not show them all. */
    private static final int FINALS_SHORT = 4;

    /** Filled by the builders; copied into each {@link Built}. */
    private final List<SkillSpot> buildSkills = new ArrayList<>();
    /**
     * Link rects {x, y, w, h} collected by the builders, including those FormChips appends.
     */
    private final List<float[]> buildLinks = new ArrayList<>();

    /**
     * Wraps the string as a literal in the sans font at the given size.
     */
    private static Component sans(String s, int size) {
        return RebirthFonts.sans(Component.literal(s), size);
    }

    /**
     * Pixel width of the string in the sans font at that size.
     */
    private static int ink(String s, int size) {
        return RebirthDraw.ink(sans(s, size));
    }

    /** The y that centers text of a given size in a NOMINAL line — never the font's own height. */
    private static float midY(int size, float lineTop, float lineH) {
        // Centering uses the line height passed in, so lines keep an even pitch at any font size.
        return TextStyles.centerY(RebirthFonts.sansId(size), lineTop, lineH);
    }

    /** Truncates to a width budget at a NAMED size — the dense builder's own measurers. */
    private static String fitSized(String s, int width, int size) {
        // Removes one character at a time from the end, adds an ellipsis, and measures again until
        // the result fits. If no prefix fits, only an ellipsis is returned. Each step measures the
        // text once more.
        if (ink(s, size) <= width) return s;
        int end = s.length();
        while (end > 0 && ink(s.substring(0, end).stripTrailing() + "\u2026", size) > width) end--;
        return (end <= 0 ? "\u2026" : s.substring(0, end).stripTrailing() + "\u2026");
    }

    /**
     * Greedy wrap: a word joins the current line while the line stays within width; otherwise the
     * line is emitted and the word starts a new one. A single word wider than the width is cut
     * with fitSized. Blank input gives an empty list, because the lone empty piece is skipped.
     */
    private static List<String> wrapSized(String s, int width, int size) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : s.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            String next = cur.isEmpty() ? word : cur + " " + word;
            if (ink(next, size) <= width) {
                cur.setLength(0);
                cur.append(next);
            } else {
                if (!cur.isEmpty()) out.add(cur.toString());
                cur.setLength(0);
                cur.append(ink(word, size) <= width ? word : fitSized(word, width, size));
            }
        }
        if (!cur.isEmpty()) out.add(cur.toString());
        return out;
    }

    /**
     * Keeps the first max lines and refits the last with an ellipsis. Example: five lines with max
     * 2 keep lines one and two, the second ending in "…". A max of zero or less gives an empty
     * list.
     */
    private static List<String> firstLines(List<String> lines, int max, int width, int size) {
        if (lines.size() <= max) return lines;
        List<String> first = new ArrayList<>(lines.subList(0, Math.max(0, max)));
        if (max > 0) {
            first.set(max - 1, fitSized(first.get(max - 1) + "\u2026", width, size));
        }
        return first;
    }

    /** One heading treatment for every grand card: a fleuron, the title, a
     *  hairline rule and an optional note on the right. */
    private static void cardHeading(DisplayList d, float top, int tabW, String title,
                                    @Nullable String rule, int ruleColor, Density den) {
        // Text centre of the heading row, which is den.head() high less the 3 px taken by the rule
        // below it.
        float textTop = top + (den.head() - 3) / 2f;
        // Larger heading sizes get a 12 px fleuron, smaller ones 10 px.
        int seal = den.headSize() >= 14 ? 12 : 10;
        d.sprite(Sprites.Menu.FLEURON, den.pad(),
                textTop - seal / 2f, seal, seal, -8330);
        float[] band = TextStyles.capBand(TextStyles.font(), RebirthFonts.font(den.headSize()));
        float baseline = textTop - (band[0] + band[1]) / 2f - 0.80f * den.headSize() + 7f;
        d.heading(den.pad() + seal + 6, baseline, title.toUpperCase(Locale.ROOT),
                den.headSize(), -8330, 0.30f);
        // Half-pixel hairline at the bottom of the heading row, inset by the padding on both
        // sides.
        d.fill(den.pad(), top + den.head() - 3, tabW - 2 * den.pad(), 0.5f, HAIRLINE);
        // The optional note (a count or "more/less") is right-aligned on the heading row; null or
        // empty draws nothing.
        if (rule != null && !rule.isEmpty()) {
            d.textRight(tabW - den.pad(), midY(den.font(), textTop - 5, 10),
                    sans(rule, den.font()), ruleColor, false);
        }
    }

    // ── The grand layout ──
    // Three cards: the appraisal, the skills, and the body with its energy.
    private DisplayList buildGrand(@Nullable RaceFacts f, int tabW, Density d) {
        // Builds three stacked cards in panel coordinates starting at 0,0. Each card's frame is
        // inserted at a mark taken before its content, once its height is known, so the frame lies
        // beneath the content.
        DisplayList dl = new DisplayList();
        int x = 0;
        float y = 0;
        int iw = tabW - 2 * d.pad();
        int li = d.line();
        int font = d.font();

        // — Appraisal card —
        String appraisal = RichText.plain(f != null
                ? f.appraisal().getString()
                : RebirthText.str(session.catalog().random().appraisalKey(),
                        session.catalog().random().textArgs()));
        // The appraisal text starts after the icon plus 8 px and wraps to the width left over.
        int ai = d.apprIcon();
        int atx = x + d.pad() + ai + 8;
        int awidth = tabW - d.pad() - atx;
        List<String> alines = wrapSized(appraisal, awidth, font);
        // Folding applies only when the text wraps to more lines than the density allows. Example:
        // apprLines 3 and five wrapped lines show three while folded, the third ending in "…", and
        // all five while open.
        boolean acollapsed = alines.size() > d.apprLines();
        int rows = acollapsed && !appraisalOpen ? d.apprLines() : alines.size();
        // The text area is at least as tall as the icon, so a one-line appraisal still centres
        // beside it.
        float ach = Math.max(ai, rows * li);
        float acy = y + d.head() + ach + d.pad();
        // This card's height is known before its content is drawn, so its frame is drawn first and
        // no mark is needed.
        dl.frame(x, y, tabW, acy, false, false);
        cardHeading(dl, y, tabW, RebirthText.str("appraisal"),
                acollapsed ? RebirthText.str(appraisalOpen ? "appraisal.less" : "appraisal.more") : null,
                -7343105, d);
        float ay = y + d.head();
        dl.astralIcon(0, x + d.pad(), ay + (ach - ai) / 2f, ai);
        // Top of the text block, centred vertically against the icon area.
        float tty = ay + (ach - rows * li) / 2f;
        for (int i = 0; i < rows; i++) {
            String line = alines.get(i);
            if (acollapsed && !appraisalOpen && i == rows - 1) line = fitSized(line + "\u2026", awidth, font);
            dl.text(atx, midY(font, tty + i * li, li), sans(line, font), -1055025, false);
        }
        // Only a foldable card is clickable: the whole card is the "appraisal" hot spot, its
        // tooltip gives the full text only while folded, and its rect joins links for the hover
        // rim.
        if (acollapsed) {
            dl.hot(x, y, tabW, acy, 4, "appraisal",
                    appraisalOpen ? null : Component.literal(appraisal), null);
            buildLinks.add(new float[]{x, y, tabW, acy});
        }
        y = acy + d.gap();

        // — Skills card: the birth-roll pool if there is one, else the
        // intrinsic skills; as rows with a socket badge, or as an icon grid.
        RollGroup rolled = f == null ? null : f.birthRoll();
        // A birth-roll pool replaces the intrinsic skills when the form has one; no selection
        // shows neither.
        List<SkillRef> rows_s = f == null ? List.of() : rolled != null ? rolled.pool() : f.intrinsic();
        SkillTips tips = session.catalog().tips();
        float skillsTop = y;
        // Mark for the skills frame, which is inserted later once the card's height is known.
        int skillsMark = dl.mark();
        y += d.head();
        // Heading note: the pool's pick count and size for a birth roll, otherwise the number of
        // rows, and nothing without a selection.
        String skills_hint = f == null ? "" :
                rolled != null ? RebirthText.str("skills.count.pool", rolled.k(), rolled.pool().size())
                : String.valueOf(rows_s.size());
        // Nothing to list: a wrapped note that reads differently when no form is selected.
        if (rows_s.isEmpty()) {
            for (String l : wrapSized(RebirthText.str(f == null ? "skills.unknown" : "skills.empty"), iw, font)) {
                dl.text(x + d.pad(), midY(font, y, li), sans(l, font), -6511413, false);
                y += li;
            }
        } else if (d.skillGrid() || (rolled != null && rows_s.size() > POOL_ROWS_MAX)) {
            // Skill grid: icon sockets in rows, no names; names surface on hover.
            int step = d.socket() + 4;
            // Columns that fit, adding 4 because the last column needs no trailing gap. Example:
            // iw 200, socket 28, step 32, so (204 / 32) gives 6 columns. There is always at least
            // one.
            int cols = Math.max(1, (iw + 4) / step);
            for (int i = 0; i < rows_s.size(); i++) {
                SkillRef s = rows_s.get(i);
                float cx = x + d.pad() + (i % cols) * step;
                float cy = y + (i / cols) * step;
                // Socket badge: a dark square with a border, the icon centered in it.
                dl.fill(cx, cy, d.socket(), d.socket(), -16448500);
                dl.outline(cx, cy, d.socket(), d.socket(), 0.5f, -9545164);
                float ico = (d.socket() - d.icon()) / 2f;
                dl.icon(s.icon(), cx + ico, cy + ico, d.icon(), s.retired() ? 0.45f : 1.0f);
                // Retired skills keep that provenance even inside a pool; the others are marked as
                // rolled, with the pick count and pool size, or as intrinsic.
                Provenance prov = s.retired() ? Provenance.RETIRED
                        : rolled != null ? Provenance.birthRoll(rolled.k(), rows_s.size()) : Provenance.INTRINSIC;
                dl.hot(cx, cy, d.socket(), d.socket(), 2, s, prov, f);
                buildSkills.add(new SkillSpot(s, prov, cx, cy, d.socket(), d.socket()));
            }
            // Rows rounded up, times the step, without the last row's 4 px gap. Example: 7 skills
            // in 6 columns make 2 rows, so 60 px.
            y += ((rows_s.size() + cols - 1) / cols) * step - 4;
        } else {
            // Roster: socket badge in front, name and activation on the first
            // line, summary lines below.
            int socketMargin = 4;        // cards padding
            // Name column: padding, badge margin, badge and gap; nameMax leaves 6 px at the right
            // edge.
            int gap = 8;               // between badge and name
            int nameX = x + d.pad() + socketMargin + d.socket() + gap;
            int nameMax = x + d.pad() + iw - 6 - nameX;
            for (SkillRef s : rows_s) {
                String sum = safe(() -> tips.rowSummary(s));
                String act = safe(() -> tips.activation(s));
                // Room the activation label takes on the first line, including an 8 px gap; zero
                // when there is none.
                int actW = act.isEmpty() ? 0 : ink(act, font) + 8;
                // Rungs with zero summary lines show only the name line.
                List<String> body = d.sumLines() <= 0 ? List.<String>of()
                        : firstLines(wrapSized(sum, nameMax, font), d.sumLines(), nameMax, font);
                float rowInk = li + body.size() * li;
                // A row is at least the badge plus 6 px, or its text plus 6 px, whichever is
                // taller.
                float rowH = Math.max(d.socket() + 6, rowInk + 6);
                dl.frame(x + d.pad(), y, iw, rowH, false,  false);
                // Socket badge, vertically centered in the row.
                float socketY = y + (rowH - d.socket()) / 2f;
                dl.fill(x + d.pad() + socketMargin, socketY, d.socket(), d.socket(), -16448500);
                dl.outline(x + d.pad() + socketMargin, socketY, d.socket(), d.socket(), 0.5f, -9545164);
                float ico = (d.socket() - d.icon()) / 2f;
                // A skill whose id path is "blacksmith" gets astral icon 1 in its socket instead
                // of its own icon.
                if (s.id().getPath().equals("blacksmith")) {
                    dl.astralIcon(1, x + d.pad() + socketMargin + ico, socketY + ico, d.icon());
                } else {
                    dl.icon(s.icon(), x + d.pad() + socketMargin + ico, socketY + ico, d.icon(),
                            s.retired() ? 0.45f : 1.0f);
                }
                // First line: the name in its category color, cut to the room
                // the activation leaves, and the activation on the right.
                float rowTop = y + (rowH - rowInk) / 2f;
                int fg = s.retired() ? -10656890 : s.category().color;
                Component name = RebirthFonts.sans(s.coloredName(), font);
                // The coloured name is kept when it fits beside the activation; otherwise the
                // plain name is cut to fit and drawn in the row colour.
                int nameW = nameMax - actW;
                if (RebirthDraw.ink(name) > nameW) name = sans(fitSized(s.plainName(), nameW, font), font);
                dl.text(nameX, midY(font, rowTop, li), name, fg, false);
                if (!act.isEmpty()) dl.textRight(x + d.pad() + iw - 6, midY(font, rowTop, li),
                        sans(act, font), -6511413, false);
                for (int i = 0; i < body.size(); i++) {
                    dl.text(nameX, midY(font, rowTop + li + i * li, li),
                            sans(body.get(i), font), -4603160, false);
                }
                Provenance prov = s.retired() ? Provenance.RETIRED
                        : rolled != null ? Provenance.birthRoll(rolled.k(), rows_s.size()) : Provenance.INTRINSIC;
                dl.hot(x + d.pad(), y, iw, rowH, 2, s, prov, f);
                buildSkills.add(new SkillSpot(s, prov, x + d.pad(), y, iw, rowH));
                y += rowH + d.rowGap();
            }
            // Removes the gap added after the last row, so the footer or padding follows directly.
            y -= d.rowGap();
        }
        // Learnable footer.
        if (f != null && !f.learnable().isEmpty()) {
            int liS = Math.min(16, d.icon());
            float fy = y + 5;
            String learnLabel = RebirthText.str("skills.learn").toUpperCase(Locale.ROOT);
            dl.mini(x + d.pad(), fy + liS / 2f - 2, learnLabel, -6511413);
            float fx = x + d.pad() + RebirthDraw.miniInk(learnLabel) + 8;
            for (SkillRef s : f.learnable()) {
                if (fx + liS > x + tabW - d.pad()) break;
                dl.icon(s.icon(), fx, fy, liS, 1.0f);
                dl.hot(fx, fy, liS, liS, 2, s, Provenance.LEARN, f);
                buildSkills.add(new SkillSpot(s, Provenance.LEARN, fx, fy, liS, liS));
                fx += liS + 4;
            }
            y = fy + liS;
        }
        // Card height runs from its top to the last content plus bottom padding; frameAt puts the
        // frame at the mark, beneath the content.
        float skillsH = y + d.pad() - skillsTop;
        dl.frameAt(skillsMark, x, skillsTop, tabW, skillsH, false, false);
        cardHeading(dl, skillsTop, tabW, RebirthText.str("skills"),
                skills_hint.toUpperCase(Locale.ROOT), -6511413, d);

        // — Body card: nature chips, stats and energy —
        y = skillsTop + skillsH + d.gap();
        float cpanelTop = y;
        int cpMark = dl.mark();
        y += d.head();
        if (f != null) {
            List<NatureChips.Chip> chips = NatureChips.of(f);
            float cx = x + d.pad();
            float cy = y;
            // The first chip is skipped here.
            for (int i = 1; i < chips.size(); i++) {
                NatureChips.Chip ch = chips.get(i);
                String lbl = ch.label().getString();
                int tw = DisplayList.badgeWidth(lbl, font);
                // A chip moves to a new row only when it is not the first on its row, so a chip
                // wider than the card still takes a row of its own.
                if (cx > x + d.pad() && cx + tw > x + d.pad() + iw) {
                    cx = x + d.pad();
                    cy += d.chipStep();
                }
                dl.badge(cx, cy, d.chipH(), lbl, font, ch.color(), false);
                dl.hot(cx, cy, tw, d.chipH(), 1, ch.tooltip(), null, null);
                cx += tw + 4;
            }
            y = cy + d.chipH() + 6;
            // Body — two columns, no labels box
            List<String[]> stats = new ArrayList<>();
            stats.add(new String[]{RebirthText.str("body.shp"), f.spiritHpText()});
            if (f.hasSwim()) stats.add(new String[]{RebirthText.str("body.swim"), f.swimText()});
            stats.add(new String[]{RebirthText.str("body.kb"), f.kbText()});
            for (RaceStats.Extra ex : f.bodyExtras()) stats.add(new String[]{ex.label().getString(), ex.value()});
            // The left column takes the extra row. Example: five stats give half 3, indices 0 to 2
            // on the left and 3 to 4 in the right column's first two rows.
            int half = (stats.size() + 1) / 2;
            int dyW = d.statRow();
            float col_w = ((iw - 12) / 2f);
            for (int i = 0; i < stats.size(); i++) {
                float col = x + d.pad() + (i < half ? 0 : col_w + 12);
                float rowY = y + (i % half) * dyW;
                String rval = stats.get(i)[1];
                float ty = midY(font, rowY, dyW);
                // The label is cut to the column width less the value's width and 6 px, so label
                // and value never overlap.
                dl.text(col, ty,
                        sans(fitSized(stats.get(i)[0], (int) col_w - ink(rval, font) - 6, font), font),
                        -6511413, false);
                dl.textRight(col + col_w, ty, sans(rval, font), -1055025, false);
                // Dividers go under each row slot except the bottom slot.
                if (i % half < half - 1) {
                    dl.fill(col, rowY + dyW, col_w, 0.5f, DIVIDER);
                }
            }
            // The vertical divider between columns appears only when a second column exists, which
            // takes at least two stats.
            if (stats.size() > 1) {
                dl.fill(x + d.pad() + col_w + 6, y + 2, 0.5f, half * dyW - 4, DIVIDER);
            }
            y += half * dyW + 6;
            dl.fill(x + d.pad(), y, iw, 0.5f, HAIRLINE);
            y += 5;
        }
        // Energy: one cell per part across the width — portrait, label and
        // value, the value's size shrunk until it fits.
        List<EnergyLine.Part> energy = EnergyLine.parts(session, f, false);
        if (!energy.isEmpty()) {
            // The energy parts share the inner width equally; for example, three parts across 180
            // px get 60 px cells.
            float wPer = iw / (float) energy.size();
            int eh = d.energyH();
            int port = d.portrait();
            for (int i = 0; i < energy.size(); i++) {
                EnergyLine.Part p = energy.get(i);
                float cx = x + d.pad() + i * wPer;
                // Inter-cell hairline (except before the first)
                if (i > 0) dl.fill(cx, y + 2, 0.5f, eh - 4, DIVIDER);
                // Two specific part colours map to portrait cells 40 and 41; any other part uses
                // the star family's cell.
                int kind = p.color() == -15811 ? 40 : p.color() == -11545857 ? 41 : RebirthFamily.STAR.cell();
                float ix = cx + (i > 0 ? 6 : 0);
                dl.portrait(kind, ix, y + (eh - port) / 2f, port);
                float tx = ix + port + 4;
                dl.mini(tx, y + eh / 2f - 6, Ledger.upper(p.label()), -6511413);
                int size = font;
                // Steps the value's size 12, 11, 10, 9, 8 until it fits beside the portrait.
                // Example: size 12 too wide and 11 too wide but 10 fits, so 10 is used. At 8 it
                // stops even if the value still overflows.
                while (size > 8 && ink(p.value(), size)
                        > wPer - (tx - cx) - 2) {
                    size = size == 12 ? 11 : size == 11 ? 10 : size == 10 ? 9 : 8;
                }
                dl.text(tx, midY(size, y + eh / 2f, eh / 2f),
                        sans(p.value(), size), p.color(), false);
                dl.hot(cx, y, wPer, eh, 1, p.tooltip(), null, null);
            }
            y += eh;
        }
        float cpanelH = y + d.pad() - cpanelTop;
        dl.frameAt(cpMark, x, cpanelTop, tabW, cpanelH, false, false);
        cardHeading(dl, cpanelTop, tabW, RebirthText.str("body"), null, 0, d);
        // The list's height is the bottom of the body card; buildBest compares it with the area's
        // height.
        dl.height = cpanelTop + cpanelH;
        return dl;
    }

private DisplayList build(@Nullable RaceFacts f, int tabW, Variant v) {
        // Flat layout: an appraisal box, nature chips, skills, learnables, then the body and
        // evolution sections, or the random-pick odds.
        DisplayList dl = new DisplayList();
        RebirthCatalog catalog = session.catalog();
        int x = 0;
        // Starts 4 px down, because the appraisal heading tab is drawn 4 px above the box.
        float y = 4;

        // — Appraisal box —
        String appraisal = f != null
                ? f.appraisal().getString()
                : RebirthText.str(catalog.random().appraisalKey(),
                        catalog.random().textArgs());
        // The appraisal opens with the "answer" label in its own colour, followed by the parsed
        // rich runs.
        List<RichText.Run> alines = new ArrayList<>();
        alines.add(new RichText.Run(RebirthText.str("answer") + " ", -7343105));
        alines.addAll(RichText.parse(appraisal, -1055025));
        List<List<RichText.Run>> acells = RichText.wrap(
                RebirthDraw.font(), alines, tabW - 16);
        // In the flat layout the box shows APPRAISAL_LINES lines before it folds.
        int maxLines = r.g ? 6 : APPRAISAL_LINES;
        boolean apprCollapsed = acells.size() > maxLines;
        if (apprCollapsed && !appraisalOpen) {
            // Rewraps with the ellipsis width held back, keeps the first maxLines lines and
            // appends "…" to the last, so the mark fits within the box.
            acells = new ArrayList<>(RichText.wrap(RebirthDraw.font(), alines, tabW - 16 - RebirthDraw.ink("…")).subList(0, maxLines));
            List<RichText.Run> last = new ArrayList<>(acells.get(maxLines - 1));
            last.add(new RichText.Run("…", -1055025));
            acells.set(maxLines - 1, last);
        }
        // 8 px of padding plus 10 px per line; two lines give a 28 px box.
        float apprH = 8 + acells.size() * 10;
        boolean apprGroup = dl.beginGroup();
        dl.sprite(Sprites.Menu.SAGE_BOX, x, y, tabW, apprH, -1);
        String appHead = RebirthText.str("appraisal").toUpperCase(Locale.ROOT);
        dl.sprite(Sprites.Menu.SAGE_HEADING, x + 6, y - 4,
                RebirthDraw.miniInk(appHead) + 10, 9, -1);
        dl.mini(x + 11, y - 2, appHead, -7343105);
        for (int i = 0; i < acells.size(); i++) {
            dl.rich(x + 7, y + 5 + i * 10, acells.get(i), true);
        }
        // The "more/less" tab hangs from the box's bottom right edge.
        if (apprCollapsed) {
            String more = (RebirthText.str(
                    appraisalOpen ? "appraisal.less" : "appraisal.more")).toUpperCase(Locale.ROOT);
            float mw = RebirthDraw.miniInk(more) + 10;
            dl.sprite(Sprites.Menu.SAGE_HEADING, x + tabW - 6 - mw, y + apprH - 5,
                    mw, 9, -1);
            dl.mini(x + tabW - 1 - mw, y + apprH - 3, more, -7343105);
        }
        dl.endGroup(apprGroup);
        // Only a foldable box is clickable; its tooltip repeats the full text with the answer
        // label while folded.
        if (apprCollapsed) {
            dl.hot(x, y, tabW, apprH, 4, "appraisal",
                    appraisalOpen ? null : Component.literal(RebirthText.str("answer") + " " + RichText.plain(appraisal)), null);
            buildLinks.add(new float[]{x, y, tabW, apprH});
        }
        // A foldable box needs 10 px below it rather than 6 to clear the tab that hangs from its
        // bottom edge.
        y += apprH + (apprCollapsed ? 10 : 6);

        // — Nature chips, wrapped to the width —
        if (f != null) {
            // Chips flow left to right and wrap to a new row 15 px lower when the next one would
            // pass the right edge.
            float cx = x, cy = y;
            for (NatureChips.Chip chip : NatureChips.of(f)) {
                int tw = NatureChips.width(chip);
                if (cx + tw > x + tabW) {
                    cx = x;
                    cy += 15;
                }
                boolean grp = dl.beginGroup();
                NatureChips.build(dl, chip, cx, cy);
                dl.endGroup(grp);
                cx += tw + 3;
            }
            // Below the last chip row: 12 px chip height plus 6 px of spacing.
            y = cy + 12 + 6;
        }

        // — Skills: the count in the header, then the birth-roll pool, the
        // intrinsic roster, or a note.
        List<SkillRef> intrinsicRows = f == null ? List.of() : f.intrinsic();
        RollGroup rolled = f == null ? null : f.birthRoll();
        // Heading note: pool pick count and size, the intrinsic count, or a "none" label when the
        // form has neither.
        String hint = f == null ? ""
                : rolled != null ? RebirthText.str("skills.count.pool", rolled.k(), rolled.pool().size())
                : !intrinsicRows.isEmpty() ? String.valueOf(intrinsicRows.size())
                : RebirthText.str("skills.none");
        dl.hsec(x, y, RebirthText.str("skills"), tabW, hint.toUpperCase(Locale.ROOT));
        y += SEC_HEAD;
        SkillTips tips = catalog.tips();
        if (f == null) {
            // No selection — the block says so in one voice; no skill story.
            dl.text(x + 2, y, RebirthText.tr("skills.unknown"), -6511413, true);
            y += 12;
        } else if (rolled != null) {
            // Birth roll: the whole pool as an eight-per-row grid.
            int k = rolled.pool().size();
            int rows = (k + 7) / 8;
            float gridH = 14 + rows * 20;
            boolean g = dl.beginGroup();
            dl.dashed(x, y, tabW, gridH, 0.6f, 2f, 1.5f,
                    Palette.withAlpha(-12602625, 0.85f));
            dl.mini(x + 5, y + 4,
                    RebirthText.str("skills.rolled", k).toUpperCase(Locale.ROOT), -7343105);
            // Every pool entry shares one provenance, built from the pick count and the pool size.
            Provenance prov = Provenance.birthRoll(rolled.k(), k);
            for (int i = 0; i < k; i++) {
                SkillRef s = rolled.pool().get(i);
                float cx = x + 5 + (i % 8) * 20 - 1;
                float cy = y + 13 + (i / 8) * 20;
                dl.fill(cx, cy - 1, 18, 18, -16315878);
                dl.outline(cx, cy - 1, 18, 18, 0.5f, -9545164);
                dl.icon(s.icon(), cx + 1, cy, 16, 1f);
                dl.hot(cx, cy - 1, 18, 18, 2, s, prov, f);
                buildSkills.add(new SkillSpot(s, prov, cx, cy - 1, 18, 18));
            }
            dl.endGroup(g);
            y += gridH + 4;
            dl.text(x, y, RebirthText.tr("skills.rolled.note"), -6511413, true);
            y += 12;
        } else if (intrinsicRows.isEmpty()) {
            boolean sg = dl.beginGroup();
            for (String l : RebirthDraw.wrap(RebirthText.str("skills.empty"), tabW - 4)) {
                dl.text(x + 2, y, l, -6511413, true);
                y += 10;
            }
            dl.endGroup(sg);
            y += 4;
        } else {
            for (SkillRef s : intrinsicRows) {
                String summary = safe(() -> tips.rowSummary(s));
                String effect = safe(() -> tips.activation(s));
                // Width left for the name and summary after the icon column.
                int nameW = tabW - (r.g ? 40 : 26) - 4;
                List<String> sumLines = summaryLines(summary, nameW, v.sum2());
                // 15 px for the name line plus 10 px per summary line, counting at least one, so
                // two summary lines make 35 px.
                float rowH = r.g ? Math.max(42, 24 + Math.max(1, sumLines.size()) * 10)
                        : 15 + Math.max(1, sumLines.size()) * 10;
                // Astral style: rows are inset; the cell takes the border.
                boolean rg = dl.beginGroup();
                if (r.g) {
                    dl.fill(x, y, tabW, rowH - 3, -871753938);
                    dl.outline(x, y, tabW, rowH - 3, 0.5f, Palette.withAlpha(-12602625, 0.45f));
                }
                int ico = r.g ? 28 : 16;
                dl.fill(x + 2, y + 2, ico + 4, ico + 4, -16448500);
                dl.outline(x + 2, y + 2, ico + 4, ico + 4, 0.5f, -9545164);
                dl.icon(s.icon(), x + 4, y + 4, ico, s.retired() ? 0.45f : 1f);
                // The name fitted to the room the activation leaves, clipped
                // when it cannot be fitted; a retired row is struck through.
                float iy = y + 3;
                // fitName returns null when no form of the name fits; then the coloured name is
                // clipped at the same width.
                int actWd = effect.isEmpty() ? 0 : RebirthDraw.ink(effect);
                Component full = RebirthDraw.fitName(s.coloredName(), s.plainName(),
                        tabW - (r.g ? 40 : 26) - actWd - 6);
                int fg = s.retired() ? Palette.withAlpha(s.category().color, 0.45f)
                        : s.category().color;
                if (full != null) {
                    dl.text(x + (r.g ? 40 : 26), iy, full, fg, true);
                } else {
                    dl.clipText(x + (r.g ? 40 : 26), iy, s.coloredName(), tabW - (r.g ? 40 : 26) - actWd - 6, fg, true);
                }
                // Retired rows get a 1 px strike through the name, no longer than the clip width.
                if (s.retired()) {
                    dl.fill(x + (r.g ? 40 : 26), iy + 4,
                            Math.min(RebirthDraw.ink(full != null ? full : s.coloredName()), tabW - (r.g ? 40 : 26) - actWd - 6),
                            1, Palette.withAlpha(-1055025, 0.6f));
                }
                if (!effect.isEmpty()) {
                    dl.textRight(x + tabW - 3, iy, Component.literal(effect),
                            -6511413, true);
                }
                // A retired row shows its provenance note in place of the summary.
                if (s.retired()) {
                    dl.text(x + (r.g ? 40 : 26), iy + 10, RebirthText.tr("tip.prov.retired"), -15795, true);
                } else {
                    for (int i = 0; i < sumLines.size(); i++) {
                        dl.text(x + (r.g ? 40 : 26), iy + 10 + i * 10,
                                sumLines.get(i), -4603160, true);
                    }
                }
                dl.endGroup(rg);
                Provenance prov = s.retired() ? Provenance.RETIRED : Provenance.INTRINSIC;
                // The hot spot and the spot stop 2 px short of the row, leaving a gap between
                // rows.
                dl.hot(x, y, tabW, rowH - 2, 2, s, prov, f);
                buildSkills.add(new SkillSpot(s, prov, x, y, tabW, rowH - 2));
                y += rowH;
            }
        }
        // Learnable skills trail the roster as a row of small icons.
        if (f != null && !f.learnable().isEmpty()) {
            String head = RebirthText.str("skills.learn").toUpperCase(Locale.ROOT);
            boolean learn = dl.beginGroup();
            dl.mini(x, y + 2, head, -6511413);
            float lx = x + RebirthDraw.miniInk(head) + 6;
            for (SkillRef s : f.learnable()) {
                if (lx + 12 > x + tabW) break;
                dl.icon(s.icon(), lx, y - 2, 12, 1.0f);
                dl.hot(lx, y - 2, 12, 12, 2, s, Provenance.LEARN, f);
                buildSkills.add(new SkillSpot(s, Provenance.LEARN, lx, y - 2, 12, 12));
                lx += 14;
            }
            dl.endGroup(learn);
            y += 14;
        }

        // body returns the y where evolution starts; without a form, the random pick's odds follow
        // instead.
        if (f != null) y = evolution(dl, f, x, body(dl, f, x, y, tabW), tabW, v);
        else y = random(dl, x, y, tabW);
        dl.height = y;
        return dl;
    }

    /**
     * Like firstLines, but a max of zero or less returns every line rather than none.
     */
    private static List<String> firstFit(List<String> lines, int max, int width) {
        if (lines.size() <= max) return lines;
        if (max <= 0) return lines;
        List<String> first = new ArrayList<>(lines.subList(0, max));
        first.set(max - 1, RebirthDraw.fit(first.get(max - 1) + "…", width));
        return first;
    }

    /** The longest run of a summary that fits: one line (a clause or whole
     *  words), or up to three lines (wrapped, a two-line clause, or the first
     *  two lines cut). */
    public static List<String> summaryLines(String sum, int width, boolean twoLines) {
        // Null or empty gives no lines. In one-line mode a summary that wraps becomes the longest
        // leading clause, else whole words with one ellipsis. In two-line mode up to three wrapped
        // lines pass as they are; longer text becomes a clause of up to two lines, or the first
        // two lines with the second cut.
        if (sum == null || sum.isEmpty()) return List.of();
        List<String> all = RebirthDraw.wrap(sum, width);
        if (!twoLines) {
            if (all.size() <= 1) return all;
            String clause = clause(sum, width, 1);
            return List.of(clause != null ? clause : wordFit(sum, width));
        }
        if (all.size() <= 3) return all;
        String c2 = clause(sum, width, 2);
        return c2 != null ? RebirthDraw.wrap(c2, width) : firstFit(all, 2, width);
    }

    /** Whole words, then ONE ellipsis: never a word truncated where a complete
     *  one fit, and never two marks (a point-fit can emit more than one). */
    public static String wordFit(String text, int width) {
        // Example: "Deals fire damage, burns foes" tries "Deals…", "Deals fire…", "Deals fire
        // damage…" (trailing comma removed) and keeps the last that fits. With no space, or when
        // not even the first word fits, it falls back to a point fit.
        if (RebirthDraw.ink(text) <= width) return text;
        String best = null;
        int i = text.indexOf(' ');
        while (i > 0) {
            String c = text.substring(0, i).replaceAll("[,;:\\s]+$", "") + "…";
            if (RebirthDraw.ink(c) <= width) best = c;
            else break;
            i = text.indexOf(' ', i + 1);
        }
        return best != null ? best : RebirthDraw.fit(text, width);
    }

    /** The longest leading run with an internal beat; the beat swallows its own
     *  punctuation, so a cut never leaves a dangling comma. */
    public static @Nullable String clause(String sum, int width, int maxLines) {
        // Scans for ", ", "; " or ": ", or a dash with a space on each side. A head under 16
        // characters is skipped. The scan stops at the first candidate that wraps past maxLines,
        // so the longest fitting clause before it is returned, or null.
        String best = null;
        for (int i = 1; i + 1 < sum.length(); i++) {
            char c = sum.charAt(i);
            boolean comma = (c == ',' || c == ';' || c == ':') && sum.charAt(i + 1) == ' ';
            boolean dash = (c == '-' || c == '–' || c == '—')
                    && sum.charAt(i - 1) == ' ' && sum.charAt(i + 1) == ' ';
            if (!comma && !dash) continue;
            // For a dash the cut falls before the space preceding it, so the head ends on a word.
            String head = sum.substring(0, dash ? i - 1 : i).trim();
            if (head.length() < 16) continue;
            String cand = head + "…";
            if (RebirthDraw.wrap(cand, width).size() > maxLines) break;
            best = cand;
        }
        return best;
    }

    /**
     * A subList view when the list is longer than max, otherwise the list itself.
     */
    private static List<String> first(List<String> all, int max) {
        return all.size() <= max ? all : all.subList(0, max);
    }

    /**
     * Null or a failure from the tips lookup becomes an empty string, so one bad tooltip cannot
     * stop a build.
     */
    private static String safe(Supplier<String> s) {
        try {
            String v = s.get();
            return v == null ? "" : v;
        } catch (RuntimeException | LinkageError t) {
            return "";
        }
    }

    /** The body stats: one row each in the astral style, else two columns. */
    private float body(DisplayList dl, RaceFacts f, int x, float y, int tabW) {
        y += SEC_GAP;
        dl.hsec(x, y, RebirthText.str("body"), tabW, null);
        y += SEC_HEAD;
        List<String[]> cells = new ArrayList<>();
        cells.add(new String[]{RebirthText.str("body.shp"), f.spiritHpText()});
        if (f.hasSwim()) cells.add(new String[]{RebirthText.str("body.swim"), f.swimText()});
        cells.add(new String[]{RebirthText.str("body.kb"), f.kbText()});
        for (RaceStats.Extra e : f.bodyExtras()) cells.add(new String[]{e.label().getString(), e.value()});
        int rows = (cells.size() + 1) / 2;
        // Column width: half the panel less 4 px; the right column starts 8 px past it.
        int half = tabW / 2 - 4;
        boolean rg = dl.beginGroup();
        // Astral style: one inset, rimmed row per stat; negative values are tinted.
        if (r.g) {
            for (int i = 0; i < cells.size(); i++) {
                float cy = y + i * 24;
                String val = cells.get(i)[1];
                MutableComponent vc = RebirthFonts.text(Component.literal(val), 10);
                dl.fill(x, cy, tabW, 22, -871753938);
                dl.outline(x, cy, tabW, 22, 0.5f, Palette.withAlpha(-12602625, 0.45f));
                dl.text(x + 8, cy + 7,
                        RebirthDraw.fit(cells.get(i)[0],
                                tabW - RebirthDraw.ink(vc) - 24),
                        -1055025, true);
                // A value beginning with "-" is tinted differently from the others.
                dl.textRight(x + tabW - 8, cy + 7, vc, val.startsWith("-")
                        ? -30086 : -1055025, true);
            }
            dl.endGroup(rg);
            return y + cells.size() * 24 + 6;
        }
        for (int i = 0; i < cells.size(); i++) {
            int col = i < rows ? 0 : half + 8;
            int row = i % rows;
            int cx = x + col;
            float cy = y + row * 10;
            // The label gets the column less the value's width and 4 px.
            int maxName = half - RebirthDraw.ink(cells.get(i)[1]) - 4;
            dl.text(cx, cy, RebirthDraw.fit(cells.get(i)[0], maxName), -6511413, true);
            dl.textRight(cx + half, cy, Component.literal(cells.get(i)[1]),
                    -1055025, true);
        }
        // Vertical divider between the columns, the height of the taller column less 2 px.
        if (rows > 0) {
            dl.fill(x + half + 4, y, 0.5f, rows * 10 - 2, Palette.withAlpha(-9545164, 0.6f));
        }
        dl.endGroup(rg);
        return y + rows * 10 + 4;
    }

    /**
     * Evolution section: first steps, finals and, on roomy rungs, the road to the focused final. A
     * form whose graph failed before, or whose graph throws now, gets an error note instead.
     */
    private float evolution(DisplayList dl, RaceFacts f, int x, float y, int tabW, Variant v) {
        RebirthCatalog catalog = session.catalog();
        RaceGraph graph = null;
        try {
            if (!catalog.graphs().failed(f.id())) {
                graph = catalog.graphs().graph(f.id(), GraphOptions.DEFAULT);
            }
        } catch (RuntimeException | LinkageError t) {
            graph = null;
        }
        y += SEC_GAP;
        if (graph == null) {
            dl.hsec(x, y, RebirthText.str("evo"), tabW, null);
            y += SEC_HEAD;
            for (String l : RebirthDraw.wrap(RebirthText.str("voice.paths_error"),
                    tabW - 4)) {
                dl.text(x + 2, y, l, -6511413, true);
                y += 10;
            }
            return y + 4;
        }
        // Edges from the form to its next forms.
        List<GEdge> firsts = Roads.firstSteps(graph);
        dl.hsec(x, y, RebirthText.str("evo"), tabW,
                RebirthText.pluralStr("sky.forms", graph.forms, graph.forms).toUpperCase(Locale.ROOT));
        y += SEC_HEAD;
        // A graph with neither first steps nor finals gets a note instead of empty lists.
        if (firsts.isEmpty() && graph.finals.isEmpty()) {
            for (String l : RebirthDraw.wrap(RebirthText.str("sky.none"), tabW - 4)) {
                dl.text(x + 2, y, l, -6511413, true);
                y += 10;
            }
            return y + 4;
        }
        String tap = RebirthText.str("evo.chip.click");
        String awakening = RebirthText.str("jargon.awaken");

        if (!firsts.isEmpty()) {
            dl.mini(x, y, RebirthText.pluralStr("evo.first", firsts.size(), firsts.size()).toUpperCase(Locale.ROOT), -6511413);
            y += 9;
            List<FormChips.Chip> cells = new ArrayList<>();
            // At most maxFirst steps are shown; any more are counted on one extra chip linking to
            // "paths".
            int show = Math.min(firsts.size(), v.maxFirst());
            for (int i = 0; i < show; i++) {
                GEdge e = firsts.get(i);
                GNode nd = graph.node(e.v);
                // Awaken edges are flagged on the chip and their tooltip carries the awakening
                // note.
                boolean auto = e.kind == EdgeKind.AWAKEN;
                String name = nd == null ? e.v : nd.name;
                String req = reqText(e);
                String need = session.strings().needText(e.rule == null ? NeedRule.NONE : e.rule);
                // Tooltip: the name and requirements, the need text in brackets when there is one,
                // the awakening note, then the click hint.
                String tipText = name + ": " + req + (need != null ? "\n(" + need + ")" : "")
                        + (auto ? "\n" + awakening : "")
                        + "\n" + tap;
                // A trailing " ›" marks an exit node; finals get the final colour; each chip links
                // to "trace:" plus the target id.
                cells.add(new FormChips.Chip(name + (nd != null && nd.exit ? " ›" : ""),
                        nd != null && nd.isFinal ? -996242 : -1055025, auto,
                        Component.literal(tipText), "trace:" + e.v));
            }
            if (firsts.size() > show) {
                int rest = firsts.size() - show;
                cells.add(new FormChips.Chip(RebirthText.pluralStr("evo.more", rest, rest),
                        -7343105, false, RebirthText.tr("sky.all.tip"), "paths"));
            }
            // cards and flow both return the bottom y and append the chips' link rects to
            // buildLinks.
            float end = r.g ? FormChips.cards(dl, cells, x, y, tabW, buildLinks)
                    : FormChips.flow(dl, cells, x, y, tabW, false, buildLinks);
            y = end + 5;
        }
        if (!graph.finals.isEmpty()) {
            dl.mini(x, y, RebirthText.pluralStr("evo.finals", graph.finals.size(), graph.finals.size()).toUpperCase(Locale.ROOT), -6511413);
            y += 9;
            List<FormChips.Chip> cells = new ArrayList<>();
            // Rungs without finalsAll show four finals and count the rest on a "paths" chip.
            int show = v.finalsAll() ? graph.finals.size() : Math.min(graph.finals.size(), 4);
            for (int i = 0; i < show; i++) {
                GNode fn = graph.finals.get(i);
                cells.add(new FormChips.Chip(fn.name, -996242, false,
                        Component.literal(fn.name + "\n" + tap),
                        "trace:" + fn.id));
            }
            if (graph.finals.size() > show) {
                int rest = graph.finals.size() - show;
                cells.add(new FormChips.Chip(RebirthText.str("evo.more.short", rest),
                        -7343105, false, RebirthText.tr("sky.all.tip"), "paths"));
            }
            float end = r.g ? FormChips.cards(dl, cells, x, y, tabW, buildLinks)
                    : FormChips.flow(dl, cells, x, y, tabW, false, buildLinks);
            y = end + 5;
        }
        // Only the first two rungs have road set, so the road shows only when it fits.
        if (v.road() > 0) {
            RaceGraph gr = graph;
            String goalId = session.focusedFinal(f);
            // The road is traced only when a focused final exists and is a node of this graph;
            // otherwise nothing is drawn.
            List<GEdge> road = goalId != null && gr.nodes.containsKey(goalId)
                    ? Roads.roadTo(gr, goalId) : null;
            if (road != null && !road.isEmpty()) {
                y += 1;
                GNode goal = gr.node(goalId);
                List<String> bundle = PathsView.sumReqs(road);
                // When the road has more than one requirement group, the pooled list goes on the
                // heading's tooltip and on the destination chip.
                String pooled = bundle.size() > 1
                        ? RebirthText.str("evo.together") + "\n" + String.join("\n", bundle) : null;
                dl.hsec(x, y, RebirthText.str("evo.road",
                                goal == null ? goalId : goal.name), tabW,
                        RebirthText.pluralStr("road.steps", road.size(), road.size()).toUpperCase(Locale.ROOT));
                if (pooled != null) {
                    dl.hot(x, y - 1, tabW, 10, 1, Component.literal(pooled), null, null);
                }
                y += SEC_HEAD;
                List<FormChips.Chip> cells = new ArrayList<>(road.size() + 1);
                // The road starts with a plain chip for the current form, with no tooltip and no
                // link.
                cells.add(new FormChips.Chip(f.name(), -6511413, false, null, null));
                for (int i = 0; i < road.size(); i++) {
                    GEdge e = road.get(i);
                    GNode nd = gr.node(e.v);
                    boolean auto = e.kind == EdgeKind.AWAKEN;
                    String req;
                    // An awaken step shows its first requirement; any other step shows its need
                    // label, if any, before all its requirements joined by " + ".
                    if (auto) {
                        req = e.reqs.isEmpty() ? "" : e.reqs.get(0).text();
                    } else {
                        String head = session.strings().needText(
                                e.rule == null ? NeedRule.NONE : e.rule);
                        req = (head != null ? head + ": " : "") + joined(e, " + ");
                    }
                    String name = nd == null ? e.v : nd.name;
                    boolean destination = i == road.size() - 1;
                    String text = name + ": " + req
                            + (auto ? "\n" + awakening : "")
                            + (destination && pooled != null ? "\n\n" + pooled : "")
                            + "\n" + tap;
                    cells.add(new FormChips.Chip(name, nd != null && nd.isFinal
                            ? -996242 : -1055025, auto, Component.literal(text), "trace:" + e.v));
                }
                y = FormChips.flow(dl, cells, x, y, tabW, true, buildLinks) + 4;
                // With more than one final a note follows the road.
                if (gr.finals.size() > 1) {
                    dl.text(x, y + 1, RebirthText.tr("evo.cycle"), -10656890, true);
                    y += 13;
                }
            }
        }
        return y;
    }

    /** Short condition text for an edge, falling back to its joined requirements. */
    private String safeCond(GEdge e) {
        try {
            return Conditions.condShort(e, null, session.strings());
        } catch (RuntimeException t) {
            return joined(e, " + ");
        }
    }

    /**
     * Requirement texts joined in edge order; no requirements give an empty string.
     */
    private static String joined(GEdge e, String sep) {
        List<String> parts = new ArrayList<>();
        for (ReqLine r : e.reqs) parts.add(r.text());
        return String.join(sep, parts);
    }

    /**
     * An awaken edge shows its first requirement, or nothing; an optional rule joins with " or ",
     * any other with " + ".
     */
    private static String reqText(GEdge e) {
        if (e.kind == EdgeKind.AWAKEN) {
            return e.reqs.isEmpty() ? "" : e.reqs.get(0).text();
        }
        return joined(e, e.rule != null && e.rule.optional() ? " or " : " + ");
    }

    // ── odds & keep advice ──
    private float random(DisplayList dl, int x, float y, int tabW) {
        RebirthCatalog catalog = session.catalog();
        RandomFacts info = catalog.random();
        catalog.randomPoolSize();
        y += SEC_GAP;
        dl.hsec(x, y, RebirthText.str("random.odds"), tabW, null);
        y += SEC_HEAD;
        boolean oddsGroup = dl.beginGroup();
        for (String l : RebirthDraw.wrap(
                RebirthText.str(info.oddsKey(), info.textArgs()), tabW - 4)) {
            dl.text(x + 2, y, l, -1055025, true);
            y += 10;
        }
        dl.endGroup(oddsGroup);
        y += 2;

        boolean tierGroup = dl.beginGroup();
        int cx = x + 2;
        // Fixed tier order; a tier with no count or zero is skipped. Four pips are drawn, the
        // first tier.pips in the tier colour and the rest dark.
        for (DifficultyInfo tier : new DifficultyInfo[]{
                DifficultyInfo.EASY, DifficultyInfo.INTERMEDIATE,
                DifficultyInfo.HARD, DifficultyInfo.EXTREME, DifficultyInfo.UNRATED}) {
            Integer count = info.difficultyCounts().get(tier);
            if (count == null || count == 0) continue;
            String txt = tier.label().getString() + " " + count;
            for (int i = 0; i < 4; i++) {
                dl.fill(cx + i * 4.5f, y + 3, 3, 3,
                        i < tier.pips ? tier.color : -14011802);
            }
            // text returns the drawn width, so the next entry starts 24 px further on; once within
            // 60 px of the right edge the next tier wraps to a new line.
            int wd = dl.text(cx + 20, y, txt, tier.color, true);
            cx += 24 + wd;
            if (cx > x + tabW - 60) {
                cx = x + 2;
                y += 10;
            }
        }
        dl.endGroup(tierGroup);
        y += 16;

        dl.hsec(x, y, RebirthText.str("random.keep"), tabW, null);
        y += SEC_HEAD;
        // The keep advice depends on the mode: first life, browse, or any other mode as a change.
        String keep = catalog.mode() == MenuMode.FIRST_LIFE
                ? RebirthText.str("random.keep.first")
                : catalog.mode() == MenuMode.BROWSE
                        ? RebirthText.str("random.keep.browse")
                        : RebirthText.str("random.keep.change");
        boolean keepGroup = dl.beginGroup();
        for (String l : RebirthDraw.wrap(keep, tabW - 4)) {
            dl.text(x + 2, y, l, -1055025, true);
            y += 10;
            }
        dl.endGroup(keepGroup);
        y += 6;

        // The best finals this roll can reach, with the forms that lead
        // there; at most six rows.
        List<RandomFacts.BestFinal> bf = info.highestFinals();
        if (!bf.isEmpty()) {
            dl.hsec(x, y, RebirthText.str("random.best"), tabW,
                    RebirthText.str("random.best.pool").toUpperCase(Locale.ROOT));
            y += SEC_HEAD;
            for (int i = 0; i < Math.min(6, bf.size()); i++) {
                RandomFacts.BestFinal row = bf.get(i);
                String from = RebirthText.str("random.from", row.fromNames());
                // The "from" text gets at least 60 px and half the panel, more when the form name
                // is short. Example: tabW 200 and a 50 px name give 200-18-50-6 = 126, so 126.
                String shown = RebirthDraw.fit(from,
                        Math.max(60, Math.max(tabW / 2,
                                tabW - 18 - RebirthDraw.ink(row.formName()) - 6)));
                boolean rowGroup = dl.beginGroup();
                dl.text(x + 2, y, "★", -996242, true);
                // The form name takes what remains after the star column and the "from" text.
                dl.text(x + 12, y, RebirthDraw.fit(row.formName(),
                        tabW - 18 - RebirthDraw.ink(shown)), -996242, true);
                dl.textRight(x + tabW, y, Component.literal(shown), -6511413, true);
                dl.endGroup(rowGroup);
                // A tooltip with the full text is added only when the "from" text was cut.
                if (!shown.equals(from)) {
                    dl.hot(x, y, tabW, 10, 1, Component.literal(row.formName() + " " + from), null, null);
                }
                y += 10;
            }
        }
        return y;
    }

    // ── Interaction ──

    Rect area() {
        // The scrolled content area, not the whole panel.
        return r.revArea;
    }

    /**
     * Order matters: ensure the build, clamp the scroll, clip, draw the flat hover fills beneath,
     * draw the content, draw the astral rims, link rims and focus ring, unclip, then register hot
     * spots and draw the scrollbar.
     */
    void render(GuiGraphics g, Overlays overlays, Hotspots hotspots, int mx, int my, @Nullable SkillRef hovered, int kbSkill, float alpha, float slide) {
        long t0 = RebirthProfile.now();
        ensure();
        RebirthProfile.firstLap("revelation: build", t0);
        RebirthState st = session.state();
        Rect a = r.revArea;
        float contentH = content.height;
        float maxScroll = Math.max(0, contentH - a.h());
        // Clamps the stored scroll to the current content. Example: content 300 in an area of 200
        // allows 0 to 100; a stale 150 becomes 100.
        st.revelationScroll = (int) Math.max(0, Math.min(st.revelationScroll, maxScroll));
        float oy = a.y() - st.revelationScroll;
        float ox = a.x() + slide;
        // While the panel scrolls, the clip bottom is snapped by the content so a line is not cut
        // halfway.
        float clipY = maxScroll > 0
                ? content.snapBottom(oy, a.y(), a.bottom())
                : a.bottom();
        // The same box limits drawing and hot-spot registration, so clipped items are neither
        // drawn nor hit.
        float[] clipBox = {a.x(), a.y(), a.right(), clipY};
        Draw.clip(g, a.x(), a.y(), a.right(), clipY);
        try {
            if (!r.g) {
                // Flat style: the hovered or keyboard-focused skill row is
                // filled and outlined under the content.
                for (int i = 0; i < skills.size(); i++) {
                    SkillSpot sk = skills.get(i);
                    // The highlight applies only to spots wider than 20 px, so small icons in
                    // grids and footers get none.
                    if (((hovered != null && hovered == sk.skill()) || i == kbSkill) && sk.w() > 20) {
                        Draw.fill(g, ox + sk.x(), oy + sk.y(),
                                ox + sk.x() + sk.w(), oy + sk.y() + sk.h(),
                                Palette.withAlpha(-13944198, 0.55f));
                        Draw.outline(g, ox + sk.x(), oy + sk.y(),
                                sk.w(), sk.h(), 0.5f, -1720738);
                    }
                }
            }
            // Astral style: after a selection the content settles up from 4px
            // below and fades in; skipped for a reduce-motion player.
            float m = r.g && !Motion.reduced()
                    ? Motion.out(Motion.progress(st.selectedAt, 180)) : 1f;
            float slip = (1 - m) * 4;
            content.draw(g, overlays, ox, oy + slip, alpha * (0.25f + 0.75f * m), clipBox);
            // Cursor tests for rims count only inside the area, so content scrolled out of view
            // does not light up.
            boolean hotIn = a.contains(mx, my);
            // Astral style: each skill spot gets an eased fill and rim while
            // hovered, focused or under the cursor.
            if (r.g) {
                for (int i = 0; i < skills.size(); i++) {
                    SkillSpot sk = skills.get(i);
                    float csx = ox + sk.x(), csy = oy + sk.y();
                    boolean inDs = (hovered != null && hovered == sk.skill())
                            || i == kbSkill
                            || (hotIn && mx >= csx && mx < csx + sk.w()
                            && my >= csy && my < csy + sk.h());
                    // HoverFx eases each rect's highlight in and out, keyed by its position and
                    // size.
                    float tc = HoverFx.of(csx, csy, sk.w(), sk.h(), inDs);
                    // Spots covered by an overlay are not rimmed.
                    if (tc > 0.01f && !overlays.hides(csx, csy, sk.w(), sk.h())) {
                        Draw.fill(g, csx + 1, csy + 1, csx + sk.w() - 1, csy + sk.h() - 1,
                                Palette.alpha(443537902, tc));
                        AstralSkin.rim(g, csx, csy, sk.w(), sk.h(),
                                sk.w() > 20 ? 3f : 1.5f,
                                0.6f + 0.6f * tc, Palette.alpha(-9446930, tc));
                        Draw.endGeom(g);
                    }
                }
            }
            // Links are rimmed only under the cursor; keyboard focus does not apply to them.
            for (float[] f : links) {
                float fx = ox + f[0], fy = oy + f[1];
                boolean linkHot = hotIn && mx >= fx && mx < fx + f[2]
                        && my >= fy && my < fy + f[3];
                float tf = HoverFx.of(fx, fy, f[2], f[3], linkHot);
                if (tf <= 0.01f || overlays.hides(fx, fy, f[2], f[3])) continue;
                if (r.g) {
                    AstralSkin.rim(g, fx, fy, f[2], f[3], 3f, 0.6f + 0.6f * tf,
                            Palette.alpha(-7343105, tf));
                    Draw.endGeom(g);
                } else {
                    Draw.outline(g, fx, fy, f[2], f[3], 0.5f,
                            Palette.alpha(-7343105, tf));
                }
            }
            // The focus ring is drawn only for an index inside the current spot list.
            if (kbSkill >= 0 && kbSkill < skills.size()) {
                SkillSpot sk = skills.get(kbSkill);
                RebirthDraw.focusRing(g, ox + sk.x(), oy + sk.y(), sk.w(), sk.h());
            }
        } finally {
            Draw.unclip(g);
        }
        // Hot spots are registered after unclipping, but limited by clipBox.
        content.registerHots(hotspots, ox, oy, clipBox);
        if (maxScroll > 0) {
            Draw.sprite(g, Sprites.Menu.SCROLL_TRACK, r.rev.x() + r.rev.w() + 2, a.y(), 3, a.h(), r.g ? 1f : 0.6f);
            // The thumb is proportional to the visible share, at least 12 px. Example: area 200
            // and content 400 give 100; scroll 100 of 200 puts it 50 px down.
            float thumbH = Math.max(12f, (float) a.h() * a.h() / contentH);
            float thumbY = Math.round(a.y() + (a.h() - thumbH) * st.revelationScroll / maxScroll);
            Draw.sprite(g, Sprites.Menu.SCROLL_THUMB, r.rev.x() + r.rev.w() + 2, (int) thumbY, 3, Math.round(thumbH));
            // Tell a scrollable overflow apart from equal columns: a quiet
            // chevron at the fold, shown while content lies below.
            if (r.g && st.revelationScroll < maxScroll - 1) {
                AstralSkin.chevron(g, a.x() + a.w() / 2f - 3.5f, a.bottom() - 8, false);
            }
        }
    }

    /** Screen rect of a built skill spot, or null for an index out of range. */
    @Nullable Rect spotRect(int ix) {
        // Screen rect from the area origin, the current scroll and the spot, rounded to whole
        // pixels; render's slide offset is not included.
        if (ix < 0 || ix >= skills.size()) return null;
        SkillSpot s = skills.get(ix);
        float sy = r.revArea.y() - session.state().revelationScroll + s.y();
        return new Rect(Math.round(r.revArea.x() + s.x()), Math.round(sy),
                Math.round(s.w()), Math.round(s.h()));
    }

    /** Scrolls just enough to bring a skill spot in range. */
    void reveal(int ix) {
        // Scrolls the least amount to bring the spot in view. Example: area 200, scroll 0 and a
        // spot at y 230 high 20 set scroll to 50; a spot above the top sets scroll to its own y.
        if (ix < 0 || ix >= skills.size()) return;
        SkillSpot s = skills.get(ix);
        RebirthState st = session.state();
        if (s.y() < st.revelationScroll) {
            st.revelationScroll = (int) s.y();
        } else if (s.y() + s.h() > st.revelationScroll + r.revArea.h()) {
            st.revelationScroll = (int) (s.y() + s.h() - r.revArea.h());
        }
    }

    /**
     * Only wheel events inside the area are taken; each unit of delta moves 30 px, a positive
     * delta scrolls up, and the result is clamped to the last build's height.
     */
    boolean mouseScrolled(double mx, double my, double delta) {
        if (!r.revArea.contains(mx, my)) return false;
        RebirthState st = session.state();
        int max = (int) Math.max(0, content.height - r.revArea.h());
        st.revelationScroll = (int) Math.max(0, Math.min(max, st.revelationScroll - delta * 30));
        return true;
    }

}
