package net.minecraft.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.gui.GuiSpriteScaling;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.GuiSpriteManager: the GUI sprite atlas. The stand-in loads no
 * art, so it holds only the sprites registered through {@link #register}; any other name gives the missing sprite
 * (as the game's atlas does for an absent sprite), stretched.
 */
public class GuiSpriteManager {
    public static final ResourceLocation GUI_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/gui.png");

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private final Map<TextureAtlasSprite, GuiSpriteScaling> scalings = new HashMap<>();
    private final TextureAtlasSprite missing = MissingTextureAtlasSprite.sprite(GUI_ATLAS);

    public GuiSpriteManager() {}

    /** Stand-in-internal: puts a sprite of that size and scaling on the atlas. */
    public TextureAtlasSprite register(ResourceLocation name, int width, int height, GuiSpriteScaling scaling) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(GUI_ATLAS, new SpriteContents(name, width, height),
                Math.max(1, width), Math.max(1, height), 0, 0);
        sprites.put(name, sprite);
        scalings.put(sprite, scaling);
        return sprite;
    }

    public TextureAtlasSprite getSprite(ResourceLocation location) {
        return sprites.getOrDefault(location, missing);
    }

    public GuiSpriteScaling getSpriteScaling(TextureAtlasSprite sprite) {
        // Scaling comes only from this map, with DEFAULT for unregistered sprites; Minecraft reads
        // it from the sprite's metadata.
        return scalings.getOrDefault(sprite, GuiSpriteScaling.DEFAULT);
    }
}
