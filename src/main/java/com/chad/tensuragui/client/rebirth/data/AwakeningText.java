/*
 * Builds the player-facing text for a race's Demon Lord and True Hero awakenings: a colored chip
 * with a paragraph tooltip for each gate, a full and a short alignment contract line, a voice line
 * for a route edge, and narration of soul changes along a planned route. Each gate's reach comes
 * from the awakening result when one exists, otherwise from whether the race's native alignment
 * opens that path from birth. Route sentences are assembled from AwakeningRoutesCompat checks such
 * as thresholds, percentages and item or skill availability. Tooltips go through the Tip builder,
 * which drops empty paragraphs. The two route methods share one walk that steps the soul through
 * each edge's folded forms and records every change.
 */
package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.data.compat.AwakeningRoutesCompat;
import com.chad.tensuragui.client.rebirth.graph.EdgeKind;
import com.chad.tensuragui.client.rebirth.graph.GEdge;
import com.chad.tensuragui.client.rebirth.graph.GNode;
import com.chad.tensuragui.client.rebirth.graph.NumFmt;
import com.chad.tensuragui.client.rebirth.graph.RaceGraph;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * Plain-language text for the two awakenings (Demon Lord and True Hero):
 * gate chips with tooltips, the alignment contract lines, and the soul
 * changes along a planned route.
 */
public final class AwakeningText {

    /** How many forms a name lists before it says "(+N more)". */
    private static final int NAMES = 2;

    /** A gate's verdict as a colored button, plus why (or when). */
    public record Chip(AwakeningPaths.Reach reach, Component label, Component tooltip, boolean byRoute) {}

    /** One line of the per-route soul change narration. */
    public record SoulLine(String text, int color) {}

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private AwakeningText() {}

    /** Bridge to the menu's own alignment vocabulary. */
    public static AwakeningPaths.Soul soul(@Nullable AlignmentInfo info) {
        // A missing alignment reads as Mortal. The switch expression names every constant without
        // a default, so a new AlignmentInfo constant will not compile until it is mapped here.
        if (info == null) {
            return AwakeningPaths.Soul.MORTAL;
        }
        return switch (info) {
            case MAJIN -> AwakeningPaths.Soul.MAJIN;
            case HOLY -> AwakeningPaths.Soul.HOLY;
            case CHAOS -> AwakeningPaths.Soul.CHAOS;
            case MORTAL -> AwakeningPaths.Soul.MORTAL;
        };
    }

    /**
     * The inverse mapping of soul(); a null soul likewise falls back to Mortal.
     */
    public static AlignmentInfo info(@Nullable AwakeningPaths.Soul soul) {
        if (soul == null) {
            return AlignmentInfo.MORTAL;
        }
        return switch (soul) {
            case MAJIN -> AlignmentInfo.MAJIN;
            case HOLY -> AlignmentInfo.HOLY;
            case CHAOS -> AlignmentInfo.CHAOS;
            case MORTAL -> AlignmentInfo.MORTAL;
        };
    }

    // --- The two awakenings, one chip and one tip each --------------------------

