package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.PoseStack: skeleton, to be filled from the callers. */
public class PoseStack {
}
