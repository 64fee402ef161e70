package com.mojang.blaze3d.pipeline;

/** Stand-in for com.mojang.blaze3d.pipeline.RenderTarget: skeleton, to be filled from the callers. */
public class RenderTarget {
}
