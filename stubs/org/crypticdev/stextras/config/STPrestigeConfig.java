package org.crypticdev.stextras.config;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for SlimeThroneExtras' prestige config: values with their defaults, settable in memory. */
public class STPrestigeConfig {
    /** Whether a prestige reset keeps locked skills. */
    public boolean ignoreLockedSkillsOnReset;
    /** Quest reincarnation essence boost per prestige reset, and the categories it applies to. */
    public boolean questREBoost;
    public double questREBoostAmount;
    public boolean questREBoostDaily;
    public boolean questREBoostWeekly;
    public boolean questREBoostRequired;
    public boolean questREBoostRepeatable;
    /** Entity ids whose kills count as boss kills. */
    public List<String> validBosses = new ArrayList<>();
    /** Soul grade needed for each soul level, lowest first. */
    public List<Integer> soulGradeLevelThresholds = new ArrayList<>();
    /** Reincarnation essence a prestige costs: base plus so much per earlier reset. */
    public int reincarnationEssenceBaseCost;
    public int reincarnationEssenceCostPerReset;
    /** Boss kills a prestige needs: base plus so many per earlier reset. */
    public int bossKillsBase;
    public int bossKillsPerReset;
}
