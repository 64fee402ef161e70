package com.chad.tensuragui.client.rebirth.view;

import static com.chad.tensuragui.client.rebirth.RebirthText.tr;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.Range;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The "Aura * Magicule * EP" line: part builder (race-sheet ranges, or exact values for magic)
 * plus the draw/hit recipes.
 */
public final class EnergyLine {
    private EnergyLine() {}

    /** One labelled value of the energy line, with its colour and tooltip. */
    public record Part(Component label, String value, int color, Component tooltip) {}

    public static List<Part> parts(RebirthSession session, @Nullable RaceFacts facts, boolean compact) {
        var out = new ArrayList<Part>(3);
        RebirthCatalog cat = session.catalog();
        if (cat.mode() == MenuMode.MAGIC) {
            var m = tr("jargon.magic");
            out.add(new Part(tr("energy.aura"), num(cat.magicAura(), compact), 0xFFFFC23D,
                    m.copy().append("\n").append(tr("jargon.aura"))));
            out.add(new Part(tr(compact ? "energy.mag.short" : "energy.magicule"), num(cat.magicMagicule(), compact),
                    0xFF4FD2FF, m.copy().append("\n").append(tr("jargon.magicule"))));
            return out;
        }
        if (facts == null) {
            // no race chosen: EP spans the birth range over every random race
            double lo = Double.MAX_VALUE, hi = 0;
            for (RaceFacts rf : cat.random().races()) {
                lo = Math.min(lo, rf.epBirth().lo());
                hi = Math.max(hi, rf.epBirth().hi());
            }
            if (lo != Double.MAX_VALUE) out.add(new Part(tr("energy.ep"), range(new Range(lo, hi), compact), 0xFFFB9D22,
                    tr("jargon.ep")));
            return out;
        }
        out.add(new Part(tr("energy.aura"), range(facts.aura(), compact), 0xFFFFC23D, tr("jargon.aura")));
        // magicule: a missing or NaN range shows as "-"
        Range mag = facts.magicule();
        out.add(new Part(tr(compact ? "energy.mag.short" : "energy.magicule"),
                mag != null && !Double.isNaN(mag.lo()) ? range(mag, compact) : "-", 0xFF4FD2FF,
                tr("jargon.magicule")));
        var epTip = tr("jargon.ep");
        String epVal = range(facts.epBirth(), compact);
        if (facts.ascension()) epTip = epTip.copy().append("\n").append(tr("jargon.asc"));
        out.add(new Part(tr("energy.ep"), epVal, 0xFFFB9D22, epTip));
        return out;
    }

    private static String num(double v, boolean compact) {
        return compact ? kShort(v) : NumFmt.fmt(v);
    }

    /** Stats at a glance: 1500 -> "1.5K", 200 -> "200"; NaN stays "?". */
    public static String kShort(double v) {
        if (Double.isNaN(v)) return "?";
        if (v >= 1000) {
            // Rounds to tenths of a thousand: 1449 gives 14.49 + 0.5 floored to 14, so "1.4K";
            // 1450 gives "1.5K".
            double k = Math.floor(v / 100 + 0.5) / 10; // round to one decimal
            // stripTrailingZeros turns 2.0 into "2K" rather than "2.0K"; toPlainString keeps large
            // values out of exponent form.
            return BigDecimal.valueOf(k).stripTrailingZeros().toPlainString() + "K";
        }
        return String.valueOf((long) Math.floor(v + 0.5));
    }

    /** Same K-compaction for a range: a single value collapses ("75K"), a spread shortens
     *  both ends ("75K-140K"). */
    public static String range(Range r, boolean compact) {
        if (r == null) return "?";
        // In compact form a single-valued range prints once, else both ends: 75000 to 140000 gives
        // "75K-140K".
        if (compact) return r.single() ? kShort(r.lo()) : kShort(r.lo()) + "-" + kShort(r.hi());
        return NumFmt.range(r.lo(), r.hi());
    }

    private static int partWidth(Part p) {
        // A part's width is the upper-cased label ink, a 3 px gap, then the value ink; draw, hit
        // and hotspot passes all rely on it matching.
        return RebirthDraw.miniInk(Ledger.upper(p.label())) + 3 + RebirthDraw.ink(p.value());
    }

    private static float startX(List<Part> parts, float mid) {
        int w = 0;
        // Parts are spaced 10 px apart, so the total is the widths plus 10 for each gap after the
        // first.
        for (int i = 0; i < parts.size(); i++) w += partWidth(parts.get(i)) + (i > 0 ? 10 : 0);
        return Math.round(mid - w / 2f);
    }

    public static void drawCentered(GuiGraphics g, Overlays ov, List<Part> parts, float mid, float y) {
        drawCentered(g, ov, parts, mid, y, 1f);
    }

    /** {@code mult} fades the whole line. */
    public static void drawCentered(GuiGraphics g, Overlays ov, List<Part> parts, float mid, float y, float mult) {
        float x = startX(parts, mid);
        for (Part p : parts) {
            String l = Ledger.upper(p.label());
            int w = partWidth(p);
            if (ov == null || !ov.hides(x, y - 1, w, 10)) {
                TextStyles.mini(g, l, x, y + 2, Palette.alpha(Palette.muted(), mult));
                TextStyles.draw(g, p.value(), x + RebirthDraw.miniInk(l) + 3, y, Palette.alpha(p.color(), mult), true);
            }
            x += w + 10;
        }
    }

