package com.chad.tensuragui.client.menu.data;

import com.chad.tensuragui.client.compat.cultivation.CultivationCompat;
import com.chad.tensuragui.client.compat.elitetensura.EliteTitles;
import com.chad.tensuragui.client.compat.stextras.StExtrasData;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.entity.PlayerConfig;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.race.RaceUtils;
import io.github.manasmods.tensura.registry.TensuraStats;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.DoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.StatType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Snapshot of the values the status page shows for a player: Tensura vitals, progression and
 * attributes. The only state kept between snapshots is the regen-rate sampler.
 */
public final class CodexData {

    // ── identity ──────────────────────────────────────────────────────────────
    /** Behind {@link #identityRows}: souls, grade/essence (compat), cultivation/element (compat), and the analysis readout. */
    public record Row(Component label, Component value, int color, @Nullable String source) {
    }

    /** Behind {@link #attributeRows}: the Attributes tab — base (vanilla) stats then Tensura's; {@link #div} is a section divider. */
    public record Attr(Component label, String value, @Nullable Holder<Attribute> attribute, boolean divider) {
        static Attr div() {
            return new Attr(Component.empty(), "", null, true);
        }
    }

    /** Behind {@link #reset}: the reset counter, its tier medals, progress to the next tier and the requirement tooltip. */
    public record Reset(int count, List<ResourceLocation> medals, String tier, @Nullable String nextTier, int nextPct,
                        List<Component> tooltip) {
    }

    /** Behind {@link #demonLord}/{@link #hero}: one awakening row — whether it is achieved, available, and its sub line. */
    public record Awakening(boolean hero, boolean achieved, boolean available, Component sub) {
    }

    // ── the four energy resources, indexed via {@link Energy} ──────────────────
    public enum Energy {HP, SHP, MP, AP}

    public final double[] cur = new double[4];
    public final double[] max = new double[4];
    public final double[] base = new double[4];   // unbuffed max
    public final double absorption;               // absorption health
    public final double severance;                // severed health, 0 when unavailable
    /** Sampled regen-per-second per {@link Energy} (HP/SHP/MP/AP). 0 when flat or draining. */
    public final double[] regenPerSecond = new double[4];

    public final EvolutionData.Snapshot evo;     // the view of the player's full tree
    @Nullable
    public final EvolutionData.Evolution tracked; // the tracked evolution, if any
    public final double souls;

    // identity
    public final Component name;
    public final int nameColor;       // True Demon Lord violet, True Hero gold, otherwise cream
    public final Component raceName;
    @Nullable
    public final ResourceLocation raceId;
    public final boolean hasRace;        // false = no race picked yet
    public final Component alignmentName;
    public final int alignmentColor;
    public final boolean named;  // false = no custom name set
    public final double maxEP, baseMaxEP;
    public final boolean trueDemonLord, trueHero, harvestGift;
    @Nullable
    public final EliteTitles.Title title;

    public final List<Row> identity;
    public final List<Attr> attributes;
    public final Reset reset;
    public final Awakening demonLord, hero;

    private static final RateMeter RATES = new RateMeter();

