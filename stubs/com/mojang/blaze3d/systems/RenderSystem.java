package com.mojang.blaze3d.systems;

/** Stand-in for com.mojang.blaze3d.systems.RenderSystem: skeleton, to be filled from the callers. */
public class RenderSystem {
}
