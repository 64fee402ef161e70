/*
 * Exposes Font's private fonts field, the function that turns a font location into the FontSet
 * used to draw with that font.
 */
package com.chad.tensuragui.mixin.client;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the font-set lookup of a {@code Font}. */
@Mixin(Font.class)
public interface FontAccessor {
    /**
     * Returns the lookup function itself; callers apply it to a location to get a set.
     */
    @Accessor("fonts")
    Function<ResourceLocation, FontSet> tensuragui$fontSets();
}
