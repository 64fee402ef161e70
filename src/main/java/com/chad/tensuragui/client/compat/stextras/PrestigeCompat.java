/*
 * Reads prestige state from SlimeThroneExtras client storage and the Tensura and Manas race APIs,
 * and turns it into a PrestigeModel Snapshot and tooltip lines for the prestige menu. A caller
 * first sends OpenPrestigeScreenPacket through requestSync. The state counts as known once
 * SoulGradeSync reports a receive time, or once SYNC_GRACE_MS has passed since that request.
 * snapshot wraps build, which reads every requirement, quest category, the current race's quest
 * track and all race tracks into one immutable Snapshot. Calls into the other mods sit in catch
 * blocks that fall back to placeholder values and log through warnOnce. The static fields
 * lastRequestAt, warned and captureWarned hold the state shared by these methods.
 */
package com.chad.tensuragui.client.compat.stextras;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeFmt;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Condition;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Quest;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Race;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.RaceBlock;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Rarity;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Requirement;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Section;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel.Snapshot;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;

import org.crypticdev.stextras.client.screen.prestige.STPrestigeQuestFormatter;
import org.crypticdev.stextras.config.STPrestigeConfig;
import org.crypticdev.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;
import org.crypticdev.stextras.quest.definition.QuestSubordinateMode;
import org.crypticdev.stextras.quest.registry.QuestRegistry;
import org.crypticdev.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.crypticdev.stextras.storage.STExtarsStorage;
import org.crypticdev.stextras.utils.PrestigeUtils;

/** Crosses into SlimeThroneExtras to read the prestige state. */
public final class PrestigeCompat {
    /**
     * Throttles requests: lastRequestAt of 0 means nothing was sent this session, so the first
     * call always tries. For example, with minIntervalMs 1000, a last send at t=5000 and now at
     * t=5600, the gap of 600 is under 1000 and the method returns false. The timestamp is only
     * updated after a successful send, so a failing send does not start the throttle window.
     */
    public static boolean requestSync(long minIntervalMs) {
        long now = System.currentTimeMillis();
        if (lastRequestAt != 0L && now - lastRequestAt < minIntervalMs) return false;
        try {
            OpenPrestigeScreenPacket.sendToServer();
            lastRequestAt = now;
            return true;
        } catch (RuntimeException | LinkageError e) {
            warnOnce("OpenPrestigeScreenPacket", e);
            return false;
        }
    }

    /**
     * Returns Long.MAX_VALUE before any request, so a caller comparing this against an interval
     * treats "never requested" as long ago.
     */
    public static long sinceRequest() {
        return lastRequestAt == 0L ? Long.MAX_VALUE : System.currentTimeMillis() - lastRequestAt;
    }

    /**
     * Clears the throttle so the next requestSync sends at once, and drops the captured
     * thresholds; the once-only warning flags stay set.
     */
    public static void resetSession() {
        lastRequestAt = 0L;
        SoulGradeSync.reset();
    }

    /**
     * Returns false before any request. After a request it stays false until SoulGradeSync reports
     * data or more than SYNC_GRACE_MS has passed: a request at t=0 gives false at 3000 and true at
     * 4001. In that second case the screen stops waiting, and one warning is logged the first
     * time.
     */
    public static boolean synced() {
        if (SoulGradeSync.receivedAt() > 0L) return true;
        boolean waitingLong = lastRequestAt != 0L
                && System.currentTimeMillis() - lastRequestAt > SYNC_GRACE_MS;
        if (waitingLong && !captureWarned) {
            captureWarned = true;
            TensuraInterface.LOG.warn("PRESTIGE: no Soul Grade threshold sync {} ms after OpenPrestigeScreenPacket (mixin not applied?); levels fall back to single-player values only", SYNC_GRACE_MS);
        }
        return waitingLong;
    }

