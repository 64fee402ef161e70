package com.mojang.datafixers.util;

/** Stand-in for com.mojang.datafixers.util.Pair: skeleton, to be filled from the callers. */
public class Pair {
}
