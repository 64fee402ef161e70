package com.mojang.math;

/** Stand-in for com.mojang.math.Axis: skeleton, to be filled from the callers. */
public class Axis {
}
