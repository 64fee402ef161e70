package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.rebirth.RebirthWorldSkip;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the per-frame world render when {@link RebirthWorldSkip} says the
 * Rebirth screen covers it. Any failure in that check renders the world as usual.
 */
@Mixin(value = GameRenderer.class, remap = false, priority = 500)
public abstract class MixinGameRendererSkipWorld {

    /**
     * priority 500 makes this head check apply before mixins with the default priority.
     */
    @Inject(
            method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void tensura_gui$skipWorldBehindRebirth(DeltaTracker deltaTracker, CallbackInfo ci) {
        boolean skip;
        try {
            skip = RebirthWorldSkip.skip();
        } catch (RuntimeException | LinkageError e) {
            skip = false;
        }

        if (skip) {
            ci.cancel();
        }
    }
}
