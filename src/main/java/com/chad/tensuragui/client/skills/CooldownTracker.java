package com.chad.tensuragui.client.skills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side cooldown clock.
 *
 * <p>For each skill mode it remembers the highest cooldown seen since the last
 * rise and when the value last changed, so the overlay can count down smoothly
 * between synchronized values.
 */
public final class CooldownTracker {

    /**
     * A skill can have more than one mode, and each mode runs its own cooldown clock.
     */
    private record Key(ResourceLocation skill, int mode) {}

    private static final class Entry {
        int peak;
        int last;
        long changedAt;
        /**
         * The tracker tick when this clock was last observed, used to sweep out stale entries.
         */
        long seenTick;
    }

    private static final Map<Key, Entry> ENTRIES = new HashMap<>();
    private static long tick;

    private CooldownTracker() {}

    /** Observes the player's cooldowns each client tick and periodically drops stale clocks. */
    public static void tick(@Nullable Player player) {
        if (player == null) {
            // With no player, for example after leaving a world, every clock is dropped.
            if (!ENTRIES.isEmpty()) ENTRIES.clear();
            return;
        }

        tick++;
        long now = Util.getMillis();
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            List<Integer> cooldowns = skill.getCooldownList();
            for (int mode = 0; mode < cooldowns.size(); mode++) {
                Integer value = cooldowns.get(mode);
                observe(skill.getSkillId(), mode, value == null ? 0 : value, now);
            }
        }

        // Every 100 ticks, any clock that has gone unobserved for more than 20 ticks is removed.
        if (tick % 100L == 0L) {
            Iterator<Entry> iterator = ENTRIES.values().iterator();
            while (iterator.hasNext()) {
                if (tick - iterator.next().seenTick > 20L) iterator.remove();
            }
        }
    }

    private static @Nullable Entry observe(
            ResourceLocation skill, int mode, int cooldown, long now) {
        // A cooldown of zero or less ends the clock, so the next one starts from a fresh peak.
        if (cooldown <= 0) {
            if (!ENTRIES.isEmpty()) ENTRIES.remove(new Key(skill, mode));
            return null;
        }

        Key key = new Key(skill, mode);
        Entry entry = ENTRIES.get(key);
        if (entry == null) {
            entry = new Entry();
            entry.peak = cooldown;
            entry.last = cooldown;
            entry.changedAt = now;
            ENTRIES.put(key, entry);
        } else if (cooldown > entry.last) {
            // The cooldown rose: restart the clock with a new peak.
            entry.peak = cooldown;
            entry.last = cooldown;
            entry.changedAt = now;
        } else if (cooldown < entry.last) {
            // Keep the original 100% denominator, but replace the phase.
            entry.last = cooldown;
            entry.changedAt = now;
        }
        // Equal values keep the existing phase but still count as seen.
        entry.seenTick = tick;
        return entry;
    }

    /**
     * Returns the value to render: the given cooldown minus the time since it
     * last changed, counting down by at most one second. Seeing the same value
     * again does not reset the local phase.
     */
    public static double remainingSeconds(ResourceLocation skill, int mode, int maxCooldown) {
        if (maxCooldown <= 0 || skill == null) return 0.0D;
        long now = Util.getMillis();
        Entry entry = ENTRIES.get(new Key(skill, mode));
        // A value that differs from the last one observed restarts the phase right away instead of
        // waiting for the next tick.
        if (entry == null || entry.last != maxCooldown) {
            entry = observe(skill, mode, maxCooldown, now);
        }
        // The countdown is capped at one second, so the value drawn never drops more than 1 below
        // the last synced value. For example, 5 seconds after a change to 10 it shows 9.
        double elapsed = Math.max(0.0D, Math.min(1.0D, (now - entry.changedAt) / 1000.0D));
        return maxCooldown - elapsed;
    }

    /** Remaining cooldown as a continuous fraction of the observed full cooldown. */
    public static double fraction(ResourceLocation skill, int mode, int maxCooldown) {
        if (maxCooldown <= 0 || skill == null) return 0.0D;
        double remaining = remainingSeconds(skill, mode, maxCooldown);
        Entry entry = ENTRIES.get(new Key(skill, mode));
        // The larger of the peak and the current value is used so the fraction never goes above 1
        // when the value rises.
        int denominator = entry == null ? maxCooldown : Math.max(entry.peak, maxCooldown);
        double fraction = remaining / denominator;
        return fraction < 0.0D ? 0.0D : Math.min(1.0D, fraction);
    }

    /** Fraction for the given skill instance and mode. */
    public static double fraction(ManasSkillInstance skill, int mode) {
        return skill == null
                ? 0.0D
                : fraction(skill.getSkillId(), mode, skill.getCoolDown(mode));
    }

    public static int peak(ResourceLocation skill, int mode) {
        Entry entry = ENTRIES.get(new Key(skill, mode));
        return entry == null ? 0 : entry.peak;
    }

    public static void reset() {
        ENTRIES.clear();
    }
}
