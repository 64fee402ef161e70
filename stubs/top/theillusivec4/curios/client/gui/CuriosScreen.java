package top.theillusivec4.curios.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

/** Stand-in for Curios' CuriosScreen: the inventory screen over a {@link CuriosContainer}; draws nothing itself. */
public class CuriosScreen extends EffectRenderingInventoryScreen<CuriosContainer> {
    public CuriosScreen(CuriosContainer menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Empty, whereas Curios' own screen draws its inventory and slot textures here.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
