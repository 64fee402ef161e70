package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.VertexSorting: skeleton, to be filled from the callers. */
public class VertexSorting {
}
