package io.github.manasmods.tensura.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.client.screen.MainScreen: Tensura's main menu,
 * opened by the main menu key. The stand-in draws its title only.
 */
public class MainScreen extends Screen {
    public MainScreen() {
        super(Component.translatable("tensura.main_menu"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, 10, 10, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
