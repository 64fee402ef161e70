package com.chad.tensuragui.client.menu.view.abilities;

import com.chad.tensuragui.TensuraInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Which skills each player has already seen — the brain behind the `NEW` pill: a skill
 * absent from the player's seen-set is marked new.
 *
 * Persistence: one small gson file in the config dir, loaded lazily and written by
 * {@link #save()} only when something changed (dirty flag).
 */
public final class SeenSkills {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Skills are kept as ResourceLocation strings keyed by player UUID, matching the JSON layout
     * of UUID → array of ids.
     */
    private static final Map<UUID, Set<String>> SEEN = new HashMap<>();
    private static boolean loaded, dirty;

    private SeenSkills() {}

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("tensura_gui-seen_skills.json");
    }

    private static void load() {
        if (loaded) return;
        // Set before reading so a missing or broken file is not retried on every call.
        loaded = true;
        Path f = file();
        if (!Files.isRegularFile(f)) return;
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            JsonObject o = GSON.fromJson(r, JsonObject.class);
            // An empty file parses to null and leaves the map empty.
            if (o == null) return;
            for (var e : o.entrySet()) {
                try {
                    UUID uuid = UUID.fromString(e.getKey());
                    Set<String> set = new HashSet<>();
                    for (JsonElement el : e.getValue().getAsJsonArray()) set.add(el.getAsString());
                    SEEN.put(uuid, set);
                } catch (RuntimeException ignored) { /* one malformed entry never drops the rest */ }
            }
        } catch (IOException | RuntimeException e) {
            // A whole-file failure keeps whatever entries were read before it; nothing is written
            // back until something marks the data dirty.
            TensuraInterface.LOG.warn("seen-skills file unreadable ({}); NEW pills reset", e.toString());
        }
    }

    /** First sighting of this player's roster seeds them as seen, so skills already owned
     *  are not marked NEW. */
    public static void seed(UUID u, Collection<ResourceLocation> current) {
        load();
        // An existing seen-set is never reseeded, so skills gained later stay NEW.
        if (u == null || SEEN.containsKey(u)) return;
        Set<String> set = new HashSet<>();
        for (ResourceLocation id : current) if (id != null) set.add(id.toString());
        SEEN.put(u, set);
        dirty = true;
    }

    /** A skill is NEW only when this player's seen-set exists and lacks it. */
    public static boolean isNew(UUID u, ResourceLocation id) {
        load();
        // A player with no seen-set reports nothing as NEW, which keeps a fresh roster from
        // lighting up before seed() runs.
        Set<String> set = u == null ? null : SEEN.get(u);
        return set != null && id != null && !set.contains(id.toString());
    }

    /** From now on treat {@code id} as known for this player. */
    public static void markSeen(UUID u, ResourceLocation id) {
        load();
        if (u == null || id == null) return;
        // computeIfAbsent makes marking work even before seeding; dirty only flips when the id was
        // not already present.
        if (SEEN.computeIfAbsent(u, k -> new HashSet<>()).add(id.toString())) dirty = true;
    }

    /** How many of {@code current} are NEW right now. No seen-set yet → 0. */
    public static int countNew(UUID u, Collection<ResourceLocation> current) {
        load();
        Set<String> set = u == null ? null : SEEN.get(u);
        if (set == null) return 0;
        int n = 0;
        for (ResourceLocation id : current) if (id != null && !set.contains(id.toString())) n++;
        return n;
    }

    /** Persist if dirty — cheap no-op otherwise. */
    public static void save() {
        if (!dirty) return;
        // Cleared before writing, so a failed write is not retried until the next change.
        dirty = false;
        JsonObject o = new JsonObject();
        for (var e : SEEN.entrySet()) {
            JsonArray arr = new JsonArray();
            // Sorting gives the same file for the same data regardless of HashSet order.
            e.getValue().stream().sorted().forEach(arr::add); // sorted → stable diffs
            o.add(e.getKey().toString(), arr);
        }
        // The file is overwritten directly; the config directory is assumed to exist.
        try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(o, w);
        } catch (IOException | RuntimeException e) {
            TensuraInterface.LOG.warn("seen-skills file not written ({})", e.toString());
        }
    }
}
