package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A Codex action button: an {@link AbstractButton} with the draw delegated to a
 * {@link Painter} and an optional {@link ThemedTooltip}. Whether shift was held
 * ({@link Screen#hasShiftDown()}) is handed to the {@link Action}.
 */
public final class CodexButton extends AbstractButton {

    private final Painter painter;
    private final Action action;
    /**
     * Defaults to always enabled; a supplier is asked on each press and frame, so the state can
     * change without rebuilding the button.
     */
    private BooleanSupplier enabled = () -> true;
    @Nullable private Supplier<List<Component>> tooltip;

    public CodexButton(Rect r, Component message, Painter painter, Action action) {
        super(r.x(), r.y(), r.w(), r.h(), message);
        this.painter = painter;
        this.action = action;
    }

    public CodexButton enabled(BooleanSupplier enabled) {
        this.enabled = enabled;
        return this;
    }

    public CodexButton tooltip(Supplier<List<Component>> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public void onPress() {
        // Disabled buttons still receive clicks but do nothing; shift is sampled at press time,
        // not at render.
        if (enabled.getAsBoolean()) {
            action.run(Screen.hasShiftDown());
        }
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean enabledNow = enabled.getAsBoolean();
        // Painters dim disabled buttons themselves, so the base stays active.
        active = true;
        boolean hovered = isHovered();
        // Pressed look only while hovered and enabled, so a held mouse elsewhere or on a disabled
        // button never shows as pressed.
        boolean mouseDown = hovered && enabledNow && Minecraft.getInstance().mouseHandler.isLeftPressed();
        painter.paint(g, getX(), getY(), width, height, hovered && enabledNow, mouseDown, enabledNow);
        if (hovered && tooltip != null) {
            // The tooltip supplier is called each hovered frame; null or empty lists show nothing.
            List<Component> lines = tooltip.get();
            if (lines != null && !lines.isEmpty()) {
                // Deferred rather than drawn now so it lands above widgets rendered after this
                // one.
                ThemedTooltip.defer(lines, mouseX, mouseY);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    /** Paints the button at its pixel rect. */
    @FunctionalInterface
    public interface Painter {
        void paint(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean mouseDown, boolean enabled);
    }

    /** A click, with whether shift was held. */
    @FunctionalInterface
    public interface Action {
        void run(boolean shift);
    }
}
