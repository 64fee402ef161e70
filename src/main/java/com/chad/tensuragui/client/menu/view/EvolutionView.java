/*
 * Shows the player's evolution state as a menu tab. It reads each refresh into an EvoModel
 * snapshot, then draws the current form, a scrollable list of evolution paths, the requirements of
 * the selected path and two awakening rows, and it handles the clicks on them. Rendering, tooltips
 * and input all read that snapshot together with the static selected id and scroll offsets. In the
 * survival frame the path list and the requirements take turns: opening the requirement sheet
 * requests a rebuild, so init runs again and adds the buttons that fit the new state. Evolving and
 * awakening both go through a confirm Modal whose action sends the request and starts a 40-tick
 * cooldown. A race change seen soon after a confirmed evolve shows a banner in the overlay.
 */
package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.chronicle.ChronicleEvolutionArt;
import com.chad.tensuragui.client.chronicle.ChroniclePageLayouts;
import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.StyleEvolutionArt;
import com.chad.tensuragui.client.invui.StyleEvolutionLayout;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuContext;
import com.chad.tensuragui.client.menu.MenuTabView;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.menu.layout.EvolutionTabLayout;
import com.chad.tensuragui.client.menu.layout.TabFrame;
import com.chad.tensuragui.client.menu.view.abilities.TabPaint;
import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.rebirth.data.UndeadRaceInfo;
import com.chad.tensuragui.client.rebirth.tree.EvolutionTree;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.RaceIcons;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.Pill;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.TButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * Evolution tab: the current form, the list of evolution paths and the
 * requirements of the selected path, plus the awakening rows. In the survival
 * frame the requirements open as a sheet over the path list.
 */
public final class EvolutionView implements MenuTabView, TabExtras {
    /**
     * Set by init; nearly every other method dereferences it, so init must run before tick, render
     * or input.
     */
    private MenuContext ctx;
    private TabFrame frame;
    private EvolutionTabLayout layout;
    /**
     * Replaced whole by refresh and never changed in place. init calls refresh, so EMPTY only
     * covers the time before the first init.
     */
    private EvoModel.Snapshot snap = EvoModel.EMPTY;
    /**
     * Both scrollbars start with an empty track; init gives them their real tracks once the layout
     * exists.
     */
    private final Scrollbar pathBar = new Scrollbar(Rect.EMPTY);
    private final Scrollbar reqBar = new Scrollbar(Rect.EMPTY);
    /**
     * The selection and both scroll offsets are static, so every instance shares them and a newly
     * built view opens on the same path and scroll positions.
     */
    private static ResourceLocation selected;
    private static int listScroll;
    private static int reqScroll;
    /**
     * Counts down in ticks. track and the confirm actions set it to 40, and the track and evolve
     * buttons stay disabled until it reaches zero.
     */
    private int cooldown;
    /**
     * Counts ticks so that tick can refresh the snapshot on every tenth one.
     */
    private int age;
    /**
     * Together with lastRowClicked, this detects a double-click: the same path id clicked twice
     * within 300 of Motion.now().
     */
    private long lastRowClickAt;
    private ResourceLocation lastRowClicked;

    /**
     * Each ask builds a fresh Modal. While it is open, renderOverlay draws it and mouse and key
     * input go to it first.
     */
    private Modal modal;
    /**
     * Built only when both awakenings are available at once.
     */
    private Popover awakenPop;
    /**
     * Only matters in the survival frame, where it decides whether the requirement sheet or the
     * path list is shown. Every change to it is followed by a rebuild.
     */
    private boolean sheetOpen;
    /**
     * Start stamp of the sheet's 140-unit slide-in animation in render.
     */
    private long sheetOpenedAt;

    /** Fitted description lines, re-split only when the description or the line budget changes. */
    private List<FormattedCharSequence> descLines = List.of();
    /**
     * Compared by reference with snap.description(). A new description object forces a re-split
     * even when its text is the same; together with descLimit starting at -1, this makes the first
     * draw always split.
     */
    private Object descFor;
    private int descLimit = -1;

    // Post-evolution moment.
    private long evolvedAt = Long.MIN_VALUE;
    /**
     * Race name captured at the moment the banner fires, so the banner keeps showing it even if
     * the snapshot changes later.
     */
    private Component evolvedName = Component.empty();
    /**
     * Registry name of the race seen at the last refresh or at shown(). Each refresh compares the
     * current race against it to spot a change.
     */
    private ResourceLocation raceBefore;
    /** Stamped when a confirmed evolve is sent; the banner needs it recent so an
     *  unrelated race change does not fire it. */
    private long evolveSentAt = Long.MIN_VALUE;
    /**
     * Reset by shown(), so sage() posts its notices once each time the tab is shown.
     */
    private boolean sagePosted;

    /**
     * Centre of the hit box of visible row index. It moves 10 to the right when the layout draws
     * plain rows instead of path cards.
     */
    public double[] debugRowCenter(int index) {
        Rect r = layout.rowHit(index);
        return new double[]{r.x() + r.w() / 2.0 + (layout.pathCards == null ? 10 : 0), r.y() + r.h() / 2.0};
    }

    /**
     * Centre of the track button's rect; index is not read here.
     */
    public double[] debugTrack(int index) {
        return new double[]{layout.track.x() + layout.track.w() / 2.0, layout.track.y() + layout.track.h() / 2.0};
    }

    /**
     * Centre of the evolve button's rect.
     */
    public double[] debugEvolve(int index) {
        return new double[]{layout.evolve.x() + layout.evolve.w() / 2.0, layout.evolve.y() + layout.evolve.h() / 2.0};
    }

    /**
     * Point at fixed offsets from the modal's bounds: 52 in from the left and 15 up from the
     * bottom. With no modal the offsets are taken from Rect.EMPTY.
     */
    public double[] debugModalCancel(int index) {
        Rect r = modal == null ? Rect.EMPTY : modal.bounds();
        return new double[]{r.x() + 12 + 40, r.bottom() - 24 + 9};
    }

    /**
     * One-line state dump: the selection, the tracked id, the path count, whether a modal is open
     * and whether any path is ready.
     */
    public String debugState() {
        return "selected=" + selected + " tracked=" + snap.trackedId() + " paths=" + snap.paths().size() + " modal="
            + (modal != null && modal.isOpen()) + " ready=" + snap.anyReady();
    }

