/*
 * Builds a browsable catalog of every registered skill, filters it by search text, category,
 * source mod and ownership, and shows the selected skill's details in three tabs. The constructor
 * reads the registry once into sorted entries and restores the saved bookmark. init creates the
 * widgets and runs filter, which picks the visible rows and the selection. rebuildDetails then
 * writes text blocks that finishDocument lays out and turns into mode pill widgets. tick asks the
 * server for the selected skill's snapshot and accept stores the replies, while render and the
 * input handlers work in canvas-local coordinates.
 */
package com.chad.tensuragui.client.skillchronicle;

import com.chad.tensuragui.client.compat.rebalanced.RebalancedCompat;
import com.chad.tensuragui.client.compat.rebalanced.SkillNumbersTabCompat;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.data.AbilityDescriptions;
import com.chad.tensuragui.client.menu.data.SkillEntry;
import com.chad.tensuragui.client.menu.data.SkillKind;
import com.chad.tensuragui.client.skills.SkillBar;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.SceneType;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.widget.ReferenceControl;
import com.chad.tensuragui.client.ui.widget.ReferenceDocument;
import com.chad.tensuragui.client.ui.widget.ReferenceSkin;
import com.chad.tensuragui.client.ui.widget.SearchField;
import com.chad.tensuragui.skillchronicle.ChronicleNetwork;
import com.chad.tensuragui.skillchronicle.UnlockRules;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Scroll offsets are in unscaled layout units, and the list is drawn as fixed 43-unit rows, so row
 * index and list scroll convert by multiplying or dividing by 43 throughout.
 */
public final class SkillChronicleScreen extends Screen {
    /// One catalog row per registered skill.
    public record Entry(ManasSkill skill, ResourceLocation id, String name, String category,
                        String mod, String description) {}

    /// Navigation state remembered between openings.
    public record Bookmark(String search, String category, String mod, String state,
                           String selected, int listScroll, int detailScroll,
                           int tab, int mode) {}

    /**
     * all is sorted once in the constructor and never changes afterwards; filtered is a subset in
     * the same order, cleared and refilled by each filter call.
     */
    private final List<Entry> all = new ArrayList<>(), filtered = new ArrayList<>();
    /**
     * Keyed by the skill id string; accept only adds ids present in all, and a stored snapshot
     * takes precedence over RebalancedCompat in disabled().
     */
    private final Map<String, ChronicleNetwork.Snapshot> snapshots = new HashMap<>();
    /**
     * The first element of categories and mods is a sentinel meaning no restriction; filter and
     * the reset link compare against getFirst(), so nothing may be inserted before it.
     */
    private final List<String> categories = new ArrayList<>(List.of("All categories"));
    private final List<String> mods = new ArrayList<>(List.of("All mods"));
    /**
     * States are stored and compared as these literal English strings; choiceLabel translates them
     * only for display, and the first entry means no ownership filter.
     */
    private static final List<String> STATES = List.of("All skills", "Owned", "Not owned", "Mastered", "Disabled");
    /**
     * Rebuilt from scratch on every rebuildDetails call, then handed to finishDocument to be laid
     * out into document.
     */
    private final List<ReferenceDocument.Block> blocks = new ArrayList<>();
    /**
     * Kept index-aligned with document.pills(): syncModes reads the pill at the same index to
     * position each control.
     */
    private final List<ReferenceControl> modeControls = new ArrayList<>();
    private final List<String> modeNames = new ArrayList<>();
    /**
     * Starts as an empty flow so render and the scroll handlers can call document.height() before
     * any details are built.
     */
    private ReferenceDocument.Flow document = new ReferenceDocument.Flow(List.of(), List.of(), 0);
    private String category = "All categories", mod = "All mods", state = "All skills";
    /**
     * selected is the id string of the chosen entry, with empty meaning none; requested is the id
     * last sent to the server, and tick polls faster while the two differ.
     */
    private String selected = "", query = "", requested = "";
    private SearchField search;
    private SkillChronicleLayout canvas;
    private ReferenceControl categoryControl, modControl, stateControl;
    /**
     * tab is 0 overview, 1 unlocks, 2 mastery; mode indexes the selected skill's modes and is
     * wrapped into range by rebuildDetails.
     */
    private int listScroll, detailScroll, tab, mode, ticks;
    /**
     * restoring is true only while init runs, so that filter keeps the bookmarked detailScroll and
     * mode and skips its own rebuild; the drag flags mark an active scrollbar drag.
     */
    private boolean restoring, dragList, dragDetail;
    /**
     * Drives the opening animation in render and the input delay in canInput.
     */
    private long openedAt = Motion.now();

