/*
 * Lets the replacement Great Sage menu suppress the host's own shell effect by cancelling that
 * draw call while GreatSageMenu reports that drawing is in progress.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.greatsage.GreatSageMenu;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the Great Sage menu shell while {@link GreatSageMenu#drawing()} reports
 * that the replacement menu is being drawn.
 */
@Pseudo
@Mixin(targets = "dev.dedek.greatsage.client.SageMenuFx", remap = false)
public abstract class MixinGreatSageShell {

    /**
     * The handler is static because the target shell method is static. Its parameters must copy
     * the target's seven floats before CallbackInfo, even though none of them is read.
     */
    @Inject(
            method = "shell(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFF)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private static void tensuraInterface$shell(GuiGraphics graphics, float x, float y, float width, float height,
                                               float ticks, float progress, float phase, CallbackInfo info) {
        // The flag is checked on every call, so the shell draws normally whenever it is off.
        if (GreatSageMenu.drawing()) {
            // Cancelling at HEAD returns before any of the original body runs, which is enough
            // because the target returns void.
            info.cancel();
        }
    }
}
