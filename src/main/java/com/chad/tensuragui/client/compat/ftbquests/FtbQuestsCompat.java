/*
 * Maps the native quest book's string ids to signed-long ids for this module's menus, builds quest
 * snapshots, and forwards open, track and claim requests to the native client and network. The id
 * maps are rebuilt lazily by mapIds when the book object in QuestClient.state changes, so each
 * long-id lookup calls it first. Claim-all is a queue drained from the client tick: one claim is
 * sent, the queue waits for the state to change or for a timeout, then sends the next. The tick
 * and logout listeners are registered on the first claimAll call, and logout clears both the queue
 * and the id maps.
 */
package com.chad.tensuragui.client.compat.ftbquests;

import com.chad.tensuragui.client.menu.data.QuestData;
import com.chad.tensuragui.client.menu.view.quests.QuestModel;
import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.client.QuestRewardPresentation;
import com.chad.tensuraquests.client.QuestScreen;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Bridge from this module to the native TensuraQuests client API.
 */
public final class FtbQuestsCompat {
    /**
     * Fallback progress for quests with no entry in the state. It has no counts and all flags
     * false, so it reads as locked, not started and not claimable.
     */
    private static final QuestSnapshot.Progress EMPTY = new QuestSnapshot.Progress(
            Map.of(), false, false, false, false, 0, 0L);

    // Reversible quest/chapter -> signed-long id mapping over the native book.
    private static final Map<Long, String> QUEST_IDS = new LinkedHashMap<>();
    /**
     * Long-to-native maps are used for reverse lookups; the alias maps below are the forward
     * direction. Both sides are filled together in put.
     */
    private static final Map<Long, String> CHAPTER_IDS = new LinkedHashMap<>();
    private static final Map<String, Long> QUEST_ALIASES = new HashMap<>();
    private static final Map<String, Long> CHAPTER_ALIASES = new HashMap<>();
    /**
     * Book the maps were built from. It is compared by reference, so the maps are rebuilt only
     * when a different book object appears.
     */
    private static QuestBook mappedBook;

    // Claim-all queue.
    private static final ArrayDeque<String> CLAIMS = new ArrayDeque<>();
    /**
     * Set once the event listeners are registered, so they are never added twice.
     */
    private static boolean hooks;
    /**
     * Client tick counter, used as the clock for the send throttle and the reply timeout.
     */
    private static int ticks;
    private static int sentAt;
    private static int lastSent;
    /**
     * Native id of the claim sent and not yet confirmed; empty means nothing is in flight.
     */
    private static String awaiting = "";
    /**
     * UUID of the player who started the queue; empty once the queue has drained.
     */
    private static String queuePlayer = "";
    /**
     * State reference captured when the claim was sent; a reply is only recognised once
     * QuestClient.state differs from it.
     */
    private static QuestSnapshot sentState;

    private FtbQuestsCompat() {
    }

    public static boolean exists() {
        return QuestClient.state != null && QuestClient.state.book() != null;
    }

    /**
     * Quests absent from the progress map get EMPTY rather than null, so callers never need a null
     * check.
     */
    static QuestSnapshot.Progress progress(QuestBook.Quest quest) {
        return exists() ? QuestClient.state.progress().getOrDefault(quest.id(), EMPTY) : EMPTY;
    }

    static boolean started(QuestSnapshot.Progress progress) {
        return progress.completed() || progress.ready()
                || progress.counts().values().stream().anyMatch(count -> count > 0L);
    }

    /**
     * Averages each objective's clamped fraction, so overshooting one objective cannot make up for
     * another. For example, counts 3 of 5 and 10 of 4 give 0.6 and 1.0, which average to 80. A
     * required count of 0 is treated as 1. With no objectives the result is 0 unless the quest is
     * completed.
     */
    static int percent(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        if (progress.completed()) {
            return 100;
        }
        return (int) Math.round(quest.objectives().stream().mapToDouble(objective -> Math.clamp((double) progress.counts()
                        .getOrDefault(objective.id(), 0L
                        ) / Math.max(1L, objective.count()), 0D, 1D))
                .average()
                .orElse(0D) * 100D);
    }

    static boolean rewardClaimable(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        // Because && binds tighter than ||, rewardAvailable alone is enough; otherwise the quest
        // must be completed, unclaimed and have at least one presented reward.
        return progress.rewardAvailable() || progress.completed()
                && !progress.claimed()
                && !QuestRewardPresentation.rewards(quest, progress).isEmpty();
    }

    static boolean actionable(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        return progress.unlocked() && !progress.completed() || rewardClaimable(quest, progress);
    }

