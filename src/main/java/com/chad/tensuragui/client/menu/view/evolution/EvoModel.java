/*
 * Builds a read-only, client-side model of a player's current race and its possible evolutions,
 * for an evolution menu. The of() method reads the player's existence storage, race storage and
 * EvolutionData snapshot. For each distinct next evolution it reads the percent progress and turns
 * every enabled requirement into a Req row: short text, full text, a status line, an action hint,
 * a 0..1 progress, a weight and met/impossible flags. The static helpers reachable, stillNeeded
 * and nextAction then answer questions over those rows. Runtime failures from the race and
 * requirement calls become zero progress, empty text or skipped rows rather than propagating.
 */
package com.chad.tensuragui.client.menu.view.evolution;

import com.chad.tensuragui.client.menu.data.EvolutionData;
import com.chad.tensuragui.client.rebirth.data.RaceTexts;
import com.chad.tensuragui.client.ui.Fmt;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.TensuraStats;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;

/**
 * Holds only static members and nested records; the private constructor keeps it from being
 * instantiated.
 */
public final class EvoModel {

    private EvoModel() {}

    /** {@code description} is the appraisal text of the current race (empty if none). */
    public record Snapshot(boolean hasRace, ManasRace race, Component raceName, Component description,
            Component alignment, int alignmentColor, boolean named, List<Path> paths, ResourceLocation trackedId,
            boolean canAwakenDemonLord, boolean canAwakenHero, boolean demonLordSeed, boolean heroEgg,
            boolean trueDemonLord, boolean trueHero, boolean harvestGift) {

        /**
         * Linear search by registry id. A null id or no match gives empty. Because of() drops
         * duplicate ids, at most one path can match.
         */
        public Optional<Path> find(ResourceLocation id) {
            if (id == null) return Optional.empty();
            for (Path p : paths) if (id.equals(p.id())) return Optional.of(p);
            return Optional.empty();
        }

        /** True if any evolution path is fully ready. */
        public boolean anyReady() {
            // An empty path list gives false.
            for (Path p : paths) if (p.ready()) return true;
            return false;
        }
    }

    /**
     * progress is a percent from getEvolutionProgress, so 100 means done. Req.progress is a 0..1
     * fraction instead. met counts met rows, and impossible is set only when some row is
     * impossible and the remaining rows cannot reach 100.
     */
    public record Path(ResourceLocation id, ManasRace race, Component name, float progress, boolean tracked,
            List<Req> reqs, int met, boolean impossible, Component summary) {

        /**
         * Compared on the percent scale, not the 0..1 fraction used by Req.
         */
        public boolean ready() { return progress >= 100f; }
    }

    /**
     * text is the headline and full is the same line with exact numbers (only EP rows differ). sub
     * is the current status and action is the hint. progress is clamped to 0..1. weight is the
     * share from the requirements map, summed against 100 in reachable.
     */
    public record Req(Component text, Component full, Component sub, Component action,
            float progress, float weight, boolean met, boolean impossible) {}

    /**
     * Returned for a null player. It has no race, no paths, a null tracked id and opaque white as
     * the alignment colour.
     */
    public static final Snapshot EMPTY = new Snapshot(false, null, Component.empty(), Component.empty(),
            Component.empty(), 0xFFFFFFFF, false, List.of(), null, false, false,
            false, false, false, false, false);

