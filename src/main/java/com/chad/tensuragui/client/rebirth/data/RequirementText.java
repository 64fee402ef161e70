package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.data.compat.ManasConfigs;
import com.chad.tensuragui.client.rebirth.data.compat.MortalCultivationCompat;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.ReqLine;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Turns the races' requirement data into readable text: known {@link EvolutionRequirement} types
 * get composed lines, recognized addon and Mysticism requirements get a friendly text, and anything
 * else falls back to its own description with long numbers comma-grouped. Also the small composers
 * for gates, awaken criteria and special notices.
 */
final class RequirementText {

    private RequirementText() {}

    /** The race's evolution requirements as lines; empty when the race reports none. */
    static List<ReqLine> evolve(TensuraRace race, ManasRaceInstance key, Player player) {
        return evolve(race, key, player, null);
    }

    /**
     * Same, but also collects the {@link AwakeningPaths.Gate Gates} of requirements that can't be
     * skipped (the other requirements' weights stay below 100%) into {@code mandatory}.
     */
    static List<ReqLine> evolve(TensuraRace race, ManasRaceInstance key, Player player,
                                @Nullable List<AwakeningPaths.Gate> mandatory) {
        Map<EvolutionRequirement, Float> reqs = race.getEvolutionRequirements(key, player);
        List<ReqLine> out = new ArrayList<>();
        if (reqs == null) return out;
        double totalPct = 0;
        List<AwakeningPaths.Gate> gates = new ArrayList<>();
        List<Double> gatePct = new ArrayList<>();
        for (Map.Entry<EvolutionRequirement, Float> re : reqs.entrySet()) {
            // A null weight counts as 0 toward the total, but it is still passed on as a null
            // current value, not 0.
            double pct = re.getValue() == null ? 0 : re.getValue();
            totalPct += pct;
            try {
                Double current = re.getValue() == null ? null : re.getValue().doubleValue();
                ReqLine line = line(re.getKey(), current, key, player);
                if (line != null) out.add(line);
                if (mandatory != null) {
                    AwakeningPaths.Gate gate = gate(re.getKey());
                    if (gate != null) {
                        gates.add(gate);
                        gatePct.add(pct);
                    }
                }
            } catch (RuntimeException | LinkageError e) { /* one bad requirement never vanishes the list */ }
        }
        // a gate is mandatory when the other requirements together can't reach 100%
        if (mandatory != null) {
            for (int i = 0; i < gates.size(); i++) {
                // A gate is mandatory when dropping its share leaves under 100%. Example: weights
                // 60 and 40 give a total of 100, and dropping either leaves at most 60, so both
                // are mandatory. The 99.999999 bound absorbs float rounding in sums like 33.3 +
                // 33.3 + 33.4.
                if (totalPct - gatePct.get(i) < 99.999999) mandatory.add(gates.get(i));
            }
        }
        // EP lines first, then the rest by text
        out.sort(Comparator.<ReqLine, Boolean>comparing(l -> l.ep() == null).thenComparing(ReqLine::text));
        return out;
    }

    /** A requirement's awaken-gate, or null when it isn't one. Never throws. */
    @Nullable
    static AwakeningPaths.Gate gate(EvolutionRequirement req) {
        if (req == null) return null;
        String cls = req.getClass().getSimpleName();
        // addon gates by simple name — free of the optional mods' internals.
        if (cls.endsWith("DemonLordOnlyRequirement") || cls.endsWith("DemonLordRequirement"))
            return new AwakeningPaths.Gate(AwakeningPaths.GateKind.DEMON_LORD, null);
        if (cls.endsWith("HeroRequirement"))
            return new AwakeningPaths.Gate(AwakeningPaths.GateKind.HERO, null);
        // mysticism's alignment gate → a soul lock, read from getExpected() by enum name
        if (req.getClass().getName().equals(
                "io.github.Memoires.mysticism.race.template.MysticismEvolutionRequirement$AlignmentRequirement")) {
            try {
                Object exp = invoke(req, "getExpected");
                // A non-enum or unparseable expected value yields no gate rather than an alignment
                // gate with a null soul.
                AwakeningPaths.Soul soul = exp instanceof Enum<?> e ? AwakeningPaths.Soul.parse(e.name()) : null;
                return soul == null ? null : new AwakeningPaths.Gate(AwakeningPaths.GateKind.ALIGNMENT, soul);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                return null;
            }
        }
        // This is checked after the addon and Mysticism names, so "DemonLordRequirement" and
        // "HeroRequirement" keep their specific kinds. Any other class named
        // "...AwakenRequirement" counts as a generic awakened gate.
        if (req instanceof EvolutionRequirement.AwakenRequirement || cls.endsWith("AwakenRequirement"))
            return new AwakeningPaths.Gate(AwakeningPaths.GateKind.AWAKENED, null);
        return null;
    }

