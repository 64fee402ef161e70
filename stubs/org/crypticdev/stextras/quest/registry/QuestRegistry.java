package org.crypticdev.stextras.quest.registry;

/** Stand-in for org.crypticdev.stextras.quest.registry.QuestRegistry: skeleton, to be filled from the callers. */
public class QuestRegistry {
}
