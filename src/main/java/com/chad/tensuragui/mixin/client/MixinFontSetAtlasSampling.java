package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.ui.FontAtlasSampling;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Hands each new glyph atlas page of a font set to {@link FontAtlasSampling#register}. */
@Mixin(value = FontSet.class, remap = false)
public abstract class MixinFontSetAtlasSampling {
    /**
     * The font set's own id, passed along so each registered page is tied to the font it belongs
     * to.
     */
    @Shadow
    @Final
    private ResourceLocation name;

    /**
     * Targets the FontTexture constructor call inside stitch, so the hook sees each page once,
     * when stitch creates it, and never for glyphs added to an existing page.
     */
    @ModifyExpressionValue(
            method = "stitch(Lcom/mojang/blaze3d/font/SheetGlyphInfo;)"
                    + "Lnet/minecraft/client/gui/font/glyphs/BakedGlyph;",
            at = @At(value = "NEW", target = "net/minecraft/client/gui/font/FontTexture")
    )
    private FontTexture tensura_gui$trackAtlas(FontTexture texture, @Local(argsOnly = true) SheetGlyphInfo info) {
        // The page is registered as it is made, with the glyph that needed it.
        FontAtlasSampling.register(this.name, texture, info);
        // Returned unchanged; the hook only observes, so the font set keeps the same texture that
        // was registered.
        return texture;
    }
}
