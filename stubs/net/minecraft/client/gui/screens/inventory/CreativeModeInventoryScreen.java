package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen:
 * the creative inventory; the stand-in shows the player's inventory menu without the item tabs.
 */
public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    private final boolean displayOperatorCreativeTab;

    public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet enabledFeatures,
            boolean displayOperatorCreativeTab) {
        super(player.inventoryMenu, player.getInventory(), Component.empty());
        this.imageHeight = 136;
        this.imageWidth = 195;
        this.displayOperatorCreativeTab = displayOperatorCreativeTab;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    /**
     * Draws no labels in this stub, unlike the game, which draws the selected tab's title.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}
