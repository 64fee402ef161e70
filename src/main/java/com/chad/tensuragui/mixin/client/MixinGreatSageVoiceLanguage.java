/*
 * Replaces the Great Sage voice/language screen's drawing and button placement with the
 * interface's own while the interface is enabled. Each hook injects at the head of a target method
 * and overrides it only when its condition holds. Because every hook uses require = 0 and the
 * class is @Pseudo, a missing screen or method is skipped instead of failing. Background drawing
 * is cancelled whenever the interface is enabled, and the full render is cancelled when
 * GreatSageVoice.render reports that it drew. Button X, the shared button Y and the hover test for
 * the later choice all read the layout from GreatSageVoice.layout for this screen.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.greatsage.GreatSageVoice;
import com.chad.tensuragui.client.config.InterfaceClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Draws Great Sage's voice/language screen and lays out its choices through the interface. */
@Pseudo
@Mixin(targets = "dev.dedek.greatsage.client.VoiceLanguageScreen", remap = false)
public abstract class MixinGreatSageVoiceLanguage
{
	/**
	 * With the interface enabled, the screen's own background is never drawn, and drawing is left
	 * to the render hook below.
	 */
	@Inject(method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
		at = @At("HEAD"), cancellable = true, require = 0)
	private void tensuragui$voiceBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta,
		CallbackInfo callback)
	{
		if(InterfaceClientConfig.enabled())
			callback.cancel();
	}

	@SuppressWarnings("target")
	@Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("HEAD"),
		cancellable = true, require = 0)
	private void tensuragui$voicePrompt(GuiGraphics graphics, int mouseX, int mouseY, float delta,
		CallbackInfo callback)
	{
		// GreatSageVoice.render decides whether it took over; a false return lets the screen's own
		// render run after this hook.
		if(GreatSageVoice.render(graphics, (Screen) (Object) this, mouseX, mouseY))
			callback.cancel();
	}

	/**
	 * Each choice index gets its own X from the layout.
	 */
	@SuppressWarnings("target")
	@Inject(method = "buttonX(I)I", at = @At("HEAD"), cancellable = true, require = 0)
	private void tensuragui$choiceX(int index, CallbackInfoReturnable<Integer> result)
	{
		if(InterfaceClientConfig.enabled())
			result.setReturnValue(GreatSageVoice.layout((Screen) (Object) this).choice(index).x());
	}

	/**
	 * buttonY takes no index, so the Y of choice 0 is returned for every button.
	 */
	@SuppressWarnings("target")
	@Inject(method = "buttonY()I", at = @At("HEAD"), cancellable = true, require = 0)
	private void tensuragui$choiceY(CallbackInfoReturnable<Integer> result)
	{
		if(InterfaceClientConfig.enabled())
			result.setReturnValue(GreatSageVoice.layout((Screen) (Object) this).choice(0).y());
	}

	/**
	 * Hover and click detection for the later choice uses the layout's rectangle, so it matches
	 * where the interface placed that choice.
	 */
	@SuppressWarnings("target")
	@Inject(method = "overLater(DD)Z", at = @At("HEAD"), cancellable = true, require = 0)
	private void tensuragui$later(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> result)
	{
		if(InterfaceClientConfig.enabled())
			result.setReturnValue(GreatSageVoice.layout((Screen) (Object) this).later().contains(mouseX, mouseY));
	}
}
