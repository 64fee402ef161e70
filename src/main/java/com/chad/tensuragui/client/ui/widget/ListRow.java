package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.chrome.CodexPageArt;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The shared list-row skin: a plate on even rows, a selection plate for
 * "current", a hover plate under the pointer.
 */
public final class ListRow {

    private ListRow() {
    }

    /** Which plate a row paints. */
    public enum State {
        /** Even row, not hovered. */
        EVEN,
        /** Odd row, not hovered — no plate. */
        ODD,
        /** Under the pointer. */
        HOVER,
        /** The "current" row. */
        SELECTED
    }

    /** Resolves a row's state from its index, hover, and selection. */
    public static State state(int index, boolean hovered, boolean selected) {
        // Selection takes priority over hover, and hover over row parity.
        if (selected) {
            return State.SELECTED;
        }
        if (hovered) {
            return State.HOVER;
        }
        // Row parity counts from index 0, so the first row gets the plate.
        return index % 2 == 0 ? State.EVEN : State.ODD;
    }

    /**
     * Paints {@code state}'s plate as one sprite the size of {@code bounds}.
     * ODD paints nothing unless {@code hovered}. The codex page art paints its
     * own rows when active.
     */
    public static void paint(GuiGraphics g, Rect bounds, State state, boolean hovered) {
        if (CodexPageArt.active()) {
            CodexPageArt.row(g, bounds, state, hovered);
            return;
        }
        // An odd row that isn't hovered has no plate at all.
        if (state == State.ODD && !hovered) {
            return;
        }
        // With the hovered flag set, the plate is drawn at reduced alpha.
        float alpha = hovered ? 0.35f : 1f;
        // A hovered row whose state is still EVEN or SELECTED keeps its own sprite but draws it at
        // 0.35 alpha.
        Draw.sprite(g, SpriteFamilies.listRow(state == State.HOVER, state == State.SELECTED),
                bounds.x(), bounds.y(), bounds.w(), bounds.h(), alpha);
    }

    /** The dimmed label color for disabled rows. */
    public static int disabledText() {
        return 0xFF5D6386;
    }
}
