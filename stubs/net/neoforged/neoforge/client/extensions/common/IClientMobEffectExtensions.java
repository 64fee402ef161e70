package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions:
 * an effect's client-side rendering hooks. No effect registers any here, so every effect gets the
 * defaults (visible, vanilla icon).
 */
public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {
    };

    /**
     * Ignores the instance and always gives DEFAULT; NeoForge returns the effect's registered
     * extensions.
     */
    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        return DEFAULT;
    }

    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }

    /** Draws the icon itself and returns true, or returns false for the vanilla icon. */
    default boolean renderInventoryIcon(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen,
            GuiGraphics guiGraphics, int x, int y, int blitOffset) {
        return false;
    }

    default boolean renderInventoryText(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen,
            GuiGraphics guiGraphics, int x, int y, int blitOffset) {
        return false;
    }
}
