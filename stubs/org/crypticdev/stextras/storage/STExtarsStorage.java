package org.crypticdev.stextras.storage;

import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.crypticdev.stextras.config.STPrestigeConfig;
import org.crypticdev.stextras.config.STSkillLockConfig;
import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;
import org.crypticdev.stextras.quest.registry.QuestRegistry;

/**
 * Stand-in for SlimeThroneExtras' STExtarsStorage: each player's prestige data (soul grade, reincarnation essence,
 * boss kills, locked skills, quest state), keyed by the player's UUID so the client and the integrated server see
 * the same data. The nested classes answer for the client player ({@code Minecraft.getInstance().player}); without
 * one they throw, as the add-on's client data is then absent. {@link #of(UUID)} gives a player's data to fill in.
 */
public final class STExtarsStorage {
    private static final Map<UUID, Data> DATA = new ConcurrentHashMap<>();

    private STExtarsStorage() {
    }

    /** A player's data, created empty on first use. */
    public static Data of(UUID player) {
        return DATA.computeIfAbsent(player, id -> new Data());
    }

    public static Data of(net.minecraft.world.entity.player.Player player) {
        return of(player.getUUID());
    }

    /** Forgets every player's data. */
    public static void clear() {
        DATA.clear();
    }

    static Data client() {
        var player = Minecraft.getInstance().player;
        if (player == null) throw new IllegalStateException("SlimeThroneExtras: no client player");
        return of(player.getUUID());
    }

    /** One player's prestige data. */
    public static final class Data {
        private int soulGrade;
        private int reincarnationEssence;
        private int bossKills;
        private final List<ResourceLocation> lockedSkills = new CopyOnWriteArrayList<>();
        private final List<ResourceLocation> adminLockedSkills = new CopyOnWriteArrayList<>();
        private final Map<QuestCategory, Set<ResourceLocation>> active = new EnumMap<>(QuestCategory.class);
        private final Map<QuestCategory, Set<ResourceLocation>> completed = new EnumMap<>(QuestCategory.class);
        private final Map<ResourceLocation, Integer> progress = new ConcurrentHashMap<>();
        private final Map<ResourceLocation, Long> cooldownUntil = new ConcurrentHashMap<>();
        private final Set<ResourceLocation> completedRaces = ConcurrentHashMap.newKeySet();

        public int getSoulGrade() {
            return soulGrade;
        }

        public void setSoulGrade(int soulGrade) {
            this.soulGrade = soulGrade;
        }

        public int getReincarnationEssence() {
            return reincarnationEssence;
        }

        public void setReincarnationEssence(int reincarnationEssence) {
            this.reincarnationEssence = reincarnationEssence;
        }

        public int getBossKills() {
            return bossKills;
        }

        public void setBossKills(int bossKills) {
            this.bossKills = bossKills;
        }

        /** The skills the player locked (live list). */
        public List<ResourceLocation> getLockedSkills() {
            return lockedSkills;
        }

        /** The skills an admin locked (live list). */
        public List<ResourceLocation> getAdminLockedSkills() {
            return adminLockedSkills;
        }

        public synchronized Set<ResourceLocation> active(QuestCategory category) {
            return Set.copyOf(active.getOrDefault(category, Set.of()));
        }

        public synchronized Set<ResourceLocation> completed(QuestCategory category) {
            return Set.copyOf(completed.getOrDefault(category, Set.of()));
        }

        /** Starts a quest: it becomes active in its category with no progress. */
        public synchronized void startQuest(QuestDefinition quest) {
            active.computeIfAbsent(quest.category, c -> new LinkedHashSet<>()).add(quest.id);
            progress.put(quest.id, 0);
        }

        public void setProgress(ResourceLocation quest, int amount) {
            progress.put(quest, amount);
        }

        public int progress(ResourceLocation quest) {
            return progress.getOrDefault(quest, 0);
        }

        /** Completes a quest: no longer active, completed, and cooling down for its cooldown. */
        public synchronized void completeQuest(QuestDefinition quest) {
            Set<ResourceLocation> open = active.get(quest.category);
            if (open != null) open.remove(quest.id);
            completed.computeIfAbsent(quest.category, c -> new LinkedHashSet<>()).add(quest.id);
            if (quest.cooldownSeconds > 0) {
                cooldownUntil.put(quest.id, System.currentTimeMillis() + quest.cooldownSeconds * 1000L);
            }
        }

