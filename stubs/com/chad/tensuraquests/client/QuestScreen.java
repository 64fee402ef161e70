package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for TensuraQuests' QuestScreen: the quest book: its chapters, the open chapter's quests and the open
 * quest's details, from {@link QuestClient#state}.
 */
public class QuestScreen extends Screen {
    private String chapter = "";
    private QuestBook.Quest quest;

    public QuestScreen() {
        super(Component.literal("Quests"));
    }

    /** Shows a quest, and its chapter. */
    public void openQuest(QuestBook.Quest quest) {
        this.quest = quest;
        if (quest != null) this.chapter = quest.chapter();
    }

    /** Shows a chapter's quests. */
    public void openChapter(String chapter) {
        this.chapter = chapter == null ? "" : chapter;
        this.quest = null;
    }

    public String openChapter() {
        return chapter;
    }

    public QuestBook.Quest openQuest() {
        return quest;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        QuestSnapshot state = QuestClient.state;
        graphics.drawString(font, "Quests", 8, 8, 0xFFFFFFFF);
        if (state == null || state.book() == null) return;
        int y = 22;
        for (QuestBook.Chapter row : state.book().chapters()) {
            graphics.drawString(font, (row.id().equals(chapter) ? "> " : "") + row.title(), 8, y, 0xFFFFFFFF);
            y += 10;
        }
        int x = 140;
        y = 22;
        for (QuestBook.Quest row : state.book().quests(chapter)) {
            QuestSnapshot.Progress progress = state.progress().get(row.id());
            String mark = progress != null && progress.completed() ? " [done]" : "";
            graphics.drawString(font, row.title() + mark, x, y, 0xFFFFFFFF);
            y += 10;
        }
        if (quest != null) {
            y += 10;
            graphics.drawString(font, quest.title(), x, y, 0xFFFFFFFF);
            y += 10;
            if (quest.description() != null && !quest.description().isEmpty()) {
                graphics.drawString(font, quest.description(), x, y, 0xFFFFFFFF);
                y += 10;
            }
            QuestSnapshot.Progress progress = state.progress().get(quest.id());
            for (QuestBook.Objective objective : quest.objectives()) {
                long done = progress == null ? 0L : progress.counts().getOrDefault(objective.id(), 0L);
                graphics.drawString(font, objective.title() + " " + done + "/" + objective.count(), x, y, 0xFFFFFFFF);
                y += 10;
            }
        }
    }
}
