/*
 * Forwards each soul grade level list that ST Extras' player storage receives to SoulGradeSync,
 * before the storage's own handler runs.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.stextras.SoulGradeSync;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Captures ST Extras' soul grade level sync as it arrives. */
@Pseudo
@Mixin(targets = "org.crypticdev.stextras.storage.STExtarsStorage$Player", remap = false)
public abstract class MixinStExtrasSoulGradeSync
{
	/**
	 * The hook injects at HEAD without cancelling, so ST Extras still processes the same list
	 * after SoulGradeSync.accept has seen it; the target method is static, so the handler is
	 * static too.
	 */
	@SuppressWarnings("target")
	@Inject(method = "acceptSoulGradeLevelSync(Ljava/util/List;)V",
		at = @At("HEAD"), require = 0, remap = false)
	private static void tensura_gui$captureThresholds(List<Integer> levels, CallbackInfo callback)
	{
		SoulGradeSync.accept(levels);
	}
}
