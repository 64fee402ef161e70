package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * Scopes smooth text rendering: inside a {@link #run} call, and unless the
 * pixel font is chosen, {@link #active} is true and {@link #oversample}
 * reports the mask oversampling for the current density.
 */
public final class SmoothText {

    private SmoothText() {
    }

    /** Nesting depth of {@link #run} calls. */
    private static int depth;

    /** Device pixels per GUI unit for the current scope. */
    private static float density;

    public static boolean active() {
        return depth > 0 && UiFonts.choice() != UiFonts.Choice.PIXEL;
    }

    /** Runs {@code paint} inside a smooth text scope. */
    public static void run(Runnable paint) {
        ++depth;
        try {
            paint.run();
        } finally {
            --depth;
        }
    }

    /** {@link #run(Runnable)} with the density set for its duration. */
    public static void run(float screen, Runnable paint) {
        // The previous density comes back afterwards, so nested scopes keep their own density.
        float previous = density;
        density = screen;
        try {
            run(paint);
        } finally {
            density = previous;
        }
    }

    /**
     * {@link #run(float, Runnable)}, flushing pending GUI draws before and
     * after {@code paint}.
     */
    public static void run(GuiGraphics graphics, float screen, Runnable paint) {
        // Flushing before and after keeps batched draws from outside the scope out of it.
        graphics.flush();
        run(screen, () -> {
            try {
                paint.run();
            } finally {
                graphics.flush();
            }
        });
    }

    /**
     * {@link #run(GuiGraphics, float, Runnable)} at the density given by the
     * GUI scale times the pose's larger axis scale.
     */
    public static void run(GuiGraphics graphics, Runnable paint) {
        Matrix4f pose = graphics.pose().last().pose();
        float scale = (float) Math.max(
                Math.hypot(pose.m00(), pose.m01()),
                Math.hypot(pose.m10(), pose.m11()));
        run(graphics, (float) Ui.guiScale() * scale, paint);
    }

    /**
     * Mask oversampling for the current scope: 2 up to density 2, 3 up to
     * density 3, otherwise 0 (also outside any scope).
     */
    public static int oversample() {
        if (depth <= 0 || density <= 0) return 0;
        // Densities above 3 need no oversampling, so the result is 0 there too.
        return density <= 2 ? 2 : density <= 3 ? 3 : 0;
    }

}
