package net.minecraft.util;

import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's net.minecraft.util.StringDecomposer: walks strings code point by code point. */
public final class StringDecomposer {
    private static final char REPLACEMENT_CHAR = '\ufffd';

    private StringDecomposer() {
    }

    private static boolean feedChar(Style style, FormattedCharSink sink, int pos, char c) {
        return Character.isSurrogate(c) ? sink.accept(pos, style, REPLACEMENT_CHAR) : sink.accept(pos, style, c);
    }

    public static boolean iterate(String text, Style style, FormattedCharSink sink) {
        return walk(text, 0, style, style, sink, false);
    }

    public static boolean iterateBackwards(String text, Style style, FormattedCharSink sink) {
        for (int i = text.length() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (Character.isLowSurrogate(c)) {
                if (i - 1 < 0) {
                    if (!sink.accept(0, style, REPLACEMENT_CHAR)) return false;
                    break;
                }
                char high = text.charAt(i - 1);
                if (Character.isHighSurrogate(high)) {
                    if (!sink.accept(--i, style, Character.toCodePoint(high, c))) return false;
                } else if (!sink.accept(i, style, REPLACEMENT_CHAR)) {
                    return false;
                }
            } else if (!feedChar(style, sink, i, c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean iterateFormatted(String text, Style style, FormattedCharSink sink) {
        return iterateFormatted(text, 0, style, sink);
    }

    public static boolean iterateFormatted(String text, int skip, Style style, FormattedCharSink sink) {
        return iterateFormatted(text, skip, style, style, sink);
    }

    public static boolean iterateFormatted(String text, int skip, Style current, Style reset, FormattedCharSink sink) {
        return walk(text, skip, current, reset, sink, true);
    }

    /** Feeds each code point from {@code skip} on; with {@code formatting}, section-sign codes restyle instead. */
    private static boolean walk(String text, int skip, Style current, Style reset, FormattedCharSink sink,
                                boolean formatting) {
        int len = text.length();
        Style style = current;
        for (int i = skip; i < len; i++) {
            char c = text.charAt(i);
            if (formatting && c == ChatFormatting.PREFIX_CODE) {
                if (i + 1 >= len) break;
                char code = text.charAt(i + 1);
                ChatFormatting f = ChatFormatting.getByCode(code);
                if (f != null) {
                    style = f == ChatFormatting.RESET ? reset : style.applyLegacyFormat(f);
                }
                i++;
            } else if (Character.isHighSurrogate(c)) {
                if (i + 1 >= len) {
                    if (!sink.accept(i, style, REPLACEMENT_CHAR)) return false;
                    break;
                }
                char low = text.charAt(i + 1);
                if (Character.isLowSurrogate(low)) {
                    if (!sink.accept(i, style, Character.toCodePoint(c, low))) return false;
                    i++;
                } else if (!sink.accept(i, style, REPLACEMENT_CHAR)) {
                    return false;
                }
            } else if (!feedChar(style, sink, i, c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean iterateFormatted(FormattedText text, Style style, FormattedCharSink sink) {
        return text.visit((s, part) -> iterateFormatted(part, 0, s, sink) ? Optional.empty() : Optional.of(Boolean.FALSE),
                style).isEmpty();
    }
}
