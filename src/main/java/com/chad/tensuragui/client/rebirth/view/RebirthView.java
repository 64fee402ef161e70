package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A view of the rebirth window with its own input listeners. Callbacks return
 * true when the event is consumed.
 */
public interface RebirthView {
    /** (Re)builds the view for the given session. */
    void init(RebirthSession session);

    /** Draws the view's content. */
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Overlays drawn after the body. */
    default void collectOverlays(int mouseX, int mouseY) {
    }

    /**
     * Each input default returns false, so an event the view does not handle goes on past it.
     */
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        return false;
    }

    default void mouseMoved(double mouseX, double mouseY) {
    }

    default boolean keyPressed(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean keyReleased(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    /**
     * The default tick is empty, so a view that has nothing to update per tick need not override
     * it.
     */
    default void tick() {
    }

    /** Rect of a first-run tour step on this view ("main.search",
     *  "paths.map", ...). EMPTY when the step's region is not on screen - the
     *  tour skips steps whose rect is empty. */
    default Rect tourRect(String step) {
        // The default EMPTY hides every tour step except the welcome. It also hides the help
        // button, and the tour never opens until a view returns a rect for "help".
        return Rect.EMPTY;
    }
}