    /** The Demon Lord gate. */
    public static Chip demonLord(RaceFacts facts) {
        // Same Mortal fallback as soul(), repeated in hero() and contract() so all three gates
        // read the alignment the same way.
        AlignmentInfo native_ = facts.alignment() == null ? AlignmentInfo.MORTAL : facts.alignment();
        var result = facts.awakening().result();
        var store = facts.awakening().store();
        // Without a result the fallback yields only BIRTH or NONE, so a LATER reach means a result
        // exists. The LATER branch below depends on that when it reads result's form and soul
        // lists.
        AwakeningPaths.Reach reach = result != null
                ? result.demonLord
                : native_.demonLord ? AwakeningPaths.Reach.BIRTH : AwakeningPaths.Reach.NONE;
        // Purple lead color for the tooltip; Tip drops the alpha byte, so 0xFFC266FF colors the
        // leads as 0xC266FF.
        Tip tip = new Tip(0xFFC266FF);

        // A race open from birth needs only the rules paragraph, and the chip is not marked as
        // reached by a route.
        if (reach == AwakeningPaths.Reach.BIRTH) {
            return new Chip(reach, L.comp("nature.dl.yes", "✔ Demon Lord"),
                    tip.para("jargon.lead.dl", "Demon Lord path:", dlRules()).done(), false);
        }
        // Routes are judged from the result's birth soul when available, otherwise from the native
        // alignment's soul, because the poison and item routes only apply to a Mortal soul.
        DlRoutes routes = new DlRoutes(result != null ? result.birth : soul(native_), facts.restricted());
        // The Restricted paragraph disappears when refusal() is empty. When refused, the skill
        // route is null, so all() holds only poison and items, and the lead changes to "Other
        // ways:".
        if (reach == AwakeningPaths.Reach.LATER) {
            tip.para("jargon.lead.later", "Later:", L.str("jargon.dl.later",
                            "evolving into %1$s turns your soul %2$s, and a soul stays that way - from then on the Demon Lord path is open.",
                            names(store, facts.id(), result.demonLordForms), soulWord(result.demonLordSouls)))
                    .para("jargon.lead.dl", "Demon Lord path:", dlRules())
                    .para("jargon.lead.restricted", "Restricted:", routes.refusal())
                    .para(routes.refused ? "jargon.lead.other" : "jargon.lead.any",
                            routes.refused ? "Other ways:" : "Any race:", sentence(routes.all()));
            return new Chip(reach, L.comp("nature.dl.later", "◆ Demon Lord later"), tip.done(), false);
        }
        // With no skill route the body is empty, so Tip skips this paragraph and its separator.
        tip.para("jargon.lead.skill", "By skill:", routes.skill == null ? "" : L.str("jargon.dl.skill",
                        "%s, which opens the Demon Lord path.", routes.skill))
                .para("jargon.lead.restricted", "Restricted:", routes.refusal())
                .para("jargon.lead.race", "This race:", L.str("jargon.dlno", "no form turns your soul Majin or Chaos, so its evolutions alone never open the Demon Lord path."))
                .para("jargon.lead.other", "Other ways:", sentence(routes.others()));
        // Label priority is skill, then item, then chance (poison), then "by race". Example: no
        // Demonic Power threshold, Mortal soul and one available item gives "Demon Lord: by item".
        Component label = routes.skill != null ? L.comp("nature.dl.skill", "Demon Lord: by skill")
                : routes.items != null ? L.comp("nature.dl.item", "Demon Lord: by item")
                : routes.poison != null ? L.comp("nature.dl.chance", "Demon Lord: by chance") : L.comp("nature.dl.no", "✘ Demon Lord by race");
        // byRoute is true as soon as any skill, poison or item sentence exists, even when the
        // label shows only one of them.
        return new Chip(reach, label, tip.done(), routes.any());
    }

    /** The Hero gate. */
    public static Chip hero(RaceFacts facts) {
        AlignmentInfo native_ = facts.alignment() == null ? AlignmentInfo.MORTAL : facts.alignment();
        var result = facts.awakening().result();
        var store = facts.awakening().store();
        AwakeningPaths.Reach reach = result != null
                ? result.hero
                : native_.hero ? AwakeningPaths.Reach.BIRTH : AwakeningPaths.Reach.NONE;
        // Gold lead color for the Hero tooltip; the alpha byte is stripped the same way.
        Tip tip = new Tip(0xFFFFE27A);
        if (reach == AwakeningPaths.Reach.BIRTH) {
            return new Chip(reach, L.comp("nature.hero.yes", "✔ True Hero"),
                    tip.para("jargon.lead.hero", "Hero path:", heroRules()).done(), false);
        }
        // Computed before the branch because both the LATER and NONE paragraphs list these skill
        // routes.
        List<String> list = heroRoutes(facts.restricted());
        // As with the Demon Lord gate, LATER implies a non-null result. When heroMenu is false, an
        // extra sentence explains that only the in-fight awakening works in that form.
        if (reach == AwakeningPaths.Reach.LATER) {
            tip.para("jargon.lead.later", "Later:", L.str("jargon.hero.later",
                            "evolve into %s and your soul can become a Hero Egg there (a Majin soul needs a form that is not Majin).",
                            names(store, facts.id(), result.heroForms))
                    + (result.heroMenu ? "" : " " + L.str("jargon.hero.fightonly",
                            "There your form is Majin: the menu refuses the awakening, only the in-fight one works.")))
                    .para("jargon.lead.hero", "Hero path:", heroRules())
                    .para("jargon.lead.any", "Any race:", sentence(list));
            return new Chip(reach, L.comp("nature.hero.later", "◆ True Hero later"), tip.done(), false);
        }
        // The NONE case: an empty route list drops the skill paragraph and gives the "by race"
        // label with byRoute false.
        tip.para("jargon.lead.skill", "By skill:", sentence(list))
                .para("jargon.lead.race", "This race:", L.str("jargon.herono", "every form is Majin and so is your soul, so its evolutions alone never open the Hero path."));
        return new Chip(reach, list.isEmpty() ? L.comp("nature.hero.no", "✘ True Hero by race") : L.comp("nature.hero.skill", "True Hero: by skill"),
                tip.done(), !list.isEmpty());
    }