    /**
     * Space-separated id=percent pairs. "(T)" marks the tracked path, and trim drops the trailing
     * space.
     */
    public String debugPaths() {
        StringBuilder sb = new StringBuilder();
        for (EvoModel.Path p : snap.paths()) {
            sb.append(p.id()).append('=').append(Fmt.percent(p.progress(), p.ready()))
                .append(p.tracked() ? "(T)" : "").append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * The layout is built from the content rect, styled by the menu style, and then overridden by
     * the chronicle page layout, so chronicle values win. refresh runs before any widget is added,
     * so the button suppliers can resolve the selection straight away.
     */
    @Override
    public void init(MenuContext ctx, Rect content) {
        this.ctx = ctx;
        this.frame = TabFrame.of(content);
        this.layout = new EvolutionTabLayout(frame);
        StyleEvolutionLayout.apply(layout, ctx.menuStyle());
        if (ctx.chronicle()) {
            ChroniclePageLayouts.evolution(layout);
        }
        refresh();
        // With no explicit pathTrack, the bar is a strip 5 wide, 7 in from the circuit well's
        // right edge, and rows*rowPitch-4 tall. For example, 6 rows at pitch 24 give a track 140
        // tall.
        pathBar.setTrack(layout.pathTrack != null ? layout.pathTrack
            : new Rect(layout.circuitWell.right() - 7, layout.rowY0, 5, layout.rows * layout.rowPitch - 4));
        reqBar.setTrack(new Rect(layout.reqWell.right() - 7, layout.reqY0, 5, layout.reqRows * layout.reqPitch - 4));
        boolean regularView = !frame.survival() || sheetOpen;

        // The tree button is placed only when the layout gives it a slot.
        if (!layout.treeButton.isEmpty()) {
            // The tree button is disabled while the cursor is carrying an item stack.
            ctx.addWidget(new TButton(layout.treeButton, Component.translatable("tensura_gui.evolution.tree"),
                this::openTree).icon(Sprites.Icon.TREE).enabled(this::notCarrying)
                .tooltip(() -> List.of(
                    Component.translatable("tensura_gui.honour.evolution_tree"),
                    Component.translatable("tensura_gui.honour.evolution_tree.desc").withStyle(ChatFormatting.GRAY))));
        }

        // Track and evolve exist only where the requirements are visible. Toggling sheetOpen
        // triggers a rebuild, and that rebuild re-runs init, which adds or drops these buttons.
        if (!frame.survival() || sheetOpen) {
            // The label and selected state are suppliers, so they follow each refresh without a
            // rebuild.
            ctx.addWidget(new TButton(layout.track, Component.empty(), this::track)
                .label(() -> Component.translatable(isTracked() ? "tensura_gui.evolution.tracked" : "tensura_gui.evolution.track"))
                .selected(this::isTracked)
                .enabled(() -> cooldown == 0 && selectedPath().isPresent()));
            // Enabled only with no cooldown and a ready selected path. The tooltip supplier
            // returns the unlock hint only for a selected path that is not ready, and null in
            // every other case.
            ctx.addWidget(new TButton(layout.evolve, Component.translatable("tensura.evolution_menu.evolve"), this::askEvolve)
                .primary()
                .enabled(() -> cooldown == 0 && selectedPath().map(EvoModel.Path::ready).orElse(false))
                .ready(() -> selectedPath().map(EvoModel.Path::ready).orElse(false))
                .tooltip(() -> selectedPath().filter(p -> !p.ready()).isPresent()
                    ? List.of(Component.translatable("tensura_gui.evo.unlocks")) : null));
        }
        // The back button exists only on the open survival sheet. It closes the sheet and
        // rebuilds, returning the view to the path list.
        if (frame.survival() && sheetOpen) {
            ctx.addWidget(new TButton(layout.back, Component.translatable("tensura_gui.abilities.back"), () -> {
                sheetOpen = false; ctx.requestRebuild();
            }).icon(Sprites.Icon.BACK));
        }
    }

    /**
     * Each showing re-arms the sage notices, asks EvolutionData for fresh stats and takes the
     * current race as the new baseline. Because of that baseline, a race change that happened
     * while the tab was hidden does not count as a change at the next refresh.
     */
    @Override
    public void shown() {
        sagePosted = false;
        EvolutionData.requestStats();
        raceBefore = snap.race() == null ? null : snap.race().getRegistryName();
    }

    /**
     * The cooldown drops by one per tick. refresh runs when age reaches 10, 20, 30 and so on, so
     * the snapshot is rebuilt every tenth tick.
     */
    @Override
    public void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (++age % 10 == 0) {
            refresh();
        }
    }

    /**
     * Rebuilds the snapshot, re-resolves the selection, and checks for a finished evolution, in
     * that order.
     */
    private void refresh() {
        snap = EvoModel.of(ctx.player());
        // Default selection: the tracked path, else the first; re-resolve by id.
        if (selected == null || snap.find(selected).isEmpty()) {
            // A kept id stays selected. Otherwise the tracked path is used if it still resolves,
            // else the first path, else null. For example, if the selected path vanished after an
            // evolve and nothing is tracked, the first listed path becomes selected.
            selected = snap.trackedId() != null && snap.find(snap.trackedId()).isPresent()
                ? snap.trackedId() : snap.paths().isEmpty() ? null : snap.paths().get(0).id();
        }
        // Post-evolution moment — fires only when the race changed and this
        // client confirmed an evolve recently.
        ResourceLocation after = snap.race() == null ? null : snap.race().getRegistryName();
        // All four conditions must hold: a known race before, a known race now, the two differ,
        // and an evolve was confirmed less than 15 000 units of Motion.now() ago. Any other race
        // change leaves the banner off.
        if (raceBefore != null && after != null && !after.equals(raceBefore)
            && evolveSentAt != Long.MIN_VALUE && Motion.now() - evolveSentAt < 15_000L) {
            evolvedAt = Motion.now();
            evolvedName = snap.raceName();
            // Clearing the selection lets the next refresh pick a default among the new race's
            // paths.
            selected = null;
        }
        // The baseline advances every refresh, so one race change fires the banner only once.
        raceBefore = after;
    }

    /**
     * Looks the id up in the current snapshot, so an id that is no longer listed gives an empty
     * result.
     */
    private Optional<EvoModel.Path> selectedPath() {
        return snap.find(selected);
    }

    /**
     * True only when the selection is the tracked path.
     */
    private boolean isTracked() {
        return selected != null && selected.equals(snap.trackedId());
    }

    /**
     * False when there is no player or the cursor is holding an item stack.
     */
    private boolean notCarrying() {
        LocalPlayer p = ctx.player();
        return p != null && p.containerMenu.getCarried().isEmpty();
    }

    /**
     * Does nothing with no selection or when the selection is already tracked.
     */
    private void track() {
        if (selected == null || isTracked()) {
            return;
        }
        // The immediate refresh after sending lets the snapshot catch up without waiting for the
        // next tenth tick. The 40-tick cooldown stops repeated sends meanwhile.
        EvolutionData.track(ctx.player(), selected);
        cooldown = 40;
        refresh();
        ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.4f, 1.1f);
    }

    private void askEvolve() {
        // Acts only when the selected path is ready. The id is captured now, so the confirm action
        // sends the path named in the dialog even if the selection changes while the dialog is
        // open.
        selectedPath().filter(EvoModel.Path::ready).ifPresent(p -> {
            ResourceLocation id = p.id();
            modal = new Modal(Component.translatable("tensura_gui.modal.confirm").copy(),
                Component.translatable("tensura_gui.modal.evolve", p.name()),
                Component.translatable("tensura_gui.modal.cancel"),
                Component.translatable("tensura.evolution_menu.evolve"),
                () -> { EvolutionData.evolve(id); evolveSentAt = Motion.now(); cooldown = 40; });
            // Chronicle covers the whole canvas; the regular frame anchors the
            // dialog over the content area.
            if (ctx.chronicle()) {
                // In chronicle mode the modal opens over the whole canvas and returns before the
                // frame-based placement below.
                modal.open(new Rect(0, 0, ctx.canvasWidth(), ctx.canvasHeight()));
                return;
            }
            // In the regular frame the modal first opens on a 520-wide area, 400 tall when the
            // frame has extra height and 340 otherwise. openAt then places a 240x96 box at frame
            // position (140, 122 + tall/2). Other frames open it over the content area.
            modal.open(frame.regular()
                ? new Rect(frame.wx(), frame.wy(), 520, frame.tall() > 0 ? 400 : 340)
                : frame.area());
            if (frame.regular()) {
                modal.openAt(new Rect(frame.x(140), frame.y(122 + frame.tall() / 2), 240, 96));
            }
        });
    }

    /**
     * Confirms one awakening. hero chooses both the prompt text and the request sent on confirm.
     */
    private void askAwaken(boolean hero) {
        modal = new Modal(Component.translatable("tensura_gui.modal.confirm").copy(),
            Component.translatable(hero ? "tensura_gui.modal.awaken_hero" : "tensura_gui.modal.awaken_dl"),
            Component.translatable("tensura_gui.modal.cancel"),
            Component.translatable("tensura_gui.evolution.awaken"),
            () -> { EvolutionData.awaken(hero); cooldown = 40; });
        modal.open(ctx.chronicle() ? new Rect(0, 0, ctx.canvasWidth(), ctx.canvasHeight()) : frame.area());
    }

    /** Both awakenings can sometimes be available at once — present the choice
     *  rather than defaulting to one. */
    private void awakenClicked() {
        // Both available: a two-entry popover lets the player choose. Only one available: the
        // confirm for that one opens directly, since askAwaken(canHero) picks the demon lord when
        // only it is possible. Neither: nothing happens.
        boolean canDl = snap.canAwakenDemonLord(), canHero = snap.canAwakenHero();
        if (canDl && canHero) {
            List<Popover.Entry> entries = new ArrayList<>();
            entries.add(Popover.Entry.of(null, Component.translatable("tensura_gui.evolution.become_dl"), () -> askAwaken(false)));
            entries.add(Popover.Entry.of(null, Component.translatable("tensura_gui.evolution.become_hero"), () -> askAwaken(true)));
            awakenPop = new Popover(entries, 18, 0);
            // The popover is anchored below the demon lord row, or below the content area when the
            // layout has no such row.
            Rect rail = layout.dlRow().isEmpty() ? frame.area() : layout.dlRow();
            awakenPop.openBelow(rail, false, ctx.canvasWidth(), ctx.canvasHeight());
        } else if (canDl || canHero) {
            askAwaken(canHero);
        }
    }

