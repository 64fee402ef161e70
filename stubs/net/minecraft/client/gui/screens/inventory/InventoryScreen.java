package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: the survival
 * inventory over the player's inventory menu. As in the game, opening it in a game mode with
 * infinite items opens the CreativeModeInventoryScreen instead. Entity previews draw nothing.
 */
public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
        this.titleLabelX = 97;
    }

    @Override
    protected void init() {
        if (minecraft != null && minecraft.gameMode != null && minecraft.gameMode.hasInfiniteItems()
                && minecraft.player != null) {
            minecraft.setScreen(new CreativeModeInventoryScreen(minecraft.player,
                    minecraft.player.connection.enabledFeatures(), minecraft.options.operatorItemsTab().get()));
        } else {
            // The game also adds the recipe book button and panel here; this stub adds neither.
            super.init();
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
    }

    /**
     * Draws nothing in this stub, where the game draws the inventory background and the player
     * model beside it.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
    }

    public static void renderEntityInInventory(GuiGraphics guiGraphics, float x, float y, float scale,
            Vector3f translate, Quaternionf pose, @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
    }
}
