package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.data.SkillTipContent;
import com.chad.tensuragui.client.rebirth.data.Verified;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The procedural skill tooltip: icon, name, type/activation, provenance line, then the
 * modes / facts / tier table / mastery blocks, the answer text, warnings and a footer with
 * the Shift hint and the source mod.
 *
 * <p>It is laid out into a {@link DisplayList} at its real height (so the caller can place
 * it) and drawn on the overlay layer. Layout is memoized per
 * {@code (skill, provenance, race, width, height cap, content version, shift)} in an LRU.
 * Holding Shift replaces the pre-answer blocks with the raw number rows when they exist,
 * or shows the uncut answer when the text was cut.</p>
 */
public final class SkillTooltip {
    private SkillTooltip() {}

    /** A laid-out tip at its real size — the layout cache's value type. */
    public static final class Laid {
        public final int w, h;

        /** The laid-out drawing; null on the placeholder returned for a null skill. */
        @Nullable DisplayList dl;
        /** True when the answer text was cut, either at a sentence end or by the line cap. */
        boolean textCut;

        public Laid(int w, int h) { this.w = w; this.h = h; }
    }

    private record Key(String skill, Provenance.Kind kind, int k, int n, String race,
                       int width, int maxH, long version, boolean shift) {}

    // Access-ordered LRU of laid-out tips.
    private static final Map<Key, Laid> CACHE = new LinkedHashMap<>(32, 0.75f, true) {
        // Keeps at most 48 laid-out tips; the least recently read one is evicted first.
        @Override protected boolean removeEldestEntry(Map.Entry<Key, Laid> e) { return size() > 48; }
    };

    /** Unverified answer text longer than this is cut at the last sentence end within it. */
    static final int FALLBACK_CHARS = 400;

    /** Value column width below which a fact's value is stacked under its label. */
    static final int INLINE_FACTS_BELOW = 100;

    private static final String ELLIPSIS = "\u2026";

    /** Layout width for a tier, clamped to the viewport. */
    public static int width(Tier tier, int screenW) {
        // The smallest tier leaves an 8-pixel margin on each side of the viewport.
        return tier == Tier.GRAND ? 296 : tier == Tier.REGULAR ? 216 : Math.min(210, screenW - 16);
    }

    /** Lay out the card for {@code ref}, capped to the session height minus a margin. */
    public static Laid layout(RebirthSession s, SkillRef ref, Provenance prov,
                               @Nullable RaceFacts race, int width) {
        // A null skill gets a 20-pixel placeholder with no display list, and it is not cached.
        if (ref == null) return new Laid(width, 20);
        if (prov == null) prov = Provenance.INTRINSIC;
        long ver;
        // A failing tip catalog falls back to version 0 so the tooltip still lays out instead of
        // throwing.
        try { ver = s.catalog().tips().version(); } catch (RuntimeException | LinkageError e) { ver = 0L; }
        // The height cap never drops below 80, even on very short sessions.
        return layout(s, ref, prov, race, width, Math.max(80, s.height() - 8), ver, s.shiftDown());
    }

    /** Lay out at an explicit height CAP (the caller can display only this much). */
    public static Laid layout(RebirthSession s, SkillRef ref, Provenance prov,
                               @Nullable RaceFacts race, int width, int maxH) {
        if (ref == null) return new Laid(width, 20);
        if (prov == null) prov = Provenance.INTRINSIC;
        long ver;
        try { ver = s.catalog().tips().version(); } catch (RuntimeException | LinkageError e) { ver = 0L; }
        // The explicit cap is also limited by the session height, with a floor of 60.
        return layout(s, ref, prov, race, width, Math.max(60, Math.min(maxH, s.height() - 8)), ver, s.shiftDown());
    }

    private static Laid layout(RebirthSession s, SkillRef ref, Provenance prov,
                                @Nullable RaceFacts race, int width, int maxH, long ver, boolean shift) {
        // The race id is part of the key because the tier table highlights rows by the race's
        // birth EP.
        Key k = new Key(ref.id().toString(), prov.kind(), prov.k(), prov.n(),
                race == null ? "" : race.id(), width, maxH, ver, shift);
        Laid cached = CACHE.get(k);
        if (cached == null) {
            cached = build(s, ref, prov, race, width, maxH, ver, shift);
            CACHE.put(k, cached);
        }
        return cached;
    }

    /** Rendering budgets for a capped layout — {@link Plan#NONE} for natural height.
     *  {@code preCut}: the Y from which the pre-answer rows (modes/facts/tier table)
     *  are dropped. */
    private record Plan(int textMax, float preCut, int warnMax) {
        static final Plan NONE = new Plan(Integer.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE);
    }

