/*
 * Builds and draws a browsable list of every registered resistance-type skill for one viewer,
 * classifying each as not owned, learning or owned, and pairs it with a detail panel showing a
 * progress bar and a wrapped description. refresh scans the skill registry into all, requery
 * filters all into shown, and the render methods read shown through the list scrollbar offset,
 * while the detail panel draws the row whose id matches the static selected. Description and
 * placeholder text are wrapped once and cached by row id and width, and refresh drops those caches
 * when the compat data behind them changes. Mouse and key handlers move the same scroll offsets
 * and selection the renderers read. In the Survival layout the detail sheet replaces the list
 * until Back or Esc closes it.
 */
package com.chad.tensuragui.client.menu.view.abilities;

import com.chad.tensuragui.client.compat.rebalanced.SkillNumbersTabCompat;
import com.chad.tensuragui.client.invui.StyleContentArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.data.AbilityDescriptions;
import com.chad.tensuragui.client.menu.data.DescriptionText;
import com.chad.tensuragui.client.menu.layout.AbilitiesLayout;
import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.Bar;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Abilities view listing every registered {@link ResistSkill} with its owned / learning /
 * not-owned state, a detail panel with the mastery bar and description (sliding in from the
 * right in Survival), a name / state filter and Up / Down navigation.
 */
public final class AllResistancesView {
    /**
     * Derived in row(): no skill instance gives NOT_OWNED, a negative mastery gives LEARNING, and
     * anything else gives OWNED.
     */
    public enum State { NOT_OWNED, LEARNING, OWNED }

    /**
     * Immutable snapshot of one resistance for one viewer, taken at refresh time. family is the
     * name without its kind suffix and is the primary sort key. learnPoints is non-zero only while
     * learning.
     */
    public record Row(ResourceLocation id, ManasSkill skill, Component name, String family,
                      boolean nullification, State state, double learnPoints, double learnNeeded,
                      double mastery, int maxMastery, boolean mastered, boolean toggled) {
        /**
         * Fraction in [0, 1] that drives the bars. While learning it is learnPoints over
         * learnNeeded, e.g. 30 of 100 gives 0.3. When owned it is mastery over maxMastery, e.g. 50
         * of 200 gives 0.25, or 1 once mastered. A zero denominator and NOT_OWNED both give 0.
         */
        public double progress() {
            if (state == State.LEARNING) {
                return learnNeeded > 0 ? Math.max(0, Math.min(1, learnPoints / learnNeeded)) : 0;
            }
            if (state == State.OWNED) {
                return mastered ? 1 : (maxMastery > 0 ? Math.max(0, Math.min(1, mastery / maxMastery)) : 0);
            }
            return 0;
        }
    }

    /**
     * Static switch shared by every instance and read or set from outside; the view's own methods
     * neither read nor change it.
     */
    private static boolean active;
    public static boolean active() { return active; }
    public static void setActive(boolean on) { active = on; }

    /**
     * Name colour for unowned rows when high contrast is off.
     */
    private static final int NOT_OWNED_NAME = 0xFF6E7494;
    private static final String SUFFIX_RES = " Resistance";
    private static final String SUFFIX_NULL = " Nullification";

    /**
     * Static, so the selection and list scroll are shared by every instance and outlive any one
     * view object. Selection is held by id, so it survives a refresh that rebuilds every row.
     */
    private static ResourceLocation selected;
    private static int listScroll;

    /**
     * Both scrollbars start with an empty track; the renderers set the real track every frame
     * before reading offsets or painting.
     */
    private final Scrollbar listBar = new Scrollbar(Rect.EMPTY);
    private final Scrollbar descBar = new Scrollbar(Rect.EMPTY);
    /**
     * all holds every resistance in family order. shown is the filtered subset that list slot
     * indices, listScroll and keyboard navigation refer to.
     */
    private List<Row> all = List.of();
    private List<Row> shown = List.of();
    private String query = "";

    /**
     * descScroll and placeholderScroll keep separate offsets for the two bodies that share
     * descBar; setDetailScroll decides which one a scrollbar move updates.
     */
    private int descScroll;
    private List<FormattedCharSequence> descLines = List.of();
    private List<FormattedCharSequence> placeholderLines = List.of();
    private List<String> placeholderRules = List.of();
    /**
     * Width the placeholder was last wrapped for; -1 forces ensurePlaceholder to rebuild on its
     * next call.
     */
    private int placeholderWidth = -1;
    private int placeholderScroll;
    /**
     * sheetOpen and sheetOpenedAt matter only in Survival, where the time stamp drives the
     * slide-in of the detail sheet.
     */
    private boolean sheetOpen;
    private long sheetOpenedAt;
    /**
     * Set when a press lands on a scrollbar, so later drags go to that bar until mouseReleased
     * clears them.
     */
    private boolean dragList;
    private boolean dragDesc;

    public int total() { return all.size(); }

    /**
     * Counts over all rows, not the filtered ones, so the placeholder summary ignores the current
     * query.
     */
    public int count(State state) {
        int count = 0;
        for (Row row : all) if (row.state() == state) count++;
        return count;
    }

