/*
 * Defines styled text as contents followed by an ordered list of siblings. Visiting walks the
 * contents first and then each sibling in depth, merging each level's style onto its parent's, and
 * stops at the first consumer result that is present. Truncation, flattening and containment are
 * built on that walk, and the nested Serializer turns components to and from the JSON text form.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in for Minecraft's net.minecraft.network.chat.Component: styled text made of contents plus siblings. */
public interface Component extends Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default String getString() {
        return FormattedText.super.getString();
    }

    default String getString(int maxLength) {
        StringBuilder sb = new StringBuilder();
        visit(content -> {
            int left = maxLength - sb.length();
            if (left <= 0) return Optional.of(Boolean.TRUE);
            sb.append(content.length() <= left ? content : content.substring(0, left));
            return Optional.empty();
        });
        return sb.toString();
    }

    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents());
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }

    FormattedCharSequence getVisualOrderText();

    @Override
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(consumer, style);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            Optional<T> s = sibling.visit(consumer, style);
            if (s.isPresent()) return s;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = getContents().visit(consumer);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            Optional<T> s = sibling.visit(consumer);
            if (s.isPresent()) return s;
        }
        return Optional.empty();
    }

    default List<Component> toFlatList() {
        return toFlatList(Style.EMPTY);
    }

    default List<Component> toFlatList(Style style) {
        List<Component> out = new ArrayList<>();
        visit((s, text) -> {
            if (!text.isEmpty()) out.add(literal(text).withStyle(s));
            return Optional.empty();
        }, style);
        return out;
    }

    default boolean contains(Component other) {
        if (equals(other)) return true;
        List<Component> mine = toFlatList();
        List<Component> theirs = other.toFlatList(getStyle());
        return java.util.Collections.indexOfSubList(mine, theirs) != -1;
    }

    static Component nullToEmpty(String text) {
        return text != null ? literal(text) : CommonComponents.EMPTY;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableEscape(String key, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    /** JSON text form, as in the game's text component format (text/translate/with/fallback/extra + style keys). */
    class Serializer {
        private Serializer() {
        }

        /**
         * The registries argument of toJson and of the fromJson methods is ignored here, unlike
         * the game, which uses it when encoding and decoding.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return serialize(component).toString();
        }

        public static JsonElement serialize(Component component) {
            JsonObject o = new JsonObject();
            ComponentContents contents = component.getContents();
            if (contents instanceof TranslatableContents t) {
                o.addProperty("translate", t.getKey());
                if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) {
                        if (arg instanceof Component c) with.add(serialize(c));
                        else if (arg instanceof Number n) with.add(new JsonPrimitive(n));
                        else if (arg instanceof Boolean b) with.add(new JsonPrimitive(b));
                        else with.add(new JsonPrimitive(String.valueOf(arg)));
                    }
                    o.add("with", with);
                }
            } else if (contents instanceof PlainTextContents p) {
                o.addProperty("text", p.text());
            } else {
                // Contents other than plain or translatable text are written as empty text, where
                // the game writes their own keys such as keybind or score.
                o.addProperty("text", "");
            }
            Style s = component.getStyle();
            if (s.color != null) o.addProperty("color", s.color.serialize());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.insertion != null) o.addProperty("insertion", s.insertion);
            if (s.font != null) o.addProperty("font", s.font.toString());
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(serialize(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            if (json == null) return null;
            JsonElement e = JsonParser.parseString(json);
            return e == null || e.isJsonNull() ? null : deserialize(e);
        }

        public static MutableComponent fromJson(JsonElement json, HolderLookup.Provider registries) {
            return json == null || json.isJsonNull() ? null : deserialize(json);
        }

        public static MutableComponent fromJsonLenient(String json, HolderLookup.Provider registries) {
            return fromJson(json, registries);
        }

        public static MutableComponent deserialize(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = deserialize(part);
                    if (out == null) out = c;
                    else out.append(c);
                }
                return out == null ? empty() : out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
                List<Object> args = new ArrayList<>();
                if (o.has("with")) {
                    for (JsonElement arg : o.getAsJsonArray("with")) {
                        if (arg.isJsonPrimitive()) {
                            JsonPrimitive p = arg.getAsJsonPrimitive();
                            args.add(p.isNumber() ? p.getAsNumber() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString());
                        } else {
                            args.add(deserialize(arg));
                        }
                    }
                }
                c = translatableWithFallback(key, fallback, args.toArray());
            } else {
                c = literal(o.has("text") ? o.get("text").getAsString() : "");
            }
            // Style has no click or hover events here, so such JSON keys are dropped, while the
            // game keeps them.
            Style s = Style.EMPTY;
            if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()));
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
            if (o.has("insertion")) s = s.withInsertion(o.get("insertion").getAsString());
            if (o.has("font")) s = s.withFont(ResourceLocation.parse(o.get("font").getAsString()));
            c.setStyle(s);
            if (o.has("extra")) {
                for (JsonElement part : o.getAsJsonArray("extra")) c.append(deserialize(part));
            }
            return c;
        }
    }
}
