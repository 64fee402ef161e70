package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader: draws nothing; a drawn mesh is closed. */
public final class BufferUploader {
    private BufferUploader() {}

    public static void reset() {}

    public static void invalidate() {}

    public static void drawWithShader(MeshData mesh) {
        if (mesh != null) mesh.close();
    }

    public static void draw(MeshData mesh) {
        if (mesh != null) mesh.close();
    }
}
