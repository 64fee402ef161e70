package org.crypticdev.stextras.client.screen.prestige;

/** Stand-in for org.crypticdev.stextras.client.screen.prestige.STPrestigeQuestFormatter: skeleton, to be filled from the callers. */
public class STPrestigeQuestFormatter {
}
