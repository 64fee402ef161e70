package org.crypticdev.stextras.handler;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.crypticdev.stextras.config.STSkillLockConfig;
import org.crypticdev.stextras.storage.STExtarsStorage;
import org.crypticdev.stextras.utils.PrestigeUtils;

/** Stand-in for SlimeThroneExtras' HandleSkillLock: the skill lock rules, applied to the per-player storage. */
public final class HandleSkillLock {
    private HandleSkillLock() {
    }

    /**
     * The percent of a skill's mastery lost when it is locked at a soul level; a fully mastered skill loses less.
     * The level counts from 0 to 6.
     */
    public static int masteryLossPercent(int level, boolean full) {
        int step = Math.max(0, Math.min(level, 6));
        return Math.max(0, Math.min(100, full ? 75 - 10 * step : 100 - 15 * step));
    }

    /** The locks allowed at the player's soul level. */
    public static int maxLocks(STExtarsStorage.Data data) {
        STSkillLockConfig config = STExtarsStorage.Player.CONFIG_SKILL_LOCK;
        List<Integer> perLevel = config.maxLocksPerLevel;
        if (perLevel == null || perLevel.isEmpty()) return 0;
        int level = PrestigeUtils.soulLevel(data.getSoulGrade(),
                STExtarsStorage.Player.CONFIG_PRESTIGE.soulGradeLevelThresholds);
        Integer max = perLevel.get(Math.min(level, perLevel.size() - 1));
        return max == null ? 0 : Math.max(0, max);
    }

    /** Locks a skill when it may be locked and a lock is free; returns whether it was locked. */
    public static boolean lock(STExtarsStorage.Data data, ResourceLocation skill) {
        STSkillLockConfig config = STExtarsStorage.Player.CONFIG_SKILL_LOCK;
        if (skill == null || data.getLockedSkills().contains(skill)) return false;
        if (config.validSkillsTOLock != null && !config.validSkillsTOLock.isEmpty()
                && !config.validSkillsTOLock.contains(skill.toString())) return false;
        if (data.getLockedSkills().size() >= maxLocks(data)) return false;
        data.getLockedSkills().add(skill);
        return true;
    }

    /**
     * Unlocks a skill the player locked (not an admin lock) when the player has the soul grade it costs, and takes
     * that soul grade; returns whether it was unlocked.
     */
    public static boolean unlock(STExtarsStorage.Data data, ResourceLocation skill) {
        int cost = STExtarsStorage.Player.CONFIG_SKILL_LOCK.requiredSoulGradeToUnlockSkill;
        if (skill == null || !data.getLockedSkills().contains(skill) || data.getAdminLockedSkills().contains(skill)) {
            return false;
        }
        if (data.getSoulGrade() < cost) return false;
        data.setSoulGrade(data.getSoulGrade() - Math.max(0, cost));
        data.getLockedSkills().remove(skill);
        return true;
    }
}
