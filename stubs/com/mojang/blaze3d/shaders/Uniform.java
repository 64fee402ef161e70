package com.mojang.blaze3d.shaders;

/** Stand-in for com.mojang.blaze3d.shaders.Uniform: skeleton, to be filled from the callers. */
public class Uniform {
}
