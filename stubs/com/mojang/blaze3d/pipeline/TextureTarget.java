package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's com.mojang.blaze3d.pipeline.TextureTarget: a render target of a given size (see RenderTarget). */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        resize(width, height, clearError);
    }
}
