/*
 * Suppresses the sage core's render whenever GreatSageMenu reports that it is drawing, so inside
 * the menu the core draws nothing of its own.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.greatsage.GreatSageMenu;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels the sage core render while {@link GreatSageMenu} is drawing. */
@Pseudo
@Mixin(
        targets = "dev.dedek.greatsage.client.SageCore",
        remap = false
)
public abstract class MixinGreatSageCore {

    @Inject(
            method = "render(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFIF)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void tensuraInterface$core(
            GuiGraphics g, float x0, float y0, float width, float height,
            float animation, float time, int seed, float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole body; outside menu drawing the core renders
        // unchanged.
        if (GreatSageMenu.drawing()) {
            ci.cancel();
        }
    }
}
