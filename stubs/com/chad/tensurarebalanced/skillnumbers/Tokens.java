package com.chad.tensurarebalanced.skillnumbers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for TensuraRebalanced's Tokens: {@code {name}} placeholders in skill texts, each replaced by its token's
 * value for the holder (which may be null). A token without a definition, or whose value is null, stays as written.
 * {@link #define} is stand-in-internal.
 */
public final class Tokens {
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z0-9_.:-]+)}");
    private static final Map<String, Function<LivingEntity, String>> DEFINED = new ConcurrentHashMap<>();

    private Tokens() {
    }

    public static void define(String name, Function<LivingEntity, String> value) {
        DEFINED.put(name, value);
    }

    public static boolean hasTokens(String template) {
        return template != null && TOKEN.matcher(template).find();
    }

    public static String render(String template, LivingEntity holder) {
        if (template == null) return null;
        Matcher matcher = TOKEN.matcher(template);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            Function<LivingEntity, String> token = DEFINED.get(matcher.group(1));
            String value = token == null ? null : token.apply(holder);
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