    public SkillChronicleScreen() {
        super(Component.translatable("tensura_gui.skill_chronicle.title"));
        // Entries with no registry name are skipped, because the id is used as the selection key
        // and in every lookup.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            ResourceLocation id = skill.getRegistryName();
            if (id == null) continue;
            // An enum constant named ABC_DEF becomes category "Abc def" for a Skill, or "Abc def
            // magic" for a Magic; other kinds get a fixed label.
            String kind = skill instanceof Skill surface ? title(surface.getType().name())
                : skill instanceof Magic magic ? title(magic.getType().name()) + " magic"
                : skill instanceof Battlewill ? "Battlewill" : "Other abilities";
            // If the display name lookup throws, the id path is used instead, so one failing skill
            // cannot stop the catalog from building.
            String name; try { name = skill.getName().getString(); } catch (RuntimeException ignored) { name = id.getPath(); }
            // Shows the loaded mod's display name when a mod with the id's namespace is present,
            // otherwise the bare namespace.
            String source = ModList.get().getModContainerById(id.getNamespace())
                .map(mod -> mod.getModInfo().getDisplayName()).orElse(id.getNamespace());
            String body; try { body = skill.getSkillDescription().getString(); } catch (RuntimeException ignored) { body = ""; }
            all.add(new Entry(skill, id, name, kind, source, body));
        }
        // Names compare case-insensitively, and the full id breaks ties so skills with equal names
        // keep a stable order.
        all.sort(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(entry -> entry.id.toString()));
        // Distinct values are appended after the sentinel in natural String order, which is
        // case-sensitive, unlike the entry sort above.
        all.stream().map(Entry::category).distinct().sorted().forEach(categories::add);
        all.stream().map(Entry::mod).distinct().sorted().forEach(mods::add);
        // Each restored field is checked: unknown category, mod or state values fall back to the
        // defaults, scrolls are floored at zero, tab is clamped to 0..2, and mode is only floored
        // here because rebuildDetails wraps it once the mode count is known. selected is not
        // checked; filter replaces it if it is not among the results.
        Bookmark saved = MenuMemory.read("skill-chronicle", Bookmark.class);
        if (saved != null) {
            query = safe(saved.search);
            category = categories.contains(saved.category) ? saved.category : category;
            mod = mods.contains(saved.mod) ? saved.mod : mod;
            state = STATES.contains(saved.state) ? saved.state : state;
            selected = safe(saved.selected);
            listScroll = Math.max(0, saved.listScroll);
            detailScroll = Math.max(0, saved.detailScroll);
            tab = Math.clamp(saved.tab, 0, 2);
            mode = Math.max(0, saved.mode);
        }
    }

    /**
     * Turns a null bookmark string into an empty one so it can be compared and shown without null
     * checks.
     */
    private static String safe(String value) { return value == null ? "" : value; }
    /**
     * Example: "ABC_DEF" lowercases to "abc def" and becomes "Abc def"; an empty input is returned
     * as is, avoiding charAt(0) on an empty string.
     */
    private static String title(String value) {
        String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return lower.isEmpty() ? lower : Character.toUpperCase(lower.charAt(0))
            + lower.substring(1);
    }
    private static String tr(String key, Object... args) { return ReferenceSkin.tr(key, args); }
    /**
     * Both accessors return copies, so callers cannot change the screen's lists through them.
     */
    public List<Entry> entries() { return List.copyOf(all); }
    public List<Entry> results() { return List.copyOf(filtered); }
    /**
     * Returns null when the selected id is not among the filtered rows, for example when the
     * filters match nothing.
     */
    private Entry current() {
        return filtered.stream().filter(e -> e.id.toString().equals(selected)).findFirst().orElse(null);
    }
    /**
     * Reports false without a player instead of looking up skills.
     */
    private boolean owned(Entry entry) {
        return minecraft.player != null
            && SkillAPI.getSkillsFrom(minecraft.player).getSkill(entry.skill).isPresent();
    }
    /**
     * Negative mastery is shown as learning, and otherwise the instance is shown as mastered or
     * owned; temporary skills get an extra suffix joined with a middle dot.
     */
    private String ownership(Entry entry) {
        var instance = SkillAPI.getSkillsFrom(minecraft.player).getSkill(entry.skill);
        if (instance.isEmpty()) return tr("not_owned");
        ManasSkillInstance found = instance.get();
        String base = found.getMastery() < 0 ? tr("learning")
            : found.isMastered(minecraft.player) ? tr("mastered_state") : tr("owned_state");
        return base + (found.isTemporarySkill() ? " · " + tr("temporary") : "");
    }
    private boolean mastered(Entry entry) {
        return minecraft.player != null && SkillAPI.getSkillsFrom(minecraft.player)
            .getSkill(entry.skill).map(skill -> skill.isMastered(minecraft.player)).orElse(false);
    }
    /**
     * A server snapshot for the id decides; with no snapshot yet, RebalancedCompat's
     * hidden-creative check decides.
     */
    private boolean disabled(Entry entry) {
        ChronicleNetwork.Snapshot snapshot = snapshots.get(entry.id.toString());
        if (snapshot != null) return snapshot.disabled();
        return RebalancedCompat.hiddenCreativeSkill(entry.id);
    }

    /**
     * Maps the sentinel and state strings to translated labels; real category and mod names fall
     * to the default branch and pass through unchanged.
     */
    static String choiceLabel(String choice) {
        return switch (choice) {
            case "All categories" -> tr("all_categories");
            case "All mods" -> tr("all_mods");
            case "All skills" -> tr("all_skills");
            case "Owned" -> tr("owned_filter");
            case "Not owned" -> tr("not_owned_filter");
            case "Mastered" -> tr("mastered_filter");
            case "Disabled" -> tr("disabled_filter");
            default -> choice;
        };
    }

    /**
     * Screen drops its widgets before each init, so modeControls is emptied to match and every
     * control is created again here.
     */
    @Override
    protected void init() {
        canvas = SkillChronicleLayout.fit(width, height);
        modeControls.clear();
        // Set before the first filter call so the restored detail scroll and mode survive it; it
        // is cleared again before rebuildDetails runs.
        restoring = true;
        search = addRenderableWidget(new SearchField(SkillChronicleLayout.SEARCH,
            Component.literal(tr("search")), SearchField.Style.REFERENCE));
        // The restored query is written before the responder is attached, so it does not trigger a
        // filter of its own; filter runs explicitly further down.
        search.setMaxLength(160); search.setValue(query);
        // Each edit of the search text sends the list back to the top and recomputes the results.
        search.setResponder(value -> { query = value; listScroll = 0; filter(); });
        // Each filter control opens ChronicleFilterScreen with this screen as parent; the callback
        // stores the chosen value and resets the list scroll but does not call filter itself.
        categoryControl = control(SkillChronicleLayout.filter(0), choiceLabel(category), tr("category"),
            ReferenceControl.Kind.FILTER, () -> false,
            () -> openFilter(tr("category_title"), categories, category, value -> { category = value; listScroll = 0; }));
        modControl = control(SkillChronicleLayout.filter(1), choiceLabel(mod), tr("source"),
            ReferenceControl.Kind.FILTER, () -> false,
            () -> openFilter(tr("source_title"), mods, mod, value -> { this.mod = value; listScroll = 0; }));
        stateControl = control(SkillChronicleLayout.filter(2), choiceLabel(state), tr("ownership"),
            ReferenceControl.Kind.FILTER, () -> false,
            () -> openFilter(tr("ownership"), STATES, state, value -> { this.state = value; listScroll = 0; }));
        // value is a per-iteration copy so each tab's lambdas compare against and set their own
        // index, not the loop variable.
        for (int index = 0; index < 3; index++) {
            int value = index;
            control(SkillChronicleLayout.tab(index),
                tr(List.of("overview", "unlocks", "mastery").get(index)), "",
                ReferenceControl.Kind.TAB, () -> tab == value, () -> { tab = value; detailScroll = 0; rebuildDetails(); });
        }
        control(SkillChronicleLayout.CLOSE, tr("close"), "",
            ReferenceControl.Kind.CLOSE, () -> false, this::onClose);
        control(SkillChronicleLayout.DONE, tr("done"), "",
            ReferenceControl.Kind.ACTION, () -> false, this::onClose);
        // Restores the three sentinel choices and clears the search text, then filters with the
        // list at the top.
        control(SkillChronicleLayout.RESET, tr("reset"), "", ReferenceControl.Kind.LINK, () -> false, () -> {
            category = categories.getFirst();
            mod = mods.getFirst();
            state = STATES.getFirst();
            listScroll = 0;
            search.setValue("");
            filter();
        });
        // filter runs while restoring is true, then details are built once, and reveal is given
        // the selected row index (-1 when nothing is selected) to adjust listScroll.
        filter();
        restoring = false;
        rebuildDetails();
        listScroll = SkillChronicleLayout.reveal(filtered.indexOf(current()), listScroll, filtered.size());
    }

    private ReferenceControl control(Rect bounds, String label, String accent,
        ReferenceControl.Kind kind, BooleanSupplier active, Runnable action) {
        return addRenderableWidget(new ReferenceControl(
            bounds, Component.literal(label), accent, kind, active, action));
    }

    private void openFilter(String label, List<String> options, String active, Consumer<String> choose) {
        minecraft.setScreen(new ChronicleFilterScreen(this, label, options, active, choose));
    }

    public void setSearch(String value) { search.setValue(value); }

    /**
     * Ids not in the catalog are ignored. Mode and detail scroll reset for the new skill, and
     * clearing requested makes tick poll for its snapshot on the next multiple of 10 ticks.
     */
    public void select(ResourceLocation id) {
        if (all.stream().noneMatch(entry -> entry.id.equals(id))) return;
        selected = id.toString();
        mode = 0;
        detailScroll = 0;
        requested = "";
        rebuildDetails();
    }

    /**
     * Category and mod are checked first, then the search text, and ownership last since it
     * queries the player's skills. A query of "  Fire " becomes "fire" and matches any entry whose
     * name, id, mod or description contains it, ignoring case.
     */
    private void filter() {
        filtered.clear();
        String needle = query.strip().toLowerCase(Locale.ROOT);
        for (Entry entry : all) {
            if ((!category.equals(categories.getFirst()) && !category.equals(entry.category))
                    || (!mod.equals(mods.getFirst()) && !mod.equals(entry.mod))) continue;
            if (!needle.isEmpty() && !(entry.name + " " + entry.id + " " + entry.mod
                + " " + entry.description).toLowerCase(Locale.ROOT).contains(needle)) continue;
            if (state.equals("Owned") && !owned(entry)) continue;
            if (state.equals("Not owned") && owned(entry)) continue;
            if (state.equals("Mastered") && !mastered(entry)) continue;
            if (state.equals("Disabled") && !disabled(entry)) continue;
            filtered.add(entry);
        }
        // When the results no longer contain the selection, the first result becomes selected;
        // when there are no results, selected keeps its old value and current() returns null.
        if (!filtered.isEmpty() && filtered.stream().noneMatch(entry -> entry.id.toString().equals(selected))) {
            selected = filtered.getFirst().id.toString();
            if (!restoring) { detailScroll = 0; mode = 0; }
            requested = "";
        }
        // Content height is rows times 43, so 10 results give 430 units, and the stored scroll is
        // clamped against that and the list height.
        listScroll = SkillChronicleLayout.clampScroll(listScroll, filtered.size() * 43,
            SkillChronicleLayout.LIST.h());
        // The three filter buttons are relabelled to show the current choices whenever they exist.
        if (categoryControl != null) {
            categoryControl.setMessage(Component.literal(choiceLabel(category)));
            modControl.setMessage(Component.literal(choiceLabel(mod)));
            stateControl.setMessage(Component.literal(choiceLabel(state)));
        }
        // While restoring, init builds the details itself right after this call.
        if (!restoring) rebuildDetails();
    }

    /**
     * Replies for unknown ids are dropped; a stored snapshot replaces any earlier one for the same
     * id, and the details are rebuilt only when it concerns the selected skill.
     */
    public void accept(ChronicleNetwork.Snapshot snapshot) {
        if (all.stream().noneMatch(entry -> entry.id.toString().equals(snapshot.id()))) return;
        snapshots.put(snapshot.id(), snapshot);
        if (selected.equals(snapshot.id())) rebuildDetails();
    }

    /**
     * Polls the selected skill every 40 ticks, or every 10 ticks while requested differs from
     * selected. For example, selecting a new skill at tick 37 sends a request at tick 40 and then
     * at 80, 120 and so on.
     */
    @Override
    public void tick() {
        super.tick();
        ticks++;
        Entry entry = current();
        if (entry == null || minecraft.player == null) return;
        if (ticks % 40 == 0 || (!requested.equals(selected) && ticks % 10 == 0)) {
            ClientPacketListener connection = minecraft.getConnection();
            // Nothing is sent unless the server registered the request channel; requested changes
            // only when a request is actually sent, so the faster polling continues until one goes
            // out.
            if (connection != null && connection.hasChannel(ChronicleNetwork.Request.TYPE)) {
                PacketDistributor.sendToServer(new ChronicleNetwork.Request(entry.id));
                requested = selected;
            }
        }
    }

    /**
     * probe supplies current mastery, taken from the player's own instance when owned and
     * otherwise from a fresh instance. descriptionProbe is always a fresh instance raised to max
     * mastery, so descriptions describe the fully mastered skill. The mode count is clamped to
     * 0..64.
     */
    private SkillEntry detailEntry(Entry entry) {
        ManasSkillInstance player = SkillAPI.getSkillsFrom(minecraft.player)
            .getSkill(entry.skill).orElse(null);
        ManasSkillInstance probe = player != null ? player : new TensuraSkillInstance(entry.skill);
        TensuraSkillInstance descriptionProbe = new TensuraSkillInstance(entry.skill);
        descriptionProbe.setMastery(descriptionProbe.getMaxMastery());
        SkillKind kind = entry.skill instanceof Magic ? SkillKind.MAGIC
            : entry.skill instanceof Battlewill ? SkillKind.BATTLEWILL : SkillKind.SKILL;
        // Only Skill and Magic carry a type enum; any other kind passes null.
        Object surface = entry.skill instanceof Skill skill ? skill.getType()
            : entry.skill instanceof Magic magic ? magic.getType() : null;
        return new SkillEntry(descriptionProbe, entry.id, kind, (Enum<?>) surface,
            Component.literal(entry.name), SkillBar.icon(entry.skill),
            probe.getMastery(), descriptionProbe.getMaxMastery(), false,
            0, 100, probe.isMastered(minecraft.player), false, false, false,
            Math.min(64, Math.max(0, descriptionProbe.getModes())),
            new int[0], false, 0, false, false, false);
    }

    /**
     * First pass: {{skill:id}} becomes the skill's name and {{component:base64}} decodes to JSON
     * text whose string is used, with a leading check or cross mark stripped. Any failure leaves
     * the token unchanged. Second pass: bare namespace:path ids that name a registered skill are
     * replaced by that name, and others stay as written.
     */
    private String localize(String source) {
        Pattern reference = Pattern.compile("\\{\\{(skill|component):([^}]+)}}");
        Matcher matcher = reference.matcher(source);
        StringBuilder immediate = new StringBuilder();
        while (matcher.find()) {
            String replacement = matcher.group();
            try {
                if (matcher.group(1).equals("skill")) {
                    var target = SkillAPI.getSkillRegistry().get(
                        ResourceLocation.parse(matcher.group(2)));
                    if (target != null) replacement = target.getName().getString();
                } else {
                    byte[] bytes = Base64.getUrlDecoder().decode(matcher.group(2));
                    Component component = Component.Serializer.fromJson(
                        new String(bytes, StandardCharsets.UTF_8), minecraft.player.registryAccess());
                    if (component != null) replacement = component.getString().stripLeading()
                        .replaceFirst("^[✓✗]\\s*", "");
                }
            } catch (RuntimeException ignored) {}
            // quoteReplacement is needed because skill names may contain $ or \, which
            // appendReplacement would otherwise read as group references.
            matcher.appendReplacement(immediate, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(immediate);
        Matcher ids = Pattern.compile("[a-z0-9_]+:[a-z0-9_]+(?:/[a-z0-9_]+)*")
            .matcher(immediate.toString());
        StringBuilder done = new StringBuilder();
        while (ids.find()) {
            String replacement = ids.group();
            try {
                var target = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(replacement));
                if (target != null) replacement = target.getName().getString();
            } catch (RuntimeException ignored) {}
            ids.appendReplacement(done, Matcher.quoteReplacement(replacement));
        }
        ids.appendTail(done);
        return done.toString();
    }

    /**
     * All document text passes through localize. Depth 0 and state -2 are used for every block
     * that is not a CHECK row.
     */
    private void block(ReferenceDocument.Kind kind, String text, int color) {
        blocks.add(new ReferenceDocument.Block(kind, localize(text), color, 0, -2));
    }
    private void body(String text) {
        block(ReferenceDocument.Kind.BODY, text, 0xFFF4F1E8);
    }
    private void note(String text) {
        block(ReferenceDocument.Kind.NOTE, text, 0xFFA9B7CC);
    }
    /**
     * Headings take a translation key, not literal text, and are shown in upper case.
     */
    private void heading(String text) {
        block(ReferenceDocument.Kind.HEADING, tr(text).toUpperCase(Locale.ROOT), 0xFF63D8FF);
    }
    private void gap() {
        block(ReferenceDocument.Kind.SPACE, "", 0xFFA9B7CC);
    }

    /**
     * Does nothing until init has set canvas and a player exists. The mode is wrapped with
     * floorMod: with 3 modes, a stored 5 becomes 2 and -1 becomes 2; with no modes it is 0.
     */
    private void rebuildDetails() {
        if (canvas == null || minecraft == null || minecraft.player == null) return;
        blocks.clear();
        modeNames.clear();
        Entry entry = current();
        if (entry == null) {
            note(tr("empty"));
            finishDocument();
            return;
        }
        SkillEntry details = detailEntry(entry);
        int modes = details.modes();
        mode = modes > 0 ? Math.floorMod(mode, modes) : 0;
        for (int index = 0; index < modes; index++) modeNames.add(details.modeName(index).getString());
        // The unavailable notice comes first on every tab, using the server's reason when a
        // snapshot exists.
        if (disabled(entry)) {
            ChronicleNetwork.Snapshot snapshot = snapshots.get(selected);
            block(ReferenceDocument.Kind.NOTE, tr("unavailable",
                snapshot != null ? snapshot.disabledReason() : tr("pack_disabled")), 0xFFFF6F61);
            gap();
        }
        if (tab == 0) {
            block(ReferenceDocument.Kind.STATUS, ownership(entry), 0xFFA9B7CC);
            gap();
            if (!entry.description.isBlank()) { body(entry.description); gap(); }
            StringBuilder displayed = new StringBuilder();
            if (modes > 0) {
                heading("modes");
                // An empty MODES block reserves the place where the mode pills are laid out.
                block(ReferenceDocument.Kind.MODES, "", 0xFFF4F1E8);
                for (Component paragraph : AbilityDescriptions.paragraphs(
                    minecraft.player, details, mode)) {
                    String line = paragraph.getString();
                    displayed.append(line).append('\n');
                    // Paragraphs starting "Selected mode:" are recorded in displayed but not
                    // shown, since the pills already show the selected mode.
                    if (!line.startsWith("Selected mode:")) {
                        block(ReferenceDocument.Kind.CALLOUT, line, 0xFFF4F1E8);
                    }
                }
                gap();
            }
            heading("reference");
            // Reference paragraphs whose stripped text already appeared in the mode section are
            // skipped. Blank paragraphs are never skipped and still get a body block and a gap.
            for (String paragraph : AbilityDescriptions.text(minecraft.player, details)) {
                if (!paragraph.isBlank() && displayed.toString().contains(paragraph.strip()))
                    continue;
                body(paragraph); gap();
            }
            if (entry.description.isBlank()) note(tr("no_description"));
            // The numbered list of modes appears only when there is more than one, numbered from
            // 1.
            if (modes > 1) {
                heading("all_modes");
                for (int index = 0; index < modes; index++)
                    note(index + 1 + ". " + details.modeName(index).getString());
            }
        } else if (tab == 1) {
            ChronicleNetwork.Snapshot snapshot = snapshots.get(selected);
            // Without a snapshot the note tells apart a server that has the request channel (a
            // reply is pending) from one that lacks it.
            if (snapshot == null) {
                note(minecraft.getConnection() != null
                    && minecraft.getConnection().hasChannel(ChronicleNetwork.Request.TYPE)
                    ? tr("reading_server")
                    : tr("no_server"));
            } else {
                UnlockRules.Check requirements = snapshot.requirements();
                // Owned skills show learning when mastery is negative, otherwise unlocked. Unowned
                // disabled skills show unavailable. Otherwise the requirement percent and
                // met/total counts are shown, plus the unknown count when above zero.
                String progress = snapshot.owned()
                    ? SkillAPI.getSkillsFrom(minecraft.player).getSkill(entry.skill)
                        .filter(skill -> skill.getMastery() < 0).isPresent()
                        ? tr("learning") : tr("unlocked")
                    : snapshot.disabled() ? tr("unavailable_state")
                    : tr("progress", requirements.percent(), requirements.met(),
                        requirements.total()) + (requirements.unknown() > 0
                        ? " · " + tr("unknown", requirements.unknown()) : "");
                block(ReferenceDocument.Kind.STATUS, progress, 0xFF8FF3FF);
                gap();
                if (snapshot.owned()) note(tr("fresh_route"));
                renderCheck(requirements, 0);
            }
            gap();
            heading("obtain");
            List<String> obtain = SkillNumbersTabCompat.obtainFull(
                minecraft.player, entry.id);
            for (String paragraph : obtain) { body(paragraph.strip()); gap(); }
            List<String> narrative = UnlockRules.narrative(entry.id);
            if (!narrative.isEmpty()) {
                note(tr("default_guide"));
                gap();
                for (String paragraph : narrative) { body(paragraph); gap(); }
            }
            // The fallback text appears only when neither the obtain paragraphs nor the built-in
            // narrative produced anything.
            if (obtain.isEmpty() && narrative.isEmpty())
                body(tr("acquisition_event"));
            gap();
            note(tr("progress_help"));
        } else {
            // Current mastery is formatted as a floating value with no decimals and grouping, so
            // 1234.6 shows as "1,235"; the maximum is formatted as an integer. Unowned skills show
            // the mastery_after text instead.
            var mastery = SkillAPI.getSkillsFrom(minecraft.player).getSkill(entry.skill);
            heading("mastery");
            block(ReferenceDocument.Kind.STATUS,
                mastery.map(skill -> tr("mastery_value",
                    String.format(Locale.ROOT, "%,.0f", skill.getMastery()),
                    String.format(Locale.ROOT, "%,d", skill.getMaxMastery())))
                    .orElse(tr("mastery_after")), 0xFF8FF3FF);
            gap();
            // Runs at least once, so a skill with no modes still lists its index 0 paragraphs,
            // just without a mode heading.
            for (int index = 0; index < Math.max(1, modes); index++) {
                if (modes > 0) block(ReferenceDocument.Kind.HEADING,
                    details.modeName(index).getString(), 0xFF63D8FF);
                for (Component paragraph : AbilityDescriptions.paragraphs(
                    minecraft.player, details, index)) body(paragraph.getString());
                gap();
            }
            heading("full_reference");
            for (String paragraph : SkillNumbersTabCompat.block(minecraft.player, entry.id))
                body(paragraph);
            if (entry.skill instanceof TensuraSkill tensura)
                note(tr("mastery_requirement", tensura.getMaxMastery()));
        }
        finishDocument();
    }

    /**
     * Walks the requirement tree depth first. Groups become indented headings ending in a colon
     * and leaves become CHECK rows coloured by state 1, state 0, or any other value, with the
     * state itself passed to the row.
     */
    private void renderCheck(UnlockRules.Check requirement, int depth) {
        if (!requirement.children().isEmpty()) {
            blocks.add(new ReferenceDocument.Block(ReferenceDocument.Kind.HEADING,
                localize(requirement.text()) + ":", 0xFFA9B7CC, depth, -2));
            for (UnlockRules.Check child : requirement.children()) renderCheck(child, depth + 1);
        } else {
            blocks.add(new ReferenceDocument.Block(ReferenceDocument.Kind.CHECK,
                localize(requirement.text()), requirement.state() == 1 ? 0xFF78E2D4
                : requirement.state() == 0 ? 0xFFF4F1E8 : 0xFFA9B7CC, depth, requirement.state()));
        }
    }

    /**
     * Lays the blocks out 13 units narrower than the detail panel and clamps the detail scroll to
     * the new height. Pill widgets are recreated only when their labels differ from the new pills,
     * so rebuilds that keep the same modes keep the same widget objects.
     */
    private void finishDocument() {
        document = ReferenceDocument.flow(blocks, modeNames,
            SkillChronicleLayout.DETAIL.w() - 13, ReferenceSkin::width);
        detailScroll = SkillChronicleLayout.clampScroll(detailScroll, document.height(),
            SkillChronicleLayout.DETAIL.h());
        boolean unchanged = modeControls.size() == document.pills().size();
        for (int index = 0; unchanged && index < modeControls.size(); index++)
            unchanged = modeControls.get(index).getMessage().getString()
                .equals(modeNames.get(document.pills().get(index).index()));
        if (!unchanged) {
            for (ReferenceControl existing : modeControls) {
                // A focused pill is unfocused before removal so the screen does not keep focus on
                // a widget it no longer holds.
                if (getFocused() == existing) setFocused(null);
                removeWidget(existing);
            }
            modeControls.clear();
            for (ReferenceDocument.Pill pill : document.pills()) {
                int value = pill.index();
                ReferenceControl control = new ReferenceControl(pill.bounds().offset(
                    SkillChronicleLayout.DETAIL.x(),
                    SkillChronicleLayout.DETAIL.y() - detailScroll),
                    Component.literal(modeNames.get(value)), "", ReferenceControl.Kind.MODE,
                    () -> mode == value, () -> { mode = value; rebuildDetails(); });
                // Registered with addWidget, not addRenderableWidget, because paint draws the
                // pills itself inside the detail scissor.
                addWidget(control);
                modeControls.add(control);
            }
        }
        syncModes();
    }

    /**
     * Moves each pill to its laid-out position less the detail scroll. Pills not fully inside the
     * panel vertically are hidden and made inactive, so a half-scrolled pill cannot be drawn or
     * clicked outside the panel.
     */
    private void syncModes() {
        for (int index = 0; index < modeControls.size(); index++) {
            ReferenceControl control = modeControls.get(index);
            Rect bounds = document.pills().get(index).bounds().offset(
                SkillChronicleLayout.DETAIL.x(),
                SkillChronicleLayout.DETAIL.y() - detailScroll);
            control.bounds(bounds);
            control.visible = bounds.y() >= SkillChronicleLayout.DETAIL.y()
                && bounds.bottom() <= SkillChronicleLayout.DETAIL.bottom();
            control.active = control.visible;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int rawMouseX, int rawMouseY, float partialTick) {
        // The veil covers the whole window; canvas is refitted every frame so a resize takes
        // effect at once, and the mouse is converted into layout units.
        ReferenceSkin.veil(graphics, width, height);
        canvas = SkillChronicleLayout.fit(width, height);
        int mouseX = (int) canvas.localX(rawMouseX), mouseY = (int) canvas.localY(rawMouseY);
        // birth grows from 0 to 1.3 over the first 1.3 seconds after opening; with reduced motion
        // it starts at 1.3.
        float birth = Motion.reduced() ? 1.30F
            : Math.min(1.30F, (Motion.now() - openedAt) / 1_000F);
        // Flushing before the pose changes keeps already batched draws from being drawn with the
        // canvas transform.
        graphics.flush();
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(canvas.x(), canvas.y(), 0);
            graphics.pose().scale(canvas.scale(), canvas.scale(), 1);
            SmoothText.run(graphics, () -> paint(graphics, mouseX, mouseY, partialTick, birth));
        } finally {
            graphics.flush();
            graphics.pose().popPose();
        }
    }

    /**
     * Scissor rectangles take window coordinates, so the layout rect is mapped through the canvas
     * offset and scale, flooring the start and ceiling the end so partly covered pixels stay
     * visible. With canvas x 10, scale 1.5 and rect x 7, the left edge is floor(20.5) = 20.
     */
    private void clip(GuiGraphics graphics, Rect rect) {
        graphics.enableScissor((int) Math.floor(canvas.x() + rect.x() * canvas.scale()),
            (int) Math.floor(canvas.y() + rect.y() * canvas.scale()),
            (int) Math.ceil(canvas.x() + rect.right() * canvas.scale()),
            (int) Math.ceil(canvas.y() + rect.bottom() * canvas.scale()));
    }

    /**
     * Runs inside the canvas transform, so the fixed coordinates here are layout units.
     */
    private void paint(GuiGraphics graphics, int mouseX, int mouseY,
        float partialTick, float birth) {
        ReferenceSkin.chrome(graphics, SkillChronicleLayout.WINDOW,
            SkillChronicleLayout.CATALOG.right(), 473, birth);
        ReferenceSkin.text(graphics, tr("index").toUpperCase(Locale.ROOT), 54, 128, 170,
            7.2F, SceneType.Face.LABEL, 0xFFA9B7CC);
        // Shows visible rows against the catalog size, for example "12 / 300".
        String count = filtered.size() + " / " + all.size();
        float countW = ReferenceSkin.width(count, SceneType.Face.LABEL, 6.5F);
        ReferenceSkin.text(graphics, count, SkillChronicleLayout.LIST.right() - countW, 129,
            100, 6.5F, SceneType.Face.LABEL, 0xFF63D8FF);
        Entry entry = current();
        if (entry != null) ReferenceSkin.identity(graphics, SkillChronicleLayout.IDENTITY,
            entry.name, entry.category + " · " + entry.mod, entry.id.toString(), SkillBar.icon(entry.skill));
        ReferenceSkin.line(graphics, SkillChronicleLayout.TABS.x(), SkillChronicleLayout.TABS.bottom(),
            SkillChronicleLayout.TABS.right(), SkillChronicleLayout.TABS.bottom(), 0x80536579);
        // Flushed before clipping so batched draws from outside the list are not cut by its
        // scissor; the finally block flushes and releases the scissor even if a row throws.
        graphics.flush();
        clip(graphics, SkillChronicleLayout.LIST);
        try {
            if (filtered.isEmpty()) ReferenceSkin.text(graphics, tr("empty_short"),
                SkillChronicleLayout.LIST.x() + 8, SkillChronicleLayout.LIST.y() + 15,
                SkillChronicleLayout.LIST.w() - 16, 7F, SceneType.Face.BODY, 0xFFA9B7CC);
            // Only rows crossing the visible window are drawn: with listScroll 50 and a list
            // height of 200, first is 1 and last is min(size, 292 / 43) = 6.
            int first = listScroll / 43, last = Math.min(filtered.size(),
                (listScroll + SkillChronicleLayout.LIST.h() + 43 - 1) / 43);
            for (int row = first; row < last; row++) {
                Entry item = filtered.get(row);
                int y = SkillChronicleLayout.LIST.y() + row * 43 - listScroll;
                Rect rect = new Rect(SkillChronicleLayout.LIST.x(), y,
                    SkillChronicleLayout.LIST.w() - 5, 43);
                // Owned rows show the owned label where other rows show their mod. Hover also
                // requires the pointer inside the list, since the top and bottom rows can extend
                // past its clipped edges.
                ReferenceSkin.row(graphics, rect, item.name,
                    item.category + " · " + (owned(item) ? tr("owned_filter") : item.mod),
                    SkillBar.icon(item.skill), item.id.toString().equals(selected),
                    SkillChronicleLayout.LIST.contains(mouseX, mouseY) && rect.contains(mouseX, mouseY));
            }
        } finally { graphics.flush(); graphics.disableScissor(); }
        ReferenceSkin.scrollbar(graphics, SkillChronicleLayout.LIST, listScroll, filtered.size() * 43);
        graphics.flush();
        clip(graphics, SkillChronicleLayout.DETAIL);
        try {
            ReferenceSkin.document(graphics, document, SkillChronicleLayout.DETAIL, detailScroll);
            // Repositioned every frame so the pills follow the current scroll before they are
            // drawn.
            syncModes();
            for (ReferenceControl pill : modeControls) pill.render(graphics, mouseX, mouseY, partialTick);
        } finally { graphics.flush(); graphics.disableScissor(); }
        ReferenceSkin.scrollbar(graphics, SkillChronicleLayout.DETAIL, detailScroll, document.height());
        ReferenceSkin.key(graphics, "↑", 135, 482);
        ReferenceSkin.key(graphics, "↓", 159, 482);
        ReferenceSkin.text(graphics, tr("browse"), 185, 489, 70, 6F, SceneType.Face.BODY, 0xFFA9B7CC);
        ReferenceSkin.key(graphics, "Ctrl F", 250, 482);
        ReferenceSkin.text(graphics, tr("search_short"), 294, 489, 80, 6F,
            SceneType.Face.BODY, 0xFFA9B7CC);
        if (entry != null) ReferenceSkin.text(graphics, ownership(entry), 600, 489, 225, 6F,
            SceneType.Face.BODY, 0xFFA9B7CC);
        // Receives local mouse coordinates and runs inside the canvas transform, so the registered
        // widgets are drawn in layout units; the pills are not renderables and are not drawn
        // twice.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Input is ignored for the first 300 ms after opening unless reduced motion is on.
     */
    private boolean canInput() { return Motion.reduced() || Motion.now() - openedAt >= 300L; }

    @Override
    public boolean mouseClicked(double rawX, double rawY, int button) {
        // A click during the delay pushes openedAt back 1.3 seconds, which completes the opening
        // animation at once, and the click is consumed.
        if (!canInput()) { openedAt = Motion.now() - 1_300L; return true; }
        double x = canvas.localX(rawX), y = canvas.localY(rawY);
        if (button == 0) {
            // The scrollbar grab zone runs from 2 units left of the list's right edge to 8 units
            // right of it; pressing there starts a drag and jumps the scroll to the pointer.
            if (x >= SkillChronicleLayout.LIST.right() - 2
                    && x <= SkillChronicleLayout.LIST.right() + 8
                    && y >= SkillChronicleLayout.LIST.y()
                    && y < SkillChronicleLayout.LIST.bottom()) {
                dragList = true;
                moveScroll(y, true);
                return true;
            }
            if (x >= SkillChronicleLayout.DETAIL.right() - 2
                    && x <= SkillChronicleLayout.DETAIL.right() + 8
                    && y >= SkillChronicleLayout.DETAIL.y()
                    && y < SkillChronicleLayout.DETAIL.bottom()) {
                dragDetail = true;
                moveScroll(y, false);
                return true;
            }
            if (SkillChronicleLayout.LIST.contains(x, y)) {
                // The row is the local y plus scroll divided by 43. Clicks in the empty space
                // below the last row are consumed without changing the selection.
                int row = (int) (y - SkillChronicleLayout.LIST.y() + listScroll) / 43;
                if (row >= 0 && row < filtered.size()) {
                    select(filtered.get(row).id);
                    search.setFocused(false);
                    setFocused(null);
                }
                return true;
            }
        }
        // Widgets are laid out in layout units, so the parent receives the converted coordinates.
        return super.mouseClicked(x, y, button);
    }

    /**
     * Maps the pointer's fraction of the panel height onto the scroll range: y at half the height
     * with a limit of 300 gives 150. Positions above or below the panel clamp to 0 or the limit.
     */
    private void moveScroll(double y, boolean list) {
        Rect rect = list ? SkillChronicleLayout.LIST : SkillChronicleLayout.DETAIL;
        int content = list ? filtered.size() * 43 : document.height();
        int value = (int) (Math.clamp((y - rect.y()) / rect.h(), 0, 1)
            * SkillChronicleLayout.limit(content, rect.h()));
        if (list) listScroll = value;
        else { detailScroll = value; syncModes(); }
    }

    @Override
    public void mouseMoved(double rawX, double rawY) {
        super.mouseMoved(canvas.localX(rawX), canvas.localY(rawY));
    }

    /**
     * Drag deltas are divided by the canvas scale so widgets see movement in layout units.
     */
    @Override
    public boolean mouseDragged(double rawX, double rawY, int button,
            double deltaX, double deltaY) {
        double x = canvas.localX(rawX), y = canvas.localY(rawY);
        if (!dragList && !dragDetail)
            return super.mouseDragged(x, y, button, deltaX / canvas.scale(), deltaY / canvas.scale());
        moveScroll(y, dragList);
        return true;
    }

    @Override
    public boolean mouseReleased(double rawX, double rawY, int button) {
        // Releasing any button ends both scrollbar drags.
        dragDetail = dragList = false;
        return super.mouseReleased(canvas.localX(rawX), canvas.localY(rawY), button);
    }

    /**
     * One wheel notch moves the list one 43-unit row and the detail panel 38 units; a positive
     * deltaY scrolls toward the top.
     */
    @Override
    public boolean mouseScrolled(double rawX, double rawY, double deltaX, double deltaY) {
        double x = canvas.localX(rawX), y = canvas.localY(rawY);
        if (SkillChronicleLayout.LIST.contains(x, y)) {
            listScroll = SkillChronicleLayout.clampScroll(listScroll - (int) (deltaY * 43),
                filtered.size() * 43, SkillChronicleLayout.LIST.h());
            return true;
        }
        if (SkillChronicleLayout.DETAIL.contains(x, y)) {
            detailScroll = SkillChronicleLayout.clampScroll(detailScroll - (int) (deltaY * 38),
                document.height(), SkillChronicleLayout.DETAIL.h());
            syncModes();
            return true;
        }
        return super.mouseScrolled(x, y, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Ctrl+F focuses the search field from anywhere on the screen.
        if (key == GLFW.GLFW_KEY_F && hasControlDown()) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        // While the search field has focus, Escape goes to the field; screen focus is cleared only
        // if the field gave up its own focus, and the key never reaches the screen's close
        // handling.
        if (search.isFocused() && key == GLFW.GLFW_KEY_ESCAPE) {
            search.escape();
            if (!search.isFocused()) setFocused(null);
            return true;
        }
        // Page Up and Page Down scroll the detail panel by one panel height.
        if (!search.isFocused() && (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN)) {
            detailScroll = SkillChronicleLayout.clampScroll(detailScroll + (key == GLFW.GLFW_KEY_PAGE_UP
                    ? -SkillChronicleLayout.DETAIL.h() : SkillChronicleLayout.DETAIL.h()),
                document.height(), SkillChronicleLayout.DETAIL.h());
            syncModes();
            return true;
        }
        if (!search.isFocused() && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
            // With no selection, indexOf returns -1, so Down selects the first row and Up is
            // ignored; at either end the key is consumed without moving.
            int index = filtered.indexOf(current()) + (key == GLFW.GLFW_KEY_UP ? -1 : 1);
            if (index >= 0 && index < filtered.size()) {
                select(filtered.get(index).id);
                listScroll = SkillChronicleLayout.reveal(index, listScroll, filtered.size());
            }
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty because render draws its own veil over the whole screen.
     */
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY,
        float partialTick) {}

    @Override
    public void removed() {
        // Saves the current navigation so the next screen opened restores the same search,
        // filters, selection, scroll, tab and mode.
        MenuMemory.save("skill-chronicle", new Bookmark(query, category, mod, state,
            selected, listScroll, detailScroll, tab, mode));
        super.removed();
    }
}
