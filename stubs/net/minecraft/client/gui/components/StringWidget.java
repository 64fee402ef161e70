package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.components.StringWidget: a non-interactive
 * line of text, aligned left, centred or right within its box.
 */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private int color = 0xFFFFFF;
    private float alignX = 0.5F;

    public StringWidget(Component message, Font font) {
        this(0, 0, font.width(message.getVisualOrderText()), 9, message, font);
    }

    public StringWidget(int width, int height, Component message, Font font) {
        this(0, 0, width, height, message, font);
    }

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
        this.active = false;
    }

    public StringWidget setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public Font getFont() {
        return font;
    }

    private StringWidget horizontalAlignment(float alignX) {
        this.alignX = alignX;
        return this;
    }

    public StringWidget alignLeft() {
        return horizontalAlignment(0.0F);
    }

    public StringWidget alignCenter() {
        return horizontalAlignment(0.5F);
    }

    public StringWidget alignRight() {
        return horizontalAlignment(1.0F);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Text wider than the box is drawn whole here and starts left of the box, while
        // Minecraft's StringWidget clips it to the width with an ellipsis.
        Component message = getMessage();
        int textWidth = font.width(message);
        int x = getX() + Math.round(alignX * (getWidth() - textWidth));
        int y = getY() + (getHeight() - 9) / 2;
        guiGraphics.drawString(font, message, x, y, color);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
