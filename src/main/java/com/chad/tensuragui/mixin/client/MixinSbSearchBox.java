/*
 * Restyles SophisticatedCore's search box whenever SbThemedControls chooses to, and keeps the
 * original drawing where it declines. The background fill in renderBg is wrapped so that
 * drawSearchBox can draw a themed field instead. The two text colour literals used by the
 * constructor and setFocused go through searchTextColor, and the constructor's empty-field hint
 * string goes through searchHint. Every injector uses require = 0, so a missing target leaves only
 * that part unchanged.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.sbcore.SbThemedControls;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Adapts SophisticatedCore's search box to an active Tensura Interface. */
@Pseudo
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.client.gui.SearchBox", remap = false)
public abstract class MixinSbSearchBox
{
	@WrapOperation(method = "renderBg(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/Minecraft;II)V",
		at = @At(value = "INVOKE",
			target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V",
			remap = false), require = 0, remap = false)
	private void tensura_gui$themedField(GuiGraphics graphics, int left, int top, int right, int bottom,
		int color, Operation<Void> original)
	{
		// drawSearchBox returns true when it drew the field itself. On false the original fill
		// runs with its original colour, and each fill call in renderBg passes through this check.
		if(!SbThemedControls.drawSearchBox(graphics, this, left, top, right, bottom))
			original.call(graphics, left, top, right, bottom, color);
	}

	/**
	 * The same literal is swapped in both the constructor and setFocused, and searchTextColor
	 * receives the original value, which it can hand back unchanged.
	 */
	@SuppressWarnings("target")
	@ModifyConstant(method = { "<init>", "setFocused(Z)V" },
		constant = @Constant(intValue = 12303291), require = 0, remap = false)
	private int tensura_gui$unfocusedColor(int original)
	{
		return SbThemedControls.searchTextColor(original);
	}

	/**
	 * This matches every int constant -1 in setFocused, so any other use of -1 in that method
	 * would also pass through searchTextColor.
	 */
	@SuppressWarnings("target")
	@ModifyConstant(method = "setFocused(Z)V",
		constant = @Constant(intValue = -1), require = 0, remap = false)
	private int tensura_gui$focusedColor(int original)
	{
		return SbThemedControls.searchTextColor(original);
	}

	@ModifyArg(method = "<init>",
		at = @At(value = "INVOKE",
			target = "Lnet/p3pp3rf1y/sophisticatedcore/client/gui/SearchBox;setUnfocusedEmptyHint(Ljava/lang/String;)V",
			remap = false), index = 0, require = 0, remap = false)
	private String tensura_gui$hint(String hint)
	{
		// Only the argument passed to setUnfocusedEmptyHint in the constructor is replaced; the
		// call itself still runs.
		return SbThemedControls.searchHint(hint);
	}
}
