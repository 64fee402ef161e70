package org.crypticdev.stextras.config;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for SlimeThroneExtras' skill lock config: values with their defaults, settable in memory. */
public class STSkillLockConfig {
    /** Skill ids that may be locked; empty allows every skill. */
    public List<String> validSkillsTOLock = new ArrayList<>();
    /** Locks allowed at each soul level; levels past the list use its last entry. */
    public List<Integer> maxLocksPerLevel = new ArrayList<>(List.of(0, 1, 1, 2, 2, 2, 3));
    /** Whether activating a locked skill resets all its data, and the skill ids that reset it anyway. */
    public boolean RestSkillData;
    public List<String> RestSkillDataSkill = new ArrayList<>();
    /** What unlocking a skill takes. */
    public int requiredSoulGradeToUnlockSkill = 3;
    public double requiredMagiculeToUnlockSkill = 5_000_000.0;
    public double requiredEpToUnlockSkill = 10_000_000.0;
}