    /**
     * Rebuilds every row from the registry, then reapplies the query; a null viewer gives an empty
     * list. Sorting by lower-cased family, then by nullification, puts Fire Resistance right
     * before Fire Nullification, because false orders before true.
     */
    public void refresh(Player viewer, String query, AbilitiesLayout layout) {
        List<Row> built = new ArrayList<>();
        if (viewer != null) {
            for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
                Row row = row(viewer, skill);
                if (row != null) built.add(row);
            }
        }
        built.sort(Comparator.comparing((Row row) -> row.family().toLowerCase(Locale.ROOT))
                .thenComparing(Row::nullification));
        all = List.copyOf(built);
        requery(query, layout);
        // Drop cached description / placeholder text when the Rebalanced data behind it changed.
        if (Mods.tensuraRebalanced()) {
            // The cached description is rebuilt on the next ensureDescription call if its obtain
            // rules, the AbilityDescriptions version or the compact text no longer match what it
            // was built from.
            if (descFor != null) {
                List<String> freshObtain = SkillNumbersTabCompat.obtain(viewer, descFor);
                if (!freshObtain.equals(descObtain)
                        || descVersion != AbilityDescriptions.version()
                        || !SkillNumbersTabCompat.compact(viewer, descFor, -1, "").equals(descCompact)) {
                    descFor = null;
                }
            }
            // A placeholder built from older obtain rules is likewise forced to rewrap.
            if (placeholderWidth >= 0
                    && !SkillNumbersTabCompat.obtainRules(viewer).equals(placeholderRules)) {
                placeholderWidth = -1;
            }
        }
    }

    /**
     * Filters all into shown, then gives the new count to the list scrollbar with the layout's row
     * count (9 when no layout is given). It reads back the offset the scrollbar settles on, so
     * listScroll stays in step with a shorter list.
     */
    private void requery(String query, AbilitiesLayout layout) {
        this.query = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Row> matched = new ArrayList<>();
        for (Row row : all) if (matches(row, this.query)) matched.add(row);
        shown = List.copyOf(matched);
        listBar.setContent(shown.size(), layout == null ? 9 : layout.rows);
        listBar.setOffset(listScroll);
        listScroll = listBar.offset();
    }

    /** Plain text matches the row name; {@code f:owned|learned|learning|notowned|unowned} filter
     *  by row state instead. */
    private static boolean matches(Row row, String query) {
        // An empty query keeps every row. A query that starts with f: but matches none of the
        // listed keys, such as f:foo, also keeps every row and does not fall back to a name
        // search.
        if (query.isEmpty()) return true;
        if (query.startsWith("f:")) {
            return switch (query) {
                case "f:owned", "f:learned" -> row.state() == State.OWNED;
                case "f:learning" -> row.state() == State.LEARNING;
                case "f:notowned", "f:unowned" -> row.state() == State.NOT_OWNED;
                default -> true;
            };
        }
        // The name search is a case-insensitive substring test on the displayed name, e.g. "fire"
        // matches Fire Nullification.
        return row.name().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Returns null, so refresh skips the skill, for anything that is not a resistance-type
     * ResistSkill, that lacks a registry name or name, or that throws while being read.
     */
    private static Row row(Player viewer, ManasSkill skill) {
        try {
            if (!(skill instanceof ResistSkill rs)) return null;
            if (rs.getType() != Skill.SkillType.RESISTANCE || skill.getRegistryName() == null) return null;
            boolean nullification = rs.getResistType() == ResistSkill.ResistType.NULLIFICATION;
            Component name = skill.getName();
            if (name == null) return null;
            // The bucket key alone strips the suffix so Neutral Nullification joins Neutral.
            String family = name.getString().replaceFirst("(?i)\\s+(resistance|nullification)$", "");
            Optional<ManasSkillInstance> learned = SkillAPI.getSkillsFrom(viewer).getSkill(skill);
            double needed = rs.getLearningPointRequirement();
            if (learned.isEmpty()) {
                return new Row(skill.getRegistryName(), skill, name, family, nullification,
                        State.NOT_OWNED, 0, needed, 0, 0, false, false);
            }
            ManasSkillInstance instance = learned.get();
            double mastery = instance.getMastery();
            // Negative mastery marks a skill still being learned, and adding the requirement turns
            // it into points earned, e.g. mastery -70 with 100 needed gives 30 learn points.
            // Mastered is only asked of owned skills.
            boolean learning = mastery < 0;
            return new Row(skill.getRegistryName(), skill, name, family, nullification,
                    learning ? State.LEARNING : State.OWNED,
                    learning ? mastery + needed : 0, needed, mastery,
                    instance.getMaxMastery(), !learning && instance.isMastered(viewer),
                    instance.isToggled());
        } catch (RuntimeException | LinkageError ignored) {
            // A runtime or linkage failure from the skill API drops only this one row.
            return null;
        }
    }

    /**
     * Searches only shown, so a selected row hidden by the current filter reads as no selection,
     * and the detail panel then shows the placeholder.
     */
    private Optional<Row> selectedRow() {
        if (selected == null) return Optional.empty();
        for (Row row : shown) if (selected.equals(row.id())) return Optional.of(row);
        return Optional.empty();
    }

    /**
     * Clearing descFor forces ensureDescription to rebuild for the new row, and the body scroll
     * returns to the top.
     */
    private void select(Row row, boolean openSheet) {
        selected = row == null ? null : row.id();
        descScroll = 0;
        descFor = null;
        // Only the Survival layout slides the detail sheet in.
        if (openSheet && row != null) {
            sheetOpen = true;
            sheetOpenedAt = Motion.now();
        }
    }

    /** Debug hook: row ids + states in current list order. */
    public String debugShown() {
        // Space-separated id:STATE pairs in list order, e.g. ns:a:OWNED ns:b:LEARNING.
        StringBuilder out = new StringBuilder();
        for (Row row : shown) out.append(row.id()).append(':').append(row.state()).append(' ');
        return out.toString().trim();
    }

    /** Debug hook: select a specific row (scrolled into view) without an input frame. */
    public void debugSelect(ResourceLocation resistance, AbilitiesLayout layout) {
        // Scrolls so the row lands near the middle of the list: index 20 with 9 rows asks for
        // offset 16. An id not in shown changes nothing.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).id().equals(resistance)) {
                select(shown.get(i), layout.f.survival());
                listBar.setOffset(Math.max(0, i - layout.rows / 2));
                listScroll = listBar.offset();
                return;
            }
        }
    }

    // ---- Rendering ---------------------------------------------------------

    public void renderList(GuiGraphics graphics, AbilitiesLayout layout, int mouseX, int mouseY) {
        // In Survival the open sheet covers the list, so no part of the list is drawn.
        if (layout.f.survival() && sheetOpen) return;
        if (layout.styled()) StyleContentArt.panel(graphics, layout.listWell);
        else Panels.well(graphics, layout.listWell);
        // Track and content are reset every frame, so a layout or filter change is applied before
        // the offset is read.
        listBar.setTrack(layout.scrollTrack);
        listBar.setContent(shown.size(), layout.rows);
        listScroll = listBar.offset();
        // With no rows to show, the first row slot shows the no-match message.
        if (shown.isEmpty()) {
            Rect r0 = layout.row(0);
            TextStyles.clipped(graphics, Component.translatable("tensura_gui.abilities.no_match"),
                    r0.x() + 4, r0.y() + 5, r0.w() - 8, Palette.muted(), true);
        }
        int hovered = rowIndexAt(layout, mouseX, mouseY);
        // Clip rows + icons to the list area.
        Draw.clip(graphics, layout.rowsClip());
        // Draws at most layout.rows rows; screen slot i shows shown[listScroll + i] and stops at
        // the end of the list.
        for (int i = 0; i < layout.rows; i++) {
            if (listScroll + i >= shown.size()) break;
            Row row = shown.get(listScroll + i);
            Rect rect = layout.row(i);
            boolean isSelected = row.id().equals(selected);
            if (layout.styled()) {
                // Card layout: icon badge at the top left, name above a thin progress strip at the
                // row foot, state tag at the top right.
                StyleContentArt.card(graphics, rect, isSelected, hovered == i);
                // Learning counts as owned here, so it gets the full-opacity icon and a progress
                // strip; unowned icons are drawn faded.
                boolean owned = row.state() != State.NOT_OWNED;
                StyleContentArt.badge(graphics, new Rect(rect.x() + 4, rect.y() + 3, 19, 19),
                        tagColor(row));
                TabPaint.icon(graphics, SkillBar.icon(row.skill()), rect.x() + 5, rect.y() + 4,
                        16, 32, owned ? 0xFFFFFFFF : 0x73FFFFFF);
                TextStyles.draw(graphics, listName(row, rect.w() - 10), rect.x() + 5,
                        rect.bottom() - 16, nameColor(row), owned);
                if (owned) {
                    // Strip colour ramp: EVO while learning, AP once mastered, MP otherwise. The
                    // same choice is made in the plain layout and the detail bar.
                    Ramp ramp = row.state() == State.LEARNING ? Ramp.EVO
                            : row.mastered() ? Ramp.AP : Ramp.MP;
                    TabPaint.strip(graphics, rect.x() + 5, rect.bottom() - 5, rect.w() - 10, 2,
                            row.progress(), ramp.fill, 0xFF05060F);
                }
                // Long tags ellipsize instead of overrunning the row.
                TextStyles.miniRight(graphics,
                        TextStyles.ellipsize(stateTag(row), Math.max(20, rect.w() - 31)),
                        rect.right() - 5, rect.y() + 5, tagColor(row));
                // The toggled dot appears only for owned skills that are switched on.
                if (row.state() == State.OWNED && row.toggled()) {
                    TabPaint.toggledDot(graphics, rect.x() + 20, rect.y() + 19);
                }
                continue;
            }
            // Plain layout: ListRow backdrop, then the icon, name, bar and tag, each at offsets
            // taken from the layout.
            ListRow.paint(graphics, rect, ListRow.state(i, hovered == i, isSelected), false);
            boolean owned = row.state() != State.NOT_OWNED;
            // Optional dark frame behind the 16px icon when the layout asks for one.
            if (layout.iconFrame17) {
                Draw.fill(graphics, rect.x() + layout.iconDx - 0.5f, rect.y() + 1,
                        rect.x() + layout.iconDx + 16.5f, rect.y() + 18, 0xFF05040C);
            }
            TabPaint.icon(graphics, SkillBar.icon(row.skill()), rect.x() + layout.iconDx,
                    rect.y() + layout.iconDy, 16, 32, owned ? 0xFFFFFFFF : 0x73FFFFFF);
            TextStyles.draw(graphics, listName(row, rect.w() - layout.nameDx - 3), rect.x() + layout.nameDx,
                    rect.y() + layout.nameDy, nameColor(row), owned);
            if (owned) {
                Ramp ramp = row.state() == State.LEARNING ? Ramp.EVO
                        : row.mastered() ? Ramp.AP : Ramp.MP;
                TabPaint.strip(graphics, rect.x() + layout.barDx, rect.y() + layout.barDy, layout.barW,
                        layout.barH, row.progress(), ramp.fill, 0xFF000000);
            }
            String tag = stateTag(row);
            int color = tagColor(row);
            // Tags go either at their own layout offset or right-aligned just left of the toggle
            // dot, level with the bar.
            if (layout.rowTags) {
                TextStyles.mini(graphics, tag, rect.x() + layout.tagDx, rect.y() + layout.tagDy, color);
            } else {
                TextStyles.miniRight(graphics, tag, rect.x() + layout.dotDx - 4, rect.y() + layout.barDy - 1, color);
            }
            if (row.state() == State.OWNED && row.toggled()) {
                TabPaint.toggledDot(graphics, rect.x() + layout.dotDx, rect.y() + layout.dotDy);
            }
        }
        Draw.unclip(graphics);
        listBar.paint(graphics, mouseX, mouseY);
    }

    /**
     * Short label for the row's top right: localized not-owned text, LEARN, MAX when mastered, or
     * else the floored percent, e.g. progress 0.257 shows 25%.
     */
    private static String stateTag(Row row) {
        return switch (row.state()) {
            case NOT_OWNED -> Component.translatable("tensura_gui.abilities.resist.tag_not_owned").getString();
            case LEARNING -> "LEARN";
            case OWNED -> row.mastered() ? "MAX" : (int) Math.floor(row.progress() * 100) + "%";
        };
    }

    /**
     * The same colour feeds the tag text and, in styled mode, the icon badge and detail frame.
     */
    private static int tagColor(Row row) {
        return switch (row.state()) {
            case NOT_OWNED -> 0xFF5D6386;
            case LEARNING -> Ramp.EVO.base;
            case OWNED -> row.mastered() ? 0xFFE5BE5E : Palette.muted();
        };
    }

    /**
     * Unowned names switch to a lighter tone when high contrast is on.
     */
    private static int nameColor(Row row) {
        return switch (row.state()) {
            case OWNED -> 0xFFEFE6CF;
            case LEARNING -> 0xFF858585;
            case NOT_OWNED -> Ui.highContrast() ? 0xFF9CA4CB : NOT_OWNED_NAME;
        };
    }

    /** List label: the full name if it fits {@code maxWidth}, else the kind suffix abbreviated
     *  and the rest ellipsized to fit. */
    private static Component listName(Row row, int maxWidth) {
        // If the name fits, owned rows keep its own styling and other rows go through
        // TabPaint.plain.
        net.minecraft.client.gui.Font font = TextStyles.font();
        if (font.width(row.name()) <= maxWidth) {
            return row.state() == State.OWNED
                    ? row.name()
                    : TabPaint.plain(row.name());
        }
        // If the name is too wide, the kind suffix is swapped for a short form and the width is
        // checked again, e.g. Poison Nullification becomes Poison Nullif. If that is still too
        // wide, only the head is ellipsized in the width left after the short suffix, so the
        // suffix stays visible. A name without either suffix is simply ellipsized.
        String full = row.name().getString();
        String saved = full.endsWith(" Nullification") ? " Nullif."
                : full.endsWith(" Resistance") ? " Resist." : "";
        String head = saved.isEmpty() ? full
                : full.substring(0, full.length() - (saved.equals(" Nullif.") ? " Nullification".length()
                : " Resistance".length()));
        String attempt = head + saved;
        if (font.width(attempt) <= maxWidth) return Component.literal(attempt);
        return Component.literal(TextStyles.ellipsize(head, Math.max(0, maxWidth - font.width(saved))) + saved);
    }

    public void renderDetail(GuiGraphics graphics, AbilitiesLayout layout, net.minecraft.client.gui.Font font,
                             int mouseX, int mouseY, Player viewer) {
        // In Survival the panel is drawn only while the sheet is open.
        boolean survival = layout.f.survival();
        if (survival && !sheetOpen) return;
        Rect well = layout.detailWell;
        if (survival) {
            // Slide-in: Motion.out eases progress over 140 ms, and the pose shift falls from the
            // full well width to zero as it reaches 1, so the sheet enters from the right. The
            // matching popPose sits on both return paths below.
            float m = Motion.out(Motion.progress(sheetOpenedAt, 140L));
            graphics.pose().pushPose();
            graphics.pose().translate(Math.round((1f - m) * well.w()), 0, 0);
        }
        if (layout.styled()) {
            StyleContentArt.panel(graphics, well);
            StyleContentArt.header(graphics, new Rect(well.x() + 3, well.y() + 3, well.w() - 6,
                    Math.min(57, well.h() - 6)));
        } else {
            Panels.well(graphics, well);
        }
        // With no visible selection, the placeholder body is shown in a box that runs from the
        // icon frame's top to the sage box's bottom.
        Optional<Row> optional = selectedRow();
        if (optional.isEmpty()) {
            int boxY = layout.iconFrame.y();
            Rect sageBox = layout.sageBox;
            Rect box = new Rect(sageBox.x(), boxY, sageBox.w(), sageBox.bottom() - boxY);
            if (layout.styled()) StyleContentArt.panel(graphics, box);
            else Panels.sageBox(graphics, box,
                    layout.sageHeading ? Component.translatable("tensura_gui.abilities.analysis") : null);
            ensurePlaceholder(font, layout, viewer);
            placeholderScroll = drawScrolled(graphics, font, layout, box, placeholderLines,
                    placeholderScroll, mouseX, mouseY);
            backButton(graphics, layout, mouseX, mouseY);
            // Pops the pose pushed for the slide before this early return.
            if (survival) graphics.pose().popPose();
            return;
        }
        Row row = optional.get();
        boolean owned = row.state() != State.NOT_OWNED;

        // Icon frame; tinted by state in styled mode.
        Rect frame = layout.iconFrame;
        if (layout.styled()) {
            StyleContentArt.badge(graphics, frame, tagColor(row));
        } else {
            Draw.fill(graphics, frame, 0xFF05040C);
            Draw.molded(graphics, frame.x() + 0.5f, frame.y() + 0.5f,
                    frame.w() - 1, frame.h() - 1, false);
            Draw.fill(graphics, frame.x() + 3, frame.y() + 3, frame.right() - 3, frame.bottom() - 3, 0xFF05040C);
        }
        // Centres the icon in its frame, e.g. a frame 32 wide with a 24px icon gives inset 4.
        int inset = (frame.w() - layout.iconSize) / 2;
        TabPaint.icon(graphics, SkillBar.icon(row.skill()), frame.x() + inset, frame.y() + inset,
                layout.iconSize, 32, owned ? 0xFFFFFFFF : 0x73FFFFFF);

        // The name and type lines are clipped 6px inside the well's right edge.
        int nameRight = well.right() - 6;
        TextStyles.clipped(graphics, row.state() == State.OWNED
                ? row.name()
                : TabPaint.plain(row.name()), layout.nameX, layout.nameY,
                nameRight - layout.nameX, nameColor(row), owned);
        TextStyles.clipped(graphics, typeLine(row), layout.nameX, layout.typeY, nameRight - layout.nameX,
                Palette.muted(), true);

        Rect masteryRect = layout.masteryBar;
        Ramp ramp = row.state() == State.LEARNING ? Ramp.EVO : row.mastered() ? Ramp.AP : Ramp.MP;
        Bar.paint(graphics, masteryRect.x(), masteryRect.y(), masteryRect.w(), masteryRect.h(),
                row.progress(), ramp, null);
        // Bar label only when the bar is tall enough to hold text.
        if (masteryRect.h() >= 7) {
            // Centres a 7px-high label in the bar, e.g. an 11px bar puts its top 2px down.
            TextStyles.numOutlineCentered(graphics, barText(row).getString(),
                    masteryRect.x() + masteryRect.w() / 2f,
                    masteryRect.y() + (masteryRect.h() - 7) / 2f, owned ? 0xFFEFE6CF : Palette.muted());
        }

        // The sage box starts below the mastery bar, 10px down when it carries a heading and 6px
        // otherwise, and runs to the layout's sage box bottom.
        int boxY = masteryRect.bottom() + (layout.sageHeading ? 10 : 6);
        Rect sageBox = layout.sageBox;
        Rect box = new Rect(sageBox.x(), boxY, sageBox.w(), sageBox.bottom() - boxY);
        if (layout.styled()) StyleContentArt.panel(graphics, box);
        else Panels.sageBox(graphics, box,
                layout.sageHeading ? Component.translatable("tensura_gui.abilities.analysis") : null);
        // Lines are rebuilt only when the row or description width changed. drawScrolled returns
        // the settled offset, which is stored back.
        ensureDescription(row, font, layout, viewer);
        descScroll = drawScrolled(graphics, font, layout, box, descLines, descScroll, mouseX, mouseY);
        backButton(graphics, layout, mouseX, mouseY);
        if (survival) graphics.pose().popPose();
    }

    /** Scrollable body inside the Sage box, shared by the description and placeholder views. */
    private int drawScrolled(GuiGraphics graphics, net.minecraft.client.gui.Font font,
                             AbilitiesLayout layout, Rect box, List<FormattedCharSequence> lines, int scroll,
                             int mouseX, int mouseY) {
        // descTop is kept in a field because tooltip uses it to map the pointer to a description
        // line.
        descTop = box.y() + (layout.sageHeading ? 7 : 5);
        // Counts the whole lines that fit, e.g. box y 100 with a heading and bottom 200 gives
        // descTop 107, and at pitch 10 that is (200 - 4 - 107) / 10 = 8 rows.
        int fitRows = Math.max(0, (box.bottom() - 4 - descTop) / layout.descPitch);
        descBar.setTrack(new Rect(layout.descScroll.x(), descTop, layout.descScroll.w(),
                Math.max(0, box.bottom() - 6 - descTop)));
        descBar.setContent(lines.size(), fitRows);
        // The scrollbar settles the requested offset, and the value it reports is what gets drawn
        // and returned.
        descBar.setOffset(scroll);
        int offset = descBar.offset();
        Draw.clip(graphics, box.x() + 2, descTop - 1, box.right() - 8, box.bottom() - 2);
        for (int i = 0; i < fitRows; i++) {
            if (offset + i >= lines.size()) break;
            graphics.drawString(font, lines.get(offset + i), (int) Math.floor(layout.descX),
                    descTop + i * layout.descPitch, 0xFFEFE6CF, false);
        }
        Draw.unclip(graphics);
        descBar.paint(graphics, mouseX, mouseY);
        return offset;
    }

    private void backButton(GuiGraphics graphics, AbilitiesLayout layout, int mouseX, int mouseY) {
        // Back is drawn only in Survival, and only when the layout gives it a rect.
        if (!layout.f.survival() || layout.back.isEmpty()) return;
        Rect rect = layout.back;
        Draw.sprite(graphics, SpriteFamilies.chip(rect.contains(mouseX, mouseY), false), rect);
        Draw.sprite(graphics, Sprites.Icon.BACK, rect.x() + 3, rect.y() + 3, 8, 8, 1.0f);
        TextStyles.draw(graphics, Component.translatable("tensura_gui.abilities.back"),
                rect.x() + 13, rect.y() + (rect.h() - 7) / 2f, 0xFFEFE6CF, true);
    }

    /**
     * Builds the localized kind, then the short name of the mod that owns the id's namespace,
     * joined by a middle dot.
     */
    private Component typeLine(Row row) {
        String kind = Component.translatable(row.nullification()
                ? "tensura_gui.abilities.resist.kind_nullification"
                : "tensura_gui.abilities.resist.kind_resistance").getString();
        return Component.literal(Component.translatable("tensura_gui.abilities.type.skill", kind).getString()
                + "  \u00b7  " + modShort(row.id().getNamespace()));
    }

    /** Short source-mod name from the installed mod list: the display name, or for
     *  "Tag: Name" display names the tag, unless the tag is 3 characters or fewer. */
    static String modShort(String namespace) {
        // An unknown namespace falls back to the namespace itself. For a display name Tag: Rest, a
        // tag of 3 characters or fewer yields Rest, e.g. ABC: Extras gives Extras, while a longer
        // tag or an empty Rest returns the tag. A colon at index 0, or no colon at all, returns
        // the display name whole.
        String display = ModList.get().getModContainerById(namespace)
                .map(mod -> mod.getModInfo().getDisplayName()).orElse(namespace);
        int colon = display.indexOf(':');
        if (colon <= 0) return display;
        String tag = display.substring(0, colon).trim();
        String rest = display.substring(colon + 1).trim();
        return tag.length() <= 3 && !rest.isEmpty() ? rest : tag;
    }

    /**
     * Tooltip state line; owned skills also say whether they are toggled on.
     */
    private static Component stateText(Row row) {
        return switch (row.state()) {
            case NOT_OWNED -> Component.translatable("tensura_gui.abilities.resist.not_owned");
            case LEARNING -> Component.translatable("tensura_gui.abilities.resist.learning");
            case OWNED -> Component.translatable(row.toggled()
                    ? "tensura_gui.abilities.resist.owned_on"
                    : "tensura_gui.abilities.resist.owned_off");
        };
    }

    /**
     * Text over the detail bar: learn points as earned and needed, or mastery as current (clamped
     * at 0) and max, plus the on/off state for owned skills.
     */
    private static Component barText(Row row) {
        return switch (row.state()) {
            case NOT_OWNED -> Component.translatable("tensura_gui.abilities.resist.not_owned");
            case LEARNING -> Component.translatable("tensura_gui.abilities.learn_points",
                    Fmt.exact(row.learnPoints()), Fmt.exact(row.learnNeeded()));
            case OWNED -> Component.translatable("tensura_gui.abilities.resist.bar_owned",
                    row.mastered()
                            ? Component.translatable("tensura_gui.abilities.mastered")
                            : Component.translatable("tensura_gui.abilities.mastery",
                                    Fmt.exact(Math.max(0, row.mastery())), Fmt.exact(row.maxMastery())),
                    Component.translatable(row.toggled()
                            ? "tensura_gui.abilities.resist.on"
                            : "tensura_gui.abilities.resist.off"));
        };
    }

    /**
     * Cache key and inputs for descLines: the row id and width it was wrapped for, plus the
     * compact text, short and full obtain rules and description version that refresh compares
     * against.
     */
    private ResourceLocation descFor;
    private int descForWidth;
    private List<String> descCompact = List.of();
    private List<String> descFull = List.of();
    /**
     * Runs parallel to descLines: for each line, the index in descObtain of the obtain rule it
     * belongs to, or -1.
     */
    private List<Integer> descSource = List.of();
    /** Obtain rules the cached description was built from. */
    private List<String> descObtain = List.of();
    private long descVersion;
    /**
     * Top y of the description body from the last drawScrolled call.
     */
    private int descTop;
    /** Lead clauses at or beyond this character index are not highlighted. */
    private static final int LEAD_MAX = 48;

    /**
     * Builds descLines and descSource together so they end up the same length; each block that
     * adds lines with no obtain rule behind them pads source with -1.
     */
    private void ensureDescription(Row row, net.minecraft.client.gui.Font font, AbilitiesLayout layout,
                                   Player viewer) {
        if (row.id().equals(descFor) && descForWidth == layout.descW) return;
        descFor = row.id();
        descForWidth = layout.descW;
        descVersion = AbilityDescriptions.version();
        List<FormattedCharSequence> compact = new ArrayList<>();
        List<Integer> source = new ArrayList<>();
        // Obtain data is gathered only when Mods.tensuraRebalanced() is true. The full rule texts
        // are fetched only when there are short ones they could expand.
        List<String> obtain = Mods.tensuraRebalanced()
                ? SkillNumbersTabCompat.obtain(viewer, row.id()) : List.of();
        descObtain = obtain;
        descFull = Mods.tensuraRebalanced() && !obtain.isEmpty()
                ? SkillNumbersTabCompat.obtainFull(viewer, row.id()) : List.of();
        // Compact body from Rebalanced when available, else derived from the skill description.
        descCompact = com.chad.tensuragui.compat.Mods.tensuraRebalanced()
                ? SkillNumbersTabCompat.compact(viewer, row.id(), -1, "") : List.of();
        List<String> compactSrc = descCompact;
        // Without compact text from the compat data, a fallback is derived from the skill's own
        // description. If that throws, the body is empty.
        if (compactSrc.isEmpty()) {
            try {
                compactSrc = com.chad.tensuragui.client.menu.data.DescriptionText
                        .compactFallback(row.skill().getSkillDescription().getString());
            } catch (RuntimeException | LinkageError ignored) {
                compactSrc = List.of();
            }
        }
        for (String paragraph : compactSrc) {
            for (FormattedCharSequence line : font.split(
                    AbilityDescriptions.compactParagraph(paragraph), layout.descW)) {
                compact.add(line);
            }
        }
        while (source.size() < compact.size()) source.add(-1);
        // The obtain section follows a blank spacer. obtainLines reports an index into rules for
        // each emitted line, and the loop maps it back to that text's position in obtain; heading
        // lines stay -1.
        if (!obtain.isEmpty()) {
            compact.add(FormattedCharSequence.EMPTY);
            source.add(-1);
            List<String> rules = DescriptionText.compactObtain(obtain);
            List<Integer> map = new ArrayList<>();
            compact.addAll(obtainLines(font, rules, layout.descW, map));
            for (int m : map) {
                // A wrapped bullet's continuation keeps the same segment identity.
                source.add(m < 0 ? -1 : obtain.indexOf(rules.get(m)));
            }
        }
        // Trailing hint line; source is padded after it so every line has an entry.
        compact.add(FormattedCharSequence.EMPTY);
        compact.addAll(font.split(Component.translatable("tensura_gui.abilities.shift_details")
                .withStyle(ChatFormatting.GRAY), layout.descW));
        while (source.size() < compact.size()) source.add(-1);
        descLines = List.copyOf(compact);
        descSource = List.copyOf(source);
    }

    /** Placeholder shown with no selection: summary counts, the selection hint and, in
     *  Rebalanced, the obtain rules. */
    private void ensurePlaceholder(net.minecraft.client.gui.Font font, AbilitiesLayout layout, Player viewer) {
        // Cached by width alone, and refresh resets it to -1 when the obtain rules change. The
        // summary counts are therefore frozen until one of those rebuilds.
        if (placeholderWidth == layout.descW) return;
        placeholderWidth = layout.descW;
        List<String> rules = Mods.tensuraRebalanced()
                ? SkillNumbersTabCompat.obtainRules(viewer) : List.of();
        placeholderRules = rules;
        List<FormattedCharSequence> lines = new ArrayList<>();
        MutableComponent summary = Component.translatable("tensura_gui.abilities.resist.summary",
                total(), count(State.OWNED), count(State.LEARNING));
        lines.addAll(font.split(
                Component.empty().append(SageLine.Prefix.ANSWER.text().copy().withColor(0x8FF3FF))
                        .append(" ").append(summary), layout.descW));
        lines.addAll(font.split(Component.translatable("tensura_gui.abilities.resist.select_hint"), layout.descW));
        if (!rules.isEmpty()) {
            lines.add(FormattedCharSequence.EMPTY);
            lines.addAll(font.split(heading("tensura_gui.abilities.resist.rules"), layout.descW));
            lines.addAll(bullets(font, rules, layout.descW, null));
        }
        placeholderLines = List.copyOf(lines);
    }

    /** "How to obtain" section: heading followed by the rule bullets; empty for no rules. */
    public static List<FormattedCharSequence> obtainLines(net.minecraft.client.gui.Font font, List<String> rules, int width) {
        return obtainLines(font, rules, width, null);
    }

    /** As above; when {@code sourceIndex} is non-null, it gets one entry per emitted line —
     *  the {@code rules} index that line belongs to (wrap continuations share their bullet's
     *  index; header lines get -1) — so hover tooltips can anchor to wrapped rows. */
    public static List<FormattedCharSequence> obtainLines(net.minecraft.client.gui.Font font, List<String> rules,
                                                          int width, List<Integer> sourceIndex) {
        // Empty rules give an empty list and add nothing to sourceIndex.
        List<FormattedCharSequence> out = new ArrayList<>();
        if (rules.isEmpty()) return out;
        List<FormattedCharSequence> head = font.split(heading("tensura_gui.abilities.how_to_obtain"), width);
        out.addAll(head);
        // One -1 per heading line keeps sourceIndex aligned with out.
        if (sourceIndex != null) for (int i = 0; i < head.size(); i++) sourceIndex.add(-1);
        out.addAll(bullets(font, rules, width, sourceIndex));
        return out;
    }

    /**
     * Bullet lines for rule text: sub-rules indent with a muted dot, a short lead clause before
     * ": " or "? " is highlighted, and wrapped lines hang under the text, not the bullet.
     */
    private static List<FormattedCharSequence> bullets(net.minecraft.client.gui.Font font, List<String> rules,
                                                       int width, List<Integer> sourceIndex) {
        // Each rule yields one composed line per wrapped row, and each row adds its rule index to
        // sourceIndex when a list is given.
        List<FormattedCharSequence> out = new ArrayList<>();
        for (int idx = 0; idx < rules.size(); idx++) {
            String raw = rules.get(idx);
            // Sub-rules carry a two-space prefix that is stripped before layout and replaced by a
            // wider, indented dot marker.
            boolean sub = SkillNumbersTabCompat.isSub(raw);
            String text = sub ? raw.substring("  ".length()) : raw;
            String marker = sub ? "   · " : "• ";
            // lead is leadEnd of the stripped text, where -1 means nothing is highlighted.
            int mw = font.width(marker), lead = leadEnd(text);
            Style body = Style.EMPTY.withColor((sub ? 0xFFB8862E : 0xFFE5BE5E) & 0xFFFFFF);
            // Wraps in the width left after the marker, never narrower than 40px.
            List<FormattedText> rows = font.getSplitter().splitLines(text, Math.max(40, width - mw), Style.EMPTY);
            for (int r = 0; r < rows.size(); r++) {
                // Bullet on the first line, a matching indent on wrapped lines.
                FormattedCharSequence pre = r == 0
                        ? FormattedCharSequence.forward(marker,
                                Style.EMPTY.withColor(sub ? (Palette.muted() & 0xFFFFFF) : 0xEFE6CF))
                        : FormattedCharSequence.forward(" ".repeat(
                                Math.max(1, Math.round(mw / (float) Math.max(1, font.width(" "))))), Style.EMPTY);
                // Highlight the lead clause on the first line only.
                String line = rows.get(r).getString();
                // The lead is split off only when the first wrapped row still holds all of it;
                // otherwise that row is drawn unstyled.
                FormattedCharSequence content = r == 0 && lead > 0 && lead <= line.length()
                        ? FormattedCharSequence.composite(
                                FormattedCharSequence.forward(line.substring(0, lead), body),
                                FormattedCharSequence.forward(line.substring(lead), Style.EMPTY))
                        : FormattedCharSequence.forward(line, Style.EMPTY);
                out.add(FormattedCharSequence.composite(pre, content));
                if (sourceIndex != null) sourceIndex.add(idx);
            }
        }
        return out;
    }

    /** Lead-clause length: through the earliest ": " / "? " before {@link #LEAD_MAX}, else -1. */
    static int leadEnd(String text) {
        // The earliest separator wins, and the result includes the separator's first character,
        // e.g. "Kill: 10 mobs" gives 5 and "Why? Because: x" gives 4. A separator at index 0, or
        // at index 48 or beyond, is ignored.
        int best = -1;
        for (String sep : new String[]{": ", "? "}) {
            int i = text.indexOf(sep);
            if (i > 0 && i < LEAD_MAX && (best < 0 || i + 1 < best)) best = i + 1;
        }
        return best;
    }

    /**
     * Headings are upper-cased translations in one fixed colour.
     */
    private static Component heading(String key) {
        return Component.literal(Component.translatable(key).getString().toUpperCase(Locale.ROOT))
                .withColor(0xF0CC6E);
    }

    // ---- Input -------------------------------------------------------------

    private int rowIndexAt(AbilitiesLayout layout, double mouseX, double mouseY) {
        // While the Survival sheet covers the list, no row is under the cursor. Slots past the end
        // of shown never match.
        if (layout.f.survival() && sheetOpen) return -1;
        for (int i = 0; i < layout.rows; i++) {
            if (listScroll + i >= shown.size()) break;
            if (layout.row(i).contains(mouseX, mouseY)) return i;
        }
        return -1;
    }

    private boolean detailVisible(AbilitiesLayout layout) {
        return !layout.f.survival() || sheetOpen;
    }

    /** True if the click landed on resistance UI. */
    public boolean mouseClicked(AbilitiesLayout layout, double mouseX, double mouseY, int button) {
        // Order matters: Back first, then the list scrollbar, then rows, then the description
        // scrollbar. Any other click inside either well is still consumed.
        boolean survival = layout.f.survival();
        if (survival && sheetOpen && !layout.back.isEmpty() && layout.back.contains(mouseX, mouseY)) {
            sheetOpen = false;
            return true;
        }
        if (!survival || !sheetOpen) {
            if (listBar.mouseClicked(mouseX, mouseY, button)) {
                dragList = true;
                listScroll = listBar.offset();
                return true;
            }
        }
        int index = rowIndexAt(layout, mouseX, mouseY);
        if (index >= 0) {
            // Only the left button selects, but a click with any button on a row is consumed. In
            // Survival, selecting opens the sheet.
            if (button == 0) select(shown.get(listScroll + index), survival);
            return true;
        }
        if (detailVisible(layout) && descBar.mouseClicked(mouseX, mouseY, button)) {
            dragDesc = true;
            setDetailScroll(descBar.offset());
            return true;
        }
        return layout.listWell.contains(mouseX, mouseY) || layout.detailWell.contains(mouseX, mouseY);
    }

    /**
     * Drags go to whichever scrollbar took the press.
     */
    public boolean mouseDragged(double mouseX, double mouseY) {
        if (dragList) {
            listBar.mouseDragged(mouseX, mouseY);
            listScroll = listBar.offset();
            return true;
        }
        if (dragDesc) {
            descBar.mouseDragged(mouseX, mouseY);
            setDetailScroll(descBar.offset());
            return true;
        }
        return false;
    }

    /**
     * Ends both drags, whichever one was active.
     */
    public void mouseReleased() {
        listBar.mouseReleased();
        descBar.mouseReleased();
        dragList = false;
        dragDesc = false;
    }

    public boolean mouseScrolled(AbilitiesLayout layout, double mouseX, double mouseY, double delta) {
        boolean survival = layout.f.survival();
        // The wheel over the list scrolls it unless the Survival sheet covers it; over a visible
        // detail well it scrolls the current body.
        if (layout.listWell.contains(mouseX, mouseY) && (!survival || !sheetOpen)) {
            listBar.scroll(delta, 1);
            listScroll = listBar.offset();
            return true;
        }
        if (detailVisible(layout) && layout.detailWell.contains(mouseX, mouseY)) {
            descBar.scroll(delta, 1);
            setDetailScroll(descBar.offset());
            return true;
        }
        return false;
    }

    /**
     * descBar serves both bodies, so its offset goes to the description when a visible row is
     * selected and to the placeholder otherwise.
     */
    private void setDetailScroll(int offset) {
        if (selectedRow().isPresent()) descScroll = offset;
        else placeholderScroll = offset;
    }

    public boolean keyPressed(AbilitiesLayout layout, int keyCode) {
        if (keyCode == 256 && layout.f.survival() && sheetOpen) { // Esc closes the sheet
            sheetOpen = false;
            return true;
        }
        if (keyCode != 264 && keyCode != 265) return false; // Down / Up
        if (shown.isEmpty()) return false;
        // current stays -1 when nothing in shown is selected, so Down picks row 0 and Up also
        // clamps to row 0.
        int current = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).id().equals(selected)) { current = i; break; }
        }
        // Clamped to the list ends, so Up on the first row and Down on the last row stay put.
        int next = Math.max(0, Math.min(shown.size() - 1, current + (keyCode == 264 ? 1 : -1)));
        select(shown.get(next), false);
        // Scrolls only as far as needed: with 9 rows and offset 0, moving to index 9 sets the
        // offset to 1.
        if (next < listScroll) listBar.setOffset(next);
        else if (next >= listScroll + layout.rows) listBar.setOffset(next - layout.rows + 1);
        listScroll = listBar.offset();
        return true;
    }

    /** Hover tooltip lines, or null when there is none. */
    public List<net.minecraft.network.chat.Component> tooltip(AbilitiesLayout layout, int mouseX, int mouseY) {
        // The row tooltip is checked first and wins over the detail panel.
        int index = rowIndexAt(layout, mouseX, mouseY);
        if (index >= 0) {
            Row row = shown.get(listScroll + index);
            return List.of(row.name(),
                    typeLine(row).copy().withStyle(ChatFormatting.GRAY),
                    stateText(row).copy().withStyle(ChatFormatting.GRAY),
                    Component.translatable("tensura_gui.abilities.resist.row_help")
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Detail-panel tooltips are Rebalanced-only.
        Optional<Row> hovered = selectedRow();
        if (hovered.isEmpty() || !detailVisible(layout)
                || !layout.detailWell.contains(mouseX, mouseY)
                || !com.chad.tensuragui.compat.Mods.tensuraRebalanced()) return null;
        net.minecraft.client.player.LocalPlayer viewer = net.minecraft.client.Minecraft.getInstance().player;
        // Shift: the numbers block for the selected row.
        if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
            List<String> block = com.chad.tensuragui.client.compat.rebalanced.RebalancedCompat
                    .numbersBlock(viewer, hovered.get().id());
            if (block.isEmpty()) return null;
            List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
            lines.add(Component.translatable("tensura_gui.menu.skills.numbers"));
            wrapInto(lines, block, "");
            return lines;
        }
        // Otherwise the full text of a shortened obtain rule under the cursor.
        int line = descScroll + (mouseY - descTop) / Math.max(1, layout.descPitch);
        // Maps the pointer to a description line. The mouseY check is needed because integer
        // division rounds toward zero, so a point just above descTop would otherwise still give
        // line descScroll.
        if (mouseY < descTop || line < 0 || line >= descSource.size()) return null;
        int seg = descSource.get(line);
        // Only shortened rules get a tooltip. A line outside the obtain section, a missing full
        // text, or a full text equal to its short form gives none.
        if (seg < 0 || seg >= descObtain.size() || seg >= descFull.size()
                || descFull.get(seg).equals(descObtain.get(seg))) return null;
        String text = descFull.get(seg);
        List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
        lines.add(Component.translatable("tensura_gui.abilities.resist.full_list"));
        // Strips the two-space sub-rule prefix before wrapping.
        wrapInto(lines, List.of(SkillNumbersTabCompat.isSub(text)
                ? text.substring("  ".length()) : text), "");
        return lines;
    }

    /** Word-wrap {@code texts} to a tooltip-sized width (at most 300px) under {@code lines}. */
    private static void wrapInto(List<net.minecraft.network.chat.Component> lines, List<String> texts,
                                 String prefix) {
        // Width is the scaled window width minus 40, kept between 120 and 300, e.g. a window 200
        // wide gives 160 and one 100 wide gives 120.
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        int width = Math.max(120, Math.min(300,
                net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScaledWidth() - 40));
        for (String text : texts) {
            for (net.minecraft.network.chat.FormattedText wrapped
                    : font.getSplitter().splitLines(prefix + text, width, net.minecraft.network.chat.Style.EMPTY)) {
                lines.add(Component.literal(wrapped.getString()).withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /** Widest dropdown label that fits {@code maxWidth}, else the shortest one. */
    public static Component dropdownLabel(int maxWidth) {
        // Candidates are tried widest first; if none fits, the last key is returned anyway.
        String[] candidates = {
                "tensura_gui.abilities.all_resistances",
                "tensura_gui.abilities.resist.dropdown",
                "tensura_gui.abilities.resist.dropdown_short"
        };
        for (String key : candidates) {
            Component label = Component.translatable(key);
            if (TextStyles.width(label) <= maxWidth) return label;
        }
        return Component.translatable(candidates[candidates.length - 1]);
    }
}
