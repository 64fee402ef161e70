package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.SizeClass;
import com.chad.tensuragui.client.ui.FontFaces;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * The narrow seam between one tab view and the {@link MenuHost} that hosts it. A {@link MenuTabView}
 * receives a context and works through it instead of reaching into the screen, so the host can be
 * swapped or stubbed without touching a view.
 *
 * <p>Implemented as a thin delegating class over the host. {@link #layout()} / {@link #skin()} resolve
 * at call time. {@link #window()} is the host's window rect; {@link #win} positions a widget inside it
 * (window-relative), so a view never assumes the menu is at 0,0.
 */
public final class MenuContext {

    /**
     * Every getter below forwards to the host on each call, so a view sees the current layout
     * after a resize with no cached copy to refresh.
     */
    private final com.chad.tensuragui.client.menu.MenuHost screen;

    public MenuContext(com.chad.tensuragui.client.menu.MenuHost screen) {
        this.screen = screen;
    }

    // ---- environment ----

    public Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    public Font font() {
        Font mcFont = Minecraft.getInstance().font;
        // chronicle pages draw body text in the chronicle body face; everything else stays vanilla.
        net.minecraft.resources.ResourceLocation body = ChronicleSkin.body();
        // The body face is used only when the host is a chronicle and a body face is configured;
        // otherwise text stays in the vanilla font.
        return screen.chronicle() && body != null
                ? FontFaces.body(mcFont, body) : mcFont;
    }

    /** The open screen uses the chronicle style. */
    public boolean chronicle() {
        return screen.chronicle();
    }

    public int canvasWidth() {
        return screen.canvasWidth();
    }

    public int canvasHeight() {
        return screen.canvasHeight();
    }

    public LocalPlayer player() {
        // Null when no world is loaded; callers must check it.
        return Minecraft.getInstance().player;
    }

    // ---- responsive layout (resolved at call time) ----

    /** The resolved layout for the current canvas — the unit every view positions against. */
    public com.chad.tensuragui.client.menu.layout.MenuLayout layout() {
        return screen.layout();
    }

    /** The host's current skin. */
    public com.chad.tensuragui.client.menu.view.MenuSkin skin() {
        return screen.skin();
    }

    public SizeClass size() {
        // Taken from the resolved layout rather than recomputed from the canvas, so it always
        // matches the rects the views are placed with.
        return screen.layout().size();
    }

    /** The tab the host is showing. */
    public MenuTab tab() {
        return screen.tab();
    }

    /** The {@link InvUiStyle} this menu draws with. */
    public InvUiStyle menuStyle() {
        return screen.menuStyle();
    }

    // ---- tabs / routing ----

    public void switchTab(MenuTab tab) {
        screen.switchTab(tab);
    }

    public void requestRebuild() {
        screen.requestRebuild();
    }

    // ---- widgets / focus ----

    public <T extends AbstractWidget> T addWidget(T widget) {
        return screen.addViewWidget(widget);
    }

    public void focus(GuiEventListener widget) {
        screen.setFocused(widget);
    }

    public boolean isFocused(GuiEventListener widget) {
        // Compares by identity, so only this exact widget counts as focused.
        return screen.getFocused() == widget;
    }

    // ---- window geometry (one source of truth — the host's resolved layout) ----

    /** The active layout's variant — views switch their composition on it. */
    public com.chad.tensuragui.client.menu.layout.MenuLayout.Variant variant() { return screen.layout().variant(); }

    /** The menu window in canvas coordinates, from the resolved layout. */
    public com.chad.tensuragui.client.layout.Rect window() {
        // Canvas coordinates; views place children with win rather than adding to this rect's
        // origin by hand.
        return screen.layout().panel();
    }

    /** A {@code w x h} child at window-relative {@code (x, y)}, placed by the resolved layout. */
    public com.chad.tensuragui.client.layout.Rect win(int x, int y, int w, int h) {
        // x and y are relative to the window; the layout turns them into canvas coordinates.
        return screen.layout().win(x, y, w, h);
    }

    /** The layout's vertical offset. */
    public int tallDy() {
        return screen.layout().dy();
    }

    // ---- chrome services ----

    /** The Sage's voice line. */
    public com.chad.tensuragui.client.ui.widget.SageLine sage() {
        return screen.sage();
    }

    /** Show a popover anchored to a rect. */
    public void openPopover(com.chad.tensuragui.client.ui.widget.Popover popover,
                            com.chad.tensuragui.client.layout.Rect anchor, boolean belowAnchor) {
        screen.openPopover(popover, anchor, belowAnchor);
    }

    /** Show a popover at an explicit point — right-click context menus. */
    public void openPopoverAt(com.chad.tensuragui.client.ui.widget.Popover popover, int x, int y) {
        screen.openPopoverAt(popover, x, y);
    }

    /** Show a modal. */
    public void openModal(com.chad.tensuragui.client.ui.widget.Modal modal) {
        screen.openModal(modal);
    }

    /** Dismiss any open popover/modal. */
    public void closeOverlays() {
        screen.closeOverlays();
    }

    /** {@code true} while a modal/popover is up. */
    public boolean overlayOpen() {
        return screen.overlayOpen();
    }

    public boolean carrying() {
        return screen.carrying();
    }

    /** Show a status line through the host's voice banner. */
    public void voiceBanner(Component line) {
        screen.showVoiceBanner(line);
    }

    // ---- shared data ----

    public com.chad.tensuragui.client.menu.data.CodexData data() {
        return screen.data();
    }

    public int unclaimedRewards() {
        return screen.unclaimedRewards();
    }

}