    public static Snapshot of(Player player) {
        if (player == null) return EMPTY;
        EvolutionData.Snapshot es = EvolutionData.of(player);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        Optional<ManasRaceInstance> opt = RaceAPI.getRaceFrom(player).getRace();

        Alignment al = existence.getAlignment();
        Component alignment = al == null ? Component.empty() : al.getName();
        // Forces the alpha byte to opaque, so 0x33AAFF becomes 0xFF33AAFF. Without an alignment
        // the colour is opaque white.
        int rgb = al == null ? 0xFFFFFFFF : (0xFF000000 | al.getColor());
        boolean named = existence.getName() != null;

        // Without a race there are no paths and no description, and the name comes from
        // EvolutionData rather than from a race instance.
        if (opt.isEmpty()) {
            return new Snapshot(false, null, es.raceName(), Component.empty(), alignment, rgb, named, List.of(),
                    es.trackedId(), es.canAwakenDemonLord(), es.canAwakenHero(), existence.isDemonLordSeed(), existence.isHeroEgg(),
                    existence.isTrueDemonLord(), existence.isTrueHero(), existence.hasHarvestGift());
        }
        ManasRaceInstance race = opt.get();
        List<Path> paths = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();
        for (ManasRace next : race.getNextEvolutions(player)) {
            // Entries lacking a name or registry id are skipped, since both are needed for
            // display, lookup and sorting.
            if (next == null || next.getName() == null || next.getRegistryName() == null) continue;
            // HashSet.add returns false for an id already seen, so only the first occurrence of
            // each evolution is kept.
            if (!seen.add(next.getRegistryName())) continue;
            float pct;
            // A failing progress lookup shows the path at 0% instead of aborting the whole
            // snapshot.
            try { pct = race.getEvolutionProgress(player, next); } catch (RuntimeException e) { pct = 0f; }
            List<Req> reqs = requirements(player, race, next, existence);
            int metCount = 0; boolean anyImpossible = false;
            for (Req r : reqs) { if (r.met()) metCount++; if (r.impossible()) anyImpossible = true; }
            // One impossible row alone does not block a path. With weights 60 (impossible) and 40,
            // the possible rows total only 40, so the path is impossible. If the possible rows
            // alone total 100, the path stays reachable.
            boolean impossible = anyImpossible & !reachable(reqs);
            // A null tracked id never equals a registry name, so nothing is marked tracked then.
            paths.add(new Path(next.getRegistryName(), next, next.getName(), pct,
                    next.getRegistryName().equals(es.trackedId()), reqs, metCount, impossible,
                    summary(next, reqs, impossible)));
        }
        // false sorts before true, so negating tracked puts the tracked path first. Negated
        // progress sorts the rest by descending percent, and the name text breaks ties. For
        // example, a tracked path at 10% comes before an untracked one at 90%.
        paths.sort(Comparator.comparing((Path p) -> !p.tracked())
                .thenComparing(p -> -p.progress())
                .thenComparing(p -> p.name().getString()));

        Component lead; 
        // The appraisal lookup may throw or return null. Both cases end as empty text, here and at
        // the null check below.
        try { 
            ManasRace cr = race.getRace();
            lead = cr != null && cr.getRegistryName() != null
                    ? RaceTexts.appraisal(cr.getRegistryName().toString(), cr)
                    : Component.empty(); 
        } 
        catch (RuntimeException | LinkageError ignored) { 
            lead = Component.empty(); 
        }
        // List.copyOf gives the snapshot an unmodifiable path list.
        return new Snapshot(true, race.getRace(), race.getDisplayName(), lead == null ? Component.empty() : lead,
                alignment, rgb, named, List.copyOf(paths), es.trackedId(), es.canAwakenDemonLord(),
                es.canAwakenHero(), existence.isDemonLordSeed(), existence.isHeroEgg(),
                existence.isTrueDemonLord(), existence.isTrueHero(), existence.hasHarvestGift());
    }

    /** True if the requirements that ARE possible would already total 100% (so the possible ones can finish). */
    public static boolean reachable(List<Req> rows) {
        // Only rows not marked impossible count. An empty list sums to 0 and is therefore not
        // reachable.
        float sum = 0f;
        for (Req r : rows) if (!r.impossible()) sum += r.weight();
        // The tolerance absorbs float rounding, such as three weights of 33.333 summing to just
        // under 100.
        return sum >= 99.999f;
    }

    /**
     * The smallest number of NOT-YET-MET requirements that must be completed to reach 100% on this path,
     * using each requirement's weight and remaining progress. Returns 0 when already ready;
     * returns the number of unmet requirements when the path is impossible.
     */
    public static int stillNeeded(Path path) {
        if (path.ready()) return 0;
        List<Req> rows = new ArrayList<>();
        int unmetCount = 0;
        for (Req r : path.reqs()) {
            if (!r.met()) unmetCount++;
            if (!r.met() && !r.impossible()) rows.add(r);
        }
        // For an impossible path, every unmet row is counted, including the impossible ones.
        if (path.impossible()) return unmetCount;
        // Greedily complete the heaviest remaining contribution first to hit 100%.
        rows.sort(Comparator.comparingDouble(r -> -r.weight() * (1f - r.progress())));
        float need = 100f - path.progress();
        int n = 0;
        for (Req r : rows) {
            // Small tolerance so float leftovers do not demand an extra row.
            if (need <= 0.001f) break;
            need -= r.weight() * (1f - r.progress());
            n++;
        }
        // A path that is not ready always reports at least 1, even when no possible unmet rows
        // remain.
        return Math.max(1, n);
    }

    /** The first requirement still to be done on a path; falls back to the first unmet requirement, or empty. */
    public static Optional<Req> nextAction(List<Req> reqs) {
        // Scans in list order, which requirements() sorts as unmet first, alphabetically. All met
        // or an empty list gives empty.
        Req fallback = null;
        for (Req r : reqs) {
            if (!r.met() && !r.impossible()) return Optional.of(r);
            if (!r.met() && fallback == null) fallback = r;
        }
        return Optional.ofNullable(fallback);
    }

