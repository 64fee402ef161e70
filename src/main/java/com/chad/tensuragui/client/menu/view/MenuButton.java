/*
 * A skinned button built on the base button widget, reading its state live: the selected, enabled,
 * label and color suppliers are asked each frame rather than stored as values. The fluent setters
 * return this, so a caller builds the button and then chains them. Each frame, renderWidget copies
 * the enabled supplier into the base active flag, paints the skin tile chosen by kind, then draws
 * the label clipped inside the rect. onPress checks the enabled supplier again before running the
 * action.
 */
package com.chad.tensuragui.client.menu.view;

import com.chad.tensuragui.client.layout.Rect;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A skinned button: paints the skin's tab or button tile, centres its label
 * clipped to the rect, and carries an optional tooltip.
 */
public class MenuButton extends AbstractButton {
    public enum Kind { TAB, BUTTON, CHIP }

    private final Kind kind;
    private final MenuSkin skin;
    private final Runnable action;
    /**
     * Default suppliers: never selected and always enabled until a caller replaces them.
     */
    private BooleanSupplier selected = () -> false;
    private BooleanSupplier enabled = () -> true;
    /**
     * -1 marks the fixed color as unset, so the skin's text colors apply.
     */
    private int textColorOverride = -1;
    /**
     * Null means getMessage falls back to the label given to the constructor.
     */
    private Supplier<Component> dynamicMessage;
    private IntSupplier dynamicColor;

    public MenuButton(Kind kind, MenuSkin skin, Rect rect, Component label,
                      Runnable action) {
        // Position and size are read from rect once, here.
        super(rect.x(), rect.y(), rect.w(), rect.h(), label);
        this.kind = kind;
        this.skin = skin;
        this.action = action;
    }

    public MenuButton selected(BooleanSupplier supplier) { this.selected = supplier; return this; }
    public MenuButton enabled(BooleanSupplier supplier) { this.enabled = supplier; return this; }

    public MenuButton tooltip(Component lines) {
        // Passing null clears any tooltip set earlier.
        setTooltip(lines == null ? null : Tooltip.create(lines));
        return this;
    }

    public MenuButton textColor(int color) { this.textColorOverride = color; return this; }

    /** Live label, read each time the message is asked for. */
    public MenuButton label(Supplier<Component> supplier) {
        this.dynamicMessage = supplier;
        return this;
    }

    /** Live text color per frame; beats the fixed text color, -1 means unset. */
    public MenuButton textColor(IntSupplier supplier) { this.dynamicColor = supplier; return this; }

    @Override
    public Component getMessage() {
        // Render calls this twice per frame, once to measure and once to draw, so the supplier
        // runs twice.
        if (dynamicMessage != null) {
            // A null label renders as empty.
            Component message = dynamicMessage.get();
            return message == null ? Component.empty() : message;
        }
        return super.getMessage();
    }

    public boolean isSelected() { return selected.getAsBoolean(); }

    @Override
    public void onPress() {
        // The supplier is checked at press time as well, since active is only refreshed when the
        // widget renders.
        if (enabled.getAsBoolean()) {
            action.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Keeps the base active flag in step with the supplier for input handling between frames.
        active = enabled.getAsBoolean();
        Rect rect = new Rect(getX(), getY(), getWidth(), getHeight());
        boolean hovered = isHoveredOrFocused();
        switch (kind) {
            // Tabs never show a disabled look; BUTTON and CHIP share the same button tile.
            case TAB -> skin.tab(graphics, rect, isSelected(), hovered);
            case BUTTON, CHIP -> skin.button(graphics, rect, active, hovered, isSelected());
        }
        Font font = Minecraft.getInstance().font;
        // Precedence: live color, then fixed color, then the skin's enabled or
        // disabled text color; -1 means unset.
        int dynamicValue = dynamicColor == null ? -1 : dynamicColor.getAsInt();
        // Example: with a live supplier returning -1 and a fixed color set, the fixed color wins;
        // with neither, an inactive button uses textDim.
        int baseColor = dynamicValue != -1 ? dynamicValue : textColorOverride != -1 ? textColorOverride
                : active ? skin.text() : skin.textDim();
        int textWidth = font.width(getMessage());
        // Text is centred but starts at least 2 px in: width 40 with text 30 gives x+5, while text
        // 60 gives x+2 and the overflow is clipped.
        int tx = rect.x() + Math.max(2, (rect.w() - textWidth) / 2);
        // Centres an 8 px line: a 14 px tall button puts the text 3 px down.
        int ty = rect.y() + (rect.h() - 8) / 2;
        // The clip is 1 px in from each side so text stays off the side edges; it must be disabled
        // after drawing.
        graphics.enableScissor(rect.x() + 1, rect.y(), rect.right() - 1, rect.bottom());
        graphics.drawString(font, getMessage(), tx, ty, baseColor, false);
        graphics.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
