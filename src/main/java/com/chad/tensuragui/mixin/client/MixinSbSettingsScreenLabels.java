/*
 * Routes the fixed label colour literal in SophisticatedCore's settings screen through
 * ContainerTheme.labelColor, passing the screen instance so the colour can depend on which screen
 * is drawing.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.container.ContainerTheme;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Adapts SophisticatedCore's programmatically rendered settings labels. */
@Pseudo
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.client.gui.SettingsScreen", remap = false)
public abstract class MixinSbSettingsScreenLabels
{
	/**
	 * Both renderLabels and renderSettingsTitle use the same literal, so one handler covers them;
	 * with require = 0, a renamed method just keeps its original colour.
	 */
	@SuppressWarnings("target")
	@ModifyConstant(method = { "renderLabels(Lnet/minecraft/client/gui/GuiGraphics;II)V",
			"renderSettingsTitle(Lnet/minecraft/client/gui/GuiGraphics;)V" },
		constant = @Constant(intValue = 4210752), require = 0, remap = false)
	private int tensura_gui$labelColor(int original)
	{
		return ContainerTheme.labelColor((Screen) (Object) this, original);
	}
}
