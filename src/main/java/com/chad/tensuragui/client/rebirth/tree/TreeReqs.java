/*
 * Builds live evolution progress and display rows for one step from a source race to a target
 * race, reading the player's state through the race, skill, storage and stats APIs. step resolves
 * both ids and reuses a cached default instance of the source race. It reads the overall progress,
 * then turns each Tensura evolution requirement into an EvoModel.Req carrying several texts, a
 * clamped progress, a cost and met and impossible flags. Failed lookups and reads give null, zero
 * progress or a skipped row instead of an exception, and unreadable lets callers check in advance
 * whether the requirement map throws.
 */
package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.menu.view.evolution.EvoModel;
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
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;

/** Live per-step evolution progress and requirement rows for the rebirth tree. */
final class TreeReqs {

    /** Progress and requirements for one evolution step. */
    record Step(float progress, List<EvoModel.Req> reqs, int met, boolean impossible) {
        /**
         * Step progress is on a 0 to 100 scale, unlike each row's progress, which is clamped to 0
         * to 1.
         */
        boolean ready() { return progress >= 100f; }
    }

    /** Default race instances, cached per source race id. */
    private final Map<String, ManasRaceInstance> instances = new HashMap<>();

    /** The live step, or null if either race is missing from the registry. */
    @Nullable
    Step step(Player player, String fromId, String toId) {
        // Either id failing to parse or resolve makes the whole step null.
        ManasRace from = race(fromId), to = race(toId);
        if (from == null || to == null) return null;
        // A default instance of the source race is built once per id and shared with unreadable,
        // so later calls do not create new instances.
        ManasRaceInstance inst = instances.computeIfAbsent(fromId, k -> from.createDefaultInstance());
        float progress;
        try {
            // If the progress read throws, the step shows 0 progress instead of failing.
            progress = inst.getEvolutionProgress(player, to);
        } catch (RuntimeException e) {
            progress = 0f;
        }
        List<EvoModel.Req> reqs = requirements(player, inst, to);
        int met = 0;
        boolean impossible = false;
        // met counts the satisfied rows, and impossible records whether any row is flagged
        // impossible.
        for (EvoModel.Req q : reqs) {
            met += q.met() ? 1 : 0;
            impossible |= q.impossible();
        }
        // A flagged row makes the step impossible only when EvoModel.reachable also reports the
        // row set as unreachable.
        impossible = impossible && !EvoModel.reachable(reqs);
        // NaN progress is shown as 0.
        return new Step(Float.isNaN(progress) ? 0f : progress, reqs, met, impossible);
    }

    /** Whether reading the step's requirements throws in the loaded version. */
    boolean unreadable(Player player, String fromId, String toId) {
        ManasRace from = race(fromId), to = race(toId);
        // Only a TensuraRace target exposes requirements. A missing source, or a target that is
        // missing or not a TensuraRace, is reported as readable.
        if (from == null || !(to instanceof TensuraRace t)) return false;
        try {
            ManasRaceInstance inst = instances.computeIfAbsent(fromId, k -> from.createDefaultInstance());
            t.getEvolutionRequirements(inst, player);
            return false;
        } catch (RuntimeException | LinkageError e) {
            return true;
        }
    }

    /** Wraps an EvoModel path as a Step. */
    static Step of(EvoModel.Path path) {
        // Reuses the values EvoModel already computed and does not read the player again.
        return new Step(path.progress(), path.reqs(), path.met(), path.impossible());
    }

