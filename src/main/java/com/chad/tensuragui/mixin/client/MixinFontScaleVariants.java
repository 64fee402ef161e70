/*
 * Rewrites the location passed to getFontSetCached before the lookup runs. When menu text is on,
 * it first uses the UiFonts mapping if that set is loaded, then always passes the result through
 * FontScale's scale variant.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.ui.FontScale;
import com.chad.tensuragui.client.ui.UiFonts;

import java.util.Map;

import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Redirects font lookups to the menu font chosen by {@link UiFonts#map}, when
 * that font set is loaded, and then to its scaled variant via
 * {@link FontScale#forScale}.
 */
@Mixin(value = FontManager.class, remap = false)
public abstract class MixinFontScaleVariants {
    /**
     * FontManager's loaded font sets, keyed by location; read only to check that a mapped font
     * exists.
     */
    @Shadow
    @Final
    private Map<ResourceLocation, FontSet> fontSets;

    @ModifyVariable(
            method = "getFontSetCached(Lnet/minecraft/resources/ResourceLocation;)"
                    + "Lnet/minecraft/client/gui/font/FontSet;",
            at = @At("HEAD"),
            argsOnly = true
    )
    private ResourceLocation tensura_gui$scaleVariant(ResourceLocation fontLocation) {
        // The comparison is by identity, so any different instance that map returns is treated as
        // a mapping.
        ResourceLocation mapped = UiFonts.menuText() ? UiFonts.map(fontLocation) : fontLocation;
        // The original location is kept unless the mapped one is a loaded key.
        if (mapped != fontLocation && this.fontSets.containsKey(mapped)) {
            fontLocation = mapped;
        }

        // Scaling applies to whichever location survived, mapped or not.
        return FontScale.forScale(fontLocation);
    }
}
