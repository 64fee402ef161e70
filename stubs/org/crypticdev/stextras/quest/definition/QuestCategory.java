package org.crypticdev.stextras.quest.definition;

/** Stand-in for SlimeThroneExtras' QuestCategory: the quest tracks of the prestige screen. */
public enum QuestCategory {
    DAILY,
    WEEKLY,
    REPEATABLE,
    REQUIRED,
    RACE_PRESTIGE
}
