package com.chad.tensuragui.client.menu.view.prestige;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.compat.stextras.SkillLockCompat;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.data.SkillCatalog;
import com.chad.tensuragui.client.menu.data.SkillEntry;
import com.chad.tensuragui.client.menu.layout.PrestigeTabLayout;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.TTextField;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * The Skill Lock subtab: the scrollable skill list on the left and the detail panel (name, insurance
 * block, lock-slot row, description) on the right. Send errors and confirms go up through {@code toast}.
 */
public final class SkillLockPane {

    /** Query text, selection and scroll survive the tab being revisited; they die with the process. */
    private static String search = "";
    @Nullable private static ResourceLocation selected;
    private static int scroll;

    private final SkillCatalog catalog = new SkillCatalog();
    private final Scrollbar bar = new Scrollbar(Rect.EMPTY);

    public enum State { LOCKED, ADMIN, LOCKABLE, TEMPORARY }

    /**
     * A lockable skill, its id, localised name, icon, the live catalogue entry when the client has the
     * skill (null when it came only from this player's lock config), and its state.
     */
    public record Row(ResourceLocation id, Component name, @Nullable ResourceLocation icon,
                      @Nullable SkillEntry entry, State state) {
        public boolean learned() { return entry != null; }
        public boolean mastered() { return entry != null && entry.mastered(); }
    }

    private enum SocketState { USED, FREE, CLOSED }
    private record Socket(Rect r, SocketState state, @Nullable ResourceLocation icon, List<Component> tooltip) {}

    // --- rows, filtering and name fitting ---------------------------------------------------------

    private List<Row> all = List.of();
    private List<Row> rows = List.of();
    @Nullable private TTextField searchBox;
    private int descScroll;
    /** Skill icons by id for the sockets, and fitted row names cached so list scroll and hover pay nothing. */
    private final Map<ResourceLocation, ResourceLocation> icons = new HashMap<>();
    private final Map<ResourceLocation, FitText.Line> nameLines = new HashMap<>();
    @Nullable private PrestigeTabLayout nameLayout;

    public void init(MenuContext context, PrestigeTabLayout s, Consumer<Component> toast) {
        this.toast = toast;
        bar.setTrack(s.lockTrack());
        searchBox = new TTextField(context.font(), s.lockSearch, Component.translatable("tensura_gui.skill_lock.search"));
        searchBox.setMaxLength(40);
        // A hint, never a value: the control shows what it is until the player types.
        searchBox.setHint(Component.translatable(s.f.regular()
                ? "tensura_gui.skill_lock.search_hint" : "tensura_gui.skill_lock.search_short")
                .withColor(Palette.muted() & 0xFFFFFF));
        // The field is restored from the static query, so it survives the tab being rebuilt.
        searchBox.setValue(search);
        // Magnifier icon at the field's end.
        searchBox.trailingIcon(Sprites.Icon.SEARCH, 0.9F);
        // A new query may shrink the list below the old offset, so the scroll restarts at the top
        // before re-filtering.
        searchBox.setResponder(q -> {
            search = q;
            scroll = 0;
            filter();
        });
        context.addWidget(searchBox);
    }

    /** Scroll the list so the selected row is visible, then clamp the scroll to the row count. */
    public void revealSelected(PrestigeTabLayout s) {
        // The flag is cleared first, so a reveal asked for by refresh or QA runs only once.
        revealOnRender = false;
        int i = indexOf(selected);
        if (i >= 0) {
            if (i < scroll) {
                scroll = i;
            } else if (i >= scroll + s.lockRows) {
                // This puts the selection on the bottom visible row. Example: i 9 with 6 rows
                // visible gives scroll 4.
                scroll = i - s.lockRows + 1;
            }
        }
        // The upper bound is the last scroll that still fills the viewport. Example: 10 rows and 6
        // visible caps scroll at 4. With fewer rows than the viewport holds, it is 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - s.lockRows)));
    }

    /** Build the row set: every server-locked skill is here, learned or not. */
    public void refresh(LocalPlayer player, PrestigeModel.Snapshot m) {
        if (player == null) return;
        catalog.refresh(player);
        PrestigeModel.Locks locks = m.locks();
        List<Row> out = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();
        icons.clear();
        // Catalogue entries that are locked, admin-locked or valid lock targets.
        for (SkillEntry e : catalog.all()) {
            ResourceLocation id = e.id();
            boolean admin = locks.isAdmin(id);
            boolean locked = locks.isLocked(id);
            if (!admin && !locked && !locks.isValid(id)) continue;
            State state = admin ? State.ADMIN : locked ? State.LOCKED
                    : e.temporary() ? State.TEMPORARY : State.LOCKABLE;
            out.add(new Row(id, e.name(), e.icon(), e, state));
            seen.add(id);
            icons.put(id, e.icon());
        }
        // Locked skills missing from the catalogue are still shown and operable. If the registry cannot
        // produce a display name, show the raw id instead of hiding the control the player needs to unlock.
        List<ResourceLocation> identityLocked = new ArrayList<>(locks.locked());
        identityLocked.addAll(locks.admin());
        for (ResourceLocation id : identityLocked) {
            // The set add fails for ids already taken from the catalogue, and for ids listed both
            // as locked and as admin, so each skill gets one row.
            if (!seen.add(id)) continue;
            ManasSkill skill = registry(id);
            Component name = skill != null && skill.getName() != null ? skill.getName()
                    : Component.literal(id.toString());
            ResourceLocation skillIcon = skill != null ? skill.getSkillIcon() : null;
            // When an id is in both lists, admin wins, matching the catalogue pass above.
            out.add(new Row(id, name, skillIcon, null, locks.isAdmin(id) ? State.ADMIN : State.LOCKED));
            if (skillIcon != null) icons.put(id, skillIcon);
        }
        // Sorting uses State declaration order (LOCKED, ADMIN, LOCKABLE, TEMPORARY), then the
        // localised name string. Reordering the enum reorders the list.
        out.sort(Comparator.comparing((Row r) -> r.state()).thenComparing(r -> r.name().getString()));
        // This reads the old filtered rows, before all and rows are replaced below.
        int beforeSelected = indexOf(selected);
        all = List.copyOf(out);
        // Cached name fits belong to the previous row set.
        nameLines.clear();
        filter();
        // Reveal the selection on the next render only when the refresh moved its sort index.
        int afterSelected = indexOf(selected);
        // A reveal is only queued when the selection was visible both before and after and its
        // index moved. A newly hidden or newly appearing selection does not scroll the list.
        if (beforeSelected >= 0 && afterSelected >= 0 && afterSelected != beforeSelected) revealOnRender = true;
    }

