/*
 * Cleans raw description strings into deduplicated paragraphs and picks subsets of them: a short
 * fallback, the first plain paragraphs, or the paragraphs labelled with a given mode name.
 * paragraphs() does the cleaning and splitting, and compactFallback runs it before keeping the
 * first sentences. compactObtain and forMode take an already split paragraph list. forMode
 * normalizes the name and every paragraph the same way before matching, so colour codes, curly
 * apostrophes, en dashes and letter case don't block a match.
 */
package com.chad.tensuragui.client.menu.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Small, pure string helpers for description text. */
public final class DescriptionText {
    /**
     * Removes "|image=…" fragments ending in a png, gif, jpg, jpeg or webp extension, together
     * with a "|link=…" that directly precedes such an image. It also removes standalone "|link="
     * fragments, which end at the next pipe, dot, comma or semicolon. Matching ignores case.
     */
    private static final java.util.regex.Pattern WIKI_LINK = java.util.regex.Pattern.compile(
            "(?:\\|link=[^|]*?(?=\\|image=))?\\|image=[^|]*?\\.(?:png|gif|jpe?g|webp)|\\|link=[^|.,;]*",
            java.util.regex.Pattern.CASE_INSENSITIVE);

    private DescriptionText() {}

    public static List<String> compactFallback(String description) {
        List<String> paragraphs = paragraphs(List.of(description == null ? "" : description));
        if (paragraphs.isEmpty()) return List.of();
        String first = paragraphs.getFirst();
        // The limit of 3 means at most two sentences are kept, and the lookbehind leaves the
        // closing punctuation on each one. For example, "A. B! C. D" splits into "A.", "B!" and
        // "C. D", which gives "A. B!".
        String[] sentences = first.split("(?<=[.!?])\\s+", 3);
        return List.of(sentences[0] + (sentences.length > 1 ? " " + sentences[1] : ""));
    }

    public static List<String> compactObtain(List<String> paragraphs) {
        List<String> compact = new ArrayList<>();
        for (String paragraph : paragraphs) {
            // Keeps at most the first three paragraphs that are non-null, not blank and not
            // indented by two spaces.
            if (paragraph == null || paragraph.isBlank() || paragraph.startsWith("  ")) continue;
            compact.add(paragraph);
            if (compact.size() == 3) break;
        }
        return List.copyOf(compact);
    }

    public static List<String> paragraphs(List<String> source) {
        // The LinkedHashSet drops repeated paragraphs but keeps the order in which they were first
        // seen.
        LinkedHashSet<String> paragraphs = new LinkedHashSet<>();
        for (String value : source) {
            if (value == null) continue;
            // Strips section-sign formatting codes, then turns literal backslash-n sequences into
            // real line breaks so the split on line breaks below can see them.
            String cleaned = value.replaceAll("§.", "").replace("\\n", "\n");
            cleaned = WIKI_LINK.matcher(cleaned).replaceAll("");
            for (String paragraph : cleaned.split("\\R+")) {
                String trimmed = paragraph.strip();
                // Blank lines and the "No English wiki description" placeholder never become
                // paragraphs.
                if (trimmed.isBlank() || trimmed.startsWith("No English wiki description")) continue;
                paragraphs.add(trimmed);
            }
        }
        return List.copyOf(paragraphs);
    }

    /** Paragraphs labelled with the mode name; if none match, retries with the
     *  name stripped of its trailing bracket suffixes. */
    public static List<String> forMode(List<String> paragraphs, String modeName) {
        if (modeName == null || modeName.isBlank()) return List.of();
        String normalized = normalize(modeName);
        List<String> direct = labelled(paragraphs, normalized);
        if (!direct.isEmpty()) return direct;
        // Strips every trailing bracket group. For example, "fire breath (hold) (passive)" becomes
        // "fire breath".
        String skillName = normalized.replaceFirst("(?:\\s*\\([^()]*\\))+$", "").strip();
        // A retry only happens when stripping changed the name and left something behind.
        return skillName.equals(normalized) || skillName.isBlank() ? List.of() : labelled(paragraphs, skillName);
    }

    private static List<String> labelled(List<String> paragraphs, String name) {
        List<String> matched = new ArrayList<>();
        // A label is the name at the start or after a sentence end, then optional
        // press/hold/release/toggle/passive/automatic brackets, then ":", " -" or " —". For
        // example, "Fire Breath (Hold): …" matches the name "fire breath". The name and the
        // paragraph are both lowercased, so the pattern is lowercase.
        Pattern label = Pattern.compile("(?:^|[.!?]\\s+)" + Pattern.quote(name)
                + "(?:\\s*\\((?:press|hold|held|release|toggle|passive|automatic)[^()]*\\))*\\s*(?::| -| —)");
        for (String paragraph : paragraphs) {
            // Drops a leading "[active…]" or "[passive…]" tag, which may itself start with
            // "active:", so a label that follows the tag still counts as starting the paragraph.
            String candidate = normalize(paragraph)
                    .replaceFirst("^(?:active\\s*:?\\s*)?\\[\\s*(?:active|passive)[^]]*]\\s*[-:]?\\s*", "");
            if (label.matcher(candidate).find()) matched.add(paragraph);
        }
        return List.copyOf(matched);
    }

    /**
     * Removes colour codes, maps ’ to ' and – to -, collapses runs of whitespace, trims, and
     * lowercases with the ROOT locale.
     */
    private static String normalize(String value) {
        return value.replaceAll("§.", "")
                .replace('’', '\'')
                .replace('–', '-')
                .replaceAll("\\s+", " ").strip()
                .toLowerCase(Locale.ROOT);
    }
}
