package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents: a sprite's name and pixel size. */
public class SpriteContents implements AutoCloseable {
    private final ResourceLocation name;
    private final int width;
    private final int height;

    public SpriteContents(ResourceLocation name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation name() { return name; }

    public int width() { return width; }

    public int height() { return height; }

    @Override
    public void close() {}

    @Override
    public String toString() { return "SpriteContents{name=" + name + ", frameCount=1, height=" + height + ", width=" + width + "}"; }
}
