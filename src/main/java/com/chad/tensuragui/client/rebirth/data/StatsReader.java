/*
 * Builds a RaceStats summary of a ManasRace's base stats for display. The stats entry point runs
 * read, which prefers the race's attribute templates and falls back to readConfig for DefaultRace
 * configs when there are none. Before value folds the templates onto vanilla bases (20 health, 1
 * attack, 4 attack speed, 0.1 movement, 60 spiritual health), read adjusts them with Rebalanced
 * Overlord config, ascension entries, a Rebalanced attack-speed clamp and magicule-scaled
 * dragonoid bases. The package-level helpers aura, magicule, baseEp, evolutionMinimums, ascension
 * and id share the same habit of turning read failures into null, NaN or 0 rather than throwing.
 */
package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.data.compat.AscensionCompat;
import com.chad.tensuragui.client.rebirth.data.compat.ManasConfigs;
import com.chad.tensuragui.client.rebirth.data.compat.RebalancedRaceCompat;
import com.chad.tensuragui.client.rebirth.data.compat.RebalancedTipsCompat;
import com.chad.tensuragui.compat.Mods;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.DefaultRace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/* Reads a race's base stats from its attribute templates or, failing that, its
   default config. Any failure while reading yields RaceStats.UNKNOWN. */
final class StatsReader {

    /* Config fields read reflectively as extra stats:
       field name, translation key, fallback label, format ("plus" or "pct"). */
    private static final String[][] EXTRAS = {
            {"jumpStrength",  "body.jump",   "Jump", "plus"},
            {"fallDamage",    "body.fall",   "Fall damage", "pct"},
            {"safeFalling",   "body.safefall", "Safe fall", "plus"},
            {"flightBoost",   "body.glide",  "Glide boost", "plus"},
            {"armor",         "body.armour", "Armour", "plus"}};

    /**
     * These ids match the keys templates builds from each attribute's registry location, so read
     * and the config overrides can look entries up by them.
     */
    private static final String A_HP = "minecraft:generic.max_health";
    private static final String A_ATK = "minecraft:generic.attack_damage";
    private static final String A_ASPD = "minecraft:generic.attack_speed";
    private static final String A_MOVE = "minecraft:generic.movement_speed";
    private static final String A_SCALE = "minecraft:generic.scale";
    private static final String A_KB = "minecraft:generic.knockback_resistance";
    private static final String A_SHP = "tensura:max_spiritual_health";
    private static final String A_SWIM = "manascore_attribute:swim_speed_multiplier";
    /**
     * Compared by name in isA against the race's class chain.
     */
    private static final String DRAGONOID_RACE =
            "io.github.Memoires.mysticism.race.dragonoid.DragonoidRace";

    /**
     * Prefix joined with each dragonoid key name before asking ManasConfigs for a number.
     */
    private static final String DRAGONOID_CFG =
            "io.github.Memoires.mysticism.config.race.DragonoidConfig:Dragonoid.";
    /**
     * Races whose class chain includes this name get their config spiritual health as-is in
     * readConfig, without the 60 base or the ascension bonus.
     */
    private static final String LEGACY_RACE = "com.github.manasmods.tensura.race.Race";

    /**
     * Static helpers only; never instantiated.
     */
    private StatsReader() { }

    /**
     * Any RuntimeException, LinkageError or StackOverflowError thrown while reading becomes
     * UNKNOWN, so a broken race cannot break the caller.
     */
    static RaceStats stats(ManasRace race) {
        try {
            return read(race);
        } catch (RuntimeException | LinkageError | StackOverflowError e) {
            return RaceStats.UNKNOWN;
        }
    }

    /**
     * A single modifier per attribute id; later writes to the map replace earlier ones.
     */
    private record Mod(AttributeModifier.Operation op, double amount) { }

    /**
     * Lets safe wrap config getter method references that return a primitive double.
     */
    private interface Getter {
        double get();
    }

