package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.ui.SpriteBatch;

import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * The tree's fail-safe fallback. Hazard points inside the evolution tree are wrapped; once
 * the tree has thrown, {@link #broken} flips and Tensura's evolution screen is used for the
 * rest of the session.
 */
public final class TreeGuard {

    /** Once set, the tree has thrown this session; open Tensura's own evolution screen instead. */
    private static volatile boolean broken;
    private static volatile boolean logged;

    /** Test hook: names the site at which {@link #failInject} throws once. Empty by default. */
    private static final String FAIL_INJECT = System.getProperty("tensura_gui.treeFailInject", "");
    private static boolean failInjected;

    private TreeGuard() {}

    public static boolean broken() {
        return broken;
    }

    /**
     * Record a tree failure (logged once) and, if a screen is passed, mark it failed.
     * {@code where} names the hazard point, {@code race} the id being rendered.
     */
    static void fail(String where, @Nullable String race, Throwable t, @Nullable EvolutionTreeScreen screen) {
        // Set before logging so later broken() checks fall back even when no screen is passed or
        // the log call itself throws.
        broken = true;
        // Only the first failure of the session is logged; later ones still set broken and mark
        // their screen failed.
        if (!logged) {
            logged = true;
            TensuraInterface.LOG.error("Evolution Tree failed in {} (race {}, batch depth {}); "
                + "Tensura's evolution screen is used for the rest of the session",
                where, race, SpriteBatch.depth(), t);
        }
        if (screen != null) screen.markFailed();
    }

    /** Run {@code task}, containing any throw to {@link #fail}. Returns true when it ran clean. */
    static boolean run(String where, @Nullable String race, @Nullable EvolutionTreeScreen screen,
                       Runnable task) {
        try {
            task.run();
            return true;
        } catch (Throwable t) {
            fail(where, race, t, screen);
            return false;
        }
    }

    /** {@link #run} for value-returning work; {@code fallback} stands in after a throw. */
    static <T> T call(String where, @Nullable String race, @Nullable EvolutionTreeScreen screen,
                      Supplier<T> task, T fallback) {
        try {
            return task.get();
        } catch (Throwable t) {
            fail(where, race, t, screen);
            // The caller gets fallback unchanged, so it must be a value the caller can use as-is.
            return fallback;
        }
    }

    /** Throw once when the inject switch names this site, so the guard's fallback path can
     *  be exercised against the live client. */
    static void failInject(String site) {
        // An empty property never matches, and failInjected makes the hook fire only once per
        // session, so the retry after the fallback runs normally.
        if (!failInjected && !FAIL_INJECT.isEmpty() && FAIL_INJECT.equals(site)) {
            failInjected = true;
            throw new IllegalStateException("tensura_gui.treeFailInject=" + site + " (test hook)");
        }
    }
}
