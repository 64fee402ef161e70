package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.RebirthText;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The difficulty tier of a race, with its pip count and color; a race
 * without a difficulty is UNRATED.
 */
public enum DifficultyInfo {
    EASY(1, 0xFF6EF0A0),
    INTERMEDIATE(2, 0xFFFFC24D),
    HARD(3, 0xFFFF8A5C),
    EXTREME(4, 0xFFFF5A6A),
    UNRATED(0, 0xFF9CA4CB);

    public final int pips;
    public final int color;

    DifficultyInfo(int pips, int color) {
        this.pips = pips;
        this.color = color;
    }

    /**
     * A null difficulty means the race has no rating, which maps to UNRATED with zero pips.
     */
    public static DifficultyInfo of(ManasRace.Difficulty difficulty) {
        if (difficulty == null) {
            return UNRATED;
        }
        return switch (difficulty) {
            case EASY -> EASY;
            case INTERMEDIATE -> INTERMEDIATE;
            case HARD -> HARD;
            case EXTREME -> EXTREME;
        };
    }

    /**
     * ManasCore's own words for the tier ({@code manascore.race.difficulty.*}),
     * falling back to the constant's name in title case; {@link DifficultyInfo#UNRATED}
     * uses a key of its own.
     */
    public Component label() {
        String word = name().toLowerCase(Locale.ROOT);
        // Title case from the constant name, for example INTERMEDIATE becomes "Intermediate".
        String fallback = name().charAt(0) + word.substring(1);
        // UNRATED has no ManasCore key, so it uses this mod's own key.
        return this == UNRATED
                ? Component.translatableWithFallback(RebirthText.key("diff.unrated"), "Unrated")
                : Component.translatableWithFallback("manascore.race.difficulty." + word, fallback);
    }
}
