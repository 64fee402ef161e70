package com.chad.tensuraquests.model;

import java.util.Map;

/**
 * Stand-in for TensuraQuests' QuestSnapshot: the player's quest state as the server last sent it: the book, the
 * progress of each quest by id, the tracked quest ("" for none) and the server's last message.
 */
public record QuestSnapshot(QuestBook book, Map<String, Progress> progress, String tracked, String message) {
    public QuestSnapshot {
        progress = Map.copyOf(progress);
        tracked = tracked == null ? "" : tracked;
        message = message == null ? "" : message;
    }

    /**
     * One quest's progress: the count of each objective by id, whether it is unlocked, ready to turn in, completed
     * and its rewards claimed, how many rewards the server holds for it, and when it was completed (epoch ms, 0).
     */
    public record Progress(Map<String, Long> counts, boolean unlocked, boolean ready, boolean completed,
            boolean claimed, int availableRewards, long completedAt) {
        public Progress {
            counts = Map.copyOf(counts);
        }

        /** The server holds rewards for the quest. */
        public boolean rewardAvailable() {
            return availableRewards > 0;
        }
    }
}
