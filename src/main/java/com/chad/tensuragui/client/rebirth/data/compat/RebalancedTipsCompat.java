/*
 * Wraps each TensuraRebalanced call in a catch of RuntimeException and LinkageError; the latter
 * covers NoClassDefFoundError, which is thrown when the library classes are absent at link time.
 * Each method falls back to a value that matches its return type: null, an empty list, false, 0 or
 * the input unchanged.
 */
package com.chad.tensuragui.client.rebirth.data.compat;

import com.chad.tensurarebalanced.client.skillnumbers.SkillEntry;
import com.chad.tensurarebalanced.client.skillnumbers.SkillNumbers;
import com.chad.tensurarebalanced.client.skillnumbers.SkillNumbersClient;
import com.chad.tensurarebalanced.gates.AttackSpeedClamp;
import com.chad.tensurarebalanced.skillnumbers.Tokens;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Calls into TensuraRebalanced while keeping its absence silent: every call
 * falls back to a neutral value when the dependency is missing or fails.
 */
public final class RebalancedTipsCompat {
    private RebalancedTipsCompat() {}

    @Nullable
    public static String render(String template) {
        // A null template returns null before the library is touched.
        if (template == null) return null;
        try {
            return Tokens.render(template, null);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    public static boolean hasTokens(String template) {
        try {
            return Tokens.hasTokens(template);
        } catch (RuntimeException | LinkageError ignored) {
            // Without the library, any opening brace counts as a token; a null template gives
            // false.
            return template != null && template.indexOf('{') >= 0;
        }
    }

    public static long snapshotVersion() {
        try {
            return SkillNumbersClient.snapshotVersion();
        } catch (RuntimeException | LinkageError ignored) {
            // A constant 0 means every failed call reports the same version.
            return 0L;
        }
    }

    public static List<String> correctedText(LivingEntity entity, ResourceLocation skill) {
        try {
            List<String> text = SkillNumbers.correctedText(entity, skill);
            // A null result from the library is replaced by an immutable empty list, so callers
            // never receive null.
            return text == null ? List.of() : text;
        } catch (RuntimeException | LinkageError ignored) {
            return List.of();
        }
    }

    public static List<String> block(LivingEntity entity, ResourceLocation skill) {
        try {
            List<String> block = SkillNumbers.block(entity, skill);
            // Null results become an empty list here too, as in correctedText.
            return block == null ? List.of() : block;
        } catch (RuntimeException | LinkageError ignored) {
            return List.of();
        }
    }

    public static boolean hidden(ResourceLocation skill) {
        try {
            return SkillNumbers.hidden(skill);
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    public static boolean replacesWiki(ResourceLocation skill) {
        try {
            SkillEntry entry = SkillNumbers.entry(skill);
            // True only when an entry exists and its wiki mode is REPLACE; a missing entry gives
            // false.
            return entry != null && entry.wiki() == SkillEntry.Wiki.REPLACE;
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    public static double clampAttackSpeed(double attackSpeed) {
        try {
            return AttackSpeedClamp.clamp(attackSpeed);
        } catch (RuntimeException | LinkageError ignored) {
            // On failure the speed passes through unclamped.
            return attackSpeed;
        }
    }
}
