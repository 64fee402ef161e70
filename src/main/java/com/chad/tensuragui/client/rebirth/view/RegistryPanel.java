/*
 * Draws the race registry and turns mouse, key and wheel input on it into session calls. It has
 * two layouts: a grouped, scrolling list when r.g is false, and a two-column card grid with filter
 * chips when r.g is true. Every render first calls ensure, which rebuilds cached rows, labels,
 * captions and chip geometry whenever the registry generation changes or the captions were
 * dropped. The list keeps its scroll position in session state as listFirst, while the grid keeps
 * its own gridFirst. setRects must run before any render, click or scroll, because every geometry
 * read goes through the rects it stores.
 */
package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthProfile;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthEmblems;
import com.chad.tensuragui.client.rebirth.art.RebirthFamily;
import com.chad.tensuragui.client.rebirth.data.AlignmentInfo;
import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.MenuMode;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.data.SearchIndex;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;
import com.chad.tensuragui.client.rebirth.layout.WideRects;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.state.RegistryItem;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.HoverFx;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextCache;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.AstralSkin;
import com.chad.tensuragui.client.ui.widget.CrystalMenuSkin;
import com.chad.tensuragui.client.ui.widget.Dropdown;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * The race registry in the main rebirth view: search box, sort chips, the random row and the
 * grouped race list with their EP bar, alignment mark, and the why-it-matched line.
 *
 * In the wide layout the list becomes a two-column grid of cards, filled column-first, with
 * difficulty, name-order and family filter chips under the search.
 * Owns only presentation and geometry; selection and filtering go through the session.
 */
final class RegistryPanel {

    /**
     * Two clicks on the same entry count as a double click when the second comes no more than 400
     * ms after the first (the test uses <=). A double click selects the entry and then opens the
     * confirm step.
     */
    private static final long DOUBLE_CLICK_MS = 400L;

    /**
     * All selection, filtering and sorting changes go through the session, along with the registry
     * items and the state this panel reads.
     */
    private final RebirthSession session;
    /**
     * The shared search box; setRects gives it its rect, and it is rendered and clicked before
     * anything else in the panel.
     */
    private final SearchBox search;
    /**
     * Layout rects, null until setRects runs; r.g picks the grid layout over the list.
     */
    private WideRects r;
    /**
     * Set to -1 whenever the caches must be rebuilt; ensure compares it with the registry
     * generation.
     */
    private int cacheGen = -1;
    /**
     * Prepared row text keyed by race id; ensure clears it on every rebuild.
     */
    private final Map<String, Row> rows = new HashMap<>();
    /**
     * Tooltip text keyed by race id; unlike rows, ensure leaves this map as it is.
     */
    private final Map<String, Component> tips = new HashMap<>();
    // Prebuilt captions (title, counts, legend); rebuilt when the registry generation
    // changes, the layout moves, or a sort chip is clicked.
    private @Nullable DisplayList captions;
    /**
     * Parallel chip arrays: entry i of labels, modes, x and width all describe the same chip, and
     * buildCaptions always rebuilds all four together.
     */
    private String[] sortLabels = new String[0];
    private RebirthState.SortMode[] sortModes = new RebirthState.SortMode[0];
    private int[] sortX = new int[0];
    private int[] sortW = new int[0];
    /**
     * Difficulty header labels indexed by ordinal and filled lazily by diffLabel; ensure nulls
     * them so they are rebuilt.
     */
    private final Component[] diffLabels = new Component[DifficultyInfo.values().length];
    /**
     * The ink width for each label in diffLabels; it is only valid once diffLabel has filled the
     * matching label.
     */
    private final int[] diffInk = new int[DifficultyInfo.values().length];
    /**
     * Memoised "· n" group counts, keyed by count.
     */
    private final Map<Integer, String> countLabels = new HashMap<>();
    /**
     * Random-row texts, prebuilt in buildCaptions so rendering does no translation lookups.
     */
    private Component randomLabel = Component.empty();
    private Component randomCount = Component.empty();
    private Component randomTip = Component.empty();
    private Component randomNoPaths = Component.empty();
    private Component sortSearchTip = Component.empty();
    /**
     * Time and id of the last accepted click, used for double-click detection; the random row and
     * card use the id "#random".
     */
    private long lastClickAt;
    private @Nullable String lastClickId;
    /**
     * Set by a press on the scrollbar and cleared by mouseReleased; while it is set, mouseDragged
     * keeps scrolling and the list draws the pressed thumb.
     */
    private boolean barDrag;
    // Grid view state: the first visible item, the race items shown in the grid, and the
    // cell rects of the last frame for click handling.
    private int gridFirst;
    /**
     * Registry items that carry a race, in registry order; headers are dropped, so index i here is
     * the grid's i-th race card.
     */
    private List<RegistryItem> gridItems = List.of();
    /**
     * Cleared and refilled on every grid frame, so clickGrid always hit-tests against the layout
     * that was last drawn.
     */
    private final List<GridSpot> gridSpots = new ArrayList<>();

    /**
     * A null item marks the random card in cell slot 0.
     */
    private record GridSpot(Rect rect, @Nullable RegistryItem item) {
    }

    // Grid view: the family-filter dropdown opened from the third chip.
    private final Dropdown familyMenu = new Dropdown();
    /**
     * Parallel to the dropdown's options: index 0 is null, which clears the filter, and each later
     * index holds the family that option picks.
     */
    private List<RebirthFamily> familyOptions = List.of();
    // Tooltips for the grid's three filter chips.
    private final Component[] controlTips = {Component.empty(), Component.empty(), Component.empty()};
    /**
     * Shown in the grid when no race passes the current filters.
     */
    private String noneText = "";

    /**
     * Per-row prepared text, keyed by race id. The name is fitted to leave room for the tag.
     */
    private static final class Row {
        FormattedCharSequence name;
        int nameW;
        @Nullable FormattedCharSequence tag;
        int tagW;
        /**
         * The fitted why-it-matched line, or null when the row has no match reason; its presence
         * is what adds 9 px to the row height.
         */
        @Nullable FormattedCharSequence reason;
        int reasonW;
        // Text cache slots, kept across frames.
        final TextCache.Slot nameSlot = new TextCache.Slot();
        final TextCache.Slot tagSlot = new TextCache.Slot();
        final TextCache.Slot reasonSlot = new TextCache.Slot();
        final TextCache.Slot markSlot = new TextCache.Slot();
    }

    // Header labels and the locked-group line, one slot per difficulty.
    private final TextCache.Slot[] headerSlots = newSlots(DifficultyInfo.values().length);
    /**
     * One count slot per difficulty, kept apart from the header label slots so the two texts cache
     * independently.
     */
    private final TextCache.Slot[] headerCountSlots = newSlots(DifficultyInfo.values().length);
    private final TextCache.Slot lockedHeaderSlot = new TextCache.Slot();

    /**
     * Gives every difficulty its own fresh slot, so no two headers share a cached entry.
     */
    private static TextCache.Slot[] newSlots(int count) {
        TextCache.Slot[] slots = new TextCache.Slot[count];
        for (int i = 0; i < count; i++) {
            slots[i] = new TextCache.Slot();
        }
        return slots;
    }

    /**
     * No rects are set yet; the screen must call setRects before the first render.
     */
    RegistryPanel(RebirthSession session, SearchBox search) {
        this.session = session;
        this.search = search;
    }

    /**
     * Row widths, caption positions and chip geometry all depend on the rects, so resetting
     * cacheGen and captions makes the next ensure rebuild them all.
     */
    void setRects(WideRects rects) {
        this.r = rects;
        cacheGen = -1;
        captions = null;
        // The dropdown's anchor was taken from the old chip rects, so it is closed rather than
        // left in a stale place.
        familyMenu.close();
        search.setRect(r.search, false);
    }

    /**
     * Rebuilds the cached rows, labels and captions whenever the registry generation moves.
     */
    private void ensure() {
        // When nothing has changed this check costs one generation read per call, because render
        // and railTip both call ensure.
        int gen = session.registry().generation();
        // A null captions list also forces a rebuild even when the generation is unchanged;
        // setRects and the chip clicks rely on this.
        if (gen == cacheGen && captions != null) {
            return;
        }
        cacheGen = gen;
        // Only items with a race become grid cards; header kinds carry no race, so this filter
        // drops them.
        gridItems = session.registry().items().stream().filter(i -> i.race() != null).toList();
        rows.clear();
        // Labels are rebuilt lazily by diffLabel, which also refreshes diffInk.
        Arrays.fill(diffLabels, null);
        // Besides the captions, this rebuilds chip labels, positions and tooltips, which is why a
        // chip click nulls captions.
        buildCaptions();
    }

