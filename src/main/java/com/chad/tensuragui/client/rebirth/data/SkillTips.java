package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.data.compat.FoxWikiTextCompat;
import com.chad.tensuragui.client.rebirth.data.compat.RebalancedTipsCompat;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/** Read-only accessor over the shipped skill tips. Every read first checks {@link #version()}
 *  and drops its memos when the data or the rebalance corrections changed. */
public final class SkillTips {

    // Null for callers that read tips without a player; the player-less paths handle it.
    @Nullable private final Player player;
    /** id → parsed entry, or null when the entry is absent or failed to parse. */
    private final java.util.Map<String, Parsed> parsed = new java.util.HashMap<>();
    /** id → memoised {@link #fallback} text. Same lifetime as {@link #parsed}. */
    private final java.util.Map<String, String> fallbackText = new java.util.HashMap<>();
    /** id → memoised {@link #derive}d activation label. Same lifetime as {@link #parsed}. */
    private final java.util.Map<String, String> derivedActivation = new java.util.HashMap<>();
    /**
     * Starts at a value no real version matches, so the first read always clears and records the
     * current version.
     */
    private long cacheVersion = Long.MIN_VALUE;

    public SkillTips() {
        // A player-less instance: corrections and toggle checks are skipped because they need a
        // player.
        this(null, RebirthData.EMPTY);
    }

    SkillTips(@Nullable final Player player, final RebirthData data) {
        // The data argument is not kept; entries are always read from RebirthResources.INSTANCE.
        this.player = player;
    }

    /** Drop every per-skill memo when the tips data or the rebalance corrections changed. */
    private void checkVersion() {
        // Every memo read goes through here, so a version change is seen before any stale entry is
        // used.
        final long v = version();
        if (v != this.cacheVersion) {
            this.parsed.clear();
            this.fallbackText.clear();
            this.derivedActivation.clear();
            this.cacheVersion = v;
        }
    }

    /** Builds the pane content for a skill: the authored entry when there is one, otherwise
     *  derived modes and fallback text. Numbers are withheld when the entry does not ship them. */
    public SkillTipContent content(final SkillRef ref, final Provenance provenance, @Nullable final RaceFacts facts) {
        // A null provenance counts as intrinsic.
        Provenance pv = provenance == null ? Provenance.INTRINSIC : provenance;
        // A retired skill is always shown as retired, whatever provenance the caller passed.
        if (ref.retired() && pv.kind() != Provenance.Kind.RETIRED) {
            pv = Provenance.RETIRED;
        }
        final MutableComponent attribution = L.comp("tip.from", "From %s", ref.modName());
        // Corrections are copied once here so the content holds its own list, and they are empty
        // without the rebalance mod or without a player.
        final java.util.List<String> correction = com.chad.tensuragui.compat.Mods.tensuraRebalanced() && this.player != null
                ? java.util.List.copyOf(RebalancedTipsCompat.block(this.player, ref.id())) : java.util.List.of();
        // No tip entry: show derived modes, fallback text and the activation label.
        final Parsed e = this.entry(ref);

        // Computed before the null check because all three return paths use it.
        final String act = this.activation(ref);
        if (e == null) {
            return new SkillTipContent(ref, pv, act, this.derivedModes(ref), java.util.List.of(), null, null, this.fallback(ref), java.util.List.of(), false, Verified.NONE, attribution, correction);
        }

        // Blank entry text falls back to the derived fallback text, so the pane never shows an
        // empty body for a skill that has an entry.
        final String text = (e.text != null && !e.text.isBlank()) ? e.text : this.fallback(ref);
        // An entry that does not ship numbers keeps its text and warnings but drops modes, facts and tiers.
        if (!e.verified.shipsNumbers()) {
            return new SkillTipContent(ref, pv, act, java.util.List.of(), java.util.List.of(), null, null, text, e.warns, true, e.verified, attribution, correction);
        }
        return new SkillTipContent(ref, pv, act, e.modes, e.facts, e.tier, e.mastered, text, e.warns, false, e.verified, attribution, correction);
    }

