/*
 * Lays out and paints one scrolling column: a card for the current race, one card per quest of
 * that race, then a header and grid rows listing every race. render rebuilds the item plan only
 * when the snapshot or column count changes, measures every item's height and gap, sizes the
 * scrollbar in whole items, and paints from the first visible item down. While painting it records
 * the hit rectangles that questAt, raceAt, overRaceCard and cardTooltip read, so those answers
 * always describe the most recent render. Fitted card text and grid names are cached until the
 * snapshot or width changes.
 */
package com.chad.tensuragui.client.menu.view.prestige;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.layout.PrestigeTabLayout;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Scrollbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Prestige race column: the current-race card, the current race's quest
 * cards below it, and the all-races grid (header + grid rows of every race)
 * in one scroll plane.
 */
public final class RacePane {
    /**
     * Items appear in this order: one RACE_CARD, the QUEST items, then a HEADER and GRID rows only
     * when there are races.
     */
    private enum Kind { RACE_CARD, QUEST, HEADER, GRID }

    /** Grid rows carry their row index; quest items carry their quest. */
    private record Item(Kind kind, @Nullable PrestigeModel.Quest quest, int gridRow) {}

    /** Progress-grid tile → its race + rect. */
    private record RaceHit(PrestigeModel.Race race, Rect r) {}

    /**
     * The scrollbar counts whole items rather than pixels, so its offset is the index of the first
     * painted item.
     */
    private final Scrollbar bar = new Scrollbar(Rect.EMPTY);
    private final List<Item> items = new ArrayList<>();
    /**
     * Parallel to items and reused across frames; render grows both when there are more items than
     * slots.
     */
    private int[] heights = new int[32];
    private int[] gaps = new int[32];
    /** Last item whose bottom fit fully in view. */
    private int lastWhole = -1;
    /** Per-frame hit map of the quest cards. */
    private final List<QuestCards.Box> cards = new ArrayList<>();
    private final List<RaceHit> raceHits = new ArrayList<>();
    @Nullable private Rect raceCard;

    /**
     * Compared by identity, so any new snapshot object triggers a rebuild even when its contents
     * are equal.
     */
    private @Nullable PrestigeModel.Snapshot builtFor;
    private int builtCols;
    private String[] gridCounts = new String[0];
    private String[] gridNames = new String[0];
    /**
     * -1 forces paintGridRow to recompute the grid counts and names on its next call.
     */
    private int gridNamesW = -1;

    /** Rebuild the item plan — only when the snapshot or column count changes. */
    private void build(PrestigeTabLayout l, PrestigeModel.Snapshot s) {
        if (s == builtFor && builtCols == l.raceCols) return;
        builtFor = s;
        builtCols = l.raceCols;
        gridNamesW = -1; // cell layout follows the grid width AND column count
        int done = 0;
        for (PrestigeModel.Race r : s.races()) if (r.completed()) done++;
        // For example, 3 completed races out of 7 gives "3 / 7".
        headerCount = done + " / " + s.races().size();
        items.clear();
        items.add(new Item(Kind.RACE_CARD, null, 0));
        for (PrestigeModel.Quest q : s.race().quests()) items.add(new Item(Kind.QUEST, q, 0));
        if (!s.races().isEmpty()) {
            items.add(new Item(Kind.HEADER, null, 0));
            // Ceiling division: 7 races in 3 columns gives (7 + 2) / 3 = 3 rows, and the last row
            // holds one tile.
            int rows = (s.races().size() + l.raceCols - 1) / l.raceCols;
            for (int r = 0; r < rows; r++) items.add(new Item(Kind.GRID, null, r));
        }
    }

    private int height(PrestigeTabLayout l, Item it, @Nullable ResourceLocation active) {
        return switch (it.kind) {
            case RACE_CARD -> l.cardH;
            // A quest card's height depends on whether it is the active quest, so heights are
            // remeasured every frame rather than cached in build.
            case QUEST -> QuestCards.height(l, it.quest, it.quest.id().equals(active));
            case HEADER -> l.raceHeadH;
            case GRID -> l.raceGridH;
        };
    }