    /**
     * Builds a row once per race id and then returns it from the cache; the match passed on later
     * calls is ignored until ensure clears rows. The name is fitted into the width left after the
     * tag. In the grid that width is half of rowW minus the 6 px gap, minus 35 px for the portrait
     * and padding; for example, rowW 206 gives 65, and a 20 px tag leaves 45 for the name. In the
     * list the width is nameMax minus the tag width.
     */
    private Row row(RaceFacts race, @Nullable SearchIndex.Match match) {
        Row have = rows.get(race.id());
        if (have != null) {
            return have;
        }
        Row row = new Row();
        // The leading space lets the tag be drawn straight after the name at x plus nameW without
        // any extra gap.
        String tag = race.tag() == null ? "" : " " + race.tag().getString();
        int tagW = tag.isEmpty() ? 0 : RebirthDraw.font().width(tag);
        int pill = (r.g ? (r.rowW - 6) / 2 - 35 : r.nameMax) - tagW;
        String name = RebirthDraw.fit(race.name(), pill);
        row.name = Component.literal(name).getVisualOrderText();
        row.nameW = RebirthDraw.font().width(name);
        row.tag = tag.isEmpty() ? null : Component.literal(tag).getVisualOrderText();
        row.tagW = tagW;
        // The reason text comes from the static helper, so rows and other callers word it the same
        // way.
        String line = reason(match);
        // The reason line is fitted 30 px narrower than the row, which leaves room for its indent.
        row.reason = line == null ? null : Component.literal(RebirthDraw.fit(line, r.rowW - 30)).getVisualOrderText();
        row.reasonW = row.reason == null ? 0 : RebirthDraw.font().width(row.reason);
        rows.put(race.id(), row);
        return row;
    }

    /**
     * The why-it-matched line for a search match, or null when there is none.
     */
    static @Nullable String reason(@Nullable SearchIndex.Match match) {
        // Returns null when there is no match or the match has no reason, and the row then stays
        // at its base height.
        if (match == null || match.reason() == null) {
            return null;
        }
        // Skill and roll matches list their names comma-joined. A form match uses the plural form
        // on its step count; for example, with steps 2 and more 3 it reads as the two-step form
        // text followed by the "more" text for 3. Any other reason gives no line.
        return switch (match.reason()) {
            case SKILL -> RebirthText.str("why.skill", String.join(", ", match.names()));
            case ROLL -> RebirthText.str("why.rolls", String.join(", ", match.names()));
            case FORM -> {
                String text = RebirthText.pluralStr("why.form", match.steps(), match.formName(), match.steps());
                yield match.more() > 0 ? text + " " + RebirthText.str("why.more", match.more()) : text;
            }
            default -> null;
        };
    }

    /**
     * Rebuilds the captions and the chip arrays. The grid branch returns early after setting up
     * its three filter cells, and the list branch lays out sort chips and the random-row labels.
     */
    private void buildCaptions() {
        DisplayList d = new DisplayList();
        RebirthCatalog c = session.catalog();
        int x = r.reg.x();
        int y = r.reg.y();
        // The grid branch also sets the control-cell tooltips and the empty-list text, which the
        // list branch never uses.
        if (r.g) {
            // Grid mode: title, and a counter of how much of the pool is selectable.
            d.sprite(Sprites.Menu.FLEURON, x + 11, y + 7, 15, 15, -8330);
            float titleRight = d.heading(x + 36, y + 3, RebirthText.str("registry.title").toUpperCase(Locale.ROOT), 16, -8330, 1);
            // Unlocked races in the catalog pool; the counter reads "selectable / pool" only when
            // filters hide some races. For example, 12 of 40 shows "12 / 40", and 40 of 40 shows
            // just "40".
            long pool = c.pool().stream().filter(f -> !f.locked()).count();
            int selectable = session.registry().selectable().size();
            // The counter starts 4 px after the heading's right edge, using the width that heading
            // returns.
            d.text(x + 40 + titleRight, y + 9, selectable < pool ? selectable + " / " + pool : String.valueOf(pool), -12602625, false);
            captions = d;
            // Three equal control cells spanning the search's width: difficulty, order,
            // family.
            RebirthState st = session.state();
            // The chip order here must match the index checks in renderGrid and mouseClicked: 0 is
            // difficulty, 1 is name order, 2 is family.
            sortModes = new RebirthState.SortMode[]{RebirthState.SortMode.DIFFICULTY,
                    RebirthState.SortMode.AZ, RebirthState.SortMode.FAMILY};
            sortX = new int[3];
            sortW = new int[3];
            // The three cells share the search width with 7 px gaps. For search width 200 they
            // start at 0, 69 and 138 (i times 207, integer-divided by 3), each is 62 wide, and the
            // last one ends exactly at 200.
            for (int i = 0; i < 3; i++) {
                sortX[i] = r.search.x() + i * (r.search.w() + 7) / 3;
                sortW[i] = (r.search.w() - 14) / 3;
            }
            // These labels show the current filter values, so they go stale after a chip click
            // until captions is nulled and rebuilt. Chip 0 is fitted 40 px short to leave room for
            // its pips, and chip 2 is fitted 32 px short for its chevron.
            sortLabels = new String[]{
                    RebirthDraw.fit(st.difficultyFilter == null
                            ? RebirthText.str("sort.difficulty")
                            : st.difficultyFilter.label().getString(), sortW[0] - 40),
                    RebirthText.str(st.nameDescending ? "sort.za" : "sort.az"),
                    RebirthDraw.fit(st.familyFilter == null
                            ? RebirthText.str("sort.family") : familyName(st.familyFilter), sortW[2] - 32)};
            // Index i matches chip i; renderGrid registers these tips only while the dropdown is
            // closed.
            controlTips[0] = RebirthText.tr("filter.difficulty.tip");
            controlTips[1] = RebirthText.tr("filter.order.tip");
            controlTips[2] = RebirthText.tr("filter.family.tip");
            // Text for the grid's empty state; randomCount is not set in this branch, since the
            // grid card shows only the label.
            noneText = RebirthText.str("filter.none");
            randomLabel = RebirthText.tr("random");
            randomTip = RebirthText.tr(c.random().tipKey(), c.random().textArgs());
            randomNoPaths = RebirthText.tr("paths.random.none");
            sortSearchTip = RebirthText.tr("sort.search.tip");
            return;
        }
        // Title with the count of unlocked races beside it.
        d.sprite(Sprites.Menu.FLEURON, x, y + 1);
        // From here on it is the list layout: a small heading, a count of unlocked races, the race
        // caption and the alignment legend.
        float titleRight = d.heading(x + 10, y - 1, RebirthText.str("registry.title").toUpperCase(Locale.ROOT), 9, -996242, 1);
        // The same unlocked count as the grid branch, counted by a plain loop.
        int pool = 0;
        for (RaceFacts f : c.pool()) {
            if (!f.locked()) {
                pool++;
            }
        }
        // The heading's right edge is rounded up before the 4 px gap, so the count never overlaps
        // a fractional glyph edge.
        d.mini((float) (x + 10) + (float) Math.ceil(titleRight) + 4, y + 2, String.valueOf(pool), -6511413);

        d.mini(x + 6, r.captionY, RebirthText.str("caption.race").toUpperCase(Locale.ROOT), -6511413);

        // Legend: one mark and label per alignment, left to right.
        float lx = x + 6;
        // Each legend entry moves x forward by 9 px for the mark, the word width returned by mini,
        // and a 6 px gap, so the entries stay packed whatever the localised word lengths are.
        for (AlignmentInfo a : new AlignmentInfo[]{AlignmentInfo.MAJIN, AlignmentInfo.HOLY, AlignmentInfo.CHAOS}) {
            d.alignMark(lx, r.legendY - 1, a);
            String word = RebirthText.str("legend." + a.id).toUpperCase(Locale.ROOT);
            // The x passed to mini already skips the 9 px mark, so the word starts right after it.
            lx += 9 + d.mini(lx + 9, r.legendY + 0.5f, word, a.color) + 6;
        }
        if (r.g && c.mode() != MenuMode.MAGIC) {
            d.miniRight(r.barX + r.barW, r.captionY, RebirthText.str("caption.ep").toUpperCase(Locale.ROOT), -6511413);
            for (int i = 0; i <= 2; i++) {
                d.fill(r.barX + i * r.barW / 2f, r.legendY + 1, 0.5f, 3, -1720738);
            }
            d.mini(r.barX - 1, r.legendY + 5, "0", -6511413);
            d.miniCentered(r.barX + r.barW / 2f, r.legendY + 5, "2.5K", -6511413);
            d.miniRight(r.barX + r.barW + 1, r.legendY + 5, "5K", -6511413);
        }
        // Captions are stored before the chips are laid out; the chips are drawn by render itself,
        // not by this list.
        captions = d;
        // Sort chips, laid out left to right.
        boolean g = r.g;
        sortModes = g
                ? new RebirthState.SortMode[]{RebirthState.SortMode.DIFFICULTY, RebirthState.SortMode.AZ,
                RebirthState.SortMode.EP, RebirthState.SortMode.FAMILY}
                : new RebirthState.SortMode[]{RebirthState.SortMode.DIFFICULTY, RebirthState.SortMode.AZ,
                RebirthState.SortMode.EP};
        sortLabels = new String[sortModes.length];
        sortX = new int[sortModes.length];
        sortW = new int[sortModes.length];
        // Chips run left to right from the region's x, each as wide as its label ink plus padding,
        // with a 3 px gap between them. For example, a 40 px label with 10 px padding gives a 50
        // px chip, and the next chip starts 53 px further on.
        int scx = x;
        for (int i = 0; i < sortModes.length; i++) {
            String s = switch (sortModes[i]) {
                case DIFFICULTY -> "sort.difficulty";
                case AZ -> "sort.az";
                case EP -> g ? "sort.ep" : "sort.ep.short";
                case FAMILY -> "sort.family";
            };
            sortLabels[i] = RebirthText.str(s);
            sortX[i] = scx;
            // mouseClicked uses the same x and width as the drawn chip, so the clickable area
            // always matches what is on screen.
            sortW[i] = RebirthDraw.ink(sortLabels[i]) + (g ? 20 : 10);
            scx += sortW[i] + 3;
        }
        // The random row's own bookkeeping, precomputed.
        randomCount = RebirthText.tr("random.count", c.randomPoolSize());
        String full = RebirthText.str("random");
        // The full label is kept only if its width plus the count plus 34 px of emblem and padding
        // fits the row. For example, rowW 150 with a 90 px label and a 30 px count needs 154, so
        // the short label is used.
        randomLabel = RebirthDraw.ink(full) + RebirthDraw.ink(randomCount) + 34 <= r.rowW
                ? Component.literal(full) : RebirthText.tr("random.short");
        randomTip = RebirthText.tr(c.random().tipKey(), c.random().textArgs());
        randomNoPaths = RebirthText.tr("paths.random.none");
        sortSearchTip = RebirthText.tr("sort.search.tip");
    }

