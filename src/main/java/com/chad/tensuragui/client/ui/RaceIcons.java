/*
 * Loads race portrait regions from a JSON manifest into an immutable snapshot and draws them,
 * scaled to fit, with a chain of family fallbacks. reload parses the sheets, the per-race faces, a
 * fallback face per family and the race-to-family mappings, then publishes a new State through a
 * volatile field. Readers copy that field once per call, so a single draw never mixes two
 * snapshots. Lookup tries the exact face, then a family from the manifest, then RaceEmblem's
 * keyword guess, then the crest default.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.TensuraInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Race portrait faces loaded from a sheet manifest, with family fallbacks. */
public final class RaceIcons {
    private static final ResourceLocation MANIFEST =
            ResourceLocation.fromNamespaceAndPath("tensura_gui", "rebirth/race_portraits.json");
    /**
     * A pixel rectangle inside an atlas of tw by th pixels; key() joins the texture and rectangle,
     * so faces sharing a region give the same key.
     */
    private record Face(ResourceLocation texture, int tw, int th, int x, int y, int w, int h) {
        String key() { return texture + ":" + x + ":" + y + ":" + w + ":" + h; }
    }
    /**
     * ids and names hold the same faces, keyed by the parsed location and by the raw manifest key.
     * defaults maps a family to its fallback face, and families maps an id string to a family
     * name.
     */
    private record State(Map<ResourceLocation, Face> ids, Map<String, Face> names,
                         Map<String, Face> defaults, Map<String, String> families) {
        static final State EMPTY = new State(Map.of(), Map.of(), Map.of(), Map.of());
    }
    private static volatile State state = State.EMPTY;
    /**
     * Textures already switched to linear filtering; the set is emptied on reload so each texture
     * is configured again.
     */
    private static final Set<ResourceLocation> FILTERED = new HashSet<>();

    private RaceIcons() {}

    public static void reload(ResourceManager resources) {
        FILTERED.clear();
        Map<ResourceLocation, Face> ids = new HashMap<>();
        Map<String, Face> names = new HashMap<>();
        Map<String, Face> defaults = new HashMap<>();
        Map<String, String> families = new HashMap<>();
        // A missing manifest or bad JSON is caught below, and the published maps then hold
        // whatever was read before the failure, possibly nothing.
        try (BufferedReader reader = resources.getResourceOrThrow(MANIFEST).openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray sheets = root.getAsJsonArray("sheets");
            for (var entry : root.getAsJsonObject("faces").entrySet()) {
                // Each face is parsed in its own try, so one bad entry is logged and skipped
                // without losing the rest.
                try {
                    ResourceLocation id = ResourceLocation.parse(entry.getKey());
                    JsonObject item = entry.getValue().getAsJsonObject();
                    JsonObject sheet = sheets.get(item.get("sheet").getAsInt()).getAsJsonObject();
                    ResourceLocation texture = ResourceLocation.parse(sheet.get("texture").getAsString());
                    int tw = sheet.get("width").getAsInt(), th = sheet.get("height").getAsInt();
                    JsonArray uv = item.getAsJsonArray("uv");
                    int x = uv.get(0).getAsInt(), y = uv.get(1).getAsInt();
                    int w = uv.get(2).getAsInt(), h = uv.get(3).getAsInt();
                    // The sums are widened to long so a huge offset cannot overflow past the
                    // check; a 64-wide sheet rejects x 60 with w 8.
                    if (tw <= 0 || th <= 0 || x < 0 || y < 0 || w <= 0 || h <= 0
                            || x + (long) w > tw || y + (long) h > th) {
                        throw new IllegalArgumentException("Race icon UV lies outside its atlas");
                    }
                    Face face = new Face(texture, tw, th, x, y, w, h);
                    ids.put(id, face);
                    names.put(entry.getKey(), face);
                } catch (RuntimeException invalid) {
                    TensuraInterface.LOG.warn("World Seals: invalid race icon for {}", entry.getKey(), invalid);
                }
            }
            JsonObject fallbacks = root.getAsJsonObject("fallbacks");
            if (fallbacks != null) for (var entry : fallbacks.entrySet()) {
                // A fallback that names a face which failed to load or is absent is dropped
                // without a warning.
                Face face = names.get(entry.getValue().getAsString());
                if (face != null) defaults.put(entry.getKey(), face);
            }
            JsonObject familyMap = root.getAsJsonObject("families");
            if (familyMap != null) for (var entry : familyMap.entrySet())
                families.put(entry.getKey(), entry.getValue().getAsString());
        } catch (Exception invalid) {
            TensuraInterface.LOG.warn("World Seals: race icon catalog could not be loaded", invalid);
        }
        // Map.copyOf freezes each map before the swap, so a snapshot never changes after it is
        // published.
        state = new State(Map.copyOf(ids), Map.copyOf(names), Map.copyOf(defaults), Map.copyOf(families));
    }