    /** One EvolutionRequirement → a human line (instance or ability name from live data). */
    static ReqLine line(EvolutionRequirement r, Double current, ManasRaceInstance key, Player player) {
        if (r == null) return null;
        if (r instanceof EvolutionRequirement.EPRequirement ep) return epLine(ep.getRequirement(), current);
        // EP-shaped requirements of other types render as EP lines too.
        Double ep = MortalCultivationCompat.wanEp(r);
        if (ep != null) return epLine(ep, current);
        if (r instanceof EvolutionRequirement.AbilityRequirement ab) {
            String nm = skillName(ab.getRequirementAbility());
            String txt = ab.isMastered() ? L.str("req.master", "Master %s", nm) : L.str("req.acquire", "Acquire %s", nm);
            return new ReqLine(txt, txt, null, current);
        }
        if (r instanceof EvolutionRequirement.BossRequirement b) {
            int n = b.getRequirement();
            return new ReqLine(L.plural("req.bosses", n, "Kill %s boss", "Kill %s bosses", n),
                    L.plural("reqs.bosses", n, "%s boss", "%s bosses", n), null, current);
        }
        if (r instanceof EvolutionRequirement.ItemConsumeRequirement ic) {
            String nm = itemName(ic.getRequirementItem());
            return new ReqLine(L.str("req.consume", "Consume %s %s", ic.getRequirement(), nm),
                    L.str("reqs.consume", "%s %s", ic.getRequirement(), nm), null, current);
        }
        if (r instanceof EvolutionRequirement.ItemCarryingRequirement cr) {
            String txt = L.str("req.carry", "Carry %s %s", cr.getRequirement(), itemName(cr.getRequirementItem()));
            return new ReqLine(txt, txt, null, current);
        }
        if (r instanceof EvolutionRequirement.NamedRequirement) {
            return new ReqLine(L.str("req.named", "Be named"), L.str("reqs.named", "named"), null, current);
        }
        if (r instanceof EvolutionRequirement.PhysicalBodyRequirement) {
            String phys = L.str("req.physical", "Be in your physical body, not spirit form");
            return new ReqLine(phys, phys, null, current);
        }
        // the exact AwakenRequirement class only; subclasses go on to the generic text.
        if (r.getClass() == EvolutionRequirement.AwakenRequirement.class) {
            String awk = L.str("req.awakened.any", "Be an awakened True Demon Lord or True Hero");
            return new ReqLine(awk, L.str("reqs.awakened.any", "True Demon Lord or True Hero"), null, current);
        }
        // Mysticism's custom requirements (biome / light-level / height / composite), read
        // reflectively and rendered plainly.
        ReqLine myst = mysticism(r, current, key, player);
        if (myst != null) return myst;
        // recognized addon requirements get a fixed readable text.
        Component comp = r.getRequirementComponent(key, player);
        ReqLine addon = addon(comp, current);
        if (addon != null) return addon;
        String txt = groupDigits(L.oneLine(L.plain(comp)));
        // An empty description drops the requirement from the list entirely.
        if (txt.isEmpty()) return null;
        return new ReqLine(txt, txt, null, current);
    }

