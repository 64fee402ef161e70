package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.view.MenuSkin;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.SageLine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * What a {@link MenuTabView} may ask of the screen that hosts it. A view reaches the host only through
 * the delegating {@link com.chad.tensuragui.client.menu.MenuContext}, so the host can be swapped or
 * stubbed without touching any view — a view can only see what the host grants here.
 */
public interface MenuHost {

    // ---- state/layout ----
    MenuTab tab();

    /**
     * Read on every MenuContext call, so it must be cheap and current for the present canvas.
     */
    MenuLayout layout();

    MenuSkin skin();

    SageLine sage();

    CodexData data();

    InvUiStyle menuStyle();

    // ---- navigation ----
    void switchTab(MenuTab tab);

    void requestRebuild();

    // ---- widgets / focus ----
    <T extends AbstractWidget> T addViewWidget(T widget);

    /**
     * These two match the Screen focus methods, so a Screen-based host satisfies them without new
     * code.
     */
    void setFocused(GuiEventListener widget);

    GuiEventListener getFocused();

    // ---- overlays ----
    void openPopover(Popover popover, Rect anchor, boolean belowAnchor);

    /** Context menu anchored at a point rather than a rect. */
    void openPopoverAt(Popover popover, int absX, int absY);

    void openModal(Modal modal);

    void closeOverlays();

    boolean overlayOpen();

    // ---- content ----
    boolean carrying();

    void showVoiceBanner(Component line);

    int unclaimedRewards();

    /**
     * Whether the host draws in the chronicle style. Defaults false.
     */
    default boolean chronicle() {
        // A host that draws as a chronicle must override this; MenuContext.font picks the body
        // face from it.
        return false;
    }

    /** The live drawable width — the GUI-scaled window width. */
    default int canvasWidth() {
        // Read live from the window, so the value follows resizes and GUI-scale changes without
        // any caching.
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    /** The live drawable height — see {@link #canvasWidth()}. */
    default int canvasHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }
}
