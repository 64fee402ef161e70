package com.chad.tensurarebalanced.client.skillnumbers;

import java.util.List;

/**
 * Stand-in for TensuraRebalanced's SkillEntry: a skill's numbers as the pack gives them: a summary line, the
 * numbers block, the corrected description text, whether the skill is hidden and what it does to the wiki text.
 * Texts may hold {@code {token}} placeholders (see {@code Tokens}).
 */
public record SkillEntry(String summary, List<String> block, List<String> correctedText, boolean hidden, Wiki wiki) {
    public SkillEntry {
        block = List.copyOf(block);
        correctedText = List.copyOf(correctedText);
        wiki = wiki == null ? Wiki.KEEP : wiki;
    }

    /** What the entry does to the wiki's text. */
    public enum Wiki {
        KEEP,
        APPEND,
        REPLACE
    }
}
