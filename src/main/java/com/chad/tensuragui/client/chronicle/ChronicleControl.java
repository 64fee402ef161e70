/*
 * A clickable Minecraft button that runs its supplied action when pressed and draws itself through
 * ChronicleSkin in one of three looks. The plate flag, which only the plate factory sets, wins
 * over close. Otherwise close picks the seal, and any other control is a tab whose selected look
 * is read from the supplier on each frame.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * An action widget drawn with the Chronicle's own skin: a {@link ChronicleSkin#tab} segment, the
 * {@link ChronicleSkin#close} seal, or a button plate.
 */
public final class ChronicleControl extends AbstractButton {

    private final Sprite icon;
    /**
     * Read on every render, so a tab's highlight follows outside state without rebuilding the
     * control.
     */
    private final BooleanSupplier selected;
    private final Runnable action;
    private final boolean close;
    /**
     * Not final because only plate() sets it, after construction.
     */
    private boolean plate;

    public ChronicleControl(Rect rect, Component message, Sprite icon,
                            BooleanSupplier selected, Runnable action, boolean close) {
        super(rect.x(), rect.y(), rect.w(), rect.h(), message);
        this.icon = icon;
        this.selected = selected;
        this.action = action;
        this.close = close;
    }

    /** A control drawn as a button plate rather than a tab or the close seal. */
    public static ChronicleControl plate(Rect rect, Component message, Sprite icon, Runnable action) {
        // Selection is fixed at false, and renderWidget passes false to the plate skin anyway.
        ChronicleControl control = new ChronicleControl(rect, message, icon, () -> false, action, false);
        control.plate = true;
        return control;
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Built from the current position and size on each frame, so later moves or resizes show
        // up.
        Rect rect = new Rect(getX(), getY(), width, height);
        if (plate) {
            // Hover and keyboard focus both map to HOVER.
            SpriteFamilies.State state = isHoveredOrFocused()
                    ? SpriteFamilies.State.HOVER : SpriteFamilies.State.NORMAL;
            ChronicleSkin.button(graphics, rect, false, state);
            ChronicleSkin.buttonContent(graphics, rect, getMessage(), icon, false, state);
        } else if (close) {
            ChronicleSkin.close(graphics, rect, isHoveredOrFocused());
        } else {
            ChronicleSkin.tab(graphics, rect, selected.getAsBoolean(), isHoveredOrFocused(), icon, getMessage());
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