    /** Measurements recorded while assembling a card, used to plan a capped re-layout. */
    private static final class Meas {
        /** Y of each pre-answer row checked against the cut, in layout order. */
        final java.util.List<Float> rowTops = new java.util.ArrayList<>();
        boolean pre;
        float preTop, preEnd;
        float textTop;
        int textLines;
        float tailH;
        float tailOneLine; // tailH minus the extra lines of multi-line warnings
        boolean sentenceCut;
        boolean textCapped;
        int line = 10;
    }

    /** Lay the card at natural height and, when it exceeds the cap, lay it again with a
     *  {@link #plan} computed from the first pass's measurements. */
    private static Laid build(RebirthSession s, SkillRef ref, Provenance prov,
                               @Nullable RaceFacts race, int width, int maxH, long ver, boolean shift) {
        SkillTipContent c;
        try {
            c = s.catalog().tips().content(ref, prov, race);
        } catch (RuntimeException | LinkageError e) {
            c = null;
        }
        boolean gated = c != null && c.gated();
        // Raw numbers count only for ungated content with at least one raw row.
        boolean raw = c != null && !gated && c.rawNumbers() != null && !c.rawNumbers().isEmpty();

        // Without raw numbers, Shift shows the full answer — but only when the unshifted
        // layout actually cut the text.
        boolean rawCut = shift && !raw
                && layout(s, ref, prov, race, width, maxH, ver, false).textCut;

        Meas m = new Meas();
        Laid natural = assemble(ref, prov, race, c, width, shift, rawCut, raw, Plan.NONE, m);
        // The natural layout is kept as is when it fits the cap; only an oversized card pays for a
        // second assemble pass.
        if (natural.h <= maxH) { natural.textCut = m.sentenceCut; return natural; }
        Meas m2 = new Meas();
        // The second pass uses fresh measurements, so rows recorded by cutAt in the first pass do
        // not mix with the capped layout's rows.
        Laid capped = assemble(ref, prov, race, c, width, shift, rawCut, raw, plan(m, maxH), m2);
        // A capped card reports a cut when either the sentence cut or the line cap trimmed the
        // answer, which drives the Shift full-text hint.
        capped.textCut = m2.sentenceCut || m2.textCapped;
        return capped;
    }

    /** Choose the pre-answer/answer split for a card measured in {@code m} inside {@code maxH}:
     *  1) if the answer still gets its reserved lines below the full pre-answer block, only
     *     the answer is capped;
     *  2) otherwise cut the pre-answer rows so the reserved lines and the tail fit;
     *  3) failing that, reserve one line and shrink the warnings to one line each;
     *  4) as a last resort drop the pre-answer block and keep one answer line. */
    private static Plan plan(Meas m, int maxH) {
        // With a pre-answer block only one answer line is reserved; without one up to two answer
        // lines are reserved, and at least one even when the answer is empty.
        int reserve = m.pre ? 1 : Math.max(1, Math.min(m.textLines, 2));
        // Whole answer lines that fit between the answer top and the tail; e.g. maxH 200, textTop
        // 120, tailH 30, line 10 gives floor(50 / 10) = 5.
        int fitNaive = (int) Math.floor((maxH - m.textTop - m.tailH) / (float) m.line);
        if (fitNaive >= reserve) return new Plan(Math.min(fitNaive, m.textLines), Float.MAX_VALUE, Integer.MAX_VALUE);
        Plan p = fitRows(m, maxH, reserve, Integer.MAX_VALUE, m.tailH);
        // Second attempt reserves one answer line and measures the tail with every warning shrunk
        // to one line.
        if (p == null) p = fitRows(m, maxH, 1, 1, m.tailOneLine); // single-line warnings free some room
        // Last resort: cut at the start of the pre-answer block so only the ellipsis row is left,
        // then show one answer line and one line per warning.
        return p != null ? p : new Plan(1, m.pre ? m.preTop : Float.MAX_VALUE, 1);
    }

