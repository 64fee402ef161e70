package com.github.hvnbael.trnightmare.config.ability.skill;

import io.github.manasmods.manascore.config.api.ManasConfig;

/** Stand-in for TRNightmare's NightmareIntrinsicSkillConfig: the intrinsic skill options the mod reads. */
public class NightmareIntrinsicSkillConfig extends ManasConfig {
    public DemonicPower DemonicPower = new DemonicPower();

    /** Demonic Power's acquisition gate. */
    public static class DemonicPower {
        /** EP needed to meet the gate; the stand-in's default is no gate. */
        public double meetEpThreshold = 0.0;
    }
}
