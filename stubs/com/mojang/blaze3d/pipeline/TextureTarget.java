package com.mojang.blaze3d.pipeline;

/** Stand-in for com.mojang.blaze3d.pipeline.TextureTarget: skeleton, to be filled from the callers. */
public class TextureTarget {
}
