package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.rebirth.layout.Tier;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.TextCache;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.manasmods.tensura.client.TensuraKeybinds;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The evolution tree screen. Every render, tick and input step runs under
 * {@link TreeGuard}; once the tree has failed, it hands over to Tensura's own
 * evolution screen.
 */
public final class EvolutionTreeScreen extends Screen {

    @Nullable
    private final Supplier<Screen> back;
    /** Opening trace, passed to the model when {@link #init} builds it. */
    @Nullable
    private final String initialTrace;

    @Nullable
    private TreeModel model;
    @Nullable
    private TreeView view;
    private boolean failed;
    private boolean handedOver;
    /** Frames that actually drew the tree, counted up to two ({@link #worldHidden}). */
    private int framesDrawn;

    /**
     * @param back          supplies the screen to go back to; null means closing to the game.
     * @param initialTrace  trace handed to the model on build.
     */
    EvolutionTreeScreen(@Nullable Supplier<Screen> back, @Nullable String initialTrace) {
        super(Component.translatable("tensura_gui.tree.title"));
        this.back = back;
        this.initialTrace = initialTrace;
    }

    /** Whether 'back' leads to another screen ({@link #goBack}). */
    boolean hasBack() {
        return back != null;
    }

    /** This screen as the tree view's host. */
    private TreeView.Host host() {
        return new TreeView.Host() {
            @Override
            public int width() {
                return EvolutionTreeScreen.this.width;
            }

            @Override
            public int height() {
                return EvolutionTreeScreen.this.height;
            }

            @Override
            public boolean hasBack() {
                return EvolutionTreeScreen.this.hasBack();
            }

            @Override
            public void goBack() {
                EvolutionTreeScreen.this.goBack();
            }
        };
    }

    /** Stops the tree; the next tick hands over to Tensura's screen. */
    void markFailed() {
        this.failed = true;
    }

    /**
     * True once the tree has drawn two frames and nothing failed: the world behind
     * it is then covered and need not be rendered.
     */
    public boolean worldHidden() {
        // Two frames are required, not one, before the world is treated as covered; a failure or a
        // broken guard shows the world again.
        return framesDrawn >= 2 && view != null && !failed && !TreeGuard.broken();
    }

    /** Current race of the model, or null before it is built. */
    @Nullable
    private String raceId() {
        TreeModel m = model;
        return m == null ? null : m.cur;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc is handled in keyPressed().
        return false;
    }

    @Override
    public void onClose() {
        goBack();
    }

    /** 'Back': opens the screen from {@code back}, or closes to the game. */
    void goBack() {
        Minecraft mc = this.minecraft != null ? this.minecraft : Minecraft.getInstance();
        Screen dest = null;
        // After a failure the back supplier is not trusted, and Esc closes to the game.
        if (back != null && !failed) {
            try {
                dest = back.get();
            } catch (RuntimeException | LinkageError e) {
                TensuraInterface.LOG.debug("Evolution Tree: the way back failed; closing to the game", e);
            }
        }
        // Only replace this screen, never one that opened in the meantime.
        if (mc.screen == this) mc.setScreen(dest);
    }

    /** 'Close to game': closes the tree without going back. */
    void closeToGame() {
        Minecraft mc = this.minecraft != null ? this.minecraft : Minecraft.getInstance();
        if (mc.screen == this) mc.setScreen(null);
    }

    @Override
    protected void init() {
        TreeGuard.run("init", raceId(), this, () -> {
            // A failed screen is not rebuilt on resize.
            if (failed) return;
            // Text is cached per size, so every init (including each resize) clears it before the
            // rects change.
            TextCache.invalidateAll();
            TreeRects rects = TreeRects.of(Tier.pick(this.width, this.height), this.width, this.height);
            // The model and view are built only on the first init; later inits only recompute
            // rects, so the tree state survives resizes.
            if (model == null) {
                LocalPlayer player = this.minecraft == null ? null : this.minecraft.player;
                if (player == null) throw new IllegalStateException("no local player");
                long t0 = System.nanoTime();
                TreeModel built = new TreeModel();
                built.init(player, initialTrace, rects.small());
                model = built;
                view = new TreeView(host(), built);
                TensuraInterface.LOG.debug("Evolution Tree built in {} ms: {}",
                        (System.nanoTime() - t0) / 1_000_000L, view.debugState());
            }
            // The view is non-null here, because it is either built just above or was built on an
            // earlier init.
            view.setRects(rects);
            TreeGuard.failInject("init");
        });
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TreeView v = view;
        if (v == null || failed) {
            // Full-screen fallback when the tree itself is gone.
            g.fill(0, 0, width, height, 0xFF010206);
            return;
        }
        try {
            v.collectOverlays(mouseX, mouseY);
            // snapHairlines is static, so it is reset in finally; otherwise it would leak into
            // other screens' rendering after a throw.
            GuiShapes.snapHairlines = true;
            try {
                SpriteBatch.run(g, () -> {
                    v.render(g, mouseX, mouseY, partialTick);
                    TreeGuard.failInject("batch");
                });
            } finally {
                GuiShapes.snapHairlines = false;
            }
            // The count is capped at 2 to avoid overflow; worldHidden only checks >= 2.
            if (framesDrawn < 2) framesDrawn++;
            TreeGuard.failInject("render");
        } catch (Throwable t) {
            resetRenderState(g);
            TreeGuard.fail("render", raceId(), t, this);
        }
    }

