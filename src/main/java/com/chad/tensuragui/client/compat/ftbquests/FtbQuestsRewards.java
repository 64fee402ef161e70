/*
 * Counts the quests whose rewards can be claimed, using the same claimability rule and progress
 * fallback as FtbQuestsCompat, and returns 0 with no player or no quest book.
 */
package com.chad.tensuragui.client.compat.ftbquests;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.model.QuestBook;

import net.minecraft.world.entity.player.Player;

/**
 * Reward affordance over a {@link QuestBook}.
 */
public final class FtbQuestsRewards {
    private FtbQuestsRewards() {
    }

    /**
     * Quests with rewards ready to claim.
     */
    public static int unclaimed(Player player) {
        if (player == null || !FtbQuestsCompat.exists()) {
            return 0;
        }
        return (int) QuestClient.state.book().quests().stream()
                .filter(quest -> FtbQuestsCompat.rewardClaimable(quest,
                        FtbQuestsCompat.progress(quest)))
                .count();
    }
}
