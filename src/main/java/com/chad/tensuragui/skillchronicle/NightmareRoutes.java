/*
 * Builds a tree of UnlockRules.Check prerequisites for two kinds of skill: the two fixed dragon
 * skill ids, checked against the Inner World teaching route, and ids ending in "_manas", checked
 * against the ego naming route. inspect picks the route from the registry id, then dragon or ego
 * reads the player's state and config through classes loaded by name under PREFIX. Both routes
 * hand their child checks to group, which gives a parent whose state is 1 only when every child is
 * 1. A skill that matches no route, or any reflective or linkage failure, makes inspect return
 * null.
 */
package com.chad.tensuragui.skillchronicle;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Rules for Dragon/Inner World teaching and Ego naming. */
final class NightmareRoutes {
    /**
     * Package root prepended to every class name passed to Class.forName, so all reflective
     * lookups in this class resolve under it.
     */
    private static final String PREFIX = "com.github.hvnbael.trnightmare.";
    private NightmareRoutes() {}

    /**
     * Returns a check tree for a handled id, and null both for unhandled ids and for any
     * reflective failure, so callers cannot tell those two cases apart.
     */
    static UnlockRules.Check inspect(ServerPlayer player, ManasSkill skill) {
        String id = skill.getRegistryName().toString();
        try {
            if (id.equals("trnightmare:velgrynd_lord_of_scorch") || id.equals("trnightmare:velzard_lord_of_frost")) {
                // The name passed here goes to Enum.valueOf in dragon, so it must match a
                // DragonType constant exactly.
                return dragon(player, skill, id.contains("velgrynd") ? "VELGRYND" : "VELZARD");
            }
            // The dragon ids are handled above, so this filter only decides which other ids reach
            // the ego route.
            if (!id.startsWith("trnightmare:") || !id.endsWith("_manas")) return null;
            String egoType;
            // Three ids get renamed ego types; any other id is cut between the namespace and the
            // suffix, e.g. "trnightmare:wrath_manas" is cut from index 12 to 23 - 6 = 17, giving
            // "wrath".
            switch (id.substring("trnightmare:".length())) {
                case "greedy_manas" -> egoType = "greed";
                case "wise_manas" -> egoType = "wisdom";
                case "gluttony_manas" -> egoType = "gluttony";
                default -> egoType = id.substring("trnightmare:".length(), id.length() - "_manas".length());
            }
            String host = switch (egoType) {
                case "gluttony" -> "beelzebuth";
                case "greed" -> "mammon";
                case "paladin" -> "uriel_lord_of_vow";
                // The wisdom host depends on the player: raphael_wisdom if they already hold it,
                // otherwise raphael_knowledge.
                case "wisdom" -> SkillUtils.hasSkill(player,
                    SkillAPI.getSkillRegistry().get(ResourceLocation.parse("trnightmare:raphael_wisdom")))
                    ? "raphael_wisdom" : "raphael_knowledge";
                case "justice" -> "michael";
                case "patient" -> "gabriel";
                case "hopeful" -> "sariel";
                case "joyful" -> "raguel";
                case "nun" -> "metatron";
                case "secretive" -> "raziel";
                case "pride" -> "lucifer";
                case "wrath" -> "satanael";
                case "sloth" -> "belphegor";
                case "lust" -> "asmodeus";
                case "envy" -> "leviathan";
                default -> "";
            };
            // An ego type with no listed host falls to the empty default and is treated as
            // unhandled.
            if (host.isEmpty()) return null;
            return ego(player, skill, egoType, "trnightmare:" + host);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Reads the player's reputation with the named dragon from their Inner World skill, the skill
     * that dragon teaches, the configured teaching chance and the acquisition cost, then turns
     * each into a pass/fail child.
     */
    private static UnlockRules.Check dragon(ServerPlayer player, ManasSkill target, String dragonName)
            throws ReflectiveOperationException {
        Class<?> type = Class.forName(PREFIX + "main.dragon.DragonType");
        @SuppressWarnings({"rawtypes", "unchecked"}) Enum dragon = Enum.valueOf((Class<? extends Enum>) type, dragonName);
        Class<?> dataType = Class.forName(PREFIX + "main.dragon.InnerWorldDragonData");
        ManasSkill innerWorld = SkillAPI.getSkillRegistry().get(ResourceLocation.parse("trnightmare:inner_world"));
        Optional<ManasSkillInstance> source = innerWorld == null
                ? Optional.empty() : SkillAPI.getSkillsFrom(player).getSkill(innerWorld);
        // -1 marks "no Inner World skill"; the first child passes only when reputation is 0 or
        // more, so a negative value from getRep also fails it.
        int reputation = -1;
        if (source.isPresent()) {
            // getRep receives a fresh instance with the same mastery and a copied tag, so nothing
            // it does reaches the player's own skill instance.
            TensuraSkillInstance copy = new TensuraSkillInstance(innerWorld);
            copy.setMastery(source.get().getMastery());
            copy.setTag(source.get().getTag() == null ? new CompoundTag() : source.get().getTag().copy());
            reputation = ((Number) dataType.getMethod("getRep", ManasSkillInstance.class, type)
                .invoke(null, copy, dragon)).intValue();
        }
        String teachSkillId = (String) type.getMethod("teachSkillId").invoke(dragon);
        ManasSkill taught = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(teachSkillId));
        Object cfg = Class.forName(PREFIX + "main.dragon.TrueDragonHelper").getMethod("cfg").invoke(null);
        // The chance is treated as a fraction: it is multiplied by 100 for display, so 0.25 shows
        // as "25%", and any value above 0 passes the last check.
        double successPercent = ((Number) cfg.getClass().getField("ultimateLearnChance").get(cfg)).doubleValue();
        // Cost is the skill's default magicule cost scaled by the MP_SKILL_COST game rule as a
        // percentage, e.g. 200,000 × 50 / 100 = 100,000; a target that is not a TensuraSkill costs
        // 0, which passes the MP check outright.
        double absorptionCost = target instanceof TensuraSkill cultivation
                ? cultivation.getDefaultAcquiringMagiculeCost() * player.level().getGameRules()
                .getInt(TensuraGameRules.MP_SKILL_COST) / 100.0 : 0.0;
        // The MP check needs maximum magicule strictly above the cost, so a player whose maximum
        // equals it exactly fails.
        List<UnlockRules.Check> children = List.of(
            new UnlockRules.Check(
                "Learn Inner World and consume the correct dragon seed to establish its mental image",
                reputation >= 0 ? 1 : 0),
            new UnlockRules.Check("Develop the dragon relationship to reputation 500 (current " + Math.max(0, reputation) + ")",
                reputation >= 500 ? 1 : 0),
            new UnlockRules.Check("Learn the dragon's taught intrinsic {{skill:" + teachSkillId + "}}",
                taught != null && SkillUtils.hasSkill(player, taught) ? 1 : 0),
            new UnlockRules.Check("Have permanent maximum MP above the acquisition price: " + number(absorptionCost),
                absorptionCost == 0 || EnergyHelper.getMaxMagicule(player) > absorptionCost ? 1 : 0),
            new UnlockRules.Check("Teaching attempts are enabled (configured success chance " + number(successPercent * 100)
                + "%). Repeat eligible teaching attempts until successful.", successPercent > 0 ? 1 : 0));
        return group("Inner World dragon teaching", children);
    }

    /**
     * Finds the best owned ego of the given type, works out the naming and acquisition MP, and
     * checks host ownership, ego existence, readiness and affordability.
     */
    private static UnlockRules.Check ego(ServerPlayer player, ManasSkill target, String type, String hostId)
            throws ReflectiveOperationException {
        ManasSkill host = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(hostId));
        // bestStage starts at 1, so the stage shown in the readiness text is 1 when no matching
        // ego exists.
        Object best = null;
        int bestStage = 1;
        boolean bestNamed = false;
        boolean bestReady = false;
        Object api = Class.forName(PREFIX + "main.ego_extension.api.EgoAPI")
            .getMethod("getFrom", LivingEntity.class).invoke(null, player);
        Object egos = api.getClass().getMethod("getEgos").invoke(api);
        Class<?> instanceType = Class.forName(PREFIX + "main.ego_extension.api.EgoInstance");
        Class<?> evolutionType = Class.forName(PREFIX + "util.egos.EgoEvolutionHelper");
        if (egos instanceof Iterable<?> owned) for (Object ego : owned) {
            // Only the id path is compared with type, e.g. "wrath", so egos with that path in any
            // namespace count.
            if (!(instanceType.getMethod("getId").invoke(ego) instanceof ResourceLocation id)
                || !id.getPath().equals(type)) continue;
            int stage = ((Number) evolutionType.getMethod("getConfirmedStage", instanceType)
                .invoke(null, ego)).intValue();
            CompoundTag data = (CompoundTag) instanceType.getMethod("getTag").invoke(ego);
            boolean named = Boolean.TRUE.equals(instanceType.getMethod("hasName").invoke(ego));
            // && binds tighter than ||, so the tag flag is read only when the tag is non-null.
            boolean transferReady = named || stage >= 4 || data != null && data.getBoolean("manasReady");
            // Switch to this ego when it is the first match, newly ready, or further evolved.
            if (best == null || (transferReady && !bestReady) || stage > bestStage) {
                // A later ego of equal stage and equal readiness never replaces the earlier one. A
                // more-evolved ego replaces the current one even when it is not ready, and
                // bestReady then follows the new ego.
                best = ego;
                bestStage = stage;
                bestNamed = named;
                bestReady = transferReady;
            }
        }
        Class<?> configType = Class.forName(PREFIX + "config.mechanic.ego.GeneralEgoConfig");
        Object modConfig = Class.forName("io.github.manasmods.manascore.config.ConfigRegistry")
            .getMethod("getConfig", Class.class).invoke(null, configType);
        // The naming multiplier sits on the General field of the config object that ConfigRegistry
        // returns for GeneralEgoConfig.
        Object naming = configType.getField("General").get(modConfig);
        double ratio = ((Number) naming.getClass().getField("nameCostMultiplier").get(naming)).doubleValue();
        // Without a matching ego, the name cost is 1,000,000 or the host's default acquisition
        // cost, whichever is larger; a missing or non-TensuraSkill host gives 1,000,000.
        double nameCost = best != null
            ? ((Number) instanceType.getMethod("getNameCost").invoke(best)).doubleValue()
            : Math.max(1_000_000.0D, host instanceof TensuraSkill already ? already.getDefaultAcquiringMagiculeCost() : 0.0D);
        // An already named ego costs nothing to name, and a negative product is clamped to 0, e.g.
        // ratio 0.5 on 2,000,000 gives 1,000,000.
        double namingCost = bestNamed ? 0.0D : Math.max(0.0D, ratio * nameCost);
        double baseCost = !(target instanceof TensuraSkill cultivation) ? 0.0D
            : cultivation.getDefaultAcquiringMagiculeCost() * player.level().getGameRules().getInt(TensuraGameRules.MP_SKILL_COST) / 100.0D;
        // Only the attribute's base value counts, so temporary modifiers to maximum magicule are
        // ignored.
        double maximum = player.getAttribute(TensuraAttributes.MAX_MAGICULE).getBaseValue();
        // The maximum must cover naming in every case, and must strictly exceed naming plus
        // acquisition unless the player has infinite materials or the acquisition cost is 0. For
        // example, a maximum of 1,500,000 with 1,000,000 + 500,000 fails, because 1,500,000 is not
        // greater than 1,500,000.
        boolean affordable = maximum >= namingCost
            && (player.hasInfiniteMaterials() || baseCost <= 0 || maximum > namingCost + baseCost);
        List<UnlockRules.Check> children = List.of(
            new UnlockRules.Check("Own the exact host {{skill:" + hostId + "}}",
                host != null && SkillAPI.getSkillsFrom(player).getSkill(host).isPresent() ? 1 : 0),
            new UnlockRules.Check("Acquire a matching " + type
                + " ego; evolve and transfer it through the host's native progression", best != null ? 1 : 0),
            new UnlockRules.Check(
                "Develop the ego to confirmed stage 4 or Manas-ready status, or retain its previous naming (current stage "
                    + bestStage + ")", bestReady ? 1 : 0),
            new UnlockRules.Check("Afford naming and first acquisition: "
                + number(namingCost) + " naming MP + " + number(baseCost) + " acquisition MP from permanent base maximum MP (creative bypasses the acquisition portion; current " + number(maximum) + ")",
                affordable ? 1 : 0));
        return group("Name the developed ego through its normal naming menu", children);
    }

    /**
     * Parent state is 1 only when every child's state is 1, and an empty list would also give 1;
     * the children are copied into an immutable list.
     */
    private static UnlockRules.Check group(String name, List<UnlockRules.Check> children) {
        return new UnlockRules.Check(name,
            children.stream().allMatch(check -> check.state() == 1) ? 1 : 0, List.copyOf(children), false);
    }

    /**
     * Rounds to a whole number with comma grouping under Locale.ROOT, e.g. 1234567.8 becomes
     * "1,234,568".
     */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%,.0f", value);
    }
}
