package net.minecraft.network.chat;

import java.util.Locale;
import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's net.minecraft.network.chat.TextColor: an RGB text color, optionally named. */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    private TextColor(int value) {
        this(value, null);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : formatValue();
    }

    public String formatValue() {
        return String.format(Locale.ROOT, "#%06X", value);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        if (formatting == null || formatting.getColor() == null) return null;
        return new TextColor(formatting.getColor(), formatting.getName());
    }

    public static TextColor fromRgb(int color) {
        return new TextColor(color);
    }

    /** Parses "#RRGGBB" or a legacy color name; null when it is neither. */
    public static TextColor parseColor(String color) {
        if (color == null) return null;
        if (color.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(color.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting f = ChatFormatting.getByName(color);
        return f == null ? null : fromLegacyFormat(f);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TextColor other && value == other.value && java.util.Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