        /** Seconds left on a completed quest's cooldown; 0 when none. */
        public long cooldownRemaining(ResourceLocation quest) {
            Long until = cooldownUntil.get(quest);
            return until == null ? 0L : Math.max(0L, (until - System.currentTimeMillis() + 999L) / 1000L);
        }

        public void completeRace(ResourceLocation raceId) {
            completedRaces.add(raceId);
        }

        public boolean hasCompletedRace(ResourceLocation raceId) {
            return completedRaces.contains(raceId);
        }
    }

    /** The client player's prestige and skill lock data, and the add-on's configs. */
    public static final class Player {
        public static STSkillLockConfig CONFIG_SKILL_LOCK = new STSkillLockConfig();
        public static STPrestigeConfig CONFIG_PRESTIGE = new STPrestigeConfig();
        private static volatile List<Integer> syncedThresholds;

        private Player() {
        }

        public static int getSoulGrade() {
            return client().getSoulGrade();
        }

        public static int getReincarnationEssence() {
            return client().getReincarnationEssence();
        }

        public static List<ResourceLocation> getLockedSkills() {
            return client().getLockedSkills();
        }

        public static List<ResourceLocation> getAdminLockedSkills() {
            return client().getAdminLockedSkills();
        }

        public static int getRequiredSoulGradeToUnlockSkill() {
            return CONFIG_SKILL_LOCK.requiredSoulGradeToUnlockSkill;
        }

        public static double getRequiredMagiculeToUnlockSkill() {
            return CONFIG_SKILL_LOCK.requiredMagiculeToUnlockSkill;
        }

        public static double getRequiredEpToUnlockSkill() {
            return CONFIG_SKILL_LOCK.requiredEpToUnlockSkill;
        }

        /** The soul level thresholds: the server's last sync, else the config's. */
        public static List<Integer> getSoulGradeLevelThresholds() {
            List<Integer> synced = syncedThresholds;
            return synced != null ? synced : List.copyOf(CONFIG_PRESTIGE.soulGradeLevelThresholds);
        }

        /** The client receives the server's soul level thresholds. */
        public static void acceptSoulGradeLevelSync(List<Integer> levels) {
            syncedThresholds = levels == null ? null : List.copyOf(levels);
        }
    }

    /** Other client-side numbers. */
    public static final class Client {
        private Client() {
        }

        public static int bossKills() {
            return client().getBossKills();
        }
    }

    /** The client player's quest state, and the reset clock (daily at 00:00 UTC, weekly on Monday). */
    public static final class Quests {
        private Quests() {
        }

        public static Set<ResourceLocation> activeClient(QuestCategory category) {
            return client().active(category);
        }

        public static Set<ResourceLocation> completedClient(QuestCategory category) {
            return client().completed(category);
        }

        /** Races with race prestige quests. */
        public static Set<ResourceLocation> allRaceIdsClient() {
            return QuestRegistry.INSTANCE.raceIds();
        }

        public static List<QuestDefinition> raceQuestsClient(ResourceLocation raceId) {
            return QuestRegistry.INSTANCE.raceQuests(raceId);
        }

        public static boolean hasCompletedRaceClient(ResourceLocation raceId) {
            return client().hasCompletedRace(raceId);
        }

        public static int progressClient(ResourceLocation quest) {
            return client().progress(quest);
        }

        public static long cooldownRemainingClient(ResourceLocation quest) {
            return client().cooldownRemaining(quest);
        }

        public static long secondsUntilNextDaily() {
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            ZonedDateTime next = now.toLocalDate().plusDays(1).atStartOfDay(ZoneOffset.UTC);
            return Math.max(0L, next.toEpochSecond() - now.toEpochSecond());
        }

        public static long secondsUntilNextWeekly() {
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            ZonedDateTime next = now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(ZoneOffset.UTC);
            return Math.max(0L, next.toEpochSecond() - now.toEpochSecond());
        }
    }
}
