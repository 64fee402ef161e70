/*
 * Names come only from keys created so far, plus a few fallbacks, so a name lookup never throws.
 */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: GLFW key codes, the Key/Type
 * pair key mappings bind to, and isKeyDown answered from the keys the stand-in input holds down.
 */
public class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_A = 65;
    public static final int KEY_B = 66;
    public static final int KEY_C = 67;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_F = 70;
    public static final int KEY_G = 71;
    public static final int KEY_H = 72;
    public static final int KEY_I = 73;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_L = 76;
    public static final int KEY_M = 77;
    public static final int KEY_N = 78;
    public static final int KEY_O = 79;
    public static final int KEY_P = 80;
    public static final int KEY_Q = 81;
    public static final int KEY_R = 82;
    public static final int KEY_S = 83;
    public static final int KEY_T = 84;
    public static final int KEY_U = 85;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_X = 88;
    public static final int KEY_Y = 89;
    public static final int KEY_Z = 90;
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    /** Same code as {@link #KEY_RETURN}. */
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_INSERT = 260;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    /** Same code as {@link #KEY_NUMPADENTER}. */
    public static final int KEY_KP_ENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_LWIN = 343;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;
    public static final int KEY_RWIN = 347;

    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_ALT = 4;
    public static final int MOD_SUPER = 8;

    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    public static final int REPEAT = 2;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys (and mouse buttons, offset by nothing: callers pass key codes) the stand-in input holds down. */
    private static final Set<Integer> HELD = new HashSet<>();

    /**
     * The window is ignored; the game asks GLFW for the key's state in that window.
     */
    public static boolean isKeyDown(long window, int key) {
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    /** Stand-in internal: marks a key code as held (true) or released (false) for {@link #isKeyDown}. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (HELD) {
            if (down) HELD.add(key);
            else HELD.remove(key);
        }
    }

    /** Stand-in internal: releases every held key. */
    public static void releaseAll() {
        synchronized (HELD) {
            HELD.clear();
        }
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (Key key : type.keys.values()) {
                if (key.getName().equals(name)) return key;
            }
        }
        if (name.startsWith("key.mouse.")) {
            try {
                return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
            } catch (NumberFormatException ignored) {
                // fall through
            }
        }
        if (name.startsWith("key.keyboard.")) {
            String rest = name.substring(13);
            if (rest.length() == 1) return Type.KEYSYM.getOrCreate(Character.toUpperCase(rest.charAt(0)));
        }
        // The game throws IllegalArgumentException for a name it cannot resolve; this stub returns
        // UNKNOWN.
        return UNKNOWN;
    }

    /** Kind of input a {@link Key} belongs to. */
    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            synchronized (keys) {
                return keys.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + name(v), this, v));
            }
        }

        private String name(int value) {
            if (value == -1) return "unknown";
            // Mouse names count from one, so the left button is key.mouse.1, and a saved
            // key.mouse.left resolves to UNKNOWN; the game names the first three buttons left,
            // right and middle.
            if (this == MOUSE) return Integer.toString(value + 1);
            if (this == KEYSYM) {
                if ((value >= KEY_A && value <= KEY_Z) || (value >= KEY_0 && value <= KEY_9)) {
                    return String.valueOf((char) Character.toLowerCase(value));
                }
                return switch (value) {
                    case KEY_SPACE -> "space";
                    case KEY_ESCAPE -> "escape";
                    case KEY_RETURN -> "enter";
                    case KEY_TAB -> "tab";
                    case KEY_BACKSPACE -> "backspace";
                    case KEY_RIGHT -> "right";
                    case KEY_LEFT -> "left";
                    case KEY_DOWN -> "down";
                    case KEY_UP -> "up";
                    case KEY_LSHIFT -> "left.shift";
                    case KEY_LCONTROL -> "left.control";
                    case KEY_LALT -> "left.alt";
                    // Unlisted codes are named by number, so insert (260) becomes
                    // key.keyboard.260, where the game names each standard key.
                    default -> Integer.toString(value);
                };
            }
            return Integer.toString(value);
        }
    }

    /** One key or mouse button: type plus code. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Always literal text; the game gives translatable names or GLFW's key name.
         */
        public Component getDisplayName() {
            String shown;
            if (value == -1) {
                shown = "";
            } else if (type == Type.MOUSE) {
                shown = "Button " + (value + 1);
            } else {
                String tail = name.substring(name.lastIndexOf('.') + 1);
                shown = tail.length() == 1 ? tail.toUpperCase(java.util.Locale.ROOT) : tail;
            }
            return Component.literal(shown);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
