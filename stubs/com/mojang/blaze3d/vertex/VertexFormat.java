package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.VertexFormat: skeleton, to be filled from the callers. */
public class VertexFormat {
}
