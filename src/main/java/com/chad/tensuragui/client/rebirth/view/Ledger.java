package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.AstralIcons;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.rebirth.art.VoxelPortraits;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.Range;
import com.chad.tensuragui.client.rebirth.data.StatFacts;
import com.chad.tensuragui.client.rebirth.data.StatKey;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.HoverFx;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Tone;
import com.chad.tensuragui.client.ui.widget.AstralSkin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * The stats strip: one cell per stat between two thin rules.
 * {@link #cells} builds the cells from a {@link RaceFacts};
 * {@link #draw} and {@link #drawTiles} put the cells on screen.
 */
public final class Ledger {
    private Ledger() {}

    /**
     * A ledger cell. {@code random} marks a value that is still a {@link Range}: it has no
     * single number, so it carries no gain delta. {@code compact} is the short tile form.
     */
    public record Cell(StatKey key, Component label, Component shortLabel,
            String value, int delta, int valueColor, Component tooltip, boolean random,
            String compact) {
        public Cell(StatKey key, Component label, Component shortLabel,
                String value, int delta, int valueColor, Component tooltip) {
            this(key, label, shortLabel, value, delta, valueColor, tooltip, false, value);
        }
    }

    /** The lab's stat set: Health, Spirit, ATK, Move and Size. */
    public static List<StatKey> keys() {
        return List.of(StatKey.HEALTH, StatKey.SPIRIT, StatKey.ATTACK, StatKey.MOVE, StatKey.SIZE);
    }

    /**
     * Project a {@link RaceFacts} into one cell per key. With no facts each cell shows the
     * random pool's range. A spread with a real range shows that range; otherwise the cell
     * shows the stat's value, colored by its delta.
     */
    public static List<Cell> cells(RebirthSession session, @Nullable RaceFacts facts, List<StatKey> keys) {
        List<Cell> out = new ArrayList<>(keys.size());
        StatFacts sf = session.catalog().stats();
        for (StatKey key : keys) {
            Component label = RebirthText.tr(key.key);
            Component shortLabel = RebirthText.tr(key.shortKey);
            if (facts == null) {
                // A random value: show its range. The delta is 0 (a range carries no gain).
                Range r = session.catalog().random().range(key);
                String lo = sf.format(key, r.lo());
                String hi = sf.format(key, r.hi());
                String span = lo + "-" + hi;
                // Tile form: a percent range keeps only the high side's "%" (6-12%).
                String compact = lo.endsWith("%") && hi.endsWith("%")
                        ? lo.substring(0, lo.length() - 1) + "-" + hi : span;
                // A single-point range shows one number in both forms, so the "-" join built above
                // is dropped.
                if (r.single()) { span = lo; compact = lo; }
                out.add(new Cell(key, label, shortLabel, span, 0, -1055025, randomTip(session, sf), true, compact));
                continue;
            }
            Range r = facts.spread() == null ? null : facts.spread().range(key);
            // A spread whose range collapses to one point falls through to the point value below.
            if (r != null && !r.single()) {
                // A spread with a real range: show the range, not a point value. The delta is
                // 0 — a range carries no gain to compare.
                String lo = sf.format(key, r.lo());
                String hi = sf.format(key, r.hi());
                String span = lo + "-" + hi;
                String compact = lo.endsWith("%") && hi.endsWith("%")
                        ? lo.substring(0, lo.length() - 1) + "-" + hi : lo + "-" + hi;
                out.add(new Cell(key, label, shortLabel, span, 0, -1055025, sf.tooltip(key, facts), true, compact));
                continue;
            }
            double v = facts.stats().value(key);
            // NaN marks an unknown value; it shows "?" and gets delta 0, so no arrow or good/bad
            // color is drawn.
            String value = Double.isNaN(v) ? "?" : sf.format(key, v);
            // The ATK point value is a multiplier and gets an "x" suffix; "?" is left bare.
            if (key == StatKey.ATTACK && !"?".equals(value)) value += "x";
            int delta = Double.isNaN(v) ? 0 : sf.delta(key, v);
            // Neutral stats and zero deltas keep the plain value color; otherwise the sign picks
            // the good or bad color.
            int color = key.neutral || delta == 0 ? -1055025 : (delta > 0 ? -9506656 : -30086);
            Component tip = sf.tooltip(key, facts);
            // Without its own ASPD cell, attack speed joins the ATK tooltip.
            if (key == StatKey.ATTACK && !keys.contains(StatKey.ASPD)) {
                // copy() is needed so the tooltip returned by sf.tooltip is extended without being
                // modified itself.
                tip = tip.copy().append("\n").append(sf.tooltip(StatKey.ASPD, facts));
            }
            out.add(new Cell(key, label, shortLabel, value, delta, color, tip));
        }
        return out;
    }

    /** Hover text for a random cell: the range of every stat in the random pool. */
    private static Component randomTip(RebirthSession session, StatFacts sf) {
        StringBuilder sb = new StringBuilder(RebirthText.str("ledger.random.tip", session.catalog().randomPoolSize()));
        for (StatKey key : StatKey.values()) {
            Range r = session.catalog().random().range(key);
            sb.append('\n').append(RebirthText.str("stat.name." + key.name().toLowerCase(Locale.ROOT)))
                    .append(": ").append(r.single()
                            ? sf.format(key, r.lo())
                            : sf.format(key, r.lo()) + "-" + sf.format(key, r.hi()));
        }
        return Component.literal(sb.toString());
    }

    private static List<Cell> fitIn;
    private static float fitW = -1;
    private static List<Cell> fitOut;

    /**
     * Fit a random strip to its track: tries the full values, then the compact forms, then
     * without SIZE, then without ASPD, then only Health, Spirit and ATK, and takes the first
     * whose values all fit their share. Other strips are returned as they are. The last
     * result is cached.
     */
    public static List<Cell> fit(List<Cell> cells, float trackW) {
        if (cells.isEmpty() || !cells.get(0).random()) return cells; // committed facts do not scale
        // The cache keys on list identity, not contents: a caller that mutates and re-passes the
        // same list gets the stale fit. draw, hit, hots and hotsTiles all call fit with the same
        // width so they agree on which cells are shown.
        if (cells == fitIn && trackW == fitW) return fitOut;
        List<List<Cell>> candidates = new ArrayList<>();
        candidates.add(cells);
        List<Cell> compact = new ArrayList<>();
        for (Cell cell : cells)
            compact.add(new Cell(cell.key(), cell.label(), cell.shortLabel(),
                    cell.compact(), cell.delta(), cell.valueColor(), cell.tooltip(),
                    true, cell.compact()));
        candidates.add(compact);
        List<Cell> noSize = new ArrayList<>(compact);
        noSize.removeIf(c -> c.key() == StatKey.SIZE);
        candidates.add(noSize);
        List<Cell> noAspd = new ArrayList<>(noSize);
        noAspd.removeIf(c -> c.key() == StatKey.ASPD);
        candidates.add(noAspd);
        List<Cell> core = new ArrayList<>(noAspd);
        core.removeIf(c -> c.key() != StatKey.HEALTH && c.key() != StatKey.SPIRIT
                && c.key() != StatKey.ATTACK);
        candidates.add(core);
        // If no candidate fits, the core set is still used; it is never empty, because compact
        // keeps every key of the original strip.
        List<Cell> fit = core;
        for (List<Cell> candidate : candidates) {
            // A candidate emptied by the removals is skipped so trackW is never divided by zero.
            if (candidate.isEmpty()) continue;
            float cell = trackW / candidate.size();
            boolean fits = true;
            // Each value must fit its equal share less 2 px; e.g. a 150 px track with 5 cells
            // allows 28 px per value.
            for (Cell c : candidate) fits &= RebirthDraw.ink(c.value()) <= cell - 2;
            if (fits) { fit = candidate; break; }
        }
        // List.copyOf keeps the cached result unmodifiable, so a caller cannot alter what later
        // calls with the same inputs receive.
        fitIn = cells; fitW = trackW; fitOut = List.copyOf(fit);
        return fitOut;
    }

    /**
     * Draw a row of cells between two rules — label above, value below.
     */
    public static void draw(GuiGraphics g, Overlays ov, List<Cell> cells,
            float x, float w, float y1, float y2, float labelY, float valueY, boolean shortLabels) {
        draw(g, ov, cells, x, w, y1, y2, labelY, valueY, shortLabels, 1f);
    }

    /**
     * {@link #draw} at an {@code alpha}: the rules, small captions, icons and values are
     * painted multiplied by it. {@code alpha == 1} is the plain draw.
     */
    public static void draw(GuiGraphics g, Overlays ov, List<Cell> cells,
            float x, float w, float y1, float y2, float labelY, float valueY, boolean shortLabels,
            float alpha) {
        draw(g, ov, cells, x, w, y1, y2, labelY, valueY, shortLabels, alpha, null);
    }

    /**
     * {@link #draw} with an optional {@code title} set into the top rule when it fits.
     */
    public static void draw(GuiGraphics g, Overlays ov, List<Cell> cells,
            float x, float w, float y1, float y2, float labelY, float valueY, boolean shortLabels,
            float alpha, @Nullable String title) {
        // Fitting happens before n and the edges are taken, so the row, the dividers and the
        // hit-test all use the same fitted cells.
        cells = fit(cells, w);
        int n = cells.size();
        if (n == 0 || w <= 0) return;
        int rule = Palette.alpha(-9545164, alpha);
        int titleW = title == null ? 0 : RebirthDraw.miniInk(title);
        float titleX = Math.round(x + (w - titleW) / 2f);
        // The title splits the top rule only with 8 px of clearance on each side; otherwise titleW
        // is reset to 0 so the title is not drawn and the rule is solid.
        if (titleW > 0 && titleW + 16 < w) {
            GuiShapes.rect(g, x, y1, titleX - 5f, y1 + 0.5f, rule);
            GuiShapes.rect(g, titleX + titleW + 5f, y1, x + w, y1 + 0.5f, rule);
        } else {
            titleW = 0;
            GuiShapes.rect(g, x, y1, x + w, y1 + 0.5f, rule);
        }
        GuiShapes.rect(g, x, y2, x + w, y2 + 0.5f, rule);
        // Column widths come from edges(): equal unless a cell needs more room.
        float column = w / n;
        // A strip at least 36 px tall switches to the tall style: sans captions, hero-sized values
        // and icons, and no delta arrows.
        boolean tall = y2 - y1 >= 36;
        // Short captions are forced under 34 px per column. hit and hots use the same w / n < 34
        // test, so it must match for edges() to return the same layout.
        boolean compact = shortLabels || column < 34;
        float[] edges = edges(cells, x, w, compact);
        for (int i = 1; i < n; i++) {
            float tx = Math.round(edges[i]);
            GuiShapes.rect(g, tx, y1 + 3, tx + 0.5f, y2 - 3,
                    Palette.alpha(-9545164, alpha * 0.6f));
        }
        // Geometry is flushed before any text or sprite is drawn, so the rules stay behind the
        // captions and values.
        Draw.endGeom(g);
        if (titleW > 0)
            RebirthDraw.mini(g, ov, title, titleX, y1 - 2, Palette.alpha(Palette.muted(), alpha));
        for (int i = 0; i < n; i++) {
            Cell cell = cells.get(i);
            float width = edges[i + 1] - edges[i];
            float mx = edges[i] + width / 2;
            // The caption names the stat the cell shows, in its short form on a compact strip.
            String lk = upper(compact ? cell.shortLabel() : cell.label());
            float ix = Math.round(mx - RebirthDraw.miniInk(lk) / 2f);
            if (tall) {
                MutableComponent caption = RebirthFonts.sans(Component.literal(lk), 10);
                RebirthDraw.text(g, ov, caption, mx - RebirthDraw.ink(caption) / 2f, labelY, -2955275, false);
            } else
                RebirthDraw.mini(g, ov, lk, ix, labelY, Palette.alpha(Palette.muted(), alpha));

            String value = cell.value();
            // No delta arrow on the tall strip or for an unknown value; ranges carry delta 0.
            boolean show = !tall && cell.delta() != 0 && !"?".equals(value);
            // The tall strip puts the stat's icon left of the value when the cell is wide enough.
            int glyph = tall && !cell.random() && width >= 60 ? 16 : 0;
            int deltaW = show ? 7 : 0;
            int vw = RebirthDraw.ink(value) + deltaW;
            // Only range values are truncated to the cell; point values were already sized by
            // edges() and are drawn at full length.
            if (cell.random() && vw > width - 2) {
                value = RebirthDraw.fit(value, (int) width - 2);
                vw = RebirthDraw.ink(value);
            }
            // The tall strip sizes its value as a hero number that fits the cell.
            HeroInk hero = tall ? heroInk(cell, (int) width - glyph - deltaW - 4) : null;
            if (hero != null) vw = hero.width() + deltaW;
            float vx = Math.round(mx - (vw + glyph) / 2f);
            // A value covered by an overlay is skipped together with its icon and arrow, but its
            // caption has already been drawn.
            if (ov != null && ov.hides(vx, valueY, vw + glyph + 1, tall ? 14 : 9)) continue;
            if (glyph > 0) {
                drawStatIcon(g, cell.key(), Math.round(vx), Math.round(valueY), alpha);
                vx += glyph;
            }
            // A hero number sits lower by its size.
            float vy = valueY + (hero == null ? 0 : Math.round(hero.size() * 0.8f) - 7);
            if (hero == null) {
                TextStyles.draw(g, value, vx, vy, Palette.alpha(cell.valueColor(), alpha), true);
            } else {
                // Tall-strip Health and ATK values share one color and Size uses another; other
                // stats keep the cell's color.
                int heroRest = cell.key() == StatKey.HEALTH || cell.key() == StatKey.ATTACK ? -13177393
                        : cell.key() == StatKey.SIZE ? -11153926 : cell.valueColor();
                TextStyles.draw(g, hero.text(), vx, vy, Palette.alpha(heroRest, alpha), false);
            }
            if (show) {
                int dc = cell.key().neutral ? Palette.muted()
                        : (cell.delta() > 0 ? -9506656 : -30086);
                Draw.spriteTinted(g, cell.delta() > 0 ? RebirthArt.DELTA_UP : RebirthArt.DELTA_DOWN,
                        (int) (vx + (hero == null ? RebirthDraw.ink(value) : hero.width()) + 2), (int) (valueY + (hero == null ? 3 : 6)), 5, 3, Palette.alpha(dc, alpha));
            }
        }
    }

    private static float tileX(float x, float w, int n, int i) {
        float gap = 6f;
        // Tiles are equal widths with 6 px gaps; e.g. w=126, n=3 gives 38 px tiles at offsets 0,
        // 44 and 88.
        return x + i * (((w - gap * (n - 1)) / n) + gap);
    }

    private static float tileW(float w, int n) {
        float gap = 6f;
        return (w - gap * (n - 1)) / n;
    }

    /**
     * The form-card ledger: one framed tile per cell, the label above an icon and value row.
     * The value font steps down until every value fits its tile.
     */
    public static void drawTiles(GuiGraphics g, Overlays ov, List<Cell> cells,
            float x, float w, float y, float h, int mx, int my, float alpha) {
        cells = fit(cells, w);
        int n = cells.size();
        if (n == 0 || w <= 0) return;
        float cw = tileW(w, n);
        int iconPx = 22;
        int valuePx = 10;
        boolean compact = true;
        int[] fontSizes = {16, 14, 12, 12, 11, 10};
        // Each tier tries a smaller value font. From tier 3 on, the compact text is also used. The
        // first tier where every value fits beside the icon and padding wins; if none fits, 10 px
        // and compact text are kept.
        for (int tier = 0; tier < fontSizes.length; tier++) {
            boolean shortGrid = tier >= 3;
            boolean fits = true;
            for (Cell cell : cells) {
                // This pre-check reserves arrow room even for "?" values, which is stricter than
                // the draw below.
                int deltaW = cell.delta() != 0 && !cell.random() ? 8 : 0;
                int vw = RebirthDraw.ink(RebirthFonts.sans(Component.literal(
                        shortGrid ? cell.compact() : cell.value()), fontSizes[tier])) + deltaW;
                fits &= vw <= cw - iconPx - 14;
            }
            if (fits) { valuePx = fontSizes[tier]; compact = shortGrid; break; }
        }
        // Label and value fonts, each centered in its band.
        ResourceLocation labelFont = ResourceLocation.fromNamespaceAndPath("tensura_gui", "sans_10");
        // The value font id is built from valuePx, so every size in fontSizes must exist as a
        // sans_<n> font.
        ResourceLocation valueFont = ResourceLocation.fromNamespaceAndPath("tensura_gui", "sans_" + valuePx);
        float labelBand = TextStyles.centerY(labelFont, y + 4, 12);
        float valueBand = TextStyles.centerY(valueFont, y + 21, h - 25);
        for (int i = 0; i < n; i++) {
            Cell cell = cells.get(i);
            float tx = tileX(x, w, n, i);
            boolean hot = mx >= tx && mx < tx + cw && my >= y && my < y + h;
            float fade = HoverFx.of(tx, y, cw, h, hot);
            AstralSkin.frame(g, tx, y, cw, h, fade * 0.85f, false);

            MutableComponent label = RebirthFonts.sans(Component.literal(upper(cell.label())), 10);
            int lw = RebirthDraw.ink(label);
            if (lw > cw - 8) {
                // A label that cannot fit (ATTACK SPEED) wraps onto a second line instead of clipping.
                String[] parts = upper(cell.label()).split(" ", 2);
                for (int li = 0; li < parts.length; li++) {
                    MutableComponent part = RebirthFonts.sans(Component.literal(parts[li]), 8);
                    float py = TextStyles.centerY(RebirthFonts.sansId(8), y + 2 + li * 9, 9);
                    RebirthDraw.text(g, null, part, tx + (cw - RebirthDraw.ink(part)) / 2f, py, Palette.alpha(Palette.muted(), alpha), false);
                }
            } else {
                RebirthDraw.text(g, null, label, tx + (cw - lw) / 2f, labelBand, Palette.alpha(Palette.muted(), alpha), false);
            }

            MutableComponent value = RebirthFonts.sans(Component.literal(
                    compact ? cell.compact() : cell.value()), valuePx);
            int deltaW = cell.delta() != 0 && !cell.random() && !"?".equals(cell.value()) ? 8 : 0;
            int vw = iconPx + RebirthDraw.ink(value) + deltaW;
            float startX = tx + (cw - vw) / 2f;
            drawStatIcon(g, cell.key(), Math.round(startX), Math.round(y + 21 + ((h - 25) - 14) / 2f), alpha);
            float textX = startX + iconPx;
            int color = cell.random() || cell.key().neutral || cell.delta() == 0 ? -1055025
                    : (cell.delta() > 0 ? Tone.GOOD.color : Tone.BAD.color);
            // The delta arrow is centered on the value font's cap band.
            TextStyles.draw(g, value, textX, valueBand, Palette.alpha(color, alpha), false);
            if (cell.delta() != 0 && !cell.random() && !"?".equals(cell.value())) {
                int arrow = cell.key().neutral ? Palette.muted() : color;
                float[] brackets = TextStyles.capBand(TextStyles.font(), valueFont);
                float centerY = valueBand + (brackets[0] + brackets[1]) / 2f - 1.5f;
                Draw.spriteTinted(g, cell.delta() > 0 ? RebirthArt.DELTA_UP : RebirthArt.DELTA_DOWN,
                        Math.round(textX + RebirthDraw.ink(value) + 3), Math.round(centerY), 5, 3, Palette.alpha(arrow, alpha));
            }
        }
    }

    /** Hover truth for {@link #drawTiles} cells (same tile geometry as {@link #drawTiles}). */
    public static void hotsTiles(Hotspots hots, List<Cell> cells, float x, float w, float y, float h) {
        cells = fit(cells, w);
        int n = cells.size();
        for (int i = 0; i < n; i++) {
            Cell c = cells.get(i);
            // A cell with no tooltip gets no hotspot, but the tile positions still count it
            // because n includes every cell.
            if (c.tooltip() == null) continue;
            hots.add(tileX(x, w, n, i), y, tileW(w, n), h, 1, c.tooltip());
        }
    }

    /** A hero number sized to fit its room, with its width; a room change re-fits. */
    private record HeroInk(Component text, int width, int size, int room) {}
    private static final IdentityHashMap<Cell, HeroInk> HERO_INK = new IdentityHashMap<>();
    private static final ResourceLocation HEART = ResourceLocation.withDefaultNamespace("textures/gui/sprites/hud/heart/full.png");
    private static final ResourceLocation SWORD = ResourceLocation.withDefaultNamespace("textures/item/diamond_sword.png");
    private static final ResourceLocation FEATHER = ResourceLocation.withDefaultNamespace("textures/item/feather.png");
    private static final ResourceLocation CUBE = ResourceLocation.withDefaultNamespace("textures/block/blue_ice.png");

    private static HeroInk heroInk(Cell cell, int room) {
        HeroInk hit = HERO_INK.get(cell);
        if (hit == null || hit.room() != room) {
            // The cache is keyed by Cell identity and cleared wholesale past 512 entries, which
            // keeps rebuilt cell lists from growing it without bound.
            if (HERO_INK.size() > 512) HERO_INK.clear();
            MutableComponent band = Component.literal(cell.value());
            int size = 16;
            // Sizes step 16, 14, 12, then 9. At 9 the loop stops even if the text is still wider
            // than the room.
            while (size > 9 && RebirthDraw.ink(RebirthFonts.sans(band, size)) > room)
                size = size == 16 ? 14 : (size == 14 ? 12 : 9);
            MutableComponent text = RebirthFonts.sans(band, size);
            hit = new HeroInk(text, RebirthDraw.ink(text), size, room);
            HERO_INK.put(cell, hit);
        }
        return hit;
    }

    private static void drawStatIcon(GuiGraphics g, StatKey key, int x, int y, float alpha) {
        if (key == StatKey.SPIRIT) {
            Draw.spriteTinted(g, Sprites.Hud.CHIP_SOUL, x, y, 14, 14, Palette.alpha(-3557633, alpha));
            return;
        }
        if (key == StatKey.HEALTH || key == StatKey.ATTACK) {
            // Health and attack use voxel portraits.
            VoxelPortraits.draw(g, key == StatKey.HEALTH ? 42 : 43, x - 2, y - 3, 19, alpha);
            return;
        }
        if (key == StatKey.MOVE || key == StatKey.SIZE) {
            AstralIcons.draw(g, key == StatKey.MOVE ? 2 : 3, x - 1, y - 2, 18, alpha);
            return;
        }
        if (key == StatKey.ASPD) {
            Draw.sprite(g, Sprites.Icon.CLOCK, x, y, 12, 12, alpha);
            return;
        }
        // Any other stat falls back to a vanilla texture.
        ResourceLocation vanilla = switch (key) {
            case HEALTH -> HEART;
            case ATTACK -> SWORD;
            case MOVE -> FEATHER;
            default -> CUBE;
        };
        int px = switch (key) {
            case HEALTH -> 9;
            default -> 16;
        };
        Draw.texture(g, vanilla, x, y, 12, 12, px, px, Palette.alpha(-1, alpha));
    }

    /** Per-Component uppercase cache. */
    private static final IdentityHashMap<Component, String> UPPER = new IdentityHashMap<>();

    static String upper(Component literal) {
        String hit = UPPER.get(literal);
        if (hit == null) {
            // Keyed by Component identity, so equal but distinct components each get their own
            // entry. The whole cache is cleared past 256 entries.
            if (UPPER.size() > 256) UPPER.clear();
            hit = literal.getString().toUpperCase(Locale.ROOT);
            UPPER.put(literal, hit);
        }
        return hit;
    }

    /**
     * Cell edges that sum exactly to the strip. Columns stay equal unless a cell's natural
     * width exceeds its equal share while all natural widths fit the strip; then each cell
     * gets its natural width plus an even share of the slack. The last result is cached.
     */
    private static List<Cell> edgesIn;
    private static float edgesX = Float.NaN;
    private static float edgesW = -1;
    private static boolean edgesShort;
    private static float[] edgesOut = new float[0];

    public static float[] edges(List<Cell> cells, float x, float w, boolean shortLabels) {
        // Like fit, this cache is keyed by list identity. It stores one layout only, so
        // alternating strips recompute their layout on each call.
        if (cells == edgesIn && x == edgesX && w == edgesW
                && shortLabels == edgesShort) return edgesOut;
        int n = cells.size();
        float[] edges = new float[n + 1];
        float equal = n == 0 ? 0 : w / n;
        float[] natural = new float[n];
        float sum = 0;
        boolean fits = true;
        for (int i = 0; i < n; i++) {
            Cell cell = cells.get(i);
            // Arrow room is counted whenever delta is non-zero, even on the tall strip, which
            // draws no arrows.
            int deltaW = cell.delta() != 0 && !"?".equals(cell.value()) ? 7 : 0;
            int valueW = RebirthDraw.ink(cell.value()) + deltaW;
            int captionW = RebirthDraw.miniInk(upper(shortLabels ? cell.shortLabel() : cell.label()));
            natural[i] = Math.max(valueW, captionW) + 4;
            sum += natural[i];
            fits &= natural[i] <= equal;
        }
        float extra = w - sum;
        // Natural widths are used only when some cell overflows its equal share and all of them
        // still fit together. E.g. w=100 with natural widths 50, 20 and 20 gives columns of 53.3,
        // 23.3 and 23.3.
        boolean weighted = !fits && extra >= 0;
        float cursor = x;
        for (int i = 0; i < n; i++) {
            edges[i] = cursor;
            cursor += weighted ? natural[i] + extra / n : equal;
        }
        // The last edge is pinned to x + w so float drift never leaves a gap at the strip's end.
        edges[n] = x + w;
        edgesIn = cells; edgesX = x; edgesW = w; edgesShort = shortLabels;
        edgesOut = edges;
        return edges;
    }

    /** Tooltip hit-test for the drawn strip (same layout geometry as {@link #draw}). */
    @Nullable
    public static Cell hit(List<Cell> cells, float x, float w, float y1, float y2, double mx, double my) {
        cells = fit(cells, w); // hit geometry shares the fitted strip
        int n = cells.size();
        if (n == 0 || my < y1 || my >= y2 || mx < x || mx >= x + w) return null;
        float[] edges = edges(cells, x, w, w / n < 34);
        for (int i = 0; i < n; i++)
            if (mx < edges[i + 1]) return cells.get(i);
        // This is a guard for float rounding at the right end; the bounds check above already
        // limits mx to below x + w.
        return cells.get(n - 1);
    }

    /** Tooltip {@link Hotspots} for the drawn strip. */
    public static void hots(Hotspots hots, List<Cell> cells, float x, float w, float y1, float y2) {
        cells = fit(cells, w);
        int n = cells.size();
        if (n == 0) return;
        float[] edges = edges(cells, x, w, w / n < 34);
        for (int i = 0; i < n; i++) {
            Cell c = cells.get(i);
            if (c.tooltip() != null)
                hots.add(Math.round(edges[i]), y1, Math.round(edges[i + 1] - edges[i]), y2 - y1, 1, c.tooltip());
        }
    }
}
