/*
 * Pixels live in a Java int array, one int per pixel, not in native memory.
 */
package com.mojang.blaze3d.platform;

/**
 * Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: an image held as an int array (ABGR pixels, as
 * the game stores them); uploads and downloads to GL are no-ops, so a downloaded image keeps what was set.
 */
public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this(Format.RGBA, width, height, calloc);
    }

    public NativeImage(Format format, int width, int height, boolean calloc) {
        if (width < 0 || height < 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        // The size is the same for every format, where the game allocates width times height times
        // components bytes.
        this.pixels = new int[width * height];
    }

    public Format format() { return format; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /**
     * The format is not checked; the game throws unless the image is RGBA.
     */
    public int getPixelRGBA(int x, int y) { return pixels[index(x, y)]; }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int j = y; j < y + height; j++) for (int i = x; i < x + width; i++) setPixelRGBA(i, j, abgr);
    }

    public int[] getPixelsRGBA() { return pixels.clone(); }

    public void downloadTexture(int level, boolean opaque) {}

    public void upload(int level, int xOffset, int yOffset, boolean mipmap) {}

    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width,
                       int height, boolean mipmap, boolean autoClose) {}

    @Override
    public void close() { pixels = null; }

    /** Pixel formats. */
    public enum Format {
        RGBA(4),
        RGB(3),
        LUMINANCE_ALPHA(2),
        LUMINANCE(1);

        private final int components;

        Format(int components) { this.components = components; }

        public int components() { return components; }
    }
}