    /** Largest number of pre-answer rows from {@link Meas#rowTops} that still leaves
     *  {@code minRows} of answer plus {@code tailReserve}. Null when not even one cut fits —
     *  the caller escalates. */
    @Nullable
    private static Plan fitRows(Meas m, int maxH, int minRows, int warnMax, float tailReserve) {
        float gap = m.pre ? 6f : 0f;
        // The gap matches the space the pre-answer block's closing rule adds before the answer.
        float roomForAnswer = maxH - m.preTop - gap - minRows * (float) m.line - tailReserve;
        // If the whole pre-answer block fits, nothing is cut and the leftover room goes to extra
        // answer lines.
        if (m.preEnd - m.preTop <= roomForAnswer) {
            int extra = minRows + (int) Math.floor((roomForAnswer - (m.preEnd - m.preTop)) / (float) m.line);
            return new Plan(Math.min(Math.max(minRows, extra), m.textLines), Float.MAX_VALUE, warnMax);
        }
        int n = m.rowTops.size();
        if (n == 0) return null;
        int kept = 0;
        for (int k = 0; k < n; k++) {
            // A row counts as kept when everything up to the next row's top, plus one line for the
            // ellipsis row, still fits.
            float endHere = (k + 1 < n ? m.rowTops.get(k + 1) : m.preEnd) - m.preTop + m.line;
            if (endHere > roomForAnswer) break;
            kept = k + 1;
        }
        // Every recorded row fits, so no cut Y is set; the block's trailing part after the last
        // recorded top is what overflowed.
        if (kept >= n) return new Plan(minRows, Float.MAX_VALUE, warnMax);
        float cap = m.rowTops.get(kept);
        float used = cap - m.preTop + m.line;
        // Even the first row plus the ellipsis line leaves no room, so null makes the caller
        // escalate.
        if (used > roomForAnswer) return null;
        int extra = minRows + (int) Math.floor((roomForAnswer - used) / (float) m.line);
        return new Plan(Math.min(extra, m.textLines), cap, warnMax);
    }

    /** Records the row's Y and reports whether it falls at or past the plan's cut; once a row
     *  is cut, every later pre-answer row is cut too. */
    private static boolean cutAt(float y, Plan pl, Meas m, boolean[] cut) {
        // Once cut, later rows are neither recorded nor drawn, so rowTops holds only the rows up
        // to and including the first cut one.
        if (cut[0]) return true;
        m.rowTops.add(y);
        // The small tolerance keeps a row whose Y equals the cut from being kept because of float
        // rounding.
        if (y >= pl.preCut() - 0.01f) { cut[0] = true; return true; }
        return false;
    }

    static int lineStep() { return TextStyles.lineStep(); }

    private static float textY(float top, int step) { return TextStyles.centerY(top, step); }

