/*
 * Runs the Skills tab of the menu. It loads the player's skills into a catalog, filters and sorts
 * them into the shown list, and paints three things: that list, a detail panel for the selected
 * skill, and a dock of eight slots for each of nine presets, plus three deep slots when a mod
 * provides them. init builds the widgets from an AbilitiesLayout, tick refreshes the catalog every
 * five ticks, and render repaints each frame. The mouse and key handlers turn clicks, drags and
 * keys into SkillBar bind, clear, mode and preset calls, and BindTracker reports their outcomes
 * back to the dock. Kind, category, search text, the per-kind selection, the viewed preset and the
 * list scroll are static, so they outlive each instance; the rest is rebuilt per instance, and
 * ctx, frame and L must be set by init before any paint or input method runs.
 */
package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.chronicle.ChroniclePageLayouts;
import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.compat.rebalanced.RebalancedCompat;
import com.chad.tensuragui.client.compat.rebalanced.SkillNumbersTabCompat;
import com.chad.tensuragui.client.invui.StyleContentArt;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.menu.data.AbilityDescriptions;
import com.chad.tensuragui.client.menu.data.DescriptionText;
import com.chad.tensuragui.client.menu.data.SkillCatalog;
import com.chad.tensuragui.client.menu.data.SkillEntry;
import com.chad.tensuragui.client.menu.data.SkillKind;
import com.chad.tensuragui.client.menu.layout.AbilitiesLayout;
import com.chad.tensuragui.client.menu.layout.TabFrame;
import com.chad.tensuragui.client.menu.view.abilities.AllResistancesView;
import com.chad.tensuragui.client.menu.view.abilities.BindTracker;
import com.chad.tensuragui.client.menu.view.abilities.SeenSkills;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel;
import com.chad.tensuragui.client.skills.DeepSlots;
import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.client.skills.SkillKeys;
import com.chad.tensuragui.client.skills.SlotView;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.Bar;
import com.chad.tensuragui.client.ui.widget.Chip;
import com.chad.tensuragui.client.ui.widget.IconButton;
import com.chad.tensuragui.client.ui.widget.Keycap;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.Medallion;
import com.chad.tensuragui.client.ui.widget.Pill;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.PresetButton;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.SkillDockSkin;
import com.chad.tensuragui.client.ui.widget.SkillSlot;
import com.chad.tensuragui.client.ui.widget.TButton;
import com.chad.tensuragui.client.ui.widget.TTextField;
import com.chad.tensuragui.client.ui.widget.Toggle;
import com.chad.tensuragui.compat.Mods;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModList;

import org.lwjgl.glfw.GLFW;

/**
 * The Skills tab: kind sub-tabs, category chips, a searchable skill list, a detail panel with
 * modes and description, and the skill dock with its presets.
 */
public final class SkillsView implements MenuTabView, TabExtras {

    // --- shared state --------------------------------------------------

    private static SkillKind kind = SkillKind.SKILL;
    /**
     * Category filter inside the current kind; null means every category. setKind, setCategory and
     * inspect write it, and chip painting compares it by identity with each chip's enum to mark
     * the selected chip.
     */
    private static Enum<?> category;
    /**
     * Raw text of the search box, kept static so reopening the tab restores it. The filter popover
     * writes "f:" tokens into it through the box. renderList shows the plain empty message when
     * this is empty and the no-match message otherwise.
     */
    private static String search = "";
    /**
     * Selected skill id for each kind, so every sub-tab keeps its own selection across switches.
     * An id here may name a skill that the current filters hide; selected() then returns empty
     * while the stored id stays.
     */
    private static final EnumMap<SkillKind, ResourceLocation> SELECTED =
            new EnumMap<>(SkillKind.class);
    /**
     * Preset the dock shows and edits, 0 to 8. It can differ from the active preset, which
     * produces the warning strip and the orange counter. Values below 0 or above 8 are replaced by
     * the active preset in init; -1 is the starting value before that.
     */
    private static int viewedPreset = -1;
    /**
     * Index into shown of the first visible row. After each setOffset the value is read back from
     * listBar, so it follows whatever the bar accepts.
     */
    private static int listScroll;

    /** Sub-tab kinds, in {@link SkillKind#values()} order. */
    private static final SkillKind[] KINDS = SkillKind.values();
    /**
     * Sub-tab emblems, indexed in parallel with KINDS and KIND_ICON_H, so their order must stay
     * skill, magic, battlewill to match SkillKind.values().
     */
    private static final ResourceLocation[] KIND_ICONS =
            {TabPaint.SKILL_TAB, TabPaint.MAGIC_TAB, TabPaint.BATTLEWILL_TAB};
    // Draw height of each sub-tab emblem.
    private static final int[] KIND_ICON_H = {16, 16, 13};

    // --- live (per init) -------------------------------------------------

    private MenuContext ctx;
    /**
     * Frame derived from the canvas. survival() picks the narrow layout, where the detail sheet
     * replaces the list; regular() picks the full-length hint texts and adds the mod name to the
     * type line.
     */
    private TabFrame frame;
    /**
     * Layout geometry for every rect this view paints or hit-tests. It is rebuilt in init and on
     * every kind change, because the constructor takes a battlewill flag, and each rebuild
     * re-applies the chronicle page adjustments.
     */
    private AbilitiesLayout L;

    /**
     * Catalog of held skills, refreshed in init, every five ticks in tick, and in debugInspect. It
     * supplies the row query, the per-category counts and find() by id for binds and inspection.
     */
    private final SkillCatalog catalog = new SkillCatalog();
    /**
     * Filtered and sorted entries for the current kind. Rows index into it as listScroll plus the
     * row number. requery replaces it with a new list rather than editing it.
     */
    private List<SkillEntry> shown = List.of();

    /**
     * Scrollbar for the result list. Its track comes from the layout in init and setKind; its
     * content size is reset in requery and on every list paint.
     */
    private final Scrollbar listBar = new Scrollbar(Rect.EMPTY);
    /**
     * Scrollbar for the description box. Its track is recomputed on every detail paint from the
     * sage box, so the empty rect here is only a placeholder until then.
     */
    private final Scrollbar descBar = new Scrollbar(Rect.EMPTY);

    private TTextField searchBox;
    private TTextField nameBox;
    /**
     * Preset name as last loaded or committed. commitRename compares the field against it so an
     * unchanged name is never sent again.
     */
    private String nameOriginal = "";

    /**
     * Null when the layout leaves no room for them. setActiveBtn and clearBtn are created or
     * cleared together, which is why render styles clearBtn after checking only setActiveBtn.
     */
    private TButton setActiveBtn;
    private TButton clearBtn;
    private TButton lockBtn;
    private Toggle toggleBtn;

    // --- interaction state ------------------------------------------------

    /** Keyboard-bind mode: this slot index waits for a row click. -1 = idle. */
    private int armed = -1;

    /** The last clicked row's skill, bound by clicking an empty slot (or any slot with Shift). */
    private ResourceLocation picked;

    /** The mode chosen in the detail panel, applied on bind. */
    private int pendingMode;

    /** Tracks sent binds so the dock can show pending, success and veto states. */
    private final BindTracker binds = new BindTracker();

    /** The opt-in all-resistances view. */
    private final AllResistancesView resists = new AllResistancesView();
    /**
     * Created only when the layout has a filter button and no category dropdown, because the
     * dropdown offers the resistances entry itself. While null, render draws no active ring.
     */
    private IconButton resistsBtn;

    /** Whether the search box currently shows the resistance placeholder. */
    private boolean hintResists;

    /**
     * What the current left-button press started on; NONE between presses. ROW and SLOT presses
     * can become drags once the pointer moves far enough, and the two SCROLL values route later
     * drags to the list or description scrollbar.
     */
    private enum Press { NONE, ROW, SLOT, SCROLL_LIST, SCROLL_DESC }

    /**
     * Per-slot results filled by binds.poll. pollBinds resets each entry to null after reading it,
     * so one veto gives one sound and one toast.
     */
    private final BindTracker.Result[] outcome = new BindTracker.Result[8];

    /**
     * One reusable Look per dock slot. renderDock clears and refills each one every frame instead
     * of allocating new ones.
     */
    private final SkillSlot.Look[] looks = new SkillSlot.Look[8];
    /**
     * Reusable Looks for the three deep slots, cleared and refilled per frame like looks.
     */
    private final SkillSlot.Look[] deepLooks = new SkillSlot.Look[3];
    private Press press = Press.NONE;
    private SkillEntry pressEntry;
    private int pressSlot = -1;
    private int pressRowIndex = -1;
    /**
     * Screen point of the press. A ROW or SLOT press turns into a drag only once the pointer is
     * more than 3 px from it.
     */
    private double pressX;
    private double pressY;
    private boolean dragging;
    /**
     * Whether Shift was held when a slot was pressed. On release that makes the click arm the slot
     * even if it holds a skill, instead of inspecting it.
     */
    private boolean pressAssign;
    private int mouseX;
    private int mouseY;
    /**
     * Set by Up and Down and cleared by any mouse click. While set, hoverTarget falls back to the
     * selected skill, so skill keys bind it with the pointer anywhere.
     */
    private boolean keyboardMode;

    private Popover filterPop;
    private Popover slotPop;
    private Popover categoryPop;
    private Popover presetPop;
    /**
     * Dock slot the slot popover acts on. Each slot entry checks that this is at least 0 before it
     * enables itself.
     */
    private int slotPopUi = -1;

    /**
     * Time in ms until which the clear button waits for a confirming second click; 0 ends the wait
     * at once.
     */
    private long clearConfirmUntil;
    private long toastUntil;
    /**
     * Notice shown on the sage line until toastUntil, two seconds after showToast.
     */
    private Component toast;
    /**
     * Ticks left before the toggle may be pressed again. It is set to 10 after a successful toggle
     * and counts down in tick.
     */
    private int toggleCooldown;
    private long lastPresetClickAt;
    /**
     * Last preset cell clicked and when it was clicked, used to detect a double click within 300
     * ms.
     */
    private int lastPresetClicked = -1;
    /**
     * Time of the last preset change, handed to the medallion. It starts at Long.MIN_VALUE, so no
     * change is on record before the first one.
     */
    private long presetChangedAt = Long.MIN_VALUE;
    /**
     * Ticks counted by this instance. It drives the five-tick catalog refresh, the 20-tick name
     * resync and the 40-tick description refresh.
     */
    private int age;

    /** Narrow layout: whether the detail sheet is showing instead of the list. */
    private boolean sheetOpen;
    /**
     * Start of the sheet's 140 ms slide-in, read by renderDetail.
     */
    private long sheetOpenedAt;

    private int descScroll;
    /**
     * Wrapped description lines cached by ensureDescription. The descFor* fields below are the
     * cache key; setting descFor to null forces a rebuild on the next paint.
     */
    private List<FormattedCharSequence> descLines = List.of();
    private ResourceLocation descFor;
    private int descForWidth;
    /**
     * Starts at -1 so the first comparison with a real mode index fails and the first paint builds
     * the lines.
     */
    private int descForMode = -1;
    private String descForModeName = "";
    private long descForVersion = Long.MIN_VALUE;
    private double descForMastery;
    private boolean descForToggle;

    /** Description lines that fit in the box, captured at paint for page scrolling. */
    private int descVisible;

    /** Tick the description was last re-derived. */
    private int descRefreshTick;

    /**
     * Fills both Look arrays so renderDock can call clear() on every element without null checks.
     */
    public SkillsView() {
        for (int slot = 0; slot < 8; slot++) {
            looks[slot] = new SkillSlot.Look();
        }
        for (int deep = 0; deep < 3; deep++) {
            deepLooks[deep] = new SkillSlot.Look();
        }
    }

    /** Skills the player holds but has not yet seen in this tab. */
    public static int newSkillCount(net.minecraft.client.player.LocalPlayer player) {
        if (player == null) {
            return 0;
        }
        // Uses a separate catalog so it can run without an open tab and leaves the tab's own list,
        // scroll and selection alone. Returns 0 when there is no player.
        SkillCatalog scan = new SkillCatalog();
        scan.refresh(player);
        java.util.List<ResourceLocation> held = new java.util.ArrayList<>();
        for (SkillEntry entry : scan.all()) {
            held.add(entry.id());
        }
        return SeenSkills.countNew(player.getUUID(), held);
    }

    // --- debug accessors ----------------------------------------------------

    /** Centre of result row {@code row}. */
    public double[] debugRowCenter(int row) {
        // Mid-point of the row rect, for a test driver to click on; rows are numbered from the top
        // of the visible list, not by index in shown.
        Rect r = L.row(row);
        return new double[]{r.x() + r.w() / 2.0, r.y() + r.h() / 2.0};
    }

    public double[] debugSlotCenter(int slot) {
        Rect r = L.slot(slot);
        return new double[]{r.x() + r.w() / 2.0, r.y() + r.h() / 2.0};
    }

    public double[] debugPresetCenter(int preset) {
        // When the layout has a preset chip instead of preset cells, every index maps to the
        // chip's centre.
        Rect r = L.presetChip.isEmpty() ? L.preset(preset) : L.presetChip;
        return new double[]{r.x() + r.w() / 2.0, r.y() + r.h() / 2.0};
    }

    /** The preset the bar currently shows (-1 before init). */
    public int debugViewedPreset() {
        return viewedPreset;
    }

    public double[] debugNameCenter(int slot) {
        // Null when the layout has no name field.
        return L.nameField.isEmpty() ? null : new double[]{
                L.nameField.x() + L.nameField.w() / 2.0, L.nameField.y() + L.nameField.h() / 2.0};
    }

    public String debugPresetName(int preset) {
        return SkillBar.presetName(preset);
    }

    /** A point inside the search field. */
    public double[] debugSearchCenter(int slot) {
        // A point 20 px inside the field's left edge, clear of any trailing icon.
        return new double[]{L.search.x() + 20, L.search.y() + L.search.h() / 2.0};
    }

    /** A category chip. */
    public double[] debugChip(int i) {
        List<Rect> chips = chipRects();
        // The y is 7 px below the chip's top, inside a chip row. Returns null past the last chip,
        // which with the category dropdown means any index above 0.
        return i < chips.size() ? new double[]{
                chips.get(i).x() + chips.get(i).w() / 2.0, chips.get(i).y() + 7} : null;
    }

    /** A sub-tab button centre by kind index (0 SKILL, 1 MAGIC, 2 BATTLEWILL). */
    public double[] debugSubtab(int i) {
        Rect r = L.subtabs[i];
        // The y sits 8 px below the sub-tab's top.
        return new double[]{r.x() + r.w() / 2.0, r.y() + 8};
    }

    /** A mode chip of the selected skill. */
    public double[] debugModeChip(int i) {
        java.util.Optional<SkillEntry> found = selected();
        if (found.isEmpty()) {
            return null;
        }
        List<ModeChip> chips = modeChips(found.get());
        // Null when nothing is selected or the index is past the last chip. With overflowing modes
        // there is only one chip, so only index 0 answers.
        return i < chips.size() ? new double[]{
                chips.get(i).r().x() + chips.get(i).r().w() / 2.0,
                chips.get(i).r().y() + 6} : null;
    }

    /** The dock's slot map as text. */
    public String debugSlots() {
        // For example "viewed=0 active=0 armed=-1 : ns:a#0 - - - - - - -", with each slot shown as
        // its skill id and mode index, or "-" when empty.
        StringBuilder sb = new StringBuilder("viewed=" + viewedPreset + " active=" + active()
                + " armed=" + armed + " :");
        for (int i = 0; i < 8; i++) {
            SlotView sv = slotView(i);
            sb.append(' ').append(sv.isEmpty() ? "-" : sv.skillId() + "#" + sv.mode());
        }
        return sb.toString();
    }

    /** The selected skill id, marked when it is not in the shown list. */
    public String debugSelected() {
        ResourceLocation id = SELECTED.get(kind);
        // Reports the stored id even when selected() is empty because filters hide that skill.
        return id + (selected().isPresent() ? "" : " (not shown)");
    }