    private CodexData(Player player) {
        IExistence ex = TensuraStorages.getExistenceFrom(player);
        ITensuraPlayer tp = TensuraStorages.getPlayerDataFrom(player);

        String nm = ex.getName();
        // A null or blank custom name falls back to the player's own name.
        named = nm != null && !nm.isBlank();
        name = named ? Component.literal(nm) : player.getName();
        trueDemonLord = ex.isTrueDemonLord();
        trueHero = ex.isTrueHero();
        // Demon Lord → violet, Hero → gold, otherwise the paper cream.
        nameColor = trueDemonLord ? 0xFFC266FF : trueHero ? 0xFFFFD700 : 0xFFEFE6CF;

        Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(player).getRace();
        hasRace = race.isPresent();
        raceName = race.map(ManasRaceInstance::getDisplayName)
                .orElse(Component.translatable("tensura_gui.menu.status.no_race"));
        raceId = race.map(ManasRaceInstance::getRaceId).orElse(null);
        Alignment al = ex.getAlignment();
        alignmentName = al == null ? Component.empty() : al.getName();
        alignmentColor = alignmentColor(al);
        maxEP = EnergyHelper.getMaxEP(player);
        baseMaxEP = EnergyHelper.getBaseMaxEP(player);
        harvestGift = ex.hasHarvestGift();
        title = Mods.eliteTensura() ? EliteTitles.active() : null;

        // HP + SHP come from the attributes; MP + AP from EnergyHelper.
        cur[0] = player.getHealth();
        max[0] = player.getMaxHealth();
        // The fallback to the current max covers a player without the attribute, so base never
        // reads 0 against a nonzero max.
        base[0] = attrBase(player, Attributes.MAX_HEALTH, max[0]);
        cur[1] = ex.getSpiritualHealth();
        max[1] = attr(player, TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        base[1] = attrBase(player, TensuraAttributes.MAX_SPIRITUAL_HEALTH, max[1]);
        cur[2] = ex.getMagicule();
        max[2] = EnergyHelper.getMaxMagicule(player);
        base[2] = EnergyHelper.getBaseMaxMagicule(player);
        cur[3] = ex.getAura();
        max[3] = EnergyHelper.getMaxAura(player);
        base[3] = EnergyHelper.getBaseMaxAura(player);
        absorption = player.getAbsorptionAmount();
        // Severance read guarded: a failing effect storage counts as nothing severed.
        double sev = 0;
        try {
            sev = TensuraStorages.getEffectFrom(player).getSeveranceAmount();
        } catch (RuntimeException ignored) {
        }
        severance = sev;
        // Regen rate from the current values.
        RATES.sample(cur, regenPerSecond);

        evo = EvolutionData.of(player);
        // Empty when nothing is tracked or the tracked id is not in the tree.
        tracked = evo.find(evo.trackedId()).orElse(null);

        // Integer division first drops the remainder below 100, then dividing by 10 gives one
        // decimal; e.g. 12345 soul points gives 123 / 10 = 12.3.
        souls = ex.getSoulPoints() / 100 / 10d;   // whole hundreds, shown /10

        identity = identityRows(player, ex);
        attributes = attributeRows(player, ex);
        // Clamped at 0 so a negative counter cannot pick a tier below the first.
        int counter = Math.max(0, tp.getResetCounter());
        reset = resetInfo(player, counter);
        boolean dlOk = safeCanAwaken(player, false);
        boolean hrOk = safeCanAwaken(player, true);
        demonLord = new Awakening(false, trueDemonLord, dlOk,
                Component.translatable(trueDemonLord ? "tensura_gui.status.awaken.dl.done"
                        : dlOk ? "tensura_gui.status.awaken.dl.seed"
                        : ex.isDemonLordSeed() ? "tensura_gui.status.awaken.dl.harvest"
                        : "tensura_gui.status.awaken.dl.none"));
        hero = new Awakening(true, trueHero, hrOk,
                Component.translatable(trueHero ? "tensura_gui.status.awaken.hero.done"
                        : ex.isHeroEgg() ? "tensura_gui.status.awaken.hero.egg"
                        : "tensura_gui.status.awaken.hero.none"));
    }

    /** Fresh snapshot of the player's status. */
    public static CodexData of(Player player) {
        return new CodexData(player);
    }

    /** Colour for an alignment — Majin purple, Holy gold, Chaos red, otherwise cream. */
    public static int alignmentColor(@Nullable Alignment al) {
        // The case null arm is needed because a plain switch on a null enum would throw.
        return switch (al) {
            case null -> 0xFFEFE6CF;
            case MAJIN -> 0xFFE26BFF;
            case HOLY -> 0xFFFFD700;
            case CHAOS -> 0xFFFF5555;
            default -> 0xFFEFE6CF;
        };
    }

    /** Current/max/base value for an {@link Energy}. */
    public double cur(Energy e) {
        return cur[e.ordinal()];
    }

    public double max(Energy e) {
        return max[e.ordinal()];
    }

    public double base(Energy e) {
        return base[e.ordinal()];
    }

    /** cur/max clamped 0..1 for a meter fill (0 when the max is 0). */
    public double fraction(Energy e) {
        double m = max(e);
        // A max of 0 or less gives an empty meter instead of dividing by zero.
        return m > 0 ? Math.max(0, Math.min(1, cur(e) / m)) : 0;
    }

    public String epShort() {
        return Fmt.shortNum(maxEP);
    }

    /** Identity rows: souls, then the compat rows that have a value, then the analysis readout. */
    private static List<Row> identityRows(Player player, IExistence ex) {
        List<Row> r = new ArrayList<>();
        // Uses the same soul point scaling as the souls field.
        r.add(new Row(tr("status.row.souls"), Component.literal(Fmt.exact(ex.getSoulPoints() / 100 / 10d)),
                0xFFEFE6CF, null));

        // ── StExtras: soul grade + reincarnation essence, shown only when set (>= 0) ──
        if (Mods.slimeThroneExtras()) {
            int grade = StExtrasData.soulGrade();
            // A negative value means the compat source has no value, so the row is skipped.
            if (grade >= 0) {
                int lv = StExtrasData.soulGradeLevel();
                r.add(new Row(tr("status.row.soul_grade"),
                        Component.literal(Fmt.group(grade) + (lv > 0 ? "  ·  Lv " + lv : "")),
                        0xFFEFE6CF, "stextras"));
            }
            int essence = StExtrasData.reincarnationEssence();
            // Same negative rule as the soul grade: below 0 means no essence row.
            if (essence >= 0)
                r.add(new Row(tr("status.row.essence"), Component.literal(Fmt.group(essence)), 0xFFEFE6CF, "stextras"));
        }

        // ── Mortal Cultivation: spirit root ──
        if (Mods.mortalCultivation()) {
            Component root = CultivationCompat.spiritRoot();
            if (root != null) r.add(new Row(tr("status.row.spirit_root"), root, 0xFFEFE6CF, "mortal_cultivation"));
        }

        // ── Mysticism: element ──
        if (Mods.mysticism()) {
            Component el = CultivationCompat.element(player);
            if (el != null) r.add(new Row(tr("status.row.element"), el, 0xFFEFE6CF, "mysticism"));
        }

        // Analysis — level always, range only once it is above 0.
        double aLvl = attr(player, TensuraAttributes.ANALYSIS_LEVEL);
        double aRange = attr(player, TensuraAttributes.ANALYSIS_DISTANCE);
        // NaN means the attribute is missing from the player, and then the analysis row is left
        // out.
        if (!Double.isNaN(aLvl)) {
            Component ana = Component.translatable("tensura_gui.status.analysis_value", Fmt.dec1(aLvl));
            if (!Double.isNaN(aRange) && aRange > 0)
                ana = Component.translatable("tensura_gui.status.analysis_value_range", Fmt.dec1(aLvl), Fmt.dec1(aRange));
            r.add(new Row(tr("status.row.analysis"), ana, 0xFFEFE6CF, null));
        }
        return r;
    }

    /** Attributes tab — base (vanilla) stats, divider, then Tensura's own and the remaining stats. Live values. */
    private static List<Attr> attributeRows(Player player, IExistence ex) {
        List<Attr> a = new ArrayList<>();
        a.add(row(player, "armor", Attributes.ARMOR, false));
        a.add(row(player, "toughness", Attributes.ARMOR_TOUGHNESS, false));
        a.add(row(player, "attack_damage", Attributes.ATTACK_DAMAGE, false));
        a.add(row(player, "attack_speed", Attributes.ATTACK_SPEED, false));
        // Move speed ×1000%, knockback res ×100%.
        double move = attr(player, Attributes.MOVEMENT_SPEED);
        a.add(new Attr(tr("attr.move_speed"),
                Double.isNaN(move) ? "-" : Fmt.group(Math.round((move / 0.1) * 100d)) + "%",
                Attributes.MOVEMENT_SPEED, false));
        double kb = attr(player, Attributes.KNOCKBACK_RESISTANCE);
        a.add(new Attr(tr("attr.knockback_res"),
                Double.isNaN(kb) ? "-" : Fmt.group(Math.round(kb * 100d)) + "%", Attributes.KNOCKBACK_RESISTANCE, false));
        a.add(row(player, "max_health", Attributes.MAX_HEALTH, false));
        a.add(Attr.div());
        a.add(row(player, "analysis_level", TensuraAttributes.ANALYSIS_LEVEL, false));
        a.add(row(player, "analysis_range", TensuraAttributes.ANALYSIS_DISTANCE, false));
        a.add(row(player, "barrier_layers", TensuraAttributes.MULTILAYER_BARRIER, false));
        // Soul points have no attribute behind them.
        a.add(new Attr(tr("attr.soul_points"), Fmt.shortNum(ex.getSoulPoints() / 100 / 10d), null, false));
        a.add(row(player, "luck", Attributes.LUCK, false));
        a.add(row(player, "reach", Attributes.BLOCK_INTERACTION_RANGE, false));
        a.add(row1(player, "mining_speed", Attributes.BLOCK_BREAK_SPEED));
        a.add(row1(player, "swim_speed", NeoForgeMod.SWIM_SPEED));
        a.add(row1(player, "step_height", Attributes.STEP_HEIGHT));
        return a;
    }

    /** A one-decimal attribute row, rounded to 1 dp so float residue (16.000004) never prints. */
    private static Attr row1(Player player, String key, Holder<Attribute> id) {
        double v = attr(player, id);
        return new Attr(tr("attr." + key),
                Double.isNaN(v) ? "-" : String.format(Locale.ROOT, "%.1f", Math.round(v * 10d) / 10d), id, false);
    }

    private static Attr row(Player player, String key, Holder<Attribute> id, boolean cyan) {
        double v = attr(player, id);
        return new Attr(tr("attr." + key), Double.isNaN(v) ? "-" : Fmt.dec1(v), id, cyan);
    }

    /** Where a stat value comes from — its BASE, every modifier on it, and the total.
     *  Gear modifiers are named by the equipped item granting them; others by their mod's name. */
    public static List<Component> attributeSources(Player player, Attr row) {
        List<Component> out = new ArrayList<>();
        out.add(Component.translatable("tensura_gui.character.attr_sources").withColor(GOLD_D));
        if (row.attribute() == null) {   // a synthetic row (soul points) — no instance to read
            out.add(row.label().copy().append(": " + row.value()));
            return out;
        }
        AttributeInstance inst = player.getAttributes().hasAttribute(row.attribute())
                ? player.getAttribute(row.attribute()) : null;
        if (inst == null) return out;
        // Percent scale: move speed ×1000, knockback res ×100, 0 = plain number.
        double scale = row.attribute().equals(Attributes.MOVEMENT_SPEED) ? 1000d
                : row.attribute().equals(Attributes.KNOCKBACK_RESISTANCE) ? 100d : 0d;
        DoubleFunction<String> fmt = v -> scale > 0 ? Fmt.group(Math.round(v * scale)) + "%" : Fmt.dec2(v);
        out.add(Component.translatable("tensura_gui.character.attr_base", fmt.apply(inst.getBaseValue())).withColor(0xFFEFE6CF));
        Map<ResourceLocation, String> gearNames = gearModifierNames(player);
        inst.getModifiers().forEach(m -> {
            double a = m.amount();
            String val = switch (m.operation()) {
                case ADD_VALUE -> (a >= 0 ? "+" : "") + (scale > 0 ? Fmt.dec1(a * scale) + "%" : Fmt.dec2(a));
                case ADD_MULTIPLIED_BASE -> (a >= 0 ? "+" : "") + Fmt.dec1(a * 100d) + "%";
                // A total multiplier shows as a factor; e.g. amount 0.25 prints ×1.25.
                case ADD_MULTIPLIED_TOTAL -> "×" + Fmt.dec2(1 + a);
            };
            // Gear names win; any other modifier falls back to its namespace's mod name and the id
            // path.
            String name = gearNames.get(m.id());
            out.add(Component.literal((name != null ? name : sourceName(m.id())) + "  " + val)
                    .copy().withColor(a >= 0 ? 0xFF6EF0A0 : 0xFFFF6F61));
        });
        out.add(Component.translatable("tensura_gui.character.attr_total", fmt.apply(inst.getValue())).withColor(GOLD_D));
        return out;
    }

    /** modifier id → hover name of the EQUIPPED item granting it. */
    private static Map<ResourceLocation, String> gearModifierNames(Player player) {
        Map<ResourceLocation, String> names = new HashMap<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Each slot is read in its own try, so one failing stack still lets the other slots be
            // named.
            try {
                ItemStack stack = player.getItemBySlot(slot);
                if (stack.isEmpty()) continue;
                String name = stack.getHoverName().getString();
                // putIfAbsent keeps the first slot's name when two equipped items share a modifier
                // id.
                stack.forEachModifier(slot, (holder, mod) -> names.putIfAbsent(mod.id(), name));
            } catch (RuntimeException ignored) {
                // one odd slot must not lose the rest
            }
        }
        return names;
    }