    // === one-line summary shown on a path row ===
    private static Component summary(ManasRace race, List<Req> reqs, boolean impossible) {
        // An impossible path's summary names its first impossible row through the "needs" key
        // instead of the description.
        if (impossible) {
            for (Req r : reqs) if (r.impossible()) return Component.translatable("tensura_gui.evolution.needs", r.text());
        }
        try {
            Component d = race.getRegistryName() == null ? null
                            : RaceTexts.description(race.getRegistryName().toString(), race);
            if (d != null) {
                String s = d.getString();
                // Keeps only the first sentence without its period, so "A small goblin. It grows."
                // becomes "A small goblin". With no ". " after the first character, the whole text
                // is used.
                int en = s.indexOf(". ");
                return Component.literal(en > 0 ? s.substring(0, en) : s);
            }
        } catch (RuntimeException | LinkageError ignored) {}
        return Component.empty();
    }

    // === building requirement rows ===
    private static List<Req> requirements(Player player, ManasRaceInstance race, ManasRace nextRace, IExistence existence) {
        List<Req> out = new ArrayList<>();
        // Races other than TensuraRace get no rows. Their path then has zero met and, having no
        // impossible row, is not marked impossible.
        if (!(nextRace instanceof TensuraRace tensura)) return out;
        Map<EvolutionRequirement, Float> enabled;
        // If the requirement map cannot be read, the path shows no rows rather than failing.
        try { enabled = tensura.getEvolutionRequirements(race, player); }
        catch (RuntimeException e) { return out; }
        for (Map.Entry<EvolutionRequirement, Float> e : enabled.entrySet()) {
            // A null weight counts as 0. A row that throws while being built is dropped and
            // affects neither counts nor sums.
            try { out.add(req(player, race, e.getKey(), e.getValue() == null ? 0f : e.getValue(), existence)); }
            catch (RuntimeException ignored) {}
        }
        // Unmet rows first, then met ones; alphabetical within each group.
        out.sort(Comparator.comparing(Req::met).thenComparing(r -> r.text().getString()));
        return out;
    }