    private static Laid assemble(SkillRef ref, Provenance prov, @Nullable RaceFacts race, @Nullable SkillTipContent c, int width,
                                 boolean shift, boolean rawCut, boolean raw, Plan pl, Meas m) {
        Font f = RebirthDraw.font();
        int step = lineStep();
        boolean big = step > 10;
        int pad = big ? 10 : 6;
        boolean shadow = !big; // text shadow only at the native line step
        float sc = step / 10f;
        m.line = step;
        int iw = width - 2 * pad;
        DisplayList dl = new DisplayList();
        float y = pad;

        // ── head: icon plate + name, type line and provenance line ──
        float headH = Math.max(34, 3 * step);
        // Centers the 34-pixel icon plate in a head that grows with the line step; e.g. step 12
        // gives a 36 head and a 1-pixel offset.
        float iy = y + (headH - 34) / 2f;
        dl.fill(pad, iy, 34, 34, 0xFF05040C);          // icon plate
        dl.outline(pad, iy, 34, 34, 1.5f, 0xFFB8862E);
        dl.outline(pad + 2, iy + 2, 30, 30, 0.5f, 0xFF6E5A34);
        dl.icon(ref.icon(), pad + 1, iy + 1, 32, 1f);
        int tx = pad + 34 + 7;
        int tw = width - pad - tx;
        float ty = y + (headH - 3 * step) / 2f;
        dl.clipText(tx, textY(ty, step), Component.literal(ref.plainName()), tw,
                ref.category().color, shadow);
        String act = c == null ? "" : Objects.toString(c.activation(), "");
        // "Type: <category> · <activation>", falling back to the bare category when too wide.
        String meta = RebirthText.str("tip.type", RebirthText.str(ref.category().key))
                + (act.isEmpty() ? "" : " · " + act);
        // The fallback drops the localized type prefix but keeps the activation.
        if (RebirthDraw.ink(meta) > tw) meta = RebirthText.str(ref.category().key) + (act.isEmpty() ? "" : " · " + act);
        dl.text(tx, textY(ty + step, step), RebirthDraw.fit(meta, tw), 0xFF9CA4CB, shadow);
        boolean ret = prov.kind() == Provenance.Kind.RETIRED || ref.retired();
        String prov_ = provText(prov, race, ret);
        // the short provenance string when the long one doesn't fit; fit() truncation is the last resort.
        String prov2 = RebirthDraw.ink(prov_) <= tw ? prov_ : provTextShort(prov, ret);
        dl.text(tx, textY(ty + 2 * step, step), RebirthDraw.fit(prov2, tw),
                ret ? 0xFFFFC24D : 0xFF8FF3FF, shadow);
        y += headH + 6;
        // thin rule under the head
        dl.fill(pad, y, iw, 0.5f, 0xFF6E5A34);
        y += big ? 7 : 4;

        boolean gated = c != null && c.gated();
        m.preTop = y;
        m.preEnd = y;
        boolean[] cut = {false}; // once a pre-answer row is cut, the rest are dropped

        // ── pre-answer blocks: modes, raw numbers or facts, tier table, mastery ──
        // skipped while Shift shows the full answer text.
        if (c != null && !gated && !rawCut) {
            m.pre = true;
            java.util.List<SkillTipContent.Mode> modes = c.modes() == null ? java.util.List.of() : c.modes();
            if (!modes.isEmpty() && !cutAt(y, pl, m, cut)) {
                dl.sprite(Sprites.Menu.FLEURON, pad, y + (step - 7) / 2f);
                dl.text(pad + 9, textY(y, step), RebirthText.str("tip.modes").toUpperCase(java.util.Locale.ROOT),
                        0xFFF0CC6E, shadow);
                String mc = RebirthText.pluralStr("tip.modes.count", modes.size(), modes.size());
                dl.miniRight(width - pad, y + (step - 5) / 2f, mc.toUpperCase(java.util.Locale.ROOT),
                        0xFF9CA4CB);
                y += step + 1;
                for (int mi = 0; mi < modes.size(); mi++) {
                    // the first mode row always draws; later rows stop at the cut
                    if (mi > 0 && cutAt(y, pl, m, cut)) break;
                    SkillTipContent.Mode md = modes.get(mi);
                    float boxY = y + (step - 8) / 2f;
                    dl.fill(pad, boxY, 8, 8, 0xFF05040C);
                    dl.outline(pad, boxY, 8, 8, 0.5f, 0xFFB8862E);
                    dl.mini(pad + 2, boxY + 1, String.valueOf(mi + 1), 0xFFFFF1BF);
                    int mx = pad + 12;
                    float adv = mx + dl.text(mx, textY(y, step), md.name() == null ? "" : md.name(),
                            0xFFEFE6CF, shadow);
                    adv += 5;
                    // trigger keycap: known triggers are localized, others shown uppercased
                    String trig = triggerLabel(md.trigger());
                    if (!trig.isEmpty()) { adv += dl.keycap(adv, y + (step - 7) / 2f, trig) + 5; }
                    // lock icon + "mastery" tag for modes that unlock with mastery
                    if (md.lockedUntilMastery()) {
                        dl.sprite(RebirthArt.LOCK, adv, y + (step - RebirthArt.LOCK.h()) / 2f,
                                RebirthArt.LOCK.w(), RebirthArt.LOCK.h(), 0xFFFFC24D);
                        adv += 9;
                        dl.mini(adv, y + (step - 5) / 2f,
                                RebirthText.str("tip.mastery").toUpperCase(java.util.Locale.ROOT), 0xFFFFC24D);
                    }
                    if (md.cost() != null && !md.cost().isEmpty()) {
                        List<RichText.Run> costRuns = RichText.parse(md.cost(), 0xFF6EF0A0);
                        dl.rich(width - pad - RebirthDraw.ink(RichText.plain(md.cost())),
                                textY(y, step), costRuns, shadow);
                    }
                    y += step;
                    if (md.detail() != null && !md.detail().isEmpty()) {
                        // detail lines, drawn as plain dim text under the mode name
                        for (String nl : RebirthDraw.wrap(RichText.plain(md.detail()), iw - 12)) {
                            if (cutAt(y, pl, m, cut)) break;
                            dl.text(mx, textY(y, step), nl, 0xFF9CA4CB, shadow);
                            y += step;
                        }
                    }
                    // A cut inside a mode's detail lines also ends the mode list.
                    if (cut[0]) break;
                    y += big ? 4 : 2;
                }
            }
            if (shift && raw) {
                // Shift with raw numbers: every raw row replaces the facts table.
                if (!modes.isEmpty() && !cut[0]) y += 1;
                for (String line : c.rawNumbers()) {
                    for (var lr : RichText.wrap(f, RichText.parse(line, 0xFFEFE6CF), iw)) {
                        if (cutAt(y, pl, m, cut)) break;
                        dl.rich(pad, textY(y, step), lr, shadow);
                        y += step;
                    }
                }
            } else if (c.facts() != null && !c.facts().isEmpty()) {
                java.util.List<SkillTipContent.Fact> facts = c.facts();
                if (!modes.isEmpty() && !cut[0]) y += big ? 3 : 1;
                // Label column: as wide as the widest label up to the cap, at least the floor.
                // Labels wider than the column run inline before their value.
                int labelCap = Math.round(72 * sc);
                int labelW = Math.round(40 * sc);
                // Labels wider than the cap do not widen the column; they are drawn stacked
                // instead.
                for (SkillTipContent.Fact fa : facts) { int iw0 = RebirthDraw.ink(fa.label()); if (iw0 <= labelCap) labelW = Math.max(labelW, iw0); }
                int vx = pad + labelW + (big ? 10 : 4);
                int valW = width - pad - vx;
                // a too-narrow value column stacks every fact at full width
                boolean stackVal = valW < INLINE_FACTS_BELOW;
                for (int fi = 0; fi < facts.size(); fi++) {
                    SkillTipContent.Fact f2 = facts.get(fi);
                    if (cutAt(y, pl, m, cut)) break;
                    if (stackVal || RebirthDraw.ink(f2.label()) > labelW) {
                        // stacked fact: "label: value" wrapped at full width
                        List<RichText.Run> runs = new java.util.ArrayList<>();
                        runs.add(new RichText.Run(f2.label() + ": ", FACT_LABEL));
                        runs.addAll(RichText.parse(f2.value(), 0xFFEFE6CF));
                        var ls = RichText.wrap(f, runs, iw);
                        for (int k = 0; k < ls.size(); k++)
                            dl.rich(pad, textY(y + k * step, step), ls.get(k), shadow);
                        y += Math.max(1, ls.size()) * step;
                    } else {
                        dl.text(pad, textY(y, step), f2.label(), FACT_LABEL, shadow);
                        var vl = RichText.wrap(f, RichText.parse(f2.value(), 0xFFEFE6CF), valW);
                        for (int k = 0; k < vl.size(); k++)
                            dl.rich(vx, textY(y + k * step, step), vl.get(k), shadow);
                        y += Math.max(1, vl.size()) * step;
                    }
                    if (big && fi < facts.size() - 1) {
                        float ry = y + 3; dl.fill(pad, ry, iw, 0.5f, FACT_RULE); y = ry + 4;
                    }
                }
            }

            // ── tier table ──
            SkillTipContent.TierTable tier = c.tier();
            if (tier != null && tier.head() != null && !cut[0]) {
                y += 3;
                if (!cutAt(y, pl, m, cut)) {
                    // Default column origins scale with the line step; columns can only move left
                    // from these.
                    float[] colX = {pad, pad + 58 * sc, pad + 102 * sc, pad + 140 * sc};
                    // each column ends 8px after its widest cell, never past its default origin
                    int cols = Math.min(4, tier.head().size());
                    for (int i = 0; i < cols - 1; i++) {
                        float w2 = RebirthDraw.miniInk(tier.head().get(i).toUpperCase(java.util.Locale.ROOT));
                        for (java.util.List<String> row : tier.rows())
                            if (i < row.size()) w2 = Math.max(w2, RebirthDraw.ink(RichText.plain(row.get(i))));
                        colX[i + 1] = Math.min(colX[i + 1], colX[i] + w2 + 8.0f);
                    }
                    // Width left for the last column, the only one that wraps.
                    float lx = width - pad - colX[Math.max(0, cols - 1)];
                    for (int i = 0; i < cols; i++)
                        dl.mini(colX[i], y, tier.head().get(i).toUpperCase(java.util.Locale.ROOT), 0xFF9CA4CB);
                    y += 8;
                    // the active row is the last one whose EP threshold the race's birth EP reaches
                    double ep = race == null ? 0 : race.epBirth().hi();
                    int active = 0;
                    for (int i = 0; i < tier.ep().size(); i++)
                        if (tier.ep().get(i) != null && ep >= tier.ep().get(i)) active = i;
                    for (int i = 0; i < tier.rows().size(); i++) {
                        if (i > 0 && cutAt(y, pl, m, cut)) break;
                        java.util.List<String> row = tier.rows().get(i);
                        // only the last column wraps; the others stay on one line
                        java.util.List<String> wrapped = row.size() >= cols && cols > 0
                                ? RebirthDraw.wrap(RichText.plain(row.get(cols - 1)), (int) lx)
                                : java.util.List.of();
                        int rh = step * Math.max(1, wrapped.size());
                        if (i == active) {
                            dl.fill(pad - 2, y, iw + 4, rh, 0xE60F3A22);
                            dl.fill(pad - 2, y, 1.5f, rh, 0xFF6EF0A0);
                        }
                        int col = i == active ? 0xFF6EF0A0 : 0xFFEFE6CF;
                        for (int j = 0; j < Math.min(cols - 1, row.size()); j++)
                            dl.text(colX[j], textY(y, step), RichText.plain(row.get(j)), col, shadow);
                        for (int k = 0; k < wrapped.size(); k++)
                            dl.text(colX[cols - 1], textY(y + k * step, step), wrapped.get(k), col, shadow);
                        y += rh;
                    }
                    if (!cutAt(y, pl, m, cut)) {
                        dl.mini(pad, y + 2, RebirthText.str("tip.tier.legend").toUpperCase(java.util.Locale.ROOT), 0xFF6EF0A0);
                        y += 10;
                    }
                }
            }

            // ── mastery unlocks: "Mastered: ..." ──
            if (c.mastered() != null && !c.mastered().isEmpty() && !cut[0]) {
                y += big ? 3 : 0;
                List<RichText.Run> mr = new java.util.ArrayList<>();
                mr.add(new RichText.Run(RebirthText.str("tip.mastered") + " ", 0xFFE5BE5E));
                // A leading "Mastered: " in the content is dropped because the localized label is
                // added in front.
                mr.addAll(RichText.parse(c.mastered().replaceFirst("^Mastered: ", ""), 0xFFEFE6CF));
                for (var ml : RichText.wrap(f, mr, iw)) {
                    if (cutAt(y, pl, m, cut)) break;
                    dl.rich(pad, textY(y, step), ml, shadow); y += step;
                }
            }
            // mark dropped pre-answer rows
            if (cut[0]) { dl.text(pad, textY(y, step), ELLIPSIS, 0xFF9CA4CB, shadow); y += step; }
            m.preEnd = y;
            // preEnd is taken before the closing rule, so the rule and its spacing count toward
            // the answer gap in the plan.
            float ry3 = y + (big ? 5 : 2); dl.fill(pad, ry3, iw, 0.5f, 0xFF6E5A34); y = ry3 + (big ? 7 : 4);
        }

        // ── the answer ──
        String body = c != null && c.text() != null && !c.text().isEmpty() ? c.text()
                : ref.skill() == null ? "" : safeDescription(ref);
        if (body.isEmpty()) body = RebirthText.str("appraisal.none");
        // Unverified (or missing) content is cut at a sentence end, unless Shift shows it in full.
        if ((c == null || c.verified() == Verified.NONE) && !rawCut) {
            String trunc = sentenceCut(body, FALLBACK_CHARS);
            if (!trunc.equals(body)) { m.sentenceCut = true; body = trunc; }
        }
        List<RichText.Run> answer = new java.util.ArrayList<>();
        answer.add(new RichText.Run(RebirthText.str("answer") + " ", 0xFF8FF3FF));
        answer.addAll(RichText.parse(body, 0xFFDCE4FF));
        var bl = RichText.wrap(f, answer, iw);
        m.textTop = y;
        m.textLines = bl.size();
        // a capped answer ends its last shown row with an ellipsis
        int shown = Math.min(bl.size(), Math.max(1, pl.textMax()));
        for (int i = 0; i < shown; i++) {
            List<RichText.Run> row = bl.get(i);
            if (i == shown - 1 && shown < bl.size()) {
                row = ellipsize(f, row, iw);
                m.textCapped = true;
            }
            dl.rich(pad, textY(y, step), row, shadow); y += step;
        }

        // ── warning strips ──
        float answerEnd = y;
        float warnExtra = 0;
        if (c != null && c.warns() != null) {
            for (String warn : c.warns()) {
                java.util.List<String> wl = RebirthDraw.wrap(RichText.plain(warn), iw - 8);
                // Counts extra warning lines before capping, so tailOneLine reflects the room
                // freed by single-line warnings.
                warnExtra += Math.max(0, wl.size() - 1) * step;
                if (wl.size() > pl.warnMax()) { // capped to warnMax lines
                    // A warnMax of 0 or less still keeps one line.
                    java.util.List<String> one = new java.util.ArrayList<>(wl.subList(0, Math.max(1, pl.warnMax())));
                    one.set(one.size() - 1, RebirthDraw.fit(one.get(one.size() - 1) + ELLIPSIS, iw - 8));
                    wl = one;
                }
                float wh = wl.size() * step + 4;
                float wy = y + 3;
                dl.sprite(Sprites.Menu.WARN_STRIP, pad, wy, iw, wh, 0xFFFFFFFF);
                for (int i = 0; i < wl.size(); i++)
                    dl.text(pad + 4, textY(wy + 2 + i * step, step), wl.get(i), 0xFFFFC24D, false);
                y = wy + wh;
            }
        }

        if (gated) { float ly = y + 2; dl.text(pad, textY(ly, step), RebirthText.tr("tip.checking"), 0xFF9CA4CB, shadow); y = ly + step; }

        // ── the tail: Shift keycap hint on the left, source mod on the right ──
        float tailY = y + (big ? 6 : 4);
        // The full-text hint is offered only when no raw rows exist and the answer was cut in some
        // way.
        boolean fullText = !raw && (rawCut || m.sentenceCut || m.textCapped);
        boolean hint = raw || fullText;
        String hintText = hint
                ? RebirthText.str(fullText ? "tip.fulltext" : "tip.raw").toUpperCase(java.util.Locale.ROOT) : "";
        int hintKW = 0;
        if (hint) {
            hintKW = dl.keycap(pad, tailY + (step - 7) / 2f, RebirthText.str("keycap.shift"));
            dl.mini(pad + hintKW + 3, tailY + (step - 5) / 2f, hintText, 0xFF9CA4CB);
        }
        String refText = c != null && c.fromMod() != null && !c.fromMod().getString().isEmpty()
                ? c.fromMod().getString()
                : ref.modName() == null ? "" : RebirthText.str("tip.from", ref.modName().getString());
        if (!refText.isEmpty()) {
            // Room for the source text after the hint keycap, the hint label and an 8-pixel gap.
            int room = width - 2 * pad - hintKW - RebirthDraw.miniInk(hintText) - 8;
            if (RebirthDraw.ink(refText) > room) {
                String shortName = shortMod(ref);
                String from = RebirthText.str("tip.from", shortName);
                // Falls back to the short mod name, then to the short name without the "from"
                // wording, truncated if needed.
                refText = RebirthDraw.ink(from) <= room ? from : RebirthDraw.fit(shortName, room);
            }
            dl.text(width - pad - RebirthDraw.ink(refText), textY(tailY, step), refText, 0xFF9CA4CB, shadow);
        }
        float tailBot = tailY + step + pad;
        // The tail height spans from the answer end, so it includes the warnings, the checking
        // line and the bottom padding.
        m.tailH = tailBot - answerEnd;
        m.tailOneLine = m.tailH - warnExtra;

        // The height is rounded up so fractional layout positions never overflow the frame.
        int h = (int) Math.ceil(tailBot);
        dl.height = h;
        Laid laid = new Laid(width, h);
        laid.dl = dl;
        return laid;
    }