    /** The row's second line: the authored summary when numbers are verified, otherwise the
     *  first sentence of the entry text or of the fallback text. */
    public String rowSummary(final SkillRef ref) {
        final Parsed e = this.entry(ref);
        if (e != null) {
            if (e.verified.shipsNumbers() && e.summary != null && !e.summary.isBlank()) return e.summary;
            if (e.text != null && !e.text.isBlank()) return L.firstSentence(e.text);
        }
        return L.firstSentence(this.fallback(ref));
    }

    // The authored activation label, or one derived from the skill and memoised per id.
    public String activation(final SkillRef ref) {
        final Parsed e = this.entry(ref);
        if (e != null && e.activation != null && !e.activation.isBlank()) return e.activation;
        // Keyed by the id string, so two refs with the same id share one derived label until the
        // version changes.
        return this.derivedActivation.computeIfAbsent(ref.id().toString(), k -> this.derive(ref));
    }

    /** Version counter combining the rebalance snapshot version and the resource generation. */
    public long version() {
        // Times 31 keeps a snapshot change and a generation change from cancelling out in most
        // cases; for example snapshot 2 and generation 5 give 67, while snapshot 3 and generation
        // 5 give 98.
        return (com.chad.tensuragui.compat.Mods.tensuraRebalanced() ? RebalancedTipsCompat.snapshotVersion() : 0L) * 31L
                + RebirthResources.INSTANCE.generation();
    }

    public Verified verified(final SkillRef ref) {
        final Parsed e = this.entry(ref);
        return e == null ? Verified.NONE : e.verified;
    }

    /** Parsed entry for the skill, memoised per id (including a null result) until the version changes. */
    @Nullable
    private Parsed entry(final SkillRef ref) {
        this.checkVersion();
        final String id = ref.id().toString();
        // containsKey rather than a null check, because a missing or broken entry is stored as
        // null and must not be parsed again.
        if (this.parsed.containsKey(id)) return this.parsed.get(id);
        final com.google.gson.JsonObject obj = RebirthResources.INSTANCE.data().tips().get(id);
        Parsed built = null;
        if (obj != null) {
            try {
                built = parse(obj);
            } catch (final RuntimeException | LinkageError err) {
                built = null;
            }
        }
        this.parsed.put(id, built);
        return built;
    }

    // ------------------------------------------------------------------ JSON → model

    private static Parsed parse(final com.google.gson.JsonObject o) {
        // Set when a number-bearing template could not be resolved; downgrades the entry to PARTIAL.
        final boolean[] sawUnresolved = {false};
        // The activation label never marks the entry partial, because no flag array is passed.
        final String activation = resolve(str(o, "activation"), null);
        final String summary = resolve(str(o, "summary"), sawUnresolved);

        final java.util.List<SkillTipContent.Fact> facts = new java.util.ArrayList<>();
        for (final com.google.gson.JsonElement el : arr(o, "facts")) {
            // A fact row needs at least a key and a value; extra cells are ignored.
            if (!el.isJsonArray() || el.getAsJsonArray().size() < 2) continue;
            final com.google.gson.JsonArray row = el.getAsJsonArray();
            final String k = resolve(row.get(0).getAsString(), sawUnresolved);
            final String v = resolve(row.get(1).getAsString(), sawUnresolved);
            // A fact with an unresolved half is dropped, and the flag set by resolve downgrades
            // the entry.
            if (k != null && v != null) facts.add(new SkillTipContent.Fact(k, v));
        }

        final java.util.List<SkillTipContent.Mode> modes = new java.util.ArrayList<>();
        for (final com.google.gson.JsonElement el : arr(o, "modes")) {
            if (!el.isJsonObject()) continue;
            final com.google.gson.JsonObject m = el.getAsJsonObject();
            final String n = resolve(str(m, "n"), sawUnresolved);
            final String c = resolve(strOr(m, "cost", ""), sawUnresolved);
            final String d = resolve(strOr(m, "d", ""), sawUnresolved);
            // A mode with an unresolved part is skipped.
            if (n == null || c == null || d == null) continue;
            // lock may be a boolean or a number, where any nonzero number means locked; a string
            // or other value means unlocked.
            final boolean lock = m.has("lock") && m.get("lock").isJsonPrimitive()
                    && (m.get("lock").getAsJsonPrimitive().isBoolean() ? m.get("lock").getAsBoolean() : m.get("lock").getAsDouble() != 0.0);
            modes.add(new SkillTipContent.Mode(n, trigger(strOr(m, "trig", "")), c, d, lock));
        }

        SkillTipContent.TierTable tier = null;
        if (o.has("tier") && o.get("tier").isJsonObject()) {
            // A null table, from any unresolved cell or a row/ep mismatch, simply omits the tier
            // section.
            tier = tier(o.getAsJsonObject("tier"), sawUnresolved);
        }

        String mastered = resolve(str(o, "mastered"), sawUnresolved);
        if (mastered != null) mastered = stripMasteredPrefix(mastered);
        // `text` may be a plain string or an array of lines; each line resolves the same way.
        final String text = lines(o, "text");
        final java.util.List<String> warns = new java.util.ArrayList<>();
        for (final com.google.gson.JsonElement el : arr(o, "warn")) {
            // Warnings never affect verification; an unrenderable warning is dropped.
            final String w = el.isJsonPrimitive() ? resolve(el.getAsString(), null) : null;
            if (w != null && !w.isBlank()) warns.add(w);
        }

        Verified verified = Verified.parse(str(o, "verified"));
        // Only an entry that claims to ship numbers is downgraded; lower levels keep their own
        // value.
        if (sawUnresolved[0] && verified.shipsNumbers()) verified = Verified.PARTIAL;
        return new Parsed(activation, summary, java.util.List.copyOf(facts), java.util.List.copyOf(modes),
                tier, mastered, text, java.util.List.copyOf(warns), verified);
    }