    /** Human source from an attribute-modifier id: the mod's name plus the id's path as words. */
    static String sourceName(ResourceLocation id) {
        String ns = id.getNamespace();
        String mod = modName(ns);
        // Slashes, underscores and dots become spaces; e.g. path "armor/boots_bonus" reads "armor
        // boots bonus".
        String path = id.getPath().replace('/', ' ').replace('_', ' ').replace('.', ' ').trim();
        // An empty path gives only the mod name, without a trailing separator.
        return path.isEmpty() ? mod : mod + " · " + path;
    }

    /** A namespace's registered mod display name, falling back to the raw namespace.
     *  {@code minecraft} resolves locally. */
    public static String modName(String namespace) {
        if ("minecraft".equals(namespace)) return "Minecraft";
        try {
            // A namespace with no loaded mod, or a failing lookup, falls back to the raw
            // namespace.
            return ModList.get().getModContainerById(namespace)
                    .map(mc -> mc.getModInfo().getDisplayName())
                    .orElse(namespace);
        } catch (RuntimeException ignored) {
            return namespace;
        }
    }

    /** Gold tone for the tooltip heading and total lines. */
    private static final int GOLD_D = 0xFFF0CC6E;

    // ── reincarnation reset counter ───────────────────────────────────────────
    /** Reset counts at which each {@link ResetScrollItem.ResetCounterType} begins, in order. */
    private static final int[] THRESHOLDS = {0, 1, 3, 5, 10, 20, 30, 40, 50, 64};

