package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: a widget that
 * calls {@link #onPress()} when clicked, or on Enter/Space/keypad Enter while focused.
 */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the centred message. The game also draws the button's sprite background and
        // scrolls a message that is too wide for the button.
        renderString(guiGraphics, Minecraft.getInstance().font, (active ? 0xFFFFFF : 0xA0A0A0)
                | ((int) Math.ceil(alpha * 255.0F) << 24));
    }

    public void renderString(GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int color) {
        if (font == null) return;
        int textWidth = font.width(getMessage());
        guiGraphics.drawString(font, getMessage(), getX() + (getWidth() - textWidth) / 2,
                getY() + (getHeight() - 8) / 2, color);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onPress();
            return true;
        }
        return false;
    }
}
