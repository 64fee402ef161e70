package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData: a built mesh, keeping its format, mode and vertex count. */
public class MeshData implements AutoCloseable {
    private final DrawState drawState;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
        this.drawState = new DrawState(format, vertexCount, mode.indexCount(vertexCount), mode);
    }

    public DrawState drawState() { return drawState; }

    /**
     * Frees nothing here; the game releases its buffers.
     */
    @Override
    public void close() {}

    /** The mesh's format, counts and mode. */
    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode) {}
}
