package com.chad.tensuragui.client.rebirth;

import java.lang.reflect.Method;

/**
 * Reflective bridge to Smooth Loading's loading checkpoints, so it is not a compile dependency.
 * Disabled with {@code -Dtensura_gui.disableLoadingCheckpoints=true}; any failure turns it off.
 */
public final class LoadingWork {

    /** Closes a loading span; never throws. */
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    private static final Scope NONE = () -> {};
    /**
     * Resolved once when the class loads; a missing mod or a reflection failure leaves a no-op
     * checkpoint and a null begin method.
     */
    private static final Bridge BRIDGE = connect();
    /**
     * Once set it is never cleared, so one failure disables both begin() and checkpoint() for the
     * rest of the run.
     */
    private static boolean failed;

    private record Bridge(Runnable checkpoint, Method begin) {}

    private LoadingWork() {}

    private static Bridge connect() {
        if (Boolean.getBoolean("tensura_gui.disableLoadingCheckpoints")) {
            // Same shape as a missing mod: a no-op checkpoint and a null begin, which begin()
            // treats as absent.
            return new Bridge(() -> {}, null);
        }
        try {
            Class<?> type =
                    Class.forName("com.pixelatedindustries.smoothloading.loading.LoadingCheckpoints");
            return new Bridge(
                    (Runnable) type.getMethod("checkpointCallback").invoke(null),
                    type.getMethod("enterWorldWork", String.class));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return new Bridge(() -> {}, null);
        }
    }

    /** Enters a world-work span; a no-op scope when the bridge is missing or has failed. */
    public static Scope begin() {
        if (failed || BRIDGE.begin() == null) {
            return NONE;
        }
        try {
            // The span name passed to Smooth Loading is fixed for every caller.
            AutoCloseable raw = (AutoCloseable) BRIDGE.begin().invoke(null, "TENSURA_GUI");
            if (raw == null) {
                return NONE;
            }
            // Wraps the reflected closeable so close() never throws, matching the Scope contract;
            // a failing close only turns the bridge off.
            return () -> {
                try {
                    raw.close();
                } catch (Exception | LinkageError ignored) {
                    failed = true;
                }
            };
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            failed = true;
            return NONE;
        }
    }

    /** Runs Smooth Loading's checkpoint callback. */
    public static void checkpoint() {
        if (failed) {
            return;
        }
        try {
            // Safe to run without the mod, since the bridge then holds a no-op runnable.
            BRIDGE.checkpoint().run();
        } catch (RuntimeException | LinkageError ignored) {
            failed = true;
        }
    }
}
