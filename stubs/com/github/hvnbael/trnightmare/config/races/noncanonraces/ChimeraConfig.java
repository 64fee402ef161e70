package com.github.hvnbael.trnightmare.config.races.noncanonraces;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.manascore.config.api.ManasConfig;

/**
 * Stand-in for TRNightmare's ChimeraConfig: per Chimera race, the pool of intrinsic skills rolled at birth and how
 * many are rolled. Values start empty and are set in memory (by the launcher or a test).
 */
public class ChimeraConfig extends ManasConfig {
    public Section LesserChimera = new Section();
    public Section GreaterChimera = new Section();
    public Section GoldenChimera = new Section();
    public Section ChimeraLord = new Section();
    public Section DivineChimera = new Section();

    /** One race's roll. */
    public static class Section {
        /** Skill ids the roll draws from. */
        public List<String> intrinsicPool = new ArrayList<>();
        /** How many skills are drawn. */
        public int intrinsicCount;
    }
}
