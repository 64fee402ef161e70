package com.github.hvnbael.trnightmare.main.ultimates.azathoth;

/** Stand-in for com.github.hvnbael.trnightmare.main.ultimates.azathoth.NihilityHelper: skeleton, to be filled from the callers. */
public class NihilityHelper {
}
