package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.awakening.AwakeningTimeline;
import com.chad.tensuragui.client.rebirth.awakening.AwakeningView;
import com.chad.tensuragui.client.rebirth.data.RebirthCatalog;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.rebirth.small.CompactView;
import com.chad.tensuragui.client.rebirth.small.SurvivalView;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.rebirth.state.RebirthState;
import com.chad.tensuragui.client.rebirth.view.EntityPreview;
import com.chad.tensuragui.client.rebirth.view.RebirthTour;
import com.chad.tensuragui.client.rebirth.view.RebirthView;
import com.chad.tensuragui.client.rebirth.view.WideView;
import com.chad.tensuragui.client.title.TitleClient;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.TextCache;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The rebirth GUI. It owns the lifecycle and the input pump; everything else lives in a
 * collaborator:
 *
 * <ul>
 *   <li>{@link RebirthSession} — catalog + interaction state + submitter.</li>
 *   <li>{@link RebirthView} per {@link Tier} — the layout/widget tree for this size, wrapped in the
 *       awakening scene. The view is rebuilt when the tier changes.</li>
 *   <li>{@link EntityPreview} — the live body preview.</li>
 * </ul>
 *
 * <h3>Safe mode</h3>
 * Any exception in init/render/tick/input is handed to {@link RebirthGuard}.
 */
public class TempestReincarnationScreen extends ReincarnationScreen {

    /** One shared timeline across entering/leaving the awakening scene. */
    private final AwakeningTimeline awakeningTimeline = new AwakeningTimeline();


    @Nullable
    protected RebirthSession session;
    @Nullable
    protected RebirthView view;
    @Nullable
    private Tier viewTier;

    // ---- Browse mode (Race Compendium) ----
    // True only when a caller explicitly asks for it; a normal open is a real rebirth.
    private final boolean browse;
    /** Where esc returns to, if a screen was given when the compendium launched. */
    @Nullable
    private final Supplier<Screen> back;
    /** The path the open asked for, opened by the awakening view on the first init. Browse only. */
    @Nullable
    private final String initialPath;
    private boolean pathOpened;
    /** Browse mode only: the compendium failed on the client, so the screen stays in its broken state. */
    private boolean browseFailed;

    /** Drives the very first highlight on a fresh open. See {@link com.chad.tensuragui.client.rebirth.view.RebirthTour}. */
    private final com.chad.tensuragui.client.rebirth.view.RebirthTour tour =
            new com.chad.tensuragui.client.rebirth.view.RebirthTour();

    /** Frames a healthy presentation must draw before the world behind it may be skipped. */
    public static final int WORLD_SKIP_GRACE = 2;
    /** Frames drawn since this instance opened, capped at {@link #WORLD_SKIP_GRACE}. */
    private int framesDrawn;

