/*
 * A vanilla button whose look is drawn entirely by ReferenceSkin.control, which receives the
 * label, detail, kind, selection, hover or focus, and active flag on each render. The action runs
 * through onPress only while the widget is active, and bounds lets the host move and resize it in
 * place.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** One reference-surface control, fully painted by {@link ReferenceSkin}. */
public final class ReferenceControl extends AbstractButton {
    public enum Kind { FILTER, TAB, MODE, ACTION, LINK, CLOSE }

    private final Kind kind;
    private final String detail;
    private final Runnable action;
    private final BooleanSupplier selected;

    public ReferenceControl(Rect rect, Component title, String detail, Kind kind, BooleanSupplier selected, Runnable action) {
        super(rect.x(), rect.y(), rect.w(), rect.h(), title);
        this.kind = kind;
        this.detail = detail;
        this.selected = selected;
        this.action = action;
    }

    /**
     * Repositions and resizes the existing widget, so a re-layout needs no new instance.
     */
    public void bounds(Rect rect) {
        setX(rect.x());
        setY(rect.y());
        setWidth(rect.w());
        setHeight(rect.h());
    }

    /**
     * An inactive control ignores presses and does not run the action.
     */
    @Override
    public void onPress() {
        if (active) {
            action.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // selected is queried every frame, so the highlight follows outside state without any
        // notification.
        ReferenceSkin.control(graphics, new Rect(getX(), getY(), width, height), getMessage().getString(),
                detail, kind, selected.getAsBoolean(), isHoveredOrFocused(), active);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
