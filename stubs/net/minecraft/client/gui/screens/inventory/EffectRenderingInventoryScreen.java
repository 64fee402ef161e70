package net.minecraft.client.gui.screens.inventory;

/** Stand-in for net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen: skeleton, to be filled from the callers. */
public class EffectRenderingInventoryScreen {
}
