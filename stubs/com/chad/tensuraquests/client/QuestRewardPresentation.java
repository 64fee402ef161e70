package com.chad.tensuraquests.client;

import java.util.ArrayList;
import java.util.List;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Stand-in for TensuraQuests' QuestRewardPresentation: which rewards a quest still offers, and whether to claim. */
public final class QuestRewardPresentation {
    private QuestRewardPresentation() {
    }

    /**
     * The quest's rewards still to be claimed, as shown: item rewards as item stacks, the others as text; empty once
     * claimed.
     */
    public static List<Object> rewards(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        List<Object> out = new ArrayList<>();
        if (progress == null || progress.claimed()) return out;
        for (QuestBook.Reward reward : quest.rewards()) {
            ResourceLocation item = reward.item() == null || reward.item().isEmpty() ? null
                    : ResourceLocation.tryParse(reward.item());
            if (item != null) out.add(new ItemStack(BuiltInRegistries.ITEM.get(item), Math.max(1, reward.count())));
            else out.add(Component.literal(reward.text() == null ? "" : reward.text()));
        }
        return out;
    }

    /** Whether a claim can be sent: the server holds rewards, or the quest is completed and not yet claimed. */
    public static boolean canClaim(QuestSnapshot.Progress progress) {
        return progress != null && (progress.rewardAvailable() || progress.completed() && !progress.claimed());
    }
}