    /** Standalone runs of four or more digits, not part of a larger number. */
    private static final Pattern DIGITS = Pattern.compile("(?<![\\d.,])\\d{4,}(?![\\d.,])");

    /**
     * Compose text for the addons' known requirements, selected by translation key and, for the
     * generic wrappers, by the nested key of their first argument.
     */
    @Nullable
    private static ReqLine addon(@Nullable Component comp, Double current) {
        if (comp == null || !(comp.getContents() instanceof TranslatableContents tc)) return null;
        Object[] args = tc.getArgs();
        // the nested key, when the wrapper carries one.
        String inner = args.length > 0 && args[0] instanceof Component ic
                && ic.getContents() instanceof TranslatableContents itc ? itc.getKey() : null;
        // The first two cases have no break or return after their ifs. An unmatched inner key
        // falls out of the switch to return null, because arrow cases never fall through.
        switch (tc.getKey()) {
            case "tensura.evolution_menu.acquire_requirement" -> {
                if (LORD.equals(inner))
                    return new ReqLine(addonText("req.spirit.lord"), L.str("reqs.spirit.lord", "Lord-level spirit"), null, current);
                if (ANY_SIN.equals(inner))
                    return new ReqLine(addonText("req.sin.any"), L.str("reqs.sin.any", "Deadly Sin skill"), null, current);
            }
            case "tensura.evolution_menu.battle_mob_requirement" -> {
                if (COLOSSUS.equals(inner))
                    return new ReqLine(addonText("req.colossus"), L.str("reqs.colossus", "Colossus beaten"), null, current);
            }
            case MYTHOS -> {
                // MYTHOS is recognized by its outer key alone, whatever its arguments are.
                return new ReqLine(addonText("req.mythos"), L.str("reqs.mythos", "2 mastered skills + 10 bosses"), null, current);
            }
        }
        return null;
    }

    /** The translation keys the addon requirements are recognized by. */
    private static final String MYTHOS = "trstarlight.evolution_menu.mythos_requirements";
    private static final String LORD = "tensura_kumodesu.ui.lord_requirement";
    private static final String ANY_SIN = "tensura_kumodesu.ui.any_sin_requirement";
    private static final String COLOSSUS = "entity.tensura.elemental_colossus";

    /** English fallbacks of the addon goal texts, routed through {@link L}. */
    private static final java.util.Map<String, String> ADDON_EN = java.util.Map.of(
            "req.mythos", "Master Vestiges of Eidolons and Remnants of Ascension, and kill 10 bosses",
            "req.spirit.lord", "Hold a Lord-level spirit of any element",
            "req.sin.any", "Have any Deadly Sin skill",
            "req.colossus", "Beat the Elemental Colossus in the Labyrinth");

    @Nullable
    static String addonText(String key) {
        // Only keys listed in ADDON_EN get text. Any other key returns null, which would put a
        // null text into a ReqLine.
        String en = ADDON_EN.get(key);
        return en == null ? null : L.str(key, en);
    }

    /** Comma-group every standalone integer ≥1000 in the text. */
    static String groupDigits(String s) {
        Matcher m = DIGITS.matcher(s);
        if (!m.find()) return s;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        do {
            // Each run is parsed as a double and reformatted by NumFmt. Very long runs can lose
            // precision beyond about 15–17 significant digits.
            sb.append(s, i, m.start()).append(NumFmt.fmt(Double.parseDouble(m.group())));
            i = m.end();
        } while (m.find());
        sb.append(s, i, s.length());
        return sb.toString();
    }

    /** Mysticism's own evolution requirements — see {@link #line}. */
    private static final String MYST = "io.github.Memoires.mysticism.race.template.MysticismEvolutionRequirement$";

