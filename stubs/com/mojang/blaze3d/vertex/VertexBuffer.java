package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexBuffer: a GPU vertex buffer; uploads and draws are no-ops. */
public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private VertexFormat format;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void upload(MeshData mesh) {
        if (mesh != null) {
            format = mesh.drawState().format();
            mesh.close();
        }
    }

    public void bind() {}

    public static void unbind() {}

    public void draw() {}

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}

    public VertexFormat getFormat() { return format; }

    /**
     * Always false here, even after close, unlike the game, where a closed buffer reports invalid.
     */
    public boolean isInvalid() { return false; }

    @Override
    public void close() {}

    /** Buffer usage hints. */
    public enum Usage {
        STATIC,
        DYNAMIC
    }
}