    // Row heights: headers use the group height, rows with a why-it-matched line get 9 extra.
    // Single geometry source so layout, click, and drag can't drift.
    private int itemH(RegistryItem item) {
        return item.kind() == RegistryItem.Kind.HEADER || item.kind() == RegistryItem.Kind.LOCKED_HEADER
                ? r.grpH : item.hasReason() ? r.rowH + 9 : r.rowH;
    }

    /**
     * Returns the smallest first index whose tail still fits the viewport, by summing heights from
     * the last item upward. For viewport 100 and four 30 px items, the sum reaches 120 at item 0,
     * so the result is 1, and items 1 to 3 fill 90 px. It returns 0 when everything fits.
     */
    private int maxFirst(List<RegistryItem> items) {
        int total = 0;
        int h = r.viewport.h();
        int i = items.size() - 1;
        // Walks backward because the answer depends on how much of the end fits, not the start.
        while (i >= 0) {
            total += itemH(items.get(i));
            // The item that overflows is excluded, so the result is the index after it.
            if (total > h) {
                return i + 1;
            }
            i--;
        }
        return 0;
    }

    /**
     * Scrolls the list so the selected race is visible, and does it once per request. Nothing
     * moves when the random entry or no entry is selected, or when the id is not in the registry.
     */
    private void scrollToSelection(List<RegistryItem> items) {
        RebirthState s = session.state();
        // The flag is cleared first, so the scroll happens once and does not pin the list on later
        // frames.
        s.scrollToSelection = false;
        // The random row sits outside the list, so there is nothing to scroll to.
        if (s.randomSelected || s.selectedId == null) {
            return;
        }
        int idx = session.registry().indexOf(s.selectedId);
        if (idx < 0) {
            return;
        }
        // When the entry is above the view it becomes the second visible item, one item of context
        // above it, but never before index 0.
        if (idx < s.listFirst) {
            s.listFirst = Math.max(0, idx - 1);
            return;
        }
        int h = r.viewport.h();
        // When the entry is below the view, listFirst moves down one item at a time until
        // everything from listFirst through the entry fits. The loop ends at the latest when
        // listFirst reaches the entry.
        while (true) {
            int bottom = 0;
            for (int i = s.listFirst; i <= idx && i < items.size(); i++) {
                bottom += itemH(items.get(i));
            }
            // Reaching the entry itself stops the loop even if that one item is taller than the
            // viewport.
            if (bottom <= h || s.listFirst >= idx) {
                return;
            }
            s.listFirst++;
        }
    }

