package com.mojang.logging;

/** Stand-in for com.mojang.logging.LogUtils: skeleton, to be filled from the callers. */
public class LogUtils {
}