    /* Folds the race's attribute templates, with config, ascension and dragonoid
       adjustments, onto the vanilla bases. */
    private static RaceStats read(ManasRace race) {
        // A null result covers no templates, only unusable ones, or a failed read.
        Map<String, Mod> t = templates(race);
        if (t == null) {
            return readConfig(race);
        }
        // Stays null for races that are not DefaultRace, which also makes the extras list empty.
        RaceConfig.Default cfg = null;
        if (race instanceof DefaultRace dr) {
            try {
                cfg = dr.getDefaultConfig();
            } catch (RuntimeException | LinkageError ignored) {
                /* cfg stays null */
            }
        }
        /* with Rebalanced, applicable Overlord forms take their stats from the default config */
        if (cfg != null && Mods.tensuraRebalanced()
                && RebalancedRaceCompat.overlordConfigApplies(race)) {
            // put overwrites the template entry with an ADD_VALUE offset; a NaN getter result
            // leaves the template untouched.
            put(t, A_SCALE, safe(cfg::getSize));
            put(t, A_HP, safe(cfg::getMaxHealth));
            put(t, A_SHP, safe(cfg::getMaxSpiritualHealth));
            put(t, A_ATK, safe(cfg::getAttack));
            put(t, A_ASPD, safe(cfg::getAttackSpeed));
            put(t, A_KB, safe(cfg::getKnockbackResistance));
            put(t, A_MOVE, safe(cfg::getMovementSpeed));
            put(t, A_SWIM, safe(cfg::getSwimSpeed));
        }
        /* ascension races carry their stat block in the AscensionCompat entry */
        AscensionCompat.Entry asc = ascension(race);
        if (asc != null) {
            // replace skips zero or NaN entries, so only stats the ascension entry actually sets
            // override the template; movement becomes a multiplier on the base.
            replace(t, A_HP, asc.maxHealth(), AttributeModifier.Operation.ADD_VALUE);
            replace(t, A_SHP, asc.spiritualHealth(), AttributeModifier.Operation.ADD_VALUE);
            replace(t, A_MOVE, asc.movementSpeed(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            replace(t, A_ATK, asc.attackDamage(), AttributeModifier.Operation.ADD_VALUE);
        }
        /* Rebalanced clamps additive attack speed */
        Mod aspdTpl = t.get(A_ASPD);
        // Only additive templates are clamped; multiplied attack-speed modifiers pass through
        // unchanged.
        if (aspdTpl != null && aspdTpl.op() == AttributeModifier.Operation.ADD_VALUE
                && Mods.tensuraRebalanced()) {
            t.put(A_ASPD, new Mod(aspdTpl.op(), RebalancedTipsCompat.clampAttackSpeed(aspdTpl.amount())));
        }
        /* dragonoids replace the vanilla bases with magicule-scaled ones */
        double[] dgn = dragonoidBases(race);
        // With an ADD_VALUE 10 health template and no dragonoid bases: 20 + 10 = 30.
        double hp = value(t, A_HP, dgn != null ? dgn[0] : 20.0);
        double atk = value(t, A_ATK, dgn != null ? dgn[1] : 1.0);
        double aspd = value(t, A_ASPD, dgn != null ? dgn[2] : 4.0);
        // Movement is a rounded percentage of 0.1. With an ADD_MULTIPLIED_BASE 0.2 template: 0.1 *
        // 1.2 = 0.12, then 100 * 0.12 / 0.1 = 120.
        double move = Math.round(100.0 * value(t, A_MOVE, dgn != null ? dgn[3] : 0.1) / 0.1);
        // scaleDelta keeps the unclamped offset while scale is clamped. An ADD_VALUE 1.0 template
        // gives delta 1.0 but scale 150, and -0.5 gives 50.
        double scaleDelta = value(t, A_SCALE, 1.0) - 1.0;
        double scale = Math.round(100.0 * clamp(1.0 + scaleDelta, 0.0625, 1.5));
        double shp = value(t, A_SHP, dgn != null ? dgn[4] : 60.0);
        // Swim and knockback are percentage points. A swim ADD_VALUE of 0.25 gives 1.25, so 25,
        // and knockback 0.3 gives 30.
        double swim = Math.round((value(t, A_SWIM, 1.0) - 1.0) * 100.0);
        double kb = Math.round(value(t, A_KB, 0.0) * 100.0);
        return new RaceStats(hp, atk, aspd, move, scale, scaleDelta, shp, swim, kb,
                cfg == null ? List.of() : extras(cfg));
    }

    /**
     * The race's attribute templates keyed by attribute id, or {@code null} when
     * there are none usable. Entries without a key, with a null operation or with
     * a non-finite amount are skipped.
     */
    @Nullable
    private static Map<String, Mod> templates(ManasRace race) {
        try {
            Map<Holder<Attribute>, ManasRace.AttributeTemplate> atx = race.getAttributeModifiers();
            if (atx == null || atx.isEmpty()) {
                return null;
            }
            Map<String, Mod> out = new HashMap<>();
            for (var e : new ArrayList<>(atx.entrySet())) {
                var tpl = e.getValue();
                // A null holder, or one with no registry key, yields an empty key and the entry is
                // skipped.
                Optional<ResourceKey<Attribute>> key = e.getKey() == null
                        ? Optional.empty() : e.getKey().unwrapKey();
                if (tpl == null || key.isEmpty() || tpl.operation() == null
                        || !Double.isFinite(tpl.amount())) {
                    continue;
                }
                out.put(key.get().location().toString(), new Mod(tpl.operation(), tpl.amount()));
            }
            // An all-skipped map counts as no templates, which sends read to readConfig.
            return out.isEmpty() ? null : out;
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * A NaN value leaves any existing entry in place.
     */
    private static void put(Map<String, Mod> out, String key, double v) {
        if (!Double.isNaN(v)) {
            out.put(key, new Mod(AttributeModifier.Operation.ADD_VALUE, v));
        }
    }

    /* overrides the entry only with a non-zero, non-NaN value */
    private static void replace(Map<String, Mod> out, String key, double v,
                                AttributeModifier.Operation op) {
        // Zero is treated as not set, so it never wipes a template value.
        if (!Double.isNaN(v) && v != 0.0) {
            out.put(key, new Mod(op, v));
        }
    }

    /* the shared fold: ADD_VALUE adds, multiplied ops scale their base */
    private static double value(Map<String, Mod> t, String key, double base) {
        Mod m = t.get(key);
        if (m == null) {
            return base;
        }
        // The switch covers all three operations. Both multiplied kinds scale the base the same
        // way, so base 20 with 0.5 gives 30, and ADD_VALUE 0.5 gives 20.5.
        return switch (m.op()) {
            case ADD_VALUE -> base + m.amount();
            case ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL -> base * (1.0 + m.amount());
        };
    }

    /* Dragonoid bases {hp, attack, attack speed, movement speed, spiritual health},
       interpolated between the config's min and max values by where the lowest
       magicule roll sits within [minMP, maxMP]; null for non-dragonoids or when a
       config key or the magicule range is unreadable. */
    @Nullable
    private static double[] dragonoidBases(ManasRace race) {
        // Skips the class walk unless the Mysticism mod is present.
        if (!Mods.mysticism() || !isA(race, DRAGONOID_RACE)) {
            return null;
        }
        // Read before the config keys, but its null check comes after them, so a missing key wins
        // over a missing range.
        Range mag = magicule(race);
        String[] keys = {"minMP", "maxMP", "dragonoidMinHP", "dragonoidMaxHP",
                "dragonoidMinAttackDamage", "dragonoidMaxAttackDamage",
                "dragonoidMinAttackSpeed", "dragonoidMaxAttackSpeed",
                "dragonoidMinMovementSpeed", "dragonoidMaxMovementSpeed"};
        // Slots follow the keys order: 0 and 1 are the MP bounds, then min/max pairs for health
        // (2, 3), attack (4, 5), attack speed (6, 7) and movement (8, 9).
        double[] v = new double[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Double number = ManasConfigs.number(DRAGONOID_CFG + keys[i]);
            // One missing key discards all dragonoid bases, so read uses the vanilla ones.
            if (number == null) {
                return null;
            }
            v[i] = number;
        }
        if (mag == null || Double.isNaN(mag.lo())) {
            return null;
        }
        // The lowest roll is clamped into [minMP, maxMP], and t is its fraction there. With MP
        // 1000 to 3000, a roll of 2000 gives t 0.5, so health 20 to 40 becomes 30 and spiritual
        // health 30 * 6.48 = 194.4. An empty or inverted range gives t 0.
        double mp = Math.max(v[0], Math.min(mag.lo(), v[1]));
        double t = v[1] > v[0] ? (mp - v[0]) / (v[1] - v[0]) : 0.0;
        double hp = v[2] + (v[3] - v[2]) * t;
        double aspd = v[6] + (v[7] - v[6]) * t;
        // Order matches read's use: health, attack, attack speed, movement, spiritual health.
        return new double[]{hp, v[4] + (v[5] - v[4]) * t, aspd,
                v[8] + (v[9] - v[8]) * t, hp * 6.48};
    }

    /* matches by class name so the class need not be loadable here */
    private static boolean isA(ManasRace race, String name) {
        // Walks superclasses only, so subclasses of the named class match but interfaces do not.
        for (Class<?> c = race.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /* fallback for races without usable attribute templates: reads the DefaultRace config */
    private static RaceStats readConfig(ManasRace race) {
        // Races that are not DefaultRace get UNKNOWN here. Failures in getDefaultConfig are not
        // caught locally and reach stats.
        if (race instanceof DefaultRace d) {
            RaceConfig.Default cfg = d.getDefaultConfig();
            if (cfg == null) {
                return RaceStats.UNKNOWN;
            }
            // safe gives NaN for a throwing or non-finite getter, and for health, attack and
            // attack speed the NaN carries into the sums below.
            double health = safe(cfg::getMaxHealth);
            double attack = safe(cfg::getAttack);
            /* clamped like the template path */
            double aspd = safe(cfg::getAttackSpeed);
            if (!Double.isNaN(aspd) && Mods.tensuraRebalanced()) {
                aspd = RebalancedTipsCompat.clampAttackSpeed(aspd);
            }
            double move = safe(cfg::getMovementSpeed);
            double size = safe(cfg::getSize);
            double shp = safe(cfg::getMaxSpiritualHealth);
            double swim = safe(cfg::getSwimSpeed);
            double kb = safe(cfg::getKnockbackResistance);
            /* ascension stats add onto the same bases */
            double abHp = 0, abShp = 0, abMove = 0, abAtk = 0;
            AscensionCompat.Entry asc = ascension(race);
            if (asc != null) {
                abHp = zeroIfNaN(asc.maxHealth());
                abShp = zeroIfNaN(asc.spiritualHealth());
                abMove = zeroIfNaN(asc.movementSpeed());
                abAtk = zeroIfNaN(asc.attackDamage());
            }
            // Config values are offsets on the same vanilla bases read uses. For movement, config
            // 0.02 with ascension 0.1 gives 100 * 0.12 / 0.1 * 1.1 = 132. A missing size shows as
            // 100 percent with delta 0. Ascension attack speed is not applied on this path.
            return new RaceStats(
                    20 + health + abHp,
                    1 + attack + abAtk,
                    4 + aspd,
                    Double.isNaN(move) ? Double.NaN : Math.round(100 * (0.1 + move) / 0.1 * (1 + abMove)),
                    Double.isNaN(size) ? 100 : Math.round(100 * clamp(1 + size, 0.0625, 1.5)),
                    Double.isNaN(size) ? 0 : size,
                    isA(race, LEGACY_RACE) ? shp : 60 + shp + abShp,
                    Double.isNaN(swim) ? 0 : Math.round(swim * 100),
                    Double.isNaN(kb) ? 0 : Math.round(kb * 100),
                    extras(cfg));
        }
        return RaceStats.UNKNOWN;
    }

    /* the AscensionCompat entry for races in the "ascension" namespace, if loaded */
    @Nullable
    static AscensionCompat.Entry ascension(ManasRace race) {
        // id shields this from a failing registry lookup.
        ResourceLocation id = id(race);
        // The entry is looked up only when AscensionCompat reports it is loaded.
        return id != null && "ascension".equals(id.getNamespace()) && AscensionCompat.loaded()
                ? AscensionCompat.entry(id.getPath()) : null;
    }

    @Nullable
    static Range aura(ManasRace race) {
        // Non-Tensura races, a null or non-finite pair, or a failing getter all give null.
        if (race instanceof TensuraRace t) {
            try {
                return range(t.getBaseAuraRange());
            } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    static Range magicule(ManasRace race) {
        if (race instanceof TensuraRace t) {
            try {
                return range(t.getBaseMagiculeRange());
            } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
                return null;
            }
        }
        return null;
    }

    /* Base EP: the evolution minimums when available, otherwise the lowest aura
       plus the lowest magicule roll; 0 when unreadable. */
    static double baseEp(ManasRace race) {
        // Rebalanced's minimums, when present, take priority over the ranges.
        double[] truth = evolutionMinimums(race);
        if (truth != null) {
            return truth[0] + truth[1];
        }
        Range aura = aura(race);
        Range mag = magicule(race);
        // With lowest aura 500 and lowest magicule 1000, base EP is 1500; either range missing
        // gives 0.
        return aura == null || mag == null || Double.isNaN(aura.lo()) || Double.isNaN(mag.lo())
                ? 0 : aura.lo() + mag.lo();
    }

    /* Tensura Rebalanced's evolution minimums, looked up reflectively; null when
       Rebalanced is absent or the result is not a two-element array. */
    @Nullable
    static double[] evolutionMinimums(ManasRace race) {
        if (race == null || race.getRegistryName() == null) {
            return null;
        }
        try {
            // Looked up by name, so a missing class or method, or an exception thrown inside the
            // call, lands in the ReflectiveOperationException catch and yields null.
            Class<?> facade = Class.forName("com.chad.tensurarebalanced.skillfixes.races.EvolutionMinimums");
            Object out = facade.getMethod("displayMinimums", String.class)
                    .invoke(null, race.getRegistryName().toString());
            // Any other return shape, including a one-element array, is ignored.
            return out instanceof double[] truth && truth.length == 2 ? truth : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    @Nullable
    private static Range range(@Nullable Pair<Double, Double> p) {
        if (p == null || p.getFirst() == null || p.getSecond() == null) {
            return null;
        }
        double a = p.getFirst();
        double b = p.getSecond(); /* the pair may arrive swapped */
        // Order is normalised with min and max, so lo is always the smaller end; non-finite ends
        // give null.
        return Double.isFinite(a) && Double.isFinite(b) ? new Range(Math.min(a, b), Math.max(a, b)) : null;
    }

    /**
     * Order follows EXTRAS, NaN or zero fields are left out, and the result is an unmodifiable
     * copy.
     */
    private static List<RaceStats.Extra> extras(Object cfg) {
        List<RaceStats.Extra> out = new ArrayList<>();
        for (String[] e : EXTRAS) {
            double v = field(cfg, e[0]);
            if (!Double.isNaN(v) && v != 0) {
                boolean pct = e[3].equals("pct");
                out.add(new RaceStats.Extra(L.comp(e[1], e[2]), RaceStats.Extra.format(v, pct), v, pct));
            }
        }
        return List.copyOf(out);
    }

    private static double field(Object cfg, String name) {
        try {
            // getField sees only public fields, inherited ones included; a missing field or
            // non-number value gives NaN.
            Object v = cfg.getClass().getField(name).get(cfg);
            return v instanceof Number n ? n.doubleValue() : Double.NaN;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return Double.NaN;
        }
    }

    @Nullable
    static ResourceLocation id(ManasRace race) {
        try {
            // A null race gives null without touching the registry.
            return race == null ? null : race.getRegistryName();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Infinite results become NaN, so callers need only a NaN check.
     */
    private static double safe(Getter g) {
        try {
            double v = g.get();
            return Double.isFinite(v) ? v : Double.NaN;
        } catch (RuntimeException | LinkageError ignored) {
            return Double.NaN;
        }
    }

    /**
     * Used for ascension add-ons so an unset value adds nothing.
     */
    private static double zeroIfNaN(double v) {
        return Double.isNaN(v) ? 0 : v;
    }

    /**
     * NaN passes through unchanged, since both comparisons are false. For example, 2.0 becomes 1.5
     * and 0.01 becomes 0.0625.
     */
    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(hi, v);
    }
}
