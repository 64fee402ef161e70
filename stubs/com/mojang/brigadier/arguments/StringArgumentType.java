package com.mojang.brigadier.arguments;

/** Stand-in for com.mojang.brigadier.arguments.StringArgumentType: skeleton, to be filled from the callers. */
public class StringArgumentType {
}
