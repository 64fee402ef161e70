package com.chad.tensurarebalanced.gates;

/** Stand-in for TensuraRebalanced's AttackSpeedClamp: keeps attack speed within its configured bounds. */
public final class AttackSpeedClamp {
    /** The bounds; the stand-in's defaults clamp nothing. */
    public static volatile double minimum = 0.0;
    public static volatile double maximum = Double.POSITIVE_INFINITY;

    private AttackSpeedClamp() {
    }

    public static double clamp(double attackSpeed) {
        return Math.max(minimum, Math.min(maximum, attackSpeed));
    }
}
