/*
 * Holds eight optional style values, where null means unset and is filled from a parent by
 * applyTo. The with methods build new styles through create, which hands back the EMPTY instance
 * whenever all values are null, so isEmpty can compare by identity. A formatting code sets one
 * flag or the color, and RESET clears everything. Unlike the game's Style, it carries no click or
 * hover event.
 */
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.network.chat.Style: an immutable text style (color, formats, font). */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");

    final TextColor color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final Boolean strikethrough;
    final Boolean obfuscated;
    final String insertion;
    final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, String insertion, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
        this.font = font;
    }

    private static Style create(TextColor color, Boolean bold, Boolean italic, Boolean underlined,
                                Boolean strikethrough, Boolean obfuscated, String insertion, ResourceLocation font) {
        Style s = new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
        return s.equals(EMPTY) ? EMPTY : s;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isItalic() {
        return italic == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return strikethrough == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return underlined == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return obfuscated == Boolean.TRUE;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public String getInsertion() {
        return insertion;
    }

    public ResourceLocation getFont() {
        return font != null ? font : DEFAULT_FONT;
    }

    public Style withColor(TextColor color) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting != null ? TextColor.fromLegacyFormat(formatting) : null);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean bold) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withItalic(Boolean italic) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withUnderlined(Boolean underlined) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withStrikethrough(Boolean strikethrough) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withObfuscated(Boolean obfuscated) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withInsertion(String insertion) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style withFont(ResourceLocation font) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public Style applyFormat(ChatFormatting formatting) {
        TextColor c = color;
        Boolean b = bold, i = italic, s = strikethrough, u = underlined, o = obfuscated;
        switch (formatting) {
            case OBFUSCATED -> o = true;
            case BOLD -> b = true;
            case STRIKETHROUGH -> s = true;
            case UNDERLINE -> u = true;
            case ITALIC -> i = true;
            case RESET -> {
                return EMPTY;
            }
            default -> c = TextColor.fromLegacyFormat(formatting);
        }
        return create(c, b, i, u, s, o, insertion, font);
    }

    public Style applyLegacyFormat(ChatFormatting formatting) {
        if (formatting.isColor()) {
            return create(TextColor.fromLegacyFormat(formatting), false, false, false, false, false, insertion, font);
        }
        return applyFormat(formatting);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) {
            s = s.applyFormat(f);
        }
        return s;
    }

    /** Fills this style's unset values from {@code parent}. */
    public Style applyTo(Style parent) {
        // Example: a child with only bold set, applied to a parent with a red color, gives bold
        // red; an EMPTY child returns the parent itself.
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return create(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", font=" + font + "}";
    }
}
