package com.chad.tensurarebalanced.config;

/** Stand-in for TensuraRebalanced's DefenceConfig: the defence options the mod reads, settable in memory. */
public final class DefenceConfig {
    /** Hide a resistance skill while its nullification form is toggled on. */
    public static volatile boolean hideResistanceWhenNullificationOn;

    private DefenceConfig() {
    }
}