    @Nullable
    static ManasRace race(String id) {
        // tryParse gives null for malformed ids, and registry failures, including linkage errors,
        // also give null.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return null;
        try {
            return RaceAPI.getRaceRegistry().get(rl);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    private static List<EvoModel.Req> requirements(Player player, ManasRaceInstance instance, ManasRace to) {
        List<EvoModel.Req> out = new ArrayList<>();
        // A target that is not a TensuraRace has no rows.
        if (!(to instanceof TensuraRace evo)) return out;
        Map<EvolutionRequirement, Float> map;
        try {
            map = evo.getEvolutionRequirements(instance, player);
        } catch (RuntimeException e) {
            return out;
        }
        IExistence ins = TensuraStorages.getExistenceFrom(player);
        for (Map.Entry<EvolutionRequirement, Float> e : map.entrySet()) {
            try {
                // A null cost is treated as 0, and a row whose build throws is left out, so the
                // list can be shorter than the map.
                out.add(req(player, instance, e.getKey(), e.getValue() == null ? 0f : e.getValue(), ins));
            } catch (RuntimeException ex) {
                // requirements that fail to read are skipped
            }
        }
        // false sorts before true, so unmet rows come first, and ties are ordered by their text
        // rendered as a string.
        out.sort(Comparator.comparing(EvoModel.Req::met).thenComparing(
                r -> r.text().getString()));
        return out;
    }

    private static EvoModel.Req req(Player player, ManasRaceInstance inst, EvolutionRequirement rq,
                                    float cost, IExistence ins) {
        // Progress is read safely and clamped to 0 to 1, and a row is met only at 1, so 0.999
        // stays unmet.
        float p = clamp(safeProgress(rq, inst, player));
        // comp falls back to an empty component; it is shown only by the physical body row and the
        // generic row.
        Component comp = rq.getRequirementComponent(inst, player);
        if (comp == null) comp = Component.empty();
        boolean met = p >= 1f;

        // The short and exact texts differ only in number format. The action shows the EP still
        // needed and never goes below zero: a requirement of 5000 with base 3200 gives 1800, and a
        // base above the requirement gives 0.
        if (rq instanceof EvolutionRequirement.EPRequirement ep) {
            double req = ep.getRequirement();
            double base = EnergyHelper.getBaseMaxEP(player);
            return new EvoModel.Req(Component.translatable("tensura_gui.req.ep", Fmt.shortNum(req)),
                    Component.translatable("tensura_gui.req.ep", Fmt.exact(req)),
                    Component.translatable("tensura_gui.req.ep.sub", Fmt.shortNum(base), Fmt.shortNum(req)),
                    Component.translatable("tensura_gui.req.ep.action", Fmt.shortNum(Math.max(0.0, req - base))),
                    p, cost, met, false);
        }
        if (rq instanceof EvolutionRequirement.AbilityRequirement a) {
            ManasSkill skill = a.getRequirementAbility();
            // An unknown skill is shown as "?", and its instance lookup is skipped.
            MutableComponent skillName = skill == null ? Component.literal("?") : skill.getChatDisplayName(true);
            MutableComponent value = Component.translatable(
                    a.isMastered() ? "tensura_gui.req.master" : "tensura_gui.req.acquire", skillName);
            Optional<ManasSkillInstance> inOpt = skill == null ? Optional.empty()
                    : SkillAPI.getSkillsFrom(player).getSkill(skill);
            MutableComponent sub;
            // The sub line shows acquisition first, then mastery state only for rows that require
            // mastery.
            if (inOpt.isEmpty()) {
                sub = Component.translatable("tensura_gui.req.not_acquired");
            } else if (a.isMastered()) {
                ManasSkillInstance in = inOpt.get();
                if (met) {
                    sub = Component.translatable("tensura_gui.req.mastered");
                } else if (in.getMastery() < 0) {
                    sub = Component.translatable("tensura_gui.req.learning");
                } else {
                    // The percentage is floored and capped at 99 so an unmet row never reads 100;
                    // mastery 45 of 60 gives 75, and a zero or negative maximum gives 0.
                    int pc = in.getMaxMastery() <= 0 ? 0 : (int) Math.floor(100.0 * in.getMastery() / in.getMaxMastery());
                    sub = Component.translatable("tensura_gui.req.pct_mastered", Math.max(0, Math.min(99, pc)));
                }
            } else {
                sub = Component.translatable("tensura_gui.req.acquired");
            }
            // The action text is the value followed by a period.
            return new EvoModel.Req(value, value, sub, value.copy().append("."), p, cost, met, false);
        }
        if (rq instanceof EvolutionRequirement.NamedRequirement) {
            Component value = Component.translatable("tensura_gui.req.named");
            // The sub line shows the player's existence name when one is set.
            Component sub = ins.getName() != null
                    ? Component.translatable("tensura_gui.req.named.as", ins.getName())
                    : Component.translatable("tensura_gui.req.not_named");
            return new EvoModel.Req(value, value, sub,
                    Component.translatable("tensura_gui.req.named.action"), p, cost, met, false);
        }
        if (rq instanceof EvolutionRequirement.BossRequirement b) {
            int need = b.getRequirement();
            int have = TensuraStats.getBossDefeated(player);
            // The sub line caps the count at need, so 5 of 3 bosses shows 3/3, and the action's
            // remaining count floors at 0.
            return new EvoModel.Req(Component.translatable("tensura_gui.req.boss", need),
                    Component.translatable("tensura_gui.req.boss", need),
                    Component.translatable("tensura_gui.req.boss.sub", Math.min(have, need), need),
                    Component.translatable("tensura_gui.req.boss.action", Math.max(0, need - have)),
                    p, cost, met, false);
        }
        if (rq instanceof EvolutionRequirement.ItemConsumeRequirement i) {
            int need = i.getRequirement();
            // The used-item count comes from client stats, which only a LocalPlayer has; any other
            // player counts 0.
            int have = player instanceof LocalPlayer lp
                    ? lp.getStats().getValue(Stats.ITEM_USED.get(i.getRequirementItem())) : 0;
            Component itemName = i.getRequirementItem().getDefaultInstance().getHoverName();
            return new EvoModel.Req(Component.translatable("tensura_gui.req.consume", need, itemName),
                    Component.translatable("tensura_gui.req.consume", need, itemName),
                    Component.translatable("tensura_gui.req.consume.sub", Math.min(have, need), need),
                    Component.translatable("tensura_gui.req.consume.action", Math.max(0, need - have), itemName),
                    p, cost, met, false);
        }
        if (rq instanceof EvolutionRequirement.ItemCarryingRequirement i) {
            int need = i.getRequirement();
            // Counts matching items currently in the inventory.
            int have = player.getInventory().countItem(i.getRequirementItem());
            Component itemName = i.getRequirementItem().getDefaultInstance().getHoverName();
            return new EvoModel.Req(Component.translatable("tensura_gui.req.carry", need, itemName),
                    Component.translatable("tensura_gui.req.carry", need, itemName),
                    Component.translatable("tensura_gui.req.carry.sub", Math.min(have, need), need),
                    Component.translatable("tensura_gui.req.carry.action", Math.max(0, need - have), itemName),
                    p, cost, met, false);
        }
        if (rq instanceof EvolutionRequirement.AwakenRequirement) {
            Component value = Component.translatable("tensura_gui.req.awaken");
            Component sub;
            boolean noSeed = false;
            // Checks run from the strongest awakened state down, and the first match picks the sub
            // line.
            if (ins.isTrueDemonLord()) {
                sub = Component.translatable("tensura_gui.evolution.tdl");
            } else if (ins.isTrueHero()) {
                sub = Component.translatable("tensura_gui.evolution.th");
            } else if (ins.isDemonLordSeed()) {
                sub = Component.translatable("tensura_gui.evolution.seed_held");
            } else if (ins.isHeroEgg()) {
                sub = Component.translatable("tensura_gui.evolution.egg_held");
            } else {
                sub = Component.translatable("tensura_gui.evolution.no_seed");
                noSeed = true;
            }
            return new EvoModel.Req(value, value, sub,
                    Component.translatable("tensura_gui.req.awaken.action"), p, cost, met, noSeed && !met);
        }
        if (rq instanceof EvolutionRequirement.PhysicalBodyRequirement) {
            // The sub line shows whether the player is currently in spiritual or physical form.
            Component sub = Component.translatable(ins.isSpiritualForm()
                    ? "tensura_gui.req.spiritual" : "tensura_gui.req.physical");
            return new EvoModel.Req(comp, comp, sub, comp.copy().append("."), p, cost, met, false);
        }

        // For requirement types not handled above, the sub line is the formatted percentage, so
        // p=0.42 is passed to Fmt.percent as 42.
        return new EvoModel.Req(comp, comp, Component.literal(Fmt.percent(p * 100f, met)),
                comp.copy().append("."), p, cost, met, false);
    }

    private static float safeProgress(EvolutionRequirement rq, ManasRaceInstance inst, Player player) {
        try {
            return rq.getProgress(inst, player);
        } catch (RuntimeException e) {
            // A throwing progress read counts as 0.
            return 0f;
        }
    }

    private static float clamp(float v) {
        // NaN becomes 0, and other values are clamped into 0 to 1, so 1.7 becomes 1 and -0.2
        // becomes 0.
        return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
    }
}
