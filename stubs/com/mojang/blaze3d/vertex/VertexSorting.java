package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexSorting: orders primitives by their centroids. */
public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(0f, 0f, 0f);
    VertexSorting ORTHOGRAPHIC_Z = centroids -> order(centroids, v -> -v.z());

    int[] sort(Vector3f[] centroids);

    static VertexSorting byDistance(float x, float y, float z) {
        return centroids -> order(centroids, v -> v.distanceSquared(x, y, z));
    }

    private static int[] order(Vector3f[] centroids, java.util.function.ToDoubleFunction<Vector3f> key) {
        Integer[] indices = new Integer[centroids.length];
        for (int i = 0; i < indices.length; i++) indices[i] = i;
        java.util.Arrays.sort(indices, (a, b) -> Double.compare(key.applyAsDouble(centroids[b]), key.applyAsDouble(centroids[a])));
        int[] out = new int[indices.length];
        for (int i = 0; i < out.length; i++) out[i] = indices[i];
        return out;
    }
}
