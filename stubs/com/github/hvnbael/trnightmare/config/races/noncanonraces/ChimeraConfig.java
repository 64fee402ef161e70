package com.github.hvnbael.trnightmare.config.races.noncanonraces;

/** Stand-in for com.github.hvnbael.trnightmare.config.races.noncanonraces.ChimeraConfig: skeleton, to be filled from the callers. */
public class ChimeraConfig {
}
