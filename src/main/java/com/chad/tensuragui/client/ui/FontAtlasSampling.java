/*
 * Records oversampled glyph atlases from the mod's own namespace and switches them to linear
 * filtering unless the pixel font is selected. smooth lets other code ask, per texture, whether
 * linear sampling applies under the current choice.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.font.SheetGlyphInfo;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Tracks the mod's oversampled glyph atlases so they are sampled linearly, unless the pixel font
 * is chosen.
 */
public final class FontAtlasSampling {
    /**
     * Weak keys let atlases dropped elsewhere leave the set.
     */
    private static final Set<FontTexture> SMOOTH =
            Collections.newSetFromMap(new WeakHashMap<>());

    private FontAtlasSampling() {}

    public static void register(ResourceLocation sheet, FontTexture texture, SheetGlyphInfo info) {
        // Each qualifying atlas is recorded even under the pixel font, so smooth can answer for it
        // later.
        if ("tensura_gui".equals(sheet.getNamespace()) && info.getOversample() > 1.0f) {
            SMOOTH.add(texture);
            if (UiFonts.choice() != UiFonts.Choice.PIXEL) {
                texture.setFilter(true, false);
            }
        }
    }

    public static boolean smooth(AbstractTexture texture) {
        return UiFonts.choice() != UiFonts.Choice.PIXEL && SMOOTH.contains(texture);
    }
}
