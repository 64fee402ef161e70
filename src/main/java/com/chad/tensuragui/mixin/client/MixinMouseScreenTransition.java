/*
 * Cancels Minecraft's mouse grab whenever ScreenTransitions reports that it holds the cursor, so
 * the cursor stays released during a transition; once holdsCursor returns false, grabMouse runs as
 * normal.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.ui.ScreenTransitions;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the cursor free while a screen transition holds it. */
@Mixin(value = MouseHandler.class, remap = false)
public abstract class MixinMouseScreenTransition
{
	@Inject(method = "grabMouse()V", at = @At("HEAD"), cancellable = true)
	private void tensura_gui$keepCursor(CallbackInfo callback)
	{
		if(ScreenTransitions.holdsCursor())
			callback.cancel();
	}
}