    /** The rows currently listed (ids in order). */
    public String debugShown() {
        StringBuilder sb = new StringBuilder();
        for (SkillEntry entry : shown) {
            sb.append(entry.id()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Navigate the way slot inspection does: reset the category and select the skill, then
     * show mode {@code modeIndex}. Returns whether the skill ended up selected.
     */
    public boolean debugInspect(ResourceLocation id, int modeIndex) {
        // Refreshes first so a skill gained since the last tick can be found. Clearing category
        // and armed keeps shownMode from following an armed slot.
        catalog.refresh(ctx.player());
        category = null;
        armed = -1;
        inspect(id);
        java.util.Optional<SkillEntry> now = selected();
        if (now.isEmpty() || !now.get().id().equals(id)) {
            return false;
        }
        // Wraps the index into the skill's mode range. With 3 modes, -1 gives 2 and 4 gives 1; a
        // skill with no modes gives 0 through the max(1, ...) guard.
        pendingMode = Math.floorMod(modeIndex, Math.max(1, now.get().modes()));
        // Builds the lines now rather than at the next paint, so the debug readers see them at
        // once.
        ensureDescription(now.get(), ctx.font());
        return true;
    }

    /**
     * The selected skill's description paragraphs as plain text (empty line = blank row).
     * Empty when nothing is selected.
     */
    public List<String> debugDescriptionParagraphs() {
        // Uses the same mode the panel shows (shownMode) so the text matches what a player would
        // read.
        return selected().map(entry -> AbilityDescriptions
                .paragraphs(ctx.player(), entry, shownMode(entry)).stream()
                .map(Component::getString).toList()).orElse(List.of());
    }

    /** How many description lines the detail box shows at once. */
    public int debugDescriptionVisibleLines() {
        // Same formula renderDetail uses. For example a box bottom of 200, a first row at 150 and
        // a pitch of 9 give (200 - 4 - 150) / 9 = 5 lines.
        return (L.sageBox.bottom() - 4 - L.sageRowY) / L.descPitch;
    }

    // --- lifecycle ---------------------------------------------------------

    @Override
    public void init(MenuContext ctx, Rect canvas) {
        this.ctx = ctx;
        this.frame = TabFrame.of(canvas);
        // The battlewill sub-tab gets its own geometry. The chronicle skin then moves parts of the
        // layout for its page.
        this.L = new AbilitiesLayout(frame, kind == SkillKind.BATTLEWILL, ctx.menuStyle());
        if (ctx.chronicle()) {
            ChroniclePageLayouts.skills(L);
        }
        LocalPlayer player = ctx.player();
        // The static preset survives across tabs, so the active preset is used only when no valid
        // one is held.
        if (viewedPreset < 0 || viewedPreset > 8) {
            viewedPreset = SkillBar.activePreset(player);
        }
        // The catalog must be filled before requery and the seen seeding below, both of which read
        // it.
        catalog.refresh(player);
        // Seed the seen set with every skill the player holds.
        List<ResourceLocation> seen = new ArrayList<>();
        for (SkillEntry entry : catalog.all()) {
            seen.add(entry.id());
        }
        if (player != null) {
            SeenSkills.seed(player.getUUID(), seen);
        }
        // Called after L is set so the list bar gets the layout's row count rather than the
        // default of 9.
        requery();
        resists.refresh(player, search, L);
        listBar.setTrack(L.scrollTrack);
        descBar.setTrack(L.descScroll);

        Font font = ctx.font();
        searchBox = new TTextField(font, L.search,
                Component.translatable("tensura_gui.abilities.search"));
        searchBox.setMaxLength(50);
        // Records which hint is set so render resets it only when the resistances mode flips.
        hintResists = AllResistancesView.active();
        searchBox.setHint(searchHint());
        // The value is restored before the responder is attached, so restoring it does not reset
        // the scroll or requery a second time.
        searchBox.setValue(search);
        // Integer.MIN_VALUE is the layout's marker for "no search glyph".
        if (L.searchGlyphX != Integer.MIN_VALUE) {
            searchBox.trailingIcon(Sprites.Icon.SEARCH, 0.9F);
        }
        // Each edit stores the text, returns the list to its top, requeries and refreshes the
        // resistances so both views follow the same search.
        searchBox.setResponder(value -> {
            search = value;
            listScroll = 0;
            requery();
            resists.refresh(ctx.player(), search, L);
        });
        ctx.addWidget(searchBox);

        // The filter button exists only when the layout gives it a rect.
        if (!L.filterButton.isEmpty()) {
            ctx.addWidget(new IconButton(L.filterButton, Sprites.Icon.FUNNEL,
                            Component.translatable("tensura_gui.abilities.filters"),
                            this::openFilterPopover)
                    .tooltip(() -> List.of(Component.translatable("tensura_gui.abilities.filters"),
                            Component.translatable("tensura_gui.abilities.filters.desc")
                                    .withStyle(ChatFormatting.GRAY))));
        }
        // A button beside the search box toggles the resistances view, unless the category
        // dropdown offers it instead.
        resistsBtn = null;
        if (!L.filterButton.isEmpty() && !L.categoryDropdown) {
            // A 16 by 16 button placed 20 px left of the search field, level with the filter
            // button. Each click flips the resistances view.
            resistsBtn = ctx.addWidget(new IconButton(
                            new Rect(L.search.x() - 20, L.filterButton.y(), 16, 16),
                            Sprites.Icon.BOOK,
                            Component.translatable("tensura_gui.abilities.all_resistances"),
                            () -> showResistances(!AllResistancesView.active()))
                    .tooltip(() -> List.of(Component.translatable("tensura_gui.abilities.all_resistances"),
                            Component.translatable("tensura_gui.abilities.all_resistances.desc")
                                    .withStyle(ChatFormatting.GRAY))));
        }
        // Needs both a layout slot and the extras mod; it opens the prestige screen at its
        // skill-locks section.
        if (!L.lockButton.isEmpty() && Mods.slimeThroneExtras()) {
            ctx.addWidget(new IconButton(L.lockButton, Sprites.Icon.LOCK,
                            Component.translatable("tensura_gui.honour.skill_lock"),
                            () -> PrestigeView.open(PrestigeModel.Section.SKILL_LOCKS))
                    .tooltip(() -> List.of(Component.translatable("tensura_gui.honour.skill_lock"),
                            Component.translatable("tensura_gui.honour.skill_lock.desc")
                                    .withStyle(ChatFormatting.GRAY),
                            Component.translatable("tensura_gui.tooltip.from_mod", modName("stextras"))
                                    .withStyle(ChatFormatting.DARK_GRAY))));
        }

        // The toggle is enabled only when the cooldown has run out, the selected skill can be
        // toggled and interacted with, and the detail panel is visible. The tooltip appears only
        // for an untoggleable skill.
        toggleBtn = ctx.addWidget(new Toggle(L.toggle, L.toggleCompact,
                () -> selected().map(SkillEntry::toggled).orElse(false),
                this::toggleSelected, Component.translatable("tensura_gui.abilities.toggle"))
                .enabled(() -> toggleCooldown == 0
                        && selected().map(entry -> entry.canBeToggled() && entry.canInteract())
                        .orElse(false) && detailVisible())
                .tooltip(() -> selected().filter(entry -> !entry.canBeToggled()).isPresent()
                        ? List.of(Component.translatable("tensura.ability_selection.untoggleable"))
                        : null));
        if (!L.lockDetail.isEmpty()) {
            // Lock button for the selected skill; its label shows the locks used against capacity,
            // or an unlock label for a locked skill.
            lockBtn = ctx.addWidget(new TButton(L.lockDetail, Component.empty(),
                            this::lockSelected)
                    .label(this::lockLabel)
                    .enabled(() -> selected().map(entry -> SkillBar.canToggleLock(entry.instance()))
                            .orElse(false))
                    .tooltip(this::lockTooltip));
        }
        if (!L.nameField.isEmpty()) {
            nameBox = new TTextField(font, L.nameField,
                    Component.translatable("tensura_gui.abilities.preset_name"));
            // Preset names are capped at 20 characters; the search box allows 50.
            nameBox.setMaxLength(20);
            // Loads the viewed preset's name into the field and nameOriginal before the field is
            // added.
            loadPresetName();
            ctx.addWidget(nameBox);
        } else {
            nameBox = null;
        }
        if (!L.setActive.isEmpty()) {
            // The label and enabled state are suppliers, so they follow viewedPreset and the
            // active preset without a rebuild.
            setActiveBtn = ctx.addWidget(new TButton(L.setActive, Component.empty(),
                            this::setActive)
                    .label(() -> Component.translatable(viewedPreset != active()
                            ? "tensura_gui.abilities.set_active" : "tensura_gui.abilities.active"))
                    .enabled(() -> viewedPreset != active()));
            // Clear-bar button; its label flips to Confirm while a confirmation is pending. The
            // tooltip shows the preset 1-based, so viewed preset 0 reads as 1.
            clearBtn = ctx.addWidget(new TButton(L.clearBar, Component.empty(),
                            this::clearBarClicked)
                    .label(() -> Component.translatable(confirming()
                            ? "tensura_gui.abilities.confirm" : "tensura_gui.abilities.clear_bar"))
                    .tooltip(() -> List.of(
                            Component.translatable("tensura_gui.abilities.clear_bar"),
                            Component.translatable("tensura_gui.abilities.clear_bar.desc",
                                    viewedPreset + 1).withStyle(ChatFormatting.GRAY))));
        } else {
            setActiveBtn = null;
            clearBtn = null;
        }

        // The back button exists only if the sheet is open when init runs; the code that opens or
        // closes the sheet therefore also calls ctx.requestRebuild.
        if (frame.survival() && sheetOpen) {
            ctx.addWidget(new TButton(L.back, Component.translatable("tensura_gui.abilities.back"),
                    () -> sheetOpen = false).icon(Sprites.Icon.BACK));
        }
        buildPopovers();
    }

    private void buildPopovers() {
        // Builds the two fixed popovers. The category and preset popovers are left null because
        // their contents depend on live counts and names.
        List<Popover.Entry> filters = new ArrayList<>();
        for (String f : SkillCatalog.FILTERS) {
            // The superseded filter is offered only when the rebalanced mod is present.
            if (f.equals("superseded") && !Mods.tensuraRebalanced()) {
                continue; // only offered with the rebalanced mod
            }
            // Picking a filter writes its "f:" token into the search box.
            String text = "f:" + f;
            // Each entry captures its own token text, so picking "f:x" writes exactly that into
            // the search box.
            filters.add(Popover.Entry.of(null, Component.literal(text),
                    () -> { if (searchBox != null) searchBox.setValue(text); }));
        }
        filters.add(Popover.Entry.of(Sprites.Icon.BOOK,
                Component.translatable("tensura_gui.abilities.all_resistances"),
                () -> showResistances(true)));
        filters.add(Popover.Entry.of(Sprites.Icon.CLOSE,
                Component.translatable("tensura_gui.abilities.filters.clear"),
                () -> { if (searchBox != null) searchBox.setValue(""); }));
        filterPop = new Popover(filters, 16, 0); // sized to its content

        List<Popover.Entry> slot = new ArrayList<>();
        // Each slot entry pairs an enable check with an action. All of them read slotPopUi at
        // click time, so one popover serves every slot.
        slot.add(new Popover.Entry(Sprites.Icon.CLOSE,
                Component.translatable("tensura_gui.abilities.slot.clear"),
                () -> slotPopUi >= 0 && !slotView(slotPopUi).isEmpty(),
                () -> clearSlot(slotPopUi), null));
        slot.add(new Popover.Entry(Sprites.Icon.PLUS,
                Component.translatable("tensura_gui.abilities.slot.next_mode"),
                () -> slotPopUi >= 0 && slotView(slotPopUi).modeCount() > 1,
                () -> cycleMode(slotPopUi, false), null));
        slot.add(new Popover.Entry(Sprites.Icon.BACK,
                Component.translatable("tensura_gui.abilities.slot.prev_mode"),
                () -> slotPopUi >= 0 && slotView(slotPopUi).modeCount() > 1,
                () -> cycleMode(slotPopUi, true), null));
        slot.add(new Popover.Entry(Sprites.Icon.EYE,
                Component.translatable("tensura_gui.abilities.slot.inspect"),
                () -> slotPopUi >= 0 && !slotView(slotPopUi).isEmpty(),
                () -> inspectSlot(slotView(slotPopUi)), null));
        // The slot menu is at least 96 wide and grows to fit its longest label.
        int slotPopW = 96;
        // The width covers the longest label plus 24 px for the icon and 8 px of padding. An 80 px
        // label gives 80 + 24 + 8 = 112, which beats the 96 minimum.
        for (Popover.Entry entry : slot) {
            slotPopW = Math.max(slotPopW, TextStyles.width(entry.label()) + 24 + 8);
        }
        slotPop = new Popover(slot, 16, slotPopW);

        categoryPop = null; // built on demand: its content follows the kind and counts
        presetPop = null;
    }

    private void openFilterPopover() {
        // Closes the other popovers first so at most one is open, since input goes to the first
        // open one found.
        closePopovers();
        filterPop.openBelow(L.filterButton, true, ctx.canvasWidth(), ctx.canvasHeight());
    }

    private void openCategoryPopover() {
        closePopovers();
        List<Popover.Entry> entries = new ArrayList<>();
        // "All" comes first with the kind's total, then one entry per category with its count in
        // brackets.
        entries.add(Popover.Entry.of(null, Component.translatable("tensura_gui.abilities.all")
                .append(" (" + catalog.count(kind, null) + ")"), () -> setCategory(null)));
        for (Enum<?> c : kind.categories()) {
            entries.add(Popover.Entry.of(null,
                    TabPaint.plain(SkillKind.categoryName(c)).copy()
                            .append(" (" + catalog.count(kind, c) + ")"), () -> setCategory(c)));
        }
        // The resistances entry appears only under the SKILL kind, since showResistances switches
        // to that kind anyway.
        if (kind == SkillKind.SKILL) {
            entries.add(Popover.Entry.of(Sprites.Icon.BOOK,
                    Component.translatable("tensura_gui.abilities.all_resistances")
                            .append(" (" + resists.total() + ")"),
                    () -> showResistances(true)));
        }
        // In resistances mode a back entry is placed at the top so leaving the view is the first
        // choice.
        if (AllResistancesView.active()) {
            entries.add(0, Popover.Entry.of(Sprites.Icon.BACK,
                    Component.translatable("tensura_gui.abilities.resist.back"),
                    () -> showResistances(false)));
        }
        categoryPop = new Popover(entries, 16, 0);
        // Opened 2 px below the chip row at the chip's left edge, bounded by the canvas size.
        categoryPop.open(L.chipX, L.chipY + L.chipH + 2, guiW(), guiH());
    }

    private void openPresetPopover() {
        closePopovers();
        List<Popover.Entry> entries = new ArrayList<>();
        int active = active();
        // One entry per preset, numbered from 1. A crown marks the active preset, and the viewed
        // preset is white while the others are grey.
        for (int p = 0; p < 9; p++) {
            final int preset = p;
            String name = SkillBar.presetName(p);
            entries.add(Popover.Entry.of(p == active ? Sprites.Icon.CROWN : null,
                    Component.literal((p + 1) + "  " + name)
                            .withStyle(p == viewedPreset ? ChatFormatting.WHITE : ChatFormatting.GRAY),
                    () -> viewPreset(preset)));
        }
        // Set-active is enabled only when the viewed preset is not already active.
        entries.add(new Popover.Entry(Sprites.Icon.CHECK,
                Component.translatable("tensura_gui.abilities.set_active"),
                () -> viewedPreset != active(), this::setActive, null));
        entries.add(Popover.Entry.of(Sprites.Icon.CLOSE,
                Component.translatable("tensura_gui.abilities.clear_bar"), this::clearBarClicked));
        presetPop = new Popover(entries, 16, 0);
        presetPop.openBelow(L.presetChip, true, guiW(), guiH());
    }

    private void closePopovers() {
        for (Popover popover : popovers()) {
            popover.close();
        }
    }

    /**
     * Non-null popovers in a fixed order: filter, slot, category, preset. Mouse and key handlers
     * give input to the first open one in this order.
     */
    private List<Popover> popovers() {
        List<Popover> all = new ArrayList<>(4);
        if (filterPop != null) all.add(filterPop);
        if (slotPop != null) all.add(slotPop);
        if (categoryPop != null) all.add(categoryPop);
        if (presetPop != null) all.add(presetPop);
        return all;
    }

    /**
     * True when any popover is open. Tooltips, scrolling, extra mouse buttons and capturesInput
     * all defer to an open popover.
     */
    private boolean anyPopover() {
        for (Popover popover : popovers()) {
            if (popover.isOpen()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void shown() {
        // Drops any keyboard arm, picked skill or drag left over from the last time the tab was
        // visible.
        armed = -1;
        picked = null;
        dragging = false;
    }

    @Override
    public void removed() {
        // Sends a pending rename before the tab goes away, then saves the seen-skills record.
        commitRename();
        SeenSkills.save();
        // The resistances view never outlives the tab.
        AllResistancesView.setActive(false);
    }

    @Override
    public void tick() {
        // Counts the toggle cooldown down to zero, one per tick.
        if (toggleCooldown > 0) {
            toggleCooldown--;
        }
        // The name field commits when it is not focused.
        if (nameBox != null && !ctx.isFocused(nameBox)) {
            // Commits as soon as focus leaves the field, so typed names are sent without pressing
            // Enter.
            commitRename();
            // Re-sync the field with renames made elsewhere.
            if (age % 20 == 0 && !nameBox.getValue().equals(SkillBar.presetName(viewedPreset))) {
                // Runs after commitRename, so a local edit is sent before any outside name can
                // overwrite the field.
                loadPresetName();
            }
        }
        age++;
        // Every fifth tick re-reads the player's skills and rebuilds the list; the resistance list
        // is refreshed only while its view is open.
        if (age % 5 == 0) {
            catalog.refresh(ctx.player());
            requery();
            if (AllResistancesView.active()) {
                resists.refresh(ctx.player(), search, L);
            }
        }
    }

    /** Rarity bucket, rarest first. */
    private static int rarityRank(SkillEntry entry) {
        // Ranks by enum constant name, so categories of any enum type can share one scale. For
        // example UNIQUE ranks 1 and COMMON 3, so unique skills list first; null or unknown names
        // rank 6.
        Enum<?> c = entry.category();
        if (c == null) {
            return 6;
        }
        return switch (c.name()) {
            case "ULTIMATE" -> 0;
            case "UNIQUE" -> 1;
            case "EXTRA" -> 2;
            case "COMMON" -> 3;
            case "INTRINSIC" -> 4;
            case "RESISTANCE" -> 5;
            default -> 6;
        };
    }

    private void requery() {
        // Copied into an ArrayList because the query result is then sorted in place.
        List<SkillEntry> fresh = new ArrayList<>(
                catalog.query(kind, category, search));
        // Stable sort: superseded skills last, then by rarity.
        fresh.sort(Comparator
                .comparing(SkillEntry::superseded)
                .thenComparingInt(SkillsView::rarityRank));
        shown = fresh;
        // The chronicle skin selects the first row when nothing of this kind is selected yet.
        if (ctx != null && ctx.chronicle() && !SELECTED.containsKey(kind)
                && !shown.isEmpty() && shown.getFirst().id() != null) {
            SELECTED.put(kind, shown.getFirst().id());
            descScroll = 0;
            descFor = null;
        }
        // Falls back to 9 visible rows if the layout is not built yet.
        listBar.setContent(shown.size(), L == null ? 9 : L.rows);
        // The stored scroll is re-applied after the content size changes and read back, so
        // listScroll follows whatever the bar now allows.
        listBar.setOffset(listScroll);
        listScroll = listBar.offset();
    }

    // --- selection / model ----------------------------------------------

    private void setKind(SkillKind target) {
        // Switching to the current kind does nothing, so the category and scroll are kept.
        if (kind == target) {
            return;
        }
        kind = target;
        category = null;
        listScroll = 0;
        // The new kind may need the battlewill geometry, so the layout is rebuilt. Only the list
        // bar is re-tracked here; the description bar is re-tracked on each paint.
        L = new AbilitiesLayout(frame, kind == SkillKind.BATTLEWILL, ctx.menuStyle());
        if (ctx.chronicle()) {
            ChroniclePageLayouts.skills(L);
        }
        listBar.setTrack(L.scrollTrack);
        requery();
    }

    private void setCategory(Enum<?> target) {
        // Picking a category leaves the resistances view and clears the search.
        AllResistancesView.setActive(false);
        category = target;
        listScroll = 0;
        // The box is cleared only when there is text, so choosing a category without a search does
        // not touch the field.
        if (searchBox != null && !search.isEmpty()) {
            searchBox.setValue("");
        }
        requery();
    }

    /**
     * Resolves the stored id against shown by a linear scan. A selected skill hidden by the search
     * or category therefore reads as no selection.
     */
    private Optional<SkillEntry> selected() {
        ResourceLocation id = SELECTED.get(kind);
        // The resistances view owns the detail panel; the stored skill selection survives.
        if (id == null || AllResistancesView.active()) {
            return Optional.empty();
        }
        // Matches by id rather than by entry identity, because shown is rebuilt every five ticks
        // with new entry objects.
        for (SkillEntry entry : shown) {
            if (id.equals(entry.id())) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    /**
     * A null entry clears the current kind's selection; any other entry is stored under the
     * entry's own kind, which may differ from the kind on screen.
     */
    private void select(SkillEntry entry) {
        if (entry == null) {
            SELECTED.remove(kind);
        } else {
            SELECTED.put(entry.kind(), entry.id());
        }
        // A new selection starts at the top of its description and at mode 0, and the cache is
        // cleared so the lines rebuild.
        descScroll = 0;
        descFor = null;
        pendingMode = 0;
        LocalPlayer player = ctx.player();
        if (entry != null && player != null) {
            SeenSkills.markSeen(player.getUUID(), entry.id());
        }
        // On the narrow layout the first selection opens the detail sheet, records the slide start
        // and asks for a rebuild so the back button appears.
        if (frame.survival() && entry != null && !sheetOpen) {
            sheetOpen = true;
            sheetOpenedAt = Motion.now();
            ctx.requestRebuild();
        }
    }

    /**
     * Asks SkillBar each time instead of caching, so presets switched outside this tab show up at
     * once.
     */
    private int active() {
        return SkillBar.activePreset(ctx.player());
    }

    /**
     * Opens or closes the resistances view. Opening switches to the SKILL sub-tab, closes the
     * detail sheet and refreshes the resistance list.
     */
    private void showResistances(boolean shown) {
        // Opening moves to the SKILL sub-tab, closes a narrow sheet with a rebuild and reloads the
        // resistance rows. Closing only clears the flag.
        if (shown) {
            setKind(SkillKind.SKILL);
            if (sheetOpen) {
                sheetOpen = false;
                ctx.requestRebuild();
            }
            resists.refresh(ctx.player(), search, L);
        }
        AllResistancesView.setActive(shown);
    }

    // --- dock actions ------------------------------------------------------

    private SlotView slotView(int slot) {
        // Always reads the viewed preset, so the dock shows and edits the preset on screen, which
        // may not be the active one.
        return SkillBar.get(ctx.player(), viewedPreset, slot);
    }

    private boolean confirming() {
        return Motion.now() < clearConfirmUntil;
    }

    /** Whether the detail panel is shown (always on wide layouts, as a sheet on narrow ones). */
    private boolean detailVisible() {
        // True on wide layouts. On narrow ones it is true only while the sheet is open.
        return !frame.survival() || sheetOpen;
    }

    private int guiW() {
        return ctx.canvasWidth();
    }

    private int guiH() {
        return ctx.canvasHeight();
    }

    private void loadPresetName() {
        nameOriginal = SkillBar.presetName(viewedPreset);
        if (nameBox != null) {
            nameBox.setValue(nameOriginal);
            // Moves the cursor to the start so a long name shows its beginning.
            nameBox.moveCursorToStart(false);
        }
    }

    private void commitRename() {
        if (nameBox == null) {
            return;
        }
        String value = nameBox.getValue();
        // A blank or unchanged name is not sent. Erasing the field therefore keeps the old name
        // until different text is typed.
        if (!value.isBlank() && !value.equals(nameOriginal)) {
            SkillBar.renamePreset(viewedPreset, value);
            nameOriginal = value;
        }
    }

    private void viewPreset(int preset) {
        if (preset == viewedPreset) {
            return;
        }
        // Commits first so a name typed for the old preset is sent to it, not to the new one.
        commitRename();
        viewedPreset = preset;
        armed = -1;
        presetChangedAt = Motion.now();
        loadPresetName();
    }

    private void setActive() {
        // The click sound plays only when SkillBar reports that the switch went through.
        if (SkillBar.setActivePreset(viewedPreset)) {
            presetChangedAt = Motion.now();
            ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.4F, 1.2F);
        }
    }

    private void clearBarClicked() {
        // The first click only starts a two-second confirmation window.
        if (!confirming()) {
            clearConfirmUntil = Motion.now() + 2000L;
            return; // the button label flips to "Confirm" for two seconds
        }
        clearConfirmUntil = 0;
        // The confirmed clear goes through clearSlot for each filled slot, so every slot is
        // tracked as sent and plays its own sound.
        for (int i = 0; i < 8; i++) {
            if (!slotView(i).isEmpty()) {
                clearSlot(i);
            }
        }
    }

    private void toggleSelected() {
        selected().ifPresent(entry -> {
            // The cooldown starts only when the toggle call reports success, so a refused toggle
            // can be retried at once.
            if (SkillBar.toggle(entry.id())) {
                toggleCooldown = 10;
            }
        });
    }

    private void lockSelected() {
        selected().ifPresent(entry -> SkillBar.lock(entry.id()));
    }

    private Component lockLabel() {
        java.util.Optional<SkillEntry> found = selected();
        // A locked selected skill shows unlock. Otherwise the label carries the locks used and the
        // lock capacity.
        if (found.isPresent() && found.get().locked()) {
            return Component.translatable("tensura.ability_selection.unlock");
        }
        return Component.translatable("tensura_gui.abilities.lock",
                SkillBar.locksUsed(), SkillBar.lockCapacity());
    }

    private List<Component> lockTooltip() {
        return List.of(Component.translatable("tensura_gui.abilities.lock.title"),
                Component.translatable("tensura_gui.abilities.lock.desc",
                        SkillBar.locksUsed(), SkillBar.lockCapacity())
                        .withStyle(ChatFormatting.GRAY));
    }

    /** The lock control shows only when there is a lock budget or the per-lock reset gamerule is set. */
    private boolean lockVisible() {
        // Hidden when the layout has no lock rect. A runtime exception while reading the capacity
        // or the gamerule also hides the control.
        if (L.lockDetail.isEmpty()) {
            return false;
        }
        LocalPlayer player = ctx.player();
        try {
            return player != null && (SkillBar.lockCapacity() > 0
                    || player.level().getGameRules().getInt(
                    TensuraGameRules.RESET_PER_SKILL_LOCK) > 0);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Bind a skill to a slot of the viewed preset, clamping the mode to the skill's range. */
    private void bind(int slot, SkillEntry entry, int mode) {
        LocalPlayer player = ctx.player();
        // Ignores a null entry, a missing player and any slot outside 0 to 7.
        if (entry == null || player == null
                || slot < 0 || slot > 7) {
            return;
        }
        // Clamps the mode into 0 to modes - 1. With 3 modes, 5 becomes 2 and -1 becomes 0; a skill
        // with no modes always gets 0.
        int clamped = Math.max(0, Math.min(Math.max(0, entry.modes() - 1), mode));
        // Only slottable skills are sent. On success the tracker records the send so the dock
        // shows the slot as pending, the arm is dropped if it was this slot, and the picked skill
        // is used up.
        if (entry.slottable() && SkillBar.bind(slot, viewedPreset, entry.id(), clamped)) {
            binds.sent(slot, viewedPreset, entry.id());
            if (armed == slot) {
                armed = -1;
            }
            picked = null;
        } else {
            // A refusal marks the slot in the tracker and gives the break sound and the unable
            // toast.
            binds.refused(slot);
            player.playSound(SoundEvents.ITEM_BREAK, 0.6F, 1.0F);
            showToast("tensura_gui.toast.unable");
        }
    }

    private void clearSlot(int slot) {
        // Ignores any slot outside 0 to 7.
        if (slot < 0 || slot > 7) {
            return;
        }
        if (SkillBar.clear(slot, viewedPreset)) {
            // Recorded as a send with no skill, so the dock shows the clear as pending like a
            // bind.
            binds.sent(slot, viewedPreset, null);
            ctx.player().playSound(SoundEvents.ITEM_FRAME_REMOVE_ITEM, 0.5F, 1.0F);
        }
    }

    private void cycleMode(int slot, boolean backward) {
        // Accepts -1 from an unset slotPopUi by doing nothing.
        if (slot < 0) {
            return;
        }
        // SkillBar takes a forward flag, hence the inversion. Forward clicks sound at a higher
        // pitch than backward ones.
        if (SkillBar.cycleMode(slot, viewedPreset, !backward)) {
            ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25F,
                    backward ? 0.9F : 1.3F);
        }
    }

    private void inspect(ResourceLocation id) {
        // Inspecting a skill closes the resistances view.
        AllResistancesView.setActive(false);
        // Skills missing from the catalog change nothing past closing the resistances view. A
        // found skill resets the category, switches to its kind and clears the search, so it is
        // sure to be listed before it is selected.
        catalog.find(id).ifPresent(entry -> {
            category = null;
            setKind(entry.kind());
            if (!search.isEmpty()) {
                search = "";
                if (searchBox != null) {
                    searchBox.setValue("");
                }
            }
            requery();
            select(entry);
            int index = shown.indexOf(entry);
            if (index >= 0) {
                // Scrolls so the row sits near the middle. For example index 20 with 9 rows gives
                // offset 20 - 4 = 16; index 2 gives 0.
                listBar.setOffset(Math.max(0, index - (L.rows / 2)));
                listScroll = listBar.offset();
            }
        });
    }

    private void inspectSlot(SlotView view) {
        if (view.isEmpty()) {
            return;
        }
        armed = -1;
        picked = null;
        // After inspect, the pending mode takes the slot's mode, wrapped into the skill's range,
        // and only if the selection really landed on that skill.
        inspect(view.skillId());
        selected().filter(entry -> entry.id().equals(view.skillId())).ifPresent(entry ->
                pendingMode = Math.floorMod(view.mode(), Math.max(1, entry.modes())));
    }

    private boolean clickSlot(int ui, double mx, double my, int button) {
        SlotView view = slotView(ui);
        // Middle click clears the slot and drops any arm.
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            if (!view.isEmpty()) {
                clearSlot(ui);
            }
            armed = -1;
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Right click opens the slot menu at the pointer for this slot.
            slotPopUi = ui;
            closePopovers();
            slotPop.open((int) mx, (int) my, guiW(), guiH());
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // A left click with a picked row binds it when the slot is empty, or over a filled
            // slot with Shift. Otherwise the click starts a SLOT press that mouseDragged or
            // mouseReleased resolves.
            if (picked != null && (view.isEmpty() || Screen.hasShiftDown())) {
                ResourceLocation id = picked;
                // Looks the skill up again by id, so a skill the player no longer holds binds
                // nothing.
                catalog.find(id).ifPresent(entry -> bind(ui, entry, pendingMode));
            } else {
                press = Press.SLOT;
                pressSlot = ui;
                pressAssign = Screen.hasShiftDown();
                pressX = mx;
                pressY = my;
                dragging = false; // becomes a drag only past the threshold
            }
        }
        // Every button is consumed, including ones none of these branches handle.
        return true;
    }

    /** First empty slot of the viewed preset, or -1. */
    private int firstEmptySlot() {
        // Scans slots 0 to 7 of the viewed preset; -1 means the bar is full.
        for (int slot = 0; slot < 8; slot++) {
            if (slotView(slot).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    private void swapSlots(int from, int to) {
        if (from == to) {
            return;
        }
        // Both slots are read before any bind, so the target's old skill and mode are still known
        // after it is overwritten.
        SlotView a = slotView(from);
        SlotView b = slotView(to);
        if (a.isEmpty()) {
            return;
        }
        java.util.Optional<SkillEntry> entry = catalog.find(a.skillId());
        if (entry.isEmpty()) {
            return;
        }
        // The source skill moves first. The source then gets the target's old skill, or is cleared
        // if the target was empty. When the target's old skill is not found in the catalog,
        // nothing is bound back into the source.
        bind(to, entry.get(), a.mode());
        if (b.isEmpty()) {
            clearSlot(from);
        } else {
            catalog.find(b.skillId()).ifPresent(eb -> bind(from, eb, b.mode()));
        }
    }

    private void showToast(String key) {
        // Shown on the sage line for two seconds.
        toast = Component.translatable(key);
        toastUntil = Motion.now() + 2000L;
    }

    // --- render --------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Stored for key handlers that hit-test the pointer, since key events carry no position.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        LocalPlayer player = ctx.player();
        if (player == null) {
            return;
        }
        // Runs before any painting so a veto reported this frame already shows in the dock.
        pollBinds(player);

        renderSubtabs(g, mouseX, mouseY);
        renderChips(g, mouseX, mouseY);

        // Only reset the hint when the mode changed.
        if (searchBox != null && hintResists != AllResistancesView.active()) {
            hintResists = AllResistancesView.active();
            searchBox.setHint(searchHint());
        }
        if (AllResistancesView.active()) {
            // Ring drawn around the 16 px resistances button, 1 px outside it on each side.
            if (resistsBtn != null) { // active-state ring on the resistances button
                Draw.outline(g, resistsBtn.getX() - 1.0F, resistsBtn.getY() - 1.0F, 18.0F, 18.0F, 0.75F,
                        -1720738);
            }
            resists.renderList(g, L, mouseX, mouseY);
            resists.renderDetail(g, L, ctx.font(), mouseX, mouseY, player);
        } else {
            // On the narrow layout the open sheet replaces the list.
            if (!(frame.survival() && sheetOpen)) {
                renderList(g, mouseX, mouseY);
            }
            if (detailVisible()) {
                renderDetail(g, mouseX, mouseY);
            }
        }
        renderDock(g, mouseX, mouseY);

        if (setActiveBtn != null) {
            // Styles and visibility are set each frame because the selection, active preset and
            // confirm window change without events.
            setActiveBtn.style(viewedPreset != active()
                    ? TButton.Style.PRIMARY : TButton.Style.NORMAL);
            clearBtn.style(confirming() ? TButton.Style.PRIMARY : TButton.Style.NORMAL);
        }
        if (lockBtn != null) {
            // The lock button shows only with the panel visible, a selected skill and a lock
            // budget or gamerule.
            lockBtn.visible = detailVisible()
                    && selected().isPresent() && lockVisible();
        }
        if (toggleBtn != null) {
            toggleBtn.visible = detailVisible()
                    && selected().map(SkillEntry::canBeToggled).orElse(false);
        }
    }

    private void pollBinds(LocalPlayer player) {
        // Each poll fills outcome for the eight slots. A veto plays the break sound and shows the
        // world-law toast when that mod is loaded, otherwise the unable toast.
        binds.poll(player, outcome);
        for (int i = 0; i < 8; i++) {
            if (outcome[i] == BindTracker.Result.VETO) {
                player.playSound(SoundEvents.ITEM_BREAK, 0.6F, 1.0F);
                showToast(Mods.isLoaded("tensuramoreoverlord")
                        ? "tensura_gui.toast.world_law" : "tensura_gui.toast.unable");
            }
            outcome[i] = null;
        }
    }

    private void renderSubtabs(GuiGraphics g, int mouseX, int mouseY) {
        // Three sub-tabs, matched to KINDS by index; the selected one never shows hover.
        for (int i = 0; i < 3; i++) {
            Rect rect = L.subtabs[i];
            boolean on = kind == KINDS[i];
            boolean hovered = !on && rect.contains(mouseX, mouseY);
            // The chronicle skin draws the whole sub-tab, label included, so the rest of the loop
            // is skipped.
            if (ctx.chronicle()) {
                ChronicleSkin.subtab(g, rect, on, hovered,
                        i == 0 ? RunicIcons.Symbol.SKILLS
                                : i == 1 ? RunicIcons.Symbol.SOULS : RunicIcons.Symbol.ALIGNMENT,
                        KINDS[i].title().getString());
                continue;
            }
            if (L.styled()) {
                StyleContentArt.card(g, rect, on, hovered);
            } else {
                CodexPageArt.button(g, rect, false, on ? SpriteFamilies.State.SELECTED
                        : hovered ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL);
                // The hover wash is added only when the codex art is not active.
                if (hovered && !L.styled() && !CodexPageArt.active()) {
                    Draw.fill(g, rect.x() + 0.5F, rect.y() + 0.5F,
                            rect.right() - 0.5F, rect.bottom() - 0.5F, -1720738);
                    Draw.vGradient(g, rect.x() + 1, rect.y() + 1,
                            rect.right() - 1, rect.bottom() - 1, -12956002, -15063976);
                }
            }
            // Emblem beside the label when labels show, centred otherwise.
            int iconSize = KIND_ICON_H[i];
            // With labels the emblem sits 2 px inside the left edge; without them it is centred. A
            // 24 px tab gives (24 - 16) / 2 = 4.
            int iconX = L.subtabLabels
                    ? rect.x() + 2 : rect.x() + (rect.w() - 16) / 2;
            if (ctx.chronicle()) {
                RunicIcons.paint(g, i == 0 ? RunicIcons.Symbol.SKILLS
                        : i == 1 ? RunicIcons.Symbol.SOULS : RunicIcons.Symbol.ALIGNMENT,
                        iconX + 10, rect.centerY(), 22.0F, on || hovered, 1.0F);
            } else {
                // The emblem is centred in a 16 px band; the 13 px battlewill icon gets (16 - 13)
                // / 2 = 1 px of offset. Idle tabs draw it at reduced alpha.
                Draw.texture(g, KIND_ICONS[i], iconX, rect.y() + (16 - iconSize) / 2,
                        16, iconSize, 16, iconSize, on || hovered ? 0xFFFFFFFF : 0xB3FFFFFF);
            }
            if (L.subtabLabels) {
                // Labels are uppercased with Locale.ROOT so they do not change with the user's
                // locale.
                TabPaint.trackedHeading(g, KINDS[i].title().getString().toUpperCase(Locale.ROOT),
                        rect.x() + (ctx.chronicle() ? 29 : 21), rect.y() + (ctx.chronicle() ? 20.0F : 11.3F),
                        on ? -3649 : hovered ? -1055025 : Palette.muted(),
                        L.subtabHeadingSize, frame.regular() ? 0.7F : 0.5F);
            }
        }
    }

    private List<Rect> chipRects() {
        List<Rect> rects = new ArrayList<>();
        // Kinds without categories get no chips, and renderChips then draws nothing.
        if (kind.categories().isEmpty()) {
            return rects;
        }
        if (L.categoryDropdown) {
            // One dropdown chip replacing the row.
            Component label = dropdownLabel();
            // With the dropdown there is one chip, sized to the current label, which may run past
            // chipMaxRight.
            rects.add(new Rect(L.chipX, L.chipY, Chip.width(label, null), L.chipH));
            return rects;
        }
        int x = L.chipX;
        List<Enum<?>> chipCats = new ArrayList<>();
        chipCats.add(null);
        chipCats.addAll(kind.categories());
        // The chip for null ("All") comes first, then one per category, each as wide as its label
        // and count. Widths 30 and 40 with a gap of 2 put the chips at chipX and chipX + 32. Rects
        // may extend past the limit; painting and clicks check it.
        for (Enum<?> c : chipCats) {
            int width = Chip.width(chipLabel(c), catalog.count(kind, c));
            rects.add(new Rect(x, L.chipY, width, L.chipH));
            x += width + L.chipGap;
        }
        return rects;
    }

    private Component chipLabel(Enum<?> c) {
        return c == null ? Component.translatable("tensura_gui.abilities.all")
                : TabPaint.plain(SkillKind.categoryName(c));
    }

    /**
     * The dropdown chip's label: the resistances header (after room for the book icon) in
     * resistance mode, trimmed to the space left before the chip limit; else the current
     * category (or "All"), padded for the caret.
     */
    private Component dropdownLabel() {
        if (AllResistancesView.active()) {
            String gap = iconPad();
            // The budget is the chip's room to chipMaxRight, less the width of a chip holding only
            // the pad and three trailing spaces for the caret.
            int textBudget = L.chipMaxRight - L.chipX
                    - Chip.width(Component.literal(gap + "   "), null);
            return Component.literal(gap)
                    .append(AllResistancesView.dropdownLabel(textBudget))
                    .append("   ");
        }
        // The chronicle skin draws its own wider caret, so it gets six spaces of padding instead
        // of three.
        return chipLabel(category).copy().append(ctx.chronicle() ? "      " : "   ");
    }

    /** Leading spaces at least 8 px wide (at most 8 spaces), leaving room for the book icon. */
    private static String iconPad() {
        String pad = " ";
        // Adds spaces until the text is at least 8 px wide, capped at 8 spaces. If a space
        // measures 4 px, two spaces are enough.
        while (TextStyles.width(Component.literal(pad)) < 8 && pad.length() < 8) {
            pad += " ";
        }
        return pad;
    }

    /** Search placeholder: short on compact frames, the resistance variant in resistance mode. */
    private Component searchHint() {
        // Compact frames always get the short hint, even in resistances mode.
        String key = !frame.regular() ? "tensura_gui.abilities.search_short"
                : AllResistancesView.active()
                ? "tensura_gui.abilities.resist.search_hint" : "tensura_gui.abilities.search_hint";
        // The alpha byte is masked off because withColor takes a 24-bit RGB value.
        return Component.translatable(key).withColor(Palette.muted() & 0xFFFFFF);
    }

    /** Accent colour of a category chip. */
    private int chipColor(Enum<?> c) {
        // null is the "All" chip. SkillType values are matched exhaustively; any other enum is
        // matched by constant name, with a default for unknown names.
        if (c == null) {
            return -1720738;
        }
        if (c instanceof Skill.SkillType type) {
            return switch (type) {
                case RESISTANCE -> -16733526;
                case INTRINSIC -> -11141121;
                case COMMON -> -11141291;
                case EXTRA -> -171;
                case UNIQUE -> -22016;
                case ULTIMATE -> -43691;
            };
        }
        return switch (c.name()) {
            case "ASPECTUAL" -> -11141291;
            case "SPIRITUAL" -> -5635926;
            case "SUMMONING" -> -11184641;
            default -> -43691;
        };
    }

    private void renderChips(GuiGraphics g, int mouseX, int mouseY) {
        List<Rect> rects = chipRects();
        if (rects.isEmpty()) {
            return;
        }
        if (L.categoryDropdown) {
            Rect rect = rects.get(0);
            boolean resist = AllResistancesView.active();
            int w;
            // The styled card keeps the computed width; Chip.paint returns the width it drew,
            // which places the caret.
            if (L.styled()) {
                w = rect.w();
                StyleContentArt.card(g, rect, true, rect.contains(mouseX, mouseY));
                TextStyles.draw(g, dropdownLabel(), rect.x() + 5, rect.y() + 3,
                        -1055025, true);
            } else {
                // No accent in resistance mode, nor for "All" under the chronicle skin.
                w = Chip.paint(g, rect.x(), rect.y(), rect.h(), dropdownLabel(),
                        resist || (ctx.chronicle() && category == null) ? 0 : chipColor(category), null,
                        rect.contains(mouseX, mouseY), true);
            }
            // The book icon fills the space left by iconPad at the front of the label.
            if (resist) {
                Draw.sprite(g, Sprites.Icon.BOOK, rect.x() + 4, rect.y() + 3, 8, 8, 1.0F);
            }
            if (ctx.chronicle()) {
                // A drawn down-caret at the chip's right end.
                float cx = rect.x() + w - 11;
                float cy = rect.centerY();
                Draw.line(g, cx - 3, cy - 1.5F, cx, cy + 1.5F, 1.0F, -5654580);
                Draw.line(g, cx, cy + 1.5F, cx + 3, cy - 1.5F, 1.0F, -5654580);
            } else {
                Draw.sprite(g, Sprites.Icon.CHEVRON_DOWN, rect.x() + w - 12, rect.y() + 3, 8, 8, 1.0F);
            }
            return;
        }
        List<Enum<?>> chipCats = new ArrayList<>();
        chipCats.add(null);
        chipCats.addAll(kind.categories());
        boolean searching = !search.isEmpty();
        boolean resist = AllResistancesView.active();
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            // Stops at the first chip that crosses the limit, so every chip after it is hidden as
            // well.
            if (rect.right() > L.chipMaxRight) {
                break;
            }
            Enum<?> c = chipCats.get(i);
            // No chip reads as selected while searching or in the resistances view.
            Chip.paint(g, rect.x(), rect.y(), rect.h(), chipLabel(c), chipColor(c),
                    catalog.count(kind, c), rect.contains(mouseX, mouseY),
                    !searching && !resist && category == c);
        }
    }

    /**
     * Paints the visible slice of shown: a row per entry with its icon, fitted name, progress
     * strip, state tag, markers and key cap.
     */
    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        if (L.styled()) {
            StyleContentArt.panel(g, L.listWell);
        } else {
            Panels.well(g, L.listWell);
        }
        Font font = ctx.font();
        // Re-sizes the bar every frame so it follows shown between requeries, and takes the
        // clamped offset back.
        listBar.setContent(shown.size(), L.rows);
        listScroll = listBar.offset();

        if (shown.isEmpty()) {
            // The empty message is drawn in the first row rect.
            Rect slot = L.row(0);
            TextStyles.clipped(g, Component.translatable(search.isEmpty()
                            ? "tensura_gui.abilities.empty" : "tensura_gui.abilities.no_match"),
                    slot.x() + 4, slot.y() + 5, slot.w() - 8, Palette.muted(), true);
        }

        int hoverRow = rowIndexAt(mouseX, mouseY);
        // skillId -> lowest dock index it is bound to, for the row's key cap.
        Map<ResourceLocation, Integer> boundSlot = new HashMap<>();
        // Walks the slots from 7 down to 0 so lower slots overwrite higher ones. A skill bound to
        // slots 2 and 5 ends up mapped to 2.
        for (int s = 7; s >= 0; s--) {
            SlotView view = slotView(s);
            if (!view.isEmpty()) {
                boundSlot.put(view.skillId(), s);
            }
        }
        Draw.clip(g, L.rowsClip());
        for (int row = 0; row < L.rows; row++) {
            // Stops early when the list is shorter than the visible rows.
            int index = listScroll + row;
            if (index >= shown.size()) {
                break;
            }
            SkillEntry entry = shown.get(index);
            Rect rect = L.row(row);
            boolean isSelected = entry.id() != null && entry.id().equals(SELECTED.get(kind));
            // A row counts as pressed only while it is being dragged, and is then drawn dimmed.
            boolean pressed = dragging && press == Press.ROW && pressEntry == entry;
            // Hover is suppressed during any drag so rows do not light up under the ghost.
            boolean hovered = hoverRow == row && !dragging;

            if (L.styled()) {
                // The styled skin draws the whole row as a card and skips the plain painting
                // below.
                renderStyleRow(g, rect, entry, isSelected, hovered, pressed,
                        boundSlot.getOrDefault(entry.id(), -1));
                continue;
            }
            ListRow.paint(g, rect, ListRow.state(row, hovered, isSelected), false);

            float dragAlpha = pressed ? 0.40F : 1.0F;
            if (L.iconFrame17) {
                Draw.fill(g, rect.x() + L.iconDx - 0.5F, rect.y() + 1,
                        rect.x() + L.iconDx + 16.5F, rect.y() + 18, -16448500);
            }
            // An entry without its own icon gets the fallback icon.
            TabPaint.icon(g, entry.icon() == null ? SkillBar.FALLBACK_ICON : SkillBar.icon(entry.skill()),
                    rect.x() + L.iconDx, rect.y() + L.iconDy, L.rowIcon, 32,
                    pressed ? 1509949439 : -1);
            if (ctx.chronicle()) {
                ChronicleSkin.gradeFrame(g, new Rect(
                        rect.x() + L.iconDx - 2, Math.round(rect.y() + L.iconDy - 2.0F),
                        L.rowIcon + 4, L.rowIcon + 4), gradeColor(entry), pressed ? 0.4F : 1.0F);
            }

            // Learning skills get a plain name in a fixed colour. The chronicle skin drops the
            // name's own styling; otherwise the name keeps its style.
            Component name = entry.learning()
                    ? TabPaint.plain(entry.name()).copy().withColor(8750469)
                    : ctx.chronicle() ? TabPaint.plain(entry.name()) : entry.name();
            // Superseded names fade to 45 % alpha and dragged ones to 40 %.
            int nameColour = Palette.alpha(-1055025, entry.superseded() ? 0.45F : dragAlpha);
            if (entry.superseded() || pressed) {
                name = TabPaint.plain(entry.name()).copy().withColor(
                        (entry.learning() ? -8026747 : -6511413) & 0xFFFFFF);
            }
            float nx = rect.x() + L.nameDx;
            float ny = rect.y() + L.nameDy;
            int keySlot = boundSlot.getOrDefault(entry.id(), -1);
            FitText.drawFitted(g, name, nx, ny, L.nameW, nameColour, !entry.superseded());
            if (entry.superseded()) {
                // Struck through.
                float endX = nx + Math.min(L.nameW, font.width(name));
                Draw.fill(g, nx, ny + 3.5F, endX, ny + 4.0F, -1281579829);
            }
            // The bar colour ramp: EVO while learning, AP once mastered, MP otherwise.
            Ramp ramp = entry.learning() ? Ramp.EVO : entry.mastered() ? Ramp.AP : Ramp.MP;
            // A mastered skill shows a full strip whatever its progress value.
            TabPaint.strip(g, rect.x() + L.barDx, rect.y() + L.barDy, L.barW, L.barH,
                    entry.mastered() ? 1.0 : entry.progress(), ramp.fill, -16777216);
            if (L.rowTags) {
                String tag;
                int tagColor;
                // One tag per row, checked in order: superseded, temporary, learning, mastered,
                // then percent. Progress 0.456 floors to "45%".
                if (entry.superseded()) {
                    tag = "SUP.";
                    tagColor = -10656890;
                } else if (entry.temporary()) {
                    // A temporary skill with a removal time left shows that time formatted and
                    // uppercased; otherwise TEMP.
                    tag = entry.removeTime() > 0
                            ? Fmt.listCooldown(entry.removeTime()).toUpperCase(Locale.ROOT) : "TEMP";
                    tagColor = -15795;
                } else if (entry.learning()) {
                    tag = "LEARN";
                    tagColor = Ramp.EVO.base;
                } else if (entry.mastered()) {
                    tag = "MAX";
                    tagColor = -1720738;
                } else {
                    tag = (int) Math.floor(entry.progress() * 100.0) + "%";
                    tagColor = Palette.muted();
                }
                TextStyles.mini(g, tag, rect.x() + L.tagDx,
                        rect.y() + L.tagDy, tagColor);
                if (entry.temporary()) {
                    Draw.sprite(g, Sprites.Icon.HOURGLASS,
                            rect.x() + L.tagDx - 9, rect.y() + L.tagDy - 2, 8, 8, 0.9F);
                }
                // Skills not yet seen get a NEW pill.
                LocalPlayer seenPlayer = ctx.player();
                // The NEW marker depends on the seen record, which select and moveSelection
                // update.
                if (seenPlayer != null && SeenSkills.isNew(seenPlayer.getUUID(), entry.id())) {
                    if (ctx.chronicle()) {
                        ChronicleSkin.tag(g, "NEW", rect.x() + L.pillDx,
                                rect.y() + L.keycapDy + 1, -10233601);
                    } else {
                        TabPaint.sprite(g, SpriteFamilies.pill(SpriteFamilies.PillKind.NEW),
                                rect.x() + L.pillDx, rect.y() + 11.5F, Pill.width("NEW"), 7, 1.0F);
                        TextStyles.mini(g, "NEW", rect.x() + L.pillDx + 3, rect.y() + 12.5F, -1);
                    }
                }
            }
            if (ctx.chronicle()) {
                // The chronicle skin draws its own lock and key cap; the other skins use the HUD
                // glyph and Keycap.
                if (entry.locked()) {
                    ChronicleSkin.icon(g, Sprites.Icon.LOCK,
                            rect.x() + L.lockDx + 7, rect.y() + L.keycapDy + 8, 14.0F, false, 1.0F);
                }
                if (keySlot >= 0) {
                    ChronicleSkin.keycap(g, keyLabel(keySlot), rect.x() + L.keycapDx, rect.y() + L.keycapDy);
                }
            } else {
                if (entry.locked()) {
                    Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, rect.x() + L.lockDx, rect.y() + L.keycapDy - 1);
                }
                if (keySlot >= 0) {
                    Keycap.paint(g, keyLabel(keySlot), rect.x() + L.keycapDx, rect.y() + L.keycapDy);
                }
            }
            if (entry.toggled()) {
                TabPaint.toggledDot(g, rect.x() + L.dotDx, rect.y() + L.dotDy);
            }

            // While a slot is armed, the hovered row shows a bind badge at its right end.
            if (armed >= 0 && hovered && !pressed) {
                int width = font.width(Component.translatable("tensura_gui.abilities.bind")) + 6;
                float bx = rect.right() - width - 3;
                Draw.sprite(g, Sprites.Menu.CHIP_SELECTED, (int) bx, rect.y() + 4, width, 11);
                TextStyles.draw(g, Component.translatable("tensura_gui.abilities.bind"),
                        bx + 3.0F, rect.y() + 6, -3649, false);
            }
        }
        Draw.unclip(g);
        listBar.paint(g, mouseX, mouseY);
    }

    /** A list row drawn as a styled card: badge and icon, name, progress strip, tag and markers. */
    private void renderStyleRow(GuiGraphics g, Rect rect, SkillEntry entry,
                                boolean selected, boolean hovered, boolean pressed, int keySlot) {
        StyleContentArt.card(g, rect, selected, hovered);
        ResourceLocation icon = entry.icon() == null ? SkillBar.FALLBACK_ICON
                : SkillBar.icon(entry.skill());
        Ramp ramp = entry.learning() ? Ramp.EVO : entry.mastered() ? Ramp.AP : Ramp.MP;
        StyleContentArt.badge(g, new Rect(rect.x() + 4, rect.y() + 3, 19, 19), ramp.base);
        TabPaint.icon(g, icon, rect.x() + 5, rect.y() + 4, 16, 32,
                pressed ? 1509949439 : -1);
        // Learning and superseded names lose their own styling so the fixed colours below show.
        Component name = entry.learning() || entry.superseded()
                ? TabPaint.plain(entry.name()) : entry.name();
        int nameCol = entry.superseded() ? -10656890 : entry.learning() ? -8026747 : -1055025;
        FitText.drawFitted(g, name, rect.x() + 5, rect.bottom() - 16, rect.w() - 10,
                Palette.alpha(nameCol, pressed ? 0.4F : 1.0F), !pressed);
        TabPaint.strip(g, rect.x() + 5, rect.bottom() - 5, rect.w() - 10, 2,
                entry.mastered() ? 1.0 : entry.progress(), ramp.fill, -16447985);
        // The state word, or the bind cue while a slot is armed and the row is hovered.
        String tag = entry.superseded() ? "SUP."
                : entry.temporary()
                        ? (entry.removeTime() > 0 ? Fmt.listCooldown(entry.removeTime()) : "TEMP")
                : entry.learning() ? "LEARN"
                        : entry.mastered() ? "MAX"
                                : (int) Math.floor(entry.progress() * 100.0) + "%";
        // While a slot is armed, the hovered card's tag becomes BIND.
        if (armed >= 0 && hovered && !pressed) {
            tag = "BIND";
        }
        TextStyles.miniRight(g, tag, rect.right() - 5, rect.y() + 5,
                entry.mastered() ? -1720738 : ramp.base);
        // The key cap only on cards wide enough for it.
        if (keySlot >= 0 && rect.w() >= 93) {
            Keycap.paint(g, keyLabel(keySlot), rect.x() + 26, rect.y() + 5);
        }
        if (entry.locked()) {
            Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, rect.x() + 26, rect.y() + 14, 6, 6, 1.0F);
        }
        if (entry.toggled()) {
            TabPaint.toggledDot(g, rect.x() + 20, rect.y() + 19);
        }
        // New skills get a star on wide enough cards.
        LocalPlayer player = ctx.player();
        if (player != null && SeenSkills.isNew(player.getUUID(), entry.id()) && rect.w() >= 112) {
            Draw.sprite(g, Sprites.Icon.STAR, rect.x() + 39, rect.y() + 4, 8, 8, 1.0F);
        }
    }

    private int rowIndexAt(double mouseX, double mouseY) {
        // Returns -1 whenever the list is hidden, so clicks and tooltips cannot reach covered
        // rows.
        if ((frame.survival() && sheetOpen) || AllResistancesView.active()) {
            return -1; // the sheet / resistance view is showing: no list row can be hit
        }
        for (int row = 0; row < L.rows; row++) {
            // Rows past the end of shown are blank and never count as hits.
            if (listScroll + row >= shown.size()) {
                break;
            }
            if (L.row(row).contains(mouseX, mouseY)) {
                return row;
            }
        }
        return -1;
    }

    private SkillEntry rowAt(double mouseX, double mouseY) {
        int row = rowIndexAt(mouseX, mouseY);
        // Adds listScroll, since rowIndexAt counts visible rows from the top.
        return row < 0 ? null : shown.get(listScroll + row);
    }

    private String keyLabel(int slot) {
        // Label of the key currently mapped to the slot, as formatted by Fmt.
        return Fmt.keyLabel(SkillKeys.mapping(slot));
    }

    /**
     * Paints the selected skill's panel: emblem, name and type line, mastery bar, mode strip and
     * scrolling description. With no selection it paints a hint instead.
     */
    private void renderDetail(GuiGraphics g, int mouseX, int mouseY) {
        Font font = ctx.font();
        Rect well = L.detailWell;
        // The sheet slides in from the right on narrow layouts.
        if (frame.survival()) {
            // The sheet slides over 140 ms. At progress 0 it is shifted the whole width to the
            // right; at 1 it sits in place.
            float p = Motion.progress(sheetOpenedAt, 140L);
            // Every return below must pop this pose on narrow layouts, including the early one for
            // no selection.
            g.pose().pushPose();
            g.pose().translate(Math.round((1.0F - Motion.out(p)) * well.w()), 0.0F, 0.0F);
        }
        if (L.styled()) {
            StyleContentArt.panel(g, well);
            StyleContentArt.header(g, new Rect(well.x() + 3, well.y() + 3, well.w() - 6,
                    Math.min(57, well.h() - 6)));
        } else {
            Panels.well(g, well);
        }
        // Header band and rule above the mode strip, wide plain layout only.
        if (!frame.survival() && !L.styled() && !ctx.chronicle()) {
            Draw.fill(g, well.x() + 1, well.y() + 1, well.right() - 1, L.modeChipY - 4, 1612526917);
            Draw.hline(g, well.x() + 7, L.modeChipY - 3, well.w() - 14, 0.5F, -11509653);
        }

        Optional<SkillEntry> found = selected();
        if (found.isEmpty()) {
            // With no selection the chronicle skin uses a 64 px box at the top of the well instead
            // of the sage box, with a faint emblem below it.
            Rect box = ctx.chronicle() ? new Rect(well.x(), well.y() + 4, well.w(), 64) : L.sageBox;
            if (L.styled()) {
                StyleContentArt.panel(g, box);
            } else {
                Panels.sageBox(g, box, L.sageHeading
                        ? Component.translatable("tensura_gui.abilities.analysis") : null);
            }
            if (ctx.chronicle()) {
                RunicIcons.paint(g, RunicIcons.Symbol.SKILLS, well.centerX(),
                        (box.bottom() + L.dockWell.y()) / 2.0F, 132.0F, false, 0.16F);
            }
            TextStyles.sage(g, SageLine.Prefix.ANSWER.text(),
                    Component.translatable("tensura_gui.abilities.select_hint"),
                    box.x() + (ctx.chronicle() ? 14 : 7), box.y() + (ctx.chronicle() ? 38 : 7));
            if (frame.survival()) {
                g.pose().popPose();
            }
            return;
        }
        SkillEntry entry = found.get();

        // Skill emblem in its frame.
        Rect frameRect = L.iconFrame;
        if (L.styled()) {
            StyleContentArt.badge(g, frameRect, -3822353);
        } else if (ctx.chronicle()) {
            ChronicleSkin.skillLens(g, L.skillLens, entry.mastered() ? 1.0 : entry.progress(),
                    gradeColor(entry));
        } else {
            Draw.fill(g, frameRect, -16448500);
            CodexPageArt.card(g, frameRect, -3822353);
            Draw.fill(g, frameRect.x() + 3, frameRect.y() + 3,
                    frameRect.right() - 3, frameRect.bottom() - 3, -16448500);
        }
        // Centres the icon in its frame; a 24 px frame with a 16 px icon gives an inset of 4.
        int inset = (frameRect.w() - L.iconSize) / 2;
        TabPaint.icon(g, SkillBar.icon(entry.skill()),
                frameRect.x() + inset, frameRect.y() + inset, L.iconSize, 32, -1);
        // Name and type line run up to the toggle.
        int nameMax = L.toggle.x() - 4 - L.nameX;
        Component titleLabel = entry.learning()
                ? TabPaint.plain(entry.name()).copy().withColor(8750469) : entry.name();
        if (ctx.chronicle()) {
            ChronicleSkin.text(g, TabPaint.plain(entry.name()), L.nameX, L.nameY - 3, nameMax,
                    "garamond_28", entry.learning() ? -8026747 : -1774089);
        } else {
            FitText.drawFitted(g, titleLabel, L.nameX, L.nameY, nameMax, -1055025, true);
        }
        FitText.drawFitted(g, typeLine(entry), L.nameX, L.typeY, nameMax, Palette.muted(), true);

        Rect bar = L.masteryBar;
        Ramp ramp = entry.learning() ? Ramp.EVO : entry.mastered() ? Ramp.AP : Ramp.MP;
        if (ctx.chronicle()) {
            ChronicleSkin.meter(g, bar, entry.mastered() ? 1.0 : entry.progress(),
                    ChronicleSkin.rampColor(ramp.fill));
            ChronicleSkin.right(g, masteryText(entry), well.right(), bar.y() - 4,
                    well.right() - bar.right() - 10, "baskerville_12", -6705209);
        } else {
            Bar.paint(g, bar.x(), bar.y(), bar.w(), bar.h(),
                    entry.mastered() ? 1.0 : entry.progress(), ramp, null);
        }
        // The mastery text is drawn on the bar only when the bar is at least 7 px tall.
        if (!ctx.chronicle() && bar.h() >= 7) {
            // Mastery text centred on the bar when it is tall enough.
            TextStyles.numOutlineCentered(g, masteryText(entry).getString(),
                    bar.x() + bar.w() / 2.0F, bar.y() + (bar.h() - 7) / 2.0F, -1055025);
        }
        if (L.modesHeaderX != Integer.MIN_VALUE) {
            Panels.sectionHeader(g, L.modesHeaderX, L.modesHeaderY,
                    Component.translatable("tensura_gui.abilities.modes"), L.modesHeaderW);
        }
        renderModeChips(g, entry, mouseX, mouseY);

        Rect sageRect = L.sageBox;
        if (L.styled()) {
            StyleContentArt.panel(g, sageRect);
        } else {
            Panels.sageBox(g, sageRect, L.sageHeading
                    ? Component.translatable("tensura_gui.abilities.analysis") : null);
        }
        // Must run before the line count below, since it may replace descLines and reset
        // descScroll.
        ensureDescription(entry, font);
        int descTop = L.sageRowY;
        // Lines that fit between the first row and 4 px above the box bottom, never below 0. It is
        // kept in descVisible for paging.
        int visible = Math.max(0, (sageRect.bottom() - 4 - descTop) / L.descPitch);
        descVisible = visible;
        // The description track starts at the first row and stops 6 px above the box bottom.
        descBar.setTrack(new Rect(L.descScroll.x(), descTop, L.descScroll.w(),
                Math.max(0, sageRect.bottom() - 6 - descTop)));
        // The content is set before the stored offset is re-applied, so the offset is limited by
        // the current line count and read back.
        descBar.setContent(descLines.size(), visible);
        descBar.setOffset(descScroll);
        descScroll = descBar.offset();
        // The clip opens 6 px above the first row under the chronicle skin and 1 px otherwise.
        Draw.clip(g, sageRect.x() + 2, descTop - (ctx.chronicle() ? 6 : 1),
                sageRect.right() - 8, sageRect.bottom() - 2);
        for (int i = 0; i < visible; i++) {
            if (descScroll + i >= descLines.size()) {
                break;
            }
            // Whole-pixel x.
            g.drawString(font, descLines.get(descScroll + i),
                    (int) Math.floor(L.descX), descTop + i * L.descPitch, -1055025, false);
        }
        Draw.unclip(g);
        descBar.paint(g, mouseX, mouseY);

        if (frame.survival()) {
            g.pose().popPose();
        }
    }

    /** The colour of the skill's name style, or a default grey-blue. */
    private static int gradeColor(SkillEntry entry) {
        // Uses the colour of the name's style with full alpha forced on. A missing name or colour
        // gives the default.
        TextColor colour = entry.name() == null ? null : entry.name().getStyle().getColor();
        return colour == null ? -7230521 : 0xFF000000 | colour.getValue();
    }

    /** The "type . activity . source mod" line under the name. */
    private Component typeLine(SkillEntry entry) {
        // Builds kind and category (or just the kind), then toggle, active or passive, then the
        // mod name on regular frames, joined by spaced middle dots.
        String sep = "  \u00b7  ";
        StringBuilder line = new StringBuilder();
        if (entry.category() != null) {
            line.append(Component.translatable("tensura_gui.abilities.type."
                    + entry.kind().name().toLowerCase(Locale.ROOT),
                    SkillKind.categoryName(entry.category()).getString()).getString());
        } else {
            line.append(Component.translatable(
                    "tensura_gui.abilities.kind." + entry.kind().name().toLowerCase(Locale.ROOT)).getString());
        }
        // Toggle wins over active, and active needs the skill to be slottable; anything else reads
        // passive.
        line.append(sep).append(Component.translatable(entry.canBeToggled()
                ? "tensura_gui.abilities.toggle"
                : entry.slottable() ? "tensura_gui.abilities.active_skill"
                                      : "tensura_gui.abilities.passive").getString());
        if (entry.id() != null && frame.regular()) {
            line.append(sep).append(modName(entry.id().getNamespace()));
        }
        return Component.literal(line.toString());
    }

    /** Display name of a mod, falling back to its id. */
    private static String modName(String modId) {
        // Falls back to the raw id when no mod container matches it.
        String name = ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getDisplayName()).orElse(modId);
        // Only the part before a colon-delimited subtitle.
        int colon = name.indexOf(':');
        // Keeps only the text before the first colon, trimmed, so "Name: Subtitle" gives "Name". A
        // name that starts with a colon stays whole.
        return colon > 0 ? name.substring(0, colon).trim() : name;
    }

    private static Component masteryText(SkillEntry entry) {
        // Learning shows learn points against the points needed; mastered shows a fixed label;
        // otherwise mastery against maximum, with negative mastery shown as 0.
        if (entry.learning()) {
            return Component.translatable("tensura_gui.abilities.learn_points",
                    Fmt.exact(entry.learnPoints()), Fmt.exact(entry.learnNeeded()));
        }
        if (entry.mastered()) {
            return Component.translatable("tensura_gui.abilities.mastered");
        }
        return Component.translatable("tensura_gui.abilities.mastery",
                Fmt.exact(Math.max(0.0, entry.mastery())), Fmt.exact(entry.maxMastery()));
    }

    private void ensureDescription(SkillEntry entry, Font font) {
        // The cache key is skill, wrap width, mode index and name, description version, mastery
        // and toggle state. Any change rebuilds the lines.
        int mode = shownMode(entry);
        String modeName = entry.modes() > 0 ? entry.modeName(mode).getString() : "";
        long version = AbilityDescriptions.version();
        // Reuse the cached lines while nothing changed, but re-derive at least every 40 ticks.
        if (entry.id().equals(descFor) && descForWidth == L.descW && descForMode == mode
                && descForModeName.equals(modeName)
                && descForVersion == version
                && descForMastery == entry.mastery() && descForToggle == entry.toggled()
                && age - descRefreshTick < 40) {
            // A cache hit still rebuilds once 40 ticks have passed since the last build, so text
            // that reads other live state does not go stale.
            return;
        }
        // Keep the scroll position unless the skill or mode changed.
        if (!entry.id().equals(descFor) || descForMode != mode
                || !descForModeName.equals(modeName)) {
            descScroll = 0;
        }
        descFor = entry.id();
        descForWidth = L.descW;
        descForMode = mode;
        descForModeName = modeName;
        descForVersion = version;
        descForMastery = entry.mastery();
        descForToggle = entry.toggled();
        descRefreshTick = age;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component para : AbilityDescriptions.paragraphs(ctx.player(), entry, mode)) {
            // An empty paragraph becomes one blank line; others are wrapped to the description
            // width.
            if (para.getString().isEmpty()) {
                lines.add(FormattedCharSequence.EMPTY);
            } else {
                lines.addAll(font.split(para, L.descW));
            }
        }
        descLines = List.copyOf(lines);
        // With the rebalanced mod, how-to-obtain lines follow the description after a blank row.
        List<String> num = Mods.tensuraRebalanced()
                ? SkillNumbersTabCompat.obtain(ctx.player(), entry.id()) : List.of();
        if (!num.isEmpty()) {
            List<FormattedCharSequence> merged = new ArrayList<>(descLines);
            merged.add(FormattedCharSequence.EMPTY);
            merged.addAll(AllResistancesView.obtainLines(font,
                    DescriptionText.compactObtain(num), L.descW));
            descLines = merged;
        }
    }

    // --- modes -----------------------------------------------------------------

    // Mode chips while they fit; otherwise one chip for the shown mode between two arrows.

    /** One mode chip and its rect. */
    private record ModeChip(int mode, Rect r) { }

    /**
     * When the chips overflow, one chip for the shown mode fills the strip between the 22 px
     * arrows, inset 28 px on each side; a 200 px strip gives a 144 px chip. Otherwise there is one
     * chip per mode, left to right. A skill with no modes still gets a chip for mode 0.
     */
    private List<ModeChip> modeChips(SkillEntry entry) {
        List<ModeChip> chips = new ArrayList<>();
        if (modesOverflow(entry)) {
            // One chip between the two arrows.
            chips.add(new ModeChip(shownMode(entry),
                    new Rect(L.modeChipX + 28, L.modeChipY,
                            Math.max(1, L.modeChipRight - L.modeChipX - 56), L.modeChipH)));
            return chips;
        }
        int x = L.modeChipX;
        for (int mode = 0; mode < Math.max(1, entry.modes()); mode++) {
            int w = modeWidth(entry, mode);
            chips.add(new ModeChip(mode, new Rect(x, L.modeChipY, w, L.modeChipH)));
            x += w + L.modeChipGap;
        }
        return chips;
    }

    private int modeWidth(SkillEntry entry, int mode) {
        // Modes past the end of the cooldown array count as having no cooldown.
        int cooldown = mode < entry.cooldowns().length ? entry.cooldowns()[mode] : 0;
        // Name width plus 12 px of padding, plus the cooldown text and 16 px for the clock when
        // there is a cooldown.
        return TextStyles.width(TabPaint.plain(entry.modeName(mode))) + 12
                + (cooldown > 0 ? TextStyles.miniWidth(Fmt.listCooldown(cooldown)) + 16 : 0);
    }

    /** Whether the mode chips cannot all fit in the strip. */
    private boolean modesOverflow(SkillEntry entry) {
        // Sums the chip widths and the gaps between them. Widths 50 and 60 with a gap of 4 need
        // 114 px. A skill with no modes needs 0 and never overflows.
        int needed = 0;
        for (int mode = 0; mode < entry.modes(); mode++) {
            needed += modeWidth(entry, mode) + (mode > 0 ? L.modeChipGap : 0);
        }
        return needed > L.modeChipRight - L.modeChipX;
    }

    /** The previous/next arrow at the strip's left/right end. */
    private Rect modeArrow(boolean next) {
        // Each arrow is 22 px wide, at the strip's left end for previous and its right end for
        // next.
        return new Rect(next ? L.modeChipRight - 22 : L.modeChipX, L.modeChipY, 22,
                L.modeChipH);
    }

    /** The whole mode strip. */
    private Rect modeStrip() {
        return new Rect(L.modeChipX, L.modeChipY, L.modeChipRight - L.modeChipX, L.modeChipH);
    }

    /** The mode the strip shows: the armed slot's mode when it holds this skill, else the pending mode. */
    private int shownMode(SkillEntry entry) {
        // While an armed slot holds this skill, the strip shows that slot's mode, so picking a
        // mode can rebind it. Either value is wrapped into the skill's mode range.
        if (armed >= 0) {
            SlotView armedSlot = slotView(armed);
            if (!armedSlot.isEmpty() && entry.id().equals(armedSlot.skillId())) {
                return Math.floorMod(armedSlot.mode(), Math.max(1, entry.modes()));
            }
        }
        return Math.floorMod(pendingMode, Math.max(1, entry.modes()));
    }

    private void renderModeChips(GuiGraphics g, SkillEntry entry, int mouseX, int mouseY) {
        // Skills with no modes show a passive label instead of chips.
        if (entry.modes() <= 0) {
            TextStyles.sub(g, Component.translatable("tensura_gui.abilities.passive"),
                    L.modeChipX, L.modeChipY + (ctx.chronicle() ? 8 : 3));
            return;
        }
        int selected = shownMode(entry);
        List<ModeChip> chips = modeChips(entry);
        if (modesOverflow(entry)) {
            for (boolean next : new boolean[]{false, true}) {
                Rect rect = modeArrow(next);
                Draw.sprite(g, SpriteFamilies.chip(rect.contains(mouseX, mouseY), false), rect);
                TextStyles.draw(g, Component.literal(next ? ">" : "<"), rect.x() + 7,
                        ctx.chronicle() ? TextStyles.centerY(rect.y(), rect.h()) : rect.y() + (rect.h() - 7) / 2.0F,
                        -1055025, true);
            }
        }
        for (ModeChip chip : chips) {
            Rect rect = chip.r();
            boolean on = chip.mode() == selected;
            boolean hovered = rect.contains(mouseX, mouseY);
            if (L.styled()) {
                StyleContentArt.card(g, rect, on, hovered);
            } else if (ctx.chronicle()) {
                ChronicleSkin.chip(g, rect, on ? SpriteFamilies.State.SELECTED
                        : hovered ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL);
            } else {
                Draw.sprite(g, SpriteFamilies.chip(hovered, on), rect);
            }
            Component label = TabPaint.plain(entry.modeName(chip.mode()));
            // In overflow the single chip also reads its position, for example "(2/5)".
            if (modesOverflow(entry)) {
                label = label.copy().append(" (" + (chip.mode() + 1) + "/"
                        + entry.modes() + ")");
            }
            int cooldown = chip.mode() < entry.cooldowns().length ? entry.cooldowns()[chip.mode()] : 0;
            // The label is clipped to the chip width less padding and the cooldown area, never
            // below 1 px.
            int labelW = rect.w() - 12 - (cooldown > 0 ? TextStyles.miniWidth(Fmt.listCooldown(cooldown)) + 16 : 0);
            TextStyles.clipped(g, label, rect.x() + 6,
                    ctx.chronicle() ? TextStyles.centerY(rect.y(), rect.h()) : rect.y() + (rect.h() - 7) / 2.0F,
                    Math.max(1, labelW), on ? -1055025 : Palette.muted(), true);
            if (cooldown > 0) {
                String cd = Fmt.listCooldown(cooldown);
                // The clock sits just left of the right-aligned cooldown text.
                float cdX = rect.right() - TextStyles.miniWidth(cd) - 18;
                Draw.sprite(g, Sprites.Icon.CLOCK, (int) cdX, rect.y() + 1, 12, 12, 1.0F);
                TextStyles.miniRight(g, cd, rect.right() - 4, rect.y() + (rect.h() - 5) / 2.0F,
                        -37023);
            }
        }
    }

    // --- dock ---------------------------------------------------------------------

    private void renderDock(GuiGraphics g, int mouseX, int mouseY) {
        Rect dock = L.dockWell;
        if (L.styled()) {
            StyleContentArt.panel(g, dock);
        } else {
            Panels.well(g, dock);
            if (!ctx.chronicle()) {
                Draw.lacHi(g, dock.x() + 0.5F, dock.y() + 0.5F, dock.w() - 1, dock.h() - 1, 0.35F);
            }
        }
        LocalPlayer player = ctx.player();
        int active = active();
        // True when the viewed preset is not the active one. It switches the counter colour and
        // shows the warning strip.
        boolean editing = viewedPreset != active;
        if (L.presetLabelX != Integer.MIN_VALUE) {
            // The heading names the held weapon when deep slots come from it.
            if (DeepSlots.source(player) == DeepSlots.Source.WEAPON) {
                MutableComponent weaponHeading = Component.translatable(
                        "tensura_gui.abilities.weapon", player.getMainHandItem().getHoverName().getString());
                if (ctx.chronicle()) {
                    ChronicleSkin.text(g, TabPaint.plain(weaponHeading), L.presetLabelX, L.presetLabelY,
                            L.presetX - L.presetLabelX - 8, "bold_12", -3561217);
                } else {
                    TextStyles.clipped(g, TabPaint.plain(weaponHeading),
                            L.presetLabelX, L.presetLabelY, L.presetCountRight - 22 - L.presetLabelX, -3561217, true);
                }
            } else {
                if (ctx.chronicle()) {
                    ChronicleSkin.text(g, Component.translatable("tensura_gui.abilities.preset"),
                            L.presetLabelX, L.presetLabelY, L.presetX - L.presetLabelX - 8,
                            "bold_12", -7343105);
                } else {
                    TextStyles.hSection(g, Component.translatable("tensura_gui.abilities.preset"),
                            L.presetLabelX, L.presetLabelY);
                }
            }
            if (ctx.chronicle()) {
                ChronicleSkin.right(g, Component.literal((viewedPreset + 1) + " / 9"),
                        L.presetCountRight, L.presetCountY, 60, "bold_12", editing ? -15795 : -6705209);
            } else {
                TextStyles.miniRight(g, (viewedPreset + 1) + " / 9",
                        L.presetCountRight, L.presetCountY, editing ? -15795 : Palette.muted());
            }
            for (int p = 0; p < 9; p++) {
                Rect rect = L.preset(p);
                // Active takes precedence over editing, so a preset that is both draws as active,
                // and the ring below marks it as viewed.
                SpriteFamilies.PresetState state = p == active ? SpriteFamilies.PresetState.ACTIVE
                        : p == viewedPreset ? SpriteFamilies.PresetState.EDITING
                        : SpriteFamilies.PresetState.NORMAL;
                if (ctx.chronicle()) {
                    ChronicleSkin.presetCell(g, rect, p + 1, p == active, p == viewedPreset,
                            rect.contains(mouseX, mouseY));
                    continue;
                }
                if (L.styled()) {
                    StyleContentArt.card(g, rect, p == active || p == viewedPreset, rect.contains(mouseX, mouseY));
                    TextStyles.miniCentered(g, Integer.toString(p + 1), rect.centerX(), rect.y() + 3,
                            p == active ? -9506656 : p == viewedPreset ? -3649 : Palette.muted());
                } else {
                    PresetButton.paint(g, rect.x(), rect.y(), p + 1, state);
                }
                // Ring the preset that is both active and viewed; wash a hovered idle one.
                if (!L.styled() && p == active && p == viewedPreset) {
                    Draw.outline(g, rect.x() + 0.25F, rect.y() + 0.25F, 11.5F, 11.5F, 0.5F, 0xFFFFFFFF);
                } else if (!L.styled() && rect.contains(mouseX, mouseY) && state == SpriteFamilies.PresetState.NORMAL) {
                    Draw.fill(g, rect.x() + 1, rect.y() + 1, rect.right() - 1, rect.bottom() - 1, 0x1FFFFFFF);
                }
            }
        }
        if (!L.presetChip.isEmpty()) {
            Component chipLabel = Component.translatable(
                    "tensura_gui.abilities.preset_chip", viewedPreset + 1);
            Rect rect = L.presetChip;
            if (L.styled()) {
                StyleContentArt.card(g, rect, true, rect.contains(mouseX, mouseY));
            } else {
                Draw.sprite(g, SpriteFamilies.chip(rect.contains(mouseX, mouseY), true), rect);
            }
            TextStyles.centered(g, chipLabel, rect.x() + (rect.w() - 10) / 2f, rect.y() + 3.5F,
                    editing ? -15795 : -1055025, true);
            Draw.sprite(g, Sprites.Icon.CHEVRON_DOWN, rect.right() - 11, rect.y() + 3, 8, 8, 1.0F);
        }

        // A row drag needs its entry; a slot drag needs only the press kind.
        boolean dragRow = dragging && press == Press.ROW && pressEntry != null;
        boolean dragSlot = dragging && press == Press.SLOT;
        int hoverSlot = slotAt(mouseX, mouseY);

        long now = Motion.now();
        for (int slot = 0; slot < 8; slot++) {
            SlotView view = slotView(slot);
            // Looks are reused, so each is cleared before being filled from the slot's view.
            SkillSlot.Look look = looks[slot].clear();
            look.xs = L.slotXs;
            look.icon = view.isEmpty() ? null : view.icon();
            look.key = keyLabel(slot);
            if (!view.isEmpty()) {
                look.cooldown = (float) view.cooldownFraction();
                look.cooldownSeconds = view.onCooldown() ? view.cooldownSeconds() : 0.0;
                look.modes = view.modeCount();
                look.mode = view.mode() + 1;
                look.flag(SkillSlot.Flag.TOGGLED, view.toggled());
                // Mastery bar only while learning or not yet mastered.
                if (view.isLearning() || view.masteryFraction() < 1.0) {
                    look.mastery = (float) view.masteryFraction();
                    look.learning = view.isLearning();
                }
            }
            boolean hover = hoverSlot == slot;
            look.flag(SkillSlot.Flag.HOVER, hover && !dragging);
            // Awaiting marks the armed slot, and during a drag the slot under the pointer.
            look.flag(SkillSlot.Flag.AWAITING, armed == slot || ((dragRow || dragSlot) && hover));
            // During a drag of a slottable row every slot is a drop target. During a slot drag
            // every slot except the source is.
            look.flag(SkillSlot.Flag.DROP_TARGET, (dragRow && pressEntry.slottable())
                    || (dragSlot && pressSlot != slot));
            look.flag(SkillSlot.Flag.PENDING, binds.pending(slot));
            look.readyAt = binds.successAt[slot];
            look.invalidAt = binds.vetoAt[slot];
            // A veto marks the slot invalid for 600 ms. Long.MIN_VALUE means no veto has happened.
            look.flag(SkillSlot.Flag.INVALID, binds.vetoAt[slot] != Long.MIN_VALUE
                    && now - binds.vetoAt[slot] < 600L);
            // Hovering a slot with an unslottable row marks that slot invalid.
            if (dragRow && hover && !pressEntry.slottable()) {
                look.flag(SkillSlot.Flag.INVALID, true);
            }
            // The source slot draws empty while its skill follows the cursor as the ghost.
            if (dragSlot && pressSlot == slot) {
                look.icon = null; // the dragged slot shows empty
            }
            if (ctx.chronicle()) {
                bookSlot(g, L.slotX[slot], L.slotY, look, L.slotSize);
            } else {
                SkillSlot.paint(g, L.slotX[slot], L.slotY, look);
            }
        }

        if (!ctx.chronicle()) {
            Medallion.paint(g, L.medallionX, L.medallionY, viewedPreset + 1,
                    L.slotXs, presetChangedAt, false);
        }
        // Viewing a preset other than the active one shows a warning strip.
        if (editing && !L.warnStrip.isEmpty()) {
            if (L.styled()) {
                StyleContentArt.header(g, L.warnStrip);
                TextStyles.clipped(g, Component.translatable(
                                "tensura_gui.dock.viewing", viewedPreset + 1),
                        L.warnStrip.x() + 4, L.warnStrip.y() + 2, L.warnStrip.w() - 8, -15795, true);
            } else {
                Panels.warnStrip(g, L.warnStrip,
                        Component.translatable("tensura_gui.dock.viewing", viewedPreset + 1));
            }
        } else if (L.pipY != Integer.MIN_VALUE) {
            // Mode pips under multi-mode slots (at most 7).
            for (int slot = 0; slot < 8; slot++) {
                SlotView view = slotView(slot);
                int modes = view.modeCount();
                if (view.isEmpty() || modes <= 1) {
                    continue;
                }
                // Up to seven 2 px pips at a 3 px pitch, centred under the slot; 3 pips span 8 px,
                // so they start 4 px left of centre. Modes beyond the seventh light the last pip.
                int count = Math.min(modes, 7);
                float left = L.slotX[slot] + L.slotSize / 2f - (count * 3 - 1) / 2f;
                for (int p = 0; p < count; p++) {
                    int color = p == Math.min(view.mode(), count - 1)
                            ? -3649 : -12959890;
                    Draw.fill(g, left + 3f * p, L.pipY, left + 3f * p + 2.0F, L.pipY + 2, color);
                }
            }
        }

        // The deep row: a divider and three extra slots, locked while deep slots are inactive.
        if (deepPresent()) {
            if (ctx.chronicle()) {
                Draw.vline(g, L.deepDividerX, L.deepDividerY, L.deepDividerH,
                        ChronicleSkin.hair(g), 1300077240);
            } else {
                Draw.sprite(g, Sprites.Menu.RULE_V_DEEP, (int) Math.floor(L.deepDividerX),
                        L.deepDividerY, 1, L.deepDividerH);
            }
            boolean deepActive = DeepSlots.isActive(player);
            for (int deep = 0; deep < 3; deep++) {
                SlotView view = DeepSlots.get(player, deep);
                SkillSlot.Look look = deepLooks[deep].clear();
                look.deep = true;
                look.key = Fmt.keyLabel(DeepSlots.keyMapping(deep));
                // Without a key, label the slots F/G/H.
                if (look.key.isEmpty() || look.key.equals("-")) {
                    look.key = String.valueOf((char) ('F' + deep));
                }
                // Inactive deep slots show no skill and are drawn locked.
                if (deepActive && !view.isEmpty()) {
                    look.icon = view.icon();
                    look.cooldown = (float) view.cooldownFraction();
                    look.cooldownSeconds = view.onCooldown() ? view.cooldownSeconds() : 0.0;
                    look.modes = view.modeCount();
                    look.mode = view.mode() + 1;
                    look.flag(SkillSlot.Flag.TOGGLED, view.toggled());
                }
                look.flag(SkillSlot.Flag.LOCKED, !deepActive);
                look.flag(SkillSlot.Flag.HOVER, L.deep(deep).contains(mouseX, mouseY));
                if (ctx.chronicle()) {
                    bookSlot(g, L.deepX[deep], L.deepY, look, L.deepSize);
                } else {
                    SkillSlot.paint(g, L.deepX[deep], L.deepY, look);
                }
            }
            if (L.deepLabelCx != Integer.MIN_VALUE) {
                TextStyles.miniCentered(g, "DEEP", L.deepLabelCx, L.deepLabelY, -3561217);
            }
        }
    }

    /** A chronicle-skinned slot, drawn by {@link SkillDockSkin}. */
    private void bookSlot(GuiGraphics g, int x, int y, SkillSlot.Look look, int size) {
        // A chronicle slot is a square of the given size handed to SkillDockSkin.
        SkillDockSkin.slot(g, new Rect(x, y, size, size), look);
    }

    /** Whether a mod providing deep slots is loaded. */
    private static boolean deepPresent() {
        // Deep slots exist only when one of the two mods that provide them is loaded.
        return Mods.nightmareutils() || Mods.trnightmare();
    }

    private int slotAt(double mx, double my) {
        for (int slot = 0; slot < 8; slot++) {
            // The chronicle skin uses its own slot shape for hit tests; the other skins use the
            // plain rect.
            if (ctx.chronicle() ? SkillDockSkin.contains(L.slot(slot), mx, my) : L.slot(slot).contains(mx, my)) {
                return slot;
            }
        }
        return -1;
    }

    /** Which deep slot {@code mx,my} lands on, or -1. */
    private int deepAt(double mx, double my) {
        // Returns -1 when no deep-slot mod is loaded, so the deep row is never hit-tested.
        if (!deepPresent()) {
            return -1;
        }
        for (int deep = 0; deep < 3; deep++) {
            if (ctx.chronicle() ? SkillDockSkin.contains(L.deep(deep), mx, my) : L.deep(deep).contains(mx, my)) {
                return deep;
            }
        }
        return -1;
    }

    private int presetAt(double mx, double my) {
        // Returns -1 when the layout has no preset cells, which is signalled by Integer.MIN_VALUE.
        if (L.presetX == Integer.MIN_VALUE) {
            return -1;
        }
        for (int preset = 0; preset < 9; preset++) {
            if (L.preset(preset).contains(mx, my)) {
                return preset;
            }
        }
        return -1;
    }

    @Override
    public void renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drag ghost follows the cursor, drawn above the rest of the tab.
        g.pose().pushPose();
        // The ghost is pushed 250 units forward so it draws above the tab's other layers.
        g.pose().translate(0.0F, 0.0F, 250.0F);
        if (dragging) {
            ResourceLocation icon = null;
            if (press == Press.ROW && pressEntry != null) {
                icon = SkillBar.icon(pressEntry.skill());
            } else if (press == Press.SLOT && pressSlot >= 0) {
                icon = slotView(pressSlot).icon();
            }
            if (icon != null) {
                // The ghost is centred on the pointer, 9 px up and left.
                float gx = mouseX - 9;
                float gy = mouseY - 9;
                // A row drag also draws a guide line from a point 97 px into the source row to the
                // ghost.
                if (press == Press.ROW && pressRowIndex >= 0 && pressRowIndex < L.rows) {
                    Rect row = L.row(pressRowIndex);
                    guideLine(g, row.x() + 97, row.y() + 9, gx + 2.0F, gy + 4.0F);
                }
                Glow.CYAN.draw(g, gx + 8.0F, gy + 8.0F, 14.0F, 0.5F);
                TabPaint.icon(g, icon, gx, gy, 16, 32, 0xE0FFFFFF);
                Draw.outline(g, gx - 0.5F, gy - 0.5F, 17.0F, 17.0F, 0.6F, -7343105);
            }
        }
        g.pose().popPose();

        for (Popover popover : popovers()) {
            popover.render(g, mouseX, mouseY);
        }

        // Tooltips show only when nothing is dragged and no popover is open. During a drag, only
        // the bind-to hint over a slot is shown.
        if (!dragging && !anyPopover()) {
            TabPaint.tooltip(tooltipLines(mouseX, mouseY), mouseX, mouseY);
        } else if (dragging) {
            int over = slotAt(mouseX, mouseY);
            if (over >= 0) {
                TabPaint.tooltip(List.of(Component.translatable("tensura_gui.abilities.bind_to",
                        keyLabel(over))), mouseX, mouseY);
            }
        }
    }

    /**
     * A dashed cubic bezier from the dragged row to the cursor: dashes of 2 px on and off,
     * marching unless motion is reduced.
     */
    private static void guideLine(GuiGraphics g, float ax, float ay, float bx, float by) {
        float handle1x = ax + 100.0F, handle1y = ay + 10.0F;
        float handle2x = bx - 25.0F, handle2y = by - 22.0F;
        int segments = 48;
        float prevX = ax;
        float prevY = ay;
        boolean on = true;
        // The starting phase follows Motion.march so the dashes move along the line; with reduced
        // motion it stays at 0.
        float phase = (Motion.reduced() ? 0.0F : Motion.march(400L) * 4.0F) % 2.0F;
        for (int s = 1; s <= segments; s++) {
            float t = (float) s / segments;
            float u = 1.0F - t;
            float px = u * u * u * ax + 3.0F * u * u * t * handle1x
                    + 3.0F * u * t * t * handle2x + t * t * t * bx;
            float py = u * u * u * ay + 3.0F * u * u * t * handle1y
                    + 3.0F * u * t * t * handle2y + t * t * t * by;
            // Measures arc length segment by segment and flips between drawn and skipped every 2
            // px. A segment drawn while on is kept whole, even if the flip happens partway along
            // it.
            phase += (float) Math.hypot(px - prevX, py - prevY);
            if (phase >= 2.0F) {
                phase -= 2.0F;
                on = !on;
            }
            if (on) {
                Draw.line(g, prevX, prevY, px, py, 0.6F, -2138049537);
            }
            prevX = px;
            prevY = py;
        }
    }

    /** Tooltip for whatever is under the pointer: slot, deep slot, preset, row or detail parts. */
    private List<Component> tooltipLines(int mouseX, int mouseY) {
        LocalPlayer player = ctx.player();
        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            List<Component> tip = new ArrayList<>();
            SlotView view = slotView(slot);
            tip.add(Component.translatable("tensura_gui.abilities.slot.title",
                    keyLabel(slot)).withColor(6543615));
            if (view.isEmpty()) {
                tip.add(Component.translatable("tensura.skill.empty")
                        .withStyle(ChatFormatting.GRAY));
            } else {
                tip.add(TabPaint.plain(view.name()).copy().withColor(16052712));
                if (view.modeCount() > 1) {
                    tip.add(Component.translatable("tensura_gui.abilities.slot.mode",
                            view.mode() + 1, view.modeCount(), TabPaint.plain(view.modeName()))
                            .withStyle(ChatFormatting.GRAY));
                }
                if (view.onCooldown() && view.cooldownSeconds() > 0) {
                    tip.add(Component.translatable("tensura_gui.abilities.cooldown",
                            Fmt.listCooldown(view.cooldownSeconds())).withColor(16740193));
                }
            }
            tip.add(Component.translatable("tensura_gui.abilities.slot.key",
                    SkillBar.keyName(slot)).withStyle(ChatFormatting.DARK_GRAY));
            // Warns when the slot's mode key clashes with another mapping.
            if (SkillBar.hasModeKeyConflict(slot)) {
                tip.add(Component.translatable("tensura_gui.menu.skills.mode_key_conflict")
                        .withStyle(ChatFormatting.RED));
            }
            tip.add(Component.translatable(armed == slot ? "tensura_gui.abilities.slot.armed_help"
                            : view.isEmpty() ? "tensura_gui.abilities.slot.empty_help"
                            : "tensura_gui.abilities.slot.help").withStyle(ChatFormatting.DARK_GRAY));
            return tip;
        }
        // The deep row: the locked note while inactive, else the key and the bound skill.
        int deep = deepAt(mouseX, mouseY);
        if (deep >= 0) {
            if (!DeepSlots.isActive(player)) {
                return List.of(Component.translatable("tensura_gui.abilities.deep"),
                        Component.translatable("tensura_gui.deep.locked").withStyle(ChatFormatting.GRAY));
            }
            SlotView view = DeepSlots.get(player, deep);
            return List.of(Component.translatable("tensura_gui.abilities.deep_slot",
                    Fmt.keyLabel(DeepSlots.keyMapping(deep))),
                    view.isEmpty() ? Component.translatable("tensura.skill.empty")
                            .withStyle(ChatFormatting.GRAY) : view.name());
        }
        int preset = presetAt(mouseX, mouseY);
        if (preset >= 0) {
            List<Component> tip = new ArrayList<>();
            String name = SkillBar.presetName(preset);
            String fallback = Component.translatable(
                    "tensura_gui.abilities.preset_chip", preset + 1).getString();
            // A preset counts as untitled when its name is blank, equals the translated default,
            // or equals "Preset n".
            boolean untitled = name == null || name.isBlank() || name.equals(fallback)
                    || name.equals("Preset " + (preset + 1));
            tip.add(untitled
                    ? Component.literal(fallback)
                    : Component.translatable("tensura_gui.abilities.preset_tip", preset + 1, name));
            tip.add(Component.translatable(preset == active()
                            ? "tensura_gui.abilities.preset_tip.active"
                            : "tensura_gui.abilities.preset_tip.help")
                    .withStyle(ChatFormatting.GRAY));
            return tip;
        }

        // The resistances view replaces the list, so its own tooltips apply.
        if (AllResistancesView.active()) {
            // In resistances mode the dropdown chip gets its own help, and everything else is
            // answered by the resistances view.
            List<Rect> chips = L.categoryDropdown ? chipRects() : List.of();
            if (!chips.isEmpty() && chips.get(0).contains(mouseX, mouseY)) {
                return List.of(Component.translatable("tensura_gui.abilities.all_resistances")
                                .append(" (" + resists.total() + ")"),
                        Component.translatable("tensura_gui.abilities.resist.chip_help")
                                .withStyle(ChatFormatting.GRAY));
            }
            return resists.tooltip(L, mouseX, mouseY);
        }

        SkillEntry row = rowAt(mouseX, mouseY);
        if (row != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(row.name());
            tip.add(typeLine(row).copy().withStyle(ChatFormatting.GRAY));
            if (row.superseded()) {
                tip.add(Component.translatable("tensura_gui.abilities.superseded")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            if (!row.slottable()) {
                tip.add(Component.translatable("tensura_gui.abilities.not_slottable")
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else {
                tip.add(Component.translatable(armed >= 0 ? "tensura_gui.abilities.row.bind_armed"
                                : "tensura_gui.abilities.row.help",
                        armed >= 0 ? keyLabel(armed) : "").withStyle(ChatFormatting.DARK_GRAY));
            }
            return tip;
        }
        // Shift over the description box shows the rebalanced mod's numbers.
        Optional<SkillEntry> shownSkill = selected();
        // The numbers block needs the rebalanced mod, Shift held, and the pointer over the visible
        // description box.
        if (shownSkill.isPresent() && detailVisible() && L.sageBox.contains(mouseX, mouseY)
                && Mods.tensuraRebalanced() && Screen.hasShiftDown()) {
            List<String> numbers = RebalancedCompat.numbersBlock(player, shownSkill.get().id());
            if (!numbers.isEmpty()) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.translatable("tensura_gui.menu.skills.numbers"));
                for (String line : numbers) {
                    tip.add(Component.literal(line));
                }
                return tip;
            }
        }
        // Mode arrows and mode chips.
        Optional<SkillEntry> selectedSkill = selected();
        if (selectedSkill.isPresent() && detailVisible()) {
            if (modesOverflow(selectedSkill.get())) {
                for (boolean next : new boolean[]{false, true}) {
                    if (modeArrow(next).contains(mouseX, mouseY)) {
                        return List.of(Component.translatable("tensura_gui.abilities.mode_cycle"),
                                Component.translatable("tensura_gui.abilities.mode_cycle.help")
                                        .withStyle(ChatFormatting.GRAY));
                    }
                }
            }
            for (ModeChip chip : modeChips(selectedSkill.get())) {
                if (chip.r().contains(mouseX, mouseY)) {
                    return List.of(TabPaint.plain(selectedSkill.get().modeName(chip.mode())),
                            Component.translatable("tensura_gui.abilities.mode_chip.help")
                                    .withStyle(ChatFormatting.GRAY));
                }
            }
        }
        return null;
    }

    @Override
    public boolean capturesInput() {
        // The tab keeps all input while a popover is open or a drag is running.
        return anyPopover() || dragging;
    }

    @Override
    public List<Rect> extraAreas() {
        // Reports the bounds of each open popover so the host treats those areas as part of the
        // tab.
        List<Rect> areas = new ArrayList<>();
        for (Popover popover : popovers()) {
            if (popover.isOpen()) {
                areas.add(popover.bounds());
            }
        }
        return areas;
    }

    // --- input ----------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Any click ends keyboard mode, so hoverTarget again needs the pointer over a row or the
        // detail panel.
        keyboardMode = false;
        // Extra mouse buttons can be bound skill keys.
        if (button >= 3 && !anyPopover() && mouseKey(button)) {
            return true;
        }
        // Open popovers eat input first.
        for (Popover popover : popovers()) {
            // The first open popover takes the click whether or not it lands inside it, and its
            // result is returned.
            if (popover.isOpen()) {
                return popover.mouseClicked(mx, my, button);
            }
        }
        for (int i = 0; i < 3; i++) {
            if (L.subtabs[i].contains(mx, my)) {
                // Choosing a sub-tab always leaves the resistances view.
                AllResistancesView.setActive(false);
                setKind(KINDS[i]);
                click();
                return true;
            }
        }
        List<Rect> chips = chipRects();
        // The dropdown chip may extend past the chip limit.
        int chipExtend = L.categoryDropdown ? 400 : 0;
        for (int i = 0; i < chips.size(); i++) {
            Rect rect = chips.get(i);
            if (rect.contains(mx, my) && rect.right() <= L.chipMaxRight + chipExtend) {
                if (L.categoryDropdown) {
                    openCategoryPopover();
                } else {
                    // Chip 0 is "All"; chip i is category i - 1 of the kind.
                    setCategory(i == 0 ? null : kind.categories().get(i - 1));
                }
                click();
                return true;
            }
        }

        int presetIndex = presetAt(mx, my);
        if (presetIndex >= 0 && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            long now = Motion.now();
            // A double click on the same preset also makes it active.
            boolean doubled = presetIndex == lastPresetClicked && now - lastPresetClickAt < 300L;
            lastPresetClicked = presetIndex;
            lastPresetClickAt = now;
            if (doubled) {
                viewPreset(presetIndex);
                setActive();
            } else {
                viewPreset(presetIndex);
            }
            click();
            return true;
        }
        if (!L.presetChip.isEmpty() && L.presetChip.contains(mx, my)) {
            openPresetPopover();
            click();
            return true;
        }

        int slot = slotAt(mx, my);
        if (slot >= 0) {
            return clickSlot(slot, mx, my, button);
        }
        // A left click on a deep slot inspects its skill; an inactive deep row refuses.
        int deep = deepAt(mx, my);
        // Deep slots always consume the click. An inactive row gives the refusal sound; a left
        // click on an active one inspects its skill.
        if (deep >= 0) {
            if (!DeepSlots.isActive(ctx.player())) {
                ctx.player().playSound(SoundEvents.ITEM_BREAK, 0.4F, 1.4F);
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                inspectSlot(DeepSlots.get(ctx.player(), deep));
                click();
            }
            return true;
        }
        // Past the dock, the resistances view handles every remaining click and the list and
        // detail logic below is skipped.
        if (AllResistancesView.active()) {
            return resists.mouseClicked(L, mx, my, button);
        }
        if (listBar.mouseClicked(mx, my, button)) {
            press = Press.SCROLL_LIST;
            listScroll = listBar.offset();
            return true;
        }
        int rowIndex = rowIndexAt(mx, my);
        if (rowIndex >= 0) {
            // Left click only. With a slot armed, the row binds there; with Shift, it binds to the
            // first empty slot or gives a refusal sound; otherwise it is selected, picked, and a
            // possible drag begins.
            SkillEntry row = shown.get(listScroll + rowIndex);
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                if (armed >= 0) {
                    select(row);
                    bind(armed, row, pendingMode);
                    armed = -1;
                } else if (Screen.hasShiftDown()) {
                    select(row);
                    int empty = firstEmptySlot();
                    if (empty >= 0) {
                        bind(empty, row, pendingMode);
                    } else {
                        ctx.player().playSound(SoundEvents.ITEM_BREAK, 0.4F, 1.2F);
                    }
                } else {
                    select(row);
                    picked = row.id();
                    press = Press.ROW;
                    pressEntry = row;
                    pressRowIndex = rowIndex;
                    pressX = mx;
                    pressY = my;
                    dragging = false;
                }
            }
            return true;
        }
        // Detail clicks: arrows step the shown mode with wrap-around, chips pick a mode, and the
        // description bar takes a scroll press.
        Optional<SkillEntry> selectedEntry = selected();
        if (selectedEntry.isPresent() && detailVisible()) {
            if (modesOverflow(selectedEntry.get())) {
                for (boolean next : new boolean[]{false, true}) {
                    if (modeArrow(next).contains(mx, my)) {
                        pickMode(selectedEntry.get(), Math.floorMod(shownMode(selectedEntry.get())
                                + (next ? 1 : -1), Math.max(1, selectedEntry.get().modes())));
                        click();
                        return true;
                    }
                }
            }
            for (ModeChip chip : modeChips(selectedEntry.get())) {
                if (chip.r().contains(mx, my)) {
                    pickMode(selectedEntry.get(), chip.mode());
                    click();
                    return true;
                }
            }
            if (descBar.mouseClicked(mx, my, button)) {
                press = Press.SCROLL_DESC;
                descScroll = descBar.offset();
                return true;
            }
        }
        // Clicks inside a content area are consumed.
        if (L.listWell.contains(mx, my)
                || (detailVisible() && L.detailWell.contains(mx, my))
                || L.dockWell.contains(mx, my)) {
            // Clicking the list or detail cancels a keyboard arm; clicking inside the dock keeps
            // it.
            if (armed >= 0 && !L.dockWell.contains(mx, my)) {
                armed = -1; // clicking away from the dock cancels keyboard bind
            }
            return true;
        }
        // A click outside the content areas disarms and is left unhandled.
        armed = -1;
        return false;
    }

    private void pickMode(SkillEntry entry, int mode) {
        // While a slot holding this skill is armed, picking a mode rebinds it.
        if (armed >= 0) {
            // Picking a mode while an armed slot holds this skill rebinds that slot at once.
            // Otherwise the mode waits in pendingMode for the next bind.
            SlotView current = slotView(armed);
            if (!current.isEmpty() && entry.id().equals(current.skillId())) {
                bind(armed, entry, mode);
                return;
            }
        }
        pendingMode = mode;
    }

    private void click() {
        // Shared soft click sound for accepted clicks.
        ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25F, 1.1F);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        mouseX = (int) mx;
        mouseY = (int) my;
        // The resistances view gets drags first while it is open.
        if (AllResistancesView.active() && resists.mouseDragged(mx, my)) {
            return true;
        }
        if (press == Press.SCROLL_LIST) {
            listBar.mouseDragged(mx, my);
            listScroll = listBar.offset();
            return true;
        }
        if (press == Press.SCROLL_DESC) {
            descBar.mouseDragged(mx, my);
            descScroll = descBar.offset();
            return true;
        }
        if ((press == Press.ROW || press == Press.SLOT) && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // A drag starts past 3 px from the press. An empty slot never starts one, but the
            // motion is still consumed.
            if (!dragging && Math.hypot(mx - pressX, my - pressY) > 3) {
                if (press == Press.SLOT && slotView(pressSlot).isEmpty()) {
                    return true;
                }
                dragging = true;
                // Starting a drag cancels any keyboard arm.
                armed = -1;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releases all three scrollbars first, whatever the press was.
        listBar.mouseReleased();
        descBar.mouseReleased();
        resists.mouseReleased();
        Press ended = press;
        press = Press.NONE;
        // A row dropped on a slot binds there with the pending mode, and on a deep slot binds
        // there; anywhere else it changes nothing.
        if (ended == Press.ROW && dragging) {
            dragging = false;
            int slot = slotAt(mx, my);
            if (slot >= 0 && pressEntry != null) {
                bind(slot, pressEntry, pendingMode);
            } else if (pressEntry != null && deepAt(mx, my) >= 0) {
                bindDeep(deepAt(mx, my), pressEntry);
            }
            pressEntry = null;
            return true;
        }
        // A slot drag dropped on another slot swaps them, dropped outside the dock clears the
        // source, and dropped elsewhere in the dock does nothing.
        if (ended == Press.SLOT) {
            int fromSlot = pressSlot;
            pressSlot = -1;
            if (dragging) {
                dragging = false;
                int slot = slotAt(mx, my);
                if (slot >= 0) {
                    swapSlots(fromSlot, slot);
                } else if (!L.dockWell.contains(mx, my)) {
                    clearSlot(fromSlot);
                }
                // Dropping elsewhere in the dock cancels the drag with no change.
                return true;
            }
            // A plain click inspects a filled slot. A Shift click or an empty slot toggles the arm
            // on that slot.
            SlotView view = slotView(fromSlot);
            if (!view.isEmpty() && !pressAssign) {
                inspectSlot(view);
            } else {
                armed = armed == fromSlot ? -1 : fromSlot;
            }
            click();
            return true;
        }
        dragging = false;
        pressEntry = null;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // An open popover swallows the wheel.
        if (anyPopover()) {
            return true;
        }
        int slot = slotAt(mx, my);
        if (slot >= 0) {
            if (!slotView(slot).isEmpty() && scrollY != 0) {
                // Scrolling up gives a positive scrollY and steps the slot's mode backward.
                cycleMode(slot, scrollY > 0);
            }
            return true;
        }
        int presetIndex = presetAt(mx, my);
        if (presetIndex >= 0) {
            // Scrolling up moves to the previous preset, wrapping: from 0 it goes to 8.
            viewPreset(Math.floorMod(viewedPreset - (int) Math.signum(scrollY), 9));
            return true;
        }
        if (AllResistancesView.active() && resists.mouseScrolled(L, mx, my, scrollY)) {
            return true;
        }
        // The wheel over the mode strip cycles the shown mode.
        Optional<SkillEntry> modesEntry = selected();
        // Over the mode strip the wheel steps the shown mode, up to the previous one, wrapping. It
        // needs at least two modes.
        if (detailVisible() && modesEntry.isPresent()
                && modesEntry.get().modes() > 1
                && modeStrip().contains(mx, my) && scrollY != 0) {
            pickMode(modesEntry.get(), Math.floorMod(shownMode(modesEntry.get())
                    + (scrollY > 0 ? -1 : 1), modesEntry.get().modes()));
            return true;
        }
        // The list scrolls one row per notch unless the narrow sheet covers it.
        if (L.listWell.contains(mx, my) && !(frame.survival() && sheetOpen)) {
            listBar.scroll(scrollY, 1);
            listScroll = listBar.offset();
            return true;
        }
        if (detailVisible() && L.sageBox.contains(mx, my)) {
            descBar.scroll(scrollY, 3);              // 3 lines per notch
            descScroll = descBar.offset();
            return true;
        }
        // Wheel events over the detail or dock areas are consumed even when nothing scrolls.
        return L.detailWell.contains(mx, my) || L.dockWell.contains(mx, my);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The first open popover takes the key and its result is returned.
        for (Popover popover : popovers()) {
            if (popover.isOpen()) {
                return popover.keyPressed(keyCode);
            }
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape runs a chain and stops at the first step that applies: leave a focused text
            // field, cancel a drag, drop the arm, close the resistances view, close the sheet.
            if ((searchBox != null && ctx.isFocused(searchBox))
                    || (nameBox != null && ctx.isFocused(nameBox))) {
                ctx.focus(null);
                return true;
            }
            if (dragging) {
                dragging = false;
                press = Press.NONE;
                return true;
            }
            if (armed >= 0) {
                armed = -1;
                picked = null;
                return true;
            }
            picked = null;
            // Escape closes the resistances view unless it handles the key itself.
            if (AllResistancesView.active()) {
                if (!resists.keyPressed(L, keyCode)) {
                    showResistances(false);
                }
                return true;
            }
            if (frame.survival() && sheetOpen) {
                sheetOpen = false;
                ctx.requestRebuild();
                return true;
            }
            return false;                          // let the framework close the tab
        }
        // Alt+1..9 views a preset.
        if ((modifiers & GLFW.GLFW_MOD_ALT) != 0
                && keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            viewPreset(keyCode - GLFW.GLFW_KEY_1);
            return true;
        }
        if (AllResistancesView.active() && resists.keyPressed(L, keyCode)) {
            return true;
        }
        // Page Up/Down, Home and End scroll the description while the pointer is over it.
        if (detailVisible() && !AllResistancesView.active() && L.sageBox.contains(mouseX, mouseY)
                && (searchBox == null || !ctx.isFocused(searchBox))
                && (nameBox == null || !ctx.isFocused(nameBox))) {
            // Pages move one line less than a screenful. With 6 visible lines at scroll 10, Page
            // Up goes to 5; End jumps to the bar's maximum.
            int target = switch (keyCode) {
                case GLFW.GLFW_KEY_PAGE_UP -> descScroll - Math.max(1, descVisible - 1);
                case GLFW.GLFW_KEY_PAGE_DOWN -> descScroll + Math.max(1, descVisible - 1);
                case GLFW.GLFW_KEY_HOME -> 0;
                case GLFW.GLFW_KEY_END -> descBar.maxOffset();
                default -> -1;
            };
            // -1 also marks an unhandled key, but Page Up can produce -1 itself, for example from
            // scroll 0 with 2 visible lines. That case is let through explicitly, and the bar's
            // offset is read back afterwards.
            if (target != -1 || keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                descBar.setOffset(target);
                descScroll = descBar.offset();
                return true;
            }
        }
        // Up/Down move the selection.
        if (keyCode == GLFW.GLFW_KEY_DOWN
                || keyCode == GLFW.GLFW_KEY_UP) {
            // Up and Down also turn on keyboard mode so skill keys apply to the selection.
            moveSelection(keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1);
            keyboardMode = true;
            return true;
        }
        // Enter binds the selected skill to the armed slot.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && armed >= 0) {
            // Enter binds the selection to the armed slot with the pending mode.
            selected().ifPresent(entry -> bind(armed, entry, pendingMode));
            return true;
        }
        // While dragging a row, a skill key binds it to that key's slot.
        if (dragging && press == Press.ROW && pressEntry != null) {
            // During a row drag, pressing a slot's key drops the row on that slot and ends the
            // drag.
            for (int slot = 0; slot < 8; slot++) {
                KeyMapping mapping = SkillKeys.mapping(slot);
                if (mapping != null && !mapping.isUnbound() && mapping.matches(keyCode, scanCode)) {
                    bind(slot, pressEntry, pendingMode);
                    dragging = false;
                    press = Press.NONE;
                    pressEntry = null;
                    return true;
                }
            }
        }
        int hovered = slotAt(mouseX, mouseY);
        // With the pointer over a slot, pressing that slot's own key binds the selected skill
        // there.
        if (hovered >= 0) {
            KeyMapping mapping = SkillKeys.mapping(hovered);
            if (mapping != null && !mapping.isUnbound() && mapping.matches(keyCode, scanCode)) {
                selected().ifPresent(entry -> bind(hovered, entry, pendingMode));
                return true;
            }
        }
        // Otherwise a skill key binds the hover target to its slot, and a deep key binds it to
        // that deep slot.
        SkillEntry target = hoverTarget();
        if (target != null) {
            for (int slot = 0; slot < 8; slot++) {
                KeyMapping mapping = SkillKeys.mapping(slot);
                if (mapping != null && !mapping.isUnbound() && mapping.matches(keyCode, scanCode)) {
                    bind(slot, target, pendingMode);
                    return true;
                }
            }
            // A deep slot key binds the hovered skill to that deep slot.
            for (int deep = 0; deep < 3 && deepPresent(); deep++) {
                KeyMapping mapping = DeepSlots.keyMapping(deep);
                if (mapping != null && !mapping.isUnbound() && mapping.matches(keyCode, scanCode)) {
                    bindDeep(deep, target);
                    return true;
                }
            }
        }
        return false;
    }

    /** A mouse button bound to a skill key binds the hovered skill to that slot. */
    public boolean mouseKey(int button) {
        // A mouse button mapped to a slot's key binds the hover target to the first such slot.
        SkillEntry target = hoverTarget();
        if (target == null) {
            return false;
        }
        for (int slot = 0; slot < 8; slot++) {
            KeyMapping mapping = SkillKeys.mapping(slot);
            if (mapping != null && !mapping.isUnbound() && mapping.matchesMouse(button)) {
                bind(slot, target, pendingMode);
                return true;
            }
        }
        return false;
    }

    /**
     * The skill a bind gesture applies to: the row under the pointer, else the selection when
     * the pointer is over the detail panel or the keyboard is driving.
     */
    private SkillEntry hoverTarget() {
        // A hovered row wins. The selection is used only with the pointer over the visible detail
        // panel, or in keyboard mode.
        SkillEntry hovered = rowAt(mouseX, mouseY);
        if (hovered != null) {
            return hovered;
        }
        if ((detailVisible() && L.detailWell.contains(mouseX, mouseY)) || keyboardMode) {
            return selected().orElse(null);
        }
        return null;
    }

    private void moveSelection(int delta) {
        // With nothing selected the index stays -1. Down then picks row 0, and Up is clamped to
        // row 0 as well.
        if (shown.isEmpty()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).id().equals(SELECTED.get(kind))) {
                index = i;
                break;
            }
        }
        // The new index is clamped to the list. At the last row, Down keeps the selection where it
        // is.
        int next = Math.max(0, Math.min(shown.size() - 1, index + delta));
        boolean reopenSheet = frame.survival() && !sheetOpen;
        ResourceLocation nextId = shown.get(next).id();
        SELECTED.put(kind, nextId);
        descFor = null;
        // The pending mode resets only when the selection really moved.
        if (next != index) {
            pendingMode = 0;
        }
        LocalPlayer reader = ctx.player();
        if (reader != null) {
            SeenSkills.markSeen(reader.getUUID(), nextId);
        }
        // Keep the row in view.
        if (next < listScroll) {
            listBar.setOffset(next);
        } else if (next >= listScroll + L.rows) {
            listBar.setOffset(next - L.rows + 1);
        }
        listScroll = listBar.offset();
        if (reopenSheet) {
            sheetOpen = false;
        }
    }

    /**
     * Bind {@code entry} to a deep slot by sending an ability mode change for slot
     * {@code 3 + deep} of the active preset. Refused while deep slots are inactive or the skill
     * is not slottable.
     */
    private void bindDeep(int deep, SkillEntry entry) {
        LocalPlayer player = ctx.player();
        // Refused with a sound and a toast when deep slots are inactive or the skill is missing or
        // not slottable; the toast says which.
        if (!DeepSlots.isActive(player) || entry == null || !entry.slottable()) {
            player.playSound(SoundEvents.ITEM_BREAK, 0.6F, 1.0F);
            showToast(DeepSlots.isActive(player) ? "tensura_gui.toast.unable" : "tensura_gui.deep.locked");
            return;
        }
        // Sent only while a server connection exists. Deep slot d is sent as slot 3 + d of the
        // active preset, not the viewed one, with the pending mode floored at 0.
        if (ctx.minecraft().getConnection() != null) {
            NetworkManager.sendToServer(RequestAbilityModeChangePacket.changeAbilityPacket(
                    3 + deep, SkillBar.activePreset(player), entry.id(), Math.max(0, pendingMode)));
        }
    }

    // --- sage ------------------------------------------------------------------

    @Override
    public void sage(SageLine line) {
        // Idle line: the resistances hint (short on compact frames) or the tab's own hint.
        String idleKey = frame != null && !frame.regular()
                ? "tensura_gui.abilities.resist.sage_idle_short"
                : "tensura_gui.abilities.resist.sage_idle";
        // The idle line is the resistances hint in that view, otherwise the tab's hint.
        line.setIdle(Component.translatable(AllResistancesView.active()
                ? idleKey : "tensura_gui.sage.idle.abilities"));
        long now = Motion.now();
        // Context priority: a live toast, then a row drag, then an armed slot, then viewing an
        // inactive preset; with none of them the context is cleared.
        if (toast != null && now < toastUntil) {
            line.setContext(SageLine.Prefix.NOTICE, toast);
        } else if (dragging && press == Press.ROW && pressEntry != null) {
            line.setContext(SageLine.Prefix.ANSWER,
                    Component.translatable("tensura_gui.sage.drag", pressEntry.name()));
        } else if (armed >= 0) {
            line.setContext(SageLine.Prefix.ANSWER,
                    Component.translatable("tensura_gui.sage.armed", keyLabel(armed)));
        } else if (viewedPreset != active()) {
            line.setContext(SageLine.Prefix.ANSWER,
                    Component.translatable("tensura_gui.sage.viewing", viewedPreset + 1));
        } else {
            line.clearContext();
        }
    }

    @SuppressWarnings("unused")
    private static ManasSkillInstance unused() {
        return null;
    }
}
