package com.chad.tensuragui.client.compat.rebalanced;

import com.chad.tensurarebalanced.client.skillnumbers.SkillNumbers;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Access to Rebalanced's {@code SkillNumbers} helpers. Methods that may be missing from a
 * release are looked up once through method handles; every call degrades to an empty result.
 */
public final class SkillNumbersTabCompat {
    /** Prefix marking a sub-line. */
    public static final String SUB = "  ";

    private SkillNumbersTabCompat() {}

    /** Summary line for the skill, or null. */
    public static String summary(Player player, ResourceLocation skill) {
        try {
            return skill == null ? null : SkillNumbers.summary(player, skill);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /** Numbers block lines for the skill; empty when unavailable. */
    public static List<String> block(Player player, ResourceLocation skill) {
        try {
            return skill == null ? List.of() : SkillNumbers.block(player, skill);
        } catch (RuntimeException | LinkageError ignored) {
            return List.of();
        }
    }

    /** Handles for {@code compact} and {@code compactVersion}; null when the release lacks them. */
    private static volatile MethodHandle compact;
    private static volatile MethodHandle compactVersion;
    private static volatile boolean compactLookedUp;

    private static void lookUpCompact() {
        // Double-checked lookup: the volatile flag is set only after both handles are stored, so a
        // reader that sees true also sees the handles.
        if (compactLookedUp) return;
        synchronized (SkillNumbersTabCompat.class) {
            if (compactLookedUp) return;
            // The signature must match exactly (List, LivingEntity, ResourceLocation, int,
            // String); any difference leaves the handle null.
            compact = find("compact", MethodType.methodType(List.class, LivingEntity.class, ResourceLocation.class, int.class, String.class));
            compactVersion = find("compactVersion", MethodType.methodType(long.class));
            compactLookedUp = true;
        }
    }

    /**
     * Compact lines for the skill; empty when unavailable.
     */
    public static List<String> compact(Player player, ResourceLocation skill, int chip, String tabName) {
        lookUpCompact();
        if (compact == null || skill == null) return List.of();
        try {
            // The Player is cast to LivingEntity and the result to Object so invoke matches the
            // handle's exact type.
            return strings((Object) compact.invoke((LivingEntity) player, skill, chip, tabName));
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Version counter of the compact output; 0 when unavailable.
     */
    public static long compactVersion() {
        lookUpCompact();
        if (compactVersion == null) return 0L;
        try {
            // The cast to long makes the call site's return type match the handle's long return
            // type.
            return (long) compactVersion.invoke();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static volatile MethodHandle obtain;
    private static volatile boolean obtainLookedUp;

    /** Whether this SkillNumbers release exposes {@code obtain}. */
    public static boolean hasObtain() {
        return obtainHandle() != null;
    }

    /**
     * Obtain lines for the skill; empty when unavailable.
     */
    public static List<String> obtain(Player player, ResourceLocation skill) {
        MethodHandle handle = obtainHandle();
        if (handle == null || skill == null) return List.of();
        try {
            return strings((Object) handle.invoke((LivingEntity) player, skill));
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    private static MethodHandle find(String name, MethodType type) {
        try {
            return MethodHandles.publicLookup().findStatic(SkillNumbers.class, name, type);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static MethodHandle obtainHandle() {
        // Same double-checked pattern as lookUpCompact, with the flag written after the handle.
        if (!obtainLookedUp) synchronized (SkillNumbersTabCompat.class) {
            if (!obtainLookedUp) {
                try {
                    obtain = MethodHandles.publicLookup().findStatic(SkillNumbers.class, "obtain",
                            MethodType.methodType(List.class, LivingEntity.class, ResourceLocation.class));
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                    obtain = null;
                }
                obtainLookedUp = true;
            }
        }
        return obtain;
    }

    private static volatile MethodHandle obtainFull;
    private static volatile MethodHandle obtainRules;
    private static volatile boolean extrasLookedUp;

    private static void lookUpExtras() {
        if (extrasLookedUp) return;
        synchronized (SkillNumbersTabCompat.class) {
            if (extrasLookedUp) return;
            obtainFull = find("obtainFull", MethodType.methodType(List.class, LivingEntity.class, ResourceLocation.class));
            obtainRules = find("obtainRules", MethodType.methodType(List.class, LivingEntity.class));
            extrasLookedUp = true;
        }
    }

    /**
     * Full obtain lines for the skill; uses {@link #obtain} when {@code obtainFull} is missing
     * or no skill is given, and is empty if the call fails.
     */
    public static List<String> obtainFull(Player player, ResourceLocation skill) {
        lookUpExtras();
        // When obtainFull is missing or skill is null, obtain decides, and it also returns empty
        // for a null skill.
        if (obtainFull != null && skill != null) {
            try {
                return strings((Object) obtainFull.invoke((LivingEntity) player, skill));
            } catch (Throwable ignored) {
                return List.of();
            }
        }
        return obtain(player, skill);
    }

    /**
     * Obtain rule lines for the player; empty when unavailable.
     */
    public static List<String> obtainRules(Player player) {
        lookUpExtras();
        if (obtainRules == null) return List.of();
        try {
            return strings((Object) obtainRules.invoke((LivingEntity) player));
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /** A sub-line (prefix {@link #SUB}). */
    public static boolean isSub(String line) {
        // A null line is never a sub-line.
        return line != null && line.startsWith(SUB);
    }

    private static List<String> strings(Object result) {
        // Anything other than a non-empty list gives an immutable empty list; otherwise null
        // entries are dropped and the rest turned into strings.
        if (!(result instanceof List<?> list) || list.isEmpty()) return List.of();
        List<String> out = new ArrayList<>(list.size());
        for (Object line : list) {
            if (line != null) out.add(line.toString());
        }
        return out;
    }
}
