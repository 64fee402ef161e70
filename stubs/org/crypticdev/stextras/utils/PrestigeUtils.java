package org.crypticdev.stextras.utils;

import org.crypticdev.stextras.config.STPrestigeConfig;
import org.crypticdev.stextras.storage.STExtarsStorage;

/** Stand-in for SlimeThroneExtras' PrestigeUtils: what the next prestige takes, from the prestige config. */
public final class PrestigeUtils {
    private PrestigeUtils() {
    }

    /** Reincarnation essence the prestige after {@code resetCount} resets costs. */
    public static int getReincarnationEssenceCost(int resetCount) {
        STPrestigeConfig config = STExtarsStorage.Player.CONFIG_PRESTIGE;
        return config.reincarnationEssenceBaseCost + Math.max(0, resetCount) * config.reincarnationEssenceCostPerReset;
    }

    /** Boss kills the prestige after {@code resetCount} resets needs. */
    public static int requiredBossKills(int resetCount) {
        STPrestigeConfig config = STExtarsStorage.Player.CONFIG_PRESTIGE;
        return config.bossKillsBase + Math.max(0, resetCount) * config.bossKillsPerReset;
    }

    /** The soul level a soul grade reaches: the number of thresholds reached, in order. */
    public static int soulLevel(int soulGrade, java.util.List<Integer> thresholds) {
        int level = 0;
        if (soulGrade <= 0 || thresholds == null) return 0;
        for (Integer threshold : thresholds) {
            if (threshold == null || soulGrade < threshold) break;
            level++;
        }
        return level;
    }
}
