package com.chad.tensuragui.client.ui;

import net.minecraft.client.Minecraft;

/**
 * Keeps the cursor released across screen transitions.
 */
public final class ScreenTransitions {
    /** Nesting depth of {@link #keepCursor} calls currently holding the cursor. */
    private static int cursorHolds;

    private ScreenTransitions() {
    }

    public static boolean holdsCursor() {
        return cursorHolds > 0;
    }

    /**
     * Runs {@code body}. While a screen is open with the mouse released, the
     * call is counted as a cursor hold so {@link #holdsCursor} reports it; if
     * the outermost hold ends with no screen open, the mouse is grabbed again.
     */
    public static void keepCursor(Runnable body) {
        Minecraft minecraft = Minecraft.getInstance();
        // No screen open or mouse already grabbed: nothing to hold, so the body runs uncounted.
        if (minecraft.screen == null || minecraft.mouseHandler.isMouseGrabbed()) {
            body.run();
            return;
        }

        ++cursorHolds;
        try {
            body.run();
        } finally {
            --cursorHolds;
            // Only the outermost hold regrabs, and only if the body closed every screen.
            if (cursorHolds == 0 && minecraft.screen == null)
                minecraft.mouseHandler.grabMouse();
        }
    }
}
