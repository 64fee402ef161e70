package com.mojang.blaze3d.platform;

/** Stand-in for com.mojang.blaze3d.platform.Lighting: skeleton, to be filled from the callers. */
public class Lighting {
}