    /** Single-player reads the live config directly; the capture only matters against a remote server. */
    @Nullable
    public static List<Integer> thresholds() {
        // Thresholds captured from the server take priority over any local read.
        List<Integer> captured = SoulGradeSync.thresholds();
        if (captured != null) return captured;
        try {
            // Only an integrated server, with the remoteThresholds property unset, lets the client
            // read the config directly; against a remote server null means the thresholds are
            // unknown.
            if (!REMOTE_THRESHOLDS && Minecraft.getInstance().hasSingleplayerServer()) {
                return STExtarsStorage.Player.getSoulGradeLevelThresholds();
            }
            return null;
        } catch (RuntimeException | LinkageError e) {
            warnOnce("getSoulGradeLevelThresholds", e);
            return null;
        }
    }

    /**
     * Returns -1 when the thresholds are unknown or the lookup throws; this failure is not logged.
     */
    public static int soulGradeLevel() {
        List<Integer> thresholds = thresholds();
        if (thresholds == null) return -1;
        try {
            return PrestigeFmt.level(STExtarsStorage.Player.getSoulGrade(), thresholds);
        } catch (RuntimeException | LinkageError e) {
            return -1;
        }
    }

    /**
     * Translation key suffixes indexed by soul grade level, from 0 to 6.
     */
    private static final String[] GRADE_KEYS = {"none", "low", "medium", "high", "greater", "grand", "supreme"};

    public static Component levelName(int index) {
        // Clamps the index into the array: -3 maps to "none" and 9 maps to "supreme" at index 6.
        String key = GRADE_KEYS[Math.max(0, Math.min(index, GRADE_KEYS.length - 1))];
        // Resolves the translation to a string now and trims it, so the literal keeps the language
        // active at call time.
        return Component.literal(Component.translatable("stextras.soul_grade." + key).getString().strip());
    }

