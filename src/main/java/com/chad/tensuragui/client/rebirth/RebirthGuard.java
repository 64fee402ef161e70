package com.chad.tensuragui.client.rebirth;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.SpriteBatch;

import io.github.manasmods.tensura.client.screen.ReincarnationScreen;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Catches failures of the rebirth screen. A failing race browser is closed; any other failure
 * marks the redesign broken and, on the next client tick, swaps the live screen for Tensura's own
 * {@link ReincarnationScreen} (or closes an already submitted rite).
 */
public final class RebirthGuard {

    /**
     * Volatile because fail() may run off the render thread while onClientTick reads the flags on
     * the client thread.
     */
    private static volatile boolean broken;
    private static volatile boolean logged;
    /** Screen to replace with Tensura's race screen on the next tick. */
    @Nullable private static volatile TempestReincarnationScreen pendingFallback;
    /** Failed race browser to close on the next tick. */
    @Nullable private static volatile TempestReincarnationScreen pendingBrowseClose;
    private static volatile boolean browseLogged;

    private RebirthGuard() {}

    public static boolean broken() {
        return broken;
    }

    /**
     * Records the fault and, when a screen is handed in, schedules its close (browse) or its
     * fallback (rite). Each kind is logged once.
     */
    public static void fail(String phase, @Nullable String key, Throwable error,
            @Nullable TempestReincarnationScreen parkOn) {
        // A browse belongs to no ritual, so only its own view is closed.
        if (parkOn != null && parkOn.browse()) {
            parkOn.markBrowseFailed();
            if (!browseLogged) {
                browseLogged = true;
                TensuraInterface.LOG.error(
                        "Race Compendium failed in {} (race {}, batch depth {}); it closes (the race screen of a real rite is not affected)",
                        phase, key, SpriteBatch.depth(), error);
            }
            // Closed on the next tick, not here, so the failing render or event call is not torn
            // down mid-frame.
            pendingBrowseClose = parkOn;
            return;
        }

        broken = true;
        if (!logged) {
            logged = true;
            TensuraInterface.LOG.error(
                    "Tempest Rebirth failed in {} (race {}, batch depth {}); Tensura's race screen is used for the rest of the session",
                    phase, key, SpriteBatch.depth(), error);
        }
        // Without a screen the fault is only recorded; later opens are refused through broken().
        if (parkOn != null) pendingFallback = parkOn;
    }

    /** Runs a phase inside the guard. False means it failed. */
    public static boolean run(String phase, @Nullable String key,
            @Nullable TempestReincarnationScreen parkOn, Runnable work) {
        try {
            work.run();
            return true;
        } catch (Throwable error) {
            fail(phase, key, error, parkOn);
            return false;
        }
    }

    /** As {@link #run}, for work that produces something; returns {@code fallback} on failure. */
    public static <T> T call(String phase, @Nullable String key,
            @Nullable TempestReincarnationScreen parkOn, Supplier<T> work, T fallback) {
        try {
            return work.get();
        } catch (Throwable error) {
            fail(phase, key, error, parkOn);
            return fallback;
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        // Read once into a local and cleared before closing, so a failure during the close is not
        // retried every tick.
        TempestReincarnationScreen browse = pendingBrowseClose;
        if (browse != null) {
            pendingBrowseClose = null;
            try {
                browse.closeBrowse(false);
            } catch (Throwable error) {
                TensuraInterface.LOG.error("Race Compendium: closing after a failure failed", error);
            }
        }

        TempestReincarnationScreen target = pendingFallback;
        if (target == null) return;
        pendingFallback = null;
        try {
            Minecraft mc = Minecraft.getInstance();
            RebirthSession session = target.session();
            // An already submitted rite is closed rather than reopened on another screen.
            if (session != null && session.submitter().submitted()) {
                session.submitter().closeNow(session);
                return;
            }
            // Only if the player is still on the redesigned screen.
            if (mc.screen == target && mc.player != null) {
                mc.setScreen(new ReincarnationScreen(
                        target.getMenu(),
                        mc.player.getInventory(), target.getTitle()));
            }
        } catch (Throwable error) {
            TensuraInterface.LOG.error("Tempest Rebirth: fallback to Tensura's race screen failed", error);
        }
    }
}
