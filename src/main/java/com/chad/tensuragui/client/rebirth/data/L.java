package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.RebirthText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The mod's own translation lookup and text helpers. A failed lookup falls back to the
 * given text rather than the raw key.
 */
final class L {
    /**
     * "§" and the single character after it form a colour code, which is removed together.
     */
    private static final Pattern SECTION = Pattern.compile("§.");

    private L() {}

    /** A translatable string, or its fallback. */
    static String str(String key, String fallback, Object... args) {
        String full = RebirthText.key(key);
        try {
            // I18n can throw when no language is loaded yet; any failure falls through to the
            // fallback text.
            if (I18n.exists(full)) return I18n.get(full, args);
        } catch (RuntimeException ignored) {}
        return format(fallback, args);
    }

    /**
     * A count phrase, by stem: {@code key}.one / {@code key}.other, with {@code key} alone as a
     * single-category fallback.
     */
    static String plural(String key, long count, String one, String other, Object... args) {
        // Only a count of exactly 1 takes the ".one" form; zero and negative counts take ".other".
        String stem = RebirthText.key(key + (count == 1 ? ".one" : ".other"));
        try {
            if (I18n.exists(stem)) return I18n.get(stem, args);
            String flat = RebirthText.key(key);
            if (I18n.exists(flat)) return I18n.get(flat, args);
        } catch (RuntimeException ignored) {}
        return format(count == 1 ? one : other, args);
    }

    /** A translatable component with its fallback. */
    static MutableComponent comp(String key, String fallback, Object... args) {
        return Component.translatableWithFallback(RebirthText.key(key), fallback, args);
    }

    /** True when {@code key} resolves. */
    static boolean exists(String key) {
        try { return key != null && I18n.exists(key); } catch (RuntimeException e) { return false; }
    }

    /** {@code %s} formatting that survives a stray "%" in the text. */
    static String format(String pattern, Object... args) {
        if (pattern == null) return "";
        if (args == null || args.length == 0) return pattern;
        // A pattern that does not fit the arguments is shown unformatted rather than throwing.
        try { return String.format(Locale.ROOT, pattern, args); }
        catch (RuntimeException e) { return pattern; }
    }

    /** A string with its "§" colour codes removed. */
    static String strip(String s) {
        if (s == null) return "";
        return SECTION.matcher(s).replaceAll("").trim();
    }

    /** A component rendered to a plain string, colour codes gone. */
    static String plain(Component c) {
        if (c == null) return "";
        try { return strip(c.getString()); } catch (RuntimeException e) { return ""; }
    }

    /** Collapse whitespace and line breaks to single spaces. */
    static String oneLine(String s) {
        return s == null ? "" : s.replaceAll("\\s+", " ").trim();
    }

    /**
     * The first full sentence. A sentence mark ends one when a space or the end of the string
     * follows, unless a period closes a known abbreviation.
     */
    static String firstSentence(String s) {
        String t = oneLine(s);
        String first = t;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if ((c == '.' || c == '!' || c == '?')
                    && (i + 1 == t.length() || t.charAt(i + 1) == ' ')
                    && !(c == '.' && i + 1 < t.length() && abbreviation(t, i))) {
                first = t.substring(0, i + 1);
                break;
            }
        }
        // An opening quote with no closing one is dropped.
        if (first.length() > 1 && (first.charAt(0) == '"' || first.charAt(0) == '“')
                && first.indexOf('"', 1) < 0 && first.indexOf('”', 1) < 0) first = first.substring(1).trim();
        return first;
    }

    private static final java.util.Set<String> ABBREV = java.util.Set.of(
            "ie.", "i.e.", "e.g.", "eg.", "vs.", "approx.", "lv.", "no.", "max.", "min.", "ex.");

    /** A period that does not close a sentence: a known abbreviation. "etc." counts only when
     *  no capital follows it. */
    private static boolean abbreviation(String s, int at) {
        // Tolerate an abbreviation opening a quotation or a group.
        int from = s.lastIndexOf(' ', at) + 1;
        String word = s.substring(from, at + 1).toLowerCase(Locale.ROOT);
        while (!word.isEmpty() && "([\"'".indexOf(word.charAt(0)) >= 0) word = word.substring(1);
        if (ABBREV.contains(word)) return true;
        if (word.equals("etc.")) {
            // at + 1 is the space after "etc.", so at + 2 is the first letter of the next word.
            int nxt = at + 2;
            return nxt < s.length() && !Character.isUpperCase(s.charAt(nxt));
        }
        return false;
    }

    /**
     * A description made to be read: heading lines, bracketed action tags, leading bullets and
     * leading mode counts are removed, and the remaining lines are joined into one, each line
     * but the last closed with a period when it has no closing mark of its own.
     */
    static String readingText(String s) {
        if (s == null || s.isEmpty()) return "";
        String[] split = s.split("\\r?\\n");
        List<String> lines = new ArrayList<>(split.length);
        for (String line : split) {
            if (HEADING_LINE.matcher(line).matches()) continue;
            String t = ACT_MARKER.matcher(line).replaceAll("");
            t = BULLET.matcher(t).replaceFirst("").trim();
            t = LEAD_MODES.matcher(t).replaceFirst("");
            // The heading test is run again after the tags are removed, since a line like
            // "[Active] Effects:" only becomes a heading then.
            if (t.isEmpty() || HEADING_LINE.matcher(t).matches()) continue;
            lines.add(t);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String t = lines.get(i);
            // The last line gets no period, and a line already closed by any mark in LINE_END is
            // left as it is.
            if (i + 1 < lines.size() && !LINE_END.matcher(t).find()) t = t + ".";
            if (out.length() > 0) out.append(' ');
            out.append(t);
        }
        return oneLine(out.toString());
    }

    /** A heading that stands on a line on its own, with an optional colon. */
    private static final Pattern HEADING_LINE = Pattern.compile(
            "^\\s*(?:Active|Passive|Active Skills?|Passive Skills?|Modes?|\\d+ Modes"
            + "|Notes|Notes / Mechanics|Information|Acquisition|Obtaining|Effects?|Mastery|Mastery Bonus"
            + "|Special Interaction|W\\.?I\\.?P\\.?)\\s*:?\\s*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * A bracketed action tag such as "[Active]" or "[Hold - Toggle]", or "[Mode]", with an
     * optional leading "Active:"/"Passive:" and an optional trailing dash or colon.
     */
    private static final Pattern ACT_MARKER = Pattern.compile(
            "(?:\\b(?:Active|Passive)\\s*:\\s*)?"
            + "\\[{1,2}\\s*"
            + "(?:(?:[A-Za-z][A-Za-z()]*\\s*[-,+ ]\\s*){0,4}"
            + "(?:Active|Acitve|Passive|Press|Hold|Held|Toggle|Toggled)\\b[^\\[\\]]{0,40}"
            + "|Mode)\\s*\\]"
            + "(?:\\s*[-–:])?[ \\t]*",
            Pattern.CASE_INSENSITIVE);

    /** A line-leading hyphen or bullet. */
    private static final Pattern BULLET = Pattern.compile("^\\s*[-•*]\\s+");

    /** A leading mode count: "2 Modes. ...". */
    private static final Pattern LEAD_MODES = Pattern.compile("^\\d+ Modes\\.\\s*", Pattern.CASE_INSENSITIVE);

    /** A line already closed with a sentence mark, so no period is added before the next. */
    private static final Pattern LINE_END = Pattern.compile("[.!?:;,)\\]\"'”…]$");
}