    private static int gap(PrestigeTabLayout l, Item it) {
        // Header and grid rows sit flush against each other; only cards get cardGap below them.
        return it.kind == Kind.GRID || it.kind == Kind.HEADER ? 0 : l.cardGap;
    }

    /** Paint the column; {@code reveal} scrolls the active quest into view;
     *  returns the effective scroll offset. */
    public int render(GuiGraphics g, PrestigeTabLayout l, PrestigeModel.Snapshot s, int scroll,
                      @Nullable ResourceLocation active, boolean reveal, int top, int bottom, int mx, int my) {
        build(l, s);
        // Hit lists are cleared before painting, so only items drawn in this frame can be hit.
        cards.clear();
        raceHits.clear();
        hits.clear();
        raceCard = null;
        int n = items.size();
        // The arrays only grow, and they are replaced without copying because the loop below
        // rewrites every slot up to n.
        if (heights.length < n) { heights = new int[n]; gaps = new int[n]; }
        int target = -1;
        for (int i = 0; i < n; i++) {
            Item it = items.get(i);
            // When several quests match, target ends on the last one.
            if (it.kind == Kind.QUEST && it.quest.id().equals(active)) target = i;
            heights[i] = height(l, it, active);
            gaps[i] = gap(l, it);
        }
        int viewH = bottom - top;
        // Only when asked, scroll is moved so that the active quest's card is visible, using the
        // measured heights and gaps.
        if (reveal && target >= 0) scroll = PrestigeFmt.reveal(heights, gaps, target, scroll, viewH);
        // Scrollbar sized in ITEM units, positioned at the item offset.
        bar.setTrack(new Rect(l.cardX + l.cardW - 5, top, 5, viewH));
        // The content is n items and the window is n minus maxStart; for example, 10 items with
        // maxStart 6 gives a window of 4.
        bar.setContent(n, n - PrestigeFmt.maxStart(heights, gaps, n, viewH));
        bar.setOffset(scroll);
        // Painting and the return value use the bar's offset, not the requested scroll.
        int offset = bar.offset();
        // When the bar shows, cards shrink by 7 pixels to clear the 5-pixel track at the column's
        // right edge.
        int cardW = bar.active() ? l.cardW - 7 : l.cardW;

        // The clip reaches one pixel past the card's left, right and top edges so the half-pixel
        // border drawn around the race card stays visible.
        Draw.clip(g, l.cardX - 1, top - 1, l.cardX + l.cardW + 1, bottom);
        int y = top;
        lastWhole = -1;
        // Painting stops once y reaches bottom, so the last item drawn may be cut off by the clip.
        for (int i = offset; i < n && y < bottom; i++) {
            Item it = items.get(i);
            int h = heights[i];
            if (y + h <= bottom) lastWhole = i;
            switch (it.kind) {
                case RACE_CARD -> paintRaceCard(g, l, s, new Rect(l.cardX, y, cardW, h), mx, my, bottom);
                case QUEST -> {
                    Rect r = new Rect(l.cardX, y, cardW, h);
                    // Hover also requires the pointer to be above bottom, so the clipped part of a
                    // card below the view does not highlight.
                    QuestCards.paint(g, l, it.quest, r, it.quest.id().equals(active), r.contains(mx, my) && my < bottom);
                    cards.add(new QuestCards.Box(it.quest, r));
                }
                case HEADER -> {
                    TextStyles.hSection(g, Component.translatable("tensura_gui.prestige.race.all"), l.cardX + 2, y + (h - 7) / 2f);
                    TextStyles.miniRight(g, headerCount, l.cardX + cardW - 4, y + (h - 5) / 2f, Palette.muted());
                    TabPaint.rule(g, l.cardX, y + h - 1, cardW, TabPaint.RULE, 1f);
                }
                case GRID -> paintGridRow(g, l, s, it.gridRow, l.cardX, y, cardW, h, mx, my, bottom);
            }
            // Steps past the item and its gap; header and grid rows add no gap.
            y += h + gaps[i];
        }
        Draw.unclip(g);
        bar.paint(g, mx, my);
        return offset;
    }

