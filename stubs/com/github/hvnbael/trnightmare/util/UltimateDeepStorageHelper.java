package com.github.hvnbael.trnightmare.util;

/** Stand-in for com.github.hvnbael.trnightmare.util.UltimateDeepStorageHelper: skeleton, to be filled from the callers. */
public class UltimateDeepStorageHelper {
}