    /**
     * Dispatches on the requirement subtype to build display text. met is decided by progress
     * alone for every kind, and only AwakenRequirement can mark a row impossible.
     */
    private static Req req(Player player, ManasRaceInstance race, EvolutionRequirement r, float weight, IExistence existence) {
        float p = clamp(safeProgress(r, race, player));
        Component name = r.getRequirementComponent(race, player);
        if (name == null) name = Component.empty();
        // met relies on the clamped progress, not on the counts shown in the status lines below.
        boolean met = p >= 1f;

        if (r instanceof EvolutionRequirement.EPRequirement ep) {
            double req = ep.getRequirement();
            double have = EnergyHelper.getBaseMaxEP(player);
            // The remaining EP shown in the action never goes below 0 once the requirement is
            // exceeded.
            double rem = Math.max(0, req - have);
            return new Req(
                    Component.translatable("tensura_gui.req.ep", Fmt.shortNum(req)),
                    Component.translatable("tensura_gui.req.ep", Fmt.exact(req)),
                    Component.translatable("tensura_gui.req.ep.sub", Fmt.shortNum(have), Fmt.shortNum(req)),
                    Component.translatable("tensura_gui.req.ep.action", Fmt.shortNum(rem)), p, weight, met, false);
        }
        if (r instanceof EvolutionRequirement.AbilityRequirement ab) {
            ManasSkill req = ab.getRequirementAbility();
            Component skillName = req == null ? Component.literal("?") : req.getChatDisplayName(true);
            Component head = Component.translatable(ab.isMastered() ? "tensura_gui.req.master" : "tensura_gui.req.acquire", skillName);
            // A null skill, or one the player does not have, shows as not acquired.
            Component sub; Optional<ManasSkillInstance> inst = req == null ? Optional.empty() : SkillAPI.getSkillsFrom(player).getSkill(req);
            if (inst.isEmpty()) sub = Component.translatable("tensura_gui.req.not_acquired");
            else if (ab.isMastered()) {
                ManasSkillInstance s = inst.get();
                if (met) sub = Component.translatable("tensura_gui.req.mastered");
                else if (s.getMastery() < 0) sub = Component.translatable("tensura_gui.req.learning");
                else { int pct = s.getMaxMastery() <= 0 ? 0 : (int) Math.floor(100.0 * s.getMastery() / s.getMaxMastery());
                       sub = Component.translatable("tensura_gui.req.pct_mastered", Math.max(0, Math.min(99, pct))); }
            } else sub = Component.translatable("tensura_gui.req.acquired");
            return new Req(head, head, sub, head.copy().append("."), p, weight, met, false);
        }
        if (r instanceof EvolutionRequirement.NamedRequirement) {
            Component sub = existence.getName() != null
                    ? Component.translatable("tensura_gui.req.named.as", existence.getName())
                    : Component.translatable("tensura_gui.req.not_named");
            return new Req(Component.translatable("tensura_gui.req.named"), Component.translatable("tensura_gui.req.named"),
                    sub, Component.translatable("tensura_gui.req.named.action"), p, weight, met, false);
        }
        if (r instanceof EvolutionRequirement.BossRequirement b) {
            int req = b.getRequirement();
            int defeated = TensuraStats.getBossDefeated(player);
            return new Req(Component.translatable("tensura_gui.req.boss", req),
                    Component.translatable("tensura_gui.req.boss", req),
                    Component.translatable("tensura_gui.req.boss.sub", Math.min(defeated, req), req),
                    Component.translatable("tensura_gui.req.boss.action", Math.max(0, req - defeated)), p, weight, met, false);
        }
        if (r instanceof EvolutionRequirement.ItemConsumeRequirement ic) {
            int req = ic.getRequirement();
            // The item-used statistic is read only from a LocalPlayer; for any other player it
            // counts as 0.
            int used = player instanceof LocalPlayer lp ? lp.getStats().getValue(Stats.ITEM_USED.get(ic.getRequirementItem())) : 0;
            Component item = ic.getRequirementItem().getDefaultInstance().getHoverName();
            return new Req(Component.translatable("tensura_gui.req.consume", req, item),
                    Component.translatable("tensura_gui.req.consume", req, item),
                    Component.translatable("tensura_gui.req.consume.sub", Math.min(used, req), req),
                    Component.translatable("tensura_gui.req.consume.action", Math.max(0, req - used), item), p, weight, met, false);
        }
        if (r instanceof EvolutionRequirement.ItemCarryingRequirement ic) {
            int req = ic.getRequirement();
            // Counts matching items across the whole inventory.
            int have = player.getInventory().countItem(ic.getRequirementItem());
            Component item = ic.getRequirementItem().getDefaultInstance().getHoverName();
            return new Req(Component.translatable("tensura_gui.req.carry", req, item),
                    Component.translatable("tensura_gui.req.carry", req, item),
                    Component.translatable("tensura_gui.req.carry.sub", Math.min(have, req), req),
                    Component.translatable("tensura_gui.req.carry.action", Math.max(0, req - have), item), p, weight, met, false);
        }
        if (r instanceof EvolutionRequirement.AwakenRequirement) {
            // Holding any of the four statuses makes the row achievable. Without one, and while
            // unmet, the row is impossible. The status line checks true demon lord first, then
            // true hero, seed and egg.
            boolean ready = existence.isTrueDemonLord() || existence.isTrueHero() || existence.isDemonLordSeed() || existence.isHeroEgg();
            Component sub;
            if (existence.isTrueDemonLord()) sub = Component.translatable("tensura_gui.evolution.tdl");
            else if (existence.isTrueHero()) sub = Component.translatable("tensura_gui.evolution.th");
            else if (existence.isDemonLordSeed()) sub = Component.translatable("tensura_gui.evolution.seed_held");
            else if (existence.isHeroEgg()) sub = Component.translatable("tensura_gui.evolution.egg_held");
            else sub = Component.translatable("tensura_gui.evolution.no_seed");
            return new Req(Component.translatable("tensura_gui.req.awaken"), Component.translatable("tensura_gui.req.awaken"), sub,
                    Component.translatable("tensura_gui.req.awaken.action"), p, weight, met, !ready && !met);
        }
        if (r instanceof EvolutionRequirement.PhysicalBodyRequirement) {
            // The status line shows whether the player is in spiritual or physical form.
            Component sub = Component.translatable(existence.isSpiritualForm() ? "tensura_gui.req.spiritual" : "tensura_gui.req.physical");
            return new Req(name, name, sub, name.copy().append("."), p, weight, met, false);
        }
        // Any other requirement: its own text plus percent progress.
        return new Req(name, name, Component.literal(Fmt.percent(p * 100f, met)), name.copy().append("."),
                p, weight, met, false);
    }

    /**
     * A throwing requirement reports 0, so its row shows as unmet rather than breaking the list.
     */
    private static float safeProgress(EvolutionRequirement r, ManasRaceInstance race, Player player) {
        try { return r.getProgress(race, player); } catch (RuntimeException e) { return 0f; }
    }

    /**
     * NaN is checked first because Math.max and Math.min would pass it through. Otherwise 1.3
     * becomes 1 and -0.2 becomes 0.
     */
    private static float clamp(float v) { return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v)); }
}
