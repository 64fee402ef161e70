package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's com.mojang.blaze3d.vertex.Tesselator: hands out fresh BufferBuilders. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public Tesselator() {}

    /**
     * The size is ignored and nothing is allocated.
     */
    public Tesselator(int size) {}

    public static Tesselator getInstance() { return INSTANCE; }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }

    public void clear() {}
}
