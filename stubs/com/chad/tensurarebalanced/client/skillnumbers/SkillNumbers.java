package com.chad.tensurarebalanced.client.skillnumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.chad.tensurarebalanced.skillnumbers.Tokens;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for TensuraRebalanced's SkillNumbers: each skill's {@link SkillEntry}, with its texts rendered for a
 * holder through {@link Tokens}. {@link #register}/{@link #clear} are stand-in-internal.
 */
public final class SkillNumbers {
    private static final Map<ResourceLocation, SkillEntry> ENTRIES = new ConcurrentHashMap<>();

    private SkillNumbers() {
    }

    public static void register(ResourceLocation skill, SkillEntry entry) {
        ENTRIES.put(skill, entry);
        SkillNumbersClient.changed();
    }

    public static void clear() {
        ENTRIES.clear();
        SkillNumbersClient.changed();
    }

    public static SkillEntry entry(ResourceLocation skill) {
        return skill == null ? null : ENTRIES.get(skill);
    }

    public static boolean hidden(ResourceLocation skill) {
        SkillEntry entry = entry(skill);
        return entry != null && entry.hidden();
    }

    /** The summary line for the holder, or null when the skill has none. */
    public static String summary(LivingEntity holder, ResourceLocation skill) {
        SkillEntry entry = entry(skill);
        return entry == null || entry.summary() == null || entry.summary().isBlank() ? null
                : Tokens.render(entry.summary(), holder);
    }

    /** The numbers block for the holder; empty when the skill has none. */
    public static List<String> block(LivingEntity holder, ResourceLocation skill) {
        SkillEntry entry = entry(skill);
        return entry == null ? List.of() : render(entry.block(), holder);
    }

    /** The corrected description for the holder; empty when the skill has none. */
    public static List<String> correctedText(LivingEntity holder, ResourceLocation skill) {
        SkillEntry entry = entry(skill);
        return entry == null ? List.of() : render(entry.correctedText(), holder);
    }

    private static List<String> render(List<String> lines, LivingEntity holder) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(Tokens.render(line, holder));
        return out;
    }
}
