package org.crypticdev.stextras.quest.definition;

/** Stand-in for org.crypticdev.stextras.quest.definition.QuestSubordinateMode: skeleton, to be filled from the callers. */
public class QuestSubordinateMode {
}
