package com.chad.tensuraquests.model;

import java.util.List;

/**
 * Stand-in for TensuraQuests' QuestBook: the chapters and quests of the quest book, as the server sends them.
 */
public record QuestBook(List<Chapter> chapters, List<Quest> quests) {
    public QuestBook {
        chapters = List.copyOf(chapters);
        quests = List.copyOf(quests);
    }

    /** The quest with this id, or null. */
    public Quest quest(String id) {
        if (id == null) return null;
        for (Quest quest : quests) if (quest.id().equals(id)) return quest;
        return null;
    }

    /** The chapter with this id, or null. */
    public Chapter chapter(String id) {
        if (id == null) return null;
        for (Chapter chapter : chapters) if (chapter.id().equals(id)) return chapter;
        return null;
    }

    /** The quests of a chapter, in book order. */
    public List<Quest> quests(String chapter) {
        return quests.stream().filter(quest -> quest.chapter().equals(chapter)).toList();
    }

    public record Chapter(String id, String title) {
    }

    /** A quest: its chapter, title, description, objectives and rewards. */
    public record Quest(String id, String chapter, String title, String description, List<Objective> objectives,
            List<Reward> rewards) {
        public Quest {
            objectives = List.copyOf(objectives);
            rewards = List.copyOf(rewards);
        }
    }

    /** One objective: what is to be done, and how many times. */
    public record Objective(String id, String title, long count) {
    }

    /** One reward: an item stack (item id and count), or else a text. */
    public record Reward(String item, int count, String text) {
    }
}