    @Nullable
    public static Part hit(List<Part> parts, float mid, float y, double mx, double my) {
        float x = startX(parts, mid);
        for (Part p : parts) {
            int w = partWidth(p);
            // The hit box matches the 10 px tall box drawn from y - 1, so clicks and tooltips line
            // up with the text.
            if (mx >= x && mx < x + w && my >= y - 1 && my < y + 9) return p;
            x += w + 10;
        }
        return null;
    }

    public static void hots(Hotspots h, List<Part> parts, float mid, float y) {
        float x = startX(parts, mid);
        for (Part p : parts) {
            int w = partWidth(p);
            h.add(x, y - 1, w, 10, 1, p.tooltip());
            x += w + 10;
        }
    }

    /** Cell recipe: each part centered in its slot, with hairline dividers; parts an overlay hides
     *  are skipped. */
    public static void drawCells(GuiGraphics g, Overlays ov, List<Part> parts, float x0, float usable,
                                 float lineY, float dividerY, float mult) {
        int n = parts.size();
        if (n == 0 || usable <= 0) return;
        // Centres an 8 px text row between the line and the divider: lineY 0 and dividerY 20 give
        // top 6.
        float top = Math.round(lineY + (dividerY - lineY - 8) / 2f);
        float[] e = cellEdges(parts, x0, usable);
        // baseline rule, then hairline dividers between cells
        GuiShapes.rect(g, x0, dividerY, x0 + usable, dividerY + 0.5f, Palette.alpha(0xFF6E5A34, mult));
        for (int i = 1; i < n; i++) {
            float dx = Math.round(e[i]);
            GuiShapes.rect(g, dx, lineY + 3, dx + 0.5f, dividerY - 3, Palette.alpha(0xFF6E5A34, 0.6f * mult));
        }
        // Geometry is flushed before any text is drawn, so the rules and dividers sit under the
        // labels.
        Draw.endGeom(g);
        for (int i = 0; i < n; i++) {
            Part p = parts.get(i);
            String l = Ledger.upper(p.label());
            int w = partWidth(p);
            // Each part is centred in its own slot, between edges i and i + 1.
            float x = Math.round((e[i] + e[i + 1]) / 2f - w / 2f);
            if (ov == null || !ov.hides(x, top - 1, w, 10)) {
                TextStyles.mini(g, l, x, top + 2, Palette.alpha(Palette.muted(), mult));
                TextStyles.draw(g, p.value(), x + RebirthDraw.miniInk(l) + 3, top, Palette.alpha(p.color(), mult), true);
            }
        }
    }

    public static void hotsCells(Hotspots h, List<Part> parts, float x0, float usable, float lineY, float dividerY) {
        if (parts.isEmpty() || usable <= 0) return;
        float[] e = cellEdges(parts, x0, usable);
        for (int i = 0; i < parts.size(); i++) {
            h.add(Math.round(e[i]), lineY, Math.round(e[i + 1] - e[i]), dividerY - lineY, 1, parts.get(i).tooltip());
        }
    }

    // cell layout cache: draw and hotspot passes ask for the same geometry; keyed on the parts
    // list's identity plus the origin and width
    private static List<Part> edgesIn;
    private static float edgesX = Float.NaN, edgesW = -1;
    private static float[] edgesOut = new float[0];

    /** Slot boundaries for the cell recipe: even slots when every part fits its share; otherwise, if
     *  the parts fit in total, each gets its own width plus an even share of the spare space; else
     *  even slots. */
    private static float[] cellEdges(List<Part> parts, float x0, float usable) {
        // Hits only when the very same list object and the same origin and width come back; a new
        // list with equal parts recomputes.
        if (parts == EnergyLine.edgesIn && x0 == edgesX && usable == edgesW) return edgesOut;
        int n = parts.size();
        float[] e = new float[n + 1];
        // Even share per slot; the callers return early on an empty list or a non-positive width,
        // so n is never zero here.
        float w = usable / n;
        float[] sizes = new float[n];
        float sum = 0;
        boolean fits = true;
        for (int i = 0; i < n; i++) {
            // Six extra pixels per part as padding in its slot.
            sizes[i] = partWidth(parts.get(i)) + 6;
            sum += sizes[i];
            fits &= sizes[i] <= w;
        }
        float spare = usable - sum;
        // Uneven slots are used only when some part overflows its even share but the parts still
        // fit in total. Example: usable 300 and sizes 40, 40, 150 give spare 70, so the slots are
        // about 63, 63 and 173 wide.
        boolean breakable = !fits && spare >= 0;
        float x = x0;
        for (int i = 0; i < n; i++) {
            e[i] = x;
            x += breakable ? sizes[i] + spare / n : w;
        }
        // The last edge is set outright, so float drift never leaves the right end off the usable
        // width.
        e[n] = x0 + usable;
        edgesIn = parts;
        edgesX = x0;
        edgesW = usable;
        edgesOut = e;
        return e;
    }
}
