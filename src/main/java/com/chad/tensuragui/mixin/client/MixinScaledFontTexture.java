package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.ui.FontAtlasSampling;
import com.chad.tensuragui.client.ui.SmoothText;

import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Forces linear filtering on textures chosen by FontAtlasSampling and on font atlases while smooth text is active. */
@Mixin(value = AbstractTexture.class, remap = false)
public abstract class MixinScaledFontTexture
{
	@ModifyVariable(method = "setFilter(ZZ)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private boolean tensura_gui$smoothCanvas(boolean bilinear)
	{
		// Only ever turns filtering on: a caller's true is kept, and false becomes true for chosen
		// textures or for font atlases while smooth text is active.
		return bilinear || FontAtlasSampling.smooth((AbstractTexture) (Object) this)
			|| (Object) this instanceof FontTexture && SmoothText.active();
	}
}
