package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.client.layout.Rect;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One tab's drawable body inside the menu screen. A view owns ONLY its own content: it renders the
 * content rect it was {@link #init(MenuContext, Rect) handed}, hit-tests it, and lays out its own widgets
 * there, positioning them from the context's resolved layout + skin. Everything a view needs flows
 * through the {@link MenuContext} it is given.
 *
 * <p>Lifecycle: the screen calls {@link #init} (handing the content rect), and from then on routes
 * {@code render}/pointer/key/tooltip through the active view. {@link #shown} runs when the tab becomes
 * active, so {@link #init} caches the rect and {@link #shown} builds the widgets.
 */
public interface MenuTabView {

    /** Bind to the context and the content rect to lay out within. */
    void init(MenuContext ctx, Rect content);

    /** Called when this tab becomes the active view — (re)build this view's widgets here; the
     *  context/rect are already set from {@link #init}. Default: nothing to build. */
    default void shown() {
    }

    /** Draw this tab's content. */
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Draw this view's overlay — nested windows that paint above the regular content, after
     *  {@code render}. Default: nothing. */
    default void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    // Pointer/drag/scroll/key default to "didn't consume" (the same boolean a Screen override
    // would return); only a view that handles them overrides.

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A false return lets the screen pass the event on to its own handling.
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** Per-tick view update (none by default). */
    default void tick() {
    }

    /** The header spread — one line per row — or {@code null} to let the screen speak the tab's
     * idle line. */
    default Component[] spreadHead() {
        // A null return means the screen shows the tab's idleHint; a non-null array replaces it.
        return null;
    }

    /**
     * The multi-line hover tooltip for the cell under the cursor, or {@code null} for none. The
     * screen forwards the {@code mouseX, mouseY} it already has. Default: no tooltip.
     */
    default List<Component> tooltip(int mouseX, int mouseY) {
        // A null return means no tooltip is drawn.
        return null;
    }

    /** The view is being removed — release anything it holds. Default: nothing to release. */
    default void removed() {
    }
}
