package org.crypticdev.stextras.client.screen.prestige;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.crypticdev.stextras.config.STPrestigeConfig;
import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;
import org.crypticdev.stextras.storage.STExtarsStorage;

/** Stand-in for SlimeThroneExtras' STPrestigeQuestFormatter: the texts of a quest, made from its definition. */
public final class STPrestigeQuestFormatter {
    private STPrestigeQuestFormatter() {
    }

    /** The quest's description, or one made from its type, amount and target; with its id when asked. */
    public static String createQuestDescription(QuestDefinition def, boolean showId) {
        String text;
        if (def.description != null && !def.description.isBlank()) {
            text = def.description;
        } else {
            StringBuilder made = new StringBuilder(words(def.type));
            if (!def.noAmountRequired()) made.append(made.isEmpty() ? "" : " ").append(def.amount);
            if (def.target != null && !def.target.isBlank()) made.append(made.isEmpty() ? "" : " ").append(target(def.target));
            text = made.toString();
        }
        return showId ? text + " (" + def.id + ")" : text;
    }

    /**
     * The quest's rewards, one a line after a "[Rewards]" header: reincarnation essence (with the prestige boost for
     * {@code resetCount} resets where the config applies it to the quest's category) and soul grade. With
     * {@code formatted} the amounts carry colour codes.
     */
    public static String formatRewards(QuestDefinition def, int resetCount, boolean formatted) {
        List<String> lines = new ArrayList<>();
        lines.add("[Rewards]");
        int essence = boostedEssence(def, resetCount);
        if (essence > 0) lines.add((formatted ? "§d+" : "+") + essence + (formatted ? "§r" : "") + " Reincarnation Essence");
        if (def.soulGradeReward > 0) {
            lines.add((formatted ? "§b+" : "+") + def.soulGradeReward + (formatted ? "§r" : "") + " Soul Grade");
        }
        return String.join("\n", lines);
    }

    static int boostedEssence(QuestDefinition def, int resetCount) {
        STPrestigeConfig config = STExtarsStorage.Player.CONFIG_PRESTIGE;
        boolean boosted = config.questREBoost && switch (def.category) {
            case DAILY -> config.questREBoostDaily;
            case WEEKLY -> config.questREBoostWeekly;
            case REQUIRED -> config.questREBoostRequired;
            case REPEATABLE -> config.questREBoostRepeatable;
            case RACE_PRESTIGE -> false;
        };
        double factor = boosted ? 1.0 + Math.max(0, resetCount) * config.questREBoostAmount : 1.0;
        return (int) Math.round(def.reincarnationEssenceReward * factor);
    }

    /** The quest's tooltip: name, description, progress or state, cooldown, rewards and, when asked, its id. */
    public static Component buildQuestTooltip(QuestDefinition def, ResourceLocation id, boolean completed, int progress,
            int amount, boolean counted, String cooling, int resetCount, boolean showId) {
        List<String> lines = new ArrayList<>();
        lines.add(def.name == null || def.name.isBlank() ? words(id.getPath()) : def.name);
        String description = createQuestDescription(def, false);
        if (!description.isBlank()) lines.add(description);
        if (completed) lines.add("Completed");
        else if (counted) lines.add("Progress: " + progress + " / " + amount);
        if (cooling != null && !cooling.isBlank()) lines.add(cooling);
        for (String reward : formatRewards(def, resetCount, false).split("\n")) {
            if (!reward.startsWith("[")) lines.add(reward);
        }
        if (def.category == QuestCategory.RACE_PRESTIGE && def.raceId != null) lines.add("Race: " + prettyRaceName(def.raceId));
        if (showId) lines.add(id.toString());
        return Component.literal(String.join("\n", lines));
    }

    /** A race id as words: {@code tensura:lesser_demon} gives "Lesser Demon". */
    public static String prettyRaceName(ResourceLocation id) {
        return words(id.getPath());
    }

    private static String target(String target) {
        ResourceLocation id = ResourceLocation.tryParse(target);
        return id == null ? target : words(id.getPath());
    }

    private static String words(String raw) {
        StringBuilder out = new StringBuilder();
        for (String word : raw.replace('/', ' ').replace('.', ' ').split("[_ ]")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }
}