    /**
     * Checks the same conditions as canPrestige in build, reading each value directly; it returns
     * false until synced, so an empty active REQUIRED set before sync cannot pass.
     */
    public static boolean ready(Player me) {
        if (!synced()) return false;
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(me);
            // A negative reset counter is clamped to 0 before the cost and boss lookups.
            int resetCount = Math.max(0, TensuraStorages.getPlayerDataFrom(me).getResetCounter());
            Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(me).getRace();
            return race.isPresent()
                    && race.get().getNextEvolutions(me).isEmpty()
                    && (existence.isTrueDemonLord() || existence.isTrueHero())
                    && (STExtarsStorage.Player.getReincarnationEssence()
                        >= PrestigeUtils.getReincarnationEssenceCost(resetCount))
                    && (STExtarsStorage.Client.bossKills()
                        >= PrestigeUtils.requiredBossKills(resetCount))
                    && STExtarsStorage.Quests.activeClient(QuestCategory.REQUIRED).isEmpty();
        } catch (RuntimeException | LinkageError e) {
            warnOnce("ready", e);
            return false;
        }
    }

    /**
     * Any failure while building produces Snapshot.UNAVAILABLE and one logged warning, so the menu
     * can show its unavailable state.
     */
    public static Snapshot snapshot(Player me) {
        try {
            return build(me);
        } catch (RuntimeException | LinkageError e) {
            warnOnce("snapshot", e);
            return Snapshot.UNAVAILABLE;
        }
    }

    /**
     * Builds in a fixed order: raw values, then five requirements, then soul grade level, then the
     * quest boost, then the quest sections, then the current race block, then the race picker
     * list.
     */
    private static Snapshot build(Player me) {
        IExistence existence = TensuraStorages.getExistenceFrom(me);
        ITensuraPlayer player = TensuraStorages.getPlayerDataFrom(me);
        Optional<ManasRaceInstance> currentRace = RaceAPI.getRaceFrom(me).getRace();
        // Until synced, the quest state shows as loading.
        boolean known = synced();

        int resetCount = Math.max(0, player.getResetCounter());
        // With no race, nextEvolutions is 0 but maxEvolution stays false, because it also requires
        // a race to be present.
        int nextEvolutions = currentRace.map(r -> r.getNextEvolutions(me).size()).orElse(0);
        boolean maxEvolution = currentRace.isPresent() && nextEvolutions == 0;
        boolean tdl = existence.isTrueDemonLord();
        boolean trueHero = existence.isTrueHero();
        int essence = STExtarsStorage.Player.getReincarnationEssence();
        int essenceNeeded = PrestigeUtils.getReincarnationEssenceCost(resetCount);
        int bosses = STExtarsStorage.Client.bossKills();
        int bossesNeeded = PrestigeUtils.requiredBossKills(resetCount);

        // Once synced, zero active means the mandatory track is cleared.
        Set<ResourceLocation> mainActive = STExtarsStorage.Quests.activeClient(QuestCategory.REQUIRED);
        Set<ResourceLocation> mainCompleted = STExtarsStorage.Quests.completedClient(QuestCategory.REQUIRED);
        // Requires known because an empty active set read before sync would otherwise look like a
        // cleared track.
        boolean allMainComplete = known && mainActive.isEmpty();

        // A cost of 0 or less counts as full; otherwise essence 250 against 1000 gives 0.25,
        // capped at 1.0.
        double essenceFill = essenceNeeded <= 0 ? 1.0 : Math.min(1.0, essence / (double) essenceNeeded);
        // Averages five parts: four are 0 or 1 and the essence part is fractional. For example,
        // maxed, awakened, 0.25 essence, bosses unmet and required done gives 3.25 / 5 = 0.65,
        // which becomes 65 in the Snapshot.
        double completion = Math.max(0.0, Math.min(1.0, ((maxEvolution ? 1 : 0)
                + ((tdl || trueHero) ? 1 : 0)
                + essenceFill
                + (bosses >= bossesNeeded ? 1 : 0)
                + (allMainComplete ? 1 : 0)) / 5.0));
        // Unlike completion, this needs every condition in full and also needs the sync to be
        // known.
        boolean canPrestige = known && maxEvolution && (tdl || trueHero)
                && essence >= essenceNeeded && bosses >= bossesNeeded && allMainComplete;

        // Falls back to the no_race label when the player has no race; the label is reused in the
        // MAX_EVOLUTION requirement and the race block.
        Component raceName = currentRace.map(r -> (Component) r.getDisplayName()).orElse(tr("prestige.req.no_race"));
        List<Requirement> requirements = new ArrayList<>(5);

        // The value wraps the race name in the max_evolution.value text only when a race exists
        // but can still evolve. The unmet tooltip shows how many further evolutions remain.
        requirements.add(new Requirement(Condition.MAX_EVOLUTION, maxEvolution, maxEvolution ? 1 : 0,
                !maxEvolution && !currentRace.isEmpty() ? tr("prestige.req.max_evolution.value", raceName) : raceName,
                List.of(tr("prestige.req.max_evolution"),
                        maxEvolution ? grey("prestige.req.max_evolution.met")
                                : grey("prestige.req.max_evolution.unmet", nextEvolutions))));

        // Picks one of four labels: both awakenings, only True Demon Lord, only True Hero, or
        // neither.
        MutableComponent awakeningValue = tdl && trueHero ? tr("prestige.req.awakened.both")
                : tdl ? tr("prestige.req.awakened.tdl")
                : trueHero ? tr("prestige.req.awakened.hero")
                : tr("prestige.req.awakened.none");
        requirements.add(new Requirement(Condition.AWAKENED, tdl || trueHero, (tdl || trueHero) ? 1 : 0,
                awakeningValue,
                List.of(tr("prestige.req.awakened"), grey("prestige.req.awakened.desc"))));

        // The value shows grouped digits such as current / needed. The tooltip gets the reset
        // count plus one and the needed amount as arguments.
        requirements.add(new Requirement(Condition.ESSENCE, essence >= essenceNeeded, essenceFill,
                Component.literal(Fmt.group(essence) + " / " + Fmt.group(essenceNeeded)),
                List.of(tr("prestige.req.essence"),
                        grey("prestige.req.essence.desc", resetCount + 1, Fmt.group(essenceNeeded)))));

        // The bosses ride along inside this one requirement instead of a separate panel.
        List<Component> bossTooltip = new ArrayList<>();
        bossTooltip.add(tr("prestige.req.bosses"));
        bossTooltip.add(grey("prestige.req.bosses.desc", bossesNeeded, resetCount + 1));
        // Each configured boss becomes an indented grey line under the boss requirement's
        // description.
        for (Component bossName : bossNames()) {
            bossTooltip.add(Component.literal("  · ").append(bossName).withStyle(ChatFormatting.GRAY));
        }
        // A requirement of 0 bosses or fewer counts as full; otherwise 3 kills of 5 gives 0.6,
        // capped at 1.0.
        requirements.add(new Requirement(Condition.BOSSES, bosses >= bossesNeeded,
                bossesNeeded <= 0 ? 1 : Math.min(1.0, bosses / (double) bossesNeeded),
                Component.literal(bosses + " / " + bossesNeeded),
                bossTooltip));

        // Counts the total from the active and completed sets together; the value shows "..."
        // until the sync is known.
        int mainTotal = mainActive.size() + mainCompleted.size();
        MutableComponent mainValue = !known ? Component.literal("...")
                : mainActive.isEmpty() ? tr("prestige.req.required.done")
                : tr("prestige.req.required.left", mainActive.size());
        // With no required quests at all, progress is 1 only once synced and cleared; otherwise it
        // is the completed share, for example 2 of 8 gives 0.25.
        requirements.add(new Requirement(Condition.REQUIRED, allMainComplete,
                mainTotal == 0 ? (allMainComplete ? 1 : 0) : mainCompleted.size() / (double) mainTotal,
                mainValue,
                List.of(tr("prestige.req.required"), grey("prestige.req.required.desc", resetCount))));

        // Without known thresholds the level fields fall back to -1 and no progress.
        int soulGrade = STExtarsStorage.Player.getSoulGrade();
        List<Integer> thresholds = thresholds();
        // -1 and 0.0 stand for unknown level, next threshold and progress whenever the thresholds
        // are null.
        int level = thresholds == null ? -1 : PrestigeFmt.level(soulGrade, thresholds);
        int nextThreshold = thresholds == null ? -1 : PrestigeFmt.nextThreshold(soulGrade, thresholds);
        double levelProgress = thresholds == null ? 0.0 : PrestigeFmt.levelProgress(soulGrade, thresholds);

        // The boost is the reset count times the configured amount: 3 resets at 0.05 give 0.15,
        // and 0.0 when the boost is disabled.
        STPrestigeConfig config = STExtarsStorage.Player.CONFIG_PRESTIGE;
        // Scaled by the reset count.
        double activeBoost = config.questREBoost ? resetCount * config.questREBoostAmount : 0.0;

        // Lists the categories the boost applies to, in the order daily, weekly, required,
        // repeatable, and only while the boost is enabled.
        List<Component> activeCategories = new ArrayList<>();
        if (config.questREBoost) {
            if (config.questREBoostDaily) activeCategories.add(tr("prestige.cat.daily"));
            if (config.questREBoostWeekly) activeCategories.add(tr("prestige.cat.weekly"));
            if (config.questREBoostRequired) activeCategories.add(tr("prestige.cat.required"));
            if (config.questREBoostRepeatable) activeCategories.add(tr("prestige.cat.repeatable"));
        }

        // EnumMap keeps the sections in enum order. Only REPEATABLE passes true, so only its
        // completed quests report a remaining cooldown.
        Map<Section, List<Quest>> sections = new EnumMap<>(Section.class);
        sections.put(Section.DAILY, questList(QuestCategory.DAILY, resetCount, false));
        sections.put(Section.WEEKLY, questList(QuestCategory.WEEKLY, resetCount, false));
        sections.put(Section.REPEATABLE, questList(QuestCategory.REPEATABLE, resetCount, true));
        sections.put(Section.REQUIRED, questList(QuestCategory.REQUIRED, resetCount, false));

        // The current track always shown whether complete or not.
        ResourceLocation currentRaceId = currentRace.map(ManasRaceInstance::getRaceId).orElse(null);
        // Reads the set of race ids with quest tracks, plus the completed and active RACE_PRESTIGE
        // quest ids shared by every race.
        Set<ResourceLocation> allRaceIds = STExtarsStorage.Quests.allRaceIdsClient();
        Set<ResourceLocation> completedRace = STExtarsStorage.Quests.completedClient(QuestCategory.RACE_PRESTIGE);
        Set<ResourceLocation> activeRace = STExtarsStorage.Quests.activeClient(QuestCategory.RACE_PRESTIGE);

        // Stays NONE when the player has no race.
        RaceBlock raceBlock = RaceBlock.NONE;
        if (currentRaceId != null) {
            // defined means the pack has a quest track for the current race. Without one, the
            // quest list stays empty and the reward is 0.
            boolean defined = allRaceIds.contains(currentRaceId);
            List<Quest> raceQuests = new ArrayList<>();
            boolean inProgress = false;
            if (defined) {
                for (QuestDefinition def : STExtarsStorage.Quests.raceQuestsClient(currentRaceId)) {
                    boolean done = completedRace.contains(def.id);
                    // The track counts as in progress once any of its quests is done or active.
                    inProgress |= done || activeRace.contains(def.id);
                    raceQuests.add(quest(def, def.id, done, resetCount, false));
                }
            }
            // The block holds an immutable copy of the quests; raceQuestsClient is queried again
            // for the reward.
            raceBlock = new RaceBlock(currentRaceId, raceName, defined, inProgress,
                    STExtarsStorage.Quests.hasCompletedRaceClient(currentRaceId),
                    defined ? raceReward(currentRaceId, STExtarsStorage.Quests.raceQuestsClient(currentRaceId)) : 0,
                    List.copyOf(raceQuests));
        }

        // The picker lists every race the pack defines so one can be viewed before ever earning it.
        List<Race> races = new ArrayList<>();
        // For each race, counts how many of its quests appear in the completed set.
        for (ResourceLocation id : allRaceIds) {
            List<QuestDefinition> defs = STExtarsStorage.Quests.raceQuestsClient(id);
            int done = 0;
            for (QuestDefinition def : defs) {
                if (completedRace.contains(def.id)) done++;
            }
            races.add(new Race(id, raceName(id), STExtarsStorage.Quests.hasCompletedRaceClient(id),
                    id.equals(currentRaceId), done, defs.size(), raceReward(id, defs)));
        }
        // Because false sorts before true, negating current puts the player's race first. Races
        // then sort by namespace rank, then by path: a tensura race at rank 0 comes before an
        // unknown namespace at rank 2 and a mysticism race at rank 3.
        races.sort(Comparator.comparing((Race r) -> !r.current())
                .thenComparingInt(r -> namespaceRank(r.id()))
                .thenComparing(r -> r.id().getPath()));

        // Rounds completion to a whole percent. The level name is null when the level is unknown,
        // and the per-reset amount is 0.0 while the boost is disabled.
        return new Snapshot(true, known, resetCount, (int) Math.round(completion * 100), canPrestige,
                List.copyOf(requirements), soulGrade, level, level >= 0 ? levelName(level) : null,
                nextThreshold, levelProgress, essence, essenceNeeded, bosses, bossesNeeded,
                activeBoost, config.questREBoost ? config.questREBoostAmount : 0.0,
                List.copyOf(activeCategories), sections,
                STExtarsStorage.Quests.secondsUntilNextDaily(),
                STExtarsStorage.Quests.secondsUntilNextWeekly(),
                raceBlock, List.copyOf(races), SkillLockCompat.locks());
    }

    /**
     * Active ids come first in the LinkedHashSet, and completed ids are added after them, so an id
     * in both sets appears once. Such an id counts as not done, because it is active again.
     */
    private static List<Quest> questList(QuestCategory category, int resetCount, boolean repeatable) {
        Set<ResourceLocation> active = STExtarsStorage.Quests.activeClient(category);
        Set<ResourceLocation> completed = STExtarsStorage.Quests.completedClient(category);
        Set<ResourceLocation> ids = new LinkedHashSet<>(active);
        ids.addAll(completed);
        List<Quest> quests = new ArrayList<>(ids.size());
        for (ResourceLocation id : ids) {
            QuestDefinition def = QuestRegistry.INSTANCE.byIdClient(id);
            boolean done = completed.contains(id) && !active.contains(id);
            quests.add(quest(def, id, done, resetCount, repeatable));
        }
        // Unfinished quests sort first, then shorter cooldown, then higher rarity through the
        // negated ordinal, then name.
        quests.sort(Comparator.comparing(Quest::completed)
                .thenComparingLong(Quest::cooldown)
                .thenComparing(q -> -q.rarity().ordinal())
                .thenComparing(Quest::name));
        return List.copyOf(quests);
    }

    /** Tolerates an id the client never got a definition for. */
    private static Quest quest(@Nullable QuestDefinition def, ResourceLocation id,
                                      boolean completed, int resetCount, boolean repeatableFallback) {
        // An id without a definition becomes a placeholder: a prettified path, NOVICE rarity,
        // progress 0 of 1, no counter and no cooldown.
        if (def == null) {
            return new Quest(id, pretty(id.getPath()), "", Rarity.NOVICE, 0, 1, false,
                    completed, 0L, List.of(), List.of());
        }
        // A null or blank definition name falls back to the prettified path, as in raceTooltip.
        String name = def.name == null || def.name.isBlank() ? pretty(id.getPath()) : def.name;
        String description = tidy(STPrestigeQuestFormatter.createQuestDescription(def, false));
        int progress = STExtarsStorage.Quests.progressClient(id);
        // A zero or negative amount still reports a total of 1.
        int amount = Math.max(1, def.amount);
        // Quests with no required amount show no counter.
        boolean counted = !def.noAmountRequired();
        // A cooldown is only read for a completed quest in the repeatable list; every other quest
        // gets 0.
        long cooldown = completed && repeatableFallback
                ? STExtarsStorage.Quests.cooldownRemainingClient(id) : 0;

        List<String> rewards = new ArrayList<>();
        String rewardText = STPrestigeQuestFormatter.formatRewards(def, resetCount, false);
        // Keeps each non-blank line of the formatted rewards, trimmed, and drops lines that start
        // with '['.
        for (String line : rewardText.split("\n")) {
            if (!line.isBlank() && !line.startsWith("[")) rewards.add(line.trim());
        }

        List<String> requirements = new ArrayList<>();
        // Shows "Stage 2-4" when the maximum is above the minimum, and just "Stage 2" otherwise.
        if (def.hasStageConstraint()) {
            requirements.add(def.maxStage > def.minStage
                    ? "Stage " + def.minStage + "-" + def.maxStage
                    : "Stage " + def.minStage);
        }
        if (def.cooldownSeconds > 0) {
            requirements.add("Cooldown " + PrestigeFmt.countdown(def.cooldownSeconds));
        }
        // Only the HELP and ONLY modes add a line; any other mode adds nothing.
        if (def.subordinate == QuestSubordinateMode.HELP) {
            requirements.add("Subordinates can help");
        } else if (def.subordinate == QuestSubordinateMode.ONLY) {
            requirements.add("Subordinates only");
        }

        // Rarity.of receives null when the definition has no rarity.
        return new Quest(id, name, description,
                Rarity.of(def.rarity == null ? null : def.rarity.name()),
                progress, amount, counted, completed, cooldown,
                List.copyOf(rewards), List.copyOf(requirements));
    }

    /** Delegates to STExtras's own tooltip formatter. */
    public static List<Component> questTooltip(Quest quest, int resetCount, boolean showId, int maxWidth) {
        try {
            QuestDefinition def = QuestRegistry.INSTANCE.byIdClient(quest.id());
            if (def == null) {
                return List.of(Component.literal(quest.name()), Component.literal(quest.id().toString())
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            String cooling = quest.cooling() ? "Cooldown " + PrestigeFmt.countdown(quest.cooldown()) : null;
            return lines(STPrestigeQuestFormatter.buildQuestTooltip(def, quest.id(), quest.completed(),
                    quest.progress(), quest.amount(), quest.counted(), cooling, resetCount, showId),
                    maxWidth);
        } catch (RuntimeException | LinkageError e) {
            warnOnce("buildQuestTooltip", e);
            return List.of(Component.literal(quest.name()));
        }
    }

    /**
     * The status is chosen in the order completed, in progress, not started; configured is passed
     * through to Race.inProgress. Colours are masked with 0xFFFFFF so only the RGB part of the
     * palette value is used.
     */
    public static List<Component> raceTooltip(Race race, boolean configured) {
        List<Component> lines = new ArrayList<>();
        lines.add(race.name().copy().withColor(0xF0CC6E));

        MutableComponent status = race.completed()
                ? tr("prestige.race.state.completed").withColor(0x6EF0A0)
                : race.inProgress(configured)
                ? tr("prestige.race.tip.progress", race.done(), race.total()).withColor(0xE5BE5E)
                : tr("prestige.race.tip.not_started", race.total()).withColor(Palette.muted() & 0xFFFFFF);
        if (race.current()) status.append(tr("prestige.race.tip.yours").withColor(Palette.muted() & 0xFFFFFF));
        lines.add(status);

        // A positive reward shows its amount, -1 from a failed raceReward shows the server note,
        // and 0 shows nothing.
        if (race.reward() > 0) {
            lines.add(tr("prestige.race.tip.reward", race.reward()).withColor(0xFB9D22));
        } else if (race.reward() == -1) {
            // -1 marks a reward this client could not read.
            lines.add(grey("prestige.race.tip.reward_server"));
        }

        // Guarded on its own so the name, status and reward lines still return if reading the
        // quest list fails.
        try {
            List<QuestDefinition> quests = STExtarsStorage.Quests.raceQuestsClient(race.id());
            Set<ResourceLocation> completed = STExtarsStorage.Quests.completedClient(QuestCategory.RACE_PRESTIGE);
            if (!quests.isEmpty()) lines.add(tr("prestige.race.tip.quests").withColor(0xE5BE5E));
            for (QuestDefinition q : quests) {
                boolean done = completed.contains(q.id);
                String questName = q.name == null || q.name.isBlank() ? pretty(q.id.getPath()) : q.name;
                lines.add(Component.literal(done ? "✔ " : "○ ")
                        .withColor((done ? 0x6EF0A0 : Palette.muted()) & 0xFFFFFF)
                        .append(Component.literal(questName)
                                .withColor((done ? Palette.muted() : 0xEFE6CF) & 0xFFFFFF)));
            }
        } catch (RuntimeException | LinkageError e) {
            warnOnce("raceQuestsClient", e);
        }
        return lines;
    }

    /**
     * Wraps to maxWidth with the client font's splitter, rebuilds each line from its styled
     * fragments with tidy applied, and drops lines that end up blank; it needs the client
     * Minecraft instance.
     */
    static List<Component> lines(Component component, int maxWidth) {
        List<Component> lines = new ArrayList<>();
        for (FormattedText split : Minecraft.getInstance().font.getSplitter()
                .splitLines(component, maxWidth, Style.EMPTY)) {
            MutableComponent line = Component.empty();
            split.visit((style, text) -> {
                line.append(Component.literal(tidy(text)).withStyle(style));
                // Returning an empty Optional keeps the visitor going through every fragment.
                return Optional.empty();
            }, Style.EMPTY);
            if (!line.getString().isBlank()) lines.add(line);
        }
        return lines;
    }

    /**
     * Passes the mob category words to PrestigeFmt.tidyCaps.
     */
    static String tidy(String text) {
        return PrestigeFmt.tidyCaps(text, MOB_CATEGORY_WORDS);
    }

    /**
     * Enum names with underscores turned into spaces, ordered longest first, so WATER AMBIENT
     * comes before AMBIENT.
     */
    private static final List<String> MOB_CATEGORY_WORDS = List.of(MobCategory.values()).stream()
            .map(category -> category.name().replace('_', ' '))
            .sorted(Comparator.comparingInt(String::length).reversed())
            .toList();

    /** Falls back to prettification when the Manas API cannot answer. */
    public static Component raceName(ResourceLocation id) {
        // Uses the registry's race name with formatting codes stripped. A missing race or name, or
        // a thrown call, falls back to STExtras's prettified race name.
        try {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race != null && race.getName() != null) {
                return Component.literal(ChatFormatting.stripFormatting(race.getName().getString()));
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Falls through to the prettified id.
        }
        return Component.literal(STPrestigeQuestFormatter.prettyRaceName(id));
    }

    /**
     * On an integrated server with remoteRewards unset, reads the registry directly and clamps it
     * to at least 0; otherwise RacePackRewards computes it from the quests. A failure returns -1,
     * which raceTooltip shows as a server-side reward note.
     */
    private static int raceReward(ResourceLocation id, List<QuestDefinition> quests) {
        try {
            if (!REMOTE_REWARDS && Minecraft.getInstance().hasSingleplayerServer()) {
                return Math.max(0, RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(id));
            }
            return RacePackRewards.reward(id, quests);
        } catch (RuntimeException | LinkageError e) {
            return -1; // unknown reward
        }
    }

    /**
     * A null boss list gives an empty list, unparseable ids are skipped, and ids not in the entity
     * registry show their prettified path.
     */
    private static List<Component> bossNames() {
        List<Component> names = new ArrayList<>();
        List<String> bosses = STExtarsStorage.Player.CONFIG_PRESTIGE.validBosses;
        if (bosses == null) return names;
        for (String raw : bosses) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            if (id == null) continue;
            names.add(BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                    .map(EntityType::getDescription)
                    .<Component>map(c -> c)
                    .orElse(Component.literal(pretty(id.getPath()))));
        }
        return names;
    }

    /**
     * Unlisted namespaces rank 2, between stextras and mysticism.
     */
    private static int namespaceRank(ResourceLocation id) {
        return switch (id.getNamespace()) {
            case "tensura" -> 0;
            case "stextras" -> 1;
            case "mysticism" -> 3;
            default -> 2;
        };
    }

    /**
     * Slashes become spaces, the text splits on underscores and spaces, and each word's first
     * letter is upper-cased with the rest unchanged: "boss/ice_dragon" becomes "Boss Ice Dragon".
     * Empty pieces are skipped, so "a__b" becomes "A B".
     */
    static String pretty(String raw) {
        StringBuilder sb = new StringBuilder();
        for (String word : raw.replace('/', ' ').split("[_ ]")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /**
     * Every key is prefixed with tensura_gui.
     */
    private static MutableComponent tr(String key, Object... args) {
        return Component.translatable("tensura_gui." + key, args);
    }

    /**
     * Applies the muted palette colour, masked to RGB.
     */
    private static MutableComponent grey(String key, Object... args) {
        return tr(key, args).withColor(Palette.muted() & 0xFFFFFF);
    }

    /**
     * Only the first failure from any call site is logged, with its stack trace, and later ones
     * stay silent; resetSession does not clear the flag.
     */
    static void warnOnce(String what, Throwable t) {
        if (warned) return;
        warned = true;
        TensuraInterface.LOG.warn(
                "PRESTIGE: SlimeThroneExtras call failed ({}); the tab shows its unavailable state",
                what, t);
    }

    // Single-player reads the live config directly; the capture only matters against a remote server.
    private static final boolean REMOTE_THRESHOLDS = Boolean.getBoolean("tensura_gui.prestige.remoteThresholds");
    /**
     * Both flags are read once from JVM system properties at class load. When set, they make an
     * integrated server use the captured thresholds or the pack-derived rewards instead of local
     * reads.
     */
    private static final boolean REMOTE_REWARDS = Boolean.getBoolean("tensura_gui.prestige.remoteRewards");

    /**
     * Four seconds of waiting after a request before synced gives up and reports true.
     */
    private static final long SYNC_GRACE_MS = 4_000;
    /**
     * 0 means no request has been sent in this session.
     */
    private static long lastRequestAt;
    private static boolean warned;
    /**
     * Kept apart from warned so the missing-sync warning and a failed call can each be logged
     * once.
     */
    private static boolean captureWarned;

    /**
     * Holds only static members and is never instantiated.
     */
    private PrestigeCompat() {}
}