    /**
     * Fills the seed EP, the soul count needed to awaken and the count that forces the awakening,
     * each formatted through NumFmt.
     */
    private static String dlRules() {
        return L.str("jargon.dl", "at %1$s EP you become a Demon Lord Seed; gather %2$s souls from kills, then awaken from the Tensura menu (at %3$s souls it happens on its own).",
                NumFmt.fmt(AwakeningRoutesCompat.demonLordSeed()), NumFmt.fmt(AwakeningRoutesCompat.demonLordSouls()), NumFmt.fmt(AwakeningRoutesCompat.forcedSouls()));
    }

    /**
     * The rank feeds both a translation key spirit.level.<rank> and its fallback "level <rank>".
     * Arguments map to %1$ rank label, %2$ common spirits, %3$ Light or Darkness spirits and %4$
     * health percent; for example a fraction of 0.25 rounds to "25%".
     */
    private static String heroRules() {
        int rank = AwakeningRoutesCompat.heroSpiritLevel();
        return L.str("jargon.hero", "bond with %2$s spirits of the common elements plus %3$s of Light or Darkness, all %1$s rank or higher, to become a Hero Egg. Then awaken from the Tensura menu (not in a Majin form) while a boss of 400,000+ EP you fight is below half Health - on its own if your Health drops below %4$s in that fight.",
                L.str("spirit.level." + rank, "level " + rank), AwakeningRoutesCompat.heroCommonSpirits(),
                AwakeningRoutesCompat.heroSpirits(), Math.round(AwakeningRoutesCompat.heroHealthFraction() * 100.0) + "%");
    }

    /** Ways to open the Demon Lord path apart from the race's own forms. */
    private static final class DlRoutes {
        /**
         * Non-null only when a Demonic Power threshold is known and the race is not restricted.
         */
        @Nullable final String skill;
        /**
         * Non-null only for a Mortal soul with a positive plain or villain percentage.
         */
        @Nullable final String poison;
        /**
         * Non-null only for a Mortal soul when at least one of the two listed items is available.
         */
        @Nullable final String items;
        /**
         * True only when the race is restricted and a threshold exists, meaning the skill route
         * exists but this race cannot take it.
         */
        final boolean refused;

        DlRoutes(AwakeningPaths.Soul soul, boolean restricted) {
            // A null threshold means the Demonic Power route is not reported at all, so neither
            // skill nor refused can be set.
            Double pool = AwakeningRoutesCompat.demonicPowerThreshold();
            refused = restricted && pool != null;
            skill = pool != null && !restricted
                    ? L.str("jargon.route.demonic", "mastering Demonic Power (learned on its own above %s EP) turns any soul Majin", NumFmt.fmt(pool))
                    : null;
            String poison = null, items = null;
            // Poison and items only turn a Mortal soul, so other souls get neither sentence.
            if (soul == AwakeningPaths.Soul.MORTAL) {
                int villain = AwakeningRoutesCompat.villainMajinPercentage(), plain = AwakeningRoutesCompat.majinPercentage();
                if (plain > 0 || villain > 0) {
                    // A negative villain percentage selects the sentence without Villain;
                    // otherwise restricted races get the variant that limits Villain to the birth
                    // Unique.
                    poison = villain < 0
                            ? L.str("jargon.route.poison", "a Mortal soul that dies of Magicule Poison turns Majin %s%% of the time", plain)
                            : restricted
                            ? L.str("jargon.route.poison.villain.birth", "a Mortal soul that dies of Magicule Poison turns Majin %s%% of the time (%s%% with Villain, if it is your birth Unique)", plain, villain)
                            : L.str("jargon.route.poison.villain", "a Mortal soul that dies of Magicule Poison turns Majin %s%% of the time (%s%% with Villain)", plain, villain);
                }
                List<String> names = new ArrayList<>();
                // Checks the two items in a fixed order and keeps the available ones, so the
                // joined names follow that order.
                for (var id : List.of(AwakeningRoutesCompat.MARIONETTE_HEART, AwakeningRoutesCompat.DARKNESS_CORE))
                    if (AwakeningRoutesCompat.itemAvailable(id)) names.add(itemName(id));
                // Example: both items available gives "a X or Y can turn a Mortal soul Majin" via
                // join().
                if (!names.isEmpty()) items = L.str("jargon.route.items", "a %s can turn a Mortal soul Majin", join(names));
            }
            // The locals shadow the final fields, so each field is assigned exactly once after
            // both branches decide.
            this.poison = poison;
            this.items = items;
        }

