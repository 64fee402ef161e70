/*
 * Recolours the Ender Crate screen's labels by replacing the 0x404040 literal in its renderLabels
 * with the theme colour for that screen.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.container.ContainerTheme;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Applies the theme's label colour to the Ender Crate, whose labels are drawn
 * in {@code 0x404040}.
 */
@Pseudo
@Mixin(
        targets = "de.ellpeck.naturesaura.gui.GuiEnderCrate",
        remap = false
)
public abstract class MixinEnderCrateLabels {
    @ModifyConstant(
            method = "renderLabels(Lnet/minecraft/client/gui/GuiGraphics;II)V",
            constant = @Constant(intValue = 0x404040),
            require = 0,
            remap = false
    )
    private int tensura_gui$labelColor(int color) {
        // Every matching literal gets the same themed colour.
        return ContainerTheme.labelColor((Screen) (Object) this, color);
    }
}
