package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.compat.jei.JeiRecipes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.ItemSidebarLayout;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SidebarTabSkin;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.compat.Mods;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Owns the item sidebar's state — open/compact, the narrow-canvas auto-close,
 * the MenuMemory round-trip, the seat layout, and the background/toggle/
 * consumes/click wiring.
 *
 * <p>Composes <em>with</em> {@link ItemSidebarLayout}: that computes the seat,
 * and this is the stateful driver that menus hold one of. Toggling the sidebar
 * runs the menu's reflow hook.
 */
public final class ItemSidebar {

    /** The sidebar-wired menus. */
    public interface Host {
        ItemSidebar itemSidebar();

        /** Whether something is blocking the sidebar. */
        default boolean itemSidebarBlocked() {
            return false;
        }
    }

    /**
     * Open/compact memory. Missing on disk = compact canvases start
     * closed, wide ones open.
     */
    private record Saved(boolean open, boolean compact) {
    }

    /** The seat currently on screen; a placeholder until the first configure(). */
    private ItemSidebarLayout layout = ItemSidebarLayout.fit(1, 1, 320, false, false);

    private boolean initialized;
    private boolean requested;
    /** Items were wanted and JEI is loaded with its recipes available. */
    private boolean available;
    private boolean compact;
    private int width;
    private int height;
    private int minimum;
    private final Runnable reflow;

    /** @param reflow re-seats the content around the sidebar — called when the player opens/closes the tab. */
    public ItemSidebar(Runnable reflow) {
        this.reflow = reflow;
    }

    /** Recompute the seat for this frame. */
    public void configure(int width, int height, int minimum, boolean wantsItems) {
        // Canvases narrower than 900 count as compact.
        boolean compact = width < 900;
        if (!initialized) {
            Saved saved = MenuMemory.read("jei_sidebar", Saved.class);
            // A sidebar saved open from a compact canvas reopens anywhere; one saved open from a
            // wide canvas reopens only on wide canvases. With nothing saved, wide canvases start
            // open.
            requested = saved == null ? !compact : (!compact || saved.compact()) && saved.open();
            initialized = true;
        } else if (!this.compact && compact) {
            // The canvas just became compact: close the sidebar.
            requested = false;
        }
        this.compact = compact;
        this.width = width;
        this.height = height;
        this.minimum = minimum;
        // Recomputed every frame, so the sidebar disappears as soon as the host stops wanting
        // items or the recipes are unavailable.
        available = wantsItems && Mods.jei() && JeiRecipes.available();
        layout = ItemSidebarLayout.fit(width, height, minimum, available, requested);
    }

    public ItemSidebarLayout layout() {
        return layout;
    }

    /** The canvas's current left edge. */
    public int origin() {
        return layout.canvas().x();
    }

    /** The canvas's current width. */
    public int contentWidth() {
        return layout.canvas().w();
    }

    public int right() {
        return layout.occupied().right();
    }

    /** The sidebar reserves no separate controls width. */
    public int controlsWidth() {
        return 0;
    }

    public boolean available() {
        return available;
    }

    /** The panel owns the points it occupies — input shouldn't reach the grid behind it. */
    public boolean consumes(double mouseX, double mouseY) {
        return available && layout.consumes(mouseX, mouseY);
    }

    /**
     * A click on the tab is always consumed and toggles the sidebar on a
     * left click when {@code allowed}; other clicks defer to the layout's
     * outside-menu check.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button, boolean allowed) {
        if (!available) {
            return false;
        }
        if (layout.toggle().contains(mouseX, mouseY)) {
            if (button == 0 && allowed) {
                // The new state is the opposite of what is on screen, not the opposite of the
                // request, because the layout may have refused the request.
                boolean wantClosed = layout.open();
                requested = !wantClosed;
                // The current compactness is saved with the state so configure() can decide how to
                // restore it.
                MenuMemory.save("jei_sidebar", new Saved(requested, compact));
                layout = ItemSidebarLayout.fit(width, height, minimum, available, requested);
                reflow.run();
            }
            return true;
        }
        // A click that misses the tab is consumed only where the layout reports it as outside the
        // menu.
        return layout.outsideMenu(mouseX, mouseY);
    }

    /** The tab is always drawn so the player can see and reopen the panel. */
    public void render(GuiGraphics g, int mouseX, int mouseY, boolean blocked) {
        if (!available) {
            return;
        }
        Rect tab = layout.toggle();
        SidebarTabSkin.paint(g, tab, Component.translatable("tensura_gui.items.tab").getString(),
                layout.open(), blocked, tab.contains(mouseX, mouseY));
        if (tab.contains(mouseX, mouseY)) {
            g.renderTooltip(TextStyles.font(), Component.translatable("tensura_gui.items.tip"), mouseX, mouseY);
        }
    }

    /** The plate behind the item panel, drawn while the sidebar is open. */
    public void background(GuiGraphics g) {
        if (available && layout.open()) {
            plate(g, layout.items());
        }
    }

    private static void plate(GuiGraphics g, Rect surface) {
        // A zero-width surface means there is nothing to paint.
        if (surface.w() == 0) {
            return;
        }
        // The gradient runs from the screen top (y 0), not from surface.y().
        Draw.vGradient(g, surface.x(), 0, surface.right(), surface.bottom(),
                Palette.alpha(0xFF020A18, 0.94f), Palette.alpha(0xFF0B141D, 0.94f));
        Draw.vline(g, surface.x(), 8, Math.max(0, surface.h() - 16), Ui.px(),
                Palette.alpha(0xFF1C6E8C, 0.55f));
    }
}
