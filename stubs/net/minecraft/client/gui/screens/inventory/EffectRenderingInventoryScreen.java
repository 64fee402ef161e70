package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen:
 * a container screen that shows the player's status effects beside the image (after the
 * ScreenEvent.RenderInventoryMobEffects event, which may cancel them); the stand-in draws none.
 */
public abstract class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public EffectRenderingInventoryScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderEffects(guiGraphics, mouseX, mouseY);
    }

    public boolean canSeeEffects() {
        int left = this.leftPos + this.imageWidth + 2;
        return this.width - left >= 32;
    }

    private void renderEffects(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int left = this.leftPos + this.imageWidth + 2;
        int space = this.width - left;
        if (minecraft == null || minecraft.player == null || space < 32) return;
        // This stub posts the event even when the player has no active effects, a case the game
        // skips. It also draws no effects, whatever the event's outcome.
        NeoForge.EVENT_BUS.post(new ScreenEvent.RenderInventoryMobEffects(this, space, space < 120, left));
    }
}
