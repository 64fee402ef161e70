package org.crypticdev.stextras.utils;

/** Stand-in for org.crypticdev.stextras.utils.PrestigeUtils: skeleton, to be filled from the callers. */
public class PrestigeUtils {
}