    /** The counter, up to three tier medals, and the progress towards the next tier. */
    private static Reset resetInfo(Player player, int counter) {
        ResetScrollItem.ResetCounterType[] types = ResetScrollItem.ResetCounterType.values();
        ResetScrollItem.ResetCounterType current = ResetScrollItem.ResetCounterType.get(counter);
        int idx = current.ordinal();
        // Up to 3 medals: two previous tiers .. current.
        List<ResourceLocation> medals = new ArrayList<>();
        // At tiers 0 and 1 the start is clamped to 0, giving one or two medals instead of three.
        for (int i = Math.max(0, idx - 2); i <= idx; i++) medals.add(types[i].getTextureLocation());
        String next = null;
        int pct = 100;
        // Both bounds are checked so an enum with more entries than THRESHOLDS cannot index past
        // the array; at the last tier next stays null and pct stays 100.
        if (idx + 1 < types.length && idx + 1 < THRESHOLDS.length) {
            next = tierName(types[idx + 1]);
            int from = THRESHOLDS[idx], to = THRESHOLDS[idx + 1];
            // The fraction is clamped to 0..0.999 so the bar never reads 100% before the next
            // tier; e.g. counter 7 between 5 and 10 gives (7-5)/5 = 0.4, so 40.
            pct = (int) Math.floor(Math.max(0, Math.min(0.999, (counter - from) / (double) (to - from))) * 100);
        }
        return new Reset(counter, medals, tierName(current), next, pct, resetTooltip(player, counter));
    }

