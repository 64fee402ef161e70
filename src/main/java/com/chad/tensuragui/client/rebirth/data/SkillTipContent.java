package com.chad.tensuragui.client.rebirth.data;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * Everything the detail panel renders for one skill: provenance and activation, modes,
 * facts, the leveling table, the mastered effect, the remaining text, and gate notes.
 */
public record SkillTipContent(
        /** Resolved skill. */
        SkillRef skill,
        Provenance provenance,
        String activation,
        /** Nested modes split out of the text. */
        List<Mode> modes,
        /** Label and value lines for the fact sheet. */
        List<Fact> facts,
        /** The leveling table when the skill has one. */
        @Nullable TierTable tier,
        /** The mastered effect, when there is one. */
        @Nullable String mastered,
        /** The remaining text after the extractions. */
        String text,
        /** Requirement and conditional notes. */
        List<String> warns,
        /** Whether an unmastered gate withholds effect text right now. */
        boolean gated,
        Verified verified,
        Component fromMod,
        List<String> rawNumbers) {

    /** A nested block split out of the text. */
    public record Mode(String name, String trigger, String cost, String detail,
                       boolean lockedUntilMastery) {
    }

    /** A label and value line for the fact sheet. */
    public record Fact(String label, String value) {
    }

    /** The leveling table: header cells, rows, and one number per entry. */
    public record TierTable(List<String> head, List<List<String>> rows, List<Double> ep) {
    }
}
