/*
 * Turns a key mapping into a short label of at most three characters for the key, with an optional
 * modifier prefix such as "C-". Labels are cached by key type, modifier and key code. Mouse
 * buttons and common GLFW keys use fixed names; other keys compact their display name. A cached
 * label does not change when display names do until clearCache runs.
 */
package com.chad.tensuragui.client.skills;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

/**
 * Short labels for Mojang key mappings.
 *
 * <p>Unset bindings get an empty label.
 */
public final class KeyLabels {
    /**
     * Keys pack the type ordinal from bit 40, the modifier ordinal + 1 in bits 32–39 and the key
     * code in the low 32 bits.
     */
    private static final Map<Long, String> CACHE = new HashMap<>();

    private KeyLabels() {}

    /** Returns a cached label, including NeoForge key modifiers when present. */
    public static String of(@Nullable KeyMapping mapping) {
        // Unbound or null mappings return "" without touching the cache.
        if (mapping == null || mapping.isUnbound()) return "";
        InputConstants.Key key = mapping.getKey();
        KeyModifier modifier = mapping.getKeyModifier();
        // A null modifier packs 0, so it never collides with a real modifier, which packs its
        // ordinal + 1. The mask keeps a negative code from sign-extending into the upper fields.
        long cacheKey = ((long) key.getType().ordinal() << 40)
                | ((long) (modifier == null ? 0 : modifier.ordinal() + 1) << 32)
                | (key.getValue() & 0xFFFFFFFFL);
        String cached = CACHE.get(cacheKey);
        if (cached != null) return cached;
        String label = prefix(modifier) + of(key);
        CACHE.put(cacheKey, label);
        return label;
    }

    public static String of(InputConstants.Key key) {
        if (key == null || key.equals(InputConstants.UNKNOWN)) return "";
        int code = key.getValue();
        if (key.getType() == InputConstants.Type.MOUSE) {
            return switch (code) {
                // Mouse codes start at zero, so code 3 becomes "M4".
                case 0 -> "LMB";
                case 1 -> "RMB";
                case 2 -> "MMB";
                default -> "M" + (code + 1);
            };
        }

        // The fixed table is checked before the display name, so common keys always get the same
        // abbreviation.
        String named = keysym(code);
        if (named != null) return named;

        String display = key.getDisplayName().getString();
        // A single-character name such as "a" is only upper-cased.
        if (display.length() == 1) return display.toUpperCase(Locale.ROOT);
        String compact = display.replace(" ", "").toUpperCase(Locale.ROOT);
        // Spaces are removed and the result is cut to three characters, so "Ab Cd" becomes "ABCD"
        // and then "ABC".
        return compact.length() <= 3 ? compact : compact.substring(0, 3);
    }

    private static String prefix(@Nullable KeyModifier modifier) {
        if (modifier == null) return "";
        return switch (modifier) {
            case CONTROL -> "C-";
            case SHIFT -> "S-";
            case ALT -> "A-";
            // Any other modifier constant adds no prefix.
            default -> "";
        };
    }

    /** Short labels for GLFW key codes, or null for keys without one. */
    private static @Nullable String keysym(int code) {
        // GLFW numbers F1–F25 and keypad 0–9 in contiguous runs, so F12 gives "F" + 12 and keypad
        // 7 gives "N7".
        if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) {
            return "F" + (code - GLFW.GLFW_KEY_F1 + 1);
        }
        if (code >= GLFW.GLFW_KEY_KP_0 && code <= GLFW.GLFW_KEY_KP_9) {
            return "N" + (code - GLFW.GLFW_KEY_KP_0);
        }
        return switch (code) {
            case GLFW.GLFW_KEY_ESCAPE -> "ESC";
            case GLFW.GLFW_KEY_ENTER -> "ENT";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "BSP";
            case GLFW.GLFW_KEY_INSERT -> "INS";
            case GLFW.GLFW_KEY_DELETE -> "DEL";
            case GLFW.GLFW_KEY_RIGHT -> "RGT";
            case GLFW.GLFW_KEY_LEFT -> "LFT";
            case GLFW.GLFW_KEY_DOWN -> "DN";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_PAGE_UP -> "PGU";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "PGD";
            case GLFW.GLFW_KEY_HOME -> "HOM";
            case GLFW.GLFW_KEY_END -> "END";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "CAP";
            case GLFW.GLFW_KEY_SCROLL_LOCK -> "SCR";
            case GLFW.GLFW_KEY_NUM_LOCK -> "NUM";
            case GLFW.GLFW_KEY_PRINT_SCREEN -> "PRT";
            case GLFW.GLFW_KEY_PAUSE -> "PAU";
            case GLFW.GLFW_KEY_KP_DECIMAL -> "N.";
            case GLFW.GLFW_KEY_KP_DIVIDE -> "N/";
            case GLFW.GLFW_KEY_KP_MULTIPLY -> "N*";
            case GLFW.GLFW_KEY_KP_SUBTRACT -> "N-";
            case GLFW.GLFW_KEY_KP_ADD -> "N+";
            case GLFW.GLFW_KEY_KP_ENTER -> "NEN";
            case GLFW.GLFW_KEY_KP_EQUAL -> "N=";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSH";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCT";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LAL";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "LWN";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSH";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCT";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RAL";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "RWN";
            case GLFW.GLFW_KEY_MENU -> "MNU";
            case GLFW.GLFW_KEY_SPACE -> "SPC";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            // Returning null sends the caller on to the display-name fallback.
            default -> null;
        };
    }

    /** Drops cached labels, e.g. after bindings change. */
    public static void clearCache() {
        // The cache never expires on its own; this is the only way to rebuild labels.
        CACHE.clear();
    }
}