    /**
     * Cut at the last {@code ". "}/{@code "! "}/{@code "? "} sentence end within
     * {@code maxLen} when it keeps at least half the budget, else at the last space past half
     * the budget, else hard at {@code maxLen}, and append an ellipsis.
     */
    static String sentenceCut(String s, int maxLen) {
        if (s == null || s.length() <= maxLen) return s;
        // A sentence end needs a space after it, so "2.5" or "U.S" mid-word never counts.
        int cut = -1;
        for (int i = 0; i < maxLen; i++) {
            char ch = s.charAt(i);
            // The loop stops before maxLen and the input is longer than maxLen, so charAt(i + 1)
            // is always in range.
            if ((ch == '.' || ch == '!' || ch == '?') && s.charAt(i + 1) == ' ') cut = i + 1;
        }
        // A sentence end is used only when it keeps at least half the budget; e.g. with maxLen 400
        // a ". " ending at 150 is rejected and the space search runs instead.
        if (cut >= maxLen / 2) return s.substring(0, cut) + " …";
        int ws = s.lastIndexOf(' ', maxLen);
        cut = ws > maxLen / 2 ? ws : maxLen;
        // Steps back over a high surrogate so the cut never splits a surrogate pair and leaves a
        // lone half before the ellipsis.
        if (cut > 0 && Character.isHighSurrogate(s.charAt(cut - 1))) cut--;
        return s.substring(0, cut) + ELLIPSIS;
    }

