/*
 * Builds unlock-progress checks for skills whose acquisition is handled by optional addons. Each
 * public entry point first filters by the target's id or namespace, then loads addon classes,
 * methods and fields by name and reads their results, so nothing here links directly against those
 * addons. Every result is an UnlockRules.Check whose state is 1 when a condition is met and 0
 * otherwise; group checks set the parent to 1 only when every child is 1. A null return means the
 * target is not handled here or the addon could not be reached, and callers must treat both the
 * same way.
 */
package com.chad.tensuragui.skillchronicle;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

/**
 * Addon-provided exact routes. Each route reaches the addon reflectively and
 * returns null when the addon or the route is unavailable.
 */
final class NativeRoutes {
    /**
     * Private constructor: the class only holds static route lookups.
     */
    private NativeRoutes() {
    }

    /**
     * Dispatches on the exact target id and returns the first matching route's check, or null for
     * any id not listed below. One try block wraps every branch, so a missing class, method or
     * field in any branch gives null instead of a partial check.
     */
    static UnlockRules.Check special(ServerPlayer player, ResourceLocation target) {
        try {
        String targetId = target.toString();
        if (targetId.equals("trnightmare:mystic_aura")) {
            // The thresholds live in a static CONFIG field declared on the registered skill's own
            // class, so that class is reached through the registry instance. setAccessible is
            // needed because the field need not be public, while the two counts are read as public
            // fields of the config object.
            Field configField = SkillAPI.getSkillRegistry().get(target).getClass().getDeclaredField("CONFIG");
            configField.setAccessible(true);
            Object config = configField.get(null);
            int requiredMagics = ((Number) config.getClass().getField("requiredMagics").get(config)).intValue();
            int requiredBattlewills = ((Number) config.getClass().getField("requiredBattlewills").get(config)).intValue();
            var learned = SkillAPI.getSkillsFrom(player).getLearnedSkills();
            // Only mastered spells and battlewills count. Learned but unmastered ones are ignored,
            // so 5 learned spells with 2 mastered give "2 / N".
            long magics = learned.stream().filter(s -> s.getSkill() instanceof Magic && s.isMastered(player)).count();
            long battlewills = learned.stream()
                    .filter(s -> s.getSkill() instanceof Battlewill && s.isMastered(player)).count();
            // The parent state is 1 only if both counts reach their thresholds. With
            // requiredMagics 3 and magics 3 but battlewills 1 of 2, the children are 1 and 0 and
            // the parent is 0.
            List<UnlockRules.Check> conditions = List.of(
                    new UnlockRules.Check("Master magic spells: " + magics + " / " + requiredMagics,
                            magics >= requiredMagics ? 1 : 0),
                    new UnlockRules.Check("Master battlewills: " + battlewills + " / " + requiredBattlewills,
                            battlewills >= requiredBattlewills ? 1 : 0));
            // Mystic Aura is acquired by the native EP-update check;
            // there is no separate route to perform here.
            return new UnlockRules.Check(
                    "Automatic Mystic Aura acquisition on the normal EP progression check", 
                    conditions.stream().allMatch(c -> c.state() == 1) ? 1 : 0, conditions, false);
        }

        // Both summoning spells share one rule that differs only by the level id needed: 3 for the
        // greater spell and 2 for the medium one.
        if (Set.of("tensura:summon_medium_elemental", "tensura:summon_greater_elemental").contains(targetId)) {
            int neededLevel = targetId.contains("greater") ? 3 : 2;
            int bestLevel = 0;
            ISpiritWielder wielder = TensuraStorages.getSpiritFrom(player);
            // Only COMMON elements are scanned, and their highest spirit level id is kept. For
            // example, common levels of 1 and 2 give bestLevel 2, which meets the medium spell (2)
            // but not the greater one (3).
            for (Element element : Element.values()) {
                if (element.getElementType() == Element.ElementType.COMMON) {
                    bestLevel = Math.max(bestLevel, wielder.getSpiritLevelId(element));
                }
            }
            return new UnlockRules.Check(
                    "Form a common-element spirit contract at "
                            + (neededLevel == 3 ? "Greater" : "Medium")
                            + " level or above (current highest " + bestLevel + "). The native spirit-update"
                            + " event grants this summoning spell.",
                    bestLevel >= neededLevel ? 1 : 0);
        }

        // Taming itself is not inspected. The player already owning the summoning spell stands in
        // for a finished tame, so the check can turn 1 only after the grant has happened.
        if (Set.of("tensura:summon_hound_dog", "tensura:summon_basilisk").contains(targetId)) {
            boolean tamed = SkillAPI.getSkillsFrom(player).getSkill(target).isPresent();
            return new UnlockRules.Check("Tame " + (targetId.contains("hound") ? "an evolved Hound Dog" : "a Basilisk")
                    + " through the normal taming interaction. Its native tame event grants this summoning spell.",
                    tamed ? 1 : 0);
        }

        if (targetId.equals("tensura:molecular_manipulation")) {
            // The configured threshold is a double. It is shown with "%.0f" (3.0 prints as "3")
            // but compared unrounded against the long count.
            double requiredMasteries = ((ExtraSkillConfig) ConfigRegistry.getConfig(ExtraSkillConfig.class))
                    .MolecularManipulation.masteredManipulationAcquirement;
            // A skill counts only if it is permanent, mastered and tagged as an elemental
            // manipulation. Temporary skills never count even when mastered.
            long masterTags = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                    .filter(instance -> !instance.isTemporarySkill() && instance.isMastered(player)
                            && instance.is(TensuraSkillTags.ELEMENTAL_MANIPULATION))
                    .count();
            return new UnlockRules.Check(
                    "Master elemental manipulations: " + masterTags + " / "
                            + String.format(Locale.ROOT, "%.0f", requiredMasteries)
                            + ". The native mastery event counts the newly mastered tagged manipulation"
                            + " as well as stored permanent mastered manipulations, then grants Molecular"
                            + " Manipulation in the learning state. Train it to finish acquisition.",
                    masterTags >= requiredMasteries ? 1 : 0);
        }

        if (targetId.equals("trnightmare:secret_of_grace")) {
            // The helper class is loaded by name. Boolean.TRUE.equals makes a null or non-Boolean
            // return count as "not a god" instead of throwing.
            boolean isGod = Boolean.TRUE.equals(Class.forName("com.github.hvnbael.trnightmare.util.FaithHelper")
                    .getMethod("isGod", ServerPlayer.class).invoke(null, player));
            return new UnlockRules.Check(
                    "Establish a faith as its god. The native godhood check requires Divine Ki Release and "
                            + "ultimate-lifeform status plus mastered Holy Magic, or one of those first two "
                            + "traits plus mastered Holy Magic and at least 20 subordinates. Existing "
                            + "godhood also qualifies. Creating the faith grants Secret of Grace.",
                    isGod ? 1 : 0);
        }

        if (targetId.equals("trnightmare:secret_of_faith")) {
            Object faith = Class.forName("com.github.hvnbael.trnightmare.util.FaithHelper")
                    .getMethod("faith", ServerPlayer.class).invoke(null, player);
            // The helper's result counts only when it is a present Optional. An empty Optional,
            // null or any other type gives state 0.
            boolean present = faith instanceof Optional<?> optional && optional.isPresent();
            return new UnlockRules.Check(
                    "Join a god's faith through the native faith system. Becoming a follower grants Secret of Faith.",
                    present ? 1 : 0);
        }

        if (targetId.equals("tennogamenolife:tengeki")) {
            // A player without a race yields null, and the check is then 0 without touching the
            // addon classes.
            Object race = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
            // The race must implement the Flugel race interface but must not be the base Flugel
            // race class. That combination is how "evolved" is told apart from the starting race.
            boolean evolvedFlugel = race != null
                    && Class.forName("com.github.b4ndithelps.tennogamenolife.race.Flugel.IFlugelRace").isInstance(race)
                    && !Class.forName("com.github.b4ndithelps.tennogamenolife.race.Flugel.FlugelRace").isInstance(race);
            return new UnlockRules.Check(
                    "Evolve from Flugel into Higher Flugel or another evolved Flugel race. The race handler grants "
                            + "Tengeki in its learning state and revokes it from other races.",
                    evolvedFlugel ? 1 : 0);
        }

        // As with the taming routes, the check only reports whether the skill is already present;
        // the bestow conditions are described in the label rather than evaluated.
        if (targetId.equals("trnightmare:alternative")) {
            boolean present = SkillAPI.getSkillsFrom(player).getSkill(target).isPresent();
            return new UnlockRules.Check(
                    "Receive Alternative through another eligible Manas/host's Michael-path bestow mode. "
                            + "The recipient must differ from the host. This is a temporary proxy with a random "
                            + "mode; see the cooperative route below.",
                    present ? 1 : 0);
        }

        if (targetId.equals("foxablazeultimate:uriel")) {
            // Raphael only needs to be learned, while Infinity Prison must be mastered; the
            // boolean argument picks which test prerequisite applies.
            List<UnlockRules.Check> conditions = List.of(
                    prerequisite(player, "foxablazeultimate:raphael", false),
                    prerequisite(player, "tensura:infinity_prison", true));
            return new UnlockRules.Check(
                    "Activate Raphael's Synthesise evolution submode 1. This consumes Infinity Prison "
                            + "and keeps Raphael.",
                    conditions.stream().allMatch(c -> c.state() == 1) ? 1 : 0, conditions, false);
        }

        if (targetId.equals("foxablazeultimate:raphael")) {
            List<UnlockRules.Check> conditions = new ArrayList<>();
            conditions.add(prerequisite(player, "tensura:great_sage", true));
            conditions.add(prerequisite(player, "tensura:degenerate", true));
            // The addon's eligibility helpers are looked up as declared methods and made
            // accessible, so they are reachable even when not public.
            Class<?> rulesClass = Class.forName("com.foxablazeultimate.ability.skill.raphael.RaphaelFusion");
            Method racesCheck = rulesClass.getDeclaredMethod("isEligibleRace", LivingEntity.class);
            racesCheck.setAccessible(true);
            conditions.add(new UnlockRules.Check(
                    "Meet the configured awakening requirement: Hero Egg, True Hero, Demon Lord Seed, or True Demon Lord",
                    Boolean.TRUE.equals(racesCheck.invoke(null, player)) ? 1 : 0));

            Method enabled = rulesClass.getDeclaredMethod("isTrulyUniqueEnabled", ServerPlayer.class);
            enabled.setAccessible(true);
            // Ownership defaults to available and is only checked when the truly-unique setting is
            // on for this player. With it off, the condition is always 1.
            int ownership = 1;
            if (Boolean.TRUE.equals(enabled.invoke(null, player))) {
                Method owned = rulesClass.getDeclaredMethod("isOwnedByOther", ServerPlayer.class, ResourceLocation.class);
                owned.setAccessible(true);
                // The result is inverted: isOwnedByOther returning true means another player holds
                // the skill, giving state 0.
                ownership = !Boolean.TRUE.equals(owned.invoke(null, player, target)) ? 1 : 0;
            }
            conditions.add(new UnlockRules.Check("Raphael/Ciel world ownership is available",
                    ownership != 0 ? 1 : 0));

            conditions.add(new UnlockRules.Check(
                    "No inactive-owner reclaim lock remains. If reclaimed, the native fusion requires"
                            + " releasing and rebuilding its prerequisites.",
                    !player.getPersistentData().getBoolean(
                            "FoxAblazeUltimateRaphaelInactivityReclaimed") ? 1 : 0));
            
            Class<?> stateClass = Class.forName("com.foxablazeultimate.ability.skill.ciel.CielState");
            Method peekAwakened = stateClass.getMethod("peekAwakened", Player.class);
            // Two facts both block the fusion: an awakened Ciel state, or the player already
            // holding the Ciel skill. If Ciel is not registered, only the awakened state is
            // checked.
            boolean cielPeeked = Boolean.TRUE.equals(peekAwakened.invoke(null, player));
            ManasSkill cielSkill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse("foxablazeultimate:ciel"));
            conditions.add(new UnlockRules.Check(
                    "Ciel has not already replaced this fusion",
                    !cielPeeked && (cielSkill == null || !SkillUtils.hasSkill(player, cielSkill)) ? 1 : 0));
            
            // conditions is a mutable ArrayList, so an unmodifiable copy is stored in the returned
            // check.
            return new UnlockRules.Check("Automatic Raphael fusion ceremony", 
                    conditions.stream().allMatch(c -> c.state() == 1) ? 1 : 0, List.copyOf(conditions), false);
        }

        return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /**
     * Builds a single met/unmet check for one required skill. The label embeds a {{skill:id}}
     * token rather than a display name. An id missing from the registry gives state 0 instead of
     * throwing.
     */
    private static UnlockRules.Check prerequisite(ServerPlayer player, String skillId, boolean mastered) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skillId));
        boolean satisfied = skill != null && (mastered
                ? SkillUtils.isSkillMastered(player, skill)
                : SkillUtils.hasSkill(player, skill));
        return new UnlockRules.Check((mastered ? "Master " : "Learn ") + "{{skill:" + skillId + "}}",
                satisfied ? 1 : 0);
    }

    /**
     * Covers only the five listed authorities in one namespace. The result combines the
     * pending-reward, one-time-rule and exclusive-ownership conditions.
     */
    static UnlockRules.Check feldway(ServerPlayer player, ResourceLocation target) {
        if (!target.getNamespace().equals("tensuramoreskills")) {
            return null;
        }
        if (!Set.of("ronova", "naberius", "istaroth", "asmoday", "caedros_god_of_conquest").contains(target.getPath())) {
            return null;
        }
        try {
            // Both handler classes are loaded up front, so a missing owner handler fails the whole
            // route even when the ownership game rule is off.
            Class<?> rewardHandler = Class.forName("com.github.wal_bos.moreskills.handler.FeldwayRewardHandler");
            Class<?> ownerHandler = Class.forName("com.github.wal_bos.moreskills.handler.UniqueOwnerSkillHandler");
            Object rewardData = rewardHandler.getMethod("getData", ServerLevel.class)
                    .invoke(null, player.serverLevel());
            // These casts unbox the addon's results, so the methods found by name must return
            // booleans.
            boolean pending = (Boolean) rewardData.getClass()
                    .getMethod("isPending", UUID.class).invoke(rewardData, player.getUUID());
            boolean rewardUsed = (Boolean) rewardData.getClass()
                    .getMethod("hasRewarded", UUID.class).invoke(rewardData, player.getUUID());
            Class<?> gameRules = Class.forName("com.github.wal_bos.moreskills.registry.MoreSkillsGameRules");
            // The addon's game-rule keys are static fields fetched by name. The casts are
            // unchecked and assume the fields hold boolean rule keys.
            GameRules.Key<GameRules.BooleanValue> oneTime =
                    (GameRules.Key<GameRules.BooleanValue>) gameRules.getField("FELDWAY_REWARD_ONE_TIME").get(null);
            GameRules.Key<GameRules.BooleanValue> uniqueRule =
                    (GameRules.Key<GameRules.BooleanValue>) gameRules.getField("UNIQUE_OWNER_DATA").get(null);

            // Ownership counts as available when the unique-owner rule is off, when no owner is
            // recorded, or when the recorded owner is this player.
            boolean ownerAvailable = true;
            if (player.level().getGameRules().getBoolean(uniqueRule)) {
                Object ownerData = ownerHandler.getMethod("getData", ServerLevel.class)
                        .invoke(null, player.serverLevel());
                Object owner = ownerData.getClass().getMethod("getOwner", ResourceLocation.class)
                        .invoke(ownerData, target);
                // If another player is recorded as owner, the slot counts as free only while that
                // owner is online and no longer has the skill. An offline owner leaves it
                // unavailable.
                if (owner instanceof UUID uuid && !uuid.equals(player.getUUID())) {
                    ServerPlayer ownerPlayer = player.server.getPlayerList().getPlayer(uuid);
                    ManasSkill skill = SkillAPI.getSkillRegistry().get(target);
                    ownerAvailable = ownerPlayer != null && SkillAPI.getSkillsFrom(ownerPlayer).getSkill(skill).isEmpty();
                }
            }

            // The one-time condition is 0 only when the rule is enabled and this player was
            // already rewarded. With the rule off, a used reward still gives 1.
            List<UnlockRules.Check> conditions = List.of(
                    new UnlockRules.Check("Earn a pending reward by defeating Awakened Feldway. Enter Paths and perform its summoning ritual; see the survival guide.", pending ? 1 : 0),
                    new UnlockRules.Check("Have an unused Feldway reward when the one-time reward rule is enabled",
                            player.level().getGameRules().getBoolean(oneTime) && rewardUsed ? 0 : 1),
                    new UnlockRules.Check("This authority's exclusive world ownership is available",
                            ownerAvailable ? 1 : 0));
            return new UnlockRules.Check("Feldway authority reward", 
                    conditions.stream().allMatch(c -> c.state() == 1) ? 1 : 0, conditions, false);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /**
     * Passes through the addon's own condition list, whose element type is not known here. Null
     * comes back for other namespaces, a missing addon, or a result that is not a List.
     */
    static List<?> nightmare(ResourceLocation target) {
        if (!Set.of("trnightmare", "tensura").contains(target.getNamespace())) {
            return null;
        }
        try {
            Object rules = Class.forName("com.github.hvnbael.trnightmare.TRNightmare")
                    .getMethod("evolutionConditionsForSkill", ResourceLocation.class).invoke(null, target);
            return rules instanceof List<?> conditions ? conditions : null;
        } catch (ReflectiveOperationException | LinkageError missingAddon) {
            return null;
        }
    }

    /**
     * Handles only the Ciel target. Each child condition is read from a requirement report object
     * that the addon builds for this player.
     */
    static UnlockRules.Check ciel(ServerPlayer player, ResourceLocation target) {
        if (!target.toString().equals("foxablazeultimate:ciel")) {
            return null;
        }
        try {
            Object report = Class.forName("com.foxablazeultimate.ability.skill.ciel.CielAwakening")
                    .getMethod("getRequirementReport", ServerPlayer.class).invoke(null, player);
            List<UnlockRules.Check> conditions = new ArrayList<>();
            // The label wording depends on a report flag, but the state comes only from
            // raphaelRequirement. The flag changes the text, not the outcome.
            conditions.add(reported(report, "raphaelRequirement", "Own permanent Raphael"
                    + (flag(report, "requireMasteredRaphael") ? " and master it" : "")));
            conditions.add(reported(report, "raceRequirement", "Meet the configured True Hero / True Demon Lord requirement"));
            // The counts are read as plain objects and joined into the label as strings. Only
            // coresRequirement decides the state.
            conditions.add(reported(report, "coresRequirement", "Integrate Charybdis cores: "
                    + read(report, "integratedCores") + " / " + read(report, "requiredCores")));
            conditions.add(reported(report, "refinedRequirement", "Refine items: "
                    + read(report, "refinedItems") + " / " + read(report, "requiredRefinedItems")));
            // Once naming is unlocked, the health and combat conditions are replaced by one met
            // check, so the parent can reach 1 without them.
            if (flag(report, "namingUnlocked")) {
                conditions.add(new UnlockRules.Check("Ciel's naming option has been unlocked", 1));
            } else {
                conditions.add(reported(report, "healthRequirement", "Trigger Ciel's naming unlock below "
                        + read(report, "requiredHealthPercent") + "% health"));
                conditions.add(reported(report, "combatRequirement", "Be in combat when the naming unlock triggers"));
            }
            return new UnlockRules.Check("Ciel awakening and naming",
                    conditions.stream().allMatch(c -> c.state() == 1) ? 1 : 0,
                    List.copyOf(conditions), false);
        } catch (ReflectiveOperationException | LinkageError missingAddon) {
            return null;
        }
    }

    /**
     * Calls a public no-argument getter by name on the report. A missing getter throws, and the
     * exception reaches the caller's catch, which returns null.
     */
    private static Object read(Object report, String getter) throws ReflectiveOperationException {
        return report.getClass().getMethod(getter).invoke(report);
    }

    /**
     * Any value other than Boolean.TRUE, including null, reads as false.
     */
    private static boolean flag(Object report, String getter) throws ReflectiveOperationException {
        return Boolean.TRUE.equals(read(report, getter));
    }

    /**
     * Turns one boolean report getter into a met or unmet check with the given label.
     */
    private static UnlockRules.Check reported(Object report, String getter, String label)
            throws ReflectiveOperationException {
        return new UnlockRules.Check(label, flag(report, getter) ? 1 : 0);
    }

    /**
     * Mirrors the addon's own progress text for its registered awakening targets. Ids in the
     * namespace that the addon did not register return null.
     */
    static UnlockRules.Check ascension(ServerPlayer player, ResourceLocation target) {
        if (!target.getNamespace().equals("ascension")) {
            return null;
        }
        try {
            Class<?> ritual = Class.forName("com.simplygray.tensuraaddon.handler.AwakeningRitual");
            Object ids = ritual.getMethod("getRegisteredUltimateIds").invoke(null);
            // This also returns null if the addon's id list is not a List, so an unexpected shape
            // is treated like an unknown target.
            if (!(ids instanceof List<?> knownTargets) || !knownTargets.contains(target)) {
                return null;
            }
            Object raw = ritual.getMethod("describeProgress", ServerPlayer.class, ResourceLocation.class)
                    .invoke(null, player, target);
            if (!(raw instanceof List<?> progress)) {
                return null;
            }
            List<UnlockRules.Check> checks = new ArrayList<>();
            for (Object line : progress) {
                // Only Component entries are used. Other objects in the progress list are skipped
                // silently.
                if (!(line instanceof Component component)) {
                    continue;
                }
                String text = component.getString().stripLeading();
                // The status comes from the leading check-mark or cross character after leading
                // whitespace is stripped. Lines starting with neither, such as headings, are
                // skipped.
                boolean complete = text.startsWith("\u2713");
                boolean incomplete = text.startsWith("\u2717");
                if (!complete && !incomplete) {
                    continue;
                }
                // The whole component is serialized to JSON and carried inside a URL-safe,
                // unpadded Base64 token, so the label keeps the addon's formatting instead of
                // flattening it to plain text.
                String json = Component.Serializer.toJson(component, player.registryAccess());
                String token = "{{component:" + Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "}}";
                checks.add(new UnlockRules.Check(token, complete ? 1 : 0));
            }
            // If no line carried a status mark, the route returns null instead of an empty group.
            return checks.isEmpty() ? null : new UnlockRules.Check("Awakening Altar ritual",
                    checks.stream().allMatch(one -> one.state() == 1) ? 1 : 0, List.copyOf(checks), false);
        } catch (ReflectiveOperationException | LinkageError missingAddon) {
            return null;
        }
    }
}