        /**
         * Order is skill, poison, items, as used in the LATER tooltip.
         */
        List<String> all() { return present(skill, poison, items); }

        /**
         * Leaves the skill out, since the NONE tooltip gives it its own paragraph, and puts items
         * before poison.
         */
        List<String> others() { return present(items, poison); }

        /**
         * True when any route sentence exists; drives the chip's byRoute flag.
         */
        boolean any() { return skill != null || poison != null || items != null; }

        /**
         * Empty when not refused, which makes Tip drop the Restricted paragraph.
         */
        String refusal() {
            return refused ? L.str("jargon.dl.restricted", "your curse refuses Demonic Power, like almost every skill you would learn, so it never comes.") : "";
        }

        /**
         * Keeps the non-null lines in argument order.
         */
        private static List<String> present(String... lines) {
            List<String> out = new ArrayList<>(lines.length);
            for (String line : lines) if (line != null) out.add(line);
            return out;
        }
    }

    /** Skill routes to the Hero path; a restricted race keeps only Reverser, and only as its birth Unique. */
    private static List<String> heroRoutes(boolean restricted) {
        // Example: a restricted race with both skills available gets one entry, Reverser with the
        // birth-Unique note, because the inversion route needs an unrestricted race.
        List<String> out = new ArrayList<>();
        if (AwakeningRoutesCompat.skillAvailable(AwakeningRoutesCompat.REVERSER)) {
            out.add(L.str("jargon.route.reverser", "Reverser (a Unique Skill), once mastered, turns a Majin soul Chaos until you turn it back - the Hero path is open while it lasts")
                    + (restricted ? " " + L.str("jargon.route.birthunique", "(only if it is your birth Unique)") : ""));
        }
        if (!restricted && AwakeningRoutesCompat.skillAvailable(AwakeningRoutesCompat.DAY_NIGHT_INVERSION)) {
            out.add(L.str("jargon.route.inversion", "the Day Night Inversion magic (or Holy Demonic Inversion, which mastering it teaches) swaps a Majin soul to Holy, opening the Hero path"));
        }
        return out;
    }

    /**
     * Example: ["a", "b"] becomes "a; b."; an empty list gives "" so Tip skips the paragraph.
     */
    private static String sentence(List<String> lines) {
        return lines.isEmpty() ? "" : String.join("; ", lines) + ".";
    }

    /**
     * A button tooltip built from paragraphs separated by blank lines. Each
     * paragraph is a colored lead followed by its body; empty bodies vanish,
     * the separator with them.
     */
    private static final class Tip {
        /**
         * Lead color without alpha, as withColor takes an RGB value.
         */
        private final int hue;
        private final MutableComponent out = Component.empty();
        /**
         * Tracks whether a paragraph was written yet, so the first one gets no leading blank
         * lines.
         */
        private boolean empty = true;

        Tip(int hue) {
            this.hue = hue & 0xFFFFFF;
        }

        Tip para(String key, String fallback, String body) {
            // Returns before touching out, so an empty body leaves neither a lone lead nor a stray
            // separator.
            if (body == null || body.isEmpty()) return this;
            if (!empty) out.append("\n\n");
            // Only the lead is colored; the body is appended as plain text after one space.
            out.append(Component.literal(L.str(key, fallback)).withColor(hue))
                    .append(" " + body);
            empty = false;
            return this;
        }

