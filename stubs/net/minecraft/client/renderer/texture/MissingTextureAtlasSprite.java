package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.client.renderer.texture.MissingTextureAtlasSprite: the missing-texture name. */
public final class MissingTextureAtlasSprite {
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {}

    public static ResourceLocation getLocation() { return MISSING; }

    /** Stand-in-internal: a 16 x 16 missing sprite on the given atlas. */
    public static TextureAtlasSprite sprite(ResourceLocation atlas) {
        return new TextureAtlasSprite(atlas, new SpriteContents(MISSING, 16, 16), 16, 16, 0, 0);
    }
}