    /** Normal (non-browse) rebirth screen. */
    public TempestReincarnationScreen(ReincarnationMenu menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, false, null);
    }

    /**
     * @param browse {@literal true} = Race Compendium: no real rebirth is submitted; esc returns to
     * {@code back} (or the game when it is null).
     */
    public TempestReincarnationScreen(
            ReincarnationMenu menu,
            Inventory playerInventory,
            Component title,
            boolean browse,
            @Nullable Supplier<Screen> back) {
        this(menu, playerInventory, title, browse, back, null);
    }

    /** Full ctor: in browse mode {@code initialPath} (e.g. "race:aaronair") is opened on the first init. */
    public TempestReincarnationScreen(
            ReincarnationMenu menu,
            Inventory playerInventory,
            Component title,
            boolean browse,
            @Nullable Supplier<Screen> back,
            @Nullable String initialPath) {
        super(menu, playerInventory, title);
        this.browse = browse;
        this.back = back;
        // A path given outside browse mode is dropped, so a real rebirth never jumps straight to a
        // race page.
        this.initialPath = browse ? initialPath : null;
        // Only a real rebirth runs the "swap" hook; a browse open never throws from the
        // constructor. The hook fires at most once per JVM run.
        if (!browse) failInject("swap");
    }

    /** Browse/compendium mode (true for the Race Compendium, false for a real rebirth). */
    public boolean browse() {
        return browse;
    }

    /** The current view is the awakening scene. */
    public boolean awakeningPresentation() {
        return view instanceof AwakeningView;
    }

    /** No usable presentation: browse tracks its own failure, a real rebirth asks the guard. */
    private boolean broken() {
        return browse ? browseFailed : RebirthGuard.broken();
    }

    /** The world behind the screen may be skipped once a healthy presentation drew its grace frames. */
    public boolean worldHidden() {
        return framesDrawn >= WORLD_SKIP_GRACE && session != null && view != null
                && !broken();
    }

    /** Browse mode only: a screen-init failure switched the screen to its broken state. */
    void markBrowseFailed() {
        this.browseFailed = true;
    }

    /**
     * Close out of compendium browse mode: return to the launching screen when {@code goBack} is set
     * and one exists, otherwise to the game.
     */
    public void closeBrowse(boolean goBack) {
        var minecraft = this.minecraft != null ? this.minecraft : Minecraft.getInstance();
        Screen next = null;
        // Don't reopen a launcher after the compendium failed. A throw out of the launcher itself
        // must not propagate either: fall back to the game.
        if (goBack && back != null && !browseFailed) {
            try {
                next = back.get();
            } catch (RuntimeException | LinkageError e) {
                TensuraInterface.LOG.debug("Race Compendium: the way back failed; closing to the game", e);
                next = null;
            }
        }
        // setScreen runs only while this screen is still current, so a late close can't replace a
        // screen that another path has already opened.
        if (minecraft.screen == this) {
            minecraft.setScreen(next);
        }
    }

    // ---- Test hook ----
    // One-shot, so a failure path that re-enters the hook does not throw forever.
    private static final String FAIL_INJECT = System.getProperty("tensura_gui.rebirthFailInject", "");
    private static boolean failInjected;

    /** Test-only: throw inside {@code where} if {@code tensura_gui.rebirthFailInject} names it. One-shot. */
    private static void failInject(String where) {
        // failInjected is static and set before the throw, so the one injected failure is shared
        // by every instance and cannot repeat when the guard re-enters init, render or input.
        if (failInjected || FAIL_INJECT.isEmpty() || !FAIL_INJECT.equals(where)) return;
        failInjected = true;
        throw new IllegalStateException("tensura_gui.rebirthFailInject=" + where + " (test hook)");
    }

    // ---- state ----

    /** The catalog-backed session; null before the first successful init. */
    @Nullable
    public RebirthSession session() {
        return session;
    }

    /**
     * The race shown by the mannequin renderers while this screen is open: null off the render
     * thread, while the original body or the awakening cinematic is drawn, and in browse whenever
     * the entity preview is not drawing; otherwise the session's selection (or super's answer
     * before a session exists).
     */
    @Override
    @Nullable
    protected ManasRace getSelectedRace() {
        // The race is read by renderers that may run off the render thread; they get null there
        // rather than reading session state without synchronisation.
        if (!com.mojang.blaze3d.systems.RenderSystem.isOnRenderThread()) return null;
        if (EntityPreview.originalBody()) return null;
        if (view instanceof AwakeningView av && av.cinematicActive()) return null;
        // In browse the entity preview is the only source of the shown race.
        if (browse && !EntityPreview.drawing()) return null;

        RebirthSession s = session;
        if (s == null) return super.getSelectedRace();

        // A throw while resolving the selection must not escape into a renderer, so any runtime
        // failure is shown as no race.
        try {
            return s.selectedRace();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- Browse mode lifecycle ----

    /** Browse: esc closes the screen. */
    public boolean shouldCloseOnEsc() {
        return browse;
    }

    /** Pauses in browse mode and while the awakening cinematic is active. */
    @Override
    public boolean isPauseScreen() {
        return browse || (view instanceof AwakeningView av && av.cinematicActive());
    }

    /**
     * Browse esc = return to where the compendium was launched from. On the awakening's pillar
     * stage esc returns to the title screen; otherwise the normal close runs.
     */
    @Override
    public void onClose() {
        if (browse) {
            closeBrowse(true);
            return;
        }
        if (view instanceof AwakeningView av && av.stage() == AwakeningView.Stage.PILLARS) {
            TitleClient.returnToTitle(Minecraft.getInstance());
            return;
        }
        super.onClose();
    }

    // ---- ContainerScreen lifecycle ----

    @Override
    protected void init() {
        // The tier is picked before the try block, so a failure after this point still reaches the
        // guard with the tier known.
        Tier tier = Tier.pick(width, height);

        try (LoadingWork.Scope loading = LoadingWork.begin()) {
        // Wide tiers take the whole screen; the others use the tier's fixed canvas.
        if (tier.wide()) {
            this.imageWidth = this.width;
            this.imageHeight = this.height;
        } else {
            this.imageWidth = tier.canvasW();
            this.imageHeight = tier.canvasH();
        }

        long ti0 = com.chad.tensuragui.client.rebirth.RebirthProfile.now();

        // Cached text is dropped on every init, so text laid out at the old size is never reused
        // after a resize.
        TextCache.invalidateAll();

        // super.init() must run after imageWidth and imageHeight are set, because it places the
        // container from them.
        super.init();
        // When the guard has already marked the screen broken, nothing is built on top of it.
        if (broken()) return;

        // ---- one player, one catalog, one session ----
        if (session == null) {
            LocalPlayer player = this.minecraft == null ? null : this.minecraft.player;
            // Without a local player the catalog can't be built; the throw is caught below and
            // handed to the guard.
            if (player == null) throw new IllegalStateException("no local player");
            com.chad.tensuragui.client.rebirth.RebirthProfile.opened();

            long tc0 = com.chad.tensuragui.client.rebirth.RebirthProfile.now();
            RebirthCatalog catalog = RebirthCatalog.build(this.menu, player, browse);

            long tc1 = com.chad.tensuragui.client.rebirth.RebirthProfile.now();
            session = new RebirthSession(this, this.menu, player, catalog);
            com.chad.tensuragui.client.rebirth.RebirthProfile.init("catalog", tc1 - tc0);
            com.chad.tensuragui.client.rebirth.RebirthProfile.init("session", com.chad.tensuragui.client.rebirth.RebirthProfile.now() - tc1);
        }

        // ---- choose the view for this size ----
        long tv0 = com.chad.tensuragui.client.rebirth.RebirthProfile.now();
        session.setSize(tier, this.width, this.height);
        // All wide tiers share one view; rebuild only when the effective tier changes.
        Tier effectiveTier = tier.wide() ? Tier.GRAND : tier;
        if (view == null || viewTier != effectiveTier) {
            RebirthView content = tier.wide() ? new WideView()
                    : (tier == Tier.COMPACT ? new CompactView() : new SurvivalView());
            // Each new view gets the same shared timeline, so rebuilding on a tier change doesn't
            // restart the awakening scene.
            view = new AwakeningView(content, awakeningTimeline);
            viewTier = effectiveTier;
        }
        // init runs on every call, even when the view is reused, so the view can lay itself out at
        // the new size.
        view.init(session);

        // Compendium pre-open: jump straight to the requested path, once.
        if (!pathOpened && initialPath != null && view instanceof AwakeningView av) {
            pathOpened = true;
            av.openEvolutionPath(initialPath);
        }

        if (com.chad.tensuragui.client.rebirth.RebirthProfile.ON) {
            com.chad.tensuragui.client.rebirth.RebirthProfile.init("view " + effectiveTier,
                    com.chad.tensuragui.client.rebirth.RebirthProfile.now() - tv0);
            com.chad.tensuragui.client.rebirth.RebirthProfile.init("total " + this.width + "x" + this.height,
                    com.chad.tensuragui.client.rebirth.RebirthProfile.now() - ti0);
        }

        failInject("init");
        } catch (Throwable t) {
            RebirthGuard.fail("init", selectedId(), t, this);
        }
    }

    /** The profiler key (tier/view), rebuilt only when either changes. */
    private String profileKey;
    private Object profileKeyTier;
    private Object profileKeyView;

    private String profileKey(RebirthSession s) {
        var view = s.state().view;
        // The key is compared by reference and rebuilt only when the tier or state view changes,
        // so rendering with the profiler on does not build a new string every frame.
        if (profileKey == null
                || profileKeyTier != viewTier || profileKeyView != view) {
            profileKeyTier = viewTier;
            profileKeyView = view;
            profileKey = viewTier + "/" + view;
        }
        return profileKey;
    }

    /** The UI's currently selected race id, for the failure report. */
    @Nullable
    private String selectedId() {
        RebirthSession s = session;
        return s == null ? null : s.state().selectedId;
    }

    // ---- frame ----

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RebirthSession s = session;
        RebirthView v = view;
        // Broken or not yet set up: a flat fill covers the world, since renderBackground is empty.
        if (s == null || v == null || broken()) {
            // No presentation to draw: cover the whole frame with a flat fill.
            graphics.fill(0, 0, width, height, -16711162);
            return;
        }
        try {
            com.chad.tensuragui.client.rebirth.RebirthProfile.begin();
            s.overlays().beginFrame();
            s.pollHold();
            // Advance the first-open highlight before painting.
            tour.update(s, v);
            // While the tour is up, paint hover-free so hovered highlights can't fight its spotlight.
            int rmx = tour.active() ? -1 : mouseX;
            int rmy = tour.active() ? -1 : mouseY;
            v.collectOverlays(rmx, rmy);
            com.chad.tensuragui.client.rebirth.RebirthProfile.mark(0);
            // Hairlines snap to whole pixels for the content pass.
            GuiShapes.snapHairlines = true;
            try {
                com.chad.tensuragui.client.ui.SmoothText.run(graphics, () ->
                    com.chad.tensuragui.client.ui.SpriteBatch.run(graphics, () -> {
                        v.render(graphics, rmx, rmy, partialTick);
                        failInject("batch");
                    }));
            } finally {
                GuiShapes.snapHairlines = false;
            }
            tour.render(graphics, s, v, mouseX, mouseY);
            // The count stops at the grace value, so it can never overflow and worldHidden turns
            // true after exactly two good frames.
            if (framesDrawn < WORLD_SKIP_GRACE) {
                framesDrawn++;
            }
            if (com.chad.tensuragui.client.rebirth.RebirthProfile.ON) {
                com.chad.tensuragui.client.rebirth.RebirthProfile.mark(v instanceof WideView ? 14 : 13);
                com.chad.tensuragui.client.rebirth.RebirthProfile.end(profileKey(s));
                com.chad.tensuragui.client.rebirth.RebirthProfile.drawOverlay(graphics);
            }
            failInject("render");
            if (s.submitter().submitted()) {
                failInject("done");
            }
            // The outro starts advancing one second after the submit.
            if (s.submitter().submitted() && s.now() > s.submitter().submittedAt() + 1000L) {
                s.submitter().tickOutro(s, s.now());
            }
        } catch (Throwable t) {
            // Render state is reset before the guard runs, so its fallback drawing starts from
            // clean state and not from a half-set blend or scissor.
            resetRenderState(graphics);
            RebirthGuard.fail("render", s.state().selectedId, t, this);
        }
    }

    /** Best-effort reset of render state after a throw mid-paint. */
    private static void resetRenderState(GuiGraphics g) {
        // Throws from the reset are swallowed, since a second failure here must not hide the first
        // one given to the guard.
        try {
            g.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableScissor();
            RenderSystem.disableBlend();
            g.flush();
        } catch (Throwable ignore) {
        }
    }

    // The screen paints everything itself in render().

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    // ---- per-frame logic ----

    @Override
    protected void containerTick() {
        RebirthSession s = session;
        RebirthView v = view;
        // After a submit the menu must still close even when the screen is broken, or the player
        // would stay stuck in it.
        if (s == null || v == null || broken()) {
            // A broken screen still closes a menu whose rebirth was already submitted.
            if (s != null && s.submitter().submitted()) {
                try {
                    s.submitter().closeNow(s);
                } catch (Throwable t) {
                    TensuraInterface.LOG.error("Tempest Rebirth: closing the submitted menu failed", t);
                }
            }
            return;
        }
        try {
            s.tick();
            v.tick();
            failInject("tick");
        } catch (Throwable t) {
            RebirthGuard.fail("tick", s.state().selectedId, t, this);
        }
    }

    // ---- teardown ----
    @Override
    public void removed() {
        // Teardown steps are best effort; a throw is logged so that super.removed() still runs.
        try {
            RebirthSession s = session;
            if (s != null) {
                // Persist where the player left the screen.
                s.rememberNavigation();
                if (view instanceof AwakeningView av) av.rememberNavigation();
                // An active hold is cancelled on close, so it can't finish once the screen is
                // gone.
                s.hold().cancel(s.now());
                s.saveSidePrefs();
            }
        } catch (Throwable ignore) {
            TensuraInterface.LOG.debug("Tempest Rebirth: removed()", ignore);
        }
        super.removed();
    }

    // ---- input: forwarded into the view ----

    /**
     * Forwards an input event to the session and view; any throw goes to the guard. The event is
     * always reported as handled.
     */
    private boolean input(String where, Handler h) {
        RebirthSession s = session;
        RebirthView v = view;
        // While the screen isn't usable, input is still reported as handled, so it never reaches
        // the screen underneath.
        if (s == null || v == null || broken()) return true;
        try {
            failInject("input");
            h.run(s, v);
        } catch (Throwable t) {
            RebirthGuard.fail(where, s.state().selectedId, t, this);
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return input("mouseClicked", (s, v) -> {
            // Any click skips the opening, even while input is locked or the tour takes the click.
            s.skipOpening();
            if (!s.inputLocked()
                    && !tour.mouseClicked(s, v, mouseX, mouseY, button)) {
                v.mouseClicked(mouseX, mouseY, button);
            }
        });
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return input("mouseReleased", (s, v) -> {
            // The left-button release always reaches the hold, even while input is locked, so a
            // hold started before a lock can't get stuck down.
            if (button == 0) s.hold().mouseReleased(s.now());
            if (!s.inputLocked() && !tour.active()) v.mouseReleased(mouseX, mouseY, button);
        });
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return input("mouseDragged", (s, v) -> {
            if (!s.inputLocked() && !tour.active()) {
                v.mouseDragged(mouseX, mouseY, button, dragX, dragY);
            }
        });
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return input("mouseScrolled", (s, v) -> {
            s.skipOpening();
            if (!s.inputLocked() && !tour.active()) v.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        });
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        input("mouseMoved", (s, v) -> {
            if (!s.inputLocked() && !tour.active()) v.mouseMoved(mouseX, mouseY);
        });
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Browse: the close keys are handled before the view sees them.
        if (browse && !tour.active() && browseCloseKey(keyCode, scanCode)) return true;
        return input("keyPressed", (s, v) -> {
            // Skip the opening and mark the key held for the duration of the dispatch.
            s.skipOpening();
            // beginKey and endKey bracket the dispatch in finally, so a throw from the view or
            // session never leaves the key marked as held.
            s.beginKey(keyCode);
            try {
                // The tour sees keys first, then the view; the session gets a key only when both
                // decline it.
                if (!s.inputLocked() && !tour.keyPressed(keyCode)) {
                    if (!v.keyPressed(keyCode, scanCode, modifiers)) {
                        s.keyPressed(keyCode, scanCode, modifiers);
                    }
                }
            } finally {
                s.endKey(keyCode);
            }
        });
    }

    /**
     * Browse (compendium) close keys:
     * <ul>
     *   <li>{@code Esc} only while the view sits on its plain main page (no search, no list menu,
     *       not on the survival race page): return to where the compendium was launched from. On the
     *       awakening's races/constellation stages esc is left to the view.</li>
     *   <li>Inventory/main-GUI keys outside a search: close straight to the game.</li>
     * </ul>
     * When the screen is broken either key closes it. Returns whether the key was consumed.
     */
    private boolean browseCloseKey(int keyCode, int scanCode) {
        boolean esc = keyCode == InputConstants.KEY_ESCAPE;
        boolean hudKey = false;
        try {
            // Reading the keybinds may throw when the keybinding setup fails; a throw then counts
            // as no HUD key.
            hudKey = (minecraft != null
                    && minecraft.options.keyInventory.matches(keyCode, scanCode))
                    || TensuraKeybinds.MAIN_GUI.matches(keyCode, scanCode);
        } catch (RuntimeException | LinkageError ignored) {
        }
        if (!esc && !hudKey) return false;
        RebirthSession s = session;
        RebirthView v = view;
        // Esc on a broken screen goes back to the launcher; a HUD key closes to the game.
        // closeBrowse itself won't reopen a launcher after a browse failure.
        if (s == null || v == null || broken()) {
            closeBrowse(esc);
            return true;
        }
        if (v instanceof AwakeningView av
                && esc
                && (av.stage() == AwakeningView.Stage.RACES || av.stage() == AwakeningView.Stage.CONSTELLATION)) {
            // Returning false passes esc on to the view, which steps back through its own stages.
            return false;
        }
        com.chad.tensuragui.client.rebirth.state.RebirthState st = s.state();
        boolean plainMain = st.view == com.chad.tensuragui.client.rebirth.state.RebirthState.View.MAIN
                && st.search.isEmpty() && !st.searchFocused && !st.listMenuOpen
                && (s.tier() != Tier.SURVIVAL || st.survivalPage
                        != com.chad.tensuragui.client.rebirth.state.RebirthState.SurvivalPage.RACE);
        // Esc closes only from the plain main page. A HUD key closes whenever no search is typed
        // or focused, so typing those keys into search still works.
        if (esc ? plainMain : (!st.searchFocused && st.search.isEmpty())) {
            closeBrowse(esc);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return input("keyReleased", (s, v) -> {
            if (!s.inputLocked() && !tour.active()) {
                v.keyReleased(keyCode, scanCode, modifiers);
            }
            // The session always sees the release, so held keys are never left stuck.
            s.keyReleased(keyCode, scanCode, modifiers);
        });
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The view gets the character first; the session takes it if the view doesn't.
        return input("charTyped", (s, v) -> {
            if (!s.inputLocked() && !tour.active() && !v.charTyped(codePoint, modifiers)) {
                s.charTyped(codePoint, modifiers);
            }
        });
    }

    // ---- tiny helpers ----
    private interface Handler { void run(RebirthSession s, RebirthView v); }
}
