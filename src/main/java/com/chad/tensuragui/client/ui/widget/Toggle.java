/*
 * A pill-shaped on/off button whose state is never stored: it reads the on and enabled suppliers
 * each time it paints or narrates. A click runs the toggle callback only while enabled. Each
 * frame, rendering refreshes the button's active flag, picks the disabled, on or off look, and
 * hands any hover tooltip to ThemedTooltip.defer, which paints it once the screen finishes. The
 * static paint draws the chronicle-skin pill when that skin is active and a sprite otherwise.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.SpriteFamilies;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * An on/off pill toggle button; {@link #paint} also serves callers that
 * handle the clicks themselves.
 */
public class Toggle extends AbstractButton {

    /**
     * Read on every paint and narration, so onToggle must change whatever this supplier reports,
     * or the pill never flips.
     */
    private final BooleanSupplier on;
    private final Runnable onToggle;
    private final boolean compact;
    private BooleanSupplier enabled = () -> true;
    @Nullable private Supplier<List<Component>> tooltip;

    public Toggle(Rect rect, boolean compact, BooleanSupplier on, Runnable onToggle, Component narration) {
        // Only the rect's x and y are used; the size is fixed at 46x14 when compact and 54x16
        // otherwise.
        super(rect.x(), rect.y(), compact ? 46 : 54, compact ? 14 : 16, narration);
        this.on = on;
        this.onToggle = onToggle;
        this.compact = compact;
    }

    public Toggle enabled(BooleanSupplier supplier) {
        this.enabled = supplier;
        return this;
    }

    public Toggle tooltip(Supplier<List<Component>> supplier) {
        this.tooltip = supplier;
        return this;
    }

    @Override
    public void onPress() {
        // Checks enabled again here, because active is only refreshed during rendering.
        if (enabled.getAsBoolean()) onToggle.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        active = enabled.getAsBoolean();
        // Disabled takes priority, so a switched-on but disabled toggle paints as disabled.
        paint(g, getX(), getY(), compact, !active ? SpriteFamilies.ToggleState.DISABLED
            : on.getAsBoolean() ? SpriteFamilies.ToggleState.ON : SpriteFamilies.ToggleState.OFF);
        if (isHovered() && tooltip != null) {
            List<Component> lines = tooltip.get();
            // A null or empty list shows no tooltip.
            if (lines != null && !lines.isEmpty()) ThemedTooltip.defer(lines, mouseX, mouseY);
        }
    }

    /** Static paint for embedders that own their click logic. */
    public static void paint(GuiGraphics g, int x, int y, boolean compact,
                             SpriteFamilies.ToggleState state) {
        if (ChronicleSkin.active()) {
            // Uses the same fixed size as the constructor, so the skinned pill matches the click
            // area.
            ChronicleSkin.toggle(g,
                new Rect(x, y, compact ? 46 : 54, compact ? 14 : 16),
                state == SpriteFamilies.ToggleState.ON,
                state == SpriteFamilies.ToggleState.DISABLED);
            return;
        }
        Draw.sprite(g, SpriteFamilies.toggle(state, compact), x, y);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, CommonComponents.optionStatus(getMessage(), on.getAsBoolean()));
    }
}
