package io.github.manasmods.tensura.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the Tensura screens {@code ScreenHelper.openScreen(int)} opens by page id (settings,
 * evolution and the pages add-ons hang there). The stand-in draws the page's title only.
 */
public class TensuraPageScreen extends Screen {
    private final int page;

    public TensuraPageScreen(int page) {
        super(Component.translatable("tensura.main_menu.page." + page));
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, 10, 10, 0xFFFFFF);
    }
}