    @Nullable
    private static SkillTipContent.TierTable tier(final com.google.gson.JsonObject t, final boolean[] sawUnresolved) {
        final java.util.List<String> head = new java.util.ArrayList<>();
        for (final com.google.gson.JsonElement el : arr(t, "head")) {
            // A non-string header cell throws here and discards the whole entry through entry's
            // catch.
            final String h = resolve(el.getAsString(), sawUnresolved);
            if (h == null) return null;
            head.add(h);
        }
        final java.util.List<java.util.List<String>> rows = new java.util.ArrayList<>();
        for (final com.google.gson.JsonElement r : arr(t, "rows")) {
            final java.util.List<String> cells = new java.util.ArrayList<>();
            // Each row must be a JSON array of strings; anything else throws and discards the
            // entry.
            for (final com.google.gson.JsonElement c : r.getAsJsonArray()) {
                final String cell = resolve(c.getAsString(), sawUnresolved);
                if (cell == null) return null;
                cells.add(cell);
            }
            rows.add(java.util.List.copyOf(cells));
        }
        final java.util.List<Double> ep = new java.util.ArrayList<>();
        for (final com.google.gson.JsonElement e : arr(t, "ep")) {
            // Accepts a JSON number or a number template.
            final Double v = number(e, sawUnresolved);
            if (v == null) return null;
            ep.add(v);
        }
        // Each row needs exactly one ep value, for example 3 rows need 3 values; an empty or
        // mismatched table marks the entry partial.
        if (rows.isEmpty() || ep.size() != rows.size()) { sawUnresolved[0] = true; return null; }
        return new SkillTipContent.TierTable(java.util.List.copyOf(head), java.util.List.copyOf(rows), java.util.List.copyOf(ep));
    }

    /** A JSON number, or a number template; a template that does not parse as a number sets the flag. */
    @Nullable
    private static Double number(final com.google.gson.JsonElement e, final boolean[] sawUnresolved) {
        if (!e.isJsonPrimitive()) return null;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsDouble();
        final String resolved = resolve(e.getAsString(), sawUnresolved);
        if (resolved == null) return null;
        // Thousands separators are removed before parsing, so "1,500" reads as 1500.0.
        try { return Double.parseDouble(resolved.replace(",", "").trim()); }
        catch (final NumberFormatException ex) { sawUnresolved[0] = true; return null; }
    }

    /** Passes a string through {@link RebalancedTipsCompat#render}.
     *  • No '{' → returned unchanged.
     *  • Otherwise → the rendered text, or null when it cannot be rendered; in that case the
     *    flag, if one was passed, is set so the caller can gate the line. */
    @Nullable
    private static String resolve(@Nullable final String str, @Nullable final boolean[] anyUnresolved) {
        if (str == null) return null;
        // Only strings containing '{' are treated as templates; everything else skips the renderer
        // entirely.
        if (str.indexOf('{') < 0) return str;
        // Without the rebalance mod every template is unresolved.
        final String rendered = com.chad.tensuragui.compat.Mods.tensuraRebalanced()
                ? RebalancedTipsCompat.render(str) : null;
        if (rendered == null && anyUnresolved != null) anyUnresolved[0] = true;
        return rendered;
    }

