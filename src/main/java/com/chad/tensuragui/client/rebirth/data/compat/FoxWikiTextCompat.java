package com.chad.tensuragui.client.rebirth.data.compat;

import com.foxablazeaqzl.wiki.client.FoxWikiData;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Descriptions borrowed from Fox Wiki's client data for race and skill ids.
 */
public final class FoxWikiTextCompat {
    private FoxWikiTextCompat() {}

    /** The wiki's description for the id, or absent when the wiki is not installed, holds no
     *  entry for the id, or its reader is not reachable. Blank descriptions are no description. */
    @Nullable
    public static String description(ResourceLocation id) {
        if (id == null) return null;
        try {
            Optional<String> wiki = FoxWikiData.getDescription(id);
            // A null Optional is handled like an empty one.
            return wiki == null ? null : wiki.filter(text -> !text.isBlank()).orElse(null);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}
