package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.BlastFurnaceScreen: a plain container
 * screen over its menu (the stand-in takes any menu and draws no background).
 */
public class BlastFurnaceScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    /**
     * No recipe book button, unlike Minecraft's furnace screens.
     */
    public BlastFurnaceScreen(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
