package org.crypticdev.stextras.config;

/** Stand-in for org.crypticdev.stextras.config.STPrestigeConfig: skeleton, to be filled from the callers. */
public class STPrestigeConfig {
}