    // ── current-race card ───────────────────────────────────────────────────

    private @Nullable PrestigeModel.Snapshot cardFor; // snapshot the fit cache matches
    private int cardW = -1;
    private FitText.Line cardTitle = FitText.Line.EMPTY;
    private FitText.Line cardLine = FitText.Line.EMPTY;
    private String cardState = "";
    private String headerCount = "";
    private List<Component> cardTip = List.of();
    private final FitText.Hits hits = new FitText.Hits();

    /** Caches the card's state tag, fitted title, status line and tooltip
     *  for this snapshot and card width. */
    private void prepareCard(PrestigeTabLayout l, PrestigeModel.Snapshot s, Rect r) {
        // The cache is keyed by snapshot identity and card width; a change to either refits all
        // the text.
        if (s == cardFor && r.w() == cardW) return;
        cardFor = s;
        cardW = r.w();
        PrestigeModel.RaceBlock b = s.race();
        int tx = r.x() + l.cTitleDx, right = r.right();
        // The state key picks "none" when there is no race id or no pack, and otherwise completed,
        // started or not_started, in that order.
        String st = b.id() == null || !b.hasPack() ? "none"
                : b.completed() ? "completed" : b.started() ? "started" : "not_started";
        cardState = TextStyles.miniSafe(Component.translatable("tensura_gui.prestige.race.state." + st).getString().toUpperCase(Locale.ROOT));
        // Title is fitted to leave room for the state tag.
        int stW = TextStyles.miniWidth(cardState);
        // The title's budget ends 12 pixels plus the tag width short of the right edge, and the
        // tag is drawn 6 pixels in from that edge.
        cardTitle = FitText.fit(b.id() == null
                ? Component.translatable("tensura_gui.prestige.req.no_race") : b.name(), right - 12 - stW - tx);
        int hb = b.hasPack() && !b.quests().isEmpty() ? 1 : 0;
        // With the bar shown, the line also gives up the bar width plus a 6-pixel margin so the
        // text never runs under the bar.
        int lineW = (hb != 0 ? right - 6 - l.cBarW - 6 : right - 6) - tx;
        int total = b.quests().size();
        List<Component> tip = new ArrayList<>();
        if (b.id() == null || !b.hasPack()) {
            cardLine = FitText.fit(Component.translatable("tensura_gui.prestige.race.no_pack"), lineW);
            // The explanatory tooltip is only added when there are races to name in it.
            if (!s.races().isEmpty()) {
                tip.add(b.id() == null ? Component.translatable("tensura_gui.prestige.req.no_race") : b.name().copy());
                tip.addAll(FitText.wrap(Component.translatable("tensura_gui.prestige.race.no_pack.tip",
                        OverviewPane.raceNames(s.races())).withColor(Palette.muted() & 0xFFFFFF), 240));
            }
        } else if (b.completed()) {
            cardLine = FitText.fit(Component.translatable("tensura_gui.prestige.race.completed"), lineW);
        } else if (b.reward() > 0) {
            cardLine = FitText.first(lineW, Component.translatable("tensura_gui.prestige.race.progress_reward",
                    b.done(), total, b.reward()), Component.translatable("tensura_gui.prestige.race.progress", b.done(), total));
        } else if (b.reward() == -1) {
            cardLine = FitText.first(lineW, Component.translatable("tensura_gui.prestige.race.progress_server",
                    b.done(), total), Component.translatable("tensura_gui.prestige.race.progress", b.done(), total));
            // Tooltip explaining the server-granted reward.
            tip.add(b.name().copy());
            tip.addAll(FitText.wrap(Component.translatable("tensura_gui.prestige.race.reward_server.tip")
                    .withColor(Palette.muted() & 0xFFFFFF), 240));
        } else {
            cardLine = FitText.fit(Component.translatable("tensura_gui.prestige.race.progress", b.done(), total), lineW);
        }
        // If no tooltip was built yet and the title or status line was shortened, the tooltip
        // falls back to the full name and the full status line.
        if (tip.isEmpty() && (cardTitle.cut() || cardLine.cut())) {
            tip.add(b.name().copy());
            if (cardLine.cut()) tip.addAll(FitText.wrap(cardLine.full(), 240));
        }
        cardTip = tip;
    }