        /**
         * Returns the builder's own component, so calling para() afterwards would change a tooltip
         * already handed out.
         */
        Component done() {
            return out;
        }
    }

    /**
     * The alignment contract of a race: a full and a short line, each naming
     * what the alignment means and which awakening paths it opens.
     */
    public static String[] contract(RaceFacts facts) {
        AlignmentInfo native_ = facts.alignment() == null ? AlignmentInfo.MORTAL : facts.alignment();
        var result = facts.awakening().result();
        var store = facts.awakening().store();
        AwakeningPaths.Reach dl = result != null
                ? result.demonLord
                : native_.demonLord ? AwakeningPaths.Reach.BIRTH : AwakeningPaths.Reach.NONE;
        AwakeningPaths.Reach hero = result != null
                ? result.hero
                : native_.hero ? AwakeningPaths.Reach.BIRTH : AwakeningPaths.Reach.NONE;
        // Builds keys like "birth.later" from the two reaches. Only five pairs have text; others
        // such as "none.none" or "later.later" fall to the default with empty strings.
        String pair = dl.name().toLowerCase(Locale.ROOT) + "."
                + hero.name().toLowerCase(Locale.ROOT);
        // Demon Lord forms win when that path is LATER; otherwise Hero forms are used. Either
        // LATER implies a non-null result.
        String forms = dl == AwakeningPaths.Reach.LATER ? names(store, facts.id(), result.demonLordForms)
                : hero == AwakeningPaths.Reach.LATER ? names(store, facts.id(), result.heroForms) : "";
        // Soul names only matter for the later Demon Lord case, the one template that uses %2$s.
        String souls = dl == AwakeningPaths.Reach.LATER ? soulWord(result.demonLordSouls) : "";

        String awaken, gates;
        switch (pair) {
            case "birth.birth" -> {
                awaken = L.str("contract.path.birth.birth", "both awakenings stay open.");
                gates = L.str("contract.path.birth.birth.short", "both paths open.");
            }
            case "birth.none" -> {
                awaken = L.str("contract.path.birth.none", "the Demon Lord path opens; no form of this race opens the Hero path.");
                gates = L.str("contract.path.birth.none.short", "Demon Lord path.");
            }
            case "birth.later" -> {
                awaken = L.str("contract.path.birth.later", "the Demon Lord path opens; a Hero Egg needs a form that is not Majin, such as %s.", forms);
                gates = L.str("contract.path.birth.later.short", "Demon Lord path; Hero after %s.", forms);
            }
            case "none.birth" -> {
                awaken = L.str("contract.path.none.birth", "the Hero path is open; no form of this race opens the Demon Lord path.");
                gates = L.str("contract.path.none.birth.short", "Hero path.");
            }
            case "later.birth" -> {
                awaken = L.str("contract.path.later.birth", "the Hero path is open, and evolving into %1$s turns your soul %2$s and opens the Demon Lord path.", forms, souls);
                gates = L.str("contract.path.later.birth.short", "Hero path; Demon Lord after %s.", forms);
            }
            // With empty awaken and gates, the contract line is just the alignment sentence; trim
            // below removes the whitespace left around it.
            default -> {
                awaken = "";
                gates = "";
            }
        }
        // A Mortal race that does not need air or does not need food uses the ".spirit" contract
        // variant. Example: MORTAL with needsAir false gives "contract.mortal.spirit", assuming
        // its id is "mortal".
        String key = "contract." + native_.id
                + (native_ == AlignmentInfo.MORTAL && (!facts.needsAir() || !facts.needsFood()) ? ".spirit" : "");
        return new String[] {
                L.str(key, contractEn(key), awaken).trim(),
                L.str(key + ".short", contractShortEn(key), gates).trim(),
        };
    }

    /**
     * English fallbacks per contract key; any unknown key gets the plain Mortal sentence, and %s
     * receives the awaken text.
     */
    private static String contractEn(String key) {
        return switch (key) {
            case "contract.majin" -> "Majin: no air or food needed and holy damage hurts you; %s";
            case "contract.holy" -> "Holy: no air or food needed; %s";
            case "contract.chaos" -> "Chaos: no air or food needed; %s";
            case "contract.mortal.spirit" -> "Mortal spirit: no air, and no food while you stay a spirit; %s";
            default -> "Mortal: you need air and food; %s";
        };
    }