    public static boolean hasFace(String name) { return state.names.containsKey(name); }
    /** Immutable keys, owned by the current reload generation. */
    public static Set<String> ids() { return state.names.keySet(); }
    /** Opaque key identifying the texture region of a face. */
    public static @Nullable String faceKey(String name) {
        Face face = state.names.get(name);
        return face == null ? null : face.key();
    }

    public static void draw(GuiGraphics graphics, @Nullable ResourceLocation id,
                            float x, float y, int size) {
        draw(graphics, id, x, y, size, 1);
    }
    public static void draw(GuiGraphics graphics, @Nullable ResourceLocation id,
                            float x, float y, int size, float alpha) {
        // Reading state once keeps the lookup and the fallback on one snapshot even if reload
        // swaps it mid-call.
        State current = state;
        Face face = id == null ? null : current.ids.get(id);
        if (face == null) {
            // For an unlisted id, the manifest family wins over the keyword guess, and a null id
            // goes straight to the crest.
            String family = id == null ? "crest" : current.families.get(id.toString());
            if (family == null) family = RaceEmblem.of(id).name().toLowerCase(Locale.ROOT);
            face = fallback(current, family);
        }
        drawFace(graphics, face, x, y, size, alpha);
    }

    public static void draw(GuiGraphics graphics, @Nullable String name,
                            float x, float y, int size, float alpha) {
        draw(graphics, name, null, x, y, size, alpha);
    }
    public static void draw(GuiGraphics graphics, @Nullable String name, @Nullable String family,
                            float x, float y, int size, float alpha) {
        State current = state;
        Face face = name == null ? null : current.names.get(name);
        if (face == null) {
            // An explicit family argument skips both lookups.
            if (family == null && name != null) family = current.families.get(name);
            // A name that is not a valid resource location parses to null, which RaceEmblem turns
            // into crest.
            if (family == null && name != null) family = RaceEmblem.of(ResourceLocation.tryParse(name)).name().toLowerCase(Locale.ROOT);
            face = fallback(current, family);
        }
        drawFace(graphics, face, x, y, size, alpha);
    }

    public static void drawFamily(GuiGraphics graphics, String family, float x, float y,
                                  int size, float alpha) {
        drawFace(graphics, fallback(state, family), x, y, size, alpha);
    }
    private static @Nullable Face fallback(State current, @Nullable String family) {
        Face face = family == null ? null : current.defaults.get(family);
        // Unknown or null families fall back to the crest face; if the manifest defines no crest,
        // this returns null and nothing is drawn.
        return face == null ? current.defaults.get("crest") : face;
    }

    private static void drawFace(GuiGraphics graphics, @Nullable Face face, float x, float y,
                                 int size, float alpha) {
        if (face == null || size <= 0 || !Float.isFinite(alpha) || alpha <= 0.002f) return;
        // The face is fitted inside a square of the given size by its longer side and then
        // centred; a 32 by 24 face at size 16 draws 16 by 12, offset 2 pixels down.
        float scale = size / (float) Math.max(face.w, face.h);
        // Each side is at least one pixel, so extreme aspect ratios still draw something.
        int dw = Math.max(1, Math.round(face.w * scale));
        int dh = Math.max(1, Math.round(face.h * scale));
        float dx = (size - dw) / 2f, dy = (size - dh) / 2f;
        // Linear filtering is switched on once per texture.
        SpriteBatch.flushForImmediate(graphics);
        // add returns true only the first time a texture is seen since the last reload, so
        // setFilter(true, false), which is linear without mipmaps, runs once per texture.
        if (FILTERED.add(face.texture)) {
            Minecraft.getInstance().getTextureManager()
                    .getTexture(face.texture).setFilter(true, false);
        }
        RenderSystem.enableBlend();
        // The tint carries the alpha, clamped to 0..1, and is reset to opaque white in finally so
        // later draws are not faded.
        graphics.setColor(1, 1, 1, Math.clamp(alpha, 0, 1));
        try {
            graphics.blit(face.texture, Math.round(x + dx), Math.round(y + dy), dw, dh,
                    face.x, face.y, face.w, face.h, face.tw, face.th);
        } finally {
            graphics.setColor(1, 1, 1, 1);
        }
    }
}
