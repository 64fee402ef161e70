package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Tensura's io.github.manasmods.tensura.client.screen.ReincarnationScreen: lists the
 * menu's race pool (and Random); a click on a row, or the up and down keys, select through the menu's
 * buttons, and Enter confirms.
 */
public class ReincarnationScreen extends AbstractContainerScreen<ReincarnationMenu> {
    private static final int ROW = 12;
    private static final int TOP = 30;

    public ReincarnationScreen(ReincarnationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** The race picked in the menu, or null (none, or Random). */
    @Nullable
    protected ManasRace getSelectedRace() {
        return menu.getSelectedRace();
    }

    private void select(int index) {
        if (minecraft == null || minecraft.player == null || minecraft.gameMode == null) return;
        menu.clickMenuButton(minecraft.player, index);
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, index);
    }

    private void confirm() {
        if (minecraft == null || minecraft.gameMode == null || menu.getSelectedIndex() < 0) return;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, menu.isChangeRaceOnly() ? -2 : -1);
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, title, 10, 10, 0xFFFFFF);
        List<ManasRace> pool = menu.getRacePool();
        for (int i = 0; i <= pool.size(); i++) {
            Component name = i < pool.size() ? pool.get(i).getName() : Component.translatable("tensura.reincarnation_menu.random");
            int color = i == menu.getSelectedIndex() ? 0xFFFF55 : 0xFFFFFF;
            graphics.drawString(font, name, 20, TOP + i * ROW, color);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = (int) Math.floor((mouseY - TOP) / ROW);
        if (button == 0 && mouseY >= TOP && row >= 0 && row <= menu.getRacePool().size()) {
            select(row);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int size = menu.getRacePool().size() + 1;
        switch (keyCode) {
            case GLFW.GLFW_KEY_DOWN -> select(Math.floorMod(menu.getSelectedIndex() + 1, size));
            case GLFW.GLFW_KEY_UP -> select(Math.floorMod(menu.getSelectedIndex() - 1, size));
            case GLFW.GLFW_KEY_ENTER -> confirm();
            default -> {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }
}