    /**
     * Short counterparts of contractEn, filled with the gates text.
     */
    private static String contractShortEn(String key) {
        return switch (key) {
            case "contract.majin" -> "Majin: no air or food, weak to holy; %s";
            case "contract.holy" -> "Holy: no air or food; %s";
            case "contract.chaos" -> "Chaos: no air or food; %s";
            case "contract.mortal.spirit" -> "Mortal spirit: no air, no food as a spirit; %s";
            default -> "Mortal: air and food; %s";
        };
    }

    /** The voice line for the awakenings open when a route reaches the given edge. */
    public static Component voiceAwaken(RebirthCatalog catalog, RaceFacts facts, RaceGraph graph,
                                        List<GEdge> order, GEdge edge, String form) {
        GraphStore store = catalog.graphs();
        // Walks the route up to, but not including, the given edge, so the soul is the one held
        // when that edge starts.
        Walk walk = walk(store, facts, graph, order, edge);
        // The walk's source is the last form reached; its own soul is combined with the walked
        // soul to decide which awakenings are open.
        AwakeningPaths.Soul after = store.soul(walk.source);
        EnumSet<AwakeningPaths.Awakened> reach = AwakeningPaths.awakenings(walk.soul, after);
        boolean dl = reach.contains(AwakeningPaths.Awakened.DEMON_LORD);
        boolean hero = reach.contains(AwakeningPaths.Awakened.HERO);
        // With both open, a Chaos soul gets the chaos line and any other soul the Hero Egg line.
        if (dl && hero) {
            return walk.soul == AwakeningPaths.Soul.CHAOS
                    ? RebirthText.tr("voice.paths.awaken.chaos", form)
                    : RebirthText.tr("voice.paths.awaken.egg", form);
        }
        if (dl) return RebirthText.tr("voice.paths.awaken.majin", form);
        // Any remaining case uses the hero line, naming the walked soul's nature word.
        return RebirthText.tr("voice.paths.awaken.hero", form, RebirthText.str("nature." + info(walk.soul).id));
    }

    /** One narration line per soul change along the planned route. */
    public static List<SoulLine> soulFlip(RebirthCatalog catalog, RaceFacts facts, RaceGraph graph, List<GEdge> order) {
        // A null stop edge makes the walk cover the whole order.
        Walk walk = walk(catalog.graphs(), facts, graph, order, null);
        List<SoulLine> out = new ArrayList<>();
        // flipForms and flipSouls are filled together, so index i in each describes the same
        // change.
        for (int i = 0; i < walk.flipForms.size(); i++) {
            AwakeningPaths.Soul to = walk.flipSouls.get(i);
            String form = catalog.graphs().formName(walk.flipForms.get(i));
            out.add(switch (to) {
                case MAJIN -> new SoulLine(L.str("road.soul.majin",
                        "Your soul turns Majin at %s: the Demon Lord path opens, and a Hero Egg needs a form that is not Majin.", form), 0xFFC266FF);
                case HOLY -> new SoulLine(L.str("road.soul.holy",
                        "Your soul turns Holy at %s and stays Holy: the Hero path stays open.", form), 0xFFFFE27A);
                case CHAOS -> new SoulLine(L.str("road.soul.chaos",
                        "Your soul turns Chaos at %s: both awakenings are open.", form), AlignmentInfo.CHAOS.color);
                case MORTAL -> new SoulLine(L.str("road.soul.mortal", "Your soul turns Mortal at %s.", form), 0xFFEFE6CF);
            });
        }
        return out;
    }

    // --- Walking the soul along an order --------------------------------------

    private static final class Walk {
        /**
         * Current soul; updated after every step of the walk.
         */
        AwakeningPaths.Soul soul;
        /**
         * Form the walk ended on; starts as the race id and stays that way when the order is
         * empty.
         */
        String source;
        /**
         * Parallel lists with one entry per soul change: the form entered and the soul it
         * produced.
         */
        final List<String> flipForms = new ArrayList<>();
        final List<AwakeningPaths.Soul> flipSouls = new ArrayList<>();
    }