    @Nullable
    private static String lines(final com.google.gson.JsonObject o, final String key) {
        final com.google.gson.JsonElement e = o.get(key);
        if (e == null) return null;
        final java.util.List<String> out = new java.util.ArrayList<>();
        if (e.isJsonPrimitive()) {
            final String r = resolve(e.getAsString(), null);
            if (r != null) out.add(r);
        } else if (e.isJsonArray()) {
            for (final com.google.gson.JsonElement el : e.getAsJsonArray()) {
                final String r = el.isJsonPrimitive() ? resolve(el.getAsString(), null) : null;
                if (r != null) out.add(r);
            }
        }
        // Lines are joined with single spaces; when none survive, the result is null so the caller
        // uses fallback text.
        return out.isEmpty() ? null : String.join(" ", out);
    }

    /** Drop a leading "Mastered:" label (case-insensitive) and trim. */
    private static String stripMasteredPrefix(final String s) {
        final String t = s.trim();
        final String label = "Mastered:";
        // regionMatches with true ignores case, so "mastered:" and "MASTERED:" are stripped too.
        return t.regionMatches(true, 0, label, 0, label.length()) ? t.substring(label.length()).trim() : t;
    }

    /** Maps an author-written trigger tag to its localised label. */
    // Known tags (hold / press / toggle / passive) get localised labels; unknown tags are
    // shown as the author's word in upper case.
    private static String trigger(final String t) {
        final String key = t == null ? "" : t.trim().toLowerCase(Locale.ROOT);
        return switch (key) {
            case "hold" -> L.str("trigger.hold", "HOLD");
            case "press" -> L.str("trigger.press", "PRESS");
            case "toggle" -> L.str("trigger.toggle", "TOGGLE");
            case "passive" -> L.str("trigger.passive", "PASSIVE");
            // An empty or missing tag gives an empty label, and an unknown tag keeps the author's
            // word in upper case.
            default -> key.isEmpty() ? "" : t.toUpperCase(Locale.ROOT);
        };
    }

    /** Fallback text for a skill, memoised per id until the version changes. */
    private String fallback(final SkillRef ref) {
        this.checkVersion();
        final String id = ref.id().toString();
        final String memo = this.fallbackText.get(id);
        // The computed fallback is never null, so a null here always means no memo exists yet.
        if (memo != null) return memo;
        final String computed = this.computeFallback(ref);
        this.fallbackText.put(id, computed);
        return computed;
    }

    private String computeFallback(final SkillRef ref) {
        final boolean rebalanced = com.chad.tensuragui.compat.Mods.tensuraRebalanced();
        final java.util.List<String> corrected = rebalanced && this.player != null
                ? RebalancedTipsCompat.correctedText(this.player, ref.id()) : java.util.List.of();
        // 1: corrected text that replaces the wiki, or when no wiki is present.
        if (!corrected.isEmpty() && (RebalancedTipsCompat.replacesWiki(ref.id()) || !com.chad.tensuragui.compat.Mods.foxWiki())) {
            return clean(String.join(" ", corrected));
        }
        // 2: wiki description, unless the rebalance marks it hidden.
        if (com.chad.tensuragui.compat.Mods.foxWiki() && !(rebalanced
                && RebalancedTipsCompat.hidden(ref.id()))) {
            final String wiki = FoxWikiTextCompat.description(ref.id());
            // Placeholder wiki text that starts with this prefix counts as missing, so the lower
            // sources are used.
            if (wiki != null && !wiki.isBlank() && !wiki.startsWith("No English wiki description")) {
                return clean(wiki);
            }
        }
        // 3: any corrected text; 4: the skill's own description.
        if (!corrected.isEmpty()) return clean(String.join(" ", corrected));
        try {
            return clean(L.plain(ref.skill().getSkillDescription()));
        } catch (final RuntimeException | LinkageError e) {
            // A skill whose description throws yields empty text, which is memoised like any other
            // result.
            return "";
        }
    }

