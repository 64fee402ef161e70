/*
 * Narrows the vanilla outside-click test on container screens so that a point over the mod's
 * container chrome counts as inside. Both mouseClicked and mouseReleased go through the same
 * wrapper, so press and release always agree.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.container.ContainerChrome;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Keeps a click on the container chrome from counting as a click outside the screen.
 *
 * <p>Applied to both {@code mouseClicked} and {@code mouseReleased}.
 */
@Mixin(value = AbstractContainerScreen.class, remap = false)
public abstract class MixinContainerScreenClickOutside {

    /**
     * With require = 2, mixin application fails unless it finds both hasClickedOutside calls, one
     * in each listed method, so a change to either target shows up at load.
     */
    @WrapOperation(
            method = {
                    "mouseClicked(DDI)Z",
                    "mouseReleased(DDI)Z"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;"
                            + "hasClickedOutside(DDIII)Z",
                    remap = false
            ),
            require = 2,
            remap = false
    )
    private boolean tensura_gui$chromeIsInside(
            AbstractContainerScreen<?> screen,
            double mouseX,
            double mouseY,
            int leftPos,
            int topPos,
            int imageWidth,
            Operation<Boolean> hasClickedOutside
    ) {
        // A click counts as outside only when vanilla says so and the point is not over the
        // chrome. Vanilla runs first, and the chrome check is skipped when vanilla already says
        // inside. For example, a click left of leftPos that lands on chrome gives true && !true,
        // which is false.
        return hasClickedOutside.call(screen, mouseX, mouseY, leftPos, topPos, imageWidth)
                && !ContainerChrome.isOverChrome(screen, mouseX, mouseY);
    }
}