    /**
     * With no book all maps are emptied, so stale long ids from an earlier book resolve to
     * nothing.
     */
    private static void mapIds() {
        if (!exists()) {
            QUEST_IDS.clear();
            CHAPTER_IDS.clear();
            QUEST_ALIASES.clear();
            CHAPTER_ALIASES.clear();
            mappedBook = null;
            return;
        }

        QuestBook book = QuestClient.state.book();
        if (book == mappedBook) {
            return;
        }

        mappedBook = book;
        QUEST_IDS.clear();
        CHAPTER_IDS.clear();
        QUEST_ALIASES.clear();
        CHAPTER_ALIASES.clear();

        // Ids are inserted in sorted order so collision probing, and therefore each resulting key,
        // does not depend on the book's iteration order.
        book.quests().stream()
                .map(QuestBook.Quest::id)
                .sorted()
                .forEach(id -> QUEST_ALIASES.put(id, put(QUEST_IDS, "quest:", id)));

        book.chapters().stream()
                .map(QuestBook.Chapter::id)
                .sorted()
                .forEach(id -> CHAPTER_ALIASES.put(id, put(CHAPTER_IDS, "chapter:", id)));
    }

    private static long put(Map<Long, String> map, String prefix, String id) {
        // Multiply-xor hash over the UTF-8 bytes of prefix plus id; the prefix keeps a quest and a
        // chapter with the same id apart.
        long hash = 0xCBF29CE484222325L;
        for (byte value : (prefix + id).getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (value & 0xFFL)) * 0x100000001B3L;
        }

        // Clears the sign bit and the low bit, then sets the low bit for chapters only. Quest keys
        // are therefore even and chapter keys odd, both non-negative, so the two maps never share
        // a key and Long.MIN_VALUE is never produced.
        long key = (hash & Long.MAX_VALUE & ~1L) | (prefix.equals("chapter:") ? 1L : 0L);
        // Keys 0 and 1 are moved to 2 and 3, which keeps their parity.
        if (key < 2L) {
            key += 2L;
        }

