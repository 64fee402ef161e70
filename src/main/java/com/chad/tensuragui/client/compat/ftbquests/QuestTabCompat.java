package com.chad.tensuragui.client.compat.ftbquests;

import com.chad.tensuragui.client.menu.view.quests.QuestModel;
import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.client.QuestRewardPresentation;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the Quests tab's {@link QuestModel.Model} from the native TensuraQuests book and the
 * player's synced progress. Only reached through {@link QuestModel}, after its availability check.
 */
public final class QuestTabCompat {
    private QuestTabCompat() {
    }

    /**
     * Chapters in book order, and one card per quest worth showing: the tracked quest first, then
     * every quest that can be worked on or claimed, in book order.
     */
    public static QuestModel.Model model(Player player) {
        // Without a player, or without FTB Quests, the tab gets the shared empty model.
        if (player == null || !FtbQuestsCompat.exists()) {
            return QuestModel.Model.NONE;
        }
        QuestSnapshot state = QuestClient.state;
        QuestBook book = state.book();
        // A null tracked id becomes an empty string, so the equals check below never meets null
        // and the model's tracked flag reads false.
        String tracked = state.tracked() == null ? "" : state.tracked();

        List<QuestModel.Card> pinned = new ArrayList<>();
        List<QuestModel.Card> cards = new ArrayList<>();
        // Counted before the actionable filter, so every claimable quest in the book is counted
        // whether or not it gets a card.
        int unclaimed = 0;
        for (QuestBook.Quest quest : book.quests()) {
            QuestSnapshot.Progress progress = FtbQuestsCompat.progress(quest);
            boolean claimable = FtbQuestsCompat.rewardClaimable(quest, progress);
            if (claimable) {
                unclaimed++;
            }
            boolean isTracked = quest.id().equals(tracked);
            // Finished quests with nothing to claim and locked quests stay in the book only.
            if (!isTracked && !FtbQuestsCompat.actionable(quest, progress)) {
                continue;
            }
            QuestModel.Card card = card(book, quest, progress, isTracked, claimable);
            (isTracked ? pinned : cards).add(card);
        }
        // The tracked card goes ahead of the rest, and the pinned list becomes the full card list.
        pinned.addAll(cards);

        List<QuestModel.ChapterRow> chapters = new ArrayList<>();
        for (QuestBook.Chapter chapter : book.chapters()) {
            chapters.add(chapter(book, chapter));
        }
        // List.copyOf hands the model unmodifiable lists; the working lists stay private here.
        return new QuestModel.Model(true, List.copyOf(chapters), List.copyOf(pinned), unclaimed,
                !tracked.isEmpty(), false);
    }

    private static QuestModel.Card card(QuestBook book, QuestBook.Quest quest,
            QuestSnapshot.Progress progress, boolean tracked, boolean claimable) {
        List<QuestModel.TaskLine> tasks = new ArrayList<>();
        for (var objective : quest.objectives()) {
            // A count of zero or less is read as one, so the task bar always has a non-zero max.
            // For example, count 0 with no progress shows 0/1.
            long max = Math.max(1L, objective.count());
            // Progress is clamped to the max, so 7 counted on a 5-count task shows 5/5.
            long done = Math.min(max, progress.counts().getOrDefault(objective.id(), 0L));
            tasks.add(new QuestModel.TaskLine(text(objective.title()), done, max,
                    progress.completed() || done >= max));
        }
        List<Object> icons = new ArrayList<>();
        List<Component> texts = new ArrayList<>();
        // Item rewards show as icons; every other reward line is shown as its text.
        for (Object reward : QuestRewardPresentation.rewards(quest, progress)) {
            if (reward instanceof ItemStack stack) {
                if (!stack.isEmpty()) {
                    icons.add(stack);
                }
            } else if (reward != null) {
                texts.add(text(reward));
            }
        }
        return new QuestModel.Card(FtbQuestsCompat.questId(quest.id()), text(quest.title()),
                chapterTitle(book, quest.chapter()), null,
                FtbQuestsCompat.percent(quest, progress), tracked, progress.completed(),
                List.copyOf(tasks), List.copyOf(icons), List.copyOf(texts), claimable);
    }

    /**
     * Scans the whole book once per chapter, so building all rows costs chapters times quests.
     */
    private static QuestModel.ChapterRow chapter(QuestBook book, QuestBook.Chapter chapter) {
        int quests = 0;
        int completed = 0;
        int unlocked = 0;
        int toClaim = 0;
        int percent = 0;
        Component next = Component.empty();
        for (QuestBook.Quest quest : book.quests()) {
            if (!chapter.id().equals(quest.chapter())) {
                continue;
            }
            QuestSnapshot.Progress progress = FtbQuestsCompat.progress(quest);
            quests++;
            percent += FtbQuestsCompat.percent(quest, progress);
            if (progress.completed()) {
                completed++;
            }
            if (progress.unlocked() || progress.completed()) {
                unlocked++;
            }
            if (FtbQuestsCompat.rewardClaimable(quest, progress)) {
                toClaim++;
            }
            // The next quest is the first open one the player can work on.
            if (next.getString().isEmpty() && progress.unlocked() && !progress.completed()) {
                next = text(quest.title());
            }
        }
        // A chapter's percent is the mean of its quests' percents; an empty chapter reads 0.
        int mean = quests == 0 ? 0 : Math.round((float) percent / quests);
        return new QuestModel.ChapterRow(FtbQuestsCompat.chapterId(chapter.id()), text(chapter.title()),
                null, mean, quests > 0 && completed == quests, quests > 0 && unlocked == 0,
                toClaim > 0, quests, completed, toClaim, next);
    }

    private static Component chapterTitle(QuestBook book, String chapterId) {
        for (QuestBook.Chapter chapter : book.chapters()) {
            if (chapter.id().equals(chapterId)) {
                return text(chapter.title());
            }
        }
        // An id that matches no chapter gives an empty title rather than failing.
        return Component.empty();
    }

    /** Book text as a component: components pass through, anything else is shown literally. */
    private static Component text(Object value) {
        if (value instanceof Component component) {
            return component;
        }
        return Component.literal(value == null ? "" : value.toString());
    }

    /** Draws a quest icon scaled to {@code px}; item stacks are the only icons the book hands out. */
    public static void drawIcon(GuiGraphics graphics, Object icon, int x, int y, int px) {
        if (!(icon instanceof ItemStack stack) || stack.isEmpty()) {
            return;
        }
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0);
            // Items render at 16 px, so the scale is px / 16. For example, 24 px gives 1.5.
            graphics.pose().scale(px / 16f, px / 16f, 1f);
            graphics.renderItem(stack, 0, 0);
        } finally {
            graphics.pose().popPose();
        }
    }

    /** Tracks the quest, or stops tracking it when it is the tracked one. */
    public static void togglePin(long questId) {
        FtbQuestsCompat.togglePin(questId);
    }
}
