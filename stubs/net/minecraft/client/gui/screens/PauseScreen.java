package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.PauseScreen: the Esc menu. The full
 * menu has a "Back to Game" button; the reduced one (F3+Esc) shows nothing.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        // Minecraft's full menu has more buttons than this one.
        if (showPauseMenu) {
            addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose())
                    .bounds(width / 2 - 102, height / 4 + 24 - 16, 204, 20).build());
        }
    }
}
