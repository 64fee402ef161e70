package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.server.packs.resources.ClasspathAssets;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

/**
 * Stand-in for Minecraft's net.minecraft.locale.Language: the translation table. The default instance reads
 * {@code assets/<namespace>/lang/en_us.json} of every namespace on the classpath (the first file found for a key wins;
 * the host's {@code minecraft} namespace is read last, so a mod's file wins over it).
 */
public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static volatile Language instance;

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                // The default language is loaded lazily on first use in this stub, whereas
                // Minecraft's Language builds its default instance when the class initialises.
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** Stand-in-internal: a language over the given table. */
    public static Language of(Map<String, String> table) {
        Map<String, String> storage = Map.copyOf(table);
        return new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) {
                return storage.getOrDefault(key, defaultValue);
            }

            @Override
            public boolean has(String key) {
                return storage.containsKey(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }

            @Override
            public FormattedCharSequence getVisualOrder(FormattedText text) {
                return sink -> text.visit((style, part) -> StringDecomposer.iterateFormatted(part, style, sink)
                        ? Optional.empty() : Optional.of(Boolean.FALSE), Style.EMPTY).isEmpty();
            }
        };
    }

    /** Stand-in-internal: reads every {@code assets/<ns>/lang/<code>.json} on the classpath into one table. */
    public static Map<String, String> loadFromClasspath(String code) {
        Map<String, String> table = new HashMap<>();
        // Unlike Minecraft's default language, which reads only the game's own en_us.json, every
        // namespace found on the classpath contributes to the table here.
        List<String> namespaces = new ArrayList<>(ClasspathAssets.namespaces("assets"));
        if (namespaces.remove("minecraft")) namespaces.add("minecraft"); // the host's words last: a mod's file wins
        for (String ns : namespaces) {
            for (URL url : ClasspathAssets.findAll("assets/" + ns + "/lang/" + code + ".json")) {
                try (InputStream in = url.openStream()) {
                    loadFromJson(in, table::putIfAbsent);
                } catch (IOException | RuntimeException ignored) {
                    // a broken language file adds nothing
                }
            }
        }
        return table;
    }

    private static Language loadDefault() {
        return of(loadFromClasspath(DEFAULT));
    }

    public static void loadFromJson(InputStream stream, BiConsumer<String, String> output) {
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String value = UNSUPPORTED_FORMAT_PATTERN.matcher(e.getValue().getAsString()).replaceAll("%$1s");
            output.accept(e.getKey(), value);
        }
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);

    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) {
        return texts.stream().map(this::getVisualOrder).toList();
    }
}