    void render(GuiGraphics g, Overlays overlays, Hotspots hits, int mouseX, int mouseY, float partial, float off) {
        // The profiling laps time each stage of the frame; firstLap returns the new start time for
        // the next stage.
        long t = RebirthProfile.now();
        // ensure runs before the layout branch, so both layouts draw from fresh caches.
        ensure();
        t = RebirthProfile.firstLap("registry: captions", t);
        // The grid draws everything itself, including captions and search, and skips the list
        // path.
        if (r.g) {
            renderGrid(g, overlays, hits, mouseX, mouseY, partial, off);
            return;
        }
        RebirthState s = session.state();
        RebirthCatalog c = session.catalog();
        List<RegistryItem> items = session.registry().items();
        // The selection scroll runs before the clamp, so the clamp also bounds whatever it chose.
        if (s.scrollToSelection) {
            scrollToSelection(items);
        }
        // Clamped every frame because the registry can shrink between frames; for example, a
        // search that leaves fewer rows would otherwise leave listFirst past the end.
        s.listFirst = Math.max(0, Math.min(s.listFirst, maxFirst(items)));

        // The whole panel shifts left by off; the pose is popped in finally, so a failure while
        // drawing cannot leave the translation on the stack.
        g.pose().pushPose();
        g.pose().translate(-off, 0, 0);
        try {
            // Captions are prebuilt between registry changes.
            captions.draw(g, overlays, 0, 0, partial, null);
            RebirthDraw.modePill(g, c.mode(), r.pillRight, r.reg.y());

            search.render(g, mouseX, mouseY);
            // Sort chips; while a search is active they are dimmed and a tooltip explains why.
            boolean searching = !s.search.trim().isEmpty();
            for (int i = 0; i < sortModes.length; i++) {
                boolean on = s.sort == sortModes[i];
                boolean ov = mouseX >= sortX[i] && mouseX < sortX[i] + sortW[i]
                        && mouseY >= r.chipsY && mouseY < r.chipsY + r.chipH;
                int textX = sortX[i] + (r.g ? 10 : 5);
                int textY = r.chipsY + (r.chipH - 8) / 2;
                // While searching, the chips ignore hover, are drawn at 45 % alpha, and use a
                // muted ink.
                if (searching) {
                    Draw.sprite(g, SpriteFamilies.chip(false, on), sortX[i], r.chipsY, sortW[i], r.chipH, 0.45f);
                    TextStyles.draw(g, sortLabels[i], textX, textY, -10656890, true);
                } else {
                    Draw.sprite(g, SpriteFamilies.chip(ov, on), sortX[i], r.chipsY, sortW[i], r.chipH);
                    TextStyles.draw(g, sortLabels[i], textX, textY, on ? -3649 : -1055025, true);
                }
            }
            // One tooltip spans from the first chip's left edge to the last chip's right edge,
            // gaps included.
            if (searching && sortModes.length > 0) {
                int last = sortModes.length - 1;
                hits.add(sortX[0], r.chipsY, sortX[last] + sortW[last] - sortX[0], r.chipH, 1, sortSearchTip);
            }
            t = RebirthProfile.firstLap("registry: header", t);

            drawRandomRow(g, hits, mouseX, mouseY);
            t = RebirthProfile.firstLap("registry: random", t);

            drawList(g, overlays, hits, items, mouseX, mouseY);
            RebirthProfile.firstLap("registry: list", t);
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Draws the frame behind the whole registry region.
     */
    void renderWell(GuiGraphics g) {
        AstralSkin.frame(g, r.reg.x(), r.reg.y(), r.reg.w(), r.reg.h(), false, true);
    }

    // ---- Grid view ---------------------------------------------------------------------

    /** Rows per grid column. */
    private int gridRows() {
        // Clamped to at least 1, so a viewport shorter than a row still shows one card per column.
        return Math.max(1, r.viewport.h() / r.rowH);
    }

    private int gridMax() {
        // One cell goes to the random card, so rows * 2 - 1 race cards are visible. For example,
        // with 10 races and 4 rows, 7 cards show and gridFirst can range from 0 to 3.
        return Math.max(0, gridItems.size() - (gridRows() * 2 - 1));
    }

    private void renderGrid(GuiGraphics g, Overlays overlays, Hotspots hits, int mouseX, int mouseY, float partial, float off) {
        RebirthState s = session.state();
        // Unlike the list, grid rows all share rowH, because cards never show the reason line.
        int rows = gridRows();
        // Bring the selected entry into view when asked.
        if (s.scrollToSelection) {
            s.scrollToSelection = false;
            // idx stays 0 when the random card is selected or the id is not among the grid items.
            int idx = 0;
            if (!s.randomSelected) {
                for (int i = 0; i < gridItems.size(); i++) {
                    if (gridItems.get(i).race().id().equals(s.selectedId)) {
                        idx = i;
                        break;
                    }
                }
            }
            // Only move the grid when the entry is actually off-screen; a plain click on
            // a visible card must not drag the page underneath the cursor.
            if (!s.randomSelected && (idx < gridFirst || idx >= gridFirst + rows * 2 - 1)) {
                // The entry is shown up to three rows below the top, and fewer when rows are
                // scarce. For example, with 6 rows it lands 3 below the top; with 2 rows min(3, 0)
                // is 0, so it becomes the first card.
                gridFirst = Math.max(0, idx - Math.min(3, rows - 2));
            }
        }
        // Clamped after the jump and after any filter change that shortened gridItems.
        gridFirst = Math.max(0, Math.min(gridFirst, gridMax()));
        gridSpots.clear();
        // When the state flag and the dropdown disagree, both are closed; this is how
        // menuClicked's reset of the flag closes the dropdown on the next frame.
        if (s.listMenuOpen != familyMenu.isOpen()) {
            familyMenu.close();
            s.listMenuOpen = false;
        }
        boolean menuOpen = familyMenu.isOpen();
        // The real mouse position is kept for the dropdown itself, because the copies below are
        // blanked while it is hovered.
        int hmx = mouseX, hmy = mouseY;
        // The open dropdown hides the mouse from everything beneath it.
        if (menuOpen && familyMenu.bounds().contains(mouseX, mouseY)) {
            // -1 lies outside every cell, so nothing beneath the dropdown shows hover or registers
            // a hovered tooltip.
            mouseX = -1;
            mouseY = -1;
        }

        g.pose().pushPose();
        g.pose().translate(-off, 0, 0);
        try {
            captions.draw(g, overlays, 0, 0, partial, null);
            search.render(g, mouseX, mouseY);
            // Filter chips: difficulty cycles, name order flips, family opens its dropdown.
            for (int i = 0; i < 3; i++) {
                // A chip is on when its filter is set, or, for chip 1, when names run Z to A.
                boolean on = i == 0 ? s.difficultyFilter != null
                        : i == 1 ? s.nameDescending : s.familyFilter != null;
                boolean ov = mouseX >= sortX[i] && mouseX < sortX[i] + sortW[i]
                        && mouseY >= r.chipsY && mouseY < r.chipsY + r.chipH;
                float fade = HoverFx.of(sortX[i], r.chipsY, sortW[i], r.chipH, ov);
                // The family chip stays fully lit while its dropdown is open, whatever the hover
                // fade is.
                AstralSkin.frame(g, sortX[i], r.chipsY, sortW[i], r.chipH, i == 2 && menuOpen ? 1f : fade, false);
                // An active difficulty chip takes that difficulty's own colour; the other active
                // chips share one colour.
                int ink = i == 0 && on ? s.difficultyFilter.color : on ? -2492161 : -1055025;
                TextStyles.draw(g, sortLabels[i], sortX[i] + 12, r.chipsY + 7, ink, false);
                if (i == 0) {
                    // Zero pips are drawn when no difficulty filter is set.
                    RebirthDraw.pips(g, sortX[i] + sortW[i] - 25, r.chipsY + 9.5f, on ? s.difficultyFilter.pips : 0, ink);
                } else {
                    AstralSkin.chevron(g, sortX[i] + sortW[i] - 16, r.chipsY + 9, i == 1 ? s.nameDescending : menuOpen);
                }
                // Chip tooltips, unless the dropdown is open.
                if (!menuOpen) {
                    hits.add(sortX[i], r.chipsY, sortW[i], r.chipH, 1, controlTips[i]);
                }
            }
            // Column-first cells: slot 0 is the random card, the rest index gridItems from gridFirst.
            int w = (r.rowW - 6) / 2;
            // Cells fill column first: with 4 rows, the left column holds slots 0 to 3 and the
            // right holds 4 to 7.
            for (int col = 0; col < 2; col++) {
                for (int line = 0; line < rows; line++) {
                    // Slot 0 is the random card, so slot s shows gridItems[gridFirst + s - 1]; for
                    // example, slot 5 shows index gridFirst + 4.
                    int slot = col * rows + line;
                    int idx = gridFirst + slot - 1;
                    // The random card is always drawn; race slots past the end of the list are
                    // left empty.
                    if (slot > 0 && idx >= gridItems.size()) {
                        continue;
                    }
                    // idx can be -1 only for slot 0, which never reads the list.
                    RegistryItem item = slot == 0 ? null : gridItems.get(idx);
                    RaceFacts race = item == null ? null : item.race();
                    Rect cell = new Rect(r.rowX + col * (w + 6), r.viewport.y() + line * r.rowH, w, r.rowH - 2);
                    boolean locked = item != null && !item.selectable();
                    boolean on = race == null ? s.randomSelected
                            : !s.randomSelected && race.id().equals(s.selectedId);
                    boolean hov = cell.contains(mouseX, mouseY);
                    // A cell hidden by an overlay is not drawn, not added to gridSpots and gets no
                    // hotspot, so clicks cannot reach it.
                    if (overlays != null && overlays.hides(cell.x(), cell.y(), cell.w(), cell.h())) {
                        continue;
                    }
                    // The selected card is fully lit; a hovered card fades in up to 80 %, and
                    // locked cards never react to hover.
                    float fade = on ? 1f : HoverFx.of(cell.x(), cell.y(), cell.w(), cell.h(), hov && !locked) * 0.8f;
                    AstralSkin.frame(g, cell.x(), cell.y(), cell.w(), cell.h(), fade, false);
                    // A null race is passed for the random card; locked cards are drawn at 40 %
                    // alpha.
                    RacePortraits.draw(g, race, cell.x() + 3, cell.y() + 1, 21, locked ? 0.4f : 1f);
                    int ink = locked ? -10656890 : on ? -9243905 : -1904390;
                    if (race == null) {
                        TextStyles.draw(g, RebirthDraw.fit(randomLabel.getString(), w - 34), cell.x() + 30, cell.y() + 7, ink, false);
                    } else {
                        Row row = row(race, item.match());
                        RebirthDraw.text(g, overlays, row.name, cell.x() + 30, cell.y() + 7, ink, false, row.nameSlot, row.nameW);
                        if (row.tag != null) {
                            RebirthDraw.text(g, overlays, row.tag, cell.x() + 30 + row.nameW, cell.y() + 7, -6511413, false, row.tagSlot, row.tagW);
                        }
                    }
                    // Each drawn cell is recorded for clickGrid, in draw order.
                    gridSpots.add(new GridSpot(cell, item));
                    // Every cell registers its rect; a race tip only while the cell is hovered.
                    Component ghost = race == null
                            ? (s.view == RebirthState.View.PATHS ? randomNoPaths : randomTip)
                            : locked ? lockedTip() : hov ? tooltip(race) : null;
                    // Race cells carry the race with their hotspot; the random card only carries
                    // its tooltip.
                    if (race != null) {
                        hits.add(cell.x(), cell.y(), cell.w(), cell.h(), 5, race, ghost, null);
                    } else {
                        hits.add(cell.x(), cell.y(), cell.w(), cell.h(), 1, ghost);
                    }
                }
            }
            // Scrollbar, only while the grid overflows.
            if (gridMax() > 0) {
                // The thumb is drawn with plain fills here, not the sprites the list uses.
                Rect sb = r.scrollbar;
                float trackY = sb.y(), trackH = sb.h();
                Draw.fill(g, sb.x() + 1, trackY, sb.x() + sb.w() - 1, trackY + trackH, -15649719);
                // The thumb covers the visible share of all cells, random card included, and is at
                // least 18 px. For example, a 200 px track with 5 rows and 39 races gives 200 * 10
                // / 40 = 50 px.
                float thumbH = Math.max(18f, trackH * rows * 2f / (gridItems.size() + 1));
                // The position is the fraction gridFirst / gridMax along the free track; the
                // Math.max guards against a zero divisor.
                float thumbY = trackY + (trackH - thumbH) * gridFirst / Math.max(1, gridMax());
                Draw.fill(g, sb.x(), thumbY, sb.x() + sb.w(), thumbY + thumbH, -733599);
            }
            // An empty grid still shows the random card in slot 0; the message sits one row below
            // it.
            if (gridItems.isEmpty()) {
                // Nothing matches the current filters.
                TextStyles.draw(g, noneText, r.rowX + 4, r.viewport.y() + r.rowH + 8, -6511413, false);
            }
            // The family filter's dropdown - last in the layer stack so it owns its own area.
            if (menuOpen) {
                // The dropdown's rect is registered last so that it is the top hotspot over the
                // chips and cards it covers.
                Rect b = familyMenu.bounds();
                hits.add(b.x(), b.y(), b.w(), b.h(), 6, null);
                // It gets the real mouse position, so its own entries still highlight.
                familyMenu.render(g, hmx, hmy);
            }
        } finally {
            g.pose().popPose();
        }
    }

    private static String familyName(RebirthFamily f) {
        return RebirthText.str("family." + f.id);
    }

    /**
     * Counts the unlocked pool races per family, honouring the difficulty filter but not the
     * current family filter, and opens the dropdown under the family chip. Families are sorted
     * case-insensitively by their shown name, after an "all" entry that holds the total. For
     * example, 3 beasts and 2 spirits give "all 5", then the two families.
     */
    private void openFamilyMenu() {
        RebirthState s = session.state();
        // An EnumMap keeps the counts per family; the order comes from the sort below, not from
        // this map.
        Map<RebirthFamily, Integer> counts = new EnumMap<>(RebirthFamily.class);
        int total = 0;
        for (RaceFacts f : session.catalog().pool()) {
            if (f == null || f.locked() || (s.difficultyFilter != null && f.difficulty() != s.difficultyFilter)) {
                continue;
            }
            counts.merge(f.family(), 1, Integer::sum);
            total++;
        }
        List<RebirthFamily> seen = new ArrayList<>(counts.keySet());
        // Sorting by the translated name makes the order follow the player's language.
        seen.sort(Comparator.comparing(RegistryPanel::familyName, String.CASE_INSENSITIVE_ORDER));
        // The first entry clears the filter and shows the total.
        List<RebirthFamily> fams = new ArrayList<>();
        List<Dropdown.Option> opts = new ArrayList<>();
        // The null at index 0 is the "all" option; the emblem callback draws the crest for it.
        fams.add(null);
        opts.add(new Dropdown.Option(
                RebirthText.tr("family.all"),
                Component.literal(String.valueOf(total))));
        for (RebirthFamily fam : seen) {
            fams.add(fam);
            opts.add(new Dropdown.Option(
                    Component.literal(familyName(fam)),
                    Component.literal(String.valueOf(counts.get(fam)))));
        }
        familyOptions = fams;
        // More than 12 options, counting "all", switch the dropdown to two columns as wide as the
        // search box.
        int cols = opts.size() > 12 ? 2 : 1;
        // The preselected index is found with indexOf: a null filter finds 0, and a family that is
        // no longer listed gives -1.
        familyMenu.open(new Rect(sortX[2], r.chipsY, sortW[2], r.chipH), opts,
                (gr, i, ex, ey, es) -> RebirthEmblems.draw(
                        gr, fams.get(i) == null ? RebirthFamily.CREST : fams.get(i), ex, ey, es, 1f),
                fams.indexOf(s.familyFilter), cols, cols > 1 ? r.search.w() : sortW[2],
                true, session.width(), session.height());
        // Setting the flag keeps renderGrid's check from closing the dropdown on the next frame.
        s.listMenuOpen = true;
    }

    boolean menuClicked(double mouseX, double mouseY, int button) {
        // -2 means the dropdown did not take the click; any other value ends the menu.
        int picked = familyMenu.mouseClicked(mouseX, mouseY, button);
        // Returns false so the caller can pass the click on to the rest of the screen.
        if (picked == -2) {
            return false;
        }
        // Only the state flag is reset here; renderGrid then closes the dropdown itself on its
        // next frame.
        session.state().listMenuOpen = false;
        // Values outside the option range, such as a click that only dismisses the menu, leave the
        // filter as it was.
        if (picked >= 0 && picked < familyOptions.size()) {
            session.setFamilyFilter(familyOptions.get(picked));
        }
        return true;
    }

    boolean menuKey(int key) {
        // -2 again means the key was not for the dropdown.
        int chosen = familyMenu.keyPressed(key);
        if (chosen == -2) {
            return false;
        }
        // The flag mirrors the dropdown, because navigation keys can leave it open while a pick or
        // escape closes it.
        session.state().listMenuOpen = familyMenu.isOpen();
        if (chosen >= 0 && chosen < familyOptions.size()) {
            session.setFamilyFilter(familyOptions.get(chosen));
        }
        return true;
    }

    /**
     * The scrollbar is tested first, then the cells recorded on the last frame. Locked cards take
     * the click without selecting anything. Any other card selects its race, or the random pick,
     * and a second click within the window opens the confirm step. Every click inside the grid is
     * consumed, including clicks on empty space.
     */
    private boolean clickGrid(double mouseX, double mouseY) {
        // The scrollbar takes clicks before the cells.
        if (r.scrollbar.contains(mouseX, mouseY)) {
            // The drag starts at once, so the grid jumps to the pressed position before any
            // motion.
            barDrag = true;
            scrollToBar(mouseY);
            return true;
        }
        // The time comes from the session, so double-click timing follows the session clock.
        long now = session.now();
        for (GridSpot spot : gridSpots) {
            if (!spot.rect().contains(mouseX, mouseY)) {
                continue;
            }
            RegistryItem item = spot.item();
            // A click on a locked card is still consumed, so it cannot fall through to anything
            // beneath.
            if (item != null && !item.selectable()) {
                return true;
            }
            // The random card gets a fixed id, so double clicks on it are detected the same way as
            // on races.
            String id = item == null ? "#random" : item.race().id();
            // The comparison uses the id from before this click; both fields are updated right
            // after, so a third quick click tests against the second.
            boolean doubleClick = id.equals(lastClickId) && now - lastClickAt <= DOUBLE_CLICK_MS;
            lastClickId = id;
            lastClickAt = now;
            if (item == null) {
                session.selectRandom();
            } else {
                session.select(item.race());
            }
            // Confirm opens only after the selection, so it acts on the entry just clicked.
            if (doubleClick) {
                session.openConfirm();
            }
            if (session.state().view == RebirthState.View.PATHS) {
                session.state().focusKey = "list";
            }
            return true;
        }
        // Clicks that hit no cell, such as an empty slot or a gap, are still consumed.
        return true;
    }

    /**
     * Draws the random row above the list. In Paths view it is drawn dimmed, with a tooltip that
     * explains why it cannot be picked, and mouseClicked ignores it there. Otherwise it shows
     * hover, a brighter outline when selected and the focus ring when the list has focus.
     */
    private void drawRandomRow(GuiGraphics g, Hotspots hits, int mouseX, int mouseY) {
        RebirthState s = session.state();
        Rect rr = r.randomRow;
        // This early return also skips the glow and the focus ring.
        if (s.view == RebirthState.View.PATHS) {
            // In Paths view the row is shown dimmed and cannot be picked.
            GuiShapes.rect(g, rr.x(), rr.y(), rr.right(), rr.bottom(), Palette.withAlpha(-435475894, 0.5f));
            RebirthDraw.outlineGeom(g, rr.x(), rr.y(), rr.w(), rr.h(), 0.6f,
                    Palette.withAlpha(-12602625, 0.35f));
            Draw.endGeom(g);
            RebirthEmblems.draw(g, RebirthFamily.DICE, rr.x() + 2, rr.y() + Math.round((rr.h() - 16) / 2f), 16, 0.4f);
            int texty = rr.y() + Math.round((rr.h() - 8) / 2f);
            TextStyles.draw(g, randomLabel, rr.x() + 22, texty, -10656890, true);
            TextStyles.right(g, randomCount, rr.right() - 4, texty, -10656890, true);
            hits.add(rr.x(), rr.y(), rr.w(), rr.h(), 1, randomNoPaths);
            return;
        }
        // Selection lives only in the state flag; the row has no registry index.
        boolean on = s.randomSelected;
        boolean ov = rr.contains(mouseX, mouseY);
        GuiShapes.rect(g, rr.x(), rr.y(), rr.right(), rr.bottom(),
                ov ? Palette.withAlpha(-15582622, 0.9f) : -435475894);
        RebirthDraw.outlineGeom(g, rr.x(), rr.y(), rr.w(), rr.h(), on ? 1f : 0.6f, on ? -1720738 : -12602625);
        Draw.endGeom(g);
        Glow.CYAN.draw(g, rr.x() + 10, rr.y() + rr.h() / 2f, 10, 0.5f);
        RebirthEmblems.draw(g, RebirthFamily.DICE, rr.x() + 2, rr.y() + Math.round((rr.h() - 16) / 2f), 16, 1f);
        int texty = rr.y() + Math.round((rr.h() - 8) / 2f);
        TextStyles.draw(g, randomLabel, rr.x() + 22, texty, on ? -3649 : -7343105, true);
        TextStyles.right(g, randomCount, rr.right() - 4, texty, -6511413, true);
        // The focus ring shows only when the random entry is selected and the list holds keyboard
        // focus.
        if (on && "list".equals(s.focusKey)) {
            RebirthDraw.focusRing(g, rr.x(), rr.y(), rr.w(), rr.h());
        }
        // The tooltip covers the whole row.
        hits.add(rr.x(), rr.y(), rr.w(), rr.h(), 1, randomTip);
    }

    /**
     * Draws the rows that fit completely, starting at listFirst, in four passes. Each pass
     * recomputes y from its own counter and must advance it for every row, skipped or not, so all
     * passes stay aligned. Rows under an overlay are skipped in every pass, but they still
     * register hotspots and still count as matches. The scrollbar is drawn outside the clip.
     */
    private void drawList(GuiGraphics g, Overlays overlays, Hotspots hits, List<RegistryItem> items, int mouseX, int mouseY) {
        RebirthState s = session.state();
        RebirthCatalog c = session.catalog();
        Rect vp = r.viewport;
        int vpX = vp.x();
        int vpY0 = vp.y();
        int vpH = vp.h();
        int vpW = vp.w();
        boolean magic = c.mode() == MenuMode.MAGIC;
        // The total height of all items, not just the visible ones, decides whether the scrollbar
        // shows and how big its thumb is.
        int content = 0;
        for (RegistryItem it : items) {
            content += itemH(it);
        }

        // Clipped to the viewport; the finally block unclips even when drawing fails.
        Draw.clip(g, vpX, vpY0, vpX + vpW, vpY0 + vpH);
        try {
            // Four passes over the rows that fit: plates and portraits, geometry, text,
            // then the mini text.
            int first = s.listFirst;
            // last is exclusive; a row that would cross the viewport bottom is not drawn, and
            // mouseClicked stops at the same row.
            int last = first;
            int fit = 0;
            // Stops at the first row that does not fit whole, even if shorter rows follow it.
            for (int i = first; i < items.size() && fit + itemH(items.get(i)) <= vpH; i++) {
                fit += itemH(items.get(i));
                last = i + 1;
            }
            // Rows hidden under an overlay are skipped in every pass.
            int y = 0;
            // Checked once, so each pass only asks about individual rows when some overlay exists.
            boolean covered = overlays != null && overlays.any();
            for (int i = first; i < last; i++) {
                RegistryItem item = items.get(i);
                int h = itemH(item);
                float rowY = vpY0 + y;
                // h - 1 leaves out the one-pixel gap at the bottom of each row.
                if (covered && overlays.hides(vpX, rowY, vpW, h - 1)) {
                    y += h;
                    continue;
                }
                switch (item.kind()) {
                    case HEADER -> {}
                    case LOCKED_HEADER -> Draw.sprite(g, Sprites.Menu.FLEURON, vpX + 6, (int) rowY + 3);
                    case ROW, LOCKED_ROW -> drawRowPlate(g, item, i, vpX, rowY, vpW, h, mouseX, mouseY);
                }
                y += h;
            }
            // The geometry pass is flushed once by endGeom after the loop, before any text is
            // drawn over it.
            int yShapes = 0;
            for (int i = first; i < last; i++) {
                RegistryItem item = items.get(i);
                float rowY = vpY0 + yShapes;
                if (covered && overlays.hides(vpX, rowY, vpW, itemH(item) - 1)) {
                    yShapes += itemH(item);
                    continue;
                }
                switch (item.kind()) {
                    case ROW, LOCKED_ROW -> drawRowGeom(g, item, rowY, magic);
                    case HEADER -> drawHeaderGeom(item, g, vpX, rowY, vpW);
                    case LOCKED_HEADER -> {}
                }
                yShapes += itemH(item);
            }
            // The shapes have to be flushed here, so the text pass below draws on top of them.
            Draw.endGeom(g);
            int yText = 0;
            // Records whether any unlocked row lies in the drawn range; locked rows do not count.
            boolean matched = false;
            for (int i = first; i < last; i++) {
                RegistryItem item = items.get(i);
                int h = itemH(item);
                float rowY = vpY0 + yText;
                if (covered && overlays.hides(vpX, rowY, vpW, h - 1)) {
                    // Covered rows still count, so an overlay alone never brings up the "no
                    // results" text.
                    matched |= item.kind() == RegistryItem.Kind.ROW;
                    // Hidden rows still register their hotspot.
                    RaceFacts race = item.race();
                    if (race != null && (item.kind() == RegistryItem.Kind.ROW || item.kind() == RegistryItem.Kind.LOCKED_ROW)) {
                        boolean locked = item.kind() == RegistryItem.Kind.LOCKED_ROW;
                        // The hotspot is cut to the viewport in the same way as the one for
                        // visible rows in drawRow.
                        float clipTop = Math.max(rowY, r.viewport.y());
                        float clipBot = Math.min(rowY + h - 1, r.viewport.bottom());
                        if (clipBot > clipTop) {
                            hits.add(vpX, clipTop, vpW, clipBot - clipTop, 5, race,
                                    locked ? lockedTip()
                                            : hovered(item, vpX, rowY, vpW, h, mouseX, mouseY) ? tooltip(race) : null, null);
                        }
                    }
                    yText += h;
                    continue;
                }
                switch (item.kind()) {
                    case ROW, LOCKED_ROW -> {
                        matched |= item.kind() == RegistryItem.Kind.ROW;
                        drawRow(g, overlays, hits, item, vpX, rowY, vpW, h, mouseX, mouseY, magic);
                    }
                    case HEADER -> drawHeader(g, overlays, item, vpX, rowY);
                    case LOCKED_HEADER -> {}
                }
                yText += h;
            }
            int yMini = 0;
            for (int i = first; i < last; i++) {
                RegistryItem item = items.get(i);
                int h = itemH(item);
                float rowY = vpY0 + yMini;
                yMini += h;
                if (covered && overlays.hides(vpX, rowY, vpW, h - 1)) {
                    continue;
                }
                switch (item.kind()) {
                    case HEADER -> drawHeaderMini(g, overlays, item, vpX, rowY);
                    case ROW, LOCKED_ROW -> drawRowMini(g, item, rowY, magic);
                    case LOCKED_HEADER -> RebirthDraw.mini(g, overlays, lockedHeader(item.count()), vpX + 16, rowY + 4, -10656890, lockedHeaderSlot);
                }
            }
            // The message appears only while searching, when no unlocked row lies in the drawn
            // range.
            if (!matched && !s.search.trim().isEmpty()) {
                // The echoed query is fitted to 120 px, so a long search cannot run past the
                // viewport.
                String query = RebirthDraw.fit(s.search.trim(), 120);
                TextStyles.draw(g, RebirthText.tr("search.empty", query), vpX + 6, vpY0 + 4, Palette.muted(), true);
                TextStyles.draw(g, RebirthText.tr("search.empty.2"), vpX + 6, vpY0 + 16, -10656890, true);
            }
        } finally {
            Draw.unclip(g);
        }

        // Scrollbar, only while the list overflows.
        if (content > vpH) {
            // Drawn after unclip, because the bar lies outside the viewport.
            Rect bar = r.scrollbar;
            Draw.sprite(g, Sprites.Menu.SCROLL_TRACK, bar.x(), bar.y(), bar.w(), bar.h());
            // before is the pixel height of the rows scrolled past.
            int before = 0;
            for (int i = 0; i < s.listFirst && i < items.size(); i++) {
                before += itemH(items.get(i));
            }
            // The thumb takes the visible share of the content and is at least 16 px. For example,
            // a 100 px viewport over 400 px of content gives a 25 px thumb and 75 px of travel.
            float thumbH = Math.max(16f, (float) vpH * vpH / content);
            float travel = vpH - thumbH;
            // The position is the fraction scrolled, capped at 1. Continuing the example, 150 px
            // scrolled past out of 300 gives 0.5, so the thumb sits 37.5 px down.
            float thumbY = vpY0 + travel * Math.min(1f, (float) before / Math.max(1, content - vpH));
            Draw.sprite(g, SpriteFamilies.scrollThumb(bar.contains(mouseX, mouseY), barDrag),
                    bar.x(), Math.round(thumbY), bar.w(), Math.round(thumbH));
        }
    }

    // ---- per-row and per-header draw halves ------------------------------------------
    // The label caches key on values, not on RegistryItem identity.

    /** Difficulty header labels uppercased with their ink widths, once per value. */
    private Component diffLabel(DifficultyInfo d) {
        // Also fills diffInk for this difficulty, which is why callers call this before reading
        // diffInk.
        Component label = diffLabels[d.ordinal()];
        if (label == null) {
            label = Component.literal(d.label().getString().toUpperCase(Locale.ROOT));
            diffLabels[d.ordinal()] = label;
            diffInk[d.ordinal()] = RebirthDraw.ink(label);
        }
        return label;
    }

    private String countLabel(int count) {
        // Memoised, so repeated counts reuse the same string every frame.
        return countLabels.computeIfAbsent(count, x -> "\u00b7 " + x);
    }

    /**
     * A null difficulty is drawn as UNRATED. After the pips, a thin rule runs from the end of the
     * label and count to 4 px short of the right edge.
     */
    private void drawHeaderGeom(RegistryItem item, GuiGraphics g, int x, float y, int w) {
        DifficultyInfo d = item.difficulty() == null ? DifficultyInfo.UNRATED : item.difficulty();
        RebirthDraw.pipsGeom(g, x + 4, y + 5, d.pips, d.color, 1f);
        diffLabel(d);
        // This must follow the text layout: the label starts at x + 24, then a 3 px gap and the
        // count (as in drawHeaderMini), then 5 px of space before the rule.
        float labelEnd = x + 24 + diffInk[d.ordinal()] + 3 + RebirthDraw.miniInk(countLabel(item.count())) + 5;
        // The rule is skipped when the label and count already reach the edge.
        if (labelEnd < x + w - 4) {
            GuiShapes.rect(g, labelEnd, y + 7, x + w - 4, y + 7.5f, -9545164);
        }
    }

    private void drawHeader(GuiGraphics g, Overlays overlays, RegistryItem item, int x, float y) {
        // Drawn in the text pass, while the count is drawn later in the mini pass.
        DifficultyInfo d = item.difficulty() == null ? DifficultyInfo.UNRATED : item.difficulty();
        // The cache width is the ink width plus one pixel, and the slot is per difficulty, so each
        // header keeps its cached text.
        RebirthDraw.text(g, overlays, diffLabel(d).getVisualOrderText(), x + 24, y + 3, d.color, true,
                headerSlots[d.ordinal()], diffInk[d.ordinal()] + 1);
    }

    private void drawHeaderMini(GuiGraphics g, Overlays overlays, RegistryItem item, int x, float y) {
        // diffLabel is called only to fill diffInk, so the count can be placed after the label.
        DifficultyInfo d = item.difficulty() == null ? DifficultyInfo.UNRATED : item.difficulty();
        diffLabel(d);
        // The count is placed exactly where drawHeaderGeom assumes it ends.
        RebirthDraw.mini(g, overlays, countLabel(item.count()), x + 24 + diffInk[d.ordinal()] + 3, y + 5, Palette.muted(), headerCountSlots[d.ordinal()]);
    }

    /**
     * Memoised by count; the translated text is uppercased once per distinct count.
     */
    private String lockedHeader(int count) {
        return lockedHeaders.computeIfAbsent(count,
                x -> RebirthText.str("group.locked", x).toUpperCase(Locale.ROOT));
    }

    /**
     * Keys are lock counts, the same shape as countLabels.
     */
    private final Map<Integer, String> lockedHeaders = new HashMap<>();

    /** The selected row, independent of whether it sits inside the viewport. */
    private boolean selected(RegistryItem item, RaceFacts race) {
        // Locked rows and the random pick never count as a selected row.
        RebirthState s = session.state();
        return item.kind() != RegistryItem.Kind.LOCKED_ROW && !s.randomSelected && race.id().equals(s.selectedId);
    }

    private boolean hovered(RegistryItem item, int vpX, float y, int w, int h, int mouseX, int mouseY) {
        // Besides the row's bounds, hover requires the mouse to be inside the viewport vertically,
        // and the row's last pixel row is excluded. Locked rows never hover.
        return item.kind() != RegistryItem.Kind.LOCKED_ROW
                && mouseX >= vpX && mouseX < vpX + w
                && mouseY >= y && mouseY < y + h - 1
                && mouseY >= r.viewport.y() && mouseY < r.viewport.bottom();
    }

    /**
     * The plate order is selection first, then hover, then a stripe on even indices; odd rows draw
     * no plate. The index is the absolute item index, so stripes move with their items as the list
     * scrolls.
     */
    private void drawRowPlate(GuiGraphics g, RegistryItem item, int index, int vpX, float y, int w, int h, int mouseX, int mouseY) {
        RaceFacts race = item.race();
        if (race == null) {
            return; // defensive: only row kinds that carry a race are drawn
        }
        boolean locked = item.kind() == RegistryItem.Kind.LOCKED_ROW;
        // A selected row keeps its selection plate even under the mouse.
        if (selected(item, race)) {
            CrystalMenuSkin.selection(g, vpX, (int) y, w, h - 1);
        } else if (hovered(item, vpX, y, w, h, mouseX, mouseY)) {
            Draw.sprite(g, Sprites.Menu.LIST_ROW_HOVER, vpX, (int) y, w, h - 1);
        } else if (index % 2 == 0) {
            Draw.sprite(g, Sprites.Menu.LIST_ROW_EVEN, vpX, (int) y, w, h - 1);
        }
        // The portrait is centred on rowH rather than the full height, so a row with a reason line
        // keeps it beside the name.
        RacePortraits.draw(g, race, vpX + 4, y + Math.round((r.rowH - 16) / 2f) - 1, 16, locked ? 0.35f : 1f);
        if (locked) {
            // The lock sits in the mark column; drawRowGeom and drawRow skip the alignment mark
            // for locked rows, so the two never overlap.
            Draw.spriteTinted(g, RebirthArt.LOCK, r.markX, (int) y + 4, 7, 8, -10656890);
        }
    }

    // EP bar colours: the birth-EP band and the mid tick.
    private static final int BAR_BODY = Palette.withAlpha(-287454, 0.8f);
    /**
     * The band colour uses the same base as the band's end marks, at 80 % alpha.
     */
    private static final int BAR_MID  = Palette.withAlpha(-9545164, 0.9f);

    // Cached tooltip for locked rows.
    private @Nullable Component lockedTipCache;

    /**
     * Locked rows get no alignment mark and no EP bar. The bar maps the birth-EP range onto a 0 to
     * 5000 scale, clamped at both ends; the band is at least 1.5 px wide, so a narrow range stays
     * visible.
     */
    private void drawRowGeom(GuiGraphics g, RegistryItem item, float y, boolean magic) {
        RaceFacts race = item.race();
        if (race == null || item.kind() == RegistryItem.Kind.LOCKED_ROW) {
            return;
        }
        int rowH = r.rowH;
        RebirthDraw.alignMarkGeom(g, race.alignment(), r.markX, y + Math.round((rowH - 7) / 2f) - 1, 1f);
        // The EP bar, scaled 0 to 5000, is only shown in the wide layout and outside magic mode.
        if (r.g && !magic) {
            float barX = r.barX;
            float midY = y + Math.round(rowH / 2f) - 3;
            float barW = r.barW;
            // For example, lo 1000 and hi 3000 on a 50 px bar give 0.2 and 0.6, so the band starts
            // 10 px in and is 20 px wide.
            float l = (float) Math.max(0, Math.min(1, race.epBirth().lo() / 5000.0));
            float hPos = (float)  Math.max(0, Math.min(1, race.epBirth().hi() / 5000.0));
            // A range that is a single point still draws a 1.5 px band.
            float w = Math.max(1.5f, (hPos - l) * barW);
            // The end marks are placed from lx and the final width, so they sit on the band's
            // edges.
            float lx = barX + l * barW;
            // Track with its frame and mid tick.
            GuiShapes.rect(g, barX - 0.5f, midY - 0.5f, barX + barW + 0.5f, midY + 4.5f, -16448500);
            GuiShapes.rect(g, barX, midY, barX + barW, midY + 4, -16117978);
            GuiShapes.rect(g, barX + barW / 2f - 0.25f, midY, barX + barW / 2f + 0.25f, midY + 4, BAR_MID);
            // Birth-EP range band with end marks.
            GuiShapes.rect(g, lx, midY + 1, lx + w, midY + 3, BAR_BODY);
            GuiShapes.rect(g, lx, midY - 1, lx + 1, midY + 5, -287454);
            GuiShapes.rect(g, lx + w - 1, midY - 1, lx + w, midY + 5, -287454);
        }
    }

    /**
     * Draws the name, the tag, the alignment letter and the reason line, plus the focus ring on
     * the focused selected row, and registers the row's hotspot.
     */
    private void drawRow(GuiGraphics g, Overlays overlays, Hotspots hits, RegistryItem item, int vpX, float y, int w, int h, int mouseX, int mouseY, boolean magic) {
        RebirthState s = session.state();
        RaceFacts race = item.race();
        if (race == null) {
            return;
        }
        boolean locked = item.kind() == RegistryItem.Kind.LOCKED_ROW;
        boolean on = selected(item, race);
        boolean ov = hovered(item, vpX, y, w, h, mouseX, mouseY);
        int rowH = r.rowH;

        // Text.
        Row row = row(race, item.match());
        // The text is centred on the base row height, so the reason line sits underneath without
        // moving the name.
        float ty = y + Math.round((rowH - 8) / 2f) - 1;
        int ink = locked ? -10656890 : on ? -3649 : -1055025;
        // The name, tag and reason each use their own cache slot, held in the row for as long as
        // it lives.
        RebirthDraw.text(g, overlays, row.name, vpX + 24, ty, ink, true, row.nameSlot, row.nameW);
        if (row.tag != null) {
            RebirthDraw.text(g, overlays, row.tag, vpX + 24 + row.nameW, ty, -6511413, true, row.tagSlot, row.tagW);
        }
        if (!locked) {
            RebirthDraw.alignMarkLetter(g, race.alignment(), r.markX, y + Math.round((rowH - 7) / 2f) - 1, 1f);
        }
        // The reason starts at the base row's bottom edge, inside the extra 9 px that itemH gives
        // it.
        if (row.reason != null) {
            RebirthDraw.text(g, overlays, row.reason, vpX + 24, y + rowH - 1, -7343105, true, row.reasonSlot, row.reasonW);
        }
        if (on && "list".equals(s.focusKey)) {
            RebirthDraw.focusRing(g, vpX, y, w, h - 1);
        }
        // The hotspot is clipped to the viewport.
        float clipTop = Math.max(y, r.viewport.y());
        // The hotspot is clipped so it never reaches past the viewport, which keeps its area
        // inside the drawn list.
        float clipBot = Math.min(y + h - 1, r.viewport.bottom());
        if (clipBot > clipTop) {
            hits.add(vpX, clipTop, w, clipBot - clipTop, 5, race, locked ? lockedTip() : ov ? tooltip(race) : null, null);
        }
    }

    /**
     * The cached alignment letter for one row, drawn in the mini-text pass.
     */
    private void drawRowMini(GuiGraphics g, RegistryItem item, float y, boolean magic) {
        RaceFacts race = item.race();
        if (race == null) {
            return;
        }
        boolean locked = item.kind() == RegistryItem.Kind.LOCKED_ROW;
        int rowH = r.rowH;
        // row() is fetched for the mark slot, which lives in the per-race cache.
        Row row = row(race, item.match());
        if (!locked) {
            RebirthDraw.alignMarkLetter(g, race.alignment(), r.markX, y + Math.round((rowH - 7) / 2f) - 1, 1f, row.markSlot);
        }
    }

    /**
     * Built on first use and then reused for every locked row and card.
     */
    private Component lockedTip() {
        if (lockedTipCache == null) {
            lockedTipCache = RebirthText.tr("locked.tip");
        }
        return lockedTipCache;
    }

    /**
     * The tooltip of the selected race, or of the random pick, for the detail rail.
     */
    @Nullable Component railTip() {
        // ensure runs here too, so the random tip exists even before this frame's render; like
        // render, this needs setRects to have run.
        ensure();
        RaceFacts sel = session.selected();
        // A selected race wins over the random flag; null means the rail shows no tip.
        return sel != null ? tooltip(sel) : session.randomSelected() ? randomTip : null;
    }

    private Component tooltip(RaceFacts race) {
        // Cached per race id, and ensure does not clear this cache.
        Component cached = tips.get(race.id());
        if (cached != null) {
            return cached;
        }
        // The text has four lines: name, tag, difficulty and nature; the birth-EP range; the best
        // final of the default graph; and the source mod.
        StringBuilder tip = new StringBuilder();
        tip.append(race.name());
        if (race.tag() != null) {
            tip.append(" (").append(race.tag().getString().trim()).append(')');
        }
        // A race with no alignment is described as MORTAL.
        AlignmentInfo align = race.alignment() == null ? AlignmentInfo.MORTAL : race.alignment();
        tip.append(" \u00b7 ").append(race.difficulty().label().getString()).append(" \u00b7 ").append(RebirthText.str("nature." + align.id));
        tip.append('\n').append(RebirthText.str("row.tip.ep", NumFmt.fmt(race.epBirth().lo()), NumFmt.fmt(race.epBirth().hi())));
        tip.append('\n');
        // With no graph, or a graph with no finals, the line reads "none".
        RaceGraph graph = session.defaultGraphOf(race);
        if (graph != null && !graph.finals.isEmpty()) {
            GNode head = graph.finals.get(0);
            tip.append(RebirthText.str("row.tip.best", head.name));
            // Only the first final is named; the rest are summed up as a count, for example 3
            // finals read as the first name plus "2 more".
            if (graph.finals.size() > 1) {
                tip.append(' ').append(RebirthText.str("row.tip.more", graph.finals.size() - 1));
            }
        } else {
            tip.append(RebirthText.str("row.tip.none"));
        }
        // This is the last line of the tip; the source mod comes from the race facts.
        tip.append('\n').append(RebirthText.str("row.tip.from", race.modName().getString()));
        MutableComponent made = Component.literal(tip.toString());
        // Stored after building, so later hovers reuse this text.
        tips.put(race.id(), made);
        return made;
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks inside the registry region are handled; any other click is passed on.
        if (!r.reg.contains(mouseX, mouseY) || button != 0) {
            return false;
        }
        RebirthState s = session.state();
        // The search box sees the click first, but its result is ignored, so the chips, rows and
        // scrollbar are still tested below.
        search.mouseClicked(mouseX, mouseY, button);
        // Chip i runs the action for layout index i; in the grid that means cycling difficulty,
        // flipping name order, or opening the family menu.
        for (int i = 0; i < sortModes.length; i++) {
            if (mouseX >= sortX[i] && mouseX < sortX[i] + sortW[i]
                    && mouseY >= r.chipsY && mouseY < r.chipsY + r.chipH) {
                // In the grid the chips change filters instead of picking a sort mode.
                if (r.g) {
                    if (i == 0) {
                        session.cycleDifficulty();
                    } else if (i == 1) {
                        session.toggleNameOrder();
                    } else {
                        openFamilyMenu();
                    }
                } else {
                    session.setSort(sortModes[i]);
                }
                // Nulling captions makes the next ensure rebuild the chip labels, which show the
                // new filter or sort.
                captions = null;
                return true;
            }
        }
        // The grid handles its own scrollbar and cells.
        if (r.g) {
            return clickGrid(mouseX, mouseY);
        }
        // One timestamp serves both the random row and the list rows.
        long now = session.now();
        if (r.randomRow.contains(mouseX, mouseY)) {
            // In Paths view the click is consumed but nothing is selected, matching the dimmed
            // row.
            if (s.view == RebirthState.View.PATHS) {
                return true; // Paths: the random row can't be picked
            }
            // Double-click detection here is the same as in clickGrid, with the "#random" id.
            boolean doubleClick = "#random".equals(lastClickId) && now - lastClickAt <= DOUBLE_CLICK_MS;
            lastClickId = "#random";
            lastClickAt = now;
            session.selectRandom();
            if (doubleClick) {
                session.openConfirm();
            }
            return true;
        }
        if (r.scrollbar.contains(mouseX, mouseY)) {
            barDrag = true;
            scrollToBar(mouseY);
            return true;
        }
        // Clicks elsewhere in the region, such as on captions, are consumed without any effect.
        if (!r.viewport.contains(mouseX, mouseY)) {
            return true;
        }
        // Rows are walked from listFirst with heights summed, the same way drawList lays them out.
        List<RegistryItem> items = session.registry().items();
        int off = r.viewport.y();
        // Each row's top is tracked in off, starting at the viewport's top.
        for (int i = s.listFirst; i < items.size(); i++) {
            RegistryItem item = items.get(i);
            int h = itemH(item);
            // A row that does not fit whole was not drawn, so clicks on that area are ignored.
            if (off + h > r.viewport.bottom()) {
                return true;
            }
            if (mouseY >= off && mouseY < off + h) {
                // Headers and locked rows consume the click without selecting anything.
                if (item.selectable() && item.race() != null) {
                    String id = item.race().id();
                    boolean doubleClick = id.equals(lastClickId) && now - lastClickAt <= DOUBLE_CLICK_MS;
                    lastClickId = id;
                    lastClickAt = now;
                    session.select(item.race());
                    if (s.view == RebirthState.View.PATHS) {
                        s.focusKey = "list";
                    }
                    if (doubleClick) {
                        session.openConfirm();
                    }
                }
                return true;
            }
            off += h;
            // Ends the scan once the running top passes the viewport bottom.
            if (off > r.viewport.bottom()) {
                return true;
            }
        }
        // The whole region consumes left clicks, even when no row was hit.
        return true;
    }

    boolean mouseDragged(double mouseX, double mouseY) {
        // Drags only count while a scrollbar press is active; other drags pass through.
        if (barDrag) {
            scrollToBar(mouseY);
            return true;
        }
        return false;
    }

    void mouseReleased() {
        // Called on any release, so the drag always ends even when the release happens off the
        // bar.
        barDrag = false;
    }

    private void scrollToBar(double mouseY) {
        // The grid maps the mouse against the viewport; the list maps it against the scrollbar
        // rect.
        if (r.g) {
            // The fraction is clamped to 0 to 1, so dragging past either end pins the view at the
            // top or the bottom.
            double frac = (mouseY - r.viewport.y()) / Math.max(1, r.viewport.h());
            // For example, gridMax 6 with the mouse halfway down gives gridFirst 3.
            gridFirst = Math.round((float) Math.max(0, Math.min(1, frac)) * gridMax());
            return;
        }
        // The list maps the bar onto 0 to maxFirst, so the last position shows the final full
        // page.
        int max = maxFirst(session.registry().items());
        double frac = (mouseY - r.scrollbar.y()) / Math.max(1, r.scrollbar.h());
        // For example, maxFirst 20 with the mouse a quarter of the way down gives listFirst 5.
        session.state().listFirst = (int) Math.round(Math.max(0, Math.min(1, frac)) * max);
    }

    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // An open dropdown swallows the wheel.
        if (familyMenu.isOpen()) {
            // The wheel is consumed but ignored while the dropdown is open, so the grid does not
            // move under it.
            return true;
        }
        // The grid moves two cards per notch; the int cast on scrollY makes any delta below 1 in
        // size move nothing.
        if (r.g && r.reg.contains(mouseX, mouseY)) {
            gridFirst = Math.max(0, Math.min(gridMax(), gridFirst - (int) scrollY * 2));
            // Clears a pending jump to the selection, so that jump cannot undo the wheel on the
            // next frame.
            session.state().scrollToSelection = false;
            return true;
        }
        // The list only scrolls when the mouse is over its well; otherwise the wheel goes to other
        // handlers.
        if (!r.well.contains(mouseX, mouseY)) {
            return false;
        }
        RebirthState s = session.state();
        // The list uses the sign of the delta, so any nonzero wheel step moves two items, clamped
        // to 0 through maxFirst.
        s.listFirst = Math.max(0, Math.min(maxFirst(session.registry().items()), s.listFirst - (int) Math.signum(scrollY) * 2));
        return true;
    }
}