    private void paintRaceCard(GuiGraphics g, PrestigeTabLayout l, PrestigeModel.Snapshot s, Rect r,
                               int mx, int my, int bottom) {
        PrestigeModel.RaceBlock b = s.race();
        prepareCard(l, s, r);
        // Stored so that overRaceCard can answer hover queries after the frame.
        raceCard = r;
        boolean hover = r.contains(mx, my) && my < bottom;
        if (ChronicleSkin.active()) ChronicleSkin.card(g, r, false, hover);
        else {
            Draw.fill(g, r.x() - .5f, r.y() - .5f, r.right() + .5f, r.bottom() + .5f, 0xFF05040C);
            Draw.fill(g, r, 0xFF0C1230);
            TabPaint.hairline(g, r.x(), r.y(), r.w(), r.h(),
                    hover ? Sprites.Menu.BOX_HAIRLINE_GOLD300 : Sprites.Menu.BOX_HAIRLINE_GOLDDIM);
        }
        // Centres the 16-pixel icon; for example, a card 24 pixels tall puts it 4 pixels below the
        // top.
        int iy = r.y() + (r.h() - 16) / 2;
        if (b.id() != null) RaceIcons.draw(g, b.id(), r.x() + 4, iy, 16);
        int tx = r.x() + l.cTitleDx, right = r.right();
        // The state tag is green when the race is completed, gold when it has a pack, and dim
        // blue-grey otherwise.
        int sc = b.completed() ? 0xFF6EF0A0 : b.hasPack() ? 0xFFE5BE5E : 0xFF5D6386;
        int stW = TextStyles.miniWidth(cardState);
        cardTitle.draw(g, tx, r.y() + l.cTitleDy, 0xFFF0CC6E, true);
        TextStyles.mini(g, cardState, right - 6 - stW, r.y() + l.cTitleDy + 1, sc);
        int by = r.y() + l.cBarDy, bx = right - 6 - l.cBarW;
        boolean hb = b.hasPack() && !b.quests().isEmpty();
        cardLine.draw(g, tx, r.y() + l.cDescDy, Palette.muted(), false);
        // The tooltip region is registered only while the pointer is above bottom, as cardTooltip
        // also rejects points at or below it.
        if (!cardTip.isEmpty() && my < bottom) hits.add(r, cardTip);
        // Same strip as the quest cards; a completed race shows a full bar.
        if (hb) TabPaint.strip(g, bx, by, l.cBarW, l.cBarH,
                b.completed() ? 1 : (double) b.done() / b.quests().size(),
                b.completed() ? Ramp.EVO.fill : Ramp.AP.fill, 0xFF05060F);
    }

    // ── all-races progress grid ─────────────────────────────────────────────