    /**
     * The soul an order delivers: each edge's folded forms are stepped through,
     * the first with the edge's own kind and the rest as evolutions; fate steps
     * ignore the entered form's own rules. {@code upto} stops the walk at that
     * edge (exclusive).
     */
    private static Walk walk(GraphStore store, RaceFacts facts, RaceGraph graph,
                             List<GEdge> order, @Nullable GEdge upto) {
        Walk walk = new Walk();
        // The walk starts from the race's own soul at its own id.
        walk.soul = store.soul(facts.id());
        walk.source = facts.id();
        String from = facts.id();
        for (GEdge edge : order) {
            // Compared by reference, so the stop must be the same GEdge instance taken from the
            // order; a null stop never matches.
            if (edge == upto) {
                break;
            }
            GNode node = graph.node(edge.v);
            // A node with a non-empty fold is stepped form by form; otherwise the edge's target is
            // the only step.
            List<String> steps = node == null || node.fold == null || node.fold.isEmpty()
                    ? List.of(edge.v) : node.fold;
            for (int i = 0; i < steps.size(); i++) {
                String to = steps.get(i);
                // Example: a FATE edge folding [a, b, c] steps a as FATE, then b and c as EVOLVE.
                EdgeKind kind = i == 0 ? edge.kind : EdgeKind.EVOLVE;
                // Fate steps pass null entering rules, so the entered form's own rules do not
                // affect the soul.
                AwakeningPaths.Soul after = AwakeningPaths.next(walk.soul, kind, store.soul(to),
                        store.sets(from, to, kind), kind == EdgeKind.FATE ? null : store.entering(to));
                // Only actual changes are recorded, so the narration gets one line per change.
                if (after != walk.soul) {
                    walk.flipForms.add(to);
                    walk.flipSouls.add(after);
                }
                walk.soul = after;
                // from advances every step, so sets(from, to, kind) always covers the single hop
                // just taken.
                from = to;
            }
        }
        walk.source = from;
        return walk;
    }

    /**
     * Lists at most NAMES forms; without a store it shows raw ids, otherwise display names with
     * the home tree's root when homeRoot finds one.
     */
    private static String names(@Nullable GraphStore store, String raceId, List<String> forms) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < Math.min(NAMES, forms.size()); i++) {
            String form = forms.get(i);
            if (store == null) {
                labels.add(form);
                continue;
            }
            String root = store.homeRoot(raceId, form);
            labels.add(root == null ? store.formName(form)
                    : L.str("names.tree", "%1$s (in the %2$s tree)", store.formName(form), store.formName(root)));
        }
        String joined = join(labels);
        // Example: five forms show the first two joined as "A or B" followed by "(+3 more)".
        return forms.size() > NAMES ? joined + " " + L.str("names.more", "(+%s more)", forms.size() - NAMES) : joined;
    }

    /** Joins labels as "a, b or c". */
    private static String join(List<String> labels) {
        // Example: ["A", "B", "C"] becomes "A, B or C", with the translated "or" word.
        if (labels.isEmpty()) return "";
        if (labels.size() == 1) return labels.get(0);
        return String.join(", ", labels.subList(0, labels.size() - 1)) + " " + L.str("req.or", "or")
                + " " + labels.get(labels.size() - 1);
    }

    /** Names the Demon Lord souls in a list: Majin, Chaos, or "Majin or Chaos". */
    private static String soulWord(List<AwakeningPaths.Soul> souls) {
        // Only both souls give the combined wording; if neither is present, the Majin word is
        // used, since chaos is false.
        boolean majin = souls.contains(AwakeningPaths.Soul.MAJIN);
        boolean chaos = souls.contains(AwakeningPaths.Soul.CHAOS);
        return majin && chaos ? L.str("soul.majin.chaos", "Majin or Chaos")
                : RebirthText.str("nature." + (chaos ? "chaos" : "majin"));
    }

    /**
     * Resolves the item's display name through the item registry and its default stack.
     */
    private static String itemName(ResourceLocation id) {
        try {
            return L.plain(BuiltInRegistries.ITEM.get(id).getDefaultInstance().getHoverName());
        } catch (RuntimeException | LinkageError e) {
            return id.getPath();
        }
    }
}
