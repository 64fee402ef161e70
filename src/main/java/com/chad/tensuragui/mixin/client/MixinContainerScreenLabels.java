/*
 * Routes the drawString calls in renderLabels through a wrapper that swaps in ContainerTheme's
 * label colour and can skip drawing the title.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.container.ContainerTheme;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Applies the theme's label colour to the title and the player-inventory label,
 * and skips drawing the title when the theme hides it.
 */
@Mixin(value = AbstractContainerScreen.class, remap = false)
public abstract class MixinContainerScreenLabels {

    /**
     * With require = 2, the mixin fails to apply unless renderLabels has two matching drawString
     * calls: the title and the player-inventory label.
     */
    @WrapOperation(
            method = "renderLabels(Lnet/minecraft/client/gui/GuiGraphics;II)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;"
                            + "drawString(Lnet/minecraft/client/gui/Font;"
                            + "Lnet/minecraft/network/chat/Component;IIIZ)I",
                    remap = false
            ),
            require = 2,
            remap = false
    )
    private int tensura_gui$themeLabels(
            GuiGraphics graphics,
            Font font,
            Component text,
            int x,
            int y,
            int color,
            boolean dropShadow,
            Operation<Integer> drawString
    ) {
        // The mixin is merged into AbstractContainerScreen, so this cast yields the screen being
        // rendered.
        Screen screen = (Screen) (Object) this;
        // When the themed colour equals the incoming one, the code treats this as no theme
        // override, so the title is never hidden.
        int themed = ContainerTheme.labelColor(screen, color);

        // The title is recognised by identity with getTitle(), not by its text, so the inventory
        // label is drawn even if its wording matches.
        if (
                themed != color
                        && text == screen.getTitle()
                        && ContainerTheme.hideTitle(screen)
        ) {
            // Nothing is drawn; x is returned in place of drawString's result.
            return x;
        }
        // Draws with the original text, position and shadow, but with the themed colour.
        return drawString.call(graphics, font, text, x, y, themed, dropShadow);
    }
}