    private void paintGridRow(GuiGraphics g, PrestigeTabLayout l, PrestigeModel.Snapshot s, int row,
                              int x0, int y, int cardW, int h, int mx, int my, int bottom) {
        int cols = l.raceCols;
        // Integer division leaves the remainder unused at the right edge; for example, a width of
        // 200 with 3 columns gives tiles 66 pixels wide and 2 spare pixels.
        int rgW = cardW / cols; // tile width
        // Names are refitted whenever the width changes, and build resets gridNamesW so that a new
        // snapshot or column count refits them too.
        if (gridNamesW != cardW) {
            gridNamesW = cardW;
            gridCounts = new String[s.races().size()];
            gridNames = new String[s.races().size()];
            for (int i = 0; i < gridNames.length; i++) {
                PrestigeModel.Race race = s.races().get(i);
                gridCounts[i] = race.total() > 0 ? race.done() + "/" + race.total() : "";
                int cW = gridCounts[i].isEmpty() ? 0 : TextStyles.miniWidth(gridCounts[i]);
                // The budget is the tile width minus a 2-pixel gap, the count width, 4 pixels of
                // spacing and 11 for the marker; a 66-pixel tile with no count leaves 49.
                gridNames[i] = TextStyles.ellipsize(race.name().getString(), rgW - 2 - cW - 4 - 11);
            }
        }
        for (int c = 0; c < cols; c++) {
            // Races fill the grid row-major, and the loop stops early on a partial last row.
            int idx = row * cols + c;
            if (idx >= s.races().size()) break;
            PrestigeModel.Race race = s.races().get(idx);
            // Each cell is 2 pixels narrower than its tile, which leaves a gap between neighbours.
            Rect cell = new Rect(x0 + c * rgW, y, rgW - 2, h);
            if (cell.contains(mx, my) && my < bottom) Draw.fill(g, cell, 0xFF1C2656);
            int px = cell.x() + 2;
            if (race.completed()) TextStyles.draw(g, Component.literal("\u2714"), px, y + (h - 8) / 2f, 0xFF6EF0A0, false);
            else Draw.disc(g, px + 3, y + h / 2f, 1.6f, race.current() ? 0xFFE5BE5E : 0xFF6E5A34);
            String count = gridCounts[idx];
            px += 9;
            int name = race.current() ? 0xFFF0CC6E : race.completed() ? Palette.muted() : 0xFFEFE6CF;
            TextStyles.draw(g, gridNames[idx], px, y + (h - 8) / 2f, name, false);
            if (!count.isEmpty()) TextStyles.miniRight(g, count, cell.right() - 1, y + (h - 5) / 2f, Palette.muted());
            raceHits.add(new RaceHit(race, cell));
        }
    }

    // ── queries ─────────────────────────────────────────────────────────────

    /** The quest card under (x, y), else null; nothing hits at or below
     *  {@code bottom}. */
    public @Nullable PrestigeModel.Quest questAt(double x, double y, int bottom) {
        // Cards clipped below the view keep their rectangles in the list, so points at or below
        // bottom are rejected first.
        if (y >= bottom) return null;
        for (QuestCards.Box c : cards) if (c.rect().contains(x, y)) return c.quest();
        return null;
    }

    /** The race a progress-grid tile shows, else null. */
    public @Nullable PrestigeModel.Race raceAt(double x, double y, int bottom) {
        if (y >= bottom) return null;
        for (RaceHit h : raceHits) if (h.r().contains(x, y)) return h.race();
        return null;
    }

    /** Hover of the current-race card. */
    public boolean overRaceCard(double x, double y) {
        return raceCard != null && raceCard.contains(x, y);
    }

    /** Tooltip for the race card under (x, y), else null. */
    public @Nullable List<Component> cardTooltip(double x, double y, int bottom) {
        return y >= bottom ? null : hits.at(x, y);
    }

    /** Arrow-key stepping through the current race's quests; returns the
     *  quest id to select (may equal the input) and updates {@code rem[0]}. */
    public @Nullable ResourceLocation keyScroll(PrestigeModel.Snapshot s, @Nullable ResourceLocation sel,
                                                boolean down, int[] rem) {
        var quests = s.race().quests();
        int idx = -1;
        // idx ends at the last match, and stays -1 when sel is null or not among the current
        // race's quests.
        for (int i = 0; i < quests.size(); i++) if (quests.get(i).id().equals(sel)) idx = i;
        // rem is in-out: r[0] is the quest index to select, or negative for none, and r[1] is the
        // new remainder written back to the caller.
        int[] r = PrestigeFmt.raceKey(quests.size(), idx, down, rem[0], bar.maxOffset());
        rem[0] = r[1];
        // A negative index keeps the current selection unchanged.
        return r[0] < 0 ? sel : quests.get(r[0]).id();
    }

    /** The column's scrollbar. */
    public Scrollbar bar() { return bar; }

    /** Total item count. */
    public int itemCount() { return items.size(); }

    /**
     * Summarises the item count, quest count, scroll offset against its maximum, and the last
     * whole item from the most recent render.
     */
    public String debugState() {
        int q = 0;
        for (Item it : items) if (it.kind == Kind.QUEST) q++;
        return "items=" + items.size() + " raceQuests=" + q + " scroll=" + bar.offset() + "/" + bar.maxOffset()
                + " lastWhole=" + lastWhole;
    }
}
