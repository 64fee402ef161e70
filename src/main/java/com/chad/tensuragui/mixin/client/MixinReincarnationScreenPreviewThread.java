/*
 * Makes ReincarnationScreen.getSelectedRace return null when it is called from any thread other
 * than the render thread, and leaves calls on the render thread untouched.
 */
package com.chad.tensuragui.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The selected race is only reported on the render thread; off-thread queries get no race. */
@Mixin(value = ReincarnationScreen.class, remap = false)
public abstract class MixinReincarnationScreenPreviewThread
{
	/**
	 * require = 1 makes mixin application fail if getSelectedRace cannot be found, unlike the
	 * optional hooks in this package; any caller off the render thread must cope with a null race.
	 */
	@Inject(method = "getSelectedRace()Lio/github/manasmods/manascore/race/api/ManasRace;",
		at = @At("HEAD"), cancellable = true, require = 1, remap = false)
	private void tensura_gui$noServerThreadPreview(CallbackInfoReturnable<ManasRace> result)
	{
		if(!RenderSystem.isOnRenderThread())
			result.setReturnValue(null);
	}
}