    private boolean revealOnRender;

    private int indexOf(@Nullable ResourceLocation id) {
        if (id == null) return -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    /** Registry lookup that yields null when the skill registry cannot answer. */
    @Nullable private static ManasSkill registry(ResourceLocation id) {
        try {
            return SkillAPI.getSkillRegistry().get(id);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private void filter() {
        List<Row> out = new ArrayList<>();
        for (Row r : all) {
            SkillEntry e = r.entry();
            if (!PrestigeFmt.lockFilter(search, r.name().getString(),
                    r.state() == State.LOCKED, r.state() == State.ADMIN,
                    r.state() == State.LOCKABLE, r.mastered(),
                    e != null && e.learning(), e != null && e.temporary())) continue;
            out.add(r);
        }
        rows = List.copyOf(out);
    }

    // --- send and confirm -------------------------------------------------------------------------

    /** Ticks to wait for the server before saying a send may have been refused. */
    private static final int PENDING_TICKS = 60;

    @Nullable private ResourceLocation pendingId;
    private boolean pendingLock;
    private int pendingTicks;
    private Consumer<Component> toast = c -> {};

    /** Watches the live lock list for the sent change: done once it shows, refused after PENDING_TICKS. */
    public void tick() {
        if (pendingId == null) return;
        // Success is judged only by the live lock list matching the wanted direction. The modal's
        // answer is never used for this.
        boolean nowLocked = SkillLockCompat.lockedNow().contains(pendingId);
        Component name = nameOf(pendingId);
        if (nowLocked == pendingLock) {
            toast.accept(Component.translatable(pendingLock
                    ? "tensura_gui.skill_lock.done.lock" : "tensura_gui.skill_lock.done.unlock", name));
            pendingId = null;
        } else if (++pendingTicks >= PENDING_TICKS) {
            toast.accept(Component.translatable(pendingLock
                    ? "tensura_gui.skill_lock.refused.lock" : "tensura_gui.skill_lock.refused.unlock",
                    name).withColor(0xFF6F61));
            pendingId = null;
        }
    }

    public boolean pending() { return pendingId != null; }

    public boolean pendingLock() { return pendingLock; }

    @Nullable
    public Row selectedRow() {
        if (selected == null) return null;
        for (Row r : rows) if (r.id().equals(selected)) return r;
        return null;
    }

    /** A skill's name, looked up in the full row set so a filtered-away skill still names itself. */
    private Component nameOf(ResourceLocation id) {
        // Falls back to the id path when the skill is in no row, for example a socket id missing
        // from the row set.
        for (Row r : all) if (r.id().equals(id)) return TabPaint.plain(r.name());
        return Component.literal(id.getPath());
    }

    /** A translated block reason under the skill_lock.why keys. */
    private static MutableComponent why(String key, Object... args) {
        return Component.translatable("tensura_gui.skill_lock.why." + key, args);
    }

    // Gate results are cached against the exact inputs they depend on so render and hover do not recompute;
    // the fields below are written only by these gates.
    @Nullable private PrestigeModel.Snapshot lockFor;
    @Nullable private PrestigeModel.Snapshot unlockFor;
    @Nullable private Row lockRow;
    @Nullable private Row unlockRow;
    @Nullable private ResourceLocation lockPending;
    @Nullable private ResourceLocation unlockPending;
    @Nullable private Component lockWhy;
    @Nullable private Component unlockWhy;

    /** Why locking the selection is refused; null = ready to act. */
    @Nullable
    public Component lockBlock(PrestigeModel.Snapshot s) {
        Row row = selectedRow();
        // The cache is keyed by reference identity of the snapshot and row, plus the pending id. A
        // new snapshot object always recomputes, even when its contents are equal. Rows are
        // rebuilt on refresh, so a refresh also invalidates.
        if (s != lockFor || row != lockRow || !Objects.equals(pendingId, lockPending)) {
            lockFor = s;
            lockRow = row;
            lockPending = pendingId;
            lockWhy = lockCheck(s, row);
        }
        return lockWhy;
    }

    @Nullable
    private Component lockCheck(PrestigeModel.Snapshot s, @Nullable Row row) {
        PrestigeModel.Locks locks = s.locks();
        if (row == null) return why("no_selection");
        // Any unlocked, non-admin row may be locked except a temporary one.
        if (row.state() == State.LOCKED || row.state() == State.ADMIN) return why("already_locked");
        // The temporary check reads the catalogue entry, not the state. A row the refresh classed
        // as LOCKABLE is still refused if its entry is temporary.
        if (row.entry() != null && row.entry().temporary()) return why("temporary");
        if (!locks.isValid(row.id())) return why("invalid");
        // Slot numbers come from the soul level, so the slot checks below must not run until it
        // has arrived.
        if (!s.synced() || !s.levelKnown()) return why("syncing");
        int lockedCount = locks.locked().size();
        int maxLocks = s.maxLocks();
        // This also catches counts above the cap, which can happen when the soul level drops or
        // the config changes after locks were taken.
        if (lockedCount >= maxLocks) {
            // No higher soul level opens another slot: the cap is final.
            int nextLevel = nextSlotLevel(s);
            // levelFor returns -1 when no level grants the slot. A next level at or below the
            // current soul level also opens nothing new, so both cases read as "at the final cap".
            if (nextLevel < 0 || nextLevel <= s.soulLevel()) return why("no_slot_max", maxLocks);
            // Above the cap and at the cap get different wording.
            return lockedCount > maxLocks
                    ? why("over_limit", s.soulLevel(), maxLocks, nextLevel)
                    : why("no_slot", s.soulLevel(), maxLocks, nextLevel);
        }
        // Pending is checked last, so a real refusal such as no slot outranks "waiting for the
        // server".
        return pendingId != null ? why("pending") : null;
    }

    /** Why unlocking the selection is refused; null = ready. */
    @Nullable
    public Component unlockBlock(PrestigeModel.Snapshot s, LocalPlayer player) {
        Row row = selectedRow();
        // Same reference-identity cache as lockBlock. The player's live EP and MP are not part of
        // the key, so an energy change alone shows no new reason until the snapshot, row or
        // pending id changes.
        if (s != unlockFor || row != unlockRow || !Objects.equals(pendingId, unlockPending)) {
            unlockFor = s;
            unlockRow = row;
            unlockPending = pendingId;
            unlockWhy = unlockCheck(s, row, player);
        }
        return unlockWhy;
    }

    @Nullable
    private Component unlockCheck(PrestigeModel.Snapshot s, @Nullable Row row, LocalPlayer player) {
        PrestigeModel.Locks locks = s.locks();
        if (row == null) return why("no_selection");
        // Admin-locked skills have no unlock price in the UI.
        if (row.state() == State.ADMIN) return why("admin");
        if (row.state() != State.LOCKED) return why("not_locked");
        if (!locks.isValid(row.id())) return why("invalid");
        // Checked EP, then SG, then MP.
        double[] energy = energy(player);
        // The order EP, SG, MP decides which single shortfall is named when several apply.
        if (energy[0] < locks.epNeeded()) return why("needs_ep", cost(locks.epNeeded()), cost(energy[0]));
        if (s.soulGrade() < locks.sgCost()) return why("needs_sg", locks.sgCost(), s.soulGrade());
        if (energy[1] < locks.mpCost()) return why("needs_mp", cost(locks.mpCost()), cost(energy[1]));
        // Pending is checked last here too, so a shortfall is reported ahead of an in-flight send.
        return pendingId != null ? why("pending") : null;
    }

    /**
     * The level at which another slot opens, or -1 when no configured level grants one. Callers must
     * treat -1 as "none", not as a number to print.
     */
    private static int nextSlotLevel(PrestigeModel.Snapshot s) {
        // The next slot is sought above whichever is larger, the locks held or the cap. Over the
        // cap this skips levels that would only restore slots already filled. Example: maxLocks 2
        // and 3 locked asks levelFor(4), not levelFor(3).
        return s.locks().levelFor(Math.max(s.locks().locked().size(), s.maxLocks()) + 1);
    }

    /**
     * The warning for more locks than the current soul level allows: more locks cannot be added until
     * the next configured soul level, if there is one.
     */
    public static Component overLimitTip(PrestigeModel.Snapshot state) {
        int locked = state.locks().locked().size();
        int nextLevel = nextSlotLevel(state);
        return nextLevel < 0
                ? Component.translatable("tensura_gui.skill_lock.slots.over.tip_max", locked, state.soulLevel(), state.maxLocks())
                : Component.translatable("tensura_gui.skill_lock.slots.over.tip", locked, state.soulLevel(),
                state.maxLocks(), nextLevel);
    }

    /** {EP, MP} of the player; zeros when the storage cannot be read yet. */
    private static double[] energy(LocalPlayer player) {
        try {
            IExistence ex = TensuraStorages.getExistenceFrom(player);
            return new double[] {ex.getEP(), ex.getMagicule()};
        } catch (RuntimeException ignored) {
            return new double[] {0, 0};
        }
    }

    /** A short number for UI text. */
    private static String cost(double value) {
        return PrestigeFmt.trim(Fmt.shortNum(value));
    }

    // --- confirm ----------------------------------------------------------------------------------

    /** Open the lock confirm modal, or deny when locking is blocked. */
    public void lock(MenuContext context, PrestigeModel.Snapshot s) {
        Component block = lockBlock(s);
        Row row = selectedRow();
        if (block != null || row == null) {
            deny(context, block);
            return;
        }
        PrestigeModel.Locks locks = s.locks();
        Component body = Component.translatable("tensura_gui.skill_lock.confirm.lock", TabPaint.plain(row.name()),
                locks.locked().size() + 1, s.maxLocks(),
                SkillLockCompat.masteryKept(s.soulLevel(), row.mastered()),
                locks.sgCost(), cost(locks.mpCost()));
        ResourceLocation target = row.id();
        context.openModal(new Modal(Component.translatable("tensura_gui.skill_lock.confirm.lock.title"), body,
                Component.translatable("tensura_gui.modal.cancel"),
                Component.translatable("tensura_gui.skill_lock.lock"), () -> send(target, true)));
    }

    /** Open the unlock confirm modal. */
    public void unlock(MenuContext context, PrestigeModel.Snapshot s) {
        Component block = unlockBlock(s, context.player());
        Row row = selectedRow();
        if (block != null || row == null) {
            deny(context, block);
            return;
        }
        PrestigeModel.Locks locks = s.locks();
        Component body = Component.translatable("tensura_gui.skill_lock.confirm.unlock",
                TabPaint.plain(row.name()), locks.sgCost(), Math.max(0, s.soulGrade() - locks.sgCost()), cost(locks.mpCost()));
        ResourceLocation target = row.id();
        context.openModal(new Modal(Component.translatable("tensura_gui.skill_lock.confirm.unlock.title"), body,
                Component.translatable("tensura_gui.modal.cancel"),
                Component.translatable("tensura_gui.skill_lock.unlock"), () -> send(target, false)));
    }

    /** Re-state a refusal and thud, so a spam click is heard to do nothing. */
    public void deny(MenuContext context, @Nullable Component reason) {
        if (reason != null) toast.accept(reason.copy().withColor(0xFFC24D));
        // The sound plays even without a reason, so a denied Enter or click is always audible.
        if (context.player() != null) context.player().playSound(SoundEvents.ITEM_BREAK, 0.4F, 0.8F);
    }

    private void send(ResourceLocation id, boolean lock) {
        // The target id is captured when the modal opens, so a selection change before confirming
        // cannot redirect the send.
        boolean sent = lock ? SkillLockCompat.lock(id) : SkillLockCompat.unlock(id);
        if (!sent) {
            toast.accept(Component.translatable("tensura_gui.skill_lock.send_failed").withColor(0xFF6F61));
            return;
        }
        // A pending state starts only when the send went out. A failed send toasts once and leaves
        // the gates unblocked.
        pendingId = id;
        pendingLock = lock;
        pendingTicks = 0;
    }

    // --- rendering --------------------------------------------------------------------------------

    public void render(GuiGraphics g, PrestigeTabLayout s, PrestigeModel.Snapshot m, LocalPlayer player, int mx, int my) {
        renderList(g, s, m, mx, my);
        renderDetail(g, s, m, player, mx, my);
    }

    private void renderList(GuiGraphics g, PrestigeTabLayout s, PrestigeModel.Snapshot m, int mx, int my) {
        // A reveal requested by a refresh or a QA selection, then the scrollbar synced to the list.
        if (revealOnRender) revealSelected(s);
        bar.setTrack(s.lockTrack());
        bar.setContent(rows.size(), s.lockRows);
        bar.setOffset(scroll);
        // The offset is read back after the bar applies its own clamp to the content size.
        scroll = bar.offset();

        // Empty is two different stories ("no lockable skills" vs "the filter hides them"): say which.
        if (rows.isEmpty()) {
            // The empty-state text wraps into the first row's box and shows at most BLOCK_LINES
            // lines.
            Rect first = s.lockRow(0);
            List<FormattedCharSequence> lines = TextStyles.font().split(Component.translatable(
                    all.isEmpty() ? "tensura_gui.skill_lock.empty" : "tensura_gui.skill_lock.no_match"),
                    Math.max(1, first.w() - 8));
            for (int i = 0; i < Math.min(BLOCK_LINES, lines.size()); i++) {
                g.drawString(TextStyles.font(), lines.get(i), first.x() + 4,
                        first.y() + (book() ? 10 + 19 * i : 3 + 10 * i),
                        TextStyles.opaqueEnough(Palette.muted()), false);
            }
        }
        for (int row = 0; row < s.lockRows; row++) {
            int idx = scroll + row;
            if (idx >= rows.size()) break;
            Row r = rows.get(idx);
            Rect rect = s.lockRow(row);
            // This local shadows the static selection, so the static field is named through the
            // class.
            boolean selected = r.id().equals(SkillLockPane.selected);
            boolean hover = rect.contains(mx, my);
            ListRow.paint(g, rect, ListRow.state(idx, hover, selected), false);
            if (r.icon() != null) {
                if (book()) TabPaint.icon(g, r.icon(), rect.x() + 4, rect.y() + 5, 18, 32, r.learned() ? 0xFFFFFFFF : 0x80FFFFFF);
                else TabPaint.icon(g, r.icon(), rect.x() + 2, rect.y() + 1, 12, 32, r.learned() ? 0xFFFFFFFF : 0x80FFFFFF);
            }
            String tag = r.state() == State.LOCKABLE ? null : mini("tag." + r.state().name().toLowerCase(Locale.ROOT));
            int tagColor = switch (r.state()) {
                case LOCKED -> 0xFFF0CC6E;
                case ADMIN -> 0xFFFF6F61;
                default -> 0xFF5D6386;
            };
            // The text clip reserves everything the right edge carries (chip, glyph gap, lock icon), so a long
            // name can never run under its tag; temporary rows give back the icon's room instead.
            int rightReserve = tag == null ? 0 : TextStyles.miniWidth(tag) + (r.state() == State.TEMPORARY ? 0 : book() ? 18 : 9);
            int nameX = rect.x() + (book() ? 30 : 17);
            int nameAvail = rect.right() - 4 - rightReserve - nameX;
            int nameColor = r.state() == State.TEMPORARY ? 0xFF5D6386
                    : r.learned() ? (selected ? 0xFFF0CC6E : 0xFFEFE6CF) : 0xFF5D6386;
            // The fit is cached on first draw with the width of that draw. It is only rebuilt when
            // the layout object or row set changes.
            nameLine(s, r, nameAvail).draw(g, nameX, rect.y() + (book() ? 10 : 3), nameColor, true);
            if (tag != null) {
                int tx = rect.right() - 3 - TextStyles.miniWidth(tag);
                TextStyles.mini(g, tag, tx, rect.y() + (book() ? 12 : 5), tagColor);
                if (r.state() != State.TEMPORARY) {
                    if (book()) ChronicleSkin.icon(g, Sprites.Icon.LOCK, tx - 10, rect.y() + 14, 12, false, 1);
                    else Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, tx - 9, rect.y() + 3);
                }
            }
        }
        bar.paint(g, mx, my);
    }

    private static boolean book() { return ChronicleSkin.active(); }

    private FitText.Line nameLine(PrestigeTabLayout s, Row r, int avail) {
        // A different layout object means different row widths, so every cached fit is dropped.
        if (s != nameLayout) {
            nameLayout = s;
            nameLines.clear();
        }
        FitText.Line cached = nameLines.get(r.id());
        if (cached == null) {
            cached = FitText.fit(TabPaint.plain(r.name()), avail);
            nameLines.put(r.id(), cached);
        }
        return cached;
    }

    private static final int BLOCK_LINES = 3;
    private static final int DESC_MIN_LINES = 2;

    // --- detail -----------------------------------------------------------------------------------

    private Rect descRect = Rect.EMPTY;
    @Nullable private ResourceLocation descFor;
    private int descWidth;
    private List<FormattedCharSequence> descLines = List.of();

    private void renderDetail(GuiGraphics g, PrestigeTabLayout s, PrestigeModel.Snapshot m, LocalPlayer player,
                              int mx, int my) {
        Row row = selectedRow();
        prepareDetail(s, m, player, row);
        Rect pane = s.lockDetail;
        int pad = pane.x();
        int w = pane.w();
        boolean compact = !s.f.regular();

        // The slots caption sits at the bottom of the pane, below the sockets.
        caption.draw(g, pad, pane.bottom() - (book() ? 13 : 9), Palette.muted(), false);

        for (Socket sk : sockets) {
            int sx = sk.r().x();
            int sy = sk.r().y();
            switch (sk.state()) {
                case USED -> {
                    Draw.sprite(g, Sprites.Menu.SLOT, sx, sy, s.slotSize, s.slotSize);
                    if (sk.icon() != null) TabPaint.icon(g, sk.icon(), sx + 1, sy + 1, s.slotSize - 2, 32, 0xFFFFFFFF);
                }
                case FREE -> {
                    Draw.sprite(g, Sprites.Menu.SLOT, sx, sy, s.slotSize, s.slotSize);
                    Draw.sprite(g, Sprites.Icon.PLUS, sx + (s.slotSize - 8) / 2, sy + (s.slotSize - 8) / 2, 8, 8, 0.35F);
                }
                case CLOSED -> Draw.sprite(g, Sprites.Menu.SLOT_LOCKED, sx, sy, s.slotSize, s.slotSize);
            }
        }
        hint.draw(g, hintX, book() ? TextStyles.centerY(socketY, s.slotSize)
                : socketY + (s.slotSize - 8) / 2f, Palette.muted(), false);

        if (row == null) {
            pick.draw(g, pad, pane.y() + (book() ? 8 : 2), Palette.muted(), false);
            return;
        }

        int y = pane.y() + (book() ? 8 : 0);
        detailName.draw(g, pad, y, 0xFFF0CC6E, true);
        y += book() ? 22 : 11;

        int rx = pad;
        if (catTag != null) {
            TextStyles.mini(g, catTag, rx, y + 1, catColor);
        }
        if (masteryTag != null) TextStyles.miniRight(g, masteryTag, pane.right(), y + 1,
                row.mastered() ? 0xFF6EF0A0 : Palette.muted());
        y += book() ? 22 : compact ? 9 : 11;

        // The insurance lines were cut to fit at prepare; they sit whole just above the socket row.
        int lh = book() ? 19 : compact ? 9 : 10;
        int blockBottom = socketY - (book() ? 10 : 4);
        // The insurance block grows upward from just above the sockets by its line count, and the
        // description takes what is left above it.
        int blockTop = blockBottom - (keepLines.size() + costLines.size() + reasonLines.size()) * lh;
        int ty = blockTop;
        for (FormattedCharSequence line : keepLines) { g.drawString(TextStyles.font(), line, pad, ty, 0xFFEFE6CF, false); ty += lh; }
        for (FormattedCharSequence line : costLines) { g.drawString(TextStyles.font(), line, pad, ty, Palette.muted(), false); ty += lh; }
        for (FormattedCharSequence line : reasonLines) { g.drawString(TextStyles.font(), line, pad, ty, 0xFFFF6F61, false); ty += lh; }
        if (blockTop > y + 4) TabPaint.rule(g, pad, blockTop - (book() ? 10 : 3), w, TabPaint.RULE, 0.8F);

        // The description is rewrapped only on a new selection or a new pane width, and each
        // rewrap restarts its scroll.
        if (!row.id().equals(descFor) || descWidth != w) {
            descFor = row.id();
            descWidth = w;
            descScroll = 0;
            descLines = TextStyles.font().split(description(row), w);
        }
        int dy = y + 1;
        int dBottom = blockTop - (book() ? 14 : 5);
        // Description rows that fit above the insurance block, never negative.
        int dVisible = Math.max(0, (dBottom - dy) / lh);
        // The clamp happens here at render, because the wheel handler only bounds the scroll from
        // below.
        descScroll = Math.max(0, Math.min(descScroll, Math.max(0, descLines.size() - dVisible)));
        descRect = new Rect(pad, dy, w, Math.max(0, dBottom - dy));
        for (int i = 0; i < dVisible && descScroll + i < descLines.size(); i++) {
            g.drawString(TextStyles.font(), descLines.get(descScroll + i), pad, dy + i * lh, Palette.muted(), false);
        }
        // The arrow points down while more text lies below and flips up at the end. It shows only
        // when the text overflows and at least one row is visible.
        if (descLines.size() > dVisible && dVisible > 0) {
            TextStyles.right(g, Component.literal(descScroll + dVisible < descLines.size() ? "\u25BC" : "\u25B2"),
                    pane.right(), dBottom - lh, 0xFF6E5A34, false);
        }
    }

    // Inputs of the last prepareDetail run, and everything it measured for the panel.
    @Nullable private PrestigeModel.Snapshot detailFor;
    @Nullable private Row detailRow;
    @Nullable private PrestigeTabLayout detailLayout;
    @Nullable private ResourceLocation detailPending;

    private FitText.Line caption = FitText.Line.EMPTY;
    private List<Component> captionTip = List.of();
    private final List<Socket> sockets = new ArrayList<>();
    private int socketY;
    private FitText.Line hint = FitText.Line.EMPTY;
    private int hintX;
    private FitText.Line detailName = FitText.Line.EMPTY;
    private FitText.Line pick = FitText.Line.EMPTY;
    @Nullable private String catTag;
    private int catColor;
    @Nullable private String masteryTag;
    private List<FormattedCharSequence> keepLines = List.of();
    private List<FormattedCharSequence> costLines = List.of();
    private List<FormattedCharSequence> reasonLines = List.of();

    /** Remeasure the right pane into fields when its inputs changed; otherwise nothing. */
    private void prepareDetail(PrestigeTabLayout s, PrestigeModel.Snapshot m, LocalPlayer player,
                               @Nullable Row row) {
        // Every input is compared by reference except the pending id. A new snapshot, a rebuilt
        // row or a new layout object forces a full remeasure.
        if (m == detailFor && row == detailRow && s == detailLayout
                && Objects.equals(pendingId, detailPending)) return;
        detailFor = m;
        detailRow = row;
        detailLayout = s;
        detailPending = pendingId;

        Rect pane = s.lockDetail;
        int pad = pane.x();
        int w = pane.w();
        boolean compact = !s.f.regular();
        PrestigeModel.Locks locks = m.locks();

        // --- the slots caption, cut to fit the pane width ---------------------------------
        int used = locks.locked().size();
        // More locks than the soul level allows gets its own caption.
        boolean locked = m.levelKnown() && used > m.maxLocks();
        MutableComponent capText = !m.levelKnown()
                ? Component.translatable("tensura_gui.skill_lock.slots.syncing", used)
                : locked
                ? Component.translatable("tensura_gui.skill_lock.slots.over", used, m.soulLevel(), m.maxLocks())
                : Component.translatable("tensura_gui.skill_lock.slots", used, m.maxLocks(), m.soulLevel())
                .append(" ").append(m.soulLevelName() == null ? Component.empty() : m.soulLevelName());
        // With a known, in-limit level, the numbers plus level name are tried first. The bare form
        // is used if that does not fit.
        caption = m.levelKnown() && !locked
                ? FitText.first(w, capText, Component.translatable("tensura_gui.skill_lock.slots",
                used, m.maxLocks(), m.soulLevel())) // a special level name that does not fit falls back to bare numbers
                : FitText.fit(capText, w);
        // Hover: the over-limit explanation, or the full caption when it was cut; empty means no tooltip.
        captionTip = locked ? FitText.wrap(overLimitTip(m), 240)
                : caption.cut() ? FitText.wrap(capText, 240) : List.of();

        // --- the slot sockets --------------------------------------------------------------
        int slot = s.slotSize;
        socketY = pane.bottom() - (book() ? 32 : 12) - slot;

        sockets.clear();
        // At least three sockets are drawn, or more when a config level allows more.
        int shown = Math.max(3, locks.maxEver());
        // The gap is spread from spare width and held between 2 and 4. Example: width 100, 3
        // sockets of 18 gives (100-54)/3 = 15, clamped to 4.
        int gap = Math.max(2, Math.min(4, (w - shown * slot) / Math.max(1, shown)));
        for (int i = 0; i < shown; i++) {
            Rect at = new Rect(pad + i * (slot + gap), socketY, slot, slot);
            // Sockets fill in lock-list order, then the free ones, then closed ones. Before sync
            // every unused socket shows closed.
            if (i < locks.locked().size()) {
                ResourceLocation id = locks.locked().get(i);
                sockets.add(new Socket(at, SocketState.USED, icons.get(id),
                        List.of(nameOf(id), Component.translatable("tensura_gui.skill_lock.socket.used")
                                .withStyle(ChatFormatting.GRAY))));
            } else if (!m.levelKnown() || i >= m.maxLocks()) {
                // A threshold of -1 means no level opens this socket, so its tooltip names none.
                int threshold = locks.levelFor(i + 1);
                List<Component> tip = new ArrayList<>();
                tip.add(Component.translatable("tensura_gui.skill_lock.socket.locked"));
                if (threshold >= 0) {
                    tip.add(Component.translatable("tensura_gui.skill_lock.socket.at", threshold)
                            .withStyle(ChatFormatting.GRAY));
                }
                sockets.add(new Socket(at, SocketState.CLOSED, null, tip));
            } else {
                sockets.add(new Socket(at, SocketState.FREE, null,
                        List.of(Component.translatable("tensura_gui.skill_lock.socket.free"))));
            }
        }
        hintX = pad + shown * (slot + gap) + 2;
        hint = FitText.Line.EMPTY;
        if (m.levelKnown()) {
            int next = nextSlotLevel(m);
            int space = pane.right() - hintX;
            // The fit width of 4096 is effectively unbounded. Only the real width check below
            // decides whether the hint shows.
            if (next < 0 || next <= m.soulLevel()) hint = FitText.fit(
                    Component.translatable("tensura_gui.skill_lock.next_max"), 4096);
            else {
                hint = FitText.fit(Component.translatable("tensura_gui.skill_lock.next", next), 4096);
                if (hint.width() > space) hint = FitText.fit(Component.translatable(
                        "tensura_gui.skill_lock.next_short", next), 4096);
            }
            // A hint that still does not fit after the short form is dropped entirely rather than
            // cut.
            if (hint.width() > space) hint = FitText.Line.EMPTY;
        }
        pick = FitText.fit(Component.translatable("tensura_gui.skill_lock.pick"), w);

        if (row == null) {
            catTag = null;
            masteryTag = null;
            detailName = FitText.Line.EMPTY;
            keepLines = costLines = reasonLines = List.of();
            return;
        }
        detailName = FitText.fit(row.name(), w);
        catTag = category(row);
        catColor = categoryColor(row);
        masteryTag = masteryText(row);

        // --- the insurance lines ------------------------------------------------------------
        Component block = row.state() == State.LOCKED ? unlockBlock(m, player)
                : row.state() == State.LOCKABLE ? lockBlock(m) : null;
        Component keep = keptLine(m, row);
        Component cost = costLine(m, row, player);
        Component reason = block == null ? null : block.copy().withColor(0xFF6F61);

        // Fit the block between the tag row and the socket row: keep the whole lines and budget the
        // description with the remaining rows, instead of handing drawString a line count to silently clip.
        int lh = book() ? 19 : compact ? 9 : 10;
        // This mirrors the name and tag-row offsets in renderDetail, book or not.
        int blockTop = pane.y() + (book() ? 8 + 22 + 22 : 11 + (compact ? 9 : 11));
        int blockBottom = socketY - (book() ? 10 : 4);
        // Rows left for the insurance block once DESC_MIN_LINES description rows are kept back,
        // never fewer than 3. Example: blockTop 40, blockBottom 140, lh 10 gives (140-5-40-1)/10 =
        // 9, minus 2 = 7 lines.
        int maxLines = Math.max(3, (blockBottom - (book() ? 14 : 5) - blockTop - 1) / lh - DESC_MIN_LINES);
        int[] natural = {lines(keep, w), lines(cost, w), lines(reason, w)};
        int[] allow = new int[3];
        // No block wraps past three lines, even when the budget has room for more.
        for (int i = 0; i < 3; i++) allow[i] = Math.min(natural[i], 3);
        while (allow[0] + allow[1] + allow[2] > maxLines) {
            // Take from the longest block first (ties give up the cost line, then the reason).
            int longest = allow[1] >= allow[0] && allow[1] >= allow[2] ? 1 : allow[2] >= allow[0] ? 2 : 0;
            // Every block keeps at least one line. Once the longest is down to one, the budget
            // cannot be met and the loop stops over budget instead of spinning.
            if (allow[longest] <= 1) break;
            allow[longest]--;
        }
        keepLines = fit(keep, w, Math.max(1, allow[0]));
        costLines = fit(cost, w, Math.max(1, allow[1]));
        reasonLines = fit(reason, w, Math.max(1, allow[2]));
    }

    private static int lines(@Nullable Component text, int w) {
        return text == null ? 0 : TextStyles.font().split(text, w).size();
    }

    /**
     * Wrap, but cap at {@code max} lines with a trailing ellipsis instead of letting a long cost or
     * reason sentence run off the pane.
     */
    private static List<FormattedCharSequence> fit(@Nullable Component text, int w, int max) {
        if (text == null) return List.of();
        List<FormattedCharSequence> all = TextStyles.font().split(text, w);
        if (all.size() <= max) return all;
        // The last line joins the remaining wrapped segments and ellipsizes them to the width.
        List<FormattedText> segments = TextStyles.font().getSplitter()
                .splitLines(text.getString(), w, Style.EMPTY);
        StringBuilder rest = new StringBuilder();
        // The line at index max-1 and every wrapped segment after it are joined into one string.
        // That string is then ellipsized, so the visible line count is exactly max. Example: 5
        // segments with max 3 keeps lines 0 and 1, and line 2 holds segments 2, 3 and 4 cut to
        // width.
        for (int i = max - 1; i < segments.size(); i++) {
            rest.append(i > max - 1 ? " " : "").append(segments.get(i).getString());
        }
        List<FormattedCharSequence> out = new ArrayList<>(all.subList(0, max - 1));
        // Only the component's top-level style carries to the ellipsized line. Sibling colours
        // inside the joined part are dropped.
        out.add(Component.literal(TextStyles.ellipsize(rest.toString(), w))
                .withStyle(text.getStyle()).getVisualOrderText());
        return out;
    }

    // --- detail derivations -----------------------------------------------------------------

    /** The catalogue description, else the registry's; empty when neither answers. */
    private static Component description(Row row) {
        // A catalogue entry's description is used as is, even if empty. The registry is only asked
        // for unlearned rows.
        if (row.entry() != null) return row.entry().description();
        ManasSkill skill = registry(row.id());
        try {
            return skill == null ? Component.empty() : skill.getSkillDescription();
        } catch (RuntimeException ignored) {
            return Component.empty();
        }
    }

    @Nullable
    private static Component keptLine(PrestigeModel.Snapshot m, Row row) {
        PrestigeModel.Locks locks = m.locks();
        if (row.state() == State.TEMPORARY) return Component.translatable("tensura_gui.skill_lock.kept.temporary");
        // Until the soul level is known, print no numbers.
        if (!m.levelKnown()) return Component.translatable(row.state() == State.LOCKABLE
                ? "tensura_gui.skill_lock.kept.lost" : "tensura_gui.skill_lock.kept.syncing");
        // The share of mastery kept at this soul level, as SkillLockCompat estimates it.
        int kept = SkillLockCompat.masteryKept(m.soulLevel(), row.mastered());
        if (row.state() == State.LOCKABLE) return Component.translatable("tensura_gui.skill_lock.kept.unlocked", kept);
        return Component.translatable(locks.resetsData(row.id()) ? "tensura_gui.skill_lock.kept.fresh"
                : "tensura_gui.skill_lock.kept", kept);
    }

    @Nullable
    private static Component costLine(PrestigeModel.Snapshot m, Row row, LocalPlayer player) {
        PrestigeModel.Locks locks = m.locks();
        return switch (row.state()) {
            case LOCKED -> {
                double[] ep = energy(player);
                // The unlock price, each part coloured by whether the player can pay it.
                MutableComponent c = Component.translatable("tensura_gui.skill_lock.cost.label").append(" ");
                c.append(part(Component.translatable("tensura_gui.skill_lock.cost.sg",
                        locks.sgCost(), m.soulGrade()), m.soulGrade() >= locks.sgCost()));
                c.append(Component.literal("  \u00B7  "));
                c.append(part(Component.translatable("tensura_gui.skill_lock.cost.mp", cost(locks.mpCost())),
                        ep[1] >= locks.mpCost()));
                c.append(Component.literal("  \u00B7  "));
                c.append(part(Component.translatable("tensura_gui.skill_lock.cost.ep", cost(locks.epNeeded())),
                        ep[0] >= locks.epNeeded()));
                yield c;
            }
            case ADMIN -> Component.translatable("tensura_gui.skill_lock.cost.admin");
            case LOCKABLE -> Component.translatable("tensura_gui.skill_lock.cost.lockable",
                    locks.sgCost(), cost(locks.mpCost()), cost(locks.epNeeded()));
            case TEMPORARY -> null;
        };
    }

    /** Paint one price segment: shortfall red, satisfied light. */
    private static Component part(MutableComponent text, boolean satisfied) {
        // The alpha byte is masked off because withColor takes an RGB value.
        return text.withColor((satisfied ? 0xFFEFE6CF : 0xFFFF6F61) & 0xFFFFFF);
    }

    /** The catalogue's category name for the row, or null when it has none. */
    @Nullable
    private static String category(Row row) {
        if (row.entry() != null && row.entry().category() != null) return row.entry().category().name();
        // Locked-but-unlearned skills carry no category.
        return null;
    }

    /** The category tag's colour by skill type; rows without a type get a fallback colour. */
    private static int categoryColor(Row row) {
        Object type = row.entry() == null ? null : row.entry().category();
        // Rows without a catalogue entry, or a category that is not a Skill.SkillType, get the
        // fallback gold.
        if (!(type instanceof Skill.SkillType t)) return 0xFFE5BE5E;
        return switch (t) {
            case ULTIMATE -> 0xFFFF5555;
            case EXTRA -> 0xFFFFFF55;
            case UNIQUE -> 0xFFFFAA00;
            case INTRINSIC -> 0xFF55FFFF;
            case COMMON -> 0xFF55FF55;
            case RESISTANCE -> 0xFF00AAAA;
        };
    }

    @Nullable
    private static String masteryText(Row row) {
        SkillEntry e = row.entry();
        if (e == null) return mini("tag.not_learned");
        if (e.mastered()) return mini("tag.mastered");
        // progress is a 0..1 fraction, shown floored as a percentage.
        if (e.learning()) return mini("tag.learning") + " " + (int) Math.floor(e.progress() * 100) + "%";
        // Raw mastery against its maximum, digit-grouped.
        return Fmt.group((long) Math.floor(e.mastery())) + " / " + Fmt.group(e.maxMastery());
    }

    private static String mini(String key) {
        return TextStyles.miniSafe(Component.translatable("tensura_gui.skill_lock." + key).getString());
    }

    // --- tooltips ---------------------------------------------------------------------------------

    /** Full-text hover for the collapsed surfaces: sockets, the cut slots caption, the truncated title, rows. */
    @Nullable
    public List<Component> tooltip(PrestigeTabLayout s, int mx, int my) {
        for (Socket socket : sockets) {
            if (socket.r().contains(mx, my)) return socket.tooltip();
        }
        Rect pane = s.lockDetail;
        if (!captionTip.isEmpty()
                && new Rect(pane.x(), pane.bottom() - 10, Math.max(1, caption.width()), 10).contains(mx, my)) {
            return captionTip;
        }
        Row row = selectedRow();
        if (row != null && detailName.cut()
                && new Rect(pane.x(), pane.y() - 1, detailName.width(), 10).contains(mx, my)) {
            return List.of(TabPaint.plain(row.name()));
        }
        for (int i = 0; i < s.lockRows && scroll + i < rows.size(); i++) {
            if (!s.lockRow(i).contains(mx, my)) continue;
            Row r = rows.get(scroll + i);
            List<Component> tip = new ArrayList<>();
            tip.add(TabPaint.plain(r.name()));
            tip.add(Component.translatable("tensura_gui.skill_lock.state." + r.state().name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.GRAY));
            if (!r.learned()) tip.add(Component.translatable("tensura_gui.skill_lock.not_learned")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return tip;
        }
        return null;
    }

    // --- input ------------------------------------------------------------------------------------

    public boolean mouseClicked(PrestigeTabLayout s, double x, double y, int button) {
        // The scrollbar takes the click first, so a press on its track never selects a row.
        if (bar.mouseClicked(x, y, button)) { scroll = bar.offset(); return true; }
        for (int i = 0; i < s.lockRows && scroll + i < rows.size(); i++) {
            // Only the left button selects.
            if (s.lockRow(i).contains(x, y) && button == 0) {
                select(rows.get(scroll + i).id());
                return true;
            }
        }
        // Clicks anywhere in either pane are consumed, so they do not reach widgets behind it.
        if (s.lockList.contains(x, y) || s.lockDetail.contains(x, y)) return true;
        return false;
    }

    public boolean mouseDragged(double x, double y) {
        if (bar.mouseDragged(x, y)) { scroll = bar.offset(); return true; }
        return false;
    }

    public void mouseReleased() { bar.mouseReleased(); }

    /** Wheel scrolls the list or the description under the pointer. */
    public boolean mouseScrolled(PrestigeTabLayout s, double x, double y, double delta) {
        if (s.lockList.contains(x, y)) {
            bar.scroll(delta, 1);
            scroll = bar.offset();
            return true;
        }
        if (descRect.contains(x, y) || s.lockDetail.contains(x, y)) {
            // Each wheel notch moves one line, bounded below here and above at the next render.
            descScroll = Math.max(0, descScroll - (int) Math.signum(delta));
            return true;
        }
        return false;
    }

    public boolean keyPressed(MenuContext context, PrestigeTabLayout s, PrestigeModel.Snapshot m, int key) {
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
            if (rows.isEmpty()) return true;
            int i = indexOf(selected);
            // With nothing selected (index -1), both Up and Down land on the first row.
            int next = Math.max(0, Math.min(rows.size() - 1, i + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            select(rows.get(next).id());
            revealSelected(s);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            Row row = selectedRow();
            // Enter unlocks a locked row. Every other case goes through lock, which denies with a
            // reason when locking is refused.
            if (row != null && row.state() == State.LOCKED) unlock(context, m);
            else lock(context, m);
            return true;
        }
        return false;
    }

    private void select(ResourceLocation id) {
        if (!id.equals(selected)) {
            selected = id;
            descScroll = 0;
        }
    }

    // --- screenshot / QA driving -------------------------------------------------------------------

    /** One line of model state for the QA log. */
    public String debugState() {
        Row selectedRow = selectedRow();
        StringBuilder out = new StringBuilder("rows=" + rows.size() + "/" + all.size()
                + " selected=" + selected + " target=" + (selectedRow == null ? null : selectedRow.id())
                + " search='" + search + "' pending=" + pendingId + " scroll=" + scroll
                + " selectedRow=" + (selectedRow == null ? -1 : rows.indexOf(selectedRow)));
        for (Row r : rows) out.append(" [").append(r.id()).append(' ').append(r.state()).append(']');
        return out.toString();
    }

    /** Type into the search box for QA: filters the row set. */
    public void debugSearch(String text) {
        if (searchBox != null) searchBox.setValue(text);
    }

    /** Select by id for QA; returns whether the id is in the full row set. */
    public boolean debugSelect(String rawId) {
        // An unparsable id gives null, which matches no row, so the call returns false.
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        for (Row r : all) {
            if (r.id().equals(id)) {
                select(id);
                // The viewport follows the selection on the next render, so debugState never reports an
                // off-screen target row.
                revealOnRender = true;
                return true;
            }
        }
        return false;
    }

}
