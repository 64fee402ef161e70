package com.mojang.serialization;

/** Stand-in for com.mojang.serialization.Codec: skeleton, to be filled from the callers. */
public class Codec {
}
