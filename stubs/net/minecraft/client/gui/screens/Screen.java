package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a GUI screen with its
 * widgets (children, renderables), focus and drag state. init(mc, w, h) runs init() between the
 * ScreenEvent.Init Pre/Post events; input is routed to the children as the game does (the focused
 * one gets keys and characters, Esc closes when shouldCloseOnEsc); render draws the background and
 * the renderables, then the tooltip of a hovered widget.
 */
public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    protected final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft minecraft;
    public int width;
    public int height;
    protected Font font;
    private boolean initialized;
    @Nullable
    private GuiEventListener focused;
    private boolean isDragging;
    @Nullable
    private Tooltip deferredTooltip;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public Component getNarrationMessage() {
        return getTitle();
    }

    // ------------------------------------------------------------------ lifecycle

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            initWithEvents();
        } else {
            repositionElements();
        }
        initialized = true;
    }

    private void initWithEvents() {
        ScreenEvent.Init.Pre pre = NeoForge.EVENT_BUS.post(
                new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget));
        if (!pre.isCanceled()) {
            init();
            setInitialFocus();
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    private void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.add(r);
        if (listener instanceof NarratableEntry n) narratables.add(n);
        children.add(listener);
    }

    protected void init() {
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        initWithEvents();
    }

    protected void setInitialFocus() {
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() {
        if (minecraft != null) minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    // ------------------------------------------------------------------ widgets

    public List<? extends GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
        children.add(listener);
        narratables.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        if (listener instanceof NarratableEntry n) narratables.remove(n);
        children.remove(listener);
        if (focused == listener) focused = null;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    // ------------------------------------------------------------------ focus and drag

    @Nullable
    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public void clearFocus() {
        setFocused((GuiEventListener) null);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void setDragging(boolean dragging) {
        this.isDragging = dragging;
    }

    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        }
        return Optional.empty();
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) return getFocused().mouseReleased(mouseX, mouseY, button);
        }
        return getChildAt(mouseX, mouseY).filter(l -> l.mouseReleased(mouseX, mouseY, button)).isPresent();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return getFocused() != null && isDragging() && button == 0
                && getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(l -> l.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers)) return true;
        // In this stub only Tab moves focus, in child order among active AbstractWidgets.
        // Minecraft also moves focus with the arrow keys.
        if (keyCode == InputConstants.KEY_TAB) {
            focusNext((modifiers & InputConstants.MOD_SHIFT) != 0);
            return true;
        }
        return false;
    }

    /** Tab navigation: moves focus to the next (or previous) active widget. */
    private void focusNext(boolean backwards) {
        List<GuiEventListener> focusable = new ArrayList<>();
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget w && w.isActive()) focusable.add(child);
        }
        if (focusable.isEmpty()) return;
        int at = focusable.indexOf(getFocused());
        int next = at < 0 ? (backwards ? focusable.size() - 1 : 0)
                : Math.floorMod(at + (backwards ? -1 : 1), focusable.size());
        setFocused(focusable.get(next));
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return getFocused() != null && getFocused().keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return getFocused() != null && getFocused().charTyped(codePoint, modifiers);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return true;
    }

    // ------------------------------------------------------------------ rendering

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the screen and then the tooltip a hovered widget deposited during the pass. */
    public void renderWithTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        deferredTooltip = null;
        render(guiGraphics, mouseX, mouseY, partialTick);
        Tooltip tooltip = deferredTooltip;
        deferredTooltip = null;
        if (tooltip != null && font != null) {
            guiGraphics.renderComponentTooltip(font, List.of(tooltip.message()), mouseX, mouseY);
        }
    }

    /**
     * This stub only posts the event. Minecraft also draws the menu background here, such as the
     * blur or panorama, before posting it.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, guiGraphics));
    }

    /**
     * This stub draws nothing. Minecraft fills the screen with a dark translucent gradient.
     */
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    /** Records the tooltip drawn after this render pass (a hovered widget's). */
    public void setTooltipForNextRenderPass(Tooltip tooltip) {
        this.deferredTooltip = tooltip;
    }

    // ------------------------------------------------------------------ static helpers

    public static boolean hasControlDown() {
        return Minecraft.ON_OSX
                ? InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_LWIN)
                        || InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_RWIN)
                : InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_LCONTROL)
                        || InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_RCONTROL);
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_LSHIFT)
                || InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_RSHIFT);
    }

    public static boolean hasAltDown() {
        return InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_LALT)
                || InputConstants.isKeyDown(windowHandle(), InputConstants.KEY_RALT);
    }

    private static long windowHandle() {
        // This stub uses a fixed handle of 0. Minecraft passes the game window's handle, so the
        // modifier and shortcut checks below read real key state.
        return 0L;
    }

    public static boolean isCut(int keyCode) {
        return keyCode == InputConstants.KEY_X && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    public static boolean isPaste(int keyCode) {
        return keyCode == InputConstants.KEY_V && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    public static boolean isCopy(int keyCode) {
        return keyCode == InputConstants.KEY_C && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    public static boolean isSelectAll(int keyCode) {
        return keyCode == InputConstants.KEY_A && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    /** The tooltip lines of a stack; the stand-in gives its hover name. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        return lines;
    }
}
