/*
 * None sets shader lights, unlike the game's.
 */
package com.mojang.blaze3d.platform;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting: the light setups, as no-ops. */
public final class Lighting {
    private Lighting() {}

    public static void setupFor3DItems() {}

    public static void setupForFlatItems() {}

    public static void setupForEntityInInventory() {}

    public static void setupLevel() {}

    public static void setupNetherLevel() {}

    public static void setupLevel(Matrix4f matrix) {}
}
