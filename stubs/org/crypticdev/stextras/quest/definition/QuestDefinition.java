package org.crypticdev.stextras.quest.definition;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for SlimeThroneExtras' QuestDefinition: one quest as its pack defines it. Fields are set by whoever
 * defines the quest (the launcher from the world file, or a test) and registered in
 * {@code QuestRegistry.INSTANCE}.
 */
public class QuestDefinition {
    public final ResourceLocation id;
    public final QuestCategory category;
    /** The race a race-prestige quest belongs to; null for other categories. */
    public ResourceLocation raceId;
    public String name;
    /** Free description text; when null one is made from {@link #type}, {@link #amount} and {@link #target}. */
    public String description;
    /** What is to be done ("kill", "collect", "reach"...). */
    public String type = "";
    /** What it is done to (an entity or item id, a stage...). */
    public String target = "";
    public String creator = "";
    public int amount;
    public int minStage;
    public int maxStage;
    public long cooldownSeconds;
    public QuestSubordinateMode subordinate = QuestSubordinateMode.NONE;
    public QuestRarity rarity = QuestRarity.NOVICE;
    public int reincarnationEssenceReward;
    public int soulGradeReward;

    public QuestDefinition(ResourceLocation id, QuestCategory category) {
        this.id = id;
        this.category = category;
    }

    /** A quest done by a single act has no amount to count. */
    public boolean noAmountRequired() {
        return amount <= 0;
    }

    public boolean hasStageConstraint() {
        return minStage > 0 || maxStage > 0;
    }
}
