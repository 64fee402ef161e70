package org.crypticdev.stextras.quest.definition;

/** Stand-in for SlimeThroneExtras' quest rarity. */
public enum QuestRarity {
    NOVICE,
    ADEPT,
    INTERMEDIATE,
    EXPERT,
    MASTER
}
