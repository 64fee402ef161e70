package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.RebirthText;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Race description resolution for the browse/detail panes. Lang wins; native is the fallback. */
public final class RaceTexts {

    private RaceTexts() {
    }

    /* The race's description, or a short fallback line when it has none. */
    public static Component appraisal(String raceId, ManasRace race) {
        Component authored = description(raceId, race);
        // Blank or placeholder descriptions also land on this fallback line.
        return authored != null ? authored : L.comp("appraisal.none", "No description yet.");
    }

    /**
     * The race's epithet from lang. Returns null when absent.
     */
    @Nullable
    static Component epithet(String raceId) {
        String key = RebirthText.raceKey(raceId, "epithet");
        return L.exists(key) ? Component.translatable(key) : null;
    }

    /**
     * The race's prose: the lang key when there is one, otherwise the race's own
     * {@code getRaceDescription()}. Null when neither gives usable text.
     */
    @Nullable
    public static Component description(String raceId, ManasRace race) {
        String key = RebirthText.raceKey(raceId, "appraisal");
        // A lang entry wins over the race's own text even when the race is null.
        if (L.exists(key)) {
            return Component.translatable(key);
        }
        if (race == null) {
            return null;
        }
        try {
            MutableComponent raw = race.getRaceDescription();
            if (raw == null) {
                return null;
            }
            // A translation key with no translation would print the key itself.
            if (raw.getContents() instanceof TranslatableContents t && !L.exists(t.getKey())) {
                return null;
            }
            String text = L.plain(raw);
            /* Placeholder text is treated as no description. */
            String trimmed = text.strip();
            if (trimmed.equalsIgnoreCase("WIP")
                    || trimmed.equalsIgnoreCase("TODO")
                    || trimmed.equals("...")
                    || placeholder(trimmed)) {
                return null;
            }
            // The literal is flattened to one line; whitespace-only text gives null.
            return text.isBlank() ? null : Component.literal(L.oneLine(text));
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /* Phrases that mark a description as placeholder text. */
    private static final String[] PLACEHOLDER_PHRASES = {
        "skipping progression",
        "lorem ipsum",
    };

    private static boolean placeholder(String text) {
        // Matching ignores case using the root locale, so the result does not depend on the user's
        // language.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String needle : PLACEHOLDER_PHRASES) {
            if (lower.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
