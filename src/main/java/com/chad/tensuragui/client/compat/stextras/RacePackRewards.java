package com.chad.tensuragui.client.compat.stextras;

import com.chad.tensuragui.TensuraInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

import org.crypticdev.stextras.quest.definition.QuestDefinition;

/**
 * The soul-grade rewards of ST Extras' race quest packs: a read-only mirror of the shipped
 * {@code data/stextras/st_quests/race_prestige/*.json}. Packs that fail to parse are skipped. A reward is reported
 * only when the given quest definitions still match the shipped pack exactly (same count, name and amount, in
 * order); anything else reports {@link #UNKNOWN}. Parsed lazily, once.
 */
final class RacePackRewards {
    /** The requirement carries no known race reward (or the definitions don't match the pack). */
    static final int UNKNOWN = -1;

    private record Pack(int soulGrade, List<String> names, List<Integer> amounts) {}

    /** rank key → pack; built on first {@link #reward} call. */
    @Nullable
    private static Map<ResourceLocation, Pack> packs;

    private RacePackRewards() {}

    /**
     * The soul-grade reward of the rank at {@code key}, only when all of {@code definitions} (in order) match the
     * shipped pack (count, name and amount each); {@link #UNKNOWN} otherwise.
     */
    static int reward(ResourceLocation key, List<QuestDefinition> definitions) {
        // The first call triggers the directory scan; after that the cached map is reused, even
        // when it is empty.
        Pack pack = packs().get(key);
        // A count mismatch rejects the pack outright, so extra or missing definitions never yield
        // a partial reward.
        if (pack == null || definitions == null || definitions.size() != pack.names().size()) return UNKNOWN;
        for (int i = 0; i < definitions.size(); i++) {
            QuestDefinition def = definitions.get(i);
            if (def == null || !Objects.equals(def.name, pack.names().get(i))
                    || def.amount != pack.amounts().get(i)) return UNKNOWN;
        }
        return pack.soulGrade();
    }

    private static Map<ResourceLocation, Pack> packs() {
        // This lazy init is unsynchronized, so concurrent first calls may each scan, and the last
        // write wins.
        if (packs == null) packs = read();
        return packs;
    }

    /** Reads every pack file; an unreadable file is skipped, never the whole scan. */
    private static Map<ResourceLocation, Pack> read() {
        Map<ResourceLocation, Pack> read = new HashMap<>();
        try {
            IModFileInfo stextras = ModList.get().getModFileById("stextras");
            Path path = stextras == null ? null
                    : stextras.getFile().findResource("data", "stextras", "st_quests", "race_prestige");
            // A missing mod or directory gives an empty map, so every reward is UNKNOWN rather
            // than an error.
            if (path == null || !Files.isDirectory(path)) return read;
            try (Stream<Path> files = Files.list(path)) {
                // Sorting makes the put order deterministic, so when two files map to the same
                // key, the later name in sort order wins.
                for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList()) {
                    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        ResourceLocation key = raceId(json, file.getFileName().toString());
                        // A file whose key cannot be built is dropped, and its quests are never
                        // parsed.
                        if (key != null) read.put(key, pack(json));
                    } catch (RuntimeException | IOException e) {
                        // one pack failing to parse costs that pack only, never the scan
                        TensuraInterface.LOG.debug("PRESTIGE: race pack {} unreadable", file, e);
                    }
                }
            }
        } catch (RuntimeException | LinkageError | IOException e) {
            TensuraInterface.LOG.warn("PRESTIGE: SlimeThroneExtras' race packs could not be read on this client;"
                    + " race rewards show as set by the server", e);
        }
        return read;
    }

    /**
     * A pack's rank key: the explicit {@code race_id}, else derived from the file name ({@code namespace_path}, or
     * {@code stextras:name} when there is no separator).
     */
    @Nullable
    private static ResourceLocation raceId(JsonObject json, String fileName) {
        // An explicit race_id takes priority over the file name; a value that does not parse gives
        // null, and the pack is skipped.
        if (json.has("race_id")) return ResourceLocation.tryParse(json.get("race_id").getAsString());
        String name = fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
        int sep = name.indexOf('_');
        // Splits at the first underscore; for example, "foo_bar_baz.json" becomes foo:bar_baz. A
        // leading underscore (sep 0) falls back to the stextras namespace.
        return sep > 0 ? ResourceLocation.tryBuild(name.substring(0, sep), name.substring(sep + 1))
                : ResourceLocation.tryBuild("stextras", name);
    }

    private static Pack pack(JsonObject json) {
        // A negative soul_grade clamps to 0, so reward never returns a negative value other than
        // UNKNOWN.
        int soulGrade = json.has("soul_grade") ? Math.max(0, json.get("soul_grade").getAsInt()) : 0;
        List<String> names = new ArrayList<>();
        List<Integer> amounts = new ArrayList<>();
        if (json.has("quests") && json.get("quests").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("quests")) {
                JsonObject quest = element.getAsJsonObject();
                String creator = quest.has("creator") ? quest.get("creator").getAsString() : "";
                // An array-valued type is reported as "Group", so a derived name reads, for
                // example, "master Group".
                String type = !quest.has("type") ? "" : quest.get("type").isJsonArray()
                        ? "Group" : quest.get("type").getAsString();
                names.add(quest.has("name") ? quest.get("name").getAsString()
                        : creator.toLowerCase(Locale.ROOT) + " " + type);
                // Master-created quests and quests without an amount record 0, and negative
                // amounts clamp to 0, so a definition must match that 0.
                amounts.add(creator.equalsIgnoreCase("master") || !quest.has("amount") ? 0
                        : Math.max(0, quest.get("amount").getAsInt()));
            }
        }
        return new Pack(soulGrade, List.copyOf(names), List.copyOf(amounts));
    }
}