    /** Force the GUI pipe into a known neutral state after a render explosion. */
    private static void resetRenderState(GuiGraphics g) {
        try {
            g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableScissor();
            RenderSystem.disableBlend();
            g.flush();
        } catch (Throwable ignored) {
            // Already inside a failure path; nothing useful to do with a second one.
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The tree paints its own background inside render().
    }

    @Override
    public void tick() {
        // The hand-over is deferred to tick rather than done inside render or input, so the screen
        // is not swapped mid-frame.
        if (failed) { handOver(); return; }
        TreeModel m = model;
        if (m == null) return;
        TreeGuard.run("tick", raceId(), this, () -> {
            m.tick();
            TreeGuard.failInject("tick");
        });
    }

    /** The tree is broken: close it and open Tensura's own evolution screen, once. */
    private void handOver() {
        if (handedOver) return;
        // The flag is set before the screen check, so the hand-over is attempted at most once even
        // if this screen is no longer current.
        handedOver = true;
        Minecraft mc = this.minecraft != null ? this.minecraft : Minecraft.getInstance();
        if (mc.screen != this) return;
        try {
            // This screen is closed first, then Tensura's screen is opened.
            mc.setScreen(null);
            EvolutionTree.openTensura();
        } catch (Throwable t) {
            TensuraInterface.LOG.error("Evolution Tree: the fallback to Tensura's evolution screen failed", t);
        }
    }

    private interface Handler {
        void run(TreeView v);
    }

    private boolean input(String op, Handler h) {
        TreeView v = view;
        // Input is consumed even when the screen is dead, so clicks and keys never reach the world
        // beneath.
        if (v == null || failed) return true;       // dead screen: consume, draw nothing
        TreeGuard.run(op, raceId(), this, () -> {
            TreeGuard.failInject("input");
            h.run(v);
        });
        return true;                                 // always consume
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return input("mouseClicked", v -> v.mouseClicked(mouseX, mouseY, button));
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return input("mouseReleased", v -> v.mouseReleased(mouseX, mouseY, button));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return input("mouseDragged", v -> v.mouseDragged(mouseX, mouseY, button, dragX, dragY));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return input("mouseScrolled", v -> v.mouseScrolled(mouseX, mouseY, scrollX, scrollY));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        TreeView v = view;
        // Esc closes an open modal first; otherwise it goes back.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Esc goes back even on a failed or unbuilt screen, so the player can always leave.
            if (v != null && !failed && v.modalOpen()) v.closeModal();
            else goBack();
            return true;
        }
        // The inventory or Tensura menu key closes to the game unless a modal is open.
        if (menuKey(keyCode, scanCode) && (v == null || failed || !v.modalOpen())) {
            closeToGame();
            return true;
        }
        return input("keyPressed", v2 -> v2.keyPressed(keyCode, scanCode, modifiers));
    }

    /** Matches the inventory key or Tensura's main GUI key; false on any error. */
    private boolean menuKey(int keyCode, int scanCode) {
        try {
            // Because of && / || precedence, the Tensura key is still checked when minecraft is
            // null.
            return this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)
                    || TensuraKeybinds.MAIN_GUI.matches(keyCode, scanCode);
        } catch (RuntimeException | LinkageError e) {
            // If the keybind classes fail to load, the key counts as not a menu key, so normal
            // input handling still runs.
            return false;
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return input("charTyped", v -> v.charTyped(codePoint, modifiers));
    }

    public String debugState() {
        TreeView v = view;
        return v == null ? "no view (failed=" + failed + ")" : v.debugState();
    }

    @Nullable
    public double[] debugNodeCenter(String nodeId) {
        TreeView v = view;
        return v == null ? null : v.debugNodeCenter(nodeId);
    }

    @Nullable
    public double[] debugControl(String id) {
        TreeView v = view;
        return v == null ? null : v.debugControl(id);
    }

    @Nullable
    public TreeRects debugRects() {
        TreeView v = view;
        return v == null ? null : v.rects();
    }
}
