package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Loads the Rebirth static data from the {@value #NS} resource namespace:
 * <ul>
 *   <li>{@code rebirth/race_families.json} : race-id families + keyword segments.</li>
 *   <li>{@code rebirth/special_edges.json} : special edges, exits and awakening rows.</li>
 *   <li>{@code rebirth/name_overrides.json} : the form display-name table.</li>
 *   <li>{@code rebirth/rolled_skills.json} : the per-form skill rolls.</li>
 *   <li>the {@code .json} files under {@value #TIPS_FOLDER} in the {@value #COMPANION_NS}
 *       namespace, read in alphabetical order and merged by skill key, first
 *       occurrence wins.</li>
 * </ul>
 * Every entry is defensive: a bad record is skipped rather than allowed to fault the reload.
 * <p>
 * Two phases:
 * <ol>
 *   <li><b>reload</b> ({@link #onResourceManagerReload}) parses the raw files
 *       without touching the race registry.</li>
 *   <li><b>validation</b> ({@link #data()}, first read after a reload) checks that a
 *       known race ({@code tensura:human}) resolves. If it does, special edges whose
 *       races do not resolve are dropped individually; otherwise validation is
 *       deferred to a later read.</li>
 * </ol>
 */
public final class RebirthResources implements ResourceManagerReloadListener {

    public static final RebirthResources INSTANCE = new RebirthResources();

    static final String NS = "tensura_gui";
    /** namespace holding the skill-tooltip files. */
    static final String COMPANION_NS = "tensura_rebalanced";
    /**
     * Folder holding the skill-tooltip JSON files under {@link #COMPANION_NS}:
     * files sorted alphabetically and merged by skill key, first occurrence winning.
     */
    static final String TIPS_FOLDER = "skill_numbers_rebirth";
    /** representative race used to probe whether the race registry is bound yet. */
    private static final String REGISTRY_PROBE = "tensura:human";

    private volatile long generation;
    private volatile RebirthData data = RebirthData.EMPTY;
    private volatile boolean validated;

    private RebirthResources() {}

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        RebirthData loaded;
        // LinkageError is caught along with runtime errors so a missing class during parsing still
        // ends in an empty data set instead of a failed reload.
        try {
            loaded = load(manager);
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.warn("Rebirth: could not load the rebirth data files", e);
            loaded = RebirthData.EMPTY;
        }
        // data is published before validated is cleared, so a reader between the two writes can
        // see the new data still marked validated and skip validating it once.
        this.data = loaded;
        validated = false;
        // generation lets callers notice a reload and drop anything built from the previous data
        // set.
        generation++;
    }

    /** bumped on every reload. */
    public long generation() {
        return generation;
    }

    /** the full Rebirth data set, validated against the race registry on first successful read. */
    RebirthData data() {
        RebirthData d = data;
        // An empty edge map is never validated, so a load that found no edges never triggers the
        // registry probe; validated stays false until a reload brings edges.
        if (!validated && !d.edges().isEmpty()) {
            RebirthData v = validate(d);
            if (v != null) {
                // The local d is updated too, so this call already returns the filtered set; the
                // volatile write publishes it to later readers.
                data = d = v;
                validated = true;
            }
        }
        return d;
    }

    // ---- validation against the race registry ----------------------------------

    /**
     * Drop the special edges that reference a race the registry does not know,
     * keeping every other edge intact. Deferred (returns {@code null}) while
     * even {@value #REGISTRY_PROBE} does not resolve, i.e. the registry is not bound yet.
     */
    @Nullable
    private static RebirthData validate(RebirthData data) {
        // A null probe means the registry is not bound yet; returning null leaves validated false
        // so the next data() call retries.
        if (GraphBuilder.registry(REGISTRY_PROBE) == null) return null;

        Map<String, List<RebirthData.SpecialEdge>> kept = new LinkedHashMap<>();
        int dropped = 0;
        Map<String, Boolean> ok = new HashMap<>();          // memoised registry lookups
        for (Map.Entry<String, List<RebirthData.SpecialEdge>> entry : data.edges().entrySet()) {
            for (RebirthData.SpecialEdge e : entry.getValue()) {
                // from is checked before to, so when both fail the log names only from. Each id is
                // looked up in the registry at most once per validation through the memo map.
                String missing = !ok.computeIfAbsent(e.from(), id -> GraphBuilder.registry(id) != null)
                        ? e.from()
                        : !ok.computeIfAbsent(e.to(), id -> GraphBuilder.registry(id) != null) ? e.to() : null;
                if (missing == null) {
                    kept.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(e);
                } else {
                    dropped++;
                    TensuraInterface.LOG.info("Rebirth data: special edge {} -> {} dropped: {} is not a registered race",
                            e.from(), e.to(), missing);
                }
            }
        }
        // Returning the same instance avoids a copy when every edge resolved.
        if (dropped == 0) return data;                      // nothing to rebuild
        Map<String, List<RebirthData.SpecialEdge>> filtered = new LinkedHashMap<>();
        // A source key whose edges were all dropped never got a kept list, so it disappears from
        // the map instead of mapping to an empty list.
        kept.forEach((k, v) -> filtered.put(k, List.copyOf(v)));
        return new RebirthData(data.families(), data.keywords(), Collections.unmodifiableMap(filtered),
                data.exits(), data.awakenings(), data.names(), data.rolls(), data.tips(), data.tipFiles());
    }

    // ---- parsing ---------------------------------------------------------------

    /** parse all rebirth files; never touches the race registry. */
    private static RebirthData load(ResourceManager manager) {
        // ---- race_families.json : races + keywords --------------------------
        Map<String, String> families = new LinkedHashMap<>();
        List<String[]> keywords = new ArrayList<>();
        JsonObject fam = read(manager, ResourceLocation.fromNamespaceAndPath(NS, "rebirth/race_families.json"));
        if (fam != null) {
            guard("race_families races", () -> {
                JsonObject races = obj(fam, "races");
                for (Map.Entry<String, JsonElement> entry : races.entrySet()) {
                    // Keys starting with an underscore are documentation entries and are skipped;
                    // non-primitive values are ignored silently.
                    if (!entry.getKey().startsWith("_") && entry.getValue().isJsonPrimitive())
                        families.put(entry.getKey(), entry.getValue().getAsString());
                }
            });
            guard("race_families keywords", () -> {
                for (JsonElement el : arr(fam, "keywords")) {
                    // Only two-element arrays become keyword pairs; any other length is skipped
                    // without a log.
                    if (el.isJsonArray() && el.getAsJsonArray().size() == 2)
                        keywords.add(new String[] {el.getAsJsonArray().get(0).getAsString(),
                                el.getAsJsonArray().get(1).getAsString()});
                }
            });
        }

        // ---- special_edges.json : edges + exits + awakenings ----------------
        Map<String, List<RebirthData.SpecialEdge>> edges = new LinkedHashMap<>();
        Set<String> exits = new LinkedHashSet<>();
        Map<String, RebirthData.AwakeningRow> awakenings = new LinkedHashMap<>();
        JsonObject se = read(manager, ResourceLocation.fromNamespaceAndPath(NS, "rebirth/special_edges.json"));
        if (se != null) {
            for (JsonElement el : arr(se, "edges")) {
                // Each edge is guarded on its own, so a non-object entry is logged and skipped
                // while later edges still load.
                guard("special edge " + el, () -> {
                    RebirthData.SpecialEdge e = specialEdge(el.getAsJsonObject());
                    if (e != null)
                        edges.computeIfAbsent(e.from(), k -> new ArrayList<>()).add(e);
                });
            }
            for (JsonElement el : arr(se, "exits")) {
                guard("exit " + el, () -> {
                    JsonArray a = el.getAsJsonArray();
                    // Exits are stored as one "from>to" string; an array shorter than two elements
                    // throws and the guard skips it.
                    exits.add(a.get(0).getAsString() + ">" + a.get(1).getAsString());
                });
            }
            for (JsonElement el : arr(se, "awakenings")) {
                guard("awakening " + el, () -> {
                    JsonObject o = el.getAsJsonObject();
                    String from = str(o, "from");
                    // A row without from is dropped; a later row with the same from replaces the
                    // earlier one.
                    if (from != null) awakenings.put(from,
                            new RebirthData.AwakeningRow(from, str(o, "to"), str(o, "stock")));
                });
            }
        }

        // ---- name_overrides.json : form display names -----------------------
        Map<String, String> names = new LinkedHashMap<>();
        JsonObject nmO = read(manager, ResourceLocation.fromNamespaceAndPath(NS, "rebirth/name_overrides.json"));
        if (nmO != null) {
            guard("name_overrides", () -> {
                JsonObject nm = obj(nmO, "names");
                for (Map.Entry<String, JsonElement> entry : nm.entrySet()) {
                    if (!entry.getKey().startsWith("_") && entry.getValue().isJsonPrimitive())
                        names.put(entry.getKey(), entry.getValue().getAsString());
                }
            });
        }

        // ---- rolled_skills.json : per-form roll + notes ---------------------
        Map<String, RebirthData.RollSpec> rolls = new LinkedHashMap<>();
        JsonObject ro = read(manager, ResourceLocation.fromNamespaceAndPath(NS, "rebirth/rolled_skills.json"));
        if (ro != null) {
            // Unlike the other sections, this loop is not inside a guard, but obj returns an empty
            // object when forms is absent or not an object, so it cannot throw here.
            for (Map.Entry<String, JsonElement> e : obj(ro, "forms").entrySet()) {
                if (e.getKey().startsWith("_")) continue;
                guard("roll " + e.getKey(), () -> rolls.put(e.getKey(), roll(e.getValue().getAsJsonObject())));
            }
        }

        // ---- the skill-tooltip files (tensura_rebalanced) -------------------
        // JSON files read in alphabetical order and merged by skill key, the
        // first occurrence winning; a bad file or entry is skipped on its own.
        Map<String, JsonObject> tips = new LinkedHashMap<>();
        int tipFiles = 0;
        try {
            Map<ResourceLocation, Resource> files = manager.listResources(TIPS_FOLDER,
                    loc -> loc.getNamespace().equals(COMPANION_NS) && loc.getPath().endsWith(".json"));
            List<ResourceLocation> ordered = new ArrayList<>(files.keySet());
            // Sorting by ResourceLocation makes the first-occurrence rule repeatable, since
            // listResources gives no fixed order.
            ordered.sort(null);                             // alphabetical order
            for (ResourceLocation loc : ordered) {
                // The count includes files that fail to parse, so it counts files seen, not files
                // loaded.
                tipFiles++;
                JsonObject src = parse(loc, files.get(loc));
                if (src == null) continue;
                for (Map.Entry<String, JsonElement> t : src.entrySet()) {
                    if (t.getKey().startsWith("_")) continue;    // doc key
                    try {   // one bad entry must not take the rest of the file with it
                        // containsKey keeps the first file's entry for a duplicate key; non-object
                        // values are skipped without a log.
                        if (t.getValue().isJsonObject() && !tips.containsKey(t.getKey()))
                            tips.put(t.getKey(), t.getValue().getAsJsonObject());
                    } catch (RuntimeException e) {
                        TensuraInterface.LOG.warn("Rebirth: tooltip entry '{}' in {} skipped: {}",
                                t.getKey(), loc, e.toString());
                    }
                }
            }
        } catch (RuntimeException e) {     // the resource listing must not fault the reload
            TensuraInterface.LOG.warn("Rebirth: could not list {}:{}", COMPANION_NS, TIPS_FOLDER, e);
        }

        TensuraInterface.LOG.info(
                "Rebirth data: {} families, {} special edges, {} exits, {} awakening rows, {} names, {} rolls, {} tooltip entries ({} files)",
                families.size(), edges.values().stream().mapToInt(List::size).sum(), exits.size(),
                awakenings.size(), names.size(), rolls.size(), tips.size(), tipFiles);

        return new RebirthData(
                Collections.unmodifiableMap(families), List.copyOf(keywords),
                Collections.unmodifiableMap(edges), Collections.unmodifiableSet(exits),
                Collections.unmodifiableMap(awakenings), Collections.unmodifiableMap(names),
                Collections.unmodifiableMap(rolls), Collections.unmodifiableMap(tips), tipFiles);
    }

    @Nullable
    private static RebirthData.SpecialEdge specialEdge(JsonObject e) {
        EdgeKind kind = EdgeKind.parse(str(e, "kind"));
        String from = str(e, "from");
        String to = str(e, "to");
        if (kind == null || from == null || to == null) return null;
        // FATE edges are accepted here even though they are not marked special.
        if (kind != EdgeKind.FATE && !kind.special()) return null;   // only special kinds live here
        List<RebirthData.ReqSpec> reqs = new ArrayList<>();
        for (JsonElement r : arr(e, "reqs")) {
            JsonObject ro = r.getAsJsonObject();
            String key = str(ro, "key");
            // A requirement without a key is dropped; its English text falls back to the key
            // itself.
            if (key == null) continue;
            JsonObject s = ro.has("short") && ro.get("short").isJsonObject()
                    ? ro.getAsJsonObject("short") : null;
            List<String> liveArgs = new ArrayList<>();
            for (JsonElement larg : arr(ro, "liveArgs"))
                liveArgs.add(larg.isJsonPrimitive() ? larg.getAsString() : "");
            reqs.add(new RebirthData.ReqSpec(key, args(ro, "args"), strOr(ro, "en", key),
                    s == null ? null : str(s, "key"), s == null ? null : str(s, "en"),
                    List.copyOf(liveArgs), str(ro, "covers")));
        }
        // ep stays null when absent, so a missing value is kept apart from zero.
        Double ep = e.has("ep") && e.get("ep").isJsonPrimitive()
                ? e.get("ep").getAsDouble() : null;
        boolean secret = e.has("secret") && e.get("secret").isJsonPrimitive() && e.get("secret").getAsBoolean();
        var setsAl = AwakeningPaths.Soul.parse(str(e, "setsAlignment"));   // null when absent
        boolean conditional = e.has("conditional") && e.get("conditional").isJsonPrimitive()
                && e.get("conditional").getAsBoolean();              // absent -> false
        return new RebirthData.SpecialEdge(from, to, kind, List.copyOf(reqs), str(e, "rule"), ep, secret, setsAl, conditional);
    }

    /** one form's roll: the fixed skills then each draw group */
    private static RebirthData.RollSpec roll(JsonObject o) {
        List<String> fixed = new ArrayList<>();
        // A non-primitive entry throws here, and the caller's guard drops the whole form's roll.
        for (JsonElement f : arr(o, "fixed")) fixed.add(f.getAsString());
        List<RebirthData.GroupSpec> groups = new ArrayList<>();
        for (JsonElement ge : arr(o, "groups")) {
            JsonObject g = ge.getAsJsonObject();
            List<String> pool = new ArrayList<>();
            String chimeraCfg = null;
            JsonElement p = g.get("pool");
            if (p != null && p.isJsonArray()) {
                for (JsonElement pe : p.getAsJsonArray()) pool.add(pe.getAsString());
            } else if (p != null && p.isJsonObject()) {          // {ids, chimeraConfig}
                chimeraCfg = str(p.getAsJsonObject(), "chimeraConfig");
                for (JsonElement pe : arr(p.getAsJsonObject(), "ids")) pool.add(pe.getAsString());
            }
            // k defaults to 1 when absent; a non-numeric primitive throws and drops the whole
            // form.
            int k = g.has("k") && g.get("k").isJsonPrimitive() ? g.get("k").getAsInt() : 1;
            boolean upTo = g.has("upTo") && g.get("upTo").isJsonPrimitive() && g.get("upTo").getAsBoolean();
            groups.add(new RebirthData.GroupSpec(k, List.copyOf(pool), chimeraCfg, upTo,
                    str(g, "note"), args(g, "noteArgs"), str(g, "noteEn")));
        }
        return new RebirthData.RollSpec(List.copyOf(fixed), List.copyOf(groups));
    }

    // ---- json helpers -----------------------------------------------------------

    @Nullable
    private static JsonObject read(ResourceManager manager, ResourceLocation id) {
        try {
            Optional<Resource> res = manager.getResource(id);
            // A missing resource gives null quietly; only failures are logged.
            return res.isPresent() ? parse(id, res.get()) : null;
        } catch (RuntimeException e) {
            TensuraInterface.LOG.warn("Rebirth: could not open {}", id, e);
            return null;
        }
    }

    /**
     * Read a resource into a JSON object, or {@code null} on any read/parse failure
     * so one bad file is skipped instead of faulting the reload.
     */
    @Nullable
    private static JsonObject parse(ResourceLocation id, @Nullable Resource res) {
        if (res == null) return null;
        try (BufferedReader r = res.openAsReader()) {
            JsonElement el = JsonParser.parseReader(r);
            if (!el.isJsonObject()) {
                TensuraInterface.LOG.warn("Rebirth: {} is not a JSON object, skipped", id);
                return null;
            }
            return el.getAsJsonObject();
        } catch (Exception e) {     // IOException, JsonSyntaxException, uncheckeds
            TensuraInterface.LOG.warn("Rebirth: could not read {}, skipped: {}", id, e.toString());
            return null;
        }
    }

    /** one bad entry must never abort a whole reload. */
    private static void guard(String what, Runnable parse) {
        try {
            parse.run();
        } catch (RuntimeException e) {
            TensuraInterface.LOG.warn("Rebirth data: {} skipped: {}", what, e.toString());
        }
    }

    private static JsonObject obj(JsonObject root, String key) {
        JsonElement el = root.get(key);
        // Absent or wrong-typed keys give an empty object, so callers can iterate without null
        // checks; the fresh object is not attached to root.
        return el != null && el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonObject root, String key) {
        JsonElement el = root.get(key);
        return el != null && el.isJsonArray() ? el.getAsJsonArray() : new JsonArray();
    }

    @Nullable
    private static String str(JsonObject o, String key) {
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsString() : null;
    }

    private static String strOr(JsonObject o, String key, String dflt) {
        String s = str(o, key);
        return s == null ? dflt : s;
    }

    /** a JSON array of primitives as format args (Long where integral, Double for other numbers, else String). */
    private static List<Object> args(JsonObject o, String key) {
        List<Object> out = new ArrayList<>();
        for (JsonElement el : arr(o, key)) {
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber()) {
                double d = el.getAsDouble();
                // Whole numbers become Long, for example 3.0 -> 3L and 2.5 stays 2.5. The 1e15
                // bound keeps the long cast exact; larger values stay Double. Non-primitive
                // elements are dropped.
                out.add(d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d);
            } else if (el.isJsonPrimitive()) {
                out.add(el.getAsString());
            }
        }
        return List.copyOf(out);
    }
}