    /**
     * Append an ellipsis to a width-bounded answer row, removing trailing characters until
     * the row plus {@code …} fits {@code maxW}. The ellipsis takes the color of the last run.
     */
    private static List<RichText.Run> ellipsize(Font f, List<RichText.Run> row, int maxW) {
        int ellW = f.width(ELLIPSIS);
        List<RichText.Run> out = new java.util.ArrayList<>(row);
        while (!out.isEmpty()) {
            int last = out.size() - 1;
            RichText.Run r = out.get(last);
            // Trailing whitespace is stripped first so no gap is left before the ellipsis;
            // a run that becomes empty is removed.
            String s = r.text();
            int stripped = s.length();
            while (stripped > 0 && Character.isWhitespace(s.charAt(stripped - 1))) stripped--;
            if (stripped == 0) { out.remove(last); continue; }
            if (stripped < s.length()) {
                s = s.substring(0, stripped);
                out.set(last, new RichText.Run(s, r.color()));
            }
            // The minus one lets the ellipsis fit when the row has exactly one pixel too little.
            if (RichText.width(f, out) + ellW - 1 <= maxW) break;
            int cut = s.length() - 1;
            // Removes a whole surrogate pair at once so no lone half remains.
            if (cut > 0 && Character.isLowSurrogate(s.charAt(cut)) && Character.isHighSurrogate(s.charAt(cut - 1))) cut--;
            out.set(last, new RichText.Run(s.substring(0, cut), r.color()));
        }
        // An emptied row takes the answer body color for the ellipsis.
        int col = out.isEmpty() ? 0xFFDCE4FF : out.get(out.size() - 1).color();
        out.add(new RichText.Run(ELLIPSIS, col));
        return out;
    }