    /** Strips § formatting codes and wiki {@code |link=} / {@code |image=} markup, then
     *  passes the result through {@link L#readingText}. */
    static String clean(final String text) {
        // Removes each '§' along with the single code character after it; null text becomes empty.
        final String noCodes = text == null ? "" : text.replaceAll("§.", "").trim();
        return L.readingText(WIKI_MARKUP.matcher(noCodes).replaceAll(""));
    }

    /**
     * The first branch removes an image reference together with any link directly before it; the
     * second removes a link with no image.
     */
    private static final java.util.regex.Pattern WIKI_MARKUP = java.util.regex.Pattern.compile(
            "(?:\\|link=[^|]*?(?=\\|image=))?\\|image=[^|]*?\\.(?:png|gif|jpe?g|webp)"
            // A bare |link= directive, up to the next '|' or punctuation.
            + "|\\|link=[^|.,;]*", java.util.regex.Pattern.CASE_INSENSITIVE);

    /** Activation label derived from the skill: its mode count, "Toggle" when it can be toggled,
     *  otherwise "Passive" for resistances and "Press" for everything else. */
    private String derive(final SkillRef ref) {
        final ManasSkill skill = ref.skill();
        try {
            final ManasSkillInstance inst = skill.createDefaultInstance();
            final int modes = skill.getModes(inst);
            // More than one mode takes priority over toggle.
            if (modes > 1) return L.str("act.modes", "%s modes", modes);
            // Toggling can only be checked with a player, so player-less instances skip it.
            if (this.player != null && skill.canBeToggled(inst, this.player)) return L.str("act.toggle", "Toggle");
        } catch (final RuntimeException | LinkageError ignored) {
            // A failing skill falls through to the category default.
        }
        return ref.category() == SkillCategory.RESISTANCE
                ? L.str("act.passive", "Passive") : L.str("act.press", "Press");
    }

    /** Modes for a skill with no authored entry, named via {@code TensuraSkill.getModeName}.
     *  Empty for non-Tensura skills, counts of 1 or less or above 12, or when the skill throws. */
    private java.util.List<SkillTipContent.Mode> derivedModes(final SkillRef ref) {
        final ManasSkill skill = ref.skill();
        if (!(skill instanceof TensuraSkill tensura)) return java.util.List.of();
        try {
            final ManasSkillInstance inst = skill.createDefaultInstance();
            final int n = skill.getModes(inst);
            // Counts above 12 are treated as implausible and produce no mode list.
            if (n <= 1 || n > 12) return java.util.List.of();
            final java.util.List<SkillTipContent.Mode> out = new java.util.ArrayList<>();
            for (int i = 0; i < n; i++) {
                final String nm = L.plain(tensura.getModeName(inst, i));
                // An empty name is replaced by the 1-based mode number.
                out.add(new SkillTipContent.Mode(nm.isEmpty() ? String.valueOf(i + 1) : nm,
                        "", "", "", false));
            }
            return java.util.List.copyOf(out);
        } catch (final RuntimeException | LinkageError ignored) {
            return java.util.List.of();
        }
    }

    // ------------------------------------------------------------------ json helpers

    @Nullable
    private static String str(final com.google.gson.JsonObject o, final String k) {
        final com.google.gson.JsonElement e = o.get(k);
        // Absent or non-primitive keys read as null.
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String strOr(final com.google.gson.JsonObject o, final String k, final String d) {
        final String s = str(o, k);
        return s == null ? d : s;
    }

    private static com.google.gson.JsonArray arr(final com.google.gson.JsonObject o, final String k) {
        final com.google.gson.JsonElement e = o.get(k);
        // A missing or non-array key gives an empty array, so loops over it simply do nothing.
        return e == null || !e.isJsonArray() ? new com.google.gson.JsonArray() : e.getAsJsonArray();
    }

    /** Internal parsed record; never leaves this class. Strings are already resolved. */
    private record Parsed(@Nullable String activation, @Nullable String summary,
                          java.util.List<SkillTipContent.Fact> facts, java.util.List<SkillTipContent.Mode> modes,
                          @Nullable SkillTipContent.TierTable tier, @Nullable String mastered,
                          @Nullable String text, java.util.List<String> warns, Verified verified) {}
}
