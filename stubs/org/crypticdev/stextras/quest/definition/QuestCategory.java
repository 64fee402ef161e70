package org.crypticdev.stextras.quest.definition;

/** Stand-in for org.crypticdev.stextras.quest.definition.QuestCategory: skeleton, to be filled from the callers. */
public class QuestCategory {
}