    private static String safeDescription(SkillRef ref) {
        try { return ref.skill().getSkillDescription().getString(); }
        catch (RuntimeException | LinkageError e) { return ""; }
    }

    /** Trigger keycap label: hold/press/toggle/passive are localized, any other trigger is
     *  shown uppercased. Empty -> no keycap. */
    static String triggerLabel(@Nullable String trig) {
        if (trig == null || trig.isEmpty()) return "";
        String k = trig.toLowerCase(java.util.Locale.ROOT);
        return switch (k) {
            case "hold", "press", "toggle", "passive" -> RebirthText.str("trigger." + k).toUpperCase(java.util.Locale.ROOT);
            default -> trig.toUpperCase(java.util.Locale.ROOT);
        };
    }

    private static final int FACT_LABEL = Palette.mix(0xFFE5BE5E, 0xFF9CA4CB, 0.3f);
    /** Divider between fact rows at the big line step. */
    private static final int FACT_RULE = Palette.withAlpha(0xFF6E5A34, 0.50f);


    /** Compact provenance line, used when the full one doesn't fit. */
    static String provTextShort(Provenance prov, boolean retired) {
        if (retired) return RebirthText.str("tip.prov.retired.short");
        return switch (prov.kind()) {
            case LEARN -> RebirthText.str("tip.prov.unlock.short");
            case BIRTH_ROLL -> RebirthText.str("tip.prov.rolled.short");
            case FORM -> RebirthText.str("tip.prov.form.short");
            case FORM_ROLL -> RebirthText.str("tip.prov.formroll.short");
            case RETIRED -> RebirthText.str("tip.prov.retired.short");
            default -> RebirthText.str("tip.prov.intrinsic.short");
        };
    }

