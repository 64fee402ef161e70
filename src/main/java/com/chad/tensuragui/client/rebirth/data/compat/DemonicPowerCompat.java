package com.chad.tensuragui.client.rebirth.data.compat;

import com.github.hvnbael.trnightmare.config.ability.skill.NightmareIntrinsicSkillConfig;

import io.github.manasmods.manascore.config.ConfigRegistry;

/** The one config read that touches the companion mod's intrinsic-skill types directly. */
final class DemonicPowerCompat {
    private DemonicPowerCompat() {}

    /**
     * Returns the configured EP gate when it is finite, otherwise the value a fresh config object
     * carries.
     */
    static double threshold() {
        try {
            NightmareIntrinsicSkillConfig cfg =
                    ConfigRegistry.getConfig(
                            NightmareIntrinsicSkillConfig.class);
            // Non-finite values are treated the same as unreadable ones.
            if (cfg != null && cfg.DemonicPower != null && Double.isFinite(cfg.DemonicPower.meetEpThreshold)) {
                return cfg.DemonicPower.meetEpThreshold;
            }
        } catch (RuntimeException | LinkageError e) {
            // Fall back to the companion's own default below.
        }
        // The companion's default value.
        return new NightmareIntrinsicSkillConfig
                .DemonicPower().meetEpThreshold;
    }
}
