package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: skeleton, to be filled from the callers. */
public interface VertexConsumer {
}