    /** Short mod label for the footer: known namespaces get a localized tag; any other mod
     *  shows its name after the last {@code ": "}, or the namespace when it has no name. */
    static String shortMod(SkillRef ref) {
        return switch (ref.id().getNamespace()) {
            case "tensura" -> RebirthText.str("tag.tensura");
            case "tennogamenolife" -> RebirthText.str("tag.ngnl");
            case "ascension" -> RebirthText.str("tag.ascension");
            case "mortal_cultivation" -> RebirthText.str("tag.cultivation");
            default -> {
                String nm0 = ref.modName() == null ? ref.id().getNamespace() : ref.modName().getString();
                int cut = nm0.lastIndexOf(": ");
                // A name ending with ": " keeps the full name rather than an empty label.
                yield cut >= 0 && cut + 2 < nm0.length() ? nm0.substring(cut + 2) : nm0;
            }
        };
    }

    /** The provenance line. */
    static String provText(Provenance prov, @Nullable RaceFacts race, boolean retired) {
        if (retired) return RebirthText.str("tip.prov.retired");
        return switch (prov.kind()) {
            case LEARN -> RebirthText.str("tip.prov.unlock");
            case BIRTH_ROLL -> RebirthText.str("tip.prov.rolled", prov.n(), prov.k());
            case FORM -> RebirthText.str("tip.prov.form");
            case FORM_ROLL -> RebirthText.str("tip.prov.formroll", prov.k(), prov.n());
            case RETIRED -> RebirthText.str("tip.prov.retired");
            default -> RebirthText.str("tip.prov.intrinsic");
        };
    }

    /** Draw a laid tip at (x,y) on the overlay layer. */
    public static void draw(GuiGraphics g, RebirthSession s, Laid laid, int x, int y) {
        if (laid == null) return;
        g.pose().pushPose();
        try {
            // Lifts the tip above other screen content so it draws on top.
            g.pose().translate(0, 0, 400f);
            // frame first, then the laid-out contents.
            RebirthDraw.overlayFrame(g, x, y, laid.w, laid.h);
            if (laid.dl != null) {
                laid.dl.draw(g, null, x, y, 1f, null);
            }
        } finally {
            // Popping in finally keeps the pose stack balanced even if drawing throws.
            g.pose().popPose();
        }
    }

    /** Place the tip to the left of a point, clamped to the screen edges. */
    public static int[] placeLeftOf(int spineX, int spineY, Laid lay, int screenH) {
        int tx = Math.max(4, spineX - lay.w - 6);
        // The top edge is clamped so the tip stays at least 4 pixels inside the screen vertically.
        return new int[]{tx, Math.max(4, Math.min(screenH - lay.h - 4, spineY - 4))};
    }

    /** Place the tip beside an anchor box: to the left when the anchor is on the right half
     *  of the screen, otherwise to the right. */
    public static int[] placeBeside(int anchorX, int anchorY, int anchorW, int anchorH,
            Laid lay, int screenW, int screenH) {
        return TextTooltip.place(anchorX, anchorY, anchorW, anchorH, lay.w, lay.h, screenW, screenH,
                anchorX > screenW / 2 ? -1 : 1);
    }

}
