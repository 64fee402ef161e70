package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.mixin.client.FontAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

/** Builds fonts that resolve vanilla's default face to a chosen one. */
public final class FontFaces {
    private static final ResourceLocation DEFAULT =
            ResourceLocation.withDefaultNamespace("default");
    private static final ResourceLocation MINI_SANS =
            ResourceLocation.fromNamespaceAndPath("tensura_gui", "sans_8");
    private static Font source;
    private static final Map<ResourceLocation, Font> FACES = new HashMap<>();

    private FontFaces() {}

    /** Cached font whose default face is the given one and whose mini face is the small sans. */
    public static Font body(Font source, ResourceLocation face) {
        // A new source font drops every cached face, since those wrap the old source's font sets.
        if (FontFaces.source != source) {
            FontFaces.source = source;
            FACES.clear();
        }
        return FACES.computeIfAbsent(face, selected -> {
            Function<ResourceLocation, FontSet> fontSets = ((FontAccessor) source).tensuragui$fontSets();
            // Lookups for the default id go to the chosen face and the mini id goes to sans_8;
            // every other id resolves unchanged.
            return new Font(id -> fontSets.apply(id.equals(DEFAULT) ? selected
                    : id.equals(TextStyles.MINI) ? MINI_SANS : id), false);
        });
    }

    /**
     * Re-homes only vanilla's default face to the given one, unless the pixel font is chosen. Other
     * faces stay as they are.
     */
    public static Font optional(Font source, ResourceLocation face) {
        Function<ResourceLocation, FontSet> fontSets = ((FontAccessor) source).tensuragui$fontSets();
        // The pixel choice is read on every lookup, not when the font is built, so switching fonts
        // takes effect without rebuilding.
        return new Font(id -> fontSets.apply(id.equals(DEFAULT)
                && UiFonts.choice() != UiFonts.Choice.PIXEL ? face : id), false);
    }
}
