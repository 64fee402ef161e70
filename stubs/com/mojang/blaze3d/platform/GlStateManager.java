package com.mojang.blaze3d.platform;

/** Stand-in for com.mojang.blaze3d.platform.GlStateManager: skeleton, to be filled from the callers. */
public class GlStateManager {
}
