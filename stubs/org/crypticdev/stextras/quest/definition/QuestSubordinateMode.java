package org.crypticdev.stextras.quest.definition;

/** Stand-in for SlimeThroneExtras' QuestSubordinateMode: whether a player's subordinates count toward a quest. */
public enum QuestSubordinateMode {
    NONE,
    HELP,
    ONLY
}