    /**
     * Compose a Mysticism requirement's line from its live data (accessor methods read
     * reflectively).
     *
     * <ul>
     *   <li>{@code BiomeRequirementAnyOf} → its biome tag humanized, or the localized biome names</li>
     *   <li>{@code BiomeRequirementAnyTags} → its tags humanized</li>
     *   <li>{@code HeightRequirement} → "Evolve below/at/above Y=…" from the Mode/YLevel fields</li>
     *   <li>{@code LightRequirement} → the component's operator and threshold args ("Requires Light > 0" →
     *       "Evolve in bright light (light level 1 or higher)")</li>
     *   <li>{@code CompositeRequirement} → its children's lines joined with "or"</li>
     * </ul>
     */
    @Nullable
    static ReqLine mysticism(EvolutionRequirement r, Double current, ManasRaceInstance key, Player player) {
        String cn = r.getClass().getName();
        if (!cn.startsWith(MYST)) return null;
        try {
            // The class name after the "$" picks the case. Nested names not listed here return
            // null, which means the generic text is used.
            switch (cn.substring(MYST.length())) {
                case "BiomeRequirementAnyTags" -> {
                    @SuppressWarnings("unchecked")
                    List<?> tags = (List<?>) invoke(r, "getAnyOfTags");
                    return biomeLine(tagWords(tags), current);
                }
                case "BiomeRequirementAnyOf" -> {
                    // a biome tag when the requirement carries one, otherwise the biome id list
                    Object tag = invoke(r, "getBiomeTag");
                    // A tag takes priority over the id list. If getBiomeTag returns anything other
                    // than a TagKey, including null, the id list is used.
                    if (tag instanceof TagKey<?> tk) return biomeLine(tagWords(List.of(tk)), current);
                    @SuppressWarnings("unchecked")
                    List<?> ids = (List<?>) invoke(r, "getBiomeIds");
                    return biomeLine(biomeNames(ids), current);
                }
                case "HeightRequirement" -> {
                    Object mode = invoke(r, "getMode");
                    Object y = invoke(r, "getYLevel");
                    // If the fields have unexpected types, the generic fallback line is used
                    // instead of a guessed height.
                    if (!(mode instanceof Enum<?>) || !(y instanceof Integer yi)) return null;
                    return switch (((Enum<?>) mode).name()) {
                        case "LOWER" -> new ReqLine(L.str("req.below", "Evolve below Y=%s", yi),
                                L.str("cond.below", "below Y=%s", yi), null, current);
                        case "HIGHER" -> new ReqLine(L.str("req.above", "Evolve above Y=%s", yi),
                                L.str("cond.above", "above Y=%s", yi), null, current);
                        // Any mode other than LOWER or HIGHER is rendered as "at".
                        default -> new ReqLine(L.str("req.at.y", "Evolve at Y=%s", yi),
                                L.str("cond.at.y", "at Y=%s", yi), null, current);
                    };
                }
                case "LightRequirement" -> {
                    // the component's args: (operator, threshold, …)
                    Component comp = r.getRequirementComponent(key, player);
                    if (comp == null || !(comp.getContents() instanceof TranslatableContents tc)
                            || tc.getArgs().length < 2) return null;
                    // The operator may arrive as a component or as a raw object, so both are
                    // reduced to the same string form for the switch below.
                    String op = String.valueOf(tc.getArgs()[0] instanceof Component oc ? oc.getString() : tc.getArgs()[0]);
                    Object th = tc.getArgs()[1] instanceof Component tcm ? tcm.getString() : tc.getArgs()[1];
                    int t;
                    try {
                        t = Integer.parseInt(String.valueOf(th).trim());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    return switch (op) {
                        // Strict operators are turned into inclusive bounds on the integer light
                        // scale. For example, "< 5" becomes "5 − 1 = 4 or lower", and "> 0"
                        // becomes "0 + 1 = 1 or higher".
                        case "<", "≤" -> new ReqLine(
                                L.str("req.dark.level", "Evolve in darkness (light level %s or lower)",
                                        op.equals("<") ? t - 1 : t),
                                L.str("cond.dark", "in darkness"), null, current);
                        case ">", "≥" -> new ReqLine(
                                L.str("req.light.level", "Evolve in bright light (light level %s or higher)",
                                        op.equals(">") ? t + 1 : t),
                                L.str("cond.light", "in bright light"), null, current);
                        // Any other operator string is shown as an exact light level.
                        default -> new ReqLine(L.str("req.light.eq", "Evolve at light level %s", t),
                                L.str("cond.light.eq", "light level %s", t), null, current);
                    };
                }
                case "CompositeRequirement" -> {
                    // the children's lines joined with "or"; a leading word shared with the first
                    // line is dropped from the later ones.
                    List<?> kids = (List<?>) invoke(r, "getChildren");
                    List<ReqLine> subs = new ArrayList<>();
                    for (Object o : kids) {
                        if (o instanceof EvolutionRequirement child) {
                            // Children get a null current value. Their weights belong to the
                            // composite line, which gets the real value.
                            ReqLine sub = line(child, null, key, player);
                            if (sub != null) subs.add(sub);
                        }
                    }
                    if (subs.isEmpty()) return null;
                    String sep = " " + L.str("req.or", "or") + " ";
                    String prefix = firstWord(subs.get(0).text());
                    StringBuilder text = new StringBuilder(subs.get(0).text());
                    StringBuilder cond = new StringBuilder(subs.get(0).shortText());
                    for (int i = 1; i < subs.size(); i++) {
                        String sub = subs.get(i).text();
                        // Shared-verb elision: "Evolve below Y=0 or Evolve in a forest biome"
                        // becomes "Evolve below Y=0 or in a forest biome". Short texts are joined
                        // unchanged.
                        if (!prefix.isEmpty() && prefix.equals(firstWord(sub))) {
                            sub = sub.substring(prefix.length()).trim();
                        }
                        text.append(sep).append(sub);
                        cond.append(sep).append(subs.get(i).shortText());
                    }
                    return new ReqLine(text.toString(), cond.toString(), null, current);
                }
                default -> { return null; }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null; // degrade to the generic fallback line
        }
    }

    /** Zero-arg accessor call; the caller's catch maps any failure to the generic fallback. */
    private static Object invoke(Object o, String m) throws ReflectiveOperationException {
        // Only public methods are found, and an accessor that needs arguments throws
        // NoSuchMethodException.
        return o.getClass().getMethod(m).invoke(o);
    }

    private static String firstWord(String s) {
        int i = s.indexOf(' ');
        // A text that starts with a space, or has no space at all, has no first word. That
        // disables the elision.
        return i > 0 ? s.substring(0, i) : "";
    }

    /** Biome-tag values → readable words ("is_forest" → "forest"). */
    private static List<String> tagWords(List<?> tagList) {
        List<String> words = new ArrayList<>();
        for (Object o : tagList) {
            if (!(o instanceof TagKey<?> tk)) continue;
            String path = tk.location().getPath();
            // Only the last path segment is used, and the prefixes are stripped in order. For
            // example, "structure/ruined_portal_is_x" keeps "is_x", but "is_forest" becomes
            // "forest".
            path = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("is_")) path = path.substring(3);
            if (path.startsWith("ruined_portal_")) path = path.substring("ruined_portal_".length());
            String word = path.replace('_', ' ').trim();
            // Empty words and duplicates are dropped, so two tags that reduce to the same word are
            // listed once.
            if (!word.isEmpty() && !words.contains(word)) words.add(word);
        }
        return words;
    }

    /** Localized names of the listed biomes, capped at three + a count of the rest. */
    private static List<String> biomeNames(List<?> ids) {
        List<String> names = new ArrayList<>();
        int more = 0;
        for (Object o : ids) {
            if (!(o instanceof ResourceLocation rl)) continue;
            // For example, five ids give three names plus "2 more". Entries that are not
            // ResourceLocations are skipped and not counted.
            if (names.size() < 3) names.add(Component.translatable(Util.makeDescriptionId("biome", rl)).getString());
            else more++;
        }
        if (more > 0) names.add(L.str("req.biome.more", "%s more", more));
        return names;
    }

    @Nullable
    private static ReqLine biomeLine(List<String> words, Double current) {
        if (words.isEmpty()) return null;
        String joined = words.size() == 1 ? words.get(0)
                : String.join(", ", words.subList(0, words.size() - 1))
                + " " + L.str("req.or", "or") + " " + words.get(words.size() - 1);
        // The article is chosen from the first letter of the joined text only, for the English
        // template.
        String article = "aeiouAEIOU".indexOf(joined.charAt(0)) >= 0 ? "an" : "a";
        return new ReqLine(L.str("req.biome", "Evolve in %s %s biome", article, joined),
                L.str("cond.biome", "%s biome", joined), null, current);
    }

    /** An EP requirement: full and short text plus the EP target. */
    static ReqLine epLine(double ep, Double current) {
        // The full text uses the grouped number and the short text uses the compact form, for
        // example "Reach 1,000,000 EP" and "1M EP".
        return new ReqLine(L.str("req.ep", "Reach %s EP", NumFmt.fmt(ep)), L.str("cond.ep", "%s EP", NumFmt.shortNum(ep)), ep, current);
    }

    /** The automatic-on-awakening line for a disposition: Demon Lord for MAJIN, either for CHAOS, Hero otherwise. */
    static ReqLine awaken(AlignmentInfo t) {
        String text = switch (t) {
            case MAJIN -> L.str("req.auto.dl", "Automatic the moment you awaken as a True Demon Lord");
            case CHAOS -> L.str("req.auto.any", "Automatic the moment you awaken as a True Demon Lord or True Hero");
            // MAJIN and CHAOS are singled out, and every other disposition gets the Hero wording.
            default -> L.str("req.auto.hero", "Automatic the moment you awaken as a True Hero");
        };
        return new ReqLine(text, text, null, null);
    }

    static ReqLine awaken(Set<AwakeningPaths.Awakened> awaken) {
        boolean lord = awaken.contains(AwakeningPaths.Awakened.DEMON_LORD);
        boolean hero = awaken.contains(AwakeningPaths.Awakened.HERO);
        String text = lord && hero ? L.str("req.auto.any", "Automatic the moment you awaken as a True Demon Lord or True Hero")
                : lord ? L.str("req.auto.dl", "Automatic the moment you awaken as a True Demon Lord")
                : L.str("req.auto.hero", "Automatic the moment you awaken as a True Hero");
        return new ReqLine(text, text, null, null);
    }

    /**
     * A special-notice line. Args with a live key are replaced by the current value from
     * ManasConfigs (whole numbers shown without decimals).
     */
    static ReqLine special(RebirthData.ReqSpec sp) {
        Object[] props = sp.args().toArray();
        // Both sizes bound the loop, so unmatched args keep their static values. An empty live key
        // means no live value for that slot.
        for (int i = 0; i < props.length && i < sp.liveArgs().size(); i++) {
            Double live = sp.liveArgs().get(i).isEmpty() ? null : ManasConfigs.number(sp.liveArgs().get(i));
            // Integral values below 1e15 are shown as longs, for example 5.0 as "5". Larger values
            // or fractions stay doubles so that longValue cannot truncate or overflow.
            if (live != null) props[i] = live == Math.rint(live) && Math.abs(live) < 1e15 ? (Object) live.longValue() : live;
        }
        String text = L.str(sp.key(), sp.en(), props);
        // With a short key but no short English, the full text becomes the short fallback.
        String cond = sp.shortKey() != null ? L.str(sp.shortKey(), sp.shortEn() == null ? text : sp.shortEn(), props) : text;
        return new ReqLine(text, cond, null, null);
    }

    private static String skillName(@Nullable ManasSkill s) {
        if (s == null) return "?";
        try {
            String n = L.plain(s.getName());
            // A blank name falls back to the registry id.
            return n.isEmpty() ? String.valueOf(s.getRegistryName()) : n;
        } catch (RuntimeException | LinkageError t) { return "?"; }
    }

    private static String itemName(@Nullable Item item) {
        if (item == null) return "?";
        try {
            return L.plain(item.getDefaultInstance().getHoverName());
        } catch (RuntimeException | LinkageError t) { return "?"; }
    }
}
