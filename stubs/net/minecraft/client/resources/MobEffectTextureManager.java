package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

/** Stand-in for Minecraft's net.minecraft.client.resources.MobEffectTextureManager: no effect atlas; no sprite. */
public class MobEffectTextureManager {
    /**
     * Always null here; the game returns a sprite.
     */
    public TextureAtlasSprite get(Holder<MobEffect> effect) {
        return null;
    }
}
