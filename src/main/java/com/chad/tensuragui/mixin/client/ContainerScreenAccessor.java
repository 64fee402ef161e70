/*
 * Gives code outside the class read and write access to AbstractContainerScreen's private
 * slotColor field through two generated accessor methods.
 */
package com.chad.tensuragui.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Opens {@code AbstractContainerScreen}'s private {@code slotColor}. */
@Mixin(value = AbstractContainerScreen.class, remap = false)
public interface ContainerScreenAccessor {
    @Accessor(value = "slotColor", remap = false)
    int tensuraInterface$getSlotColor();

    /**
     * Replaces the stored value directly and keeps no copy of the old one, so a caller that
     * changes it temporarily has to restore it itself.
     */
    @Accessor(value = "slotColor", remap = false)
    void tensuraInterface$setSlotColor(int slotColor);
}
