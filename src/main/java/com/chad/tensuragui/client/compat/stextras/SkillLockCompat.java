package com.chad.tensuragui.client.compat.stextras;

import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.crypticdev.stextras.config.STSkillLockConfig;
import org.crypticdev.stextras.handler.HandleSkillLock;
import org.crypticdev.stextras.net.C2S.SkillLockPacket;
import org.crypticdev.stextras.net.C2S.SkillUnlockPacket;
import org.crypticdev.stextras.registary.sounds.STExtrasSoundEvents;
import org.crypticdev.stextras.storage.STExtarsStorage;

/**
 * ST Extras skill-lock bridge: reads the lock state and config from ST Extras' client-side storage and sends the
 * lock/unlock packets.
 * <p>
 * All data reads degrade to empty / defaults rather than throw (ST Extras absent or state not yet available), so the
 * panel can call these unconditionally.
 */
public final class SkillLockCompat {
    private SkillLockCompat() {}

    /** The lock state and config to classify skills against. */
    public static PrestigeModel.Locks locks() {
        try {
            STSkillLockConfig cfg = STExtarsStorage.Player.CONFIG_SKILL_LOCK;
            Set<String> valid = cfg.validSkillsTOLock == null ? Set.of() : Set.copyOf(cfg.validSkillsTOLock);
            List<Integer> perLevel = new ArrayList<>();
            // Null entries become 0 and negatives clamp to 0, so every per-level limit is
            // non-negative.
            if (cfg.maxLocksPerLevel != null) for (Integer i : cfg.maxLocksPerLevel) perLevel.add(Math.max(0, i == null ? 0 : i));
            // This fallback is also used when the config list exists but is empty.
            if (perLevel.isEmpty()) perLevel = List.of(0, 1, 1, 2, 2, 2, 3); // fallback schedule when none is configured
            Set<String> rest = cfg.RestSkillDataSkill == null ? Set.of()
                    : new HashSet<>(cfg.RestSkillDataSkill);
            // The lists are copied so the model does not follow later changes to the storage.
            return new PrestigeModel.Locks(
                    List.copyOf(STExtarsStorage.Player.getLockedSkills()),
                    List.copyOf(STExtarsStorage.Player.getAdminLockedSkills()),
                    valid, List.copyOf(perLevel),
                    STExtarsStorage.Player.getRequiredSoulGradeToUnlockSkill(),
                    STExtarsStorage.Player.getRequiredMagiculeToUnlockSkill(),
                    STExtarsStorage.Player.getRequiredEpToUnlockSkill(),
                    cfg.RestSkillData, Set.copyOf(rest),
                    !STExtarsStorage.Player.CONFIG_PRESTIGE.ignoreLockedSkillsOnReset);
        } catch (RuntimeException | LinkageError e) {
            PrestigeCompat.warnOnce("skill lock state", e);
            return PrestigeModel.Locks.NONE;
        }
    }

    /** ST Extras' currently locked skill ids. */
    public static List<ResourceLocation> lockedNow() {
        try {
            // Unlike locks(), this returns the storage's own list without copying, and failure is
            // not logged.
            return STExtarsStorage.Player.getLockedSkills();
        } catch (RuntimeException | LinkageError e) {
            return List.of();
        }
    }

    /**
     * The percent of a skill's mastery kept, from {@link HandleSkillLock#masteryLossPercent}. When that can't be
     * called, the same figure is computed locally.
     */
    public static int masteryKept(int level, boolean full) {
        try {
            return 100 - HandleSkillLock.masteryLossPercent(level, full);
        } catch (RuntimeException | LinkageError e) {
            // The fallback clamps the level to 0..6 and the loss to 0..100. For example, level 2
            // not full loses 70, keeping 30; full loses 55, keeping 45.
            int step = Math.max(0, Math.min(level, 6));
            return 100 - Math.max(0, Math.min(100, full ? 75 - 10 * step : 100 - 15 * step));
        }
    }

    /** Lock a skill. Plays ST Extras' own lock sound; returns whether the packet was sent. */
    public static boolean lock(ResourceLocation skillId) {
        try {
            SkillLockPacket.sendToServer(skillId);
            // The sound plays only after the send did not throw, so a failed send is silent.
            play(STExtrasSoundEvents.SKILLLOCK_LOCK.get());
            return true;
        } catch (RuntimeException | LinkageError e) {
            PrestigeCompat.warnOnce("SkillLockPacket", e);
            return false;
        }
    }

    /** Unlock a skill. Plays ST Extras' own unlock sound; returns whether the packet was sent. */
    public static boolean unlock(ResourceLocation skillId) {
        try {
            SkillUnlockPacket.sendToServer(skillId);
            play(STExtrasSoundEvents.SKILLLOCK_UNLOCK.get());
            return true;
        } catch (RuntimeException | LinkageError e) {
            PrestigeCompat.warnOnce("SkillUnlockPacket", e);
            return false;
        }
    }

    /** Play a sound on the local player (no-op without a player or sound). */
    private static void play(SoundEvent sound) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && sound != null) player.playSound(sound, 0.8F, 1.0F);
    }
}
