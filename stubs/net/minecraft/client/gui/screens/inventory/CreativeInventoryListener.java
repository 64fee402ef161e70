package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeInventoryListener:
 * reports slot changes of the creative player's inventory menu as creative item adds.
 */
public class CreativeInventoryListener implements ContainerListener {
    private final Minecraft minecraft;

    public CreativeInventoryListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void slotChanged(AbstractContainerMenu menu, int slotIndex, ItemStack stack) {
        // With no game mode this stub does nothing, whereas the game's listener calls gameMode
        // without a check.
        if (minecraft.gameMode != null) minecraft.gameMode.handleCreativeModeItemAdd(stack, slotIndex);
    }

    public void dataChanged(AbstractContainerMenu menu, int dataSlotIndex, int value) {
    }
}