    /** Opens the evolution tree focused on the selected path, if any. */
    private void openTree() {
        // Opens the tree at the selected id's string form, or with null when nothing is selected.
        EvolutionTree.openFromCodex(selected == null ? null : selected.toString());
    }

    // --- Render ----------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        // Nothing is drawn without a player. The non-survival frame draws all three wells.
        // Survival draws the form strip plus either the sliding sheet or the path list.
        if (ctx.player() == null) {
            return;
        }
        if (!frame.survival()) {
            renderForm(g, mx, my);
            renderCircuit(g, mx, my);
            renderRequirements(g, mx, my);
        } else if (sheetOpen) {
            // The requirement sheet slides in from the right.
            renderSurvivalStrip(g);
            // t eases from 0 to 1 over 140, and the sheet is shifted right by (1 - t) times its
            // width. For example, with a 200-wide sheet at t = 0.5 the requirements are drawn 100
            // to the right.
            float t = Motion.out(Motion.progress(sheetOpenedAt, 140));
            g.pose().pushPose();
            g.pose().translate(Math.round((1f - t) * layout.sheet.w()), 0, 0);
            renderRequirements(g, mx, my);
            g.pose().popPose();
        } else {
            renderSurvivalStrip(g);
            renderCircuit(g, mx, my);
        }
    }

    /**
     * Follows the tracked path when it resolves, else the selection. Path progress is a percent,
     * so dividing by 100 gives a fraction: 75 becomes 0.75, and no path gives 0.
     */
    private float formProgress() {
        Optional<EvoModel.Path> tracked = snap.trackedId() == null
            ? Optional.empty() : snap.find(snap.trackedId());
        if (tracked.isEmpty()) {
            tracked = selectedPath();
        }
        return tracked.map(p -> p.progress() / 100f).orElse(0f);
    }

    /** The path the form readouts follow — tracked, else the selection. */
    private Optional<EvoModel.Path> formPath() {
        // Same rule as formProgress, but returns the path itself for the name and percent
        // readouts.
        Optional<EvoModel.Path> t = snap.trackedId() == null
            ? Optional.empty() : snap.find(snap.trackedId());
        return t.isPresent() ? t : selectedPath();
    }

    /** Left well: the seal with the form progress ring and race icon, then the
     *  identity block, description and awakening rows. */
    private void renderForm(GuiGraphics g, int mx, int my) {
        // Chronicle and the non-codex styles hand the whole form well to their own art. The code
        // below draws only the codex look.
        if (ctx.chronicle()) { ChronicleEvolutionArt.form(g, layout, snap); return; }
        if (ctx.menuStyle() != InvUiStyle.CODEX) {
            StyleEvolutionArt.form(g, layout, snap, formProgress());
            return;
        }
        Font f = ctx.font();
        TabPaint.wellWithHeader(g, layout.formWell, layout.band,
            Component.translatable("tensura_gui.evolution.current_form"), null);

        // prog is read once, so the ring and the cursor dot use the same value within a frame.
        float prog = formProgress();
        Optional<EvoModel.Path> tracked = formPath();
        g.pose().pushPose();
        // Seal, ring and race icon are drawn in a local space centred on the seal, so sealScale
        // scales all three together.
        g.pose().translate(layout.sealCx, layout.sealCy, 0);
        if (layout.sealScale != 1f) g.pose().scale(layout.sealScale, layout.sealScale, 1f);
        Draw.sprite(g, Sprites.Menu.EVO_SEAL, -48, -48);
        // Progress annulus around the seal; gold only once progress is full.
        if (prog > 0f) {
            // Gold colours only at full progress. Below that, the annulus between radii 34 and 38
            // sweeps from angle 0 through prog * 2π.
            boolean full = prog >= 1f;
            Draw.annulus(g, 0, 0, 34f, 38f, 0,
                prog * 2f * Math.PI,
                full ? Ramp.GOLD.deep : Ramp.EVO.deep,
                full ? Ramp.GOLD.top : Ramp.EVO.top);
            // Cursor dot at the progress end.
            double cang = prog * 2f * Math.PI;
            // The dot sits on radius 36, the ring's middle. With sin for x and -cos for y, angle 0
            // is straight up and the sweep runs clockwise on screen. For example, prog 0.25 gives
            // an angle of π/2 and a dot at (36, 0), right of centre.
            float ccx = (float) (Math.sin(cang) * 36), ccy = (float) (-Math.cos(cang) * 36);
            float pulse = Motion.pulse(1200, 0.6f, 1f);
            Glow.CYAN.draw(g, ccx, ccy, 6, 0.8f * pulse);
            Draw.disc(g, ccx, ccy, 1.6f, 0xFFEFFFF4);
        }
        // The race icon is 56 across and offset by -28, so it is centred on the seal.
        ResourceLocation raceId = snap.race() == null ? null : snap.race().getRegistryName();
        RaceIcons.draw(g, raceId, -28f, -28f, 56);
        g.pose().popPose();

        int cx = layout.formCx;
        // The percent turns gold once the path is ready. Without a followed path the line reads
        // final when there are no paths, else none tracked.
        if (tracked.isPresent()) {
            TextStyles.numOutlineCentered(g, Fmt.percent(tracked.get().progress(), tracked.get().ready()),
                cx, layout.pctCy, tracked.get().ready() ? 0xFFE5BE5E : Ramp.EVO.base);
            centeredClipped(g, TabPaint.plain(Component.translatable("tensura_gui.evolution.toward", tracked.get().name())),
                cx, layout.towardY, layout.formWell.w() - 12, Palette.muted(), false);
        } else {
            centeredClipped(g, Component.translatable(snap.paths().isEmpty()
                ? "tensura_gui.evolution.final" : "tensura_gui.evolution.none_tracked"),
                cx, layout.towardY, layout.formWell.w() - 12, Palette.muted(), false);
        }

        centeredClipped(g, TabPaint.plain(snap.raceName()), cx, layout.raceY,
            layout.formWell.w() - 12, 0xFFF0CC6E, true);
        // Integer.MIN_VALUE, here and in the other layout fields, means the layout leaves that
        // element out.
        if (layout.alignY != Integer.MIN_VALUE) {
            centeredClipped(g, snap.named() ? Component.translatable("tensura_gui.evolution.align_named",
                    TabPaint.plain(snap.alignment())) : TabPaint.plain(snap.alignment()),
                cx, layout.alignY, layout.formWell.w() - 12, Palette.muted(), false);
        }
        // Description fitted to the designed window; an undead race opens with
        // its sunlight-vulnerability chip above the copy.
        if (layout.descY != Integer.MIN_VALUE && layout.descLines > 0) {
            // The sunlight chip of an undead race takes the first description line, which leaves
            // one line fewer for the copy.
            boolean sunVuln = raceId != null && UndeadRaceInfo.sunlightVulnerable(raceId.toString());
            int dy = layout.descY, dl = layout.descLines;
            if (sunVuln) {
                centeredClipped(g, Component.translatable("tensura_gui.rebirth.undead.sun.chip"),
                    cx, dy, layout.descW, 0xFFFFC24D, true);
                dy += layout.descPitch;
                dl--;
            }
            // Re-split only when the text or the line budget changes; the last
            // kept line is ellipsized when the copy overflows.
            if (descFor != snap.description() || descLimit != dl) {
                // Cache key: a new description object or a changed line budget triggers a
                // re-split; otherwise the fitted lines are reused.
                descLimit = dl;
                descFor = snap.description();
                descLines = f.split(snap.description(), layout.descW);
                // A budget of zero happens when the chip used the only available line; in that
                // case no description is drawn.
                if (dl == 0) {
                    descLines = List.of();
                } else if (descLines.size() > dl) {
                    List<FormattedCharSequence> fit = new ArrayList<>(descLines.subList(0, dl - 1));
                    StringBuilder rem = new StringBuilder();
                    descLines.get(dl - 1).accept((i, s, c) -> { rem.appendCodePoint(c); return true; });
                    fit.add(Component.literal(TextStyles.ellipsize(rem + " \u2026", layout.descW - 2)).getVisualOrderText());
                    descLines = fit;
                }
            }
            // The min guards against a budget larger than the number of split lines.
            for (int i = 0; i < Math.min(dl, descLines.size()); i++) {
                FormattedCharSequence line = descLines.get(i);
                // Centred by subtracting (width - 1) / 2 from cx.
                g.drawString(f, line, cx - (f.width(line) - 1) / 2, dy + i * layout.descPitch,
                    0xFFEFE6CF, true);
            }
        }
        // Boundary rule, awakening section caption and the two awakening rows.
        if (!Float.isNaN(layout.ruleY)) {
            // A NaN ruleY means the layout draws no rule.
            TabPaint.rule(g, layout.formWell.x() + 6, layout.ruleY, layout.formWell.w() - 12, TabPaint.RULE, 1f);
        }
        if (layout.awakenHeaderY != Integer.MIN_VALUE) {
            TextStyles.hSection(g, Component.translatable("tensura_gui.evolution.awakening"),
                layout.formWell.x() + 6, layout.awakenHeaderY);
        }
        // The demon lord row is drawn first, then the hero row. Each returns early when the layout
        // has no icon for it.
        renderAwakenRow(g, false, mx, my);
        renderAwakenRow(g, true, mx, my);
    }

    /** One awakening row: icon, name and state line. An armed row glows and
     *  shows a hairline while hovered. */
    private void renderAwakenRow(GuiGraphics g, boolean hero, int mx, int my) {
        // Every coordinate is picked per row kind. A missing icon X means the row is absent and
        // nothing is drawn.
        int iconX = hero ? layout.thIconX : layout.dlIconX;
        if (iconX == Integer.MIN_VALUE) {
            return;
        }
        int iconY = hero ? layout.thIconY : layout.dlIconY;
        int nameX = hero ? layout.thNameX : layout.dlNameX;
        int nameY = hero ? layout.thNameY : layout.dlNameY;
        int subY = hero ? layout.thSubY : layout.dlSubY;
        // dormant means the awakening can be done now, awakened that it is already done, and
        // torpid that the egg or seed is held. Any of the three lights the row. The sub-line
        // checks them in the order awakened, dormant, torpid, and falls back to the needs text.
        boolean dormant = hero ? snap.canAwakenHero() : snap.canAwakenDemonLord();
        boolean awakened = hero ? snap.trueHero() : snap.trueDemonLord();
        boolean torpid = hero ? snap.heroEgg() : snap.demonLordSeed();
        boolean lit = dormant || awakened || torpid;
        ResourceLocation icon = ResourceLocation.fromNamespaceAndPath("tensura",
            hero ? "textures/gui/main/th_awakening.png" : "textures/gui/main/tdl_awakening.png");
        if (dormant) {
            Glow.VIOLET.draw(g, iconX + 9, iconY + 9, 12,
                0.6f * Motion.pulse(1500, 0.7f, 1f));
        }
        Draw.texture(g, icon, iconX, iconY, 18, 18, 36, 36, lit ? 0xFFFFFFFF : 0xFF595959);
        // Unlit rows get a dim name. Lit rows are gold for hero and violet for demon lord.
        int nameColor = !lit ? 0xFF5D6386 : hero ? 0xFFFFD700 : 0xFFC266FF;
        TextStyles.draw(g, Component.translatable(hero ? "tensura_gui.evolution.true_hero"
            : "tensura_gui.evolution.demon_lord"), nameX, nameY, nameColor, true);
        if (subY != Integer.MIN_VALUE) {
            MutableComponent sub = awakened ? Component.translatable(hero ? "tensura_gui.evolution.th" : "tensura_gui.evolution.tdl")
                : dormant ? Component.translatable("tensura_gui.evolution.can_awaken")
                : torpid ? Component.translatable(hero ? "tensura_gui.evolution.egg_held" : "tensura_gui.evolution.seed_harvest")
                : Component.translatable(hero ? "tensura_gui.evolution.needs_egg" : "tensura_gui.evolution.needs_seed");
            TextStyles.draw(g, sub, nameX, subY, lit ? Palette.muted() : 0xFF5D6386, false);
        }
        // Hover hairline around the armed row — the clickable tell.
        Rect hr = hero ? layout.thRow() : layout.dlRow();
        // The hairline shows only on a dormant row under the cursor, the same case mouseClicked
        // reacts to.
        if (dormant && hr.contains(mx, my)) {
            TabPaint.hairline(g, hr.x() - 2, hr.y() - 2, hr.w() + 2, hr.h(),
                Sprites.Menu.BOX_HAIRLINE_GOLD300);
        }
    }

    /** Centres text, clipping it only when it is wider than w. */
    private static void centeredClipped(GuiGraphics g, Component c, int cx, int y, int w, int color, boolean sh) {
        // Text that is too wide is clipped in a window of width w starting at cx - w/2, so it
        // stays centred on cx.
        if (TextStyles.width(c) <= w) {
            TextStyles.centered(g, c, cx, y, color, sh);
        } else {
            TextStyles.clipped(g, c, cx - w / 2f, y, w, color, sh);
        }
    }

    /** Requirement rows of the selected path, the sage hint box and the
     *  caption beneath. */
    private void renderRequirements(GuiGraphics g, int mx, int my) {
        // The header count reads "met / total", for example "3 / 5". In survival the header has no
        // title; the path name is drawn next to the back button and the count is right-aligned on
        // the same line.
        Rect w = layout.reqWell;
        Optional<EvoModel.Path> chosen = selectedPath();
        String count = chosen.map(p -> p.met() + " / " + p.reqs().size()).orElse(null);
        TabPaint.wellWithHeader(g, w, layout.band,
            frame.survival() ? null : Component.translatable("tensura_gui.evolution.requirements"), count);
        if (frame.survival()) {
            chosen.ifPresent(p -> TextStyles.clipped(g, TabPaint.plain(p.name()),
                layout.back.right() + 6, layout.back.y() + 3, 150, 0xFFF0CC6E, true));
            if (count != null) {
                TextStyles.miniRight(g, count, w.right() - 6, layout.back.y() + 4, Palette.muted());
            }
        }
        if (chosen.isEmpty()) {
            return;
        }
        EvoModel.Path p = chosen.get();
        List<EvoModel.Req> reqs = p.reqs();
        // The bar is sized to all requirements against the visible row count. The offset is
        // written back to reqScroll, so the static value always equals what the bar holds.
        reqBar.setContent(reqs.size(), layout.reqRows);
        reqBar.setOffset(reqScroll);
        reqScroll = reqBar.offset();
        // Draws from reqScroll and stops at the visible row count or at the end of the list,
        // whichever comes first.
        for (int r = 0; r < layout.reqRows && reqScroll + r < reqs.size(); r++) {
            EvoModel.Req req = reqs.get(reqScroll + r);
            int y = layout.reqTop(r);
            float cx = layout.statusCx, cy = y + layout.statusDy;
            // Chronicle: a teal gradient for met rows, a hairline under every row, the skin's
            // status glyph, and a lock on rows that are impossible and unmet. Other styles fill
            // alternating stripes by row parity, with met rows tinted.
            if (ctx.chronicle()) {
                if (req.met()) {
                    Draw.hGradient(g, w.x(), y - 8, w.right(), y + layout.reqPitch - 8, 0x2678E2D4, 0x0078E2D4);
                }
                Draw.hline(g, w.x(), y + layout.reqPitch - 9, w.w(),
                    ChronicleSkin.hair(g), 0x2E6F8CAA);
                ChronicleSkin.status(g, cx, cy, req.progress(), req.met());
                if (req.impossible() && !req.met()) {
                    ChronicleSkin.icon(g, Sprites.Icon.LOCK, cx, cy, 11, false, 1f);
                }
            } else {
                Draw.fill(g, w.x() + 4, y - 1, w.right() - 5, y + layout.reqPitch - 2,
                    req.met() ? 0x481D453C : r % 2 == 0 ? 0x581A2B3B : 0x38132230);
            }
            if (!ctx.chronicle()) {
                if (req.met()) {
                    // In compact frames the met disc has radius 0, so only the check mark is
                    // drawn.
                    Draw.disc(g, cx, cy, frame.compact() ? 0 : 4.6f, 0xFF0F3A22);
                    Draw.line(g, cx - 2.5f, cy, cx - 0.5f, cy + 2.0f, 1.3f, 0xFF6EF0A0);
                    Draw.line(g, cx - 0.5f, cy + 2.0f, cx + 3.5f, cy - 2.5f, 1.3f, 0xFF6EF0A0);
                } else {
                    // Unmet rows get a ring, narrower in compact frames. Requirement progress is a
                    // 0 to 1 fraction, so the arc spans progress * 2π.
                    float ri = frame.compact() ? 3.0f : 3.8f, ro = frame.compact() ? 4.6f : 5.4f;
                    Draw.ring(g, cx, cy, ri, ro, 0xFF1A2A22);
                    if (req.progress() > 0) {
                        Draw.arc(g, cx, cy, ri, ro, 0, req.progress() * 2.0f * Math.PI, Ramp.EVO.base);
                    }
                    if (req.impossible()) {
                        Draw.sprite(g, Sprites.Hud.GLYPH_LOCK,
                            (int) (cx - 3.5f), (int) (cy - 4));
                    }
                }
            }
            // Subject (shrink-to-fit a line), percent, sub-line + progress.
            int pctRight = layout.reqPctOnSub ? layout.reqPctRight : layout.reqPctRight - 28;
            // When the percent shares the title line, the subject stops 28 before reqPctRight.
            // When the percent moves to the sub-line, the subject gets 16 extra width.
            FitText.drawFitted(g, TabPaint.plain(req.text()), layout.reqX, y + 2 - (frame.compact() ? 1 : 0),
                Math.min(layout.reqTextW + (layout.reqPctOnSub ? 16 : 0), pctRight - layout.reqX), req.met() ? Palette.muted() : 0xFFEFE6CF, true);
            // The fraction is scaled by 100 for Fmt.percent, because path progress is already a
            // percent but requirement progress is not.
            String pct = Fmt.percent(req.progress() * 100f, req.met());
            int pctCol = req.met() ? 0xFF6EF0A0 : req.impossible() ? 0xFF5D6386 : Ramp.EVO.base;
            // The percent sits on the sub-line when reqPctOnSub is set, else 2 below the row top.
            int pctAt = layout.reqPctOnSub ? layout.reqSubDy : 2;
            if (ctx.chronicle()) {
                pctCol = req.met() ? 0xFF78E2D4 : req.impossible() ? 0xFF5D6386 : 0xFF63D8FF;
            }
            TextStyles.right(g, Component.literal(pct), layout.reqPctRight, y + pctAt, pctCol, true);
            // When the percent shares the sub-line, the sub text gives up 56 in chronicle or 26
            // otherwise to make room.
            FitText.drawFitted(g, TabPaint.plain(req.sub()), layout.reqX, y + layout.reqSubDy,
                layout.reqBarW - (layout.reqPctOnSub ? ctx.chronicle() ? 56 : 26 : 0), req.met() ? 0xFF5D6386 : Palette.muted(), false);
            TabPaint.strip(g, layout.reqX, y + layout.reqBarDy, layout.reqBarW, 2, req.progress(), Ramp.EVO.fill, 0xFF05060F);
        }
        reqBar.paint(g, mx, my);

        // The sage box lists candidate lines: satisfied for a ready path. Otherwise it lists the
        // remaining count (not in compact frames) and then the next action, when EvoModel offers
        // one.
        if (!layout.sageBox.isEmpty()) {
            Rect box = layout.sageBox;
            Panels.sageBox(g, box, null);
            boolean tight = frame.compact();
            int tx = box.x() + (ctx.chronicle() ? 14 : 6);
            int headY = box.y() + (ctx.chronicle() ? 11 : tight ? 4 : 6);
            int bodyY = box.y() + (ctx.chronicle() ? 30 : tight ? 14 : 17);
            int bodyPitch = ctx.chronicle() ? 19 : tight ? 10 : 11;
            TextStyles.draw(g, SageLine.Prefix.NOTICE.text(), tx, headY, 0xFF8FF3FF, false);
            int remaining = EvoModel.stillNeeded(p);
            Font f = ctx.font();
            List<Component> candidates = new ArrayList<>();
            if (p.ready()) {
                candidates.add(Component.translatable("tensura_gui.evolution.satisfied"));
            }
            if (!p.ready()) {
                if (!frame.compact()) {
                    candidates.add(Component.translatable(
                        remaining == 1 ? "tensura_gui.evolution.remain_one"
                            : "tensura_gui.evolution.remain", remaining));
                }
                EvoModel.nextAction(reqs).ifPresent(n ->
                    candidates.add(TabPaint.plain(n.action())));
            }
            // Lines that fit below bodyY. For example, box bottom 200, bodyY 150 and pitch 11 give
            // (200 - 2 - 150 - 9) / 11 + 1 = 4. It is never less than 1.
            int maxLines = Math.max(1, (box.bottom() - 2 - bodyY - 9) / bodyPitch + 1);
            int bodyWidth = box.w() - (ctx.chronicle() ? 28 : 12);
            int total = 0;
            for (Component c : candidates) {
                // Total wrapped lines, used to decide whether the remaining count must go.
                total += wrapPlain(f, c.getString(), bodyWidth).size();
            }
            // When everything does not fit, the remaining-count line goes first.
            if (total > maxLines && candidates.size() > 1 && !p.ready()) {
                // Index 0 here is always the remaining-count line: the branch needs an unready
                // path and more than one candidate, which only happens outside compact frames.
                candidates.remove(0);
            }
            List<String> fitted = new ArrayList<>();
            for (Component c : candidates) {
                fitted.addAll(wrapPlain(f, c.getString(), bodyWidth));
            }
            // Still too long: keep maxLines-1 lines, join the rest with spaces into one tail, and
            // ellipsize it to the body width as the last line.
            if (fitted.size() > maxLines) {
                StringBuilder tail = new StringBuilder();
                for (int i = maxLines - 1; i < fitted.size(); i++) {
                    tail.append(i > maxLines - 1 ? " " : "").append(fitted.get(i));
                }
                fitted = new ArrayList<>(fitted.subList(0, maxLines - 1));
                fitted.add(TextStyles.ellipsize(tail.toString(), bodyWidth));
            }
            int ly = bodyY;
            for (String line : fitted) {
                g.drawString(f, line, tx, ly, 0xFFEFE6CF, false);
                ly += bodyPitch;
            }
        }
        // The caption is green when ready. Otherwise it shows the unlock hint and, when the layout
        // gives a second line, the weighted progress rounded down.
        if (p.ready()) {
            TextStyles.centered(g, Component.translatable("tensura_gui.evo.ready"), layout.captionCx,
                layout.captionY, 0xFF6EF0A0, false);
        } else {
            TextStyles.centered(g, Component.translatable("tensura_gui.evo.unlocks"), layout.captionCx,
                layout.captionY, Palette.muted(), false);
            if (layout.captionPitch > 0) {
                TextStyles.centered(g, Component.translatable("tensura_gui.evo.weighted",
                        (int) Math.floor(p.progress())), layout.captionCx,
                    layout.captionY + layout.captionPitch, Palette.muted(), false);
            }
        }
    }

    /**
     * Wraps as plain strings, dropping style. Empty input still gives one empty line, so each
     * candidate counts as at least one line in the fit check.
     */
    private static List<String> wrapPlain(Font f, String s, int w) {
        List<String> out = new ArrayList<>();
        for (FormattedText part : f.getSplitter().splitLines(s, w, Style.EMPTY)) {
            out.add(part.getString());
        }
        if (out.isEmpty()) {
            out.add("");
        }
        return out;
    }

    /** Survival strip for the current form: emblem, race name and the followed
     *  path's progress. */
    private void renderSurvivalStrip(GuiGraphics g) {
        // Non-codex styles reuse the same style form art as renderForm.
        if (ctx.menuStyle() != InvUiStyle.CODEX) {
            StyleEvolutionArt.form(g, layout, snap, formProgress());
            return;
        }
        // Codex strip: a 28-size emblem with the race icon over it, the race name, then, for the
        // followed path, the toward line, the percent and a strip from x+188 that ends 6 before
        // the well's right edge.
        Rect fp = layout.formWell;
        Panels.well(g, fp);
        ResourceLocation raceId = snap.race() == null ? null : snap.race().getRegistryName();
        Draw.sprite(g, Sprites.Menu.EMBLEM_RING_28, fp.x() + 2, fp.y() + 1, 28, 28);
        RaceIcons.draw(g, raceId, fp.x() + 2, fp.y() + 1, 28);
        TextStyles.clipped(g, TabPaint.plain(snap.raceName()), fp.x() + 34, fp.y() + 4, 130, 0xFFF0CC6E, true);
        formPath().ifPresent(p -> {
            TextStyles.clipped(g, TabPaint.plain(Component.translatable("tensura_gui.evolution.toward", p.name())),
                fp.x() + 34, fp.y() + 16, 150, Palette.muted(), false);
            TextStyles.right(g, Component.literal(Fmt.percent(p.progress(), p.ready())),
                fp.right() - 6, fp.y() + 4, p.ready() ? 0xFFE5BE5E : Ramp.EVO.base, true);
            TabPaint.strip(g, fp.x() + 188, fp.y() + 19, fp.w() - 194, 3,
                p.progress() / 100.0, p.ready() ? Ramp.GOLD.fill : Ramp.EVO.fill, 0xFF05060F);
        });
    }

    /**
     * The banner comes first, then the popover, then the modal. Tooltips appear only while neither
     * dialog is open.
     */
    @Override
    public void renderOverlay(GuiGraphics g, int mx, int my, float partialTick) {
        if (evolvedAt != Long.MIN_VALUE) {
            // Once the envelope returns zero, the stamp is cleared, which ends the banner until
            // the next evolve.
            float a = Motion.envelope(evolvedAt, 200, 2500, 300);
            if (a > 0f) {
                float t = Motion.out(Motion.progress(evolvedAt, 200));
                // 256 wide and centred at frame x 260 in the regular frame, else centred in the
                // content area. It slides down 12 as t goes from 0 to 1.
                int bw = 256, bx = frame.regular()
                    ? frame.x(260) - bw / 2 : frame.area().x() + (frame.area().w() - bw) / 2,
                    by = (frame.regular() ? frame.y(36) : frame.area().y()) - Math.round((1f - t) * 12);
                g.pose().pushPose();
                // Raised to z 320 so the banner draws over the tab contents.
                g.pose().translate(0, 0, 320);
                Draw.sprite(g, Sprites.Menu.VOICE_BANNER, bx, by, bw, 28, a);
                TextStyles.centered(g, TabPaint.plain(Component.translatable("tensura_gui.banner.evolved", evolvedName)),
                    bx + bw / 2f, by + 11, Palette.alpha(0xFF8FF3FF, a), false);
                g.pose().popPose();
            } else {
                evolvedAt = Long.MIN_VALUE;
            }
        }

        if (awakenPop != null) awakenPop.render(g, mx, my);
        if (modal != null) modal.render(g, mx, my);
        // The tooltip is suppressed while a modal or popover is open, so it never covers them.
        if ((modal == null || !modal.isOpen()) && (awakenPop == null || !awakenPop.isOpen())) {
            TabPaint.tooltip(tooltipLines(mx, my), mx, my);
        }
    }

    /** Hover lines for the zone under the cursor, or null. */
    private List<Component> tooltipLines(int mx, int my) {
        // Zones are checked in a fixed order: path rows when the list is visible, requirement rows
        // when the requirements are visible, awakening rows, then the form well for non-codex
        // styles. The first hit wins.
        if (!frame.survival() || !sheetOpen) {
            // Path rows truncate their subject/summary — the row itself is the tooltip.
            List<EvoModel.Path> rows = visiblePaths();
            // visiblePaths also re-syncs the path scrollbar, so row r matches the row drawn in the
            // same place.
            for (int r = 0; r < rows.size(); r++) {
                if (layout.rowHit(r).contains(mx, my)) {
                    EvoModel.Path p = rows.get(r);
                    List<Component> line = new ArrayList<>();
                    line.add(TabPaint.plain(p.name()));
                    line.add(Component.translatable("tensura_gui.evolution.row_progress",
                        Fmt.percent(p.progress(), p.ready()), p.met(), p.reqs().size())
                        .withStyle(ChatFormatting.GRAY));
                    if (!p.summary().getString().isEmpty()) {
                        line.add(TabPaint.plain(p.summary()).copy().withStyle(ChatFormatting.DARK_GRAY));
                    }
                    line.add(Component.translatable("tensura_gui.evolution.row_help")
                        .withStyle(ChatFormatting.DARK_GRAY));
                    return line;
                }
            }
        }
        Optional<EvoModel.Path> sel = selectedPath();
        // Requirement tooltips apply only where requirements are drawn: outside survival, or on
        // the open sheet.
        if (sel.isPresent() && (!frame.survival() || sheetOpen)) {
            // Requirement rows truncate their subject — the full string is the tooltip.
            List<EvoModel.Req> reqs = sel.get().reqs();
            for (int r = 0; r < layout.reqRows && reqScroll + r < reqs.size(); r++) {
                int y = layout.reqTop(r);
                // The hit box runs from 6 left of the status glyph to the percent's right edge,
                // and covers reqPitch-2 of height from the row top.
                if (mx >= layout.statusCx - 6 && mx < layout.reqPctRight && my >= y && my < y + layout.reqPitch - 2) {
                    EvoModel.Req req = reqs.get(reqScroll + r);
                    List<Component> line = new ArrayList<>();
                    line.add(req.full());
                    line.add(TabPaint.plain(req.sub()).copy().withStyle(ChatFormatting.GRAY));
                    line.add(Component.translatable("tensura_gui.evolution.weight", Math.round(req.weight()))
                        .withStyle(ChatFormatting.DARK_GRAY));
                    return line;
                }
            }
        }
        // When a point lies in both rows, the hero row wins because hero is tested on the hero
        // row.
        if (layout.dlRow().contains(mx, my) || layout.thRow().contains(mx, my)) {
            boolean hero = layout.thRow().contains(mx, my);
            boolean can = hero ? snap.canAwakenHero() : snap.canAwakenDemonLord();
            return List.of(Component.translatable(hero ? "tensura_gui.evolution.true_hero" : "tensura_gui.evolution.demon_lord"),
                Component.translatable(can ? "tensura_gui.evolution.awaken_help"
                        : hero ? "tensura.main_menu.th_awaken" : "tensura.main_menu.tdl_awaken")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Non-codex styles may cut the race name, alignment and description short, so the tooltip
        // shows all three.
        if (ctx.menuStyle() != InvUiStyle.CODEX && layout.formWell.contains(mx, my)) {
            // Non-codex styles may truncate the identity text: show it in full.
            return List.of(snap.raceName(), snap.alignment(), snap.description());
        }
        return null;
    }

    // --- Interaction -------------------------------------------------------

    @Override
    public boolean capturesInput() {
        // True while a modal or the popover is open; mouseScrolled uses it to swallow scrolling.
        return (modal != null && modal.isOpen()) || (awakenPop != null && awakenPop.isOpen());
    }

    /**
     * An open modal claims the whole canvas; an open popover claims only its bounds.
     */
    @Override
    public List<Rect> extraAreas() {
        List<Rect> a = new ArrayList<>();
        if (modal != null && modal.isOpen()) { a.add(new Rect(0, 0, ctx.canvasWidth(), ctx.canvasHeight())); }
        if (awakenPop != null && awakenPop.isOpen()) { a.add(awakenPop.bounds()); }
        return a;
    }

    /**
     * Routing order: modal, popover, the two scrollbars, path rows, awakening rows, and finally
     * the wells. Each step returns as soon as it handles the click.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (modal != null && modal.isOpen()) {
            return modal.mouseClicked(mx, my, button);
        }
        if (awakenPop != null && awakenPop.isOpen()) {
            return awakenPop.mouseClicked(mx, my, button);
        }
        // Scrollbar clicks store the bar's offset back into the static value, which the next
        // render reads.
        if (pathBar.mouseClicked(mx, my, button)) {
            listScroll = pathBar.offset();
            return true;
        }
        if (reqBar.mouseClicked(mx, my, button)) {
            reqScroll = reqBar.offset();
            return true;
        }
        // In survival, clicking a path row opens its requirement sheet.
        if (!frame.survival() || !sheetOpen) {
            // Only left clicks on a visible row count, and only while the list is shown.
            List<EvoModel.Path> rows = visiblePaths();
            for (int r = 0; r < rows.size(); r++) {
                if (layout.rowHit(r).contains(mx, my) && button == 0) {
                    EvoModel.Path clicked = rows.get(r);
                    long now = Motion.now();
                    // A second click on the same id within 300 counts as a double-click, which
                    // tracks the path. track does nothing if it is already tracked.
                    boolean dbl = clicked.id().equals(lastRowClicked) && now - lastRowClickAt < 300;
                    lastRowClicked = clicked.id();
                    lastRowClickAt = now;
                    // Picking a different path resets the requirement scroll to the top; clicking
                    // the current path keeps it.
                    if (!clicked.id().equals(selected)) {
                        selected = clicked.id();
                        reqScroll = 0;
                    }
                    if (dbl) {
                        track();
                    }
                    // In survival, any row click opens the sheet. The rebuild re-runs init, which
                    // adds the track, evolve and back buttons.
                    if (frame.survival()) {
                        sheetOpen = true;
                        sheetOpenedAt = Motion.now();
                        ctx.requestRebuild();
                    }
                    ctx.player().playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25f, 1.1f);
                    return true;
                }
            }
        }
        // The awakening rows react only when the awakening is available.
        if ((layout.dlRow().contains(mx, my) && snap.canAwakenDemonLord())
            || (layout.thRow().contains(mx, my) && snap.canAwakenHero())) {
            // Reached only when the row under the cursor has its awakening available; otherwise
            // the click falls through to the wells.
            awakenClicked();
            return true;
        }
        // Clicks anywhere inside the three wells are consumed.
        return layout.formWell.contains(mx, my) || layout.circuitWell.contains(mx, my)
            || layout.reqWell.contains(mx, my);
    }

    /**
     * A drag goes to whichever bar is being dragged, and its offset is copied into the matching
     * static value.
     */
    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (pathBar.mouseDragged(mx, my)) {
            listScroll = pathBar.offset();
            return true;
        }
        if (reqBar.mouseDragged(mx, my)) {
            reqScroll = reqBar.offset();
            return true;
        }
        return false;
    }

    /**
     * Both bars end any drag, and the release is always reported as handled.
     */
    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        pathBar.mouseReleased();
        reqBar.mouseReleased();
        return true;
    }

    /**
     * While a dialog is open the scroll is consumed unused. Otherwise one row per scroll step goes
     * to the path list when it is visible under the cursor, or to the requirements.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double hScroll, double vScroll) {
        if (capturesInput()) {
            return true;
        }
        // The survival sheet covers the path list, so the list scrolls only when the sheet is
        // closed.
        if (layout.circuitWell.contains(mx, my) && (!frame.survival() || !sheetOpen)) {
            pathBar.scroll(vScroll, 1);
            listScroll = pathBar.offset();
            return true;
        }
        if (layout.reqWell.contains(mx, my)) {
            reqBar.scroll(vScroll, 1);
            reqScroll = reqBar.offset();
            return true;
        }
        return false;
    }

    /**
     * The modal, then the popover, take keys first while open. Key codes are GLFW values: 256 is
     * Escape, 264 is Down and 265 is Up.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (modal != null && modal.isOpen()) {
            return modal.keyPressed(keyCode);
        }
        if (awakenPop != null && awakenPop.isOpen()) {
            return awakenPop.keyPressed(keyCode);
        }
        // Escape closes the survival sheet and rebuilds; in other states it is not handled here.
        if (keyCode == 256 && frame.survival() && sheetOpen) {
            sheetOpen = false;
            ctx.requestRebuild();
            return true;
        }
        if (keyCode == 264 || keyCode == 265) { // down / up moves the selection
            List<EvoModel.Path> paths = snap.paths();
            int cur = 0;
            // When the selection is not in the list, cur stays 0. For example, with 3 paths and no
            // match, Down selects index 1.
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).id().equals(selected)) {
                    cur = i;
                }
            }
            // Clamped to the list's ends, so Up on the first path stays there. The key is reported
            // as handled even when there are no paths.
            int next = Math.max(0, Math.min(paths.size() - 1, cur + (keyCode == 264 ? 1 : -1)));
            if (!paths.isEmpty()) {
                selected = paths.get(next).id();
            }
            return true;
        }
        return false;
    }

    /**
     * The idle line is set on every call. Notices are posted once per showing: one for the first
     * ready path only, then the demon lord awakening, or the hero awakening when demon lord is not
     * available.
     */
    @Override
    public void sage(SageLine line) {
        line.setIdle(Component.translatable("tensura_gui.sage.idle.evolution"));
        if (!sagePosted) {
            sagePosted = true;
            for (EvoModel.Path p : snap.paths()) {
                if (p.ready()) {
                    line.post(new SageLine.Message("evo:" + p.id(), SageLine.Priority.EVOLUTION_READY,
                        SageLine.Prefix.NOTICE,
                        Component.translatable("tensura_gui.sage.evo_ready", p.name())));
                    break;
                }
            }
            if (snap.canAwakenDemonLord()) {
                line.post(new SageLine.Message("awaken", SageLine.Priority.AWAKENING, SageLine.Prefix.NOTICE,
                    Component.translatable("tensura_gui.sage.awaken")));
            } else if (snap.canAwakenHero()) {
                line.post(new SageLine.Message("awaken_hero", SageLine.Priority.AWAKENING, SageLine.Prefix.NOTICE,
                    Component.translatable("tensura_gui.sage.awaken_hero")));
            }
        }
        // The context is cleared on every call, not only when notices are posted.
        line.clearContext();
    }

    /**
     * Builds its own snapshot from the given player, so it works without a view instance. True if
     * any path is ready or either awakening is available.
     */
    public static boolean evolutionReady(LocalPlayer player) {
        EvoModel.Snapshot s = EvoModel.of(player);
        return s.anyReady() || s.canAwakenDemonLord() || s.canAwakenHero();
    }

    /**
     * Also updates pathBar's content size and writes the bar's offset back to listScroll, so
     * render, tooltips and clicks all see the same window of rows.
     */
    private List<EvoModel.Path> visiblePaths() {
        int rows = layout.rows;
        pathBar.setContent(snap.paths().size(), rows);
        pathBar.setOffset(listScroll);
        listScroll = pathBar.offset();
        List<EvoModel.Path> shown = new ArrayList<>();
        // Returns at most layout.rows paths, starting at listScroll.
        for (int r = 0; r < rows && listScroll + r < snap.paths().size(); r++) {
            shown.add(snap.paths().get(listScroll + r));
        }
        return shown;
    }

    /** Path list: one row per path with a node on the bus, name, percent,
     *  progress strip and a state chip; the bus is lit down to the selected node. */
    private void renderCircuit(GuiGraphics g, int mx, int my) {
        // Layouts with path cards hand the list to the active style's art.
        if (layout.pathCards != null) {
            // Layouts with path cards hand the whole list to the style art; only the scrollbar is
            // drawn here.
            StyleEvolutionArt.paths(g, layout, visiblePaths(), selected, mx, my);
            pathBar.paint(g, mx, my);
            return;
        }
        // The header count is the total number of paths, not just the visible ones.
        TabPaint.wellWithHeader(g, layout.circuitWell, layout.band,
            Component.translatable("tensura_gui.evolution.paths"),
            String.valueOf(snap.paths().size()));
        List<EvoModel.Path> shown = visiblePaths();
        // Stays -1 when the selection is absent or scrolled out of view; then no lit run is drawn.
        int selIdx = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).id().equals(selected)) {
                selIdx = i;
            }
        }
        // Trunk rule into the bus with its two cap dots.
        if (!Float.isNaN(layout.trunkX0)) {
            // A NaN trunkX0 means no trunk. Otherwise the plate runs from trunkX0 to the bus, with
            // two cap dots at frame points (190, 106) and (196, 106).
            g.pose().pushPose();
            Draw.goldPlate(g, layout.trunkX0, layout.trunkY, layout.busX - layout.trunkX0, 1.2f);
            g.pose().popPose();
            Draw.disc(g, frame.x(190f), frame.y(106f), 1.6f, 0xFFE5BE5E);
            Draw.disc(g, frame.x(196f), frame.y(106f), 1.6f, 0xFFE5BE5E);
        }
        if (!shown.isEmpty()) {
            // The bus ends at the last visible node, held between busTop and busBottom. For
            // example, a last node below busBottom stops the bus at busBottom.
            int yLast = layout.rowTop(shown.size() - 1) + layout.nodeDy;
            int endY = Math.min(layout.busBottom, Math.max(yLast, layout.busTop));
            if (ctx.chronicle()) {
                Draw.vline(g, layout.busX - 0.4f, layout.busTop, endY - layout.busTop,
                    0.8f, 0x667D9AB8);
            } else {
                Draw.molded(g, layout.busX - 0.6f, layout.busTop, 1.2f, endY - layout.busTop, true);
            }
            // The lit run, ending at the selected node.
            if (selIdx >= 0) {
                // The lit run goes from busTop down to the selected node's centre.
                Draw.fill(g, layout.busX - 0.6f, layout.busTop, layout.busX + 0.6f,
                    layout.rowTop(selIdx) + layout.nodeDy, Palette.alpha(0xFF8FF3FF, 0.9f));
            }
        } else {
            // An empty list reads final when the player has a race, else no race.
            TextStyles.clipped(g, Component.translatable(snap.hasRace()
                ? "tensura_gui.evolution.final" : "tensura_gui.menu.status.no_race"),
                layout.nameX, layout.rowTop(0) + 4, layout.boxW, Palette.muted(), true);
        }
        Font f = ctx.font();
        // Each row draws, in order: row box, bus node, name, percent, progress strip, optional
        // summary and state chip.
        for (int r = 0; r < shown.size(); r++) {
            EvoModel.Path p = shown.get(r);
            int y = layout.rowTop(r);
            boolean active = r == selIdx;
            boolean hover = layout.rowHit(r).contains(mx, my);
            CodexPageArt.row(g, layout.rowBox(r),
                ListRow.state(r, hover, active), false);
            hexNode(g, layout.busX, y + layout.nodeDy, p);
            // A path counts as locked only when it is impossible and not yet ready; locked rows
            // use dim colours.
            boolean locked = p.impossible() && !p.ready();
            FitText.drawFitted(g, TabPaint.plain(p.name()), layout.nameX, y + layout.nameDy, layout.nameW,
                locked ? 0xFF5D6386 : 0xFFEFE6CF, true);
            // Percent colour: gold when ready, the evolution colour with some progress, grey at
            // zero. Chronicle swaps in its own three colours.
            int pc = p.ready() ? 0xFFE5BE5E : p.progress() > 0 ? Ramp.EVO.base : 0xFF5D6386;
            if (ctx.chronicle()) {
                pc = p.ready() ? 0xFF78E2D4 : p.progress() > 0 ? 0xFF63D8FF : 0xFF99AFC7;
            }
            TextStyles.right(g, Component.literal(Fmt.percent(p.progress(), p.ready())),
                layout.pctRight, y + layout.nameDy, pc, true);
            TabPaint.strip(g, layout.barX, y + layout.barDy, layout.barW, layout.barH,
                p.progress() / 100.0, p.ready() ? Ramp.GOLD.fill : Ramp.EVO.fill, 0xFF05060F);
            // Summaries are plain strings ellipsized to summaryW.
            if (layout.summaries) {
                TextStyles.draw(g, TextStyles.ellipsize(p.summary().getString(), layout.summaryW),
                    layout.nameX, y + layout.summaryDy, locked ? 0xFF5D6386 : Palette.muted(), false);
            }
            int chipY = y + layout.chipDy;
            if (ctx.chronicle()) {
                // Chronicle: a tag for tracked/ready, else the met count on the right.
                String tag = p.tracked() ? "TRACKED" : p.ready() ? "READY" : null;
                // Chronicle shows a TRACKED or READY tag, right-aligned; otherwise it shows the
                // met count.
                if (tag != null) {
                    ChronicleSkin.tag(g, tag,
                        layout.pctRight - ChronicleSkin.tagWidth(tag),
                        chipY, p.ready() ? 0xFF78E2D4 : 0xFF63D8FF);
                } else {
                    ChronicleSkin.right(g,
                        Component.literal(p.met() + " / " + p.reqs().size() + " MET"),
                        layout.pctRight, chipY + 4, 90, "bold_10", locked ? 0xFF5D6386 : 0xFF99AFC7);
                }
            } else if (p.tracked()) {
                // Other styles check, in order: a tracked pill, a ready pill, a lock glyph with
                // the met count for locked paths, and a plain met count.
                Pill.paint(g, SpriteFamilies.PillKind.TRACKED, "TRACKED", layout.nameX, chipY);
            } else if (p.ready()) {
                Pill.paint(g, SpriteFamilies.PillKind.READY, "READY", layout.nameX, chipY);
            } else if (locked) {
                Draw.sprite(g, Sprites.Hud.GLYPH_LOCK, layout.nameX - 2, chipY - 1);
                TextStyles.mini(g, p.met() + " / " + p.reqs().size() + " MET", layout.nameX + 10, chipY + 1, 0xFF5D6386);
            } else {
                TextStyles.mini(g, p.met() + " / " + p.reqs().size() + " MET", layout.nameX, chipY + 1, Palette.muted());
            }
        }
        pathBar.paint(g, mx, my);
        if (!f.equals(null) && snap.paths().size() > shown.size()) {
            // No footer; the scrollbar shows the overflow.
        }
    }

    /** Node at (x, y): the Chronicle skin's node, or the hex node — drawn at
     *  18/22 scale when the layout asks for compact nodes. */
    private void hexNode(GuiGraphics g, float x, float y, EvoModel.Path p) {
        // The chronicle node is drawn with the race icon at 22, dimmed to 0.4 when locked.
        if (ctx.chronicle()) {
            boolean locked = p.impossible() && !p.ready();
            ChronicleSkin.node(g, x, y,
                p.progress() / 100.0, p.ready(), locked);
            RaceIcons.draw(g, p.id(),
                Math.round(x - 11), Math.round(y - 11), 22, locked ? 0.4f : 1f);
            return;
        }
        // Without nodeFull, the node is drawn at the origin of a space scaled by 18/22 around (x,
        // y), so it shrinks about its own centre.
        if (!layout.nodeFull) {
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(0.8181818f, 0.8181818f, 1f); // 18/22
            hexNodeAt(g, 0, 0, p);
            g.pose().popPose();
            return;
        }
        hexNodeAt(g, x, y, p);
    }

    /** Hex node body at an absolute centre: ready glow, backing disc, progress
     *  ring, state sprite and race icon. */
    private void hexNodeAt(GuiGraphics g, float x, float y, EvoModel.Path p) {
        // The state check order is ready, then impossible, then normal, so a ready path never
        // shows as locked.
        SpriteFamilies.HexState state = p.ready() ? SpriteFamilies.HexState.READY
            : p.impossible() ? SpriteFamilies.HexState.LOCKED : SpriteFamilies.HexState.NORMAL;
        if (state == SpriteFamilies.HexState.READY) {
            Glow.GOLD.draw(g, x, y, 16,
                0.8f * Motion.pulse(1500, 0.6f, 1f));
        }
        Draw.disc(g, x, y, 14f, 0xFF04120A);
        // Progress is clamped to a full turn. A ready node always gets a full gold ring whatever
        // its percent; other nodes sweep a * 2π.
        float a = Math.min(1f, p.progress() / 100f);
        if (a > 0f) {
            if (state == SpriteFamilies.HexState.READY) {
                Draw.annulus(g, x, y, 12.3f, 14.2f, 0, Math.PI * 2,
                    Ramp.GOLD.deep, Ramp.GOLD.top);
            } else {
                Draw.annulus(g, x, y, 12.3f, 14.2f, 0, a * 2f * Math.PI,
                    Ramp.EVO.deep, Ramp.EVO.top);
            }
        }
        // The state sprite is offset by -11 and -12 from the centre. The race icon is 16 across,
        // centred, and dimmed for locked nodes.
        Draw.sprite(g, SpriteFamilies.hexNode(state), Math.round(x - 11), Math.round(y - 12));
        RaceIcons.draw(g, p.id(), Math.round(x - 8), Math.round(y - 8), 16,
            state == SpriteFamilies.HexState.LOCKED ? 0.4f : 1f);
    }
}
