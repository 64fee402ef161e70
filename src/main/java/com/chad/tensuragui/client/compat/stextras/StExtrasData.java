package com.chad.tensuragui.client.compat.stextras;

import org.crypticdev.stextras.storage.STExtarsStorage;

/**
 * Profile numbers read straight from ST Extras' own player data. Each getter returns the number, or {@code -1}
 * ("unknown") when ST Extras or its player data isn't available.
 */
public final class StExtrasData {
    private StExtrasData() {}

    /** ST Extras' Soul Grade. */
    public static int soulGrade() {
        try {
            // -1 is used as the failure signal, so callers cannot tell a real -1 from unavailable
            // data.
            return STExtarsStorage.Player.getSoulGrade();
        } catch (RuntimeException | LinkageError ignored) {
            return -1;
        }
    }

    /** The soul-grade level, as computed by {@link PrestigeCompat#soulGradeLevel}. */
    public static int soulGradeLevel() {
        return PrestigeCompat.soulGradeLevel();
    }

    /** ST Extras' Reincarnation Essence. */
    public static int reincarnationEssence() {
        try {
            return STExtarsStorage.Player.getReincarnationEssence();
        } catch (RuntimeException | LinkageError ignored) {
            return -1;
        }
    }
}