        // Linear probe in steps of 2, which keeps parity. For example, if 10 is taken the key
        // becomes 12. The mask wraps past Long.MAX_VALUE back into the non-negative range.
        while (map.containsKey(key)) {
            key = (key + 2L) & Long.MAX_VALUE;
            if (key < 2L) {
                key += 2L;
            }
        }
        map.put(key, id);
        return key;
    }

    public static long questId(String id) {
        mapIds();
        // Long.MIN_VALUE marks an unknown id, since put never returns a negative key.
        return QUEST_ALIASES.getOrDefault(id, Long.MIN_VALUE);
    }

    public static long chapterId(String id) {
        mapIds();
        return CHAPTER_ALIASES.getOrDefault(id, Long.MIN_VALUE);
    }

    public static String nativeQuestId(long id) {
        mapIds();
        // Empty string for unknown ids; togglePin relies on this to bail out.
        return QUEST_IDS.getOrDefault(id, "");
    }

    /**
     * Pinned cards are always included, while other cards stop at maxOtherTasks, with a negative
     * limit treated as 0. Cards whose long id no longer resolves to a native quest are dropped.
     * Percent comes from the card model, not from percent().
     */
    public static QuestData.Snapshot snapshot(Player player, int maxOtherTasks) {
        if (player == null || !exists()) {
            return QuestData.Snapshot.NONE;
        }

        QuestModel.Model model = QuestTabCompat.model(player);
        List<QuestData.Quest> pinned = new ArrayList<>();
        List<QuestData.Quest> others = new ArrayList<>();

        for (QuestModel.Card card : model.cards()) {
            QuestBook.Quest quest = QuestClient.state.book().quest(nativeQuestId(card.id()));
            if (quest == null) {
                continue;
            }

            QuestSnapshot.Progress progress = progress(quest);
            QuestData.Quest translated = new QuestData.Quest(
                    card.id(),
                    card.title(),
                    card.chapter(),
                    card.percent(),
                    progress.completed(),
                    started(progress),
                    progress.unlocked(),
                    card.pinned()
            );

            if (card.pinned()) {
                pinned.add(translated);
            } else if (others.size() < Math.max(0, maxOtherTasks)) {
                others.add(translated);
            }
        }

        List<QuestData.Chapter> chapters = model.chapters().stream()
                .map(row -> new QuestData.Chapter(row.id(), row.title(), row.percent(), row.quests()))
                .toList();

        return new QuestData.Snapshot(true, List.copyOf(pinned), List.copyOf(others), chapters);
    }

    public static void openBook() {
        QuestClient.open();
    }

    /**
     * The screen is installed before navigation. An id found in neither map still leaves the book
     * open at its default view, and parity means at most one of the two lookups can hit.
     */
    public static void openQuest(long id) {
        mapIds();
        QuestSnapshot state = QuestClient.state;
        if (state == null) {
            openBook();
            return;
        }

        QuestScreen screen = new QuestScreen();
        Minecraft.getInstance().setScreen(screen);

        String quest = QUEST_IDS.get(id);
        String chapter = CHAPTER_IDS.get(id);
        if (quest != null) {
            QuestBook.Quest found = state.book().quest(quest);
            if (found != null) {
                screen.openQuest(found);
            }
        } else if (chapter != null) {
            screen.openChapter(chapter);
        }
    }

    public static void togglePin(long id) {
        if (!exists()) {
            return;
        }

        String quest = nativeQuestId(id);
        if (quest.isEmpty()) {
            return;
        }

        // Sending an empty id when the quest is already tracked turns the pin into a toggle.
        QuestNetwork.request("track", quest.equals(QuestClient.state.tracked()) ? "" : quest, "");
    }

    public static void stopTracking() {
        if (exists()) {
            QuestNetwork.request("track", "", "");
        }
    }

    public static boolean canClaim(long id) {
        if (!exists()) {
            return false;
        }

        QuestBook.Quest quest = QuestClient.state.book().quest(nativeQuestId(id));
        return quest != null && QuestRewardPresentation.canClaim(progress(quest));
    }

    public static void claim(long id) {
        if (canClaim(id)) {
            QuestNetwork.request("claim", nativeQuestId(id), "");
        }
    }

    /**
     * Returns the pending count instead of rescanning while a queue is active, so repeated presses
     * do not add duplicates. The scan stops adding at 4096 entries.
     */
    public static int claimAll() {
        if (!exists() || Minecraft.getInstance().player == null) {
            return 0;
        }

        ensureHooks();
        if (!awaiting.isEmpty() || !CLAIMS.isEmpty()) {
            return queuedClaims();
        }

        queuePlayer = Minecraft.getInstance().player.getUUID().toString();
        for (QuestBook.Quest quest : QuestClient.state.book().quests()) {
            if (rewardClaimable(quest, progress(quest)) && CLAIMS.size() < 4096) {
                CLAIMS.add(quest.id());
            }
        }
        return CLAIMS.size();
    }

    public static int queuedClaims() {
        // The in-flight claim counts as one pending entry.
        return CLAIMS.size() + (awaiting.isEmpty() ? 0 : 1);
    }

    private static void ensureHooks() {
        if (hooks) {
            return;
        }

        hooks = true;
        // Registered lazily here, so the queue only ticks after claimAll has been called at least
        // once.
        NeoForge.EVENT_BUS.addListener(
                (ClientTickEvent.Post event) -> queueTick());
        NeoForge.EVENT_BUS.addListener(
                (ClientPlayerNetworkEvent.LoggingOut event) -> {
                    resetQueue();
                    mappedBook = null;
                    QUEST_IDS.clear();
                    CHAPTER_IDS.clear();
                    QUEST_ALIASES.clear();
                    CHAPTER_ALIASES.clear();
                });
    }

    private static void resetQueue() {
        CLAIMS.clear();
        awaiting = "";
        queuePlayer = "";
        sentState = null;
    }

    /**
     * The queue is dropped if the player or state is gone, or if a different player is now logged
     * in than the one who started it.
     */
    private static void queueTick() {
        ticks++;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !exists() || !queuePlayer.isEmpty()
                && !queuePlayer.equals(minecraft.player.getUUID().toString())) {
            resetQueue();
            return;
        }

        if (!awaiting.isEmpty()) {
            QuestBook.Quest quest = QuestClient.state.book().quest(awaiting);
            QuestSnapshot.Progress progress = quest == null ? null : progress(quest);
            // The claim counts as done only after the state object has changed since sending, and
            // then the quest is gone, is no longer claimable, or the state message reports its
            // rewards claimed.
            boolean progressed = QuestClient.state != sentState
                    && (quest == null
                            || !rewardClaimable(quest, progress)
                            || QuestClient.state.message().equals(
                                    "Quest rewards claimed: " + quest.title()));
            if (progressed) {
                awaiting = "";
                sentState = null;
            } else {
                // After 160 ticks without a matching reply the queue stops and the player sees the
                // latest state message.
                if (ticks - sentAt > 160) {
                    minecraft.player.displayClientMessage(Component.literal(
                            "Quest reward queue stopped: "
                                    + QuestClient.state.message()), false);
                    resetQueue();
                }
                return;
            }
        }

        // Keeps at least 8 ticks between claim sends.
        if (ticks - lastSent < 8) {
            return;
        }

        // Entries that became unclaimable while queued are skipped, and at most one request is
        // sent per tick.
        while (!CLAIMS.isEmpty()) {
            String quest = CLAIMS.removeFirst();
            QuestBook.Quest nativeQuest = QuestClient.state.book().quest(quest);
            if (nativeQuest == null
                    || !rewardClaimable(nativeQuest,
                            progress(nativeQuest))) {
                continue;
            }

            awaiting = quest;
            sentState = QuestClient.state;
            sentAt = lastSent = ticks;
            QuestNetwork.request("claim", quest, "");
            return;
        }

        // Fully drained, so the next tick no longer checks the player.
        queuePlayer = "";
    }
}