    /** Title-case a tier label. */
    static String tierName(ResetScrollItem.ResetCounterType type) {
        String s = type.name().toLowerCase(Locale.ROOT);
        // Assumes the enum constant name is not empty; e.g. IRON becomes "Iron".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The counter plus the configured reset requirements: fully evolved race, awakening, and each
     *  listed boss kill — so the hover shows what still needs doing. */
    private static List<Component> resetTooltip(Player player, int counter) {
        List<Component> out = new ArrayList<>();
        out.add(Component.translatable("tensura.main_menu.reset_counter", counter).withColor(GOLD_D));
        try {
            PlayerConfig.ResetScroll req = ReincarnationMenu.PLAYER_CONFIG.ResetScroll;
            out.add(Component.translatable("tensura.command.reset_counter.check_next")
                    .withStyle(ChatFormatting.AQUA));

            boolean allMet = true;

            if (req.raceCounter) {   // fully evolve your race (no next forms)
                Optional<ManasRaceInstance> rop = RaceAPI.getRaceFrom(player).getRace();
                boolean ready = rop.isPresent() && rop.get().getNextEvolutions(player).isEmpty();
                out.add(check("tensura.command.reset_counter.check.race", ready, ChatFormatting.RED));
                allMet &= ready;
            }
            if (req.awakenCounter) {   // awaken (demon lord / hero)
                IExistence ex = TensuraStorages.getExistenceFrom(player);
                boolean ready = ex.isTrueDemonLord() || ex.isTrueHero();
                out.add(check("tensura.command.reset_counter.check.awakening", ready, ChatFormatting.RED));
                allMet &= ready;
            }
            // Bosses listed by their config id — resolved through the registry, unknown ones skipped.
            for (String id : req.bossesCounter) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
                // A config id that is not registered is skipped and does not count against allMet.
                if (type == null) continue;
                StatType<EntityType<?>> stat = (StatType<EntityType<?>>) TensuraStats.BOSS_KILLED.get();
                // Kill stats are only readable from the local player's stat counter.
                boolean killed = player instanceof LocalPlayer l
                        && l.getStats().getValue(stat.get(type)) > 0;
                MutableComponent st = Component.translatable(killed
                        ? "tensura.message.enabled" : "tensura.message.disabled");
                out.add(Component.translatable("tensura.command.reset_counter.check.boss", type.getDescription(), st)
                        .withStyle(killed ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
                allMet &= killed;
            }
            // Every listed requirement met ⇒ a ready line right below the counter.
            if (allMet) {
                // Inserted at index 1, right under the counter line, after every check has run.
                // With no requirement configured, allMet stays true and the ready line shows.
                out.add(1, Component.translatable("tensura.command.reset_counter.check.full",
                                TensuraMaterialItems.CHARACTER_RESET_SCROLL.get().getDescription())
                        .withStyle(ChatFormatting.GREEN));
            }
        } catch (RuntimeException | LinkageError ignored) {
            // best-effort — a broken registry must only hide the hints, never the stat
        }
        return out;
    }

    /** One requirement line: green when met, otherwise the given colour. */
    private static Component check(String key, boolean ready, ChatFormatting color) {
        MutableComponent st =
                Component.translatable(ready ? "tensura.message.enabled" : "tensura.message.disabled");
        return Component.translatable(key, st).withStyle(ready ? ChatFormatting.GREEN : color);
    }

    private static Component tr(String key) {
        return Component.translatable("tensura_gui." + key);
    }

    // ── numeric attribute reads (have-guarded; NaN when missing) ─
    static double attr(Player player, Holder<Attribute> id) {
        try {
            // Checking hasAttribute first lets a missing attribute read as NaN rather than
            // throwing; callers print "-" for NaN.
            return player.getAttributes().hasAttribute(id) ? player.getAttributeValue(id) : Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** The attribute's BASE (no equipment / effects) — the flat, unbuffed building block. */
    static double attrBase(Player player, Holder<Attribute> id, double fallback) {
        try {
            // A missing attribute or a failing read returns the caller's fallback instead of NaN.
            return player.getAttributes().hasAttribute(id) ? player.getAttributeBaseValue(id) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Can the player awaken as Demon Lord (false) / Hero (true) right now? False on failure. */
    static boolean safeCanAwaken(Player player, boolean hero) {
        try {
            // A throwing check counts as not available, so the awakening row still renders.
            return RaceUtils.canAwaken(player, hero);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Steady-rate sampler for the regen readout. Re-measures at most once a second and resets
     *  after a gap of more than 5 s. Indexed like {@link Energy#ordinal}. */
    static final class RateMeter {
        private final double[] last = new double[4];
        private final double[] rate = new double[4];
        /**
         * Long.MIN_VALUE marks that nothing has been sampled yet.
         */
        private long at = Long.MIN_VALUE;

        /**
         * Synchronized because the static sampler is shared by every snapshot; value and rateOut
         * must both hold at least four entries in Energy order.
         */
        synchronized void sample(double[] value, double[] rateOut) {
            long now = Util.getMillis();
            // The first sample, or one after more than 5000 ms without sampling (the page was
            // closed), only records a baseline and zeroes every rate, so a stale gap is never
            // divided into a huge or tiny rate.
            if (at == Long.MIN_VALUE || now - at > 5000) {
                System.arraycopy(value, 0, last, 0, 4);
                Arrays.fill(rate, 0);
                at = now;
            } else if (now - at >= 1000) {
                double dt = (now - at) / 1000.0;
                for (int i = 0; i < 4; i++) {
                    double ps = (value[i] - last[i]) / dt;
                    // A per-second gain of 1e-6 or less, including any loss such as damage or
                    // spending, stores 0, so the readout never shows a negative or jittering rate;
                    // a drain counts as no regen.
                    rate[i] = ps > 1e-6 ? ps : 0;   // only gains count; flat or draining reads 0
                    last[i] = value[i];
                }
                at = now;
            }
            // Every call copies the last rates out, including the calls that did not re-measure.
            System.arraycopy(rate, 0, rateOut, 0, 4);
        }
    }
}
